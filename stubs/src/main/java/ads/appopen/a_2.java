/*
 * Stand-in for ads.appopen.a_2, the ad SDK's app-open ad under its shrunk name, and its load
 * callback a_3, which ads.appopen.AdLoadTask hands to the loader. No member of either is called.
 */
package ads.appopen;

public abstract class a_2 {

    public abstract static class a_3 {
    }
}
