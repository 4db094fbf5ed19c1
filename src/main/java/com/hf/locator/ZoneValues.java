/*
 * Holds one zone's circle settings: fill and stroke colours as ints, a group name, a LatLng
 * centre, a radius and a notification flag. The fields are public and also exposed through getter
 * and setter pairs. The empty constructor allows creating an instance and filling it in
 * afterwards.
 */
package com.hf.locator;

import com.google.android.gms.maps.model.LatLng;

public class ZoneValues {
	
		public int colorcode;
		public int strokeColor;
		public String groupName;
		public LatLng center;
		public double radius;
		public boolean notification;
	
	public ZoneValues()
	{
		
	}
	/**
	 * The parameter order differs from the field order, because strokeColor comes fifth, after
	 * radius.
	 */
	public ZoneValues( int colorcode, String groupName, 
			LatLng center, double radius, int strokeColor, boolean notification)
	{

		
		this.colorcode = colorcode;
		this.strokeColor = strokeColor;
		this.groupName = groupName;
		this.center = center;
		this.radius = radius;
		this.notification = notification;
		
	}
	public int getColorcode() {
		return colorcode;
	}
	public void setColorcode(int colorcode) {
		this.colorcode = colorcode;
	}
	public int getStrokeColor() {
		return strokeColor;
	}
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public LatLng getCenter() {
		return center;
	}
	public void setCenter(LatLng center) {
		this.center = center;
	}
	public double getRadius() {
		return radius;
	}
	public void setRadius(double radius) {
		this.radius = radius;
	}
	public boolean getNotification() {
		return notification;
	}
	public void setNotification(boolean notification) {
		this.notification = notification;
	}

}
