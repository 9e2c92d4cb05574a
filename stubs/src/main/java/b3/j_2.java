/*
 * Stand-in for b3.j_2, the ad SDK's full-screen ad callback under its shrunk name: e() the ad
 * showed, b() it was dismissed, c(error) it failed to show.
 */
package b3;

public abstract class j_2 {
    public void e() {
    }

    public void b() {
    }

    public void c(b_2 error) {
    }
}
