/*
 * Gives ad-carrying screens helpers that place banner and icon views into RelativeLayout
 * containers and create and load two interstitials. Each interstitial is created on the first load
 * call and reused afterwards. Each listener setter must run after the matching load method,
 * because it calls the field that the load method creates.
 */
package com.hf.locator;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.ixretra.fbcustomnative.FBNativeFullAd;
import com.ixretra.moreapp.AdvertView;
import com.ixretra.moreapp.InterstitialAd;

// Base of the app's screens that carry ads. The ads come from the ad SDK stand-ins: placeholder
// ads, no network.
public class WrapperActivity extends AppCompatActivity {
    String tag = "WrapperActivity";
    FBNativeFullAd fbInterstitialAd;
    InterstitialAd interstitial;
    boolean fbInterstitialShown;

    public void loadIconad(int id) {
        showAd((RelativeLayout) findViewById(id), 50, 50);
    }

    public void loadAdmobBanner(int id) {
        showAd((RelativeLayout) findViewById(id), 320, 50);
    }

    public void loadAdmobBannerNative(RelativeLayout container) {
        showAd(container, 320, 100);
    }

    /**
     * All three public banner helpers pass through here and differ only in the width and height
     * given to AdvertView. The new view is appended to the container's existing children.
     */
    private void showAd(RelativeLayout container, int width, int height) {
        AdvertView av = new AdvertView(this, width, height);
        av.setText("Ad");
        av.setBackgroundColor(Color.LTGRAY);
        container.addView(av);
    }

    public void loadAdmobInterstitial() {
        if (interstitial == null) {
            interstitial = new InterstitialAd(this);
        }
        // Each call loads again, including the call made from the close listener below.
        interstitial.load();
    }

    public void loadFBInterstitialAd() {
        if (fbInterstitialAd == null) {
            fbInterstitialAd = new FBNativeFullAd(this);
        }
        fbInterstitialAd.load();
    }

    /**
     * fbInterstitialAd is null until loadFBInterstitialAd has run. On close this listener only
     * records that the ad was shown and starts no new load.
     */
    public void setFBIntersttialListener() {
        fbInterstitialAd.setListener(new InterstitialAd.AdListener() {
            @Override
            public void onLoaded() {
                Log.d(tag, "fb interstitial loaded");
            }

            @Override
            public void onClosed() {
                fbInterstitialShown = true;
            }
        });
    }

    public void setAdmobInterstitialListener() {
        interstitial.setListener(new InterstitialAd.AdListener() {
            @Override
            public void onLoaded() {
                Log.d(tag, "admob interstitial loaded");
            }

            @Override
            public void onClosed() {
                // Closing starts the next load, so a fresh interstitial is ready for the following
                // show.
                loadAdmobInterstitial();
            }
        });
    }

    public void showPrivacyPolicy(String url) {
        // ACTION_VIEW goes to whichever app handles the URL. Android throws
        // ActivityNotFoundException when no app can handle it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
