/*
 * Backs a list of zones with one row per zone, showing its name, an icon chosen from the zone's
 * colour, and a delete button. zoneName and imageId are parallel lists held by reference from the
 * caller, and index i in one belongs to index i in the other. Tapping a row's delete icon opens a
 * confirm dialog. Confirming removes the zone's node from the remote database under regId, drops
 * the entry from both lists and calls notifyDataSetChanged so the list redraws from the shortened
 * lists.
 */
package com.hf.locator;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class ZoneListAdapter extends BaseAdapter{
	
	String tag = "ZoneListAdapter";
	
	Context context;
	/**
	 * Shared across calls and overwritten by each getView call, so it only holds the views of the
	 * most recently built row.
	 */
	Holder holder;
	
	List<String> zoneName;
	List<Integer> imageId;
	
	String regId;
	
	View rowView;
	
	private LayoutInflater inflater = null;
	
	/**
	 * Stores the lists by reference, so deletions made here also change the caller's lists.
	 */
	public ZoneListAdapter(EditZoneActivity editZoneActivity,
			List<String> zoneName, List<Integer> zoneicon, 
			String regId) {
		this.zoneName = zoneName;
		this.imageId = zoneicon;
		this.context = editZoneActivity;
		this.regId = regId;
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The row count follows zoneName only, so imageId must be at least as long or getView
		// fails at imageId.get.
		return zoneName.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the zone name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call and ignores convertView, so no row view is reused.
		holder = new Holder();
		rowView = inflater.inflate(R.layout.zonelist_item, null);
		
		holder.tv = (TextView) rowView.findViewById(R.id.zoneTitle);
		holder.img = (ImageView) rowView.findViewById(R.id.zoneicon);
		holder.delete = (ImageView) rowView.findViewById(R.id.deletezone);
		// The position is stored on the delete icon so the click handler reads it back from the
		// view it was attached to.
		holder.delete.setTag(position);
		
		holder.tv.setText(zoneName.get(position));
		
		int colorcode = imageId.get(position);
		
		// Pick the zone icon matching the zone's fill colour; unknown colours show the safe icon
		if(colorcode == context.getResources().getColor(R.color.green_transparent))
		{
			holder.img.setImageResource(R.drawable.safe2);
		}
		else if(colorcode == context.getResources().getColor(R.color.red_transparent))
		{
			holder.img.setImageResource(R.drawable.danger2);
		}
		else if(colorcode == context.getResources().getColor(R.color.other_transparent))
		{
			holder.img.setImageResource(R.drawable.other2);
		}
		else
		{
			holder.img.setImageResource(R.drawable.safe2);
		}
		
		
		holder.delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				showDeleteDialog(position);
			}
		});
		
		return rowView;
	}
	
	public void showDeleteDialog(final int position)
	{
		Log.d(tag, "showDeleteDialog");
		final Dialog dialog = new Dialog(context);
		// requestWindowFeature must come before setContentView, because Android throws if a
		// feature is requested after content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);
		
		TextView delete = (TextView) dialog.findViewById(R.id.signout);
		delete.setVisibility(View.VISIBLE);
		delete.setText("Do you want to delete this zone?");
		
		// The shared dialog layout also holds a text field that is not needed here, so hiding it
		// leaves only the question.
		EditText et = (EditText) dialog.findViewById(R.id.groupname);
		et.setVisibility(View.GONE);
		
		setDialogProperties(dialog);
		
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		Button btndelete = (Button) dialog.findViewById(R.id.add);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		
		dialogTitle.setText("Delete");
		btndelete.setText("DELETE");
		
		btndelete.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The name is read before any removal because it is the key of the remote node.
				String zone = zoneName.get(position);
				Log.d(tag, "onClick delete: " + zone);
				
				MainActivity.myFirebaseRef.child(regId).child("ZoneArea").child(zone).removeValue();
				Toast.makeText(context, "Zone deleted", Toast.LENGTH_SHORT).show();
				// zoneName is removed by value, which drops the first equal string, while imageId
				// is removed by index. The two lists stay in step when names are unique.
				zoneName.remove(zone);
				imageId.remove(position);
				
				notifyDataSetChanged();
				
				dialog.dismiss();
				
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
		
		dialog.show();
	}
	
	public void setDialogProperties(Dialog dialog)
	{
		int width = context.getResources().getDisplayMetrics().widthPixels;
		 
	    // A transparent window background means only the layout's own background shows.
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	 
	    // The window width is 90% of the screen, so a 1080 px wide screen gives (int)(0.9*1080) =
	    // 972 px, and the height wraps the content.
	    dialog.getWindow().setLayout((int) (0.9 * width), LayoutParams.WRAP_CONTENT);
	}
	
	public class Holder
	{
		ImageView img;
		TextView tv;
		ImageView delete;
	}

}
