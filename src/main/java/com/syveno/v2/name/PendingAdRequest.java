/*
 * Tracks one interstitial ad load: onAdLoaded stores the ad in the public field, a failed load
 * leaves it unchanged, and isTimeouted reports whether more than 5000 ms have passed since
 * requestTime. reset clears the ad and resets the clock.
 */
package com.syveno.v2.name;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class PendingAdRequest extends InterstitialAdLoadCallback
{
    public InterstitialAd ad = null;
    private final long AD_REQUEST_TIMEOUT = 5000L;
    private long requestTime;

    public PendingAdRequest() {
        // The min always yields the current time minus 5000, so a new instance sits at the timeout
        // edge and isTimeouted turns true after another millisecond.
        requestTime = Math.min(System.currentTimeMillis(), System.currentTimeMillis() - AD_REQUEST_TIMEOUT);
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        ad = interstitialAd;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
    }

    public boolean isTimeouted() {
        return System.currentTimeMillis() - requestTime > AD_REQUEST_TIMEOUT;
    }

    public void reset() {
        ad = null;
        requestTime = Math.min(System.currentTimeMillis(), System.currentTimeMillis() - AD_REQUEST_TIMEOUT);
    }
}
