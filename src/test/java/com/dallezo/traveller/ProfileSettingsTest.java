package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;

import com.dallezo.traveller.ui.ReferralDialog;
import com.dallezo.traveller.ui.SettingsFragment;
import com.dallezo.traveller.utils.PrefUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings, the profile and its editing, referral and sign-out, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    @Before
    public void forgetEarlierScreens() throws Exception {
        new AccountTest().forgetEarlierScreens();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in through the login screen, as a traveller would. */
    static void signIn(String email, String password) throws Exception {
        LoginActivity login = AppStart.start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        AccountTest.type(login, R.id.email, email);
        AccountTest.type(login, R.id.login_password, password);
        login.findViewById(R.id.btn_login).performClick();
        AppStart.settle();
    }

    static SettingsFragment settings(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                return (SettingsFragment) fragment;
            }
        }
        throw new AssertionError("no settings tab");
    }

    static HomeActivity home() throws Exception {
        PrefUtils.setIntroViewed(app());
        return (HomeActivity) AppStart.launch();
    }

    /** The settings tab shows the signed-in traveller and hides login and sign-up. */
    @Test
    public void settingsShowTheSignedInTraveller() throws Exception {
        signIn("asha@example.com", "secret123");
        HomeActivity home = home();

        assertEquals(View.VISIBLE, home.findViewById(R.id.profile_card).getVisibility());
        assertEquals("asha@example.com", ((android.widget.TextView) home.findViewById(R.id.email_text)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.button_login).getVisibility());
    }

    /** Signed out, settings offer login and sign-up, and Login opens the login screen. */
    @Test
    public void settingsSignedOutOfferLogin() throws Exception {
        HomeActivity home = home();

        assertEquals(View.GONE, home.findViewById(R.id.profile_card).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.button_signup).getVisibility());
        home.findViewById(R.id.button_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signing out from settings ends the session on the server and clears the stored traveller. */
    @Test
    public void signOutClearsTheSession() throws Exception {
        signIn("asha@example.com", "secret123");
        HomeActivity home = home();
        assertNotNull(AppStart.backend.store.find("sessions", "user_id", "1"));

        home.findViewById(R.id.logout_button).performClick();
        AppStart.settle();

        assertNull(PrefUtils.getUser(app()));
        assertNull(PrefUtils.getLoginToken(app()));
        assertNull(AppStart.backend.store.find("sessions", "user_id", "1"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.button_login).getVisibility());
    }

    /** The profile's name is edited and saved: the server and the stored traveller have it. */
    @Test
    public void editProfileName() throws Exception {
        com.google.gson.JsonObject user = AccountTest.traveller("edit@example.com", "secret12");
        signIn("edit@example.com", "secret12");
        ProfileActivity profile = AppStart.start(ProfileActivity.class, new Intent(app(), ProfileActivity.class));
        profile.findViewById(R.id.btn_edit).performClick();
        AppStart.settle();
        ((EditText) profile.findViewById(R.id.first_name)).setText("Nisha");

        shadowOf(profile).clickMenuItem(R.id.save_menu);
        AppStart.settle();

        assertEquals("Nisha", user.get("first_name").getAsString());
        assertEquals("Nisha", PrefUtils.getUser(app()).firstName);
        assertTrue(AppStart.texts(profile.getWindow().getDecorView()).contains("Nisha Traveller"));
    }

    /** The profile form marks every bad field at once and saves nothing. */
    @Test
    public void editProfileRefusesEmptyNameAndBadEmail() throws Exception {
        com.google.gson.JsonObject user = AccountTest.traveller("form@example.com", "secret12");
        signIn("form@example.com", "secret12");
        ProfileActivity profile = AppStart.start(ProfileActivity.class, new Intent(app(), ProfileActivity.class));
        profile.findViewById(R.id.btn_edit).performClick();
        AppStart.settle();
        ((EditText) profile.findViewById(R.id.first_name)).setText(" ");
        ((EditText) profile.findViewById(R.id.email)).setText("form.example.com");

        shadowOf(profile).clickMenuItem(R.id.save_menu);
        AppStart.settle();

        assertEquals("First name can't be empty.", ((TextInputLayout) profile.findViewById(R.id.first_name_layout)).getError());
        assertEquals(profile.getString(R.string.msg_invalid_email), ((TextInputLayout) profile.findViewById(R.id.email_layout)).getError());
        assertEquals("Test", user.get("first_name").getAsString());
        assertEquals("form@example.com", user.get("email").getAsString());
    }

    /** Refer a friend: the dialog shows the traveller's code, and sharing sends the sign-up link. */
    @Test
    public void referAFriend() throws Exception {
        signIn("asha@example.com", "secret123");
        HomeActivity home = home();
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), shareTarget("com.whatsapp", "WhatsApp"));

        home.findViewById(R.id.refer_friend_item).performClick();
        AppStart.settle();
        ReferralDialog referral = (ReferralDialog) settings(home).getChildFragmentManager().findFragmentByTag("ReferralDialog");
        assertTrue(AccountTest.dialogTexts(settings(home).getChildFragmentManager(), "ReferralDialog").contains("MQ=="));
        referral.getView().findViewById(R.id.btn_share_dialog).performClick();
        AppStart.settle();
        GridView targets = (GridView) referral.getChildFragmentManager().findFragmentByTag("ShareBottom").getView();
        targets.performItemClick(targets.getChildAt(0), 0, 0);

        Intent shared = shadowOf(home).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getComponent().getPackageName());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("/users/sign_up?tt_rid=MQ==&ref=ma&channel=whatsapp"));
    }

    private static ResolveInfo shareTarget(String packageName, String label) {
        ResolveInfo target = new ResolveInfo();
        target.nonLocalizedLabel = label;
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = packageName;
        target.activityInfo.name = packageName + ".Share";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = packageName;
        return target;
    }
}
