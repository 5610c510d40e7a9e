/*
 * Keeps one lazily created instance holding a context, screen size and device token for shared
 * use; init stores the context and returns that instance.
 */
package mcn.ssgdfm.com.utils;

import android.content.Context;

public class DataShareUtils {
 
    private static DataShareUtils mShared;
    
    private Context mContext						= null;

    public float  screenWidth						= 480;
    public float  screenHeight						= 0;
    public String DEVICE_TOKEN						= "";
    
	//싱글톤
	public static DataShareUtils shared()
    {
        // Locking the class stops two threads from both creating an instance.
        synchronized (DataShareUtils.class)
        {
            if (mShared == null)
            {
                mShared = new DataShareUtils();
            }
        }
 
        return mShared;
    }
	
	public Context getContext()
	{
		return mContext;
	}
	
	public DataShareUtils init(Context context) {
		this.mContext				= context;
		return mShared;
	}
	
	public void clean()
	{
		
	}
}
