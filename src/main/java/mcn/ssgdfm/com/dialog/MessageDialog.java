/*
 * Runs as an activity whose only job is to show an alert with a message taken from the launching
 * intent. The extras message, linkUrl and isRunning decide the text and what the positive button
 * does. Either button finishes the activity, and onDestroy cancels the alert.
 */
package mcn.ssgdfm.com.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;

import mcn.ssgdfm.com.R;
import mcn.ssgdfm.com.SplashActivity;

public class MessageDialog extends Activity {
	final Activity activity = this;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_message_dialog);

		String message = getIntent().getStringExtra("message");
		final String linkUrl = getIntent().getStringExtra("linkUrl");
		// The flag defaults to false when the extra is absent, which makes the positive button
		// launch SplashActivity.
		final Boolean isRunning = getIntent().getBooleanExtra("isRunning",false);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(R.mipmap.ic_launcher).setTitle("샘플 스토어").setMessage(message)
				.setPositiveButton("보기", new DialogInterface.OnClickListener() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					public void onClick(DialogInterface dialog, int which) {
						
						// Only when not running does the button start SplashActivity in a fresh
						// task that clears the old one, passing linkUrl along. The activity
						// finishes in both cases.
						if(isRunning == false){
						Intent intent = new Intent(activity, SplashActivity.class);
						
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						    } else {
						    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						    }
						intent.putExtra("linkUrl", linkUrl);
						activity.startActivity(intent);
						}
						
						activity.finish();
					}
				}).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				});
		dialog = builder.create();
		// The transparent window background leaves only the alert's own panel visible.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here keeps the alert from outliving its activity's window.
		if (dialog != null)
			dialog.cancel();
		super.onDestroy();
	}
}
