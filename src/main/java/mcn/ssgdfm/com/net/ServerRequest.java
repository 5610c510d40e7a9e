/*
 * Runs one HTTP POST on its own thread. run() builds a client with connect and read timeouts,
 * posts to the given URL with a "Mobile" user-agent and the map as a UTF-8 form body, and hands
 * the response to the supplied ResponseHandler. Any exception from building or sending the request
 * is reported to the Handler instead, as a message whose bundle holds "result" = "fail".
 * setParameter writes into the HttpPost, so it must run after that object exists.
 */
package mcn.ssgdfm.com.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class ServerRequest extends Thread {
	
	private HttpClient http = null;
	private HttpPost post = null;
	private String url = null;
	private ResponseHandler<String> mResponseHandler = null;
	private Handler mHandler = null;
	private Map<String, Object> param = null;
	
	public ServerRequest(String url, Map<String, Object> param, ResponseHandler<String> mResponseHandler, Handler handler) {
		this.url = url;
		this.param = param;
		this.mResponseHandler = mResponseHandler;
		this.mHandler = handler;
	}
	
	
	@Override
	public void run() {
		try {
			http = new DefaultHttpClient();
			HttpParams httpParams = http.getParams();
			// Both values are milliseconds: up to 10 seconds to connect, then up to 10 seconds of
			// silence while reading.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			
			post = new HttpPost(url);
			post.setHeader("user-agent", "Mobile");

			// Must follow the HttpPost creation above, because setParameter sets the entity on
			// post.
			setParameter(param);

			// On success mHandler is not used; the response reaches the caller only through
			// mResponseHandler.
			http.execute(post,  mResponseHandler);
		} catch (Exception e) {
			Message msg = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("result", "fail");
			msg.setData(bundle);
			
			mHandler.sendMessage(msg);
		} finally {
			// One client a request: its connections are closed when the request ends.
			if (http != null) {
				http.getConnectionManager().shutdown();
			}
		}
	}
	
	public void setParameter(Map<String, Object> map) throws UnsupportedEncodingException {
		// A null map leaves the POST with no body.
		if(map == null) {
			return;
		}

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		NameValuePair nameValueParam = null;
		
		for(String key : map.keySet()) {
			// Each value is sent as its toString(); a null value throws here, and run() turns that
			// into the "fail" message.
			nameValueParam = new BasicNameValuePair(key, map.get(key).toString());
			paramList.add(nameValueParam);
		}
		
		final UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
		
		post.setEntity(entityRequest);
	}
}
