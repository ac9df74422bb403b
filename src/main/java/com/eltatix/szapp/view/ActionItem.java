/*
 * Holds one menu entry's icon, title and type string. The constructors either take these values
 * directly or load the title and icon from app resources through a Context.
 */
package com.eltatix.szapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;
	public String mType;
	
	public ActionItem(Drawable drawable, CharSequence title, String type) {
		mDrawable = drawable;
		mTitle = title;
		mType = type;
	}
	/**
	 * Leaves the icon null, so code that draws mDrawable must allow for an item without an icon.
	 */
	public ActionItem(CharSequence title, String type) {
		mDrawable = null;
		mTitle = title;
		mType = type;
	}
	
	public ActionItem(Context context, int titleId, int drawableId, String type) {
		mTitle = context.getResources().getText(titleId);
		mType = type;
		mDrawable = context.getResources().getDrawable(drawableId);
	}
	
	public ActionItem(Context context, CharSequence title, int drawableId, String type) {
		mTitle = title;
		mType = type;
		mDrawable = context.getResources().getDrawable(drawableId);
	}
	/**
	 * Replaces only the title; whoever reads mTitle later sees the new text.
	 */
	public void setItemTv(CharSequence tv){
	    mTitle = tv;
	  
	}
}
