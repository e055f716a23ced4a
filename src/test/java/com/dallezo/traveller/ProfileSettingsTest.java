/*
 * Exercises the settings tab, the profile screen with its edit, picture upload and validation, the
 * referral dialog and sign-out, through real activities in Robolectric against the backend that
 * AppStart starts once for the class. Before each test AccountTest's reset runs. Tests that need a
 * traveller sign in through the login screen with signIn, and home() marks the intro as seen so
 * that launching lands on HomeActivity. Checks read both sides: the app's stored traveller and
 * token through PrefUtils, and the server's records through the backend store or the JsonObject
 * that AccountTest.traveller returns, which shows later server edits. shareTarget and write are
 * also used from other test classes.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.dallezo.traveller.ui.ReferralDialog;
import com.dallezo.traveller.ui.SettingsFragment;
import com.dallezo.traveller.utils.PrefUtils;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
        // Hands the per-test reset to AccountTest; a fresh instance is made only because the
        // method is an instance method.
        new AccountTest().forgetEarlierScreens();
    }

    /**
     * The Robolectric application context, used for intents, preferences, the package manager and
     * system services.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in through the login screen, as a traveller would. */
    static void signIn(String email, String password) throws Exception {
        // Starts the login screen directly rather than reaching it from home.
        LoginActivity login = AppStart.start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        AccountTest.type(login, R.id.email, email);
        AccountTest.type(login, R.id.login_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // Settles so the login request's response is handled and its session stored before the
        // caller opens the next screen.
        AppStart.settle();
    }

    static SettingsFragment settings(HomeActivity home) {
        // Finds the settings tab by scanning home's fragments for the type; the first match is
        // returned.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                return (SettingsFragment) fragment;
            }
        }
        // No settings fragment among them fails the test here rather than with a null later.
        throw new AssertionError("no settings tab");
    }

    static HomeActivity home() throws Exception {
        // Set before launch so the launch opens HomeActivity, which the cast requires.
        PrefUtils.setIntroViewed(app());
        return (HomeActivity) AppStart.launch();
    }

    /** The settings tab shows the signed-in traveller and hides login and sign-up. */
    @Test
    public void settingsShowTheSignedInTraveller() throws Exception {
        signIn("asha@example.com", "secret123");
        HomeActivity home = home();

        assertEquals(View.VISIBLE, home.findViewById(R.id.profile_card).getVisibility());
        // The signed-in traveller's email fills the profile card.
        assertEquals("asha@example.com", ((android.widget.TextView) home.findViewById(R.id.email_text)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.button_login).getVisibility());
    }

    /** Signed out, settings offer login and sign-up, and Login opens the login screen. */
    @Test
    public void settingsSignedOutOfferLogin() throws Exception {
        // No signIn here, so the tab is shown signed out.
        HomeActivity home = home();

        assertEquals(View.GONE, home.findViewById(R.id.profile_card).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.button_signup).getVisibility());
        home.findViewById(R.id.button_login).performClick();
        // Only checks that the login screen was requested; Robolectric records it without starting
        // it.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signing out from settings ends the session on the server and clears the stored traveller. */
    @Test
    public void signOutClearsTheSession() throws Exception {
        signIn("asha@example.com", "secret123");
        HomeActivity home = home();
        // The session is looked up by user_id "1", so this relies on that traveller having id 1 in
        // the backend store.
        assertNotNull(AppStart.backend.store.find("sessions", "user_id", "1"));

        home.findViewById(R.id.logout_button).performClick();
        AppStart.settle();

        // Sign-out is checked on both sides: the app's stored traveller and token, then the
        // server's session record.
        assertNull(PrefUtils.getUser(app()));
        assertNull(PrefUtils.getLoginToken(app()));
        assertNull(AppStart.backend.store.find("sessions", "user_id", "1"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.button_login).getVisibility());
    }

    /** The profile's name is edited and saved: the server and the stored traveller have it. */
    @Test
    public void editProfileName() throws Exception {
        // Creates a fresh traveller on the backend and keeps its record, so the later asserts see
        // what the save changed on the server.
        JsonObject user = AccountTest.traveller("edit@example.com", "secret12");
        signIn("edit@example.com", "secret12");
        ProfileActivity profile = AppStart.start(ProfileActivity.class, new Intent(app(), ProfileActivity.class));
        // Edit mode makes the fields editable; settling before typing lets that switch finish.
        profile.findViewById(R.id.btn_edit).performClick();
        AppStart.settle();
        ((EditText) profile.findViewById(R.id.first_name)).setText("Nisha");

        // Save is an options-menu item, so it is triggered through the menu rather than a view
        // click.
        shadowOf(profile).clickMenuItem(R.id.save_menu);
        AppStart.settle();

        assertEquals("Nisha", user.get("first_name").getAsString());
        assertEquals("Nisha", PrefUtils.getUser(app()).firstName);
        // The shown full name joins the new first name with the account's existing last name.
        assertTrue(AppStart.texts(profile.getWindow().getDecorView()).contains("Nisha Traveller"));
    }

    /** A picture is chosen, cropped and uploaded to the bucket, and the saved profile points at it. */
    @Test
    public void uploadProfilePicture() throws Exception {
        JsonObject user = AccountTest.traveller("pic@example.com", "secret12");
        signIn("pic@example.com", "secret12");
        // Storage permission is granted before the screen opens so choosing a picture is not held
        // up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity profile = AppStart.start(ProfileActivity.class, new Intent(app(), ProfileActivity.class));
        profile.findViewById(R.id.btn_edit).performClick();
        AppStart.settle();

        // The picture button asks for an image for a result; the pick is answered with a file Uri
        // for a 2048-byte file.
        profile.findViewById(R.id.edit_btn).performClick();
        File picked = new File(app().getFilesDir(), "beach.jpg");
        write(picked, 2048);
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // After the pick the screen asks for a crop, naming its output file in EXTRA_OUTPUT.
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The crop screen writes the square picture where it was asked to.
        write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1024);
        // The crop result carries no data; the screen reads the file written at the output path.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        AppStart.settle();
        profile.findViewById(R.id.btn_upload).performClick();
        // The upload runs in the SDK's transfer service, which Robolectric does not start by
        // itself.
        runTransferService();
        AppStart.settle();
        // Saving after the upload stores the uploaded picture's address on the profile.
        shadowOf(profile).clickMenuItem(R.id.save_menu);
        AppStart.settle();

        String pic = user.get("pic").getAsString();
        // The saved address points into the backend's chat_attachments path with a UserImage_ key
        // prefix.
        assertTrue(pic, pic.startsWith(AppStart.backend.url() + "/example-documents/chat_attachments/UserImage_"));
        // The upload record is keyed by the address's last path segment, e.g.
        // ".../UserImage_a.jpg" gives "UserImage_a.jpg".
        JsonObject upload = AppStart.backend.store.find("uploads", "key", pic.substring(pic.lastIndexOf('/') + 1));
        // 1024 bytes shows the cropped file was uploaded, not the 2048-byte pick.
        assertEquals(1024, upload.get("size").getAsInt());
        assertEquals("public-read", upload.get("acl").getAsString());
        // The saved address serves the uploaded picture.
        HttpURLConnection served = (HttpURLConnection) new URL(pic).openConnection();
        // Fetching the saved address returns the uploaded bytes with a 200 status.
        assertEquals(200, served.getResponseCode());
        assertEquals(1024, served.getContentLength());
    }

    /** The system runs the SDK's transfer service for each start that the app asked for. */
    static void runTransferService() {
        ServiceController<TransferService> service = null;
        // Drains every recorded service start; starts for other services are dropped.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && TransferService.class.getName().equals(started.getComponent().getClassName())) {
                // The first TransferService start creates the service with its intent, and later
                // starts reuse that instance with their own intent, as the system does for a
                // running service.
                service = service == null ? Robolectric.buildService(TransferService.class, started).create() : service.withIntent(started);
                // Flags 0 and start id 1 are passed for each start.
                service.startCommand(0, 1);
            }
        }
    }

    static void write(File file, int size) throws Exception {
        // Creates missing parent directories, since the crop's output path may lie in a directory
        // not yet made.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes size zero bytes; only the length matters to the tests.
            out.write(new byte[size]);
        }
    }

    /** The profile form marks every bad field at once and saves nothing. */
    @Test
    public void editProfileRefusesEmptyNameAndBadEmail() throws Exception {
        // The account starts with first name "Test", which the last asserts expect unchanged.
        JsonObject user = AccountTest.traveller("form@example.com", "secret12");
        signIn("form@example.com", "secret12");
        ProfileActivity profile = AppStart.start(ProfileActivity.class, new Intent(app(), ProfileActivity.class));
        profile.findViewById(R.id.btn_edit).performClick();
        AppStart.settle();
        ((EditText) profile.findViewById(R.id.first_name)).setText(" ");
        ((EditText) profile.findViewById(R.id.email)).setText("form.example.com");

        shadowOf(profile).clickMenuItem(R.id.save_menu);
        AppStart.settle();

        // A single save marks both fields at once.
        assertEquals("First name can't be empty.", ((TextInputLayout) profile.findViewById(R.id.first_name_layout)).getError());
        assertEquals(profile.getString(R.string.msg_invalid_email), ((TextInputLayout) profile.findViewById(R.id.email_layout)).getError());
        // The server record keeps its old values because nothing was saved.
        assertEquals("Test", user.get("first_name").getAsString());
        assertEquals("form@example.com", user.get("email").getAsString());
    }

    /** Refer a friend: the dialog shows the traveller's code, Copy puts it on the clipboard, and sharing sends the sign-up link. */
    @Test
    public void referAFriend() throws Exception {
        signIn("asha@example.com", "secret123");
        HomeActivity home = home();
        // Registers one app for text/plain sends so the share grid has exactly one target, at
        // position 0.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), shareTarget("com.whatsapp", "WhatsApp"));

        home.findViewById(R.id.refer_friend_item).performClick();
        AppStart.settle();
        // The dialog is a child of the settings fragment, found by its tag.
        ReferralDialog referral = (ReferralDialog) settings(home).getChildFragmentManager().findFragmentByTag("ReferralDialog");
        // The dialog shows the traveller's referral code.
        assertTrue(AccountTest.dialogTexts(settings(home).getChildFragmentManager(), "ReferralDialog").contains("MQ=="));
        referral.getView().findViewById(R.id.tv_copy).performClick();
        // Copy is confirmed by a view inside the dialog, not a system toast.
        assertEquals(View.VISIBLE, referral.getView().findViewById(R.id.referral_toast).getVisibility());
        // Copy puts the traveller's code on the clipboard.
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("MQ==", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        referral.getView().findViewById(R.id.btn_share_dialog).performClick();
        AppStart.settle();
        // The share sheet's view is a GridView of the resolved targets.
        GridView targets = (GridView) referral.getChildFragmentManager().findFragmentByTag("ShareBottom").getView();
        targets.performItemClick(targets.getChildAt(0), 0, 0);

        Intent shared = shadowOf(home).getNextStartedActivity();
        // The share intent is aimed at the picked app's package.
        assertEquals("com.whatsapp", shared.getComponent().getPackageName());
        // The shared sign-up link carries the code and a channel named after the picked target.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("/users/sign_up?tt_rid=MQ==&ref=ma&channel=whatsapp"));
    }

    static ResolveInfo shareTarget(String packageName, String label) {
        // Builds only what the share lists read: a label, an activity named package plus ".Share",
        // and an application package.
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
