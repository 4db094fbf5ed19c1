// Stand-in for a full-screen (interstitial) ad of the ixretra ad SDK, used as the app's AdMob
// interstitial: load() answers on the main thread with one placeholder ad, no network; show()
// displays it in a full-screen dialog that closes with a tap or back.
package com.ixretra.moreapp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InterstitialAd {

    public interface AdListener {
        void onLoaded();

        void onClosed();
    }

    Context context;
    AdListener listener;
    boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        AdvertView av = new AdvertView(context, 320, 480);
        av.setText("Ad");
        av.setBackgroundColor(Color.LTGRAY);
        av.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(av);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                loaded = false;
                if (listener != null) {
                    listener.onClosed();
                }
            }
        });
        dialog.show();
    }
}
