/*
 * Builds a translucent, dimmed dialog from the popup_common layout, with a title, an optional
 * description and up to two buttons. Each constructor records text and listeners only. onCreate
 * later wires the views and hides or relabels them based on which of those values are null or
 * empty. The rules match CustomExitPopup apart from the layout and the missing event listener.
 */
package mcn.ssgdfm.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mcn.ssgdfm.com.R;

public class CustomPopup extends Dialog {
	private String mTitle = "";
	private String mTitleSub = "";
	private String _mCancelName = "";
	private String _mOkName = "";
	private TextView _title = null;
	private TextView _desc = null;
	private Button _btn_cancel = null;
	private Button _btn_ok = null;
	private RelativeLayout _background_group = null;
	private LinearLayout _popup_group = null;
	private View _vline = null;
	
	private SpannableStringBuilder mMessage;
	private View.OnClickListener mOkClickListener;
	private View.OnClickListener mCancelClickListener;
	
	/**
	 * This takes effect only if set before onCreate runs, meaning before the dialog is first
	 * shown.
	 */
	public float dimAmount = 0.5f;		//배경색 투명도 조절

	public CustomPopup(Context context, View.OnClickListener oklistener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mOkClickListener = oklistener;
	}
	
	/**
	 * A null subtitle is handled like an empty one, and with no message the description view is
	 * removed.
	 */
	public CustomPopup(Context context, String mTitle, View.OnClickListener oklistener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mOkClickListener = oklistener;
		this.mTitle = mTitle;
		this.mTitleSub = null;
	}

	public CustomPopup(Context context, String mTitle, String mTitleSub, View.OnClickListener oklistener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mOkClickListener = oklistener;
		this.mTitle = mTitle;
		this.mTitleSub = mTitleSub;
	}

	public CustomPopup(Context context, String mTitle, String mTitleSub, View.OnClickListener cancellistener, View.OnClickListener oklistener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mCancelClickListener = cancellistener;
		this.mOkClickListener = oklistener;
		this.mTitle = mTitle;
		this.mTitleSub = mTitleSub;
	}

	public CustomPopup(Context context, String mTitle, View.OnClickListener oklistener, String cancel) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mOkClickListener = oklistener;
		this.mTitle = mTitle;
		this._mCancelName = cancel;
	}
	
	public CustomPopup(Context context, String mTitle, String mTitleSub, View.OnClickListener cancellistener, View.OnClickListener oklistener, String cancel, String ok) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mOkClickListener = oklistener;
		this.mCancelClickListener = cancellistener;
		this.mTitle = mTitle;
		this.mTitleSub = mTitleSub;
		this._mCancelName = cancel;
		this._mOkName = ok;
	}
	
	/**
	 * No subtitle is stored here, so the message is appended with its styling kept.
	 */
	public CustomPopup(Context context, String mTitle, SpannableStringBuilder mMessage, View.OnClickListener cancellistener, View.OnClickListener oklistener, String cancel, String ok) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mOkClickListener = oklistener;
		this.mCancelClickListener = cancellistener;
		this.mTitle = mTitle;
		this.mMessage = mMessage;
		this._mCancelName = cancel;
		this._mOkName = ok;
	}

	private void setLayout()
	{
		_title = findViewById(R.id.textview_title);
		_desc = findViewById(R.id.textview_desc);
		_btn_cancel = this.findViewById(R.id.textview_bottom_left);
		_btn_ok = this.findViewById(R.id.textview_bottom_right);
		_background_group = findViewById(R.id.background_group);
		_popup_group = findViewById(R.id.popup_group);
		_vline = findViewById(R.id.vline);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_DIM_BEHIND together with dimAmount darkens whatever is behind the dialog.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	    lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    lpWindow.dimAmount = dimAmount;
	    getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.popup_common);
		// The view lookups in setLayout need the content view to be inflated first.
		setLayout();

		_title.setText(mTitle);
		// A missing cancel listener removes the cancel button and divider, and the OK button
		// switches to the single-button background.
		if (mCancelClickListener == null) {
			_btn_cancel.setVisibility(View.GONE);
			_vline.setVisibility(View.GONE);
			_btn_ok.setBackgroundResource(R.drawable.btn_pop_middle);
		} else {
			_btn_cancel.setVisibility(View.VISIBLE);
			_btn_cancel.setOnClickListener(mCancelClickListener);
		}

		if (mOkClickListener == null) 
			_btn_ok.setVisibility(View.GONE);
		else {
			_btn_ok.setVisibility(View.VISIBLE);
			_btn_ok.setOnClickListener(mOkClickListener);
		}

		// A non-null message wins over a subtitle because its setText runs last. With neither a
		// subtitle nor a message, the description is hidden.
		if (mTitleSub == null || "".equals(mTitleSub)) {
			if (mMessage != null)
				_desc.append(mMessage);
			else
				_desc.setVisibility(View.GONE);
		} else {
			if (!"".equals(mTitleSub))
				_desc.setText(mTitleSub);
			if (mMessage != null)
				_desc.setText(mMessage);
		}

		// Empty or null names keep the labels defined in the layout.
		if(_mCancelName != null && !_mCancelName.equals("")){
			_btn_cancel.setText(_mCancelName);
		}
		
		if(_mOkName != null && !_mOkName.equals("")){
			_btn_ok.setText(_mOkName);
		}

		// No-op listeners swallow taps on the card and the backdrop.
		_popup_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//disable
			}
		});

		_background_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//disable
			}
		});
	}
}
