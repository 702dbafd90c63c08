package com.JaltaTix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;

import com.JaltaTix.listener.PaymentCallback;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.payUMoney.sdk.PayUmoneySdkInitilizer;
import com.norvalia.AppConstants;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.request.TaskRequest;
import com.norvalia.request.TransactionRequest;

/**
 * The screens' base: BasePage's helpers plus the ones that need this app's screens (sign out,
 * wallet choice, the recharge and payment-gateway flow, crash restart) and the screens' shared
 * fields. Static helpers work from the Context they are given.
 */
public class BaseActivity extends BasePage {

    public static String brandName = Build.BRAND;
    public static String databaseName = AppDatabaseHelper.DATABASE_NAME;
    /** Company site opened from the login footer. */
    public static String companySiteUrl = "https://www.rechargeportal.example/";
    /** SMS centre number for recharges by SMS; SMSActivityList keeps it in smsCenterTable. */
    public static String smsCenterNumber = "0000000000";
    /** Set at login so that the home page runs its startup requests once. */
    public static boolean retailerStartupPending, memberStartupPending;
    /** Wallet chosen with showWalletSelection (1 regular, 2 DMR), under the screens' three names. */
    public static int selectedWallet = 1, SELECTED_WALLET = 1, appType = 1;

    public DrawerLayout drawerLayout, MyDrawerLayout;
    /** Whether the recharge screens offer the top-up / scheme choice. */
    public boolean dthRechargeTypeShown, prepaidRechargeTypeShown;
    /** Operator code and confirmation text of the recharge being made. */
    public String operatorCode, confirmationText;
    public AppDatabaseHelper requestHelper;

    private static boolean receiversEnabled;

