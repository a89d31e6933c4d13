/*
 * Robolectric tests that drive LoginActivity, RegisterActivity and ForgotPswActivity through
 * clicks and typed text. They then check what the screens show (toasts, dialogs, started
 * activities, saved prefs) and the accounts that StandIns.server keeps. Background work of the app
 * is awaited with StandIns.waitFor on a condition, not a fixed delay. Screens are chained by hand:
 * an intent one screen started is used to build the next. The helpers at the end read dialog
 * messages, find the ListView inside a dialog and click its rows.
 */
package com.tortera.smarthome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortera.smarthome.activity.ForgotPswActivity;
import com.tortera.smarthome.activity.LoginActivity;
import com.tortera.smarthome.activity.RegisterActivity;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.User;
import com.tortera.smarthome.code.msg.TimerJsonCode;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.util.Md5Util;
import com.tortera.smarthome.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.URI;

import stubs.server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign up, sign in remembering the account, Facebook login, forgotten password,
 * each from the login screen against the server stand-in; and the mistakes the screens check.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs before every test, so StandIns.server is ready before any screen is built.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /**
     * Runs after every test, including one that failed.
     */
    @After
    public void clearFacebook() {
        StandIns.clearFacebook();
    }

    @Test
    public void signUpFromLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_register).performClick();
        // The register screen is started for a result. Keeping this record lets the test hand that
        // result back to the login screen later.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // Built from the very intent the login screen sent, so whatever that intent carries
        // reaches the register screen.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();

        type(register, R.id.et_register_email, "signup@example.com");
        register.findViewById(R.id.tv_register_sendCode).performClick();
        // The app answers the code request with a dialog; closing it, the user goes on.
        StandIns.waitFor(() -> register.getString(R.string.SendCodeOK).equals(dialogText()));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_no).performClick();
        // The verification code is read from the server's own record for this address.
        type(register, R.id.et_register_email_verification, StandIns.server.lastCode("signup@example.com"));
        type(register, R.id.et_register_full_name, "Sam");
        type(register, R.id.et_register_psw, "secret9");
        type(register, R.id.et_register_psw_confirm, "secret9");
        View zone = register.findViewById(R.id.et_register_time_zone);
        // The time-zone field is opened with a raw ACTION_DOWN touch at (1, 1), not performClick.
        // The wait below is for a dialog that holds a list.
        zone.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        StandIns.waitFor(() -> listIn(ShadowAlertDialog.getLatestAlertDialog()) != null);
        pick(ShadowAlertDialog.getLatestAlertDialog(), 2);   // (GMT-05:00) Eastern Time
        // The field shows the list label while the account below stores America/New_York, so the
        // screen keeps the label and the zone id apart.
        assertEquals("(GMT-05:00) Eastern Time", ((EditText) zone).getText().toString());
        register.findViewById(R.id.btn_register_register).performClick();
        StandIns.waitFor(() -> register.getString(R.string.RegisteredOK).equals(dialogText()));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_no).performClick();

        // Closing the RegisteredOK dialog finishes the register screen with RESULT_OK.
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Robolectric does not pass results back by itself. Handing RESULT_OK to the login screen
        // is what makes it start ThreeActivity.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(ThreeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        CloudServer.Account account = StandIns.server.account("signup@example.com");
        assertEquals("Sam", account.name);
        // The server holds Md5Util.md5 of the typed password.
        assertEquals(Md5Util.md5("secret9"), account.pwd);
        assertEquals("America/New_York", account.timeZone);
        // The token the app saved in its prefs belongs to the new account, so signing up also
        // signs the user in.
        assertEquals(account, StandIns.server.accountOfToken(pref("token")));
    }

    /**
     * With no verification code, the register screen refuses with the EnterCode toast and the
     * server gets no account.
     */
    @Test
    public void signUpWithoutCodeIsRefused() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_register_email, "nocode@example.com");
        type(register, R.id.et_register_full_name, "Sam");
        register.findViewById(R.id.btn_register_register).performClick();
        StandIns.waitFor(() -> register.getString(R.string.EnterCode).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(StandIns.server.account("nocode@example.com"));
    }

    @Test
    public void signUpWithPasswordsThatDontMatchIsRefused() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_register_email, "mismatch@example.com");
        // A code is typed so that the check that fails is the password confirmation, not the
        // missing code. The two passwords differ in one character.
        type(register, R.id.et_register_email_verification, "123456");
        type(register, R.id.et_register_full_name, "Sam");
        type(register, R.id.et_register_psw, "secret9");
        type(register, R.id.et_register_psw_confirm, "secret8");
        register.findViewById(R.id.btn_register_register).performClick();
        StandIns.waitFor(() -> register.getString(R.string.RegisDontMatch).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(StandIns.server.account("mismatch@example.com"));
    }

    @Test
    public void signInRemembersAccountToPickAndDelete() throws Exception {
        StandIns.signIn("remember@example.com");
        // Empties the saved token, as the later signing-out steps do, so the login screen waits
        // for an email and password.
        APP.saveToken(RuntimeEnvironment.getApplication(), "");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_email, "remember@example.com");
        type(login, R.id.et_login_psw, "secret1");
        // Tapping tv_login_savePsw before logging in makes the app keep this account in its local
        // store, which remembered reads back.
        login.findViewById(R.id.tv_login_savePsw).performClick();
        login.findViewById(R.id.btn_login_login).performClick();
        StandIns.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ThreeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The remembered password is kept as its MD5, not as typed.
        assertEquals(Md5Util.md5("secret1"), remembered("remember@example.com"));

        // Signed out again: the next login screen offers the remembered account in its drop-down.
        APP.saveToken(RuntimeEnvironment.getApplication(), "");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The email field is emptied so that only the drop-down choice can fill it.
        type(again, R.id.et_login_email, "");
        again.findViewById(R.id.iv_login_pop).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView accounts = (ListView) popup.getContentView();
        // performItemClick with a null view runs the list's item listener for the row that holds
        // this email.
        accounts.performItemClick(null, rowOf(accounts, "remember@example.com"), 0);
        // The popup closing marks the choice as applied to the screen.
        StandIns.waitFor(() -> !popup.isShowing());
        assertEquals("remember@example.com", text(again, R.id.et_login_email));
        again.findViewById(R.id.btn_login_login).performClick();
        StandIns.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(ThreeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The new token belongs to the remembered account, so the kept MD5 password works for a
        // login.
        assertEquals("remember@example.com", StandIns.server.accountOfToken(pref("token")).email);

        // Deleting it from the drop-down forgets it.
        APP.saveToken(RuntimeEnvironment.getApplication(), "");
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(third, R.id.et_login_email, "remember@example.com");
        third.findViewById(R.id.iv_login_pop).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Counted before deleting, so the last check proves that exactly one row went.
        int count = list.getAdapter().getCount();
        // The delete icon sits inside a row view, so the row is built with the adapter's getView
        // and its icon is clicked directly.
        list.getAdapter().getView(rowOf(list, "remember@example.com"), null, list).findViewById(R.id.iv_pop_del).performClick();
        // The email field held the deleted account, so it is emptied as well.
        StandIns.waitFor(() -> text(third, R.id.et_login_email).isEmpty());
        assertNull(remembered("remember@example.com"));
        assertEquals(count - 1, list.getAdapter().getCount());
    }

    @Test
    public void signInWithBadEmailIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_email, "not-an-address");
        type(login, R.id.et_login_psw, "secret1");
        login.findViewById(R.id.btn_login_login).performClick();
        StandIns.waitFor(() -> login.getString(R.string.EmailFormatErr).equals(ShadowToast.getTextOfLatestToast()));
        // The format check happens on the phone, so no screen is started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * The top-level label "example" has seven letters. The email check must still let it through
     * to ThreeActivity.
     */
    @Test
    public void signInWithLongTopLevelDomain() throws Exception {
        StandIns.signIn("ann@plugs.example");
        APP.saveToken(RuntimeEnvironment.getApplication(), "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_email, "ann@plugs.example");
        type(login, R.id.et_login_psw, "secret1");
        login.findViewById(R.id.btn_login_login).performClick();
        StandIns.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ThreeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInWithWrongPasswordIsAnswered105() throws Exception {
        StandIns.signIn("wrongpw@example.com");
        APP.saveToken(RuntimeEnvironment.getApplication(), "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_email, "wrongpw@example.com");
        type(login, R.id.et_login_psw, "secret2");
        login.findViewById(R.id.btn_login_login).performClick();
        StandIns.waitFor(() -> login.getString(R.string.NameOrPswErr).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login leaves the saved token empty.
        assertEquals("", pref("token"));
    }

    @Test
    public void firstFacebookLoginPicksTimeZone() throws Exception {
        // The Facebook id, name and email are set as system properties before the login screen is
        // built. The account created below carries the same id and name.
        System.setProperty("facebook.id", "fb-login-1");
        System.setProperty("facebook.name", "Fay");
        System.setProperty("facebook.email", "fay@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ll_login_third).performClick();
        // A first Facebook login asks for a time zone before it goes on.
        StandIns.waitFor(() -> listIn(ShadowAlertDialog.getLatestAlertDialog()) != null);
        ListView zones = listIn(ShadowAlertDialog.getLatestAlertDialog());
        // The zone value of row 7 is read from the adapter before picking, so the server's account
        // can be compared with it.
        String zone = ((TimerJsonCode) zones.getAdapter().getItem(7)).getTimeZoneValue();
        pick(ShadowAlertDialog.getLatestAlertDialog(), 7);
        StandIns.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(ThreeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        CloudServer.Account account = StandIns.server.accountOfToken(pref("token"));
        assertEquals("fb-login-1", account.fbId);
        assertEquals("Fay", account.name);
        assertEquals(zone, account.timeZone);
        // After this login the prefs keep LoginType as 2.
        assertEquals(2, PrefsHelper.getInstance(login).getInt("LoginType"));
    }

    @Test
    public void forgottenPasswordIsMailedByTheServerOfTheSetting() throws Exception {
        StandIns.signIn("forgot@example.com");
        APP.saveToken(RuntimeEnvironment.getApplication(), "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_email, "forgot@example.com");
        login.findViewById(R.id.tv_login_forgetPsw).performClick();
        // This intent carries the typed email, so the forgot screen opens with the address already
        // filled in.
        Intent next = shadowOf(login).getNextStartedActivity();
        ForgotPswActivity forgot = Robolectric.buildActivity(ForgotPswActivity.class, next).setup().get();
        assertEquals("forgot@example.com", text(forgot, R.id.et_forgetPsw_Email));
        forgot.findViewById(R.id.btn_forgetPsw_sendEmail).performClick();
        StandIns.waitFor(() -> forgot.getString(R.string.Success).equals(ShadowToast.getTextOfLatestToast()));

        // The request went to the loopback server that the setting smarthome.server names.
        assertEquals(StandIns.server.baseUrl(), System.getProperty("smarthome.server"));
        // The reset URL starts with the server's base URL, and its host resolves to a loopback
        // address.
        assertTrue(NetworkUtilsCode.FORGETPWD.startsWith(StandIns.server.baseUrl()));
        assertTrue(InetAddress.getByName(URI.create(NetworkUtilsCode.FORGETPWD).getHost()).isLoopbackAddress());
        // lastCode holds the new password mailed to this address. The account's stored MD5 must
        // now match it.
        String mailed = StandIns.server.lastCode("forgot@example.com");
        assertNotNull(mailed);
        assertEquals(Md5Util.md5(mailed), StandIns.server.account("forgot@example.com").pwd);
    }

    // ---------------------------------------------------------------- helpers

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads any TextView, EditText included, as a string.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The password kept for a remembered account, or null when it is not remembered. */
    private static String remembered(String email) {
        // Remembered accounts keep the email as their name, so it is compared with getName.
        for (User user : APP.getDataHelper(RuntimeEnvironment.getApplication()).queryOrders()) {
            if (email.equals(user.getName())) {
                return user.getPsw();
            }
        }
        return null;
    }

    /**
     * Index of the adapter row whose User name equals email. Throws an AssertionError naming the
     * email when no row has it.
     */
    private static int rowOf(ListView accounts, String email) {
        for (int i = 0; i < accounts.getAdapter().getCount(); i++) {
            if (email.equals(((User) accounts.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("not in the drop-down: " + email);
    }

    /**
     * Reads a string pref through the app's PrefsHelper, for example the saved token.
     */
    private static String pref(String key) {
        return PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).getString(key);
    }

    /**
     * Null while no dialog is showing, so a waitFor that compares a string with this stays false
     * until the dialog is up.
     */
    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView msg = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.tv_dialog_msg);
        return msg == null ? null : msg.getText().toString();
    }

    /**
     * Null for a missing or closed dialog. Otherwise returns the first ListView found in the
     * dialog window's view tree.
     */
    private static ListView listIn(Dialog dialog) {
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView());
    }

    /**
     * Searches depth-first in child order, so the first ListView found wins.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Asserts that the list has the row, clicks it and waits for the dialog to close, so the
     * caller sees the state after the choice.
     */
    private static void pick(Dialog dialog, int position) throws Exception {
        ListView list = listIn(dialog);
        assertTrue(list.getAdapter().getCount() > position);
        list.performItemClick(null, position, 0);
        StandIns.waitFor(() -> !dialog.isShowing());
    }
}
