/*
 * Receives Firebase Cloud Messaging events and turns incoming messages into local notifications.
 * Tapping a notification starts RunAfterSelectedNotiService with the message text and URL as
 * extras. The text comes from the notification payload, but a URL-decoded data payload replaces it
 * when one is present. A notification is shown only if the push preference in the app-wide
 * SharedPreferences is on, which it is by default. A new token is not sent from here; it only
 * triggers InsertRegIdService. Static helpers let screens fetch the current token asynchronously
 * and subscribe to or unsubscribe from the fixed topic.
 */
package com.belvifen.news.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belvifen.news.R;
import com.belvifen.news.constants.StaticPreferences;
import com.belvifen.news.service.InsertRegIdService;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Every notification uses this one channel, and createChannels registers it again on each
     * message.
     */
    private static final String CHANNEL_ID = "ch1";
    /**
     * IntroActivity joins or leaves this topic on each launch, according to the push preference.
     */
    private static final String TOPIC_NAME = "subAndroid";

    /**
     * RunAfterSelectedNotiService clones the tapped intent, so MSG and URL reach the activity it
     * opens; DELAY is added only when IntroActivity is the target.
     */
    public static final String INTENT_EXTRA_MSG = "IntentExtraMsg";
    public static final String INTENT_EXTRA_URL = "IntentExtraUrl";
    public static final String INTENT_EXTRA_DELAY = "IntentExtraDelay";

    /** 토큰 수신 리스너 */
    public interface GetTokenListener {
        /**
         * Called once per getToken request, with the token, or with null when the lookup fails.
         */
        void getToken(String token);
    }

    @Override
    public void onNewToken(String token) {

        super.onNewToken(token);

        Log.e(TAG, "new token received");
        // The token value is not forwarded; sendRegistrationToServer only starts
        // InsertRegIdService.
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any exception, including a malformed escape sequence rejected by URLDecoder, is caught
        // and printed, and that message then produces no notification.
        try {
            // data payload : $data['msg'] , $data['url']

            String msg = "";
            String url = "";

            Log.d(TAG, "fcm From : " + remoteMessage.getFrom());

            if (remoteMessage.getNotification() != null) { // Check if message contains a notification payload.
                msg = remoteMessage.getNotification().getBody();
                Log.d(TAG, "fcm Message Notification Body : " + msg);
            }

            // When a data payload exists, it replaces the notification body even if the map has no
            // "msg" key; in that case msg becomes an empty string.
            if (remoteMessage.getData().size() > 0) { // Check if message contains a data payload.
                Map<String, String> map = remoteMessage.getData();
                Log.d(TAG, "fcm Message data payload : " + map);

                // URLDecoder also turns '+' into a space, e.g. "Hello+World%21" becomes "Hello
                // World!".
                msg = map.get("msg") != null ? URLDecoder.decode(map.get("msg"), "UTF-8") : "";
                url = map.get("url") != null ? URLDecoder.decode(map.get("url"), "UTF-8") : "";
            }

            SharedPreferences pref = StaticPreferences.getSharedPreferences(this);
            // The preference is read each time a message arrives, so switching push off stops
            // notifications at once, whatever the topic subscription.
            boolean isEnablePush = pref.getBoolean(StaticPreferences.ENABLE_PUSH, StaticPreferences.DEFAULT_VALUE_ENABLE_PUSH);
            if (isEnablePush) {
                sendNotification(msg, url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendNotification(String msg, String url) {

        Intent intent = new Intent(this, RunAfterSelectedNotiService.class);
        intent.putExtra(INTENT_EXTRA_MSG, msg);
        intent.putExtra(INTENT_EXTRA_URL, url);

        // Day of month plus time to the second becomes a number, e.g. day 07 at 14:03:09 gives
        // "07140309", which parses to 7140309; the largest, "31235959", fits in an int. It serves
        // as both the request code and the notification ID, so messages in different seconds get
        // separate notifications, while two in the same second share an ID and the later replaces
        // the earlier.
        String time = new SimpleDateFormat("ddHHmmss", Locale.getDefault()).format(new Date());
        int code = Integer.parseInt(time);

        // The tap goes to a service rather than an activity, and that service chooses which screen
        // to open. FLAG_UPDATE_CURRENT overwrites the extras of an existing pending intent that
        // has the same request code.
        PendingIntent pendingIntent = PendingIntent.getService(this,
                code,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Must run before notify: on Android O and later, a notification posted to an unregistered
        // channel is not shown.
        createChannels(notificationManager, msg);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_stat_ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setTicker(msg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setColor(ContextCompat.getColor(this, R.color.colorSymbol))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentIntent(pendingIntent);

        notificationManager.notify(code /* ID of notification */, notificationBuilder.build());

    }

    /**
     * Below Android O this does nothing. Creating a channel again with the same ID updates the
     * existing channel's name and description instead of adding a new channel, so the description
     * always holds the latest message.
     */
    public void createChannels(NotificationManager notificationManager, String msg) {
        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setDescription(msg);

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 토큰 등록은 InsertRegIdService 에서 처리
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        InsertRegIdService.start(this);
    }

    /** FCM 토큰 조회 */
    public static void getToken(final GetTokenListener listener) {
        // The lookup is asynchronous. On failure it logs the exception, or "error" if there is
        // none, and passes null. A null listener simply discards the result, as IntroActivity
        // does.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                String regId = null;
                if (task.isSuccessful()) {
                    regId = task.getResult().getToken();
                } else {
                    Exception ex = task.getException();
                    Log.e(TAG, ex != null ? ex.getLocalizedMessage() : "error");
                }

                // Logs only whether a token arrived, never the token itself.
                Log.d(TAG, "token received : " + (regId != null));
                if (listener != null) {
                    listener.getToken(regId);
                }
            }
        });
    }

    /** Topic 구독 */
    public static void subscribeToTopic() {

        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_NAME);
    }

    /** Topic 구독 정보 제거 */
    public static void unsubscribeFromTopic() {

        FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_NAME);
    }

}
