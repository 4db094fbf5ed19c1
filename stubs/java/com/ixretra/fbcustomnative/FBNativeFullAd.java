// Stand-in for the ixretra SDK's Facebook full-screen native ad: the SDK's placeholder
// interstitial, asked for with Facebook's isAdLoaded(). No network.
package com.ixretra.fbcustomnative;

import android.content.Context;

import com.ixretra.moreapp.InterstitialAd;

public class FBNativeFullAd extends InterstitialAd {

    public FBNativeFullAd(Context context) {
        super(context);
    }

    public boolean isAdLoaded() {
        return isLoaded();
    }
}
