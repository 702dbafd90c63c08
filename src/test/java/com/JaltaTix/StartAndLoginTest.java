package com.JaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAndLoginTest extends BackendTest {

    @Test
    public void launcherShowsLoginAndEnquiryTabs() {
        LoginEnquiryTab tab = Robolectric.buildActivity(LoginEnquiryTab.class).setup().get();
        TabHost host = tab.findViewById(android.R.id.tabhost);
        assertEquals("tab1", host.getCurrentTabTag());
        assertEquals("Login", shadowOf(shadowOf(host).getSpecByTag("tab1")).getIndicatorLabel());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(shadowOf(host).getSpecByTag("tab1")).getContentAsIntent().getComponent().getClassName());
        assertEquals(Enquiry.class.getName(),
                shadowOf(shadowOf(host).getSpecByTag("tab2")).getContentAsIntent().getComponent().getClassName());
    }

    private LoginActivity logIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn).performClick();
        return login;
    }

    @Test
    public void loginOpensHomePage() {
        LoginActivity login = logIn("9876543212", "pass123");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = logIn("9876543212", "wrong1");
        waitFor(() -> dialogText().contains("Invalid"));
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }
}
