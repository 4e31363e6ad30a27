/*
 * Handles Amazon Device Messaging for the app. A registration id that arrives in onRegistered is
 * sent to the server with an "amazon:" prefix, and registerADM returns an existing id or starts
 * registration. Each message with a non-empty alert is posted to the main thread, where
 * admNotification shows a toast and, only while the game is not started, a status-bar
 * notification. gameStarted and gameStopped, called from RootGameController, set that static flag,
 * and gameStarted also clears a shown notification. The nested Receiver routes ADM broadcasts to
 * this class.
 */
package com.belratix.base.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiBase;

public class ADMBaseReceiver extends ADMMessageHandlerBase {

    protected static final String ADM_BADGE = "badge";
    protected static final String ADM_ALERT = "alert";
    protected static final String ADM_SOUND = "sound";
    protected static final String ADM_TYPE = "Type";

    /**
     * Static so the lifecycle calls and the handler instance share it; while true, status-bar
     * notifications are not posted.
     */
    protected static boolean isGameStarted = false;

    /**
     * One fixed id, so each new status-bar notification replaces the last one and gameStarted can
     * cancel it.
     */
    protected static int NOTIFICATION_ID = 1;
    /**
     * Bit values tested against the message's Type field.
     */
    protected static int TOAST_NOTIFICATION = 1;
    protected static int STATUS_BAR_NOTIFICATION = 2;

    /**
     * Bound to the main looper so posted runnables, which build the toast, run on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    public ADMBaseReceiver() {
        this(ADMBaseReceiver.class.getName());
    }

    public ADMBaseReceiver(String senderID) {
        super(senderID);
    }

    protected void onRegistered(String newRegistrationId) {

        // A null or empty id is not sent.
        if (newRegistrationId != null && newRegistrationId.length() > 0) {
            // send registration id as device token
            String regId = "amazon:" + newRegistrationId;
            StormApiBase.instance().setDeviceToken(regId, null);
        }
    }

    @Override
    protected void onUnregistered(String registrationId) {
    }

    @Override
    protected void onRegistrationError(String error) {
    }

    @Override
    protected void onMessage(Intent intent) {
        Bundle data = intent.getExtras();
        // Read here only to decide whether to post; the runnable checks the alert again.
        String alert = intent.getExtras().getString(ADM_ALERT);
        if (alert == null || alert.length() == 0) {
            // no notification message here
        } else {
            handler.post(new admNotification(getApplicationContext(), data));
        }
    }

    /**
     * Returns null when ADM is unavailable, when no id exists yet, or when an ADM call throws;
     * with no id, startRegister is called and the id comes back later through onRegistered.
     */
    public static String registerADM(Context context) {
        String registrationId = null;
        if (!RootAppBase.isADMAvailable) {
            return registrationId;
        }
        try {
            ADM adm = new ADM(context);
            registrationId = adm.getRegistrationId();
            if (registrationId == null || registrationId.length() == 0) {
                adm.startRegister();
            }
        } catch (Exception e) {
            registrationId = null;
        }
        return registrationId;
    }

    public static void gameStarted(Context context) {
        isGameStarted = true;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any status-bar notification posted while the game was stopped.
        nm.cancel(NOTIFICATION_ID);
    }

    public static void gameStopped(Context context) {
        isGameStarted = false;
    }

    static class admNotification implements Runnable {

        Context context;
        Bundle data;

        admNotification(Context context, Bundle data) {
            this.context = context;
            this.data = data;
        }

        public void run() {
            String alert = data.getString(ADM_ALERT);
            if (alert == null || alert.length() == 0) {
                // no notification message here
            } else {
                // Type is a bit mask: 1 is toast, 2 is status bar, 3 is both. A missing or
                // non-numeric Type keeps the default, toast only.
                int type = TOAST_NOTIFICATION;

                try {
                    String typeString = data.getString(ADM_TYPE);
                    type = Integer.parseInt(typeString);
                } catch (Exception exception) {
                    // do nothing
                }

                // Type 3 sets both bits, so a toast shows and, if the game is not started, a
                // status-bar notification too; Type 2 shows only the latter.
                if ((ADMBaseReceiver.TOAST_NOTIFICATION & type) != 0) {
                    LayoutInflater inflater = S8LayoutInflater.getInflater(context);
                    View layout = inflater.inflate(ResourceHelper.getLayout("notification_toast"), null);

                    TextView text = layout.findViewById(ResourceHelper.getId("text"));
                    text.setText(alert);

                    Toast toast = new Toast(context);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                }

                if (!ADMBaseReceiver.isGameStarted && (ADMBaseReceiver.STATUS_BAR_NOTIFICATION & type) != 0) {
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification = new Notification(R.drawable.icon, "", System.currentTimeMillis());
                    // Auto-cancel removes the notification once it is tapped.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;

                    // Enable Notification Sound & Vibrate
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;

                    // calling the game when user tap
                    Intent intent = new Intent(context, GameActivity.class);
                    String appName = context.getResources().getString(R.string.app_name);
                    // Tapping opens GameActivity through a PendingIntent with request code 0 and
                    // no flags.
                    notification.setLatestEventInfo(context, appName, alert, PendingIntent.getActivity(context, 0, intent, 0));
                    nm.notify(NOTIFICATION_ID, notification);
                }
            }
        }
    }

    public static class Receiver extends ADMMessageReceiver {

        public Receiver() {
            // Passes the handler class, so the ADM intents this receiver gets are handed to
            // ADMBaseReceiver.
            super(ADMBaseReceiver.class);
        }
    }
}
