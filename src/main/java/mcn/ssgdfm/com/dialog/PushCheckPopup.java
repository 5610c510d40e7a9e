/*
 * Shows a dimmed dialog from the popup_push_check layout with two buttons. The constructor stores
 * a listener for each button, and onCreate attaches them after inflating the layout. The left
 * button gets the cancel listener and the right button gets the OK listener. Any dismissing is
 * left to those listeners.
 */
package mcn.ssgdfm.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import mcn.ssgdfm.com.R;

public class PushCheckPopup extends Dialog {
	private Button _btn_cancel = null;
	private Button _btn_ok = null;
	private View.OnClickListener mOkClickListener;
	private View.OnClickListener mCancelClickListener;
	/**
	 * This default dims more heavily than the other popups, and it is read only in onCreate.
	 */
	public float dimAmount=0.8f;		//배경색 투명도 조절

	public PushCheckPopup(Context context, View.OnClickListener cancellistener, View.OnClickListener oklistener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mCancelClickListener = cancellistener;
		this.mOkClickListener = oklistener;
	}

	private void setLayout()
	{
		_btn_cancel = this.findViewById(R.id.btn_left);
		_btn_ok = this.findViewById(R.id.btn_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	    lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    lpWindow.dimAmount = dimAmount;
	    getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.popup_push_check);
		// setLayout needs the layout inflated first, so it follows setContentView.
		setLayout();

		

		_btn_cancel.setOnClickListener(mCancelClickListener);
		_btn_ok.setOnClickListener(mOkClickListener);
	}
}
