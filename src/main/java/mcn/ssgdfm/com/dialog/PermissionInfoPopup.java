/*
 * Shows a dimmed, translucent dialog from the popup_permission_info layout with a single confirm
 * button. The caller's listener is attached to that button in onCreate, so closing or reacting to
 * the dialog is left entirely to that listener.
 */
package mcn.ssgdfm.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.io.Serializable;

import mcn.ssgdfm.com.R;

public class PermissionInfoPopup extends Dialog implements Serializable{
	private Button mOkBtn;
	private View.OnClickListener mOkClickListener;
	/**
	 * Used only in onCreate, so it must be set before the first show.
	 */
	public float dimAmount=0.5f;		//배경색 투명도 조절

	public PermissionInfoPopup(Context context, View.OnClickListener oklistener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mOkClickListener = oklistener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	    lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    lpWindow.dimAmount = dimAmount;
	    getWindow().setAttributes(lpWindow);
		setContentView(R.layout.popup_permission_info);

		// The lookup works only after setContentView has inflated the layout.
		mOkBtn = findViewById(R.id.confirm_btn);
		mOkBtn.setOnClickListener(mOkClickListener);

	}
}
