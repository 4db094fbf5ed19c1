/*
 * Supplies one 80dp-square ImageView per entry of the pImageIds resource array to a Gallery. The
 * array is read once in the constructor and indexed by gallery position in getView.
 */
package com.hf.locator;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * ChangeUserImage's gallery strip: one image per entry of pImageIds. Positions 2 and 3 are the
 * camera and picker tiles.
 */
public class GalleryImageAdapter extends BaseAdapter {

    Context context;
    TypedArray imageArray;
    int size;

    public GalleryImageAdapter(Context context) {
        this.context = context;
        // The TypedArray is opened once and kept for the adapter's lifetime, so getCount and
        // getView read the same array.
        imageArray = context.getResources().obtainTypedArray(R.array.pImageIds);
        // tiles are 80dp square
        size = (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        // The tile count follows the resource array, including the camera and picker entries.
        return imageArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than an image, so a click handler gets the index into
        // pImageIds.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        // An entry that is not a resource yields -1 from getResourceId.
        imageView.setImageResource(imageArray.getResourceId(position, -1));
        // The size was converted to pixels in the constructor; at density 1.5, 80 * 1.5 gives 120
        // px, and any fraction is truncated by the int cast.
        imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }
}
