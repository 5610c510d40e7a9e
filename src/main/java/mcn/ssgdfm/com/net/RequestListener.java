package mcn.ssgdfm.com.net;

/**
 * request result listener
 * */
public interface RequestListener {

	/**
	 * success
	 * */
	public void onRequestSuccess(String result);
	
	/**
	 * fail
	 * */
	public void onRequestFail(int resCode);
	
	/**
	 * Failure callback for when no response code is available.
	 */
	public void onRequestFail();
}
