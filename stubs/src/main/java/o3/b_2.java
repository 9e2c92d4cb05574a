/*
 * Stand-in for o3.b_2, the ad SDK's interstitial load callback under its shrunk name: b(ad) the
 * ad loaded, a(error) it failed to.
 */
package o3;

import b3.k_2;

public abstract class b_2 {
    public void b(Object ad) {
    }

    public void a(k_2 error) {
    }
}
