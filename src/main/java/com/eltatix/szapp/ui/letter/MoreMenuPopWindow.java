/*
 * Popup menu with two rows. Each row opens the message screen with index 0 or 1 and then closes
 * the popup. A touch on the menu that neither row takes also closes it. The constructor builds
 * everything, so the caller only needs to show it.
 */
package com.eltatix.szapp.ui.letter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.eltatix.szapp.R;
import com.eltatix.szapp.util.UIHelper;

public class MoreMenuPopWindow extends PopupWindow {
	
	private static final String TAG = "MoreMenuPopWindow";
	
	/**
	 * Must be an Activity, because both click handlers cast it to one.
	 */
	private Context mContext;

	public MoreMenuPopWindow(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the popup's own wrap-content width and height decide its
		// size.
		View mMenuView = inflater.inflate(R.layout.popupwindow_letter_my_menu, null);
		RelativeLayout tvMy = (RelativeLayout) mMenuView.findViewById(R.id.my);
		RelativeLayout praiseBtn = (RelativeLayout) mMenuView.findViewById(R.id.praisebtn);
		setContentView(mMenuView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focus and a background drawable let the popup receive the back key and outside touches.
		setFocusable(true);
		setAnimationStyle(R.style.my_menu_animation);
		setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_transparent));
		// Consumes the touch and closes the popup.
		mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
		tvMy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Index 0 for the first row and 1 for the praise row; the popup is closed after
				// the screen is launched.
				UIHelper.showMyMessageActivity((Activity) mContext,0);
				dismiss();
			}
		});
		praiseBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UIHelper.showMyMessageActivity((Activity) mContext,1);
				dismiss();
			}
		});
	}

	/**
	 * Only delegates to PopupWindow, adding no behaviour.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}

}
