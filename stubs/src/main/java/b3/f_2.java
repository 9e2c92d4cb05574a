/*
 * Stand-in for b3.f_2, the ad SDK's ad request under its shrunk name (members that
 * ads.appopen.AdLoadTask and PlatformBridge call); a_2 is its builder.
 */
package b3;

public class f_2 {

    /**
     * The SDK hands its loaders an internal form of the request; this request carries nothing,
     * so it is its own internal form.
     */
    public f_2 a() {
        return this;
    }

    public static final class a_2 {
        public f_2 g() {
            return new f_2();
        }
    }
}
