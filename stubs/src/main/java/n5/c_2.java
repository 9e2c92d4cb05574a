/*
 * Stand-in for n5.c_2, the consent SDK's request parameters under its shrunk name, and its builder
 * a_2: b() tells whether the user is under the age of consent, a() builds. The consent stand-in
 * asks every user alike, so they hold nothing.
 */
package n5;

public final class c_2 {

    public static final class a_2 {
        public a_2 b(boolean underAgeOfConsent) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
