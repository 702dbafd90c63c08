/*
 * Drives the sign-in screen. onCreate fills AppSession with app-wide values, reads the local
 * database to prefill saved credentials and the theme name, and wires the buttons. The login
 * button validates the fields, stores or clears the remembered credentials, builds a request with
 * RechargeRequestBuilder and hands it to doLogin. doLogin's callback refreshes the push token
 * mapping when needed and opens HomePage on a "0" response. userId and password are fields shared
 * by the click handler and doLogin, so the handler sets them before the call. The other controls
 * lead to the SMS list, password recovery and the company site.
 */
package com.JaltaTix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.LoginPage;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.callback.ResponseCallback;
import com.JaltaTix.crash.CrashReporter;
import com.google.firebase.iid.FirebaseInstanceId;

public class LoginActivity extends AppCompatActivity {

    Button loginButton, smsButton;
    EditText usernameField, passwordField;
    TextView forgotPasswordView, footerView;
    CheckBox rememberCheckBox;
    /**
     * Opened in onCreate and closed there once the saved user row and theme name have been read.
     */
    public static Cursor loginCursor = null;
    public static Cursor themeCursor = null;
    String userId, password;
    /**
     * Characters a password may not contain: single quote, double quote and space. Both the live
     * warning and the login check use this list.
     */
    char blockedChars[] = {'\'', '\"', ' '};
    AppDatabaseHelper dbHelper = null;
    BaseActivity baseActivity;
    String deviceModel;
    String osVersion, appVersion;
    SessionManage sessionManager;

    @Override
    public void onBackPressed() {
        // Asks for confirmation first. Yes sends the user to the home screen and finishes this
        // activity; no just dismisses the dialog.
        new AlertDialog.Builder(
                this)
                .setTitle(R.string.app_name)
                .setMessage("Do you want to exit?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        // Installs CrashReporter only when it is not already the default handler, so recreating
        // the activity does not replace an existing reporter with a new one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(LoginActivity.this, "LoginActivity"));
        }

        /** allmodule lib */

        AppSession.setDeviceId(BaseActivity.brandName);
        AppSession.setUserName(BaseActivity.databaseName);
        AppSession.setToken(getResources().getString(R.string.app_name));
        // The backend URL comes from the "settings" preferences and falls back to
        // R.string.backend_url when no "backend_url" key is saved; it is stored through setMobile.
        AppSession.setMobile(getSharedPreferences("settings", MODE_PRIVATE).getString("backend_url", getString(R.string.backend_url)));
        AppSession.setRetryCount(R.drawable.icon);
        // AppSession.getAppVersion() feeds the footer below, while the appVersion field sent with
        // the login request is assigned the same literal separately.
        AppSession.setAppVersion("1.1");

        /** End */

        dbHelper = new AppDatabaseHelper(this);
        dbHelper.deleteOlderThan(AppDatabaseHelper.oldChatTable, -24);
        // The user table holds at most one row, because the login handler clears it before each
        // insert.
        loginCursor = dbHelper.queryTable(AppDatabaseHelper.userInfoTable);
        themeCursor = dbHelper.queryTable(AppDatabaseHelper.themeTable);

        baseActivity = new BaseActivity();
        deviceModel = android.os.Build.MODEL;
        osVersion = android.os.Build.VERSION.RELEASE;
        appVersion = "1.1";

        loginButton = (Button) findViewById(R.id.btn);
        smsButton = (Button) findViewById(R.id.btn_sms);
        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);

        forgotPasswordView = (TextView) findViewById(R.id.forgot_password);
        rememberCheckBox = (CheckBox) findViewById(R.id.chkRem);

        footerView = (TextView) findViewById(R.id.footer_login);

        // The footer reads the footer string followed by the version, e.g. "<footer> (Ver: 1.1)".
        footerView.setText(getResources().getString(R.string.footer) + " " + "(Ver: " + AppSession.getAppVersion() + ")");

        // Sets both BaseActivity startup flags back to true each time the login screen is created.
        BaseActivity.retailerStartupPending = true;
        BaseActivity.memberStartupPending = true;

        sessionManager = new SessionManage(this);

        // Warns while typing if the password contains a blocked character. It only shows a message
        // and leaves the text as typed; the login click handler is where such a password is
        // actually rejected.
        passwordField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                Boolean result = false;

                String str = s.toString();

                // The loop does not break, so result ends true if any one of the three characters
                // appears, e.g. "ab c" trips on the space.
                for (char x : blockedChars) {
                    if (str.contains(Character.toString(x))) {
                        result = true;
                    }
                }


