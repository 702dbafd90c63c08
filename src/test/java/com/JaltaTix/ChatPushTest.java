/*
 * Runs the app's chat screen, floating chat head, push message handling, device-token registration
 * and crash handler against the backend server that BackendTest starts once for the whole class.
 * Most tests log in first through the shared helpers, then build activities and services with
 * Robolectric. They wait on the main looper with waitFor or settle, because Volley delivers
 * answers there. Assertions check both what the screens show and what the server's store holds
 * afterwards. Store rows such as a chat's delivered flag or a member's devid are changed in place,
 * so later tests in the class see those changes.
 */
package com.JaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.JaltaTix.PushNotification.InstanceIDService;
import com.JaltaTix.PushNotification.MessagingService;
import com.JaltaTix.PushNotification.TokenRegistrationService;
import com.android.volley.RequestQueue;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.norvalia.AppController;
import com.norvalia.beans.AppConfig;
import com.norvalia.HelperLib.SessionManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import server.Store;

public class ChatPushTest extends BackendTest {

    /**
     * Store rows of the chat table sent by the given member id; the retailer's sent messages land
     * under "3".
     */
    private static List<Store.Row> chatsFrom(String member) {
        return server.store().where("chat", "from", member);
    }

    @Test
    public void chatShowsDistributorMessageSendsAndKeepsHistory() {
        logIn(RETAILER, PASSWORD);
        // The store outlives each test, so the message's delivered flag is reset before the screen
        // asks for its history, and exactly one row then comes back.
        server.store().find("chat", "id", "1").set("delivered", "0");
        Chat_main_Activity chat = open(Chat_main_Activity.class);
        ListView list = chat.findViewById(R.id.chat_list_view);
        waitFor(() -> list.getCount() == 1);
        String first = texts(list.getAdapter().getView(0, null, list));
        // texts joins each TextView with a newline, so the message and its timestamp appear as two
        // consecutive lines of the row.
        assertTrue(first, first.contains("Hello Ravi, your topup request is under review.\n16-06-2024 12:00:00"));

        // The ampersand checks that the text reaches the store exactly as typed.
        submit(chat, R.id.enter_chat1, R.id.chat_edit_text1, "Please send 500 & 200");
        // Three rows: the old message, the one just sent and a reply whose text is checked at
        // index 2.
        waitFor(() -> list.getCount() == 3);
        assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("will reply shortly"));
        assertEquals("Please send 500 & 200", chatsFrom("3").get(chatsFrom("3").size() - 1).text("text"));

