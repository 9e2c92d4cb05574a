/*
 * Abstract base type that adds nothing to ads.InterstitialAd.
 */
package base;

public abstract class BaseWrapper extends ads.InterstitialAd
{
}
