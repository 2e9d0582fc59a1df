/*
 * Handles a tap on a push notification by copying the tapped intent, with its message and URL
 * extras, and opening a screen based on what the app currently shows. If no task has one of this
 * app's activities on top, or the top activity is the intro screen, IntroActivity opens with the
 * delay extra set; otherwise MainActivity opens directly. The service stops itself after each
 * attempt and cannot be bound.
 */
package com.belvifen.news.fcm;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.belvifen.news.intro.IntroActivity;
import com.belvifen.news.main.MainActivity;

import java.util.List;

public class RunAfterSelectedNotiService extends Service {

    private String topActivityName;

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            try {
                Intent newIntent = (Intent) intent.clone();
                // NEW_TASK is needed to start an activity from a service; CLEAR_TOP with
                // SINGLE_TOP sends the intent to an existing instance's onNewIntent instead of
                // stacking a second instance.
                newIntent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP );

                topActivityName = getTopActivityName();
                if (topActivityName == null ||
                        "".equals(topActivityName) ||
                        topActivityName.contains("IntroActivity")) {
                    newIntent.setClass(this, IntroActivity.class);
                    newIntent.putExtra(MyFirebaseMessagingService.INTENT_EXTRA_DELAY, true);
                    startActivity(newIntent);
                    stopSelf();
                } else {
                    newIntent.setClass(this, MainActivity.class);
                    startActivity(newIntent);
                    stopSelf();
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
            }
        }

        // A null intent skips all of the above, and the service is not stopped here.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns the top activity of the first task, in ActivityManager's order, whose top belongs to
     * this package. It returns an empty string when no task matches or when any exception occurs.
     */
    private String getTopActivityName() {

        String topActivityName = "";
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
            for(ActivityManager.RunningTaskInfo info : taskInfo) {
                if(getPackageName().equals(info.topActivity.getPackageName())) {
                    topActivityName = info.topActivity.getClassName();
                    break;
                }
            }
        } catch (Exception e) {
            return "";
        }

        return topActivityName;
    }
}
