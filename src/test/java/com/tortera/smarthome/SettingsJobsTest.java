/*
 * Drives the settings screen end to end under Robolectric. Each test signs in through StandIns,
 * builds an activity, clicks list rows or dialog buttons, and then checks two things: device state
 * (toasts, started intents, preferences, clipboard) and the account record kept by
 * StandIns.server. A click that starts an activity only records an intent, so the next helper
 * builds each following screen from that intent and a chain of screens is created by the test in
 * order. Row text is always read back through the list adapter, so the checks see the adapter's
 * data at the moment of each call.
 */
package com.tortera.smarthome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.activity.ChangePasswordActivity;
import com.tortera.smarthome.activity.ContactUsActivity;
import com.tortera.smarthome.activity.EnergyCostActivity;
import com.tortera.smarthome.activity.InviteNewAccount;
import com.tortera.smarthome.activity.InvitePowwowAccount;
import com.tortera.smarthome.activity.LoginActivity;
import com.tortera.smarthome.activity.SettingActivity;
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

import stubs.server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Settings screen (from the drawer or opened itself) against the server
 * stand-in and the Facebook stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @After
    public void clearFacebook() {
        // JUnit runs this after every test, failing ones included, so whatever
        // StandIns.clearFacebook resets never carries over into the next test.
        StandIns.clearFacebook();
    }

    @Test
    public void changePasswordFromDrawer() throws Exception {
        StandIns.signIn("chpw@example.com");
        ThreeActivity main = Robolectric.buildActivity(ThreeActivity.class).setup().get();
        // The menu is opened first and the settings entry tapped second; that tap only records an
        // intent, which next then turns into a running SettingActivity.
        main.findViewById(R.id.tv_main_menu).performClick();
        main.findViewById(R.id.tv_left_setting).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        // The row is found by its title rather than a fixed index, so a reordered settings list
        // does not break the test.
        clickRow(settings, position(settings, R.string.ChangePassword));
        ChangePasswordActivity change = next(settings, ChangePasswordActivity.class);
        type(change, R.id.et_changePsw_current, "secret1");
        type(change, R.id.et_changePsw_new, "secret7");
        type(change, R.id.et_changePsw_confirm, "secret7");
        change.findViewById(R.id.btn_changePsw_update).performClick();
        // The activity finishes only after the update has gone through, so waiting on isFinishing
        // covers the server round trip.
        StandIns.waitFor(change::isFinishing);
        shadowOf(android.os.Looper.getMainLooper()).idle();   // the toast is posted before finish()
        // After the idle, the toast posted before finish is visible to ShadowToast.
        assertEquals(change.getString(R.string.Success), ShadowToast.getTextOfLatestToast());
        // The server keeps the MD5 of the password, so the expectation hashes the same plain text
        // with Md5Util.
        assertEquals(Md5Util.md5("secret7"), StandIns.server.account("chpw@example.com").pwd);
    }

    @Test
    public void linkFacebookToEmailLogin() throws Exception {
        StandIns.signIn("link@example.com");
        // The id and name go into system properties before the screen is built.
        facebook("fb-link-1", "Lin");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The inner ll_setting_third view of row 0 is clicked directly rather than the list item.
        rowView(settings, 0).findViewById(R.id.ll_setting_third).performClick();
        // The stored bindState changes first and the row title follows, so the two waits run in
        // that order; each read of the title builds the row again from the adapter.
        StandIns.waitFor(() -> PrefsHelper.getInstance(settings).getInt("bindState") == 1);
        StandIns.waitFor(() -> settings.getString(R.string.UnbindFB).equals(row(settings, 0, R.id.tv_setting_title)));
        assertEquals("fb-link-1", StandIns.server.account("link@example.com").fbId);
    }

    @Test
    public void unlinkFacebookGoesBackToLogin() throws Exception {
        String token = StandIns.signIn("unlink@example.com");
        // The account is bound on the server and bindState is set locally, so the screen opens
        // already bound and row 0 reads UnbindFB.
        StandIns.post("/facebook/bindFacebook", "token", token, "id", "fb-unlink-1");
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putInt("bindState", 1);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(settings.getString(R.string.UnbindFB), row(settings, 0, R.id.tv_setting_title));
        clickRow(settings, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_yes).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns it.
        StandIns.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);

        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // pref returns an empty string here, which is how a signed-out token shows up.
        assertEquals("", pref("token"));
        assertEquals("", StandIns.server.account("unlink@example.com").fbId);
    }

    @Test
    public void createEmailAccountForFacebookLogin() throws Exception {
        // No email sign-in comes first, so the account exists only through the Facebook login and
        // row 0 offers CreatePowwowAccount.
        facebookSignIn("fb-invite-1", "Ivy");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(settings.getString(R.string.CreatePowwowAccount), row(settings, 0, R.id.tv_setting_title));
        clickRow(settings, 0);
        InviteNewAccount invite = next(settings, InviteNewAccount.class);
        type(invite, R.id.et_register_email, "ivy@example.com");
        invite.findViewById(R.id.tv_register_sendCode).performClick();
        // The code comes from the server's lastCode record, and the wait ends once the server has
        // issued a code for that address.
        StandIns.waitFor(() -> StandIns.server.lastCode("ivy@example.com") != null);
        type(invite, R.id.et_register_email_verification, StandIns.server.lastCode("ivy@example.com"));
        type(invite, R.id.et_register_full_name, "Ivy");
        type(invite, R.id.et_register_psw, "secret5");
        invite.findViewById(R.id.btn_register_register).performClick();
        // dialogText is null until a dialog is showing, and the resource string sits on the left
        // of equals, so this check never throws while it waits.
        StandIns.waitFor(() -> invite.getString(R.string.InvitedPeople).equals(dialogText()));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_no).performClick();

        assertTrue(invite.isFinishing());
        assertEquals(1, PrefsHelper.getInstance(invite).getInt("bindState"));
        CloudServer.Account account = StandIns.server.account("ivy@example.com");
        assertEquals("fb-invite-1", account.fbId);
        assertEquals(Md5Util.md5("secret5"), account.pwd);
    }

    @Test
    public void attachExistingEmailAccountToFacebookLogin() throws Exception {
        StandIns.signIn("attach@example.com");
        facebookSignIn("fb-attach-1", "Ada");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        clickRow(settings, 0);
        InviteNewAccount invite = next(settings, InviteNewAccount.class);
        // tv_base_right on the invite screen leads to InvitePowwowAccount, the path for an account
        // that already exists.
        invite.findViewById(R.id.tv_base_right).performClick();
        InvitePowwowAccount existing = next(invite, InvitePowwowAccount.class);
        type(existing, R.id.et_login_email, "attach@example.com");
        type(existing, R.id.et_login_psw, "secret1");
        existing.findViewById(R.id.btn_login_login).performClick();
        StandIns.waitFor(() -> existing.getString(R.string.InvitedPeople).equals(dialogText()));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_no).performClick();

        assertTrue(existing.isFinishing());
        CloudServer.Account account = StandIns.server.account("attach@example.com");
        assertEquals("fb-attach-1", account.fbId);
        // The device's token must resolve to the same server account that now carries the Facebook
        // id.
        assertEquals(account, StandIns.server.accountOfToken(pref("token")));
        assertEquals(1, PrefsHelper.getInstance(existing).getInt("bindState"));
    }

    @Test
    public void signOutOpensLoginWithTheAccount() throws Exception {
        String token = StandIns.signIn("signout@example.com");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The test treats the last adapter row as the sign-out row.
        int last = settings.<ListView>findViewById(R.id.lv_setting_list).getAdapter().getCount() - 1;
        rowView(settings, last).findViewById(R.id.ll_setting_third).performClick();
        StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_yes).performClick();

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen gets the signed-out email as the "email" extra, while both the token
        // and email preferences are emptied.
        assertEquals("signout@example.com", next.getStringExtra("email"));
        assertTrue(settings.isFinishing());
        assertEquals("", pref("token"));
        assertEquals("", pref("email"));
    }

    @Test
    public void changeTimeZone() throws Exception {
        StandIns.signIn("zone@example.com");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int zoneRow = position(settings, R.string.TimeZone);
        // The zone row's message fills in asynchronously, so the test waits for it before
        // clicking.
        StandIns.waitFor(() -> !row(settings, zoneRow, R.id.tv_setting_msg).isEmpty());
        clickRow(settings, zoneRow);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's content view is the ListView of zones; picking position 6 both closes the
        // dialog and updates the account.
        ListView zones = (ListView) shadowOf(dialog).getView();
        zones.performItemClick(null, 6, 0);   // (GMT+08:00) Beijing
        StandIns.waitFor(() -> "(GMT+08:00) Beijing".equals(row(settings, zoneRow, R.id.tv_setting_msg)));
        assertTrue(!dialog.isShowing());
        // The server stores the zone id, while the row shows the display label.
        assertEquals("Asia/Shanghai", StandIns.server.account("zone@example.com").timeZone);
    }

    @Test
    public void setEnergyPriceAndCurrency() throws Exception {
        StandIns.signIn("energy@example.com");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int costRow = position(settings, R.string.EnergyCost);
        // The test waits for the account's starting price to appear before opening the editor.
        StandIns.waitFor(() -> "$0.15/kWh".equals(row(settings, costRow, R.id.tv_setting_msg)));
        clickRow(settings, costRow);
        // Robolectric does not route results between activities that were built separately. The
        // request is captured here and the result is handed back by hand with receiveResult below.
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        EnergyCostActivity cost = Robolectric.buildActivity(EnergyCostActivity.class, started.intent).setup().get();
        assertEquals("0.15", ((TextView) cost.findViewById(R.id.et_EnergyCost_msg)).getText().toString());
        cost.findViewById(R.id.tv_EnergyCost_symbol).performClick();
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 1, 0);   // £
        type(cost, R.id.et_EnergyCost_msg, "0.2");
        cost.findViewById(R.id.tv_base_right).performClick();
        StandIns.waitFor(cost::isFinishing);

        CloudServer.Account account = StandIns.server.account("energy@example.com");
        // The stored countryCode follows from the currency item picked at position 1.
        assertEquals(826, account.countryCode);
        // The price is a float, so it is compared with a small tolerance.
        assertEquals(0.2f, account.price, 0.0001f);
        shadowOf(settings).receiveResult(started.intent, shadowOf(cost).getResultCode(), shadowOf(cost).getResultIntent());
        StandIns.waitFor(() -> "\u00A30.2/kWh".equals(row(settings, costRow, R.id.tv_setting_msg)));
        assertEquals("\u00A3", pref("unit"));
    }

    @Test
    public void contactUsCopiesSupportAddress() throws Exception {
        StandIns.signIn("contact@example.com");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        clickRow(settings, position(settings, R.string.ContactUs));
        ContactUsActivity contact = next(settings, ContactUsActivity.class);
        TextView address = contact.findViewById(R.id.tv_contactUs_url);
        address.performClick();
        // Clicking the address opens a popup, and clicking that popup's content view copies the
        // text and dismisses it.
        PopupWindow copy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        copy.getContentView().performClick();
        StandIns.waitFor(() -> contact.getString(R.string.Success).equals(ShadowToast.getTextOfLatestToast()));
        ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address.getText().toString(), clipboard.getText().toString());
        assertTrue(!copy.isShowing());
    }

    // ---------------------------------------------------------------- helpers

    private static void facebook(String id, String name) {
        // These are JVM-wide system properties, not scoped to one test.
        System.setProperty("facebook.id", id);
        System.setProperty("facebook.name", name);
    }

    /** The host's part: a first Facebook login on the server, left on the device as LoginActivity leaves it. */
    private static void facebookSignIn(String id, String name) throws Exception {
        // The login reply is parsed as JSON, and the token sits under data.token.
        String token = JSONObject.parseObject(StandIns.post("/facebook/login", "id", id, "name", name))
                .getJSONObject("data").getString("token");
        Context context = RuntimeEnvironment.getApplication();
        APP.saveToken(context, token);
        PrefsHelper.getInstance(context).putString("name", name);
        // An empty email and bindState 0 leave the device in a Facebook-only, unbound state, which
        // the invite tests start from.
        PrefsHelper.getInstance(context).putString("email", "");
        PrefsHelper.getInstance(context).putInt("bindState", 0);
        PrefsHelper.getInstance(context).putInt("LoginType", 2);
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the recorded intent, so a second call moves on to the
        // next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent passes its extras on to the new activity.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static View rowView(SettingActivity settings, int position) {
        ListView list = settings.findViewById(R.id.lv_setting_list);
        // Passing null as the recycled view asks the adapter for the view at that position; the
        // result is not attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String row(SettingActivity settings, int position, int id) {
        return ((TextView) rowView(settings, position).findViewById(id)).getText().toString();
    }

    /** The position of the row titled with the given string. */
    private static int position(SettingActivity settings, int title) {
        // A linear scan over every row in which the first match wins; if no title matches, an
        // AssertionError names the missing title.
        int count = settings.<ListView>findViewById(R.id.lv_setting_list).getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            if (settings.getString(title).equals(row(settings, i, R.id.tv_setting_title))) {
                return i;
            }
        }
        throw new AssertionError("no row " + settings.getString(title));
    }

    private static void clickRow(SettingActivity settings, int position) {
        ListView list = settings.findViewById(R.id.lv_setting_list);
        // The position is passed as both the item position and its id.
        list.performItemClick(rowView(settings, position), position, position);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String pref(String key) {
        // Reads through the application context, so values written by any activity in the test are
        // visible here.
        return PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).getString(key);
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog exists or the latest one is hidden, so waits keep polling
        // until a visible dialog shows its message.
        TextView msg = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.tv_dialog_msg);
        return msg == null ? null : msg.getText().toString();
    }
}