        // A new screen is counted at once, without waitFor, so its three rows are already there
        // after setup.
        ListView again = open(Chat_main_Activity.class).findViewById(R.id.chat_list_view);
        assertEquals(3, again.getCount());
    }

    @Test
    public void blankChatMessageIsNotSent() {
        logIn(RETAILER, PASSWORD);
        Chat_main_Activity chat = open(Chat_main_Activity.class);
        ListView list = chat.findViewById(R.id.chat_list_view);
        // Counts taken before sending, so the checks below hold whatever earlier tests stored.
        int shown = list.getCount(), sent = chatsFrom("3").size();
        submit(chat, R.id.enter_chat1, R.id.chat_edit_text1, "   ");
        assertEquals(shown, list.getCount());
        // Settling lets any request the click might have sent finish, so an unchanged store count
        // means nothing was stored.
        settle();
        assertEquals(sent, chatsFrom("3").size());
    }

    @Test
    public void chatPollsItsHistoryOnceAtATime() {
        logIn(RETAILER, PASSWORD);
        AtomicInteger polls = new AtomicInteger();
        // Registered after logging in, so only requests queued from here on are counted, and only
        // those tagged "oldChat_Req".
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && "oldChat_Req".equals(request.getTag())) {
                polls.incrementAndGet();
            }
        });
        open(Chat_main_Activity.class);
        settle();
        // settle waits for several quiet frames, so a second poll queued during them would make
        // the count exceed one.
        assertEquals(1, polls.get());
    }

    @Test
    public void chatHeadFloatsWhileChatIsAwayAndDrags() {
        logIn(RETAILER, PASSWORD);
        // Overlay drawing is granted so that stopping the chat may start the floating head
        // service.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<Chat_main_Activity> chat = Robolectric.buildActivity(Chat_main_Activity.class).setup();
        chat.pause().stop();
        // Pausing and stopping the chat screen must have started ChatHeadService; its intent is
        // reused to build the service.
        Intent started = shadowOf(chat.get()).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), started.getComponent().getClassName());

        ChatHeadService service = Robolectric.buildService(ChatHeadService.class, started).create().get();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The head is taken to be the last view the service added to the window manager.
        View head = views.get(views.size() - 1);
        head.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The finger moves from 10,10 to 60,90, a shift of 50 across and 80 down; the head's
        // window position must then be 50,180.
        head.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 90, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) head.getLayoutParams();
        assertEquals(50, params.x);
        assertEquals(180, params.y);
    }

    @Test
    public void pushMessageShowsNotificationAndBalance() {
        HomePage home = logInHome(RETAILER, PASSWORD);
        String body = "Recharge of Rs 100 done (BAL: 4586.00)";
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        // The body carries "(BAL: 4586.00)", and the home subtitle must end with that amount.
        service.onMessageReceived(new RemoteMessage(new HashMap<>(), new RemoteMessage.Notification("Recharge", body)));
        waitFor(() -> String.valueOf(home.getSupportActionBar().getSubtitle()).endsWith(": 4586.00"));
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(body, shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());

        // A later message without a balance leaves the balance refreshed since then alone.
        AppConfig.updateBalanceText("4486.00");
        service.onMessageReceived(new RemoteMessage(new HashMap<>(), new RemoteMessage.Notification("Offer", "New plans are out")));
        settle();
        assertEquals("4486.00", AppConfig.getNotificationBalance());

        // Two messages in a row: the first one's balance is the one pushed.
        service.onMessageReceived(new RemoteMessage(new HashMap<>(), new RemoteMessage.Notification("Recharge", "Recharge of Rs 100 done (BAL: 4386.00)")));
        // The first message's 4386.00 must still be the pushed balance after a second message
        // without one.
        service.onMessageReceived(new RemoteMessage(new HashMap<>(), new RemoteMessage.Notification("Offer", "New plans are out")));
        settle();
        assertEquals("4386.00", AppConfig.getNotificationBalance());

        // A message with only a data payload is shown from it.
        HashMap<String, String> data = new HashMap<>();
        data.put("title", "Offer");
        data.put("body", "DTH plans are out");
        service.onMessageReceived(new RemoteMessage(data, null));
        // The data-only message is read from the notification posted under id 1.
        assertEquals("DTH plans are out", shadowOf(shadowOf(nm).getNotification(1)).getContentText());
    }

    @Test
    public void deviceTokenIsSentOnRefreshAndAgainWhenNetworkReturns() {
        logInHome(RETAILER, PASSWORD);
        Store.Row member = server.store().member("3");
        // A token unique to this run, so a value left by an earlier run cannot satisfy the waits.
        String token = "token-" + System.nanoTime();
        FirebaseInstanceId.getInstance().setToken(token);
        InstanceIDService ids = Robolectric.buildService(InstanceIDService.class).create().get();
        ids.onTokenRefresh();
        // onTokenRefresh starts the registration service, which is built from that intent and
        // given one start command to send the token.
        Robolectric.buildService(TokenRegistrationService.class, shadowOf(ids).getNextStartedService())
                .create().startCommand(0, 1);
        waitFor(() -> token.equals(AppConfig.getDeviceToken()));
        assertEquals(token, member.text("devid"));

        // The server did not take it: the token goes again once the network is back.
        Application app = RuntimeEnvironment.getApplication();
        // The server's copy is cleared and the token is marked as not accepted, so only the
        // connectivity broadcast below can send it again.
        member.set("devid", "");
        new SessionManage(app).setTokenStatus(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        waitFor(() -> member.text("devid").equals(token));
    }

    @Test
    public void crashRestartsLoginAndPassesTheErrorOn() {
        // The default handler is saved here and restored in finally, so later tests do not keep
        // the collecting one.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            LoginActivity login = open(LoginActivity.class);
            RuntimeException crash = new RuntimeException("crash");
            // Calls whatever handler is the default after LoginActivity opened; the crash must
            // still reach the collecting handler, exactly once.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), passedOn);
            AlarmManager alarms = (AlarmManager) login.getSystemService(Context.ALARM_SERVICE);
            // The restart is an alarm whose pending intent opens LoginEnquiryTab.
            Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
            assertEquals(LoginEnquiryTab.class.getName(), restart.getComponent().getClassName());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
