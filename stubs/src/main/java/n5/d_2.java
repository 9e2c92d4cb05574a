/*
 * Stand-in for n5.d_2, the consent SDK's form error under its shrunk name: a() its code, b() its
 * message. The consent stand-in never fails.
 */
package n5;

public final class d_2 {
    private final int code;
    private final String message;

    public d_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
