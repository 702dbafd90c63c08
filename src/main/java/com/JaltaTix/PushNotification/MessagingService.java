/*
 * Receives Firebase push messages and turns each into a system notification. Data-only messages
 * are shown from their "title" and "body" entries; messages with a notification part are shown
 * from that part, after their body is searched for a balance. A balance that is found is stored
 * through AppConfig and announced through BasePage from the main thread. Every notification uses
 * id 1, so each new one replaces the one still showing.
 */
package com.JaltaTix.PushNotification;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.JaltaTix.R;
import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessagingService extends FirebaseMessagingService{

    // Matches a balance such as "(BAL: 123.45)" in the notification body
    static String balanceRegex = "\\(BAL:\\s?(([0-9]+)(\\.\\d+)?)\\)";
    /**
     * Static and shared by every instance; cleared at the start of each notification message and
     * then set to the captured balance, or left empty.
     */
    static String balanceText = "";
    Pattern matcherPattern;

    private void showNotification(String message, String title){

        // The default notification sound, applied to the builder in both branches.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSound(soundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        else {
            mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.icon)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setSound(soundUri)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }

        NotificationManager mNotificationManager =

                (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1 means posting again replaces the earlier notification rather than adding
        // a second one.
        mNotificationManager.notify(1, mBuilder.build());

    }



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message with only a data payload is shown from its title and body; one with a
        // notification part is shown once, below.
        if (remoteMessage.getData().size() > 0 && remoteMessage.getNotification() == null) {
            showNotification(remoteMessage.getData().get("body"), remoteMessage.getData().get("title"));
        }


        try {
            if (remoteMessage.getNotification() != null) {

                balanceText = "";
                // Compiled again on each message; group 1 takes the whole number with optional
                // decimals, so "Paid (BAL: 123.45)" yields "123.45" and "(BAL:500)" yields "500".
                matcherPattern = Pattern.compile(balanceRegex);
                Matcher matcher = matcherPattern.matcher(remoteMessage
                        .getNotification().getBody());

                // Only the first match is used; with no match balanceText stays empty and no
                // balance update is sent.
                if (matcher.find()) {
                    balanceText = matcher.group(1);
                }

                if (balanceText != null && !balanceText.isEmpty()) {

                    // This message's balance, kept apart from the field that the next message clears.
                    final String balance = balanceText;
                    // The update runs through a Handler on the main looper, since
                    // onMessageReceived is called off the main thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message inputMessage) {
                            AppConfig.updateBalanceText(balance);
                            BasePage.sendBalanceUpdate(getBaseContext(), true);
                        }

                    };
                    // The message code 1 is not read by handleMessage; any message sent here
                    // triggers the update.
                    mainHandler.sendEmptyMessage(1);

                }

                // Shown whether or not a balance was found, after any balance update has been
                // queued.
                showNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle());

            }

        } catch (IndexOutOfBoundsException e) {
            // The exception is printed and sent to Crashlytics instead of ending the service; any
            // remaining steps for this message are skipped.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }





}
