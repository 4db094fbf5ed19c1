/*
 * Supplies navigation drawer rows from two parallel arrays of titles and icon ids, except that row
 * 0 shows the group name given through setGroupName in place of option[0]. getView inflates a new
 * row on every call and ignores convertView.
 */
package com.hf.locator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DrawerListAdapter extends BaseAdapter{
	/** Context of our application */
	Context context;
	String[] option;
	int [] imageId;
	String groupName;
	View rowView;
	
	 private LayoutInflater inflater=null;
	 

	    public DrawerListAdapter(MainActivity drawer, String[] option, int[] imageId) {
	    	this.option = option;
	        this.context = drawer;
	        this.imageId = imageId;
	        inflater = (LayoutInflater)context.
	                   getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    
	    @Override
	    public int getCount() {
	        // The row count comes from option, so imageId must be at least as long as option.
	        return option.length;
	    }

	    @Override
	    public Object getItem(int position) {
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	    	return position;
	    }

	    public class Holder
	    {
	        TextView tv;
	        ImageView img;
	    }
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        Holder holder=new Holder();
	        rowView=inflater.inflate(R.layout.drawer_single_item,null);
	        holder.tv=(TextView) rowView.findViewById(R.id.iconTitle);
	        holder.img=(ImageView) rowView.findViewById(R.id.icon);

            // Until setGroupName is called, groupName is null and row 0 shows an empty title.
            if (position == 0) {
                holder.tv.setText(groupName);
            } else
                holder.tv.setText(option[position]);

	        holder.img.setImageResource(imageId[position]);
	        
	        return rowView;
	    }


    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
