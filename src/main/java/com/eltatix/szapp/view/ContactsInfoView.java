/*
 * Builds a white contact card from XML attributes. The two-argument constructor reads texts and
 * drawables from the ContactsInfo styleable, creates the child views and attaches only the
 * nickname text to the layout. onMeasure forces both dimensions to EXACTLY. It takes the width
 * from the parent's spec and the height from measureHeight, which falls back to 180 pixels when
 * the parent does not fix the height.
 */
package com.eltatix.szapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;

public class ContactsInfoView extends RelativeLayout {
	
	private String mNickNameText;
	private String mAgentNoText;
	private String mTelphoneText;
	private String mRemarkNameText;
	
	
	private Drawable mHeadBackground;
	private Drawable mNickNameLeftBackground;
	private Drawable mNickNameRightBackground;
	private Drawable mActionButtonBuckground;
	
	private String mActionButtonText;
	
	private LayoutParams mNickNameLP;
	private LayoutParams mAgentLP;
	private LayoutParams mTelphoneLP;
	private LayoutParams mRemarkLP;
	private LayoutParams mHeadLP;
	
	private LayoutParams mNickNameLeftLP;
	private LayoutParams mNickNameRightLP;
	private LayoutParams mActionButtonLP;
	
	private TextView nickName;
	private TextView agentNo;
	private TextView telphone;
	private TextView remarkName;
	private RoundImageView head;
	private ImageView nickNameLeft;
	private ImageView nickNameRight;
	private Button actionButton;

	/**
	 * Neither this constructor nor the three-argument one reads attributes or creates children, so
	 * a view built this way has no child views.
	 */
	public ContactsInfoView(Context context) {
		super(context);
	}
	
	public ContactsInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
	}
	
	public ContactsInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(getResources().getColor(R.color.white));
			
		// Indexes 0 to 8 are read by position, so they must match the attribute order declared in
		// the ContactsInfo styleable; an attribute left out of the XML yields null.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ContactsInfo);
		mNickNameText = ta.getString(0);
		mAgentNoText = ta.getString(1);
		mTelphoneText = ta.getString(2);
		mRemarkNameText = ta.getString(3);
		
		mHeadBackground = ta.getDrawable(4);
		mNickNameLeftBackground = ta.getDrawable(5);
		mNickNameRightBackground = ta.getDrawable(6);
		mActionButtonBuckground = ta.getDrawable(7);
		mActionButtonText = ta.getString(8);
		// Every value is copied into a field before recycling, because the TypedArray must not be
		// read once it goes back to the pool.
		ta.recycle();
		
		nickName = new TextView(context);
		agentNo = new TextView(context);
		telphone = new TextView(context);
		remarkName = new TextView(context);
		head = new RoundImageView(context);
		nickNameLeft = new ImageView(context);
		nickNameRight = new ImageView(context);
		actionButton = new Button(context);
		
		nickName.setText(mNickNameText);
		agentNo.setTextColor(getResources().getColor(R.color.hit_font_gray));
		// If the attribute is missing, the string is null, and Java string concatenation then
		// shows the literal text null after the label.
		agentNo.setText("代号："+mAgentNoText);
		telphone.setText("电话："+mTelphoneText);
		telphone.setTextColor(getResources().getColor(R.color.hit_font_gray));
		
		mNickNameLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// Pins the nickname to the parent's left edge; it is the only child added to the layout.
		mNickNameLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, LayoutParams.FILL_PARENT);
		
		addView(nickName,mNickNameLP);
		
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are rebuilt as EXACTLY, so RelativeLayout lays out its children inside a
        // fixed box instead of wrapping them.
        super.onMeasure(
        		MeasureSpec.makeMeasureSpec(measureWidth(widthMeasureSpec), MeasureSpec.EXACTLY),
        		MeasureSpec.makeMeasureSpec(measureHeight(heightMeasureSpec), MeasureSpec.EXACTLY));
        
    }
	
	/**
	 * Uses the parent's size in every mode, so a wrap_content width measures like match_parent.
	 */
	private int measureWidth(int measureSpec) {
        int specSize = MeasureSpec.getSize(measureSpec);

        return specSize;
    }

    /**
     * Worked cases: EXACTLY 300 gives 300, AT_MOST 120 gives min(180, 120) = 120, and UNSPECIFIED
     * gives 180.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = 180;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

}
