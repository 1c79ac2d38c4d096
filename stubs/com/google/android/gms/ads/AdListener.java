// Stand-in for Google Mobile Ads' AdListener: the callback the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
