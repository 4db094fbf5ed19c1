package com.hf.locator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the members of a group. memberName, memberIcon and adminValue are parallel lists indexed
 * by the same position. The view with id admin is shown only for admins; EditGroupActivity reads
 * its isShown() when a row is clicked.
 */
public class MemberListAdapter extends BaseAdapter {

    String tag = "MemberListAdapter";

    Context context;
    List<String> memberName;
    List<String> memberIcon;
    List<Boolean> adminValue;
    String regId;
    TypedArray imageArray;

    private LayoutInflater inflater = null;

    public MemberListAdapter(EditGroupActivity editGroupActivity, List<String> memberName,
                             List<String> memberIcon, String regId, List<Boolean> adminValue) {
        this.context = editGroupActivity;
        this.memberName = memberName;
        this.memberIcon = memberIcon;
        this.regId = regId;
        this.adminValue = adminValue;
        imageArray = context.getResources().obtainTypedArray(R.array.pImageIds);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return memberName.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        ImageView img;
        TextView tv;
        View admin;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView = inflater.inflate(R.layout.memberlist_item, null);
        holder.tv = (TextView) rowView.findViewById(R.id.memberName);
        holder.img = (ImageView) rowView.findViewById(R.id.memberIcon);
        holder.admin = rowView.findViewById(R.id.admin);

        holder.tv.setText(memberName.get(position));

        // null or "default" is the default picture, one character an index into pImageIds,
        // anything else a Base64 image, as EditAccountActivity reads it.
        String profileImage = memberIcon.get(position);
        if (profileImage != null && !profileImage.equals("default")) {
            if (profileImage.length() < 2) {
                int i = Integer.parseInt(profileImage);
                holder.img.setImageResource(imageArray.getResourceId(i, -1));
            } else {
                byte[] imageAsBytes = Base64.decode(profileImage.getBytes(), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                holder.img.setImageBitmap(bitmap);
            }
        } else {
            holder.img.setImageResource(R.drawable.pdefault);
        }

        // A member without an "Admin" value is not an admin.
        if (Boolean.TRUE.equals(adminValue.get(position))) {
            holder.admin.setVisibility(View.VISIBLE);
        } else {
            holder.admin.setVisibility(View.GONE);
        }
        return rowView;
    }
}
