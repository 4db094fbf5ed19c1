// Stand-in for the ixretra ad SDK's AdvertView: a plain view of the asked size (in dp) that an ad
// is shown in; the SDK's loaders fill it with a placeholder ad.
package com.ixretra.moreapp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdvertView extends TextView {

    public AdvertView(Context context, int width, int height) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(Math.round(width * density), Math.round(height * density)));
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
    }
}
