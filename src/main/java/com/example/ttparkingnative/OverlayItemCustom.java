/*
 * Extends a map overlay item with an integer id and an optional drawable icon, so each marker
 * carries both alongside its point, title and message.
 */
package com.example.ttparkingnative;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class OverlayItemCustom extends OverlayItem{
	Drawable icon;
	int id;
	
	public OverlayItemCustom(GeoPoint p, String tittle, String message, int id){
		super(p, tittle,message);
		this.id = id;
	}
	
	public void setIcon(Drawable park){
		this.icon = park;
	}
	public Drawable getIcon(){
		return this.icon;
	}
	
	public int getId(){
		return this.id;
	}
}
