/*
 * Stand-in for TagFlowLayout (com.zhy.view.flowlayout), which no registry serves. A small
 * replacement written for this project from its caller (adapter/NormAdapter): a FlowLayout whose
 * tags come from a TagAdapter. Each tag view sits in a checkable holder whose state the tag view
 * shares (so a state_checked selector on it shows the choice); a click on an enabled tag toggles
 * its checked state and is reported to the OnTagClickListener. A disabled tag view keeps its holder
 * disabled and takes no clicks.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        /** Told after the tag's checked state has been toggled; the answer is not used here. */
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    /** Replaces the tags with one per adapter item, all unchecked. */
    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            addView(wrap(tag, i));
        }
    }

    private TagView wrap(View tag, final int position) {
        TagView holder = new TagView(getContext());
        ViewGroup.LayoutParams tagParams = tag.getLayoutParams();
        MarginLayoutParams holderParams;
        if (tagParams instanceof MarginLayoutParams) {
            holderParams = new MarginLayoutParams((MarginLayoutParams) tagParams);
            holderParams.width = LayoutParams.WRAP_CONTENT;
            holderParams.height = LayoutParams.WRAP_CONTENT;
        } else {
            holderParams = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        holder.setLayoutParams(holderParams);
        int w = tagParams != null ? tagParams.width : LayoutParams.WRAP_CONTENT;
        int h = tagParams != null ? tagParams.height : LayoutParams.WRAP_CONTENT;
        holder.setEnabled(tag.isEnabled());
        tag.setDuplicateParentStateEnabled(true);
        tag.setClickable(false);
        holder.addView(tag, new FrameLayout.LayoutParams(w, h));
        holder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isEnabled()) {
                    return;
                }
                TagView tagView = (TagView) v;
                tagView.toggle();
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                }
            }
        });
        return holder;
    }

    /** Holder of one tag view: checkable, its state shared with the tag view. */
    static class TagView extends FrameLayout implements Checkable {
        private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
        private boolean checked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            if (this.checked != checked) {
                this.checked = checked;
                refreshDrawableState();
            }
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            if (checked) {
                mergeDrawableStates(state, CHECKED_STATE);
            }
            return state;
        }
    }
}
