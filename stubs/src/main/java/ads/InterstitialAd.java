/*
 * Stand-in for ads.InterstitialAd, the ad SDK's full-screen ad type that base.BaseWrapper extends.
 * No ad service exists here; the wrapper calls none of its members.
 */
package ads;

public abstract class InterstitialAd {
}
