package mcn.ssgdfm.com.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class DefaultToast {

	private static final String TAG = "DefaultToast";

	private Toast mToast;

	private final Context mContext;

	public DefaultToast(Context context)
	{
		this.mContext = context;
	}

	/**
	 * 토스트 메시지 표시하기 (bLongt가 true면 LENGTH_LONG, 아니면 LENGTH_SHORT)
	 * @param message
	 */
	public void displayToast(String message, boolean bLongt)
	{
		if(TextUtils.isEmpty(message))
		{
			Log.e(TAG, "토스트 메시지 Empty...");
		}
		else
		{
			// A null or empty message is only logged. One Toast is reused so a new message
			// replaces the text and each call sets its own duration.
			if(mToast == null)
			{
				mToast = Toast.makeText( mContext, message, bLongt == true ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT );
			}
			else
			{
				mToast.setText(message);
				mToast.setDuration(bLongt == true ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
			}

			mToast.show();
		}
	}
}
