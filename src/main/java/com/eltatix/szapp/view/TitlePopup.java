/*
 * A popup window with praise and comment entries that appears below an anchor view and reports
 * taps through OnItemOnClickListener. Callers add ActionItems, set the list position and the
 * listener, then call show. The first item supplies the praise label. A tap dismisses the popup
 * and passes item 0 or item 1 together with the stored position.
 */
package com.eltatix.szapp.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.util.Utils;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow {
	protected final int LIST_PADDING = 10;

	private Rect mRect = new Rect();

	private final int[] mLocation = new int[2];

	private int mScreenWidth, mScreenHeight;

	/**
	 * Set by addAction and cleanAction, but show does nothing based on it.
	 */
	private boolean mIsDirty;

	private int popupGravity = 0;

	private OnItemOnClickListener mItemOnClickListener;

	private Context mContext;

	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private TextView priase, comment;
	private int position;

	public TitlePopup(Context context) {
		this(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, R.layout.popup_share_left);
	}

	public TitlePopup(Context context, int width, int height, int layout) {
		this.mContext = context;

		setOutsideTouchable(true);

		mScreenWidth = Utils.getScreenWidth(mContext);
		mScreenHeight = Utils.getScreenHeight(mContext);
		setWidth(width);
		setHeight(height);
		// PopupWindow needs a background drawable for outside touches to dismiss it on older
		// platform levels.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setTouchable(true);
		
		View view =     LayoutInflater.from(mContext).inflate(layout, null); 
		 setContentView(view);
		priase = (TextView) view.findViewById(R.id.popup_praise);
		comment = (TextView) view.findViewById(R.id.popup_comment);
		priase.setOnClickListener(onclick);
		comment.setOnClickListener(onclick);
	}

	/**
	 * Dismisses first and then dispatches. It needs the listener set and at least two items added,
	 * because the comment entry reads get(1).
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			switch (v.getId()) {
			case R.id.popup_praise:
				mItemOnClickListener.onItemClick(mActionItems.get(0), position);
				break;
			case R.id.popup_comment:
				mItemOnClickListener.onItemClick(mActionItems.get(1), position);
				break;
			default:
				break;
			}
		}
	};

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Precondition: at least one item must be added, because the praise label is read from item 0.
	 */
	public void show(View c) {
		c.getLocationOnScreen(mLocation);

		mRect.set(mLocation[0], mLocation[1], mLocation[0] + c.getWidth(),
				mLocation[1] + c.getHeight());
		priase.setText(mActionItems.get(0).mTitle);
		if (mIsDirty)
			;
		// x centres the popup. With screen width 1080, padding 10 and width 300, x = (1080 - 10 -
		// 300) / 2 = 385. With the default WRAP_CONTENT, getWidth returns -2, giving (1080 - 10 +
		// 2) / 2 = 536. y is the anchor's bottom edge on screen.
		showAtLocation(c, popupGravity, (mScreenWidth - LIST_PADDING
				- this.getWidth())
				/ 2, mRect.bottom);

	}

	/**
	 * Null items are ignored, and items keep insertion order, so the first one added backs praise
	 * and the second backs comment.
	 */
	public void addAction(ActionItem action) {
		if (action != null) {
			mActionItems.add(action);
			mIsDirty = true;
		}
	}

	public void cleanAction() {
		if (!mActionItems.isEmpty()) {
			mActionItems.clear();
			mIsDirty = true;
		}
	}

	/**
	 * Returns null instead of throwing when the position is out of range.
	 */
	public ActionItem getAction(int position) {
		if (position < 0 || position >= mActionItems.size())
			return null;
		return mActionItems.get(position);
	}

	public void setItemOnClickListener(
			OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	public interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}

}
