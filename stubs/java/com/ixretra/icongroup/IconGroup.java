// Stand-in for the ixretra ad SDK's IconGroup: load() answers on the main thread with a small fixed
// list of placeholder app ads (a name and an icon colour each), no network.
package com.ixretra.icongroup;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IconGroup {

    public interface AdListener {
        void onLoaded();

        void onError();
    }

    public static class AdInfo {
        String name;
        int color;

        AdInfo(String name, int color) {
            this.name = name;
            this.color = color;
        }
    }

    private static IconGroup instance;

    AdListener listener;
    List<AdInfo> adInfoList = new ArrayList<AdInfo>();

    public static IconGroup getInstance(Context context) {
        if (instance == null) {
            instance = new IconGroup();
        }
        return instance;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
                adInfoList.clear();
                for (int i = 0; i < colors.length; i++) {
                    adInfoList.add(new AdInfo("App " + (i + 1), colors[i]));
                }
                listener.onLoaded();
            }
        });
    }

    public List<AdInfo> getAdInfoList() {
        return adInfoList;
    }
}
