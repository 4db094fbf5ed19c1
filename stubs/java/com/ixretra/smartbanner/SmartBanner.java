// Stand-in for the ixretra ad SDK's SmartBanner: load() answers on the main thread with one
// placeholder banner (320x50 dp), no network; setSmartBannerFeature shows it in an AdvertView.
package com.ixretra.smartbanner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.ixretra.moreapp.AdvertView;

import java.util.ArrayList;
import java.util.List;

public class SmartBanner {

    public interface AdListener {
        void onLoaded();

        void onError();
    }

    public static class FeatureInfo {
        public int width;
        public int height;

        FeatureInfo(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class SmartBannerInfo {
        FeatureInfo featureInfo;
        String text;
        int color;

        SmartBannerInfo(FeatureInfo featureInfo, String text, int color) {
            this.featureInfo = featureInfo;
            this.text = text;
            this.color = color;
        }

        public FeatureInfo getFeatureInfo() {
            return featureInfo;
        }
    }

    AdListener listener;
    List<SmartBannerInfo> infoList = new ArrayList<SmartBannerInfo>();

    public SmartBanner(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                infoList.clear();
                infoList.add(new SmartBannerInfo(new FeatureInfo(320, 50), "Ad", Color.LTGRAY));
                listener.onLoaded();
            }
        });
    }

    public List<SmartBannerInfo> getSmartBannerInfoList() {
        return infoList;
    }

    public void setSmartBannerFeature(AdvertView view, SmartBannerInfo info) {
        view.setBackgroundColor(info.color);
        view.setText(info.text);
    }
}
