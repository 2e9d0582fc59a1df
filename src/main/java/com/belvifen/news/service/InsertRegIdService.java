/*
 * Registers this device's push token and push on/off choice with a server in the background. start
 * reads the stored push preference, asks for the token through a callback, and only when that
 * token is non-empty enqueues work carrying the preference, the token and the fixed device type
 * "1". onHandleWork unpacks those extras and posts them as sendType, token and deviceType. The
 * outcome is only logged.
 */
package com.belvifen.news.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.belvifen.news.base.BaseApplication;
import com.belvifen.news.constants.StaticPreferences;
import com.belvifen.news.constants.StaticUrl;
import com.belvifen.news.fcm.MyFirebaseMessagingService;

import cz.msebera.android.httpclient.Header;

public class InsertRegIdService extends JobIntentService
{
	public final static String INTENT_EXTRA_ENABLE_PUSH = "intentExtraEnablePush";
	public final static String INTENT_EXTRA_REG_ID = "intentExtraRegId";
	public final static String INTENT_EXTRA_DEVICE_TYPE = "intentExtraDeviceType";

	private final static String TAG = "InsertRegIdService";
	static final int JOB_ID = 1000;
	
	public static void start(final Context context)
	{
		// Read once, before the token arrives, and captured by the callback, so the request
		// carries the value stored at the time start was called.
		final boolean enablePush = StaticPreferences.getSharedPreferences(context).getBoolean(StaticPreferences.ENABLE_PUSH, StaticPreferences.DEFAULT_VALUE_ENABLE_PUSH);
		MyFirebaseMessagingService.getToken(new MyFirebaseMessagingService.GetTokenListener() {
			
			@Override
			public void getToken(String token)
			{
				// A null or empty token enqueues nothing, so no request is sent for this call.
				if(token != null && !"".equals(token))
				{
					Intent intent = new Intent(context, InsertRegIdService.class);
					intent.putExtra(INTENT_EXTRA_ENABLE_PUSH, enablePush);
					intent.putExtra(INTENT_EXTRA_REG_ID, token);
					intent.putExtra(INTENT_EXTRA_DEVICE_TYPE, "1");
					// JobIntentService expects the same job id on every enqueue for one service
					// class, so JOB_ID stays fixed.
					enqueueWork(context, InsertRegIdService.class, JOB_ID, intent);
				}
				else
				{
					BaseApplication.Log("cant run InsertRegIdService. because regid is null.");
				}
			}
		});
		
	}
	
	@Override
	protected void onHandleWork(Intent intent)
	{
		if(intent == null)
		{
			return;
		}
			
		try
		{
			// If the extra is absent, the same default as the stored preference is used.
			boolean enablePush = intent.getBooleanExtra(INTENT_EXTRA_ENABLE_PUSH, StaticPreferences.DEFAULT_VALUE_ENABLE_PUSH);
			String  regId = intent.getStringExtra(INTENT_EXTRA_REG_ID);
			String  deviceType = intent.getStringExtra(INTENT_EXTRA_DEVICE_TYPE);
			
			BaseApplication.Log("onHandleIntent(). enablePush : " + enablePush + ", regId : " + regId + ", deviceType : " + deviceType);
			
			// A synchronous client runs the handler callbacks before post returns, so the request
			// completes on the work thread before onHandleWork ends.
			AsyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
	
			// The boolean goes to the server as a string: true gives "1" and false gives "0".
			params.put("sendType", enablePush ? "1" : "0");
			params.put("token", regId);
			params.put("deviceType", deviceType);
			client.post(StaticUrl.UPDATE_PUSH, params, new AsyncHttpResponseHandler()
			{
			
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{
					try
					{
						String result = new String(responseBody);
						BaseApplication.Log("insert regid success. result : " + result);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e)
				{
					e.printStackTrace();
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
			stopSelf();
		}
	}
}
