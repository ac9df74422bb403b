/*
 * Builds a styled dialog from values collected by a chained builder. The setters only store
 * strings, a view and listeners; create() inflates the layout, fills it and hides each part left
 * unset. Titles and messages given as resource ids are resolved through the builder's context at
 * the moment they are set. Each button passes a click to its listener, together with the dialog
 * and its BUTTON_POSITIVE or BUTTON_NEGATIVE code, or dismisses the dialog when no listener was
 * given.
 */
package com.eltatix.szapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;

/**
 * A dialog in the app's style: a title, a message or a view of the caller's, and up to two
 * buttons. A button calls its listener and leaves closing the dialog to it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters return the builder so calls chain. Nothing is built until create(), so a setting
     * changed after create() does not reach a dialog already made.
     */
    public static class Builder {

        private final Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            // The Dialog style resource gives the window its look. The layout is inflated with no
            // parent and becomes the dialog's whole content below.
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

            TextView titleView = (TextView) layout.findViewById(R.id.custom_dialog_builder_title);
            titleView.setText(title);
            // A null title or message sets the view to GONE, so it takes no space instead of
            // leaving an empty line.
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);

            TextView messageView = (TextView) layout.findViewById(R.id.custom_dialog_builder_message);
            messageView.setText(message);
            messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);

            // The caller's view sits in the content frame, filling its width and as tall as it
            // needs. A view that already has a parent cannot be added here.
            if (contentView != null) {
                FrameLayout content = (FrameLayout) layout.findViewById(R.id.custom_dialog_builder_content);
                content.addView(contentView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            setUpButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_builder_positive),
                    positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            setUpButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_builder_negative),
                    negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);

            dialog.setContentView(layout);
            return dialog;
        }

        private static void setUpButton(final CustomDialog dialog, Button button, String text,
                                        final DialogInterface.OnClickListener listener, final int which) {
            // A null label hides the button, so a dialog given one button shows only that one.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener set, the dialog stays open until that listener closes it.
                    // Without one, a tap just dismisses it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
