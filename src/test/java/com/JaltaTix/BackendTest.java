package com.JaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.norvalia.AppConstants;
import com.norvalia.AppController;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.beans.StatusCount;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Starts the backend stand-in on a free port and points the app's backend setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    static final String RETAILER = "9876543212", DISTRIBUTOR = "9876543211", PASSWORD = "pass123";

    protected static BackendServer server;

    /** The requests this test's app has queued and Volley has not finished (answered or dropped). */
    private static AtomicInteger openRequests;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Each test starts as in a new process: Robolectric keeps the app's static fields between
     * tests, so the once-per-process receivers register again with this test's application and
     * HomePage builds its menu anew.
     */
    @Before
    public void startAsNewProcess() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("backend_url", server.baseUrl()).commit();
        com.norvalia.beans.AppSession.setMobile(server.baseUrl());
        AppConstants.menuItems = null;
        for (Field field : new Field[]{BaseActivity.class.getDeclaredField("receiversEnabled"),
                LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? false : null);
        }
        AtomicInteger open = new AtomicInteger();
        openRequests = open;
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.incrementAndGet();
            }
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open.decrementAndGet();
            }
        });
    }

    /**
     * Drops the requests still on their way: their answers would otherwise reach the main looper
     * during the next test and change the statics (session, status code, dialogs) it reads.
     */
    @After
    public void dropPendingRequests() {
        AppController.getInstance().getRequestQueue().cancelAll(request -> true);
        AppController.getInstance().getRequestQueue().stop();
    }

    /** Fills in the log-in screen and taps its button. */
    static LoginActivity submitLogIn(String user, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        login.findViewById(R.id.btn).performClick();
        return login;
    }

    /**
     * Logs in through LoginActivity, so that AppConfig holds the member's session, and returns the
     * HomePage intent it starts. Earlier started intents are dropped first, so that only this
     * log-in's answer ends the wait, and this one is taken off both of Robolectric's queues.
     */
    static Intent logIn(String user, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginActivity login = submitLogIn(user, password);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        shadowOf(login).clearNextStartedActivities();
        assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
        settle();
        return next;
    }

    /**
     * Logs in and builds the HomePage it starts; its first open stores the service list (a
     * retailer) or the member list (a distributor), which is waited for.
     */
    static HomePage logInHome(String user, String password) {
        HomePage home = Robolectric.buildActivity(HomePage.class, logIn(user, password)).setup().get();
        settle();
        return home;
    }

    /**
     * Idles, a frame at a time, until every request the app has sent is answered and no frame
     * sends another: a spinner's listener may fire again on the layout after an answer.
     */
    static void settle() {
        for (int round = 0, quiet = 0; quiet < 3; round++, quiet = openRequests.get() == 0 ? quiet + 1 : 0) {
            assertTrue("requests kept coming", round < 50);
            waitFor(() -> openRequests.get() == 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE...) of the latest dialog. */
    static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        settle();
    }

    static int storedRows(String table) {
        try (Cursor rows = new AppDatabaseHelper(RuntimeEnvironment.getApplication()).queryTable(table)) {
            return rows.getCount();
        }
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Waits for the screen to start the next one, checks its class and builds it from the intent. */
    static <T extends Activity> T started(Activity from, Class<T> screen) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Fills the fields given as id, text pairs and clicks the button. */
    static void submit(Activity screen, int button, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            type(screen, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
        }
        screen.findViewById(button).performClick();
    }

    /** Fills a recharge screen's operator, number, amount and pin, taps its button and confirms. */
    static void recharge(Activity screen, int button, int operator, String number, String amount, String pin) {
        ((Spinner) screen.findViewById(R.id.oprList)).setSelection(operator);
        type(screen, R.id.pCustomermobile, number);
        type(screen, R.id.pAmount, amount);
        type(screen, R.id.pPin, pin);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(button).performClick();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        if (confirm != null && confirm.isShowing() && "CONFIRM".equals(confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Clicks the row of a list whose texts contain the text. */
    static void clickRow(ListView list, String text) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Clicks the home grid's cell with this label; its icon's resource id is returned. */
    static int tapMenu(HomePage home, String label) {
        GridView grid = home.findViewById(R.id.gridView1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) cell.findViewById(R.id.item_text)).getText().toString())) {
                grid.performItemClick(cell, i, i);
                return ((StatusCount) grid.getAdapter().getItem(i)).getIconId();
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** Idles the main looper until the condition holds (Volley answers on it), for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out; dialog: " + dialogText(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Whether a progress dialog is still on screen. */
    protected static boolean progressShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing());
    }

    /** All texts inside the latest dialog, or "" when none is showing. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() || dialog.getWindow() == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    protected static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    protected static String screenText(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }
}
