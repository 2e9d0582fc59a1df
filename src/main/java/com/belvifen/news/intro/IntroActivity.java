/*
 * Shows a full-screen splash for at least two seconds while it prepares push and checks the app
 * version, then moves on to MainActivity. In onCreate it points a copy of its launch intent at
 * MainActivity, starts a token lookup, joins or leaves the push topic according to the stored
 * preference, and starts InsertRegIdService. The version check decides how the screen ends: when
 * DeviceUtils.compareVersions returns -1, a dialog leads to the store listing. Success, parse
 * errors and network failure all call start(), which posts the delayed launch.
 */
package com.belvifen.news.intro;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvifen.news.R;
import com.belvifen.news.base.BaseActivity;
import com.belvifen.news.base.BaseApplication;
import com.belvifen.news.constants.StaticPreferences;
import com.belvifen.news.constants.StaticUrl;
import com.belvifen.news.fcm.MyFirebaseMessagingService;
import com.belvifen.news.main.MainActivity;
import com.belvifen.news.service.InsertRegIdService;
import com.belvifen.news.tools.AlertDialogManager;
import com.belvifen.news.utils.DeviceUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class IntroActivity extends BaseActivity {

    private static final String TAG = "IntroActivity";

    /**
     * The minimum time the splash stays on screen, measured from mlPreTime set in onCreate.
     */
    private static final long SHOW_TIME_LIMIT = 2000L;

    /**
     * handlerTimer and runTimer are created only in start(), so they stay null until the version
     * check ends; that is why onDestroy checks both.
     */
    private Handler handlerTimer = null;
    private Runnable runTimer = null;
    private long mlPreTime = 0;
    private Intent newIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //전체화면
        setContentView(R.layout.activity_intro);

        setShowTopBar(false);

        mlPreTime = System.currentTimeMillis();

        // The clone keeps the data and extras from the launcher or notification. Removing the
        // launcher category, the flags and ACTION_MAIN means MainActivity gets those extras
        // without the launcher action, category or flags.
        newIntent = (Intent) getIntent().clone();
        newIntent.setClass(this, MainActivity.class);
        newIntent.removeCategory(Intent.CATEGORY_LAUNCHER);
        newIntent.setFlags(0);
        if (Intent.ACTION_MAIN.equals(newIntent.getAction())) {
            newIntent.setAction(null);
        }

        SharedPreferences pref = StaticPreferences.getSharedPreferences(this);
        boolean isEnablePush = pref.getBoolean(StaticPreferences.ENABLE_PUSH, StaticPreferences.DEFAULT_VALUE_ENABLE_PUSH);

        MyFirebaseMessagingService.getToken((MyFirebaseMessagingService.GetTokenListener) null);

        if (isEnablePush) {
            MyFirebaseMessagingService.subscribeToTopic();
        } else {
            MyFirebaseMessagingService.unsubscribeFromTopic();
        }

        InsertRegIdService.start(this);

        connectVersion();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        
        super.onNewIntent(newIntent);
        // A notification tapped while the splash is on top lands here and replaces the intent to
        // be forwarded. Unlike in onCreate, the sender's flags, action and category are kept.
        this.newIntent = (Intent) newIntent.clone();
        this.newIntent.setClass(this, MainActivity.class);
    }

    @Override
    protected void onDestroy() {

        // Cancels a pending launch so MainActivity is not started after the splash is gone, e.g.
        // when the user backs out during the wait.
        if (handlerTimer != null && runTimer != null) {
            handlerTimer.removeCallbacks(runTimer);
        }

        super.onDestroy();
    }

    private void start() {

        // Example: a reply 500 ms after onCreate gives 1500 ms of extra wait. A reply after 2600
        // ms gives -600, which is clamped to 0, so the launch happens at once.
        long delay = SHOW_TIME_LIMIT - (System.currentTimeMillis() - mlPreTime);

        delay = delay >= 0 ? delay : 0;

        handlerTimer = new Handler();
        runTimer = new Runnable() {
            public void run() {
                startActivity(newIntent);
                finish();
            }
        };

        handlerTimer.postDelayed(runTimer, delay);
    }

    private void connectVersion() {

        AsyncHttpClient httpClient = new AsyncHttpClient();
        // A server that does not reply can hold the splash for up to 7000 ms before onFailure
        // calls start().
        httpClient.setTimeout(7000);

        httpClient.get(StaticUrl.CHECK_VERSION, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String result = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(result);
                    BaseApplication.Log("connectVersion() success. result : " + jsonObject.toString());

                    String minVersion = jsonObject.getString("version");

                    // In this branch start() is never called. The dialog button opens the store
                    // listing for this package and closes the splash without ever reaching
                    // MainActivity.
                    if(DeviceUtils.compareVersions(DeviceUtils.getAppVersion(IntroActivity.this), minVersion) == -1) {
                        AlertDialogManager.showAlertDialog(IntroActivity.this, R.string.alert_need_app_update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    start();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                error.printStackTrace();
                start();
            }
        });
    }
}
