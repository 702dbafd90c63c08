/*
 * Stores a token string and a boolean status in a private SharedPreferences file. The file name
 * and both keys are prefixed with the AppSession token, read when the instance is created. Writes
 * commit synchronously, and reads fall back to "" and false.
 */
package com.norvalia.HelperLib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norvalia.beans.AppSession;

public class SessionManage extends AppCompatActivity {
    /**
     * Field initializers run before either constructor body, so a token of "abc" gives the keys
     * "abc_isSendToken", "abc_TokenStatus" and "abc_TokenKey".
     */
    public final String sendTokenKey = AppSession.getToken()+"_isSendToken";
    public final String tokenStatusKey = AppSession.getToken()+"_TokenStatus";
    public final String tokenKey = AppSession.getToken()+"_TokenKey";

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public SessionManage(){}

    /**
     * Only this constructor sets prefs, so only instances built with a Context can read or write.
     */
    public SessionManage(Context ctx) {
        // The file is named by sendTokenKey, so each session token gets its own file.
        prefs = ctx.getSharedPreferences(sendTokenKey, Context.MODE_PRIVATE);
    }

    public void saveToken(String id) {
        editor = prefs.edit();
        editor.putString(tokenKey, id);
        editor.commit();
    }

    public void setTokenStatus(boolean stat) {
        editor = prefs.edit();
        editor.putBoolean(tokenStatusKey, stat);
        editor.commit();
    }

    public boolean getTokenStatus() {
        return prefs.getBoolean(tokenStatusKey, false);
    }

    public String getToken() {
        return prefs.getString(tokenKey, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
