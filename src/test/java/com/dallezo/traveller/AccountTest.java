package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.dallezo.backend.Backend;
import com.google.gson.JsonObject;

import com.dallezo.traveller.utils.PrefUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sign-in, sign-up and passwords, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The stored user signs in with e-mail and password: the session is kept and home opens. */
    @Test
    public void signInWithStoredUser() throws Exception {
        LoginActivity login = AppStart.start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.email, "asha@example.com");
        type(login, R.id.login_password, "secret123");

        login.findViewById(R.id.btn_login).performClick();
        AppStart.settle();

        assertEquals("Asha", PrefUtils.getUser(app()).firstName);
        assertNotNull(PrefUtils.getLoginToken(app()));
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /** A wrong password is refused: the server's message is shown and nobody is signed in. */
    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = AppStart.start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.email, "asha@example.com");
        type(login, R.id.login_password, "guessed1");

        login.findViewById(R.id.btn_login).performClick();
        AppStart.settle();

        assertTrue(dialogTexts(login, "AlertDialogFragment").contains("Invalid email or password."));
        assertNull(PrefUtils.getUser(app()));
        assertTrue(!login.isFinishing());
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
        type(login, R.id.email, "asha.example.com");
        type(login, R.id.login_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        AppStart.settle();
        assertEquals(login.getString(R.string.error_invalid_email), ((EditText) login.findViewById(R.id.email)).getError());

        SignUpActivity signUp = AppStart.start(SignUpActivity.class, new Intent(app(), SignUpActivity.class));
        type(signUp, R.id.et_name, "Ravi");
        type(signUp, R.id.email, "ravi@example.com");
        type(signUp, R.id.login_password, "holiday9");
        type(signUp, R.id.password, "holiday8");
        signUp.findViewById(R.id.btn_login).performClick();
        AppStart.settle();
        assertEquals(signUp.getString(R.string.password_not_match), ((EditText) signUp.findViewById(R.id.password)).getError());

        assertNull(backend().store.find("users", "email", "ravi@example.com"));
        assertNull(PrefUtils.getUser(app()));
    }

    /** Signing up with an e-mail that is taken shows the server's refusal. */
    @Test
    public void signUpWithATakenEmailIsRefused() throws Exception {
        SignUpActivity signUp = AppStart.start(SignUpActivity.class, new Intent(app(), SignUpActivity.class));
        type(signUp, R.id.et_name, "Asha");
        type(signUp, R.id.email, "asha@example.com");
        type(signUp, R.id.login_password, "holiday9");
        type(signUp, R.id.password, "holiday9");

        signUp.findViewById(R.id.btn_login).performClick();
        AppStart.settle();

        assertTrue(dialogTexts(signUp, "AlertDialogFragment").contains("Email has already been taken"));
        assertEquals("secret123", backend().store.find("users", "email", "asha@example.com").get("password").getAsString());
    }

    /** Forgot password: the login screen's e-mail is carried over and a reset link is made for it. */
    @Test
    public void forgotPasswordSendsAResetLink() throws Exception {
        LoginActivity login = AppStart.start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.email, "asha@example.com");

        login.findViewById(R.id.forgot_password).performClick();
        AppStart.settle();
        EditText email = (EditText) login.findViewById(R.id.emailField);
        assertEquals("asha@example.com", email.getText().toString());
        login.findViewById(R.id.submit_button).performClick();
        AppStart.settle();

        assertEquals(1, backend().store.list("password_resets").size());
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

        assertEquals("not found", ((EditText) login.findViewById(R.id.emailField)).getError());
        assertTrue(!login.isFinishing());
    }

    private static Backend backend() {
        return AppStart.backend;
    }

    static List<String> dialogTexts(FragmentActivity screen, String tag) {
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        return AppStart.texts(dialog.getDialog().getWindow().getDecorView());
    }
}
