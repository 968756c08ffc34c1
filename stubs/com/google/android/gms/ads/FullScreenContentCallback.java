// Stand-in for Google Mobile Ads: told when a full-screen ad was dismissed.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
