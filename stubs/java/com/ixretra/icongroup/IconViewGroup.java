// Stand-in for the ixretra ad SDK's IconViewGroup: the icon view and name view of one slot of an
// icon-group ad.
package com.ixretra.icongroup;

import android.widget.TextView;

public class IconViewGroup {
    IconView iconView;
    TextView nameView;

    public IconViewGroup(IconView iconView, TextView nameView) {
        this.iconView = iconView;
        this.nameView = nameView;
    }
}
