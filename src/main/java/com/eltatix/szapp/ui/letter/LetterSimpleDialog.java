/*
 * A two-button confirmation dialog whose title and message come from fragment arguments and whose
 * button actions are set by the caller. onCreateDialog inflates the layout and applies these
 * values, so setPositiveBtn and setNegativeBtn must be called before the dialog is created.
 */
package com.eltatix.szapp.ui.letter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.util.StringUtils;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class LetterSimpleDialog extends DialogFragment {

    @FragmentArg
    String title;
    @FragmentArg
    String message;

    /**
     * These are plain fields read once in onCreateDialog, so a later setter call does not reach a
     * dialog that is already built.
     */
    View.OnClickListener positiveClickListener;
    View.OnClickListener negativeClickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.letter_dialog, null);

        TextView tv_title = (TextView)dialogView.findViewById(R.id.custom_dialog_title);
        TextView tv_message = (TextView)dialogView.findViewById(R.id.letter_dialog_msg);
        View v_msg = dialogView.findViewById(R.id.letter_dialog_msg_layout);
        // A blank title falls back to the fixed default heading.
        if (StringUtils.isBlank(title)) {
            tv_title.setText("温馨提示");
        } else {
            tv_title.setText(title);
        }
        // A blank message hides the whole message block, not just its text.
        if (StringUtils.isBlank(message)) {
            v_msg.setVisibility(View.GONE);
        } else {
            tv_message.setText(message);
        }
        // A button with no listener gets no click handler here.
        if (positiveClickListener != null) {
            dialogView.findViewById(R.id.custom_dialog_positive_btn).setOnClickListener(positiveClickListener);
        }
        if (negativeClickListener != null) {
            dialogView.findViewById(R.id.custom_dialog_negative_btn).setOnClickListener(negativeClickListener);
        }
        return new AlertDialog.Builder(getActivity()).setView(dialogView).create();
    }

    public void setPositiveBtn(View.OnClickListener clickListener) {
        this.positiveClickListener = clickListener;
    }

    public void setNegativeBtn(View.OnClickListener clickListener) {
        this.negativeClickListener = clickListener;
    }
}
