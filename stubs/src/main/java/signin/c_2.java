/*
 * Stand-in for signin.c_2, Google sign-in's status-code names under the shrunk name that
 * GoogleSignInHelper calls: a(code) names the codes that the sign-in stand-in gives.
 */
package signin;

public final class c_2 {
    private c_2() {
    }

    public static String a(int statusCode) {
        switch (statusCode) {
            case 8:
                return "INTERNAL_ERROR";
            case 16:
                return "CANCELED";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
