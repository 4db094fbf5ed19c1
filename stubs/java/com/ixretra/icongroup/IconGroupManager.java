// Stand-in for the ixretra ad SDK's IconGroupManager: puts each loaded icon-group ad into one of
// the registered slots, a solid square of the ad's colour as icon and the ad's name as text.
package com.ixretra.icongroup;

import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;
import java.util.List;

public class IconGroupManager {
    List<IconViewGroup> groups = new ArrayList<IconViewGroup>();
    List<IconGroup.AdInfo> adInfoList = new ArrayList<IconGroup.AdInfo>();

    public void addIconGroup(IconViewGroup group) {
        groups.add(group);
    }

    public void loadAdInfo(List<IconGroup.AdInfo> list) {
        adInfoList = list;
    }

    public void inflate() {
        for (int i = 0; i < groups.size() && i < adInfoList.size(); i++) {
            IconViewGroup group = groups.get(i);
            IconGroup.AdInfo info = adInfoList.get(i);
            int size = Math.round(48 * group.iconView.getResources().getDisplayMetrics().density);
            GradientDrawable icon = new GradientDrawable();
            icon.setColor(info.color);
            icon.setSize(size, size);
            group.iconView.setImageDrawable(icon);
            group.nameView.setText(info.name);
        }
    }
}
