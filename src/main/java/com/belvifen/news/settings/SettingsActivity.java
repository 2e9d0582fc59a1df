/*
 * Settings screen with a push toggle, cache clearing, an email link, social links, the bookmark
 * screen and the app version. The push checkbox is set from the stored preference before its
 * listener is attached, so that initial setChecked triggers nothing. A toggle stores the new
 * value, subscribes to or unsubscribes from the push topic, and then calls
 * InsertRegIdService.start. start reads the preference back to send the choice to the server.
 */
package com.belvifen.news.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.belvifen.news.R;
import com.belvifen.news.base.BaseActivity;
import com.belvifen.news.constants.StaticPreferences;
import com.belvifen.news.constants.StaticUrl;
import com.belvifen.news.fcm.MyFirebaseMessagingService;
import com.belvifen.news.service.InsertRegIdService;
import com.belvifen.news.tools.AlertDialogManager;
import com.belvifen.news.utils.DeviceUtils;
import com.belvifen.news.webview.DefaultWebView;

public class SettingsActivity extends BaseActivity
{
	private DefaultWebView mwebview = null;
	private TextView mtxtVersion;
	private CheckBox mchbEnablePush;
	private SharedPreferences mPref;
	
	private OnClickListener mClickListener = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.imgDeleteCache :
				// The web view is created on the first cache clear and kept for later taps.
				if(mwebview == null)
				{
					mwebview = new DefaultWebView(SettingsActivity.this);
				}
				mwebview.clearCacheAndCookie();
				AlertDialogManager.showToast(SettingsActivity.this, R.string.alert_success_delete_cache);
				break;
				
			case R.id.imgWriteEmail :
				Uri uri = Uri.parse("mailto:" + StaticUrl.EMAIL_ADDRESS);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				// Checks that an app can handle mailto before starting it; otherwise the user sees
				// a toast instead.
				if(intent.resolveActivity(getPackageManager()) != null)
				{
					startActivity(Intent.createChooser(intent, getString(R.string.title_chooser_send_email)));
				}
				else
				{
					AlertDialogManager.showToast(SettingsActivity.this, R.string.alert_empty_email_app);
				}
				break;

				
			case R.id.imgTwitter :
				Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
				twitterIntent.setData(Uri.parse(StaticUrl.TWITTER));
				startActivity(twitterIntent);
				break;
				
			case R.id.imgFacebook :
				Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
				facebookIntent.setData(Uri.parse(StaticUrl.FACEBOOK));
				startActivity(facebookIntent);
				break;
			case R.id.layoutBookmark :
				startActivity(new Intent(SettingsActivity.this, BookmarkActivity.class));
				break;
			}
		}
	};
	
	private OnCheckedChangeListener mCheckedChangeListener = new OnCheckedChangeListener()
	{
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			Editor edit = mPref.edit();
			edit.putBoolean(StaticPreferences.ENABLE_PUSH, isChecked);
			// apply updates the stored value in memory right away and writes it to disk in the
			// background.
			edit.apply();
			
			if(isChecked)
			{
				MyFirebaseMessagingService.subscribeToTopic();
			}
			else
			{
				MyFirebaseMessagingService.unsubscribeFromTopic();
			}
			
			InsertRegIdService.start(SettingsActivity.this);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setTopBar("", ICON_TYPE.BACK, ICON_TYPE.NONE);
		
		mPref = StaticPreferences.getSharedPreferences(this);
		mchbEnablePush = findViewById(R.id.chbEnablePush);
		mchbEnablePush.setChecked(mPref.getBoolean(StaticPreferences.ENABLE_PUSH, StaticPreferences.DEFAULT_VALUE_ENABLE_PUSH));
		mchbEnablePush.setOnCheckedChangeListener(mCheckedChangeListener);

		findViewById(R.id.imgDeleteCache).setOnClickListener(mClickListener);
		findViewById(R.id.imgWriteEmail).setOnClickListener(mClickListener);
		findViewById(R.id.imgTwitter).setOnClickListener(mClickListener);
		findViewById(R.id.imgFacebook).setOnClickListener(mClickListener);
		findViewById(R.id.layoutBookmark).setOnClickListener(mClickListener);
		
		mtxtVersion = findViewById(R.id.txtVersion);
		// The app version is filled into the version_info string resource.
		mtxtVersion.setText(getString(R.string.version_info, DeviceUtils.getAppVersion(this)));
	}
}
