/*
 * A dialog fragment whose title, message and optional outer layout come from fragment arguments.
 * Callers set the button click handlers through setPositiveBtn and setNegativeBtn before the
 * dialog is shown. onCreateDialog inflates the fixed dialog layout, fills in the texts and
 * attaches any handlers that are set. It then gives an AlertDialog either that view or the
 * inflated outer layout as its content.
 */
package com.eltatix.szapp.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltatix.szapp.R;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class CustomDialogFragment extends DialogFragment {

	@FragmentArg("title")
	String title;
	@FragmentArg("message")
	String message;
	/**
	 * Listeners are plain fields rather than arguments, so a fragment recreated from saved state
	 * has none. Such a fragment closes instead of showing buttons that do nothing.
	 */
	View.OnClickListener positiveClickListener;
	View.OnClickListener negativeBtnClickListener;
	@FragmentArg("layout")
	int layout;
	private View dialogView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turning off showsDialog before dismissing keeps the framework from building a dialog for
		// a restored instance that is being removed.
		if (savedInstanceState != null && null == positiveClickListener) {
			setShowsDialog(false);
			dismiss();
		}
	}
	
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View layout_v = null;
		// A layout of 0, which is the int default when the argument is absent, means no outer
		// layout is inflated.
		if (layout > 0) {
			 layout_v = inflater.inflate(layout, null);
		}
		
		dialogView = inflater.inflate(
				R.layout.fragment_custom_dialog, null);
		TextView titleTv = (TextView) dialogView
				.findViewById(R.id.custom_dialog_title);

		TextView messageTv = (TextView) dialogView
				.findViewById(R.id.custom_dialog_message);
		Button positiveBtn = (Button) dialogView
				.findViewById(R.id.custom_dialog_positive_btn);
		Button negativeBtn = (Button) dialogView
				.findViewById(R.id.custom_dialog_negative_btn);
		titleTv.setText(title);
		messageTv.setText(message);

		// A button with no handler gets no click listener, so tapping it neither runs code nor
		// closes the dialog.
		if (null != positiveClickListener) {
			positiveBtn.setOnClickListener(positiveClickListener);
		}
		if (null != negativeBtnClickListener) {
			negativeBtn.setOnClickListener(negativeBtnClickListener);
		}
		
		// When an outer layout exists, it becomes the dialog's content in place of dialogView.
		if (null != layout_v) {
			ArrayList<View> views = new ArrayList<View>();
			views.add(dialogView);
			layout_v.addChildrenForAccessibility(views);
			ab.setView(layout_v);
		} else {
			ab.setView(dialogView);
		}

		return ab.create();
	}
	/**
	 * Must be called before the dialog is created, because onCreateDialog reads the handler only
	 * once.
	 */
	public void setPositiveBtn(View.OnClickListener v){
		positiveClickListener=v;
	}
	public void setNegativeBtn(View.OnClickListener v){
		negativeBtnClickListener = v;
	}
}