                if (result) {
                    BasePage.showMessage(LoginActivity.this, getResources().getString(R.string.pwd_errormsg), R.drawable.error);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Prefills from the first saved row and ticks Remember, since the login handler writes a
        // row only when that box is checked.
        if (loginCursor != null && loginCursor.getCount() > 0) {
            loginCursor.moveToFirst();
            userId = loginCursor.getString(loginCursor.getColumnIndex("UserID"));
            password = loginCursor.getString(loginCursor.getColumnIndex("Password"));
            usernameField.setText(userId);
            passwordField.setText(password);
            rememberCheckBox.setChecked(true);
        }
        assert loginCursor != null;
        loginCursor.close();

        // moveToFirst returns false on an empty table, which leaves AppConstants.themeName
        // unchanged.
        if (themeCursor != null && themeCursor.moveToFirst()) {

            AppConstants.themeName = themeCursor.getString(themeCursor.getColumnIndex("Themename"));

        }
        assert themeCursor != null;
        themeCursor.close();

        // Shows the password while the icon on the right of the field is pressed
        passwordField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand icon.
                final int DRAWABLE_RIGHT = 2;
                boolean result = false;

                // Pressing down on the right-hand icon switches to plain text, and lifting
                // restores the masked password type, so the password shows only while held.
                // Touches elsewhere return false and get the field's normal handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A touch counts as on the icon when its raw x is at or beyond the field's
                    // right edge minus the icon's width.
                    if (event.getRawX() >= (passwordField.getRight() - passwordField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        result = true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getRawX() >= (passwordField.getRight() - passwordField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
                        result = true;
                    }
                }

                return result;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Checks run in order and stop at the first failure: empty user id, empty
                // password, a blocked password character, then a user id that is not all letters
                // and digits.
                if (usernameField.getText().toString().length() == 0) {
                    BasePage.showMessage(LoginActivity.this, getResources().getString(R.string.plsenteruseid), R.drawable.error);
                    usernameField.requestFocus();
                } else if (passwordField.getText().toString().length() == 0) {
                    BasePage.showMessage(LoginActivity.this, getResources().getString(R.string.plsenterpassword), R.drawable.error);
                    passwordField.requestFocus();
                } else {
                    if (passwordField.getText().toString().length() > 0) {
                        for (char x : blockedChars) {
                            if (passwordField.getText().toString().contains(Character.toString(x))) {
                                BasePage.showMessage(LoginActivity.this, getResources().getString(R.string.pwd_errormsg), R.drawable.error);
                                return;
                            }
                        }
                    }
                    if (usernameField.getText().toString().length() != 0) {
                        Boolean result = false;

                        // Every character must pass Character.isLetterOrDigit, so "user_1" fails
                        // at the underscore; non-Latin letters and digits also pass.
                        for (int i = 0; i < usernameField.getText().toString().length(); i++) {
                            if (!Character.isLetterOrDigit(usernameField.getText().toString().charAt(i))) {
                                result = true;
                            }
                        }

                        if (result) {
                            BasePage.showMessage(LoginActivity.this, getResources().getString(R.string.uid_error), R.drawable.error);
                            usernameField.requestFocus();
                            return;
                        }
                    }

                    // Clearing first keeps at most one remembered row, and an unchecked box wipes
                    // any saved credentials before logging in.
                    if (rememberCheckBox.isChecked()) {
                        dbHelper.clearTable(AppDatabaseHelper.userInfoTable);
                        dbHelper.insertUser(usernameField.getText().toString(), passwordField.getText().toString());
                    } else {
                        dbHelper.clearTable(AppDatabaseHelper.userInfoTable);
                    }

                    // doLogin reads these fields and passes them to sendLogin along with the built
                    // request, so they must be set first.
                    userId = usernameField.getText().toString();
                    password = passwordField.getText().toString();

                    String loginReq = RechargeRequestBuilder.buildLoginRequest(userId, password, deviceModel, osVersion, appVersion);

                    doLogin(LoginActivity.this, loginReq, "DoLogin");
                }
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent sms = new Intent(LoginActivity.this, SMSActivityList.class);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                startActivity(sms);
                finish();
            }
        });

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                Intent forgotPwd = new Intent(LoginActivity.this, ForgetPwd.class);
                startActivityForResult(forgotPwd, 1);
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent openCompanyHome = new Intent(Intent.ACTION_VIEW, Uri.parse(BaseActivity.companySiteUrl));
                startActivity(openCompanyHome);
            }
        });
    }

    /**
     * Sends the prepared request through LoginPage with the fixed code "121" and the given service
     * name. The callback then decides whether to move on to HomePage or stay on the login screen.
     */
    public void doLogin(Context context, String reqString, String serviceName) {
        LoginPage loginRequest = new LoginPage(LoginActivity.this);

        loginRequest.sendLogin("121", serviceName, userId, password, reqString, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only a response equal to "0" counts as success. Any other response shows the
                    // text from AppConfig.getLoginId() as the error.
                    if (response.equalsIgnoreCase("0")) {

                        // The push token is saved and mapped to the device when no token status is
                        // recorded yet, or when the saved token differs from
                        // AppConfig.getDeviceToken(). In every other case no sync runs, and an
                        // empty token also skips it.
                        if (!sessionManager.getTokenStatus()) {
                            sessionManager.saveToken(FirebaseInstanceId.getInstance().getToken());
                            if (!sessionManager.getToken().isEmpty()) {
                                try {
                                    // A sync failure is logged and shown, but the flow still moves
                                    // on to HomePage below.
                                    new BasePage().syncDeviceMapping(LoginActivity.this, sessionManager, false, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.showMessage(LoginActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            }

                        } else {
                            if (!sessionManager.getToken().equals(AppConfig.getDeviceToken())) {
                                sessionManager.saveToken(FirebaseInstanceId.getInstance().getToken());
                                if (!sessionManager.getToken().isEmpty()) {
                                    try {
                                        new BasePage().syncDeviceMapping(LoginActivity.this, sessionManager, false, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                        BasePage.showMessage(LoginActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                    }
                                }
                            }
                        }

                        // HomePage is started without finishing this activity.
                        BasePage.closeProgressDialog();
                        Intent homePage = new Intent(LoginActivity.this, HomePage.class);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        startActivity(homePage);

                    } else {
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(LoginActivity.this, AppConfig.getLoginId(), R.drawable.error);
                    }
                } catch (NullPointerException e) {
                    // All three catch branches act alike: log to Crashlytics, print the trace and
                    // show the generic error message.
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    BasePage.showMessage(LoginActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                } catch (ArithmeticException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    BasePage.showMessage(LoginActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    BasePage.showMessage(LoginActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                }

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes BaseActivity's progress dialog whenever the screen leaves the foreground.
        BaseActivity.closeProgressDialog();
    }
}
