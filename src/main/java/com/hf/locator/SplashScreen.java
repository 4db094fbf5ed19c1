/*
 * Shows the splash layout for 1.7 seconds, then shows whichever inherited interstitial ad has
 * loaded, trying Facebook first and then AdMob, and opens MainActivity.
 */
package com.hf.locator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashScreen extends WrapperActivity {
    /**
     * Delay in milliseconds before the ad check and the hand-off.
     */
    long interval = 1700;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                    fbInterstitialShown = true;
                } else if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                    // Once an AdMob interstitial is shown, another is requested.
                    // fbInterstitialShown is set for both ad kinds.
                    loadAdmobInterstitial();
                    fbInterstitialShown = true;
                }
                startActivity(new Intent(SplashScreen.this, MainActivity.class));
                finish();
            }
        }, interval);
    }

    @Override
    public void onBackPressed() {
        // The back press is ignored, so the splash cannot close before the delayed hand-off runs.
        return;
    }
}
