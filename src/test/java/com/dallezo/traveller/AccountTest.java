/*
 * Drives the account screens under Robolectric against a backend that AppStart starts once for the
 * class, whose store the tests read and change directly. Each test opens a screen with
 * AppStart.start, types into its fields, clicks, then calls AppStart.settle so that pending work
 * and server answers complete before anything is asserted. Results are checked in three places:
 * the screen (field errors, toasts, dialog texts, the next started activity, finishing), the
 * session PrefUtils keeps, and rows in the backend's store. Tests that change a password make
 * their own user with traveller, and signIn goes through the real LoginRequest.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.dallezo.backend.Backend;
import com.google.gson.JsonObject;

import com.dallezo.traveller.model.LoginInfo;
import com.dallezo.traveller.utils.PrefUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginRequest;

import java.lang.reflect.Field;
import java.util.List;

/** Sign-in, sign-up and passwords, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs once for the whole class, not per test, so store changes made by one test are still
     * there in later ones.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /**
     * Each test is a fresh start of the app, but LocalBroadcastManager is one per process: the
     * screens of earlier tests would still hear this test's logins.
     */
    @Before
    public void forgetEarlierScreens() throws Exception {
        // Clears the private static singleton field by reflection, so the next getInstance builds
        // a manager with no receivers. If the library renames mInstance, this throws
        // NoSuchFieldException and every test fails in setup.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The target is null because the field is static.
        instance.set(null, null);
    }

    /**
     * Robolectric's application context, used to build intents and to read what PrefUtils stored.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Replaces the field's whole text in one step. The id must name an EditText on that screen, or
     * the cast throws.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The stored user signs in with e-mail and password: the session is kept and home opens. */
    @Test
    public void signInWithStoredUser() throws Exception {
        // The test expects this e-mail and password to belong to a user the backend already holds;
        // the first-name check below reads that record back through the session.
        LoginActivity login = AppStart.start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.email, "asha@example.com");
        type(login, R.id.login_password, "secret123");

        login.findViewById(R.id.btn_login).performClick();
        // Before settle the login answer has not been handled, so the prefs would still be empty.
        AppStart.settle();

        assertEquals("Asha", PrefUtils.getUser(app()).firstName);
        assertNotNull(PrefUtils.getLoginToken(app()));
        // With no launch_home extra the screen goes on to HomeActivity and finishes itself.
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /** A caller that waits for the login (launch_home false) gets the e-mail back; home is not opened. */
    @Test
    public void signInForACallerReturnsTheEmail() throws Exception {
        LoginActivity login = AppStart.start(LoginActivity.class,
                new Intent(app(), LoginActivity.class).putExtra("launch_home", false));
        type(login, R.id.email, "asha@example.com");
        type(login, R.id.login_password, "secret123");

        login.findViewById(R.id.btn_login).performClick();
        AppStart.settle();

        // Null here means no activity was started at all; the result intent is the only output.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("asha@example.com", shadowOf(login).getResultIntent().getStringExtra("email"));
    }

    /** A wrong password is refused: the server's message is shown and nobody is signed in. */
    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = AppStart.start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.email, "asha@example.com");
        type(login, R.id.login_password, "guessed1");

        login.findViewById(R.id.btn_login).performClick();
        AppStart.settle();

        // The refusal text comes from the server's answer and is shown in the dialog tagged
        // AlertDialogFragment. dialogTexts throws if no such dialog is showing.
        assertTrue(dialogTexts(login, "AlertDialogFragment").contains("Invalid email or password."));
        // An empty session proves the refused answer was not stored.
        assertNull(PrefUtils.getUser(app()));
        assertFalse(login.isFinishing());
    }

    /** A new traveller signs up with name, e-mail and a confirmed password, and is signed in. */
    @Test
    public void signUpRegistersAndSignsIn() throws Exception {
        SignUpActivity signUp = AppStart.start(SignUpActivity.class, new Intent(app(), SignUpActivity.class));
        type(signUp, R.id.et_name, "Meera Iyer");
        type(signUp, R.id.email, "meera@example.com");
        type(signUp, R.id.login_password, "holiday9");
        type(signUp, R.id.password, "holiday9");

        signUp.findViewById(R.id.btn_login).performClick();
        AppStart.settle();

        // The full name typed is split, so first_name holds only its first word.
        JsonObject stored = backend().store.find("users", "email", "meera@example.com");
        assertEquals("Meera", stored.get("first_name").getAsString());
        assertEquals("holiday9", stored.get("password").getAsString());
        assertEquals("meera@example.com", PrefUtils.getUser(app()).email);
        assertTrue(signUp.isFinishing());
    }

    /** The form checks its fields before anything is sent. */
    @Test
    public void formsRefuseBadInputWithoutCallingTheServer() throws Exception {
        LoginActivity login = AppStart.start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        // This address has no at-sign, so the client check puts error_invalid_email on the field
        // before any call is made.
        type(login, R.id.email, "asha.example.com");
        type(login, R.id.login_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        AppStart.settle();
        assertEquals(login.getString(R.string.error_invalid_email), ((EditText) login.findViewById(R.id.email)).getError());

        SignUpActivity signUp = AppStart.start(SignUpActivity.class, new Intent(app(), SignUpActivity.class));
        type(signUp, R.id.et_name, "Ravi");
        type(signUp, R.id.email, "ravi@example.com");
        type(signUp, R.id.login_password, "holiday9");
        // The two passwords differ by one character. The error lands on R.id.password, the
        // confirmation field.
        type(signUp, R.id.password, "holiday8");
        signUp.findViewById(R.id.btn_login).performClick();
        AppStart.settle();
        assertEquals(signUp.getString(R.string.password_not_match), ((EditText) signUp.findViewById(R.id.password)).getError());

        // Neither form reached the backend: no user was created for the second e-mail, and no
        // session exists.
        assertNull(backend().store.find("users", "email", "ravi@example.com"));
        assertNull(PrefUtils.getUser(app()));
    }

    /** Signing up with an e-mail that is taken shows the server's refusal. */
    @Test
    public void signUpWithATakenEmailIsRefused() throws Exception {
        SignUpActivity signUp = AppStart.start(SignUpActivity.class, new Intent(app(), SignUpActivity.class));
        type(signUp, R.id.et_name, "Asha");
        // The e-mail of the user already in the store, so the server refuses it.
        type(signUp, R.id.email, "asha@example.com");
        type(signUp, R.id.login_password, "holiday9");
        type(signUp, R.id.password, "holiday9");

        signUp.findViewById(R.id.btn_login).performClick();
        AppStart.settle();

        assertTrue(dialogTexts(signUp, "AlertDialogFragment").contains("Email has already been taken"));
        // The existing record keeps its old password, so the refused sign-up changed nothing.
        assertEquals("secret123", backend().store.find("users", "email", "asha@example.com").get("password").getAsString());
    }

    /** Forgot password: the login screen's e-mail is carried over and a reset link is made for it. */
    @Test
    public void forgotPasswordSendsAResetLink() throws Exception {
        LoginActivity login = AppStart.start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.email, "asha@example.com");

        // Opening forgot password copies the e-mail typed on the login screen into emailField, as
        // the next assertion checks.
        login.findViewById(R.id.forgot_password).performClick();
        AppStart.settle();
        EditText email = (EditText) login.findViewById(R.id.emailField);
        assertEquals("asha@example.com", email.getText().toString());
        login.findViewById(R.id.submit_button).performClick();
        AppStart.settle();

        // The test expects the user already in the store to have id 1, so a reset row with that
        // user_id shows the link was made for it.
        assertNotNull(backend().store.find("password_resets", "user_id", "1"));
        assertEquals("Password Reset link has been sent to your registered email.", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }

    /** An unknown e-mail gets the server's error on the field, and the screen stays. */
    @Test
    public void forgotPasswordForAnUnknownEmailMarksTheField() throws Exception {
        LoginActivity login = AppStart.start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.email, "nobody@example.com");
        login.findViewById(R.id.forgot_password).performClick();
        AppStart.settle();

        login.findViewById(R.id.submit_button).performClick();
        AppStart.settle();

        // An unknown address gets the server's message set as the field's error, not shown as a
        // toast.
        assertEquals("not found", ((EditText) login.findViewById(R.id.emailField)).getError());
        assertFalse(login.isFinishing());
    }

    /** A reset link from the e-mail opens the password screen without the current password. */
    @Test
    public void resetLinkSetsANewPassword() throws Exception {
        // A user of this test's own, so changing its password cannot break tests that sign in with
        // the shared user.
        JsonObject user = traveller("reset@example.com", "oldpass1");
        JsonObject reset = new JsonObject();
        reset.addProperty("token", "t-reset");
        // Ties the token to the id the store gave this user when it was added.
        reset.add("user_id", user.get("id"));
        backend().store.list("password_resets").add(reset);
        // Intro is marked as viewed before HomeActivity opens; the test then expects HomeActivity
        // to pass the link on to the password screen.
        PrefUtils.setIntroViewed(app());
        HomeActivity home = AppStart.start(HomeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://tripplanner.example/users/password/edit?reset_password_token=t-reset")));
        // Robolectric only records the intent HomeActivity started, so the password screen is
        // launched here by hand with that intent.
        ChangePasswordActivity screen = AppStart.start(ChangePasswordActivity.class, shadowOf(home).getNextStartedActivity());
        // Opened from a reset link with a token, the screen hides the current-password field.
        assertEquals(View.GONE, screen.findViewById(R.id.oldPasswordLayout).getVisibility());
        type(screen, R.id.et_newpassword, "newpass1");
        type(screen, R.id.et_confirmpassword, "newpass1");

        screen.findViewById(R.id.btn_submit).performClick();
        AppStart.settle();

        // Reads the object traveller returned, so the test relies on the store keeping that same
        // instance, which the server updates.
        assertEquals("newpass1", user.get("password").getAsString());
        assertEquals(screen.getString(R.string.success_change_password), ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A signed-in traveller changes the password from the profile by giving the current one. */
    @Test
    public void changePasswordFromTheProfile() throws Exception {
        JsonObject user = traveller("change@example.com", "oldpass1");
        signIn("change@example.com", "oldpass1");
        ProfileActivity profile = AppStart.start(ProfileActivity.class, new Intent(app(), ProfileActivity.class));
        // On the profile screen, the button with id btn_logout is the one that opens
        // ChangePasswordActivity; its intent is then launched by hand.
        profile.findViewById(R.id.btn_logout).performClick();
        ChangePasswordActivity screen = AppStart.start(ChangePasswordActivity.class, shadowOf(profile).getNextStartedActivity());
        type(screen, R.id.et_oldpassword, "oldpass1");
        type(screen, R.id.et_newpassword, "newpass1");
        type(screen, R.id.et_confirmpassword, "newpass1");

        screen.findViewById(R.id.btn_submit).performClick();
        AppStart.settle();

        assertEquals("newpass1", user.get("password").getAsString());
        assertEquals(screen.getString(R.string.success_change_password), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** A wrong current password is refused with the server's message; a mismatch is not sent. */
    @Test
    public void changePasswordRefusals() throws Exception {
        JsonObject user = traveller("refused@example.com", "oldpass1");
        // A stored session makes the screen ask for the current password instead of a token.
        signIn("refused@example.com", "oldpass1");
        ChangePasswordActivity screen = AppStart.start(ChangePasswordActivity.class, new Intent(app(), ChangePasswordActivity.class));
        type(screen, R.id.et_oldpassword, "oldpass1");
        type(screen, R.id.et_newpassword, "newpass1");
        // First round: the confirmation does not match, so the client refuses and nothing is sent.
        type(screen, R.id.et_confirmpassword, "newpass2");
        screen.findViewById(R.id.btn_submit).performClick();
        AppStart.settle();
        assertEquals(screen.getString(R.string.password_mismatch), ((EditText) screen.findViewById(R.id.et_confirmpassword)).getError());

        // Second round: the confirmation now matches but the current password is wrong, so this
        // request does reach the server.
        type(screen, R.id.et_oldpassword, "wrongpass");
        type(screen, R.id.et_confirmpassword, "newpass1");
        screen.findViewById(R.id.btn_submit).performClick();
        AppStart.settle();

        assertEquals("Current password is invalid", ShadowToast.getTextOfLatestToast());
        // The unchanged password proves the server refused the change.
        assertEquals("oldpass1", user.get("password").getAsString());
        assertFalse(screen.isFinishing());
    }

    /** A password link is of no use to a signed-in traveller, nor without its token: both go home. */
    @Test
    public void passwordLinkSignedInOrWithoutTokenGoesHome() throws Exception {
        // A link without reset_password_token sends the screen straight to HomeActivity.
        ChangePasswordActivity noToken = AppStart.start(ChangePasswordActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://tripplanner.example/users/password/edit")));
        assertEquals(HomeActivity.class.getName(), shadowOf(noToken).getNextStartedActivity().getComponent().getClassName());

        // The session is stored through the real request before the second link opens, so that
        // screen sees a signed-in user.
        signIn("asha@example.com", "secret123");
        ChangePasswordActivity signedIn = AppStart.start(ChangePasswordActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://tripplanner.example/users/password/edit?reset_password_token=t-any")));
        assertEquals("You are already logged in !", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
    }

    /** Google and Facebook sign-in hand over to their SDKs' own screens, which cannot finish here. */
    @Test
    public void socialSignInHandsOverToTheSdks() throws Exception {
        LoginActivity login = AppStart.start(LoginActivity.class, new Intent(app(), LoginActivity.class));

        // Each click only records an intent for result, because Robolectric does not run the SDK
        // screens.
        login.findViewById(R.id.btn_google_login).performClick();
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        login.findViewById(R.id.btn_facebook_login).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();

        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google.intent.getComponent().getClassName());
        // The class names and request codes are checked as literals, so a change on either side
        // fails here.
        assertEquals(49404, google.requestCode);
        assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());
        assertEquals(64206, facebook.requestCode);
        // No result comes back from those screens, so nobody is signed in.
        assertNull(PrefUtils.getUser(app()));
    }

    /** Signs in as the app does, through its login request. */
    static void signIn(String email, String password) {
        // Fills LoginInfo for an e-mail sign-in, with the same type and commit values on every
        // call.
        LoginInfo info = new LoginInfo();
        info.loginType = "email";
        info.commit = "Log in";
        info.user = new LoginInfo.User(email, password);
        // toBlocking().first() waits on this thread for the answer and rethrows a failed request,
        // so a bad sign-in stops the test right here.
        new LoginRequest(info).execute().toBlocking().first();
    }

    /** A traveller of the backend's own, so that a test may change it. */
    static JsonObject traveller(String email, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("first_name", "Test");
        user.addProperty("last_name", "Traveller");
        // Returns the row as the store added it. Callers later read its id and password from this
        // object.
        return AppStart.backend.store.add("users", user);
    }

    private static Backend backend() {
        return AppStart.backend;
    }

    static List<String> dialogTexts(FragmentActivity screen, String tag) {
        return dialogTexts(screen.getSupportFragmentManager(), tag);
    }

    static List<String> dialogTexts(FragmentManager fragments, String tag) {
        // If no fragment has the tag, the cast yields null and the next line throws, so the test
        // fails at once rather than on an empty list.
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag(tag);
        // AppStart.texts collects the texts found under the dialog window's root view.
        return AppStart.texts(dialog.getDialog().getWindow().getDecorView());
    }
}
