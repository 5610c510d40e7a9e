/*
 * Shows a translucent, dimmed dialog with a title, an optional description and up to two buttons,
 * built from the popup_exit_common layout. The constructors only store text and listeners.
 * onCreate, which runs on first show, binds the views and uses those stored values to decide which
 * buttons and which description appear. Whether a field is null or empty therefore shapes the
 * layout.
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

public class CustomExitPopup extends Dialog {
	private String mTitle = "";
	private String mTitleSub = "";
	private String _mCancelName = "";
	private String _mOkName = "";
	private TextView _title = null;
	private TextView _desc = null;
	private Button _btn_cancel = null;
	private Button _btn_ok = null;
	private RelativeLayout _background_group = null;
	private LinearLayout event_area = null;
	private LinearLayout _popup_group = null;
	private View _vline = null;
	
	private SpannableStringBuilder mMessage;
	private View.OnClickListener mOkClickListener;
	private View.OnClickListener mCancelClickListener;
	private View.OnClickListener mEventClickListener;
	
	/**
	 * Read only in onCreate, so a new value must be assigned before the first show. 0 leaves the
	 * background undimmed and 1 darkens it fully.
	 */
	public float dimAmount=0.5f;		//배경색 투명도 조절

	public CustomExitPopup(Context context, View.OnClickListener oklistener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mOkClickListener = oklistener;
	}
	
	/**
	 * A null subtitle acts like the empty default, so the description is hidden because this
	 * constructor sets no message.
	 */
	public CustomExitPopup(Context context, String mTitle, View.OnClickListener oklistener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mOkClickListener = oklistener;
		this.mTitle = mTitle;
		this.mTitleSub = null;
	}

	public CustomExitPopup(Context context, String mTitle, String mTitleSub, View.OnClickListener oklistener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mOkClickListener = oklistener;
		this.mTitle = mTitle;
		this.mTitleSub = mTitleSub;
	}

	public CustomExitPopup(Context context, String mTitle, String mTitleSub, View.OnClickListener cancellistener, View.OnClickListener oklistener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mCancelClickListener = cancellistener;
		this.mOkClickListener = oklistener;
		this.mTitle = mTitle;
		this.mTitleSub = mTitleSub;
	}

	/**
	 * This stores a cancel label but no cancel listener, so onCreate removes the cancel button and
	 * the label never appears.
	 */
	public CustomExitPopup(Context context, String mTitle, View.OnClickListener oklistener, String cancel) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mOkClickListener = oklistener;
		this.mTitle = mTitle;
		this._mCancelName = cancel;
	}
	
	public CustomExitPopup(Context context, String mTitle, String mTitleSub, View.OnClickListener cancellistener, View.OnClickListener oklistener, String cancel, String ok) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mOkClickListener = oklistener;
		this.mCancelClickListener = cancellistener;
		this.mTitle = mTitle;
		this.mTitleSub = mTitleSub;
		this._mCancelName = cancel;
		this._mOkName = ok;
	}
	
	public CustomExitPopup(Context context, String mTitle, String mTitleSub, View.OnClickListener cancellistener, View.OnClickListener oklistener, View.OnClickListener eventclicklistener, String cancel, String ok) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mOkClickListener = oklistener;
		this.mCancelClickListener = cancellistener;
		this.mEventClickListener = eventclicklistener;
		this.mTitle = mTitle;
		this.mTitleSub = mTitleSub;
		this._mCancelName = cancel;
		this._mOkName = ok;
	}
	
	/**
	 * mTitleSub stays at its empty default, so onCreate takes the first description branch and
	 * appends the styled message with its spans.
	 */
	public CustomExitPopup(Context context, String mTitle, SpannableStringBuilder mMessage, View.OnClickListener cancellistener, View.OnClickListener oklistener, View.OnClickListener eventlistener, String cancel, String ok) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mOkClickListener = oklistener;
		this.mCancelClickListener = cancellistener;
		this.mEventClickListener = eventlistener;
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

		// The dim flag darkens the area behind the dialog by dimAmount. For example, the default
		// 0.5 darkens it halfway.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	    lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    lpWindow.dimAmount = dimAmount;
	    getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.popup_exit_common);
		// This must follow setContentView, because the ids are looked up in the inflated layout.
		setLayout();

		_title.setText(mTitle);
		// With no cancel listener, the cancel button and the divider are removed, and OK takes the
		// btn_pop_middle background used for a single button.
		if (mCancelClickListener == null) {
			_btn_cancel.setVisibility(View.GONE);
			_vline.setVisibility(View.GONE);
			_btn_ok.setBackgroundResource(R.drawable.btn_pop_middle);
		} else {
			_btn_cancel.setVisibility(View.VISIBLE);
			_btn_cancel.setOnClickListener(mCancelClickListener);
		}

		// If both listeners are null, the dialog shows no buttons at all.
		if (mOkClickListener == null) 
			_btn_ok.setVisibility(View.GONE);
		else {
			_btn_ok.setVisibility(View.VISIBLE);
			_btn_ok.setOnClickListener(mOkClickListener);
		}

		// With no subtitle, a non-null message is appended; otherwise the description is removed.
		// With a subtitle, the subtitle is shown, but a non-null message replaces it. For example,
		// subtitle "A" plus a message shows only the message.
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

		// Labels override the layout's text only when non-null and non-empty, so the "" default
		// keeps the layout's own text.
		if(_mCancelName != null && !_mCancelName.equals("")){
			_btn_cancel.setText(_mCancelName);
		}
		
		if(_mOkName != null && !_mOkName.equals("")){
			_btn_ok.setText(_mOkName);
		}

		// The empty listeners make both containers clickable, so taps on the card or the backdrop
		// are consumed and do nothing.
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