    /**
     * Once per process: the connectivity receiver, and the app-wide local receivers that register
     * the push token ("token_send") and sign out from any screen ("drawer_menu").
     */
    public static void enableNetworkReceiver(Context context) {
        if (receiversEnabled) {
            return;
        }
        receiversEnabled = true;
        final Context app = context.getApplicationContext();
        IntentFilter connectivity = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(new NetworkStateReceiver(), connectivity, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(new NetworkStateReceiver(), connectivity);
        }
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(app);
        manager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                syncDeviceMapping(app, new SessionManage(app), intent.getBooleanExtra("success_dialog", false),
                        intent.getBooleanExtra("progressNeed", false));
            }
        }, new IntentFilter("token_send"));
        manager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (app.getResources().getString(R.string.btn_logout).equals(intent.getStringExtra("menu_name"))) {
                    logout(app);
                }
            }
        }, new IntentFilter("drawer_menu"));
    }

    /** Tells the server (LOGOUT), forgets the home menu and returns to the login screen. */
    public static void logout(Context context) {
        if (AppConfig.getSessionKey().length() > 0) {
            final String body = buildSoapEnvelope(RechargeRequestBuilder.buildLogoutRequest(), "Logout");
            StringRequest request = new StringRequest(Request.Method.POST, AppSession.getMobile() + "service.asmx",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }) {
                @Override
                public byte[] getBody() {
                    return body.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(request, "Logout_Req");
        }
        AppConstants.menuItems = null;
        Intent intent = new Intent(context, LoginEnquiryTab.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** Called before a crash ends the process: the login screen opens again a second later. */
    public static void handleCrash(Context context) {
        try {
            Intent intent = new Intent(context, LoginEnquiryTab.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent restart = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                    .set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restart);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An app older than the lowest version the server still serves (login MVER) may not go on:
     * the user is told which version to install (login VER) and signed out.
     */
    public static void checkAppVersion(final Context context, String version) {
        if (compareVersions(version, AppConfig.getMinVersion()) >= 0) {
            return;
        }
        new AlertDialog.Builder(dialogContext(context))
                .setTitle(R.string.app_name)
                .setIcon(R.drawable.error)
                .setMessage("Version " + version + " is no longer supported. Please install version "
                        + AppConfig.getCurrentVersion() + ".")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout(context);
                    }
                })
                .show();
    }

    private static int compareVersions(String version, String other) {
        String[] parts = version.split("\\.");
        String[] otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int difference = versionPart(parts, i) - versionPart(otherParts, i);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        try {
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The user picks a wallet (1 regular, 2 DMR); the host screen gets it through onFailure. */
    public static void showWalletSelection(final Context context, CharSequence[] wallets) {
        showSingleChoiceDialog(context, R.string.selectWallet, wallets, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedWallet = SELECTED_WALLET = appType = which + 1;
                ((PaymentCallback) context).onFailure(which + 1);
            }
        });
    }

    /**
     * Pay from the wallet (checkBalance) or through the payment gateway, whose answer the host
     * screen receives in onActivityResult (request code 1001).
     */
    public static void showPaymentOptions(final Context context, final String number, final double amount,
                                          final String rechargeType, final String method, final String operatorCode) {
        new AlertDialog.Builder(dialogContext(context))
                .setTitle(R.string.app_name)
                .setItems(new CharSequence[]{"Wallet", "Payment Gateway"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            checkBalance(context, number, amount, rechargeType, method, operatorCode);
                        } else {
                            payThroughGateway(context, number, amount, rechargeType, operatorCode);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ((PaymentCallback) context).onFailure(0);
                    }
                })
                .show();
    }

    /** Registers the pending gateway payment (PGP), then hands the host screen the gateway's payment. */
    private static void payThroughGateway(final Context context, String number, final double amount,
                                          String rechargeType, String operatorCode) {
        new TransactionRequest(context, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                if ("0".equals(AppConfig.getStatusCode())) {
                    AppConfig.setRechargeAmount(String.valueOf(amount));
                    ((PaymentCallback) context).onSuccess(new PayUmoneySdkInitilizer.PaymentParam.Builder());
                } else {
                    paymentFailed(context, AppConfig.getLoginId());
                }
            }
        }, number, amount, 0, rechargeType, operatorCode, "BALANCE", "DISCOUNT", "TRUE").execute("PaymentGateway");
    }

    /**
     * Pays from the wallet: fetches the balance (GetBalance), then sends the recharge or bill
     * (method: MobileRecharge, PostPaidBillPay or DTHRecharge) if the first wallet covers it. The
     * host screen is reset through onCancel after a success, and re-enabled through onFailure.
     */
    public static void checkBalance(final Context context, final String number, final double amount,
                                    final String rechargeType, final String method, final String operatorCode) {
        new TransactionRequest(context, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                if (!"0".equals(AppConfig.getStatusCode())) {
                    paymentFailed(context, AppConfig.getLoginId());
                } else if (walletBalance(TransactionRequest.balanceAmount) < amount) {
                    paymentFailed(context, "Insufficient balance");
                } else {
                    new TransactionRequest(context, new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            if ("0".equals(AppConfig.getStatusCode())) {
                                showAlertDialog(context, AppConfig.getLoginId(), R.drawable.success);
                                ((PaymentCallback) context).onCancel();
                            } else {
                                paymentFailed(context, AppConfig.getLoginId());
                            }
                        }
                    }, number, amount, 0, rechargeType, operatorCode, "BALANCE", "DISCOUNT", "TRUE").execute(method);
                }
            }
        }, "", 0, 0, "", "", "BALANCE", "DISCOUNT", "TRUE").execute("GetBalance");
    }

    /** The first wallet of a balance ("100.00" or "100.00|50.00"); unreadable is left to the server. */
    private static double walletBalance(String balance) {
        try {
            return Double.parseDouble(balance.split("\\|")[0].trim());
        } catch (RuntimeException e) {
            return Double.MAX_VALUE;
        }
    }

    private static void paymentFailed(Context context, String message) {
        showAlertDialog(context, message, R.drawable.error);
        ((PaymentCallback) context).onFailure(0);
    }

    /** Sends a TaskRequest with two values (PGTransactionFail: gateway transaction, reason) and shows the reply. */
    public static void runServiceRequest(final Context context, String method, String first, String second) {
        new TaskRequest(context, new ResponseCallback() {
            @Override
            public void onResponse(String status) {
                showAlertDialog(context, AppConfig.getLoginId(), R.drawable.error);
                ((PaymentCallback) context).onFailure(0);
            }
        }, first, second).execute(method);
    }
}
