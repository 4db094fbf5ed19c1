// Stand-in for the ixretra ad SDK's IconView: the image view, placed in a layout, that shows an
// icon-group ad's icon.
package com.ixretra.icongroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IconView extends ImageView {

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
