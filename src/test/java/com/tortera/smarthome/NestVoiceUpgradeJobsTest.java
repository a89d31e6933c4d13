/*
 * Robolectric tests that drive the app's screens against the cloud server and device objects that
 * StandIns holds. They cover the voice-assistant help pages, Nest connection and rules, firmware
 * upgrades and Wi-Fi re-setup. Each test signs in its own account, builds an activity, clicks its
 * views, and follows each screen the activity starts through started() or open(). It then checks
 * the UI and the server's account and device records, which are read after the app has acted. The
 * static nextMac counter gives each plug it helps create its own MAC, and setUp calls
 * StandIns.start before every test.
 */
package com.tortera.smarthome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortera.smarthome.activity.AddNestActivity;
import com.tortera.smarthome.activity.AddNestWeekActivity;
import com.tortera.smarthome.activity.AlexaActivity;
import com.tortera.smarthome.activity.AmazonActivity;
import com.tortera.smarthome.activity.AssistantActivity;
import com.tortera.smarthome.activity.CreateNestRuleActivity;
import com.tortera.smarthome.activity.DeviceCheckUpgrade;
import com.tortera.smarthome.activity.GoogleVoiceActivity;
import com.tortera.smarthome.activity.NestActivity;
import com.tortera.smarthome.activity.SettingActivity;
import com.tortera.smarthome.activity.SetupActivity;
import com.tortera.smarthome.code.SettingCode;
import com.tortera.smarthome.code.checkstatus.CheckStatusBean;
import com.tortera.smarthome.code.nest.AwayCode;
import com.tortera.smarthome.util.PrefsHelper;
import com.tortera.smarthome.view.WeekShowView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import stubs.devices.DeviceStandIn;
import stubs.server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice-assistant help pages, Nest and its rules, firmware upgrades, Wi-Fi re-setup. */
@RunWith(RobolectricTestRunner.class)
public class NestVoiceUpgradeJobsTest {

    /**
     * Only ever incremented, so within one loading of this class each MAC built from it differs in
     * its last byte: 0x10 first, then 0x11, and so on.
     */
    private static int nextMac = 0x10;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so StandIns.server and StandIns.devices, which the helpers below
        // read, are prepared before any test body runs.
        StandIns.start();
    }

    // ------------------------------------------------------------------ helpers

    /** The main screen with the drawer opened by the title's menu button. */
    private static ThreeActivity drawer() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the menu button is clicked.
        ThreeActivity main = Robolectric.buildActivity(ThreeActivity.class).setup().get();
        main.findViewById(R.id.tv_main_menu).performClick();
        DrawerLayout drawer = main.findViewById(R.id.hdl_main_drawer);
        // The drawer slides open with a scroller. Each pass advances the main looper 16 ms, about
        // one frame. The loop stops as soon as the drawer reports open, or after 60 frames,
        // roughly one second.
        for (int frame = 0; frame < 60 && !drawer.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();   // what each drawn frame does; nothing draws under Robolectric
        }
        // Fails here if 60 frames were not enough, rather than letting a later tile click land on
        // a closed menu.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return main;
    }

    /**
     * Clicks the drawer grid item at position with a null view and id 0, which reaches the grid's
     * item-click listener as a tap would. The tests use 1 for Alexa and 3 for Nest.
     */
    private static void tile(Activity main, int position) {
        ((GridView) main.findViewById(R.id.gv_left_menu)).performItemClick(null, position, 0);
    }

    /** The next screen the activity started, checked to be cls. */
    private static Intent started(Activity from, Class<?> cls) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        StandIns.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so a later call on the same activity sees
        // only screens started after this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        // The started intent is handed to buildActivity so the new screen gets the extras the
        // previous one put in, such as nestAwayId in editRule.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** A plug bound to the account on the server (online there). */
    private static String plug(String token) throws Exception {
        // With nextMac at 0x10 this gives 0216B0C0D010 and leaves nextMac at 0x11.
        String mac = String.format("0216B0C0D0%02X", nextMac++);
        // The server records the device as online before the account binds it.
        StandIns.server.deviceOnline(mac, "plug");
        // The arguments after the path are name-value pairs: the account token and the MAC to
        // bind.
        StandIns.post("/plug/addWifiPlug", "token", token, "mac", mac);
        return mac;
    }

    /** What the host's browser does with a page the app opened. */
    private static String get(String url) throws Exception {
        // try-with-resources closes the response after the body is read. Each call builds its own
        // OkHttpClient.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    /** The host's part before a Nest test: the account authorised Nest, has a plug and maybe one rule. */
    private static CloudServer.Account nestAccount(String email, String ruleName) throws Exception {
        // The token returned by signing in is used by every server call below.
        String token = StandIns.signIn(email);
        plug(token);
        get(StandIns.server.baseUrl() + "/nest/authorize?token=" + token);
        // The tests read fields of this Account after the app acts, such as account.nest in
        // connectNestThroughTheAuthorisationPage, so it reflects later server changes.
        CloudServer.Account a = StandIns.server.account(email);
        if (ruleName != null) {
            // The rule uses the first structure's id and name, and binds the first item with state
            // and status 1 on all seven days, type home.
            StandIns.post("/nestCtr/addOrupdateNestAway", "token", token, "name", ruleName, "state", "1",
                    "structureName", a.structures.get(0)[1], "structure_id", a.structures.get(0)[0], "type", "home",
                    "week", "1111111", "nestAwayId", "",
                    "devices", "[{\"data\":\"" + a.items.get(0).id + "\",\"state\":\"1\",\"status\":\"1\",\"type\":2}]");
        }
        // When a rule was added, the tests expect the Nest list to hold two rows, with the rule at
        // position 1.
        return a;
    }

    /** Picks the first Nest home in the chooser that AddNestActivity opens by itself. */
    private static void pickHome() throws Exception {
        // The chooser is recognised by its list view id, so another dialog showing at that moment
        // is not taken for it.
        StandIns.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.lv_dialogTitleList_msg) != null;
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) d.findViewById(R.id.lv_dialogTitleList_msg)).performItemClick(null, 0, 0);
        // Choosing a row must close the chooser.
        assertFalse(d.isShowing());
    }

    /**
     * Waits until the adapter holds exactly rows items. populateItems then creates the child
     * views, since nothing lays out lists under Robolectric, so getChildAt works afterwards. With
     * rows set to 0, it only waits for the list to empty.
     */
    private static ListView laidOut(Activity activity, int id, int rows) throws Exception {
        ListView list = activity.findViewById(id);
        StandIns.waitFor(() -> list.getAdapter().getCount() == rows);
        shadowOf(list).populateItems();
        return list;
    }

    /** Pen on the rule row, then a choice in the bottom popup. */
    private static void penChoice(NestActivity nest, int choiceId) throws Exception {
        // Two rows put the rule at child 1, the row whose pen is clicked.
        ListView list = laidOut(nest, R.id.lv_nest_list, 2);
        list.getChildAt(1).findViewById(R.id.iv_itemNest_pen).performClick();
        // The pen opens a PopupWindow, reached through the application's shadow. In these tests
        // btn_camera edits the rule, btn_photo deletes it and btn_cancel closes the choices.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(choiceId).performClick();
    }

    private static void confirm() {
        // Uses the most recent alert dialog, so it must be called right after the click that
        // showed the confirmation.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_yes).performClick();
    }

    /** Page by page, as a user swipes (the guide reuses four page views). */
    private static void swipeTo(ViewPager pager, int last) {
        // Each step idles the looper one second so the page change settles before the next one.
        // Afterwards the pager's children hold the pages around last.
        for (int page = 1; page <= last; page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Reads only the pager's current child views, which are reused. It returns texts of pages near
     * the current item, not of all pages, and skips hidden text views.
     */
    private static List<String> pageTexts(ViewPager pager, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView t = pager.getChildAt(i).findViewById(id);
            if (t.getVisibility() == View.VISIBLE) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Checks that position still carries the expected label before clicking, so a reordered
     * settings list fails here instead of opening the wrong screen.
     */
    private static SettingActivity settingsRow(int position, int label) {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.lv_setting_list);
        assertEquals(settings.getString(label), ((SettingCode) rows.getAdapter().getItem(position)).getTitle());
        rows.performItemClick(null, position, 0);
        return settings;
    }

    // ------------------------------------------------------------------ voice assistants

    @Test
    public void alexaHelpPages() throws Exception {
        StandIns.signIn("voice49@example.com");
        ThreeActivity main = drawer();
        tile(main, 1);
        AlexaActivity alexa = open(main, AlexaActivity.class);

        alexa.findViewById(R.id.ll_alexa_one).performClick();
        AmazonActivity guide = open(alexa, AmazonActivity.class);
        ViewPager pager = guide.findViewById(R.id.viewPager1);
        // Ten pages, but only the first page's text is checked before swiping, since the pager
        // holds just the pages near the current one.
        assertEquals(10, pager.getAdapter().getCount());
        assertTrue(pageTexts(pager, R.id.tv_viewpager_msg).contains(guide.getString(R.string.alexaHelp1)));
        // Index 9 is the last of the ten pages.
        swipeTo(pager, 9);
        assertTrue(pageTexts(pager, R.id.tv_viewpager_msg).contains(guide.getString(R.string.alexaHelp10)));
        // On the last page exactly one child shows the second text view, and it holds alexaHelp11.
        assertEquals(java.util.Collections.singletonList(guide.getString(R.string.alexaHelp11)), pageTexts(pager, R.id.tv_viewpager_msg2));

        alexa.findViewById(R.id.ll_alexa_two).performClick();
        GoogleVoiceActivity voice = open(alexa, GoogleVoiceActivity.class);
        assertEquals(voice.getString(R.string.AfterPairing),
                ((TextView) voice.findViewById(R.id.tv_googleVoice_msg1)).getText().toString());
    }

    @Test
    public void googleAssistantHelpPages() throws Exception {
        StandIns.signIn("voice50@example.com");
        ThreeActivity main = drawer();
        main.findViewById(R.id.tv_left_google).performClick();
        AssistantActivity assistant = open(main, AssistantActivity.class);

        assistant.findViewById(R.id.ll_alexa_one).performClick();
        AmazonActivity guide = open(assistant, AmazonActivity.class);
        ViewPager pager = guide.findViewById(R.id.viewPager1);
        // Eight pages for the Google guide, so swiping to index 7 below reaches the last one.
        assertEquals(8, pager.getAdapter().getCount());
        assertTrue(pageTexts(pager, R.id.tv_viewpager_msg).contains(guide.getString(R.string.googleHelp1)));
        swipeTo(pager, 7);
        TextView last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView t = pager.getChildAt(i).findViewById(R.id.tv_viewpager_msg);
            if (t.getText().toString().equals(guide.getString(R.string.googleHelp8))) {
                last = t;
            }
        }
        // The last help text must be drawn underlined and anti-aliased, checked flag by flag on
        // its paint.
        assertTrue((last.getPaint().getFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertTrue((last.getPaint().getFlags() & Paint.ANTI_ALIAS_FLAG) != 0);

        assistant.findViewById(R.id.ll_alexa_two).performClick();
        GoogleVoiceActivity voice = open(assistant, GoogleVoiceActivity.class);
        assertEquals(voice.getString(R.string.AfterPairingGoogle),
                ((TextView) voice.findViewById(R.id.tv_googleVoice_msg1)).getText().toString());
    }

    // ------------------------------------------------------------------ Nest

    @Test
    public void connectNestThroughTheAuthorisationPage() throws Exception {
        StandIns.signIn("nest51@example.com");
        CloudServer.Account account = StandIns.server.account("nest51@example.com");
        ThreeActivity main = drawer();
        tile(main, 3);
        // Before Nest is authorised, the Nest tile starts a browser view intent instead of a
        // screen of the app.
        StandIns.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Nothing is connected until the page itself is fetched.
        assertFalse(account.nest);

        // get() fetches the page URL as the host's browser would. The server sets account.nest
        // while serving it.
        assertTrue(get(page.getDataString()).contains("Nest is connected"));
        assertTrue(account.nest);

        // With Nest now connected, the same tile opens NestActivity.
        tile(main, 3);
        NestActivity nest = open(main, NestActivity.class);
        // No rules yet: the Nest screen goes on to create the first one.
        started(nest, CreateNestRuleActivity.class);
    }

    @Test
    public void createLeaveHomeRule() throws Exception {
        CloudServer.Account account = nestAccount("nest52@example.com", null);
        // Kept as a controller so the screen can later be taken through stop and restart.
        ActivityController<NestActivity> nestScreen = Robolectric.buildActivity(NestActivity.class).setup();
        NestActivity nest = nestScreen.get();
        started(nest, CreateNestRuleActivity.class);   // opened by itself for the first rule
        nest.findViewById(R.id.iv_base_right).performClick();
        CreateNestRuleActivity create = open(nest, CreateNestRuleActivity.class);
        create.findViewById(R.id.ll_alexa_two).performClick();
        AddNestActivity add = open(create, AddNestActivity.class);

        pickHome();
        View row = laidOut(add, R.id.lv_addNest_list, 1).getChildAt(0);
        row.findViewById(R.id.cb_scene_check).performClick();
        row.findViewById(R.id.cb_scene_onOff).performClick();
        add.findViewById(R.id.btn_addNest_next).performClick();
        Intent weekIntent = started(add, AddNestWeekActivity.class);
        AddNestWeekActivity week = Robolectric.buildActivity(AddNestWeekActivity.class, weekIntent).setup().get();
        ((EditText) week.findViewById(R.id.et_addNestWeek_Name)).setText("Leaving");
        week.findViewById(R.id.btn_addNestWeek_next).performClick();
        // Saving ends with the week screen finishing.
        StandIns.waitFor(week::isFinishing);

        // The account had no rules before, so this is the one just saved.
        CloudServer.Scene rule = account.nestRules.values().iterator().next();
        assertEquals("Leaving", rule.name);
        // The new rule is away, unlike the home rule that nestAccount creates.
        assertEquals("away", rule.type);
        assertEquals("Home", rule.structureName);
        assertEquals("1111111", rule.week);
        assertEquals(1, rule.members.get(account.items.get(0).id).sw);

        // Hands AddNestActivity the week screen's OK result, which no real activity stack delivers
        // here. The next line checks that this result finishes it.
        shadowOf(add).receiveResult(weekIntent, Activity.RESULT_OK, null);
        assertTrue(add.isFinishing());
        // Stop, restart and resume the Nest screen as a return to it would, then expect it to list
        // two rows, the new rule at position 1.
        nestScreen.pause().stop().restart().resume();
        ListView list = laidOut(nest, R.id.lv_nest_list, 2);
        assertEquals("Leaving", ((AwayCode) list.getAdapter().getItem(1)).getAwayBean().getName());
    }

    @Test
    public void editRule() throws Exception {
        CloudServer.Account account = nestAccount("nest53@example.com", "Arriving");
        // The id of the only rule, which the edit intent must carry as nestAwayId.
        int id = account.nestRules.keySet().iterator().next();
        NestActivity nest = Robolectric.buildActivity(NestActivity.class).setup().get();
        WeekShowView days = laidOut(nest, R.id.lv_nest_list, 2).getChildAt(1).findViewById(R.id.wsv_itemNest_week);
        // checkState is a private field read by reflection. 0x7F sets seven bits, one per day,
        // matching week 1111111.
        assertEquals((byte) 0x7F, (byte) ReflectionHelpers.getField(days, "checkState"));   // every day shown
        penChoice(nest, R.id.btn_camera);
        Intent edit = started(nest, AddNestActivity.class);
        assertEquals(id, edit.getIntExtra("nestAwayId", -1));
        AddNestActivity add = Robolectric.buildActivity(AddNestActivity.class, edit).setup().get();

        pickHome();
        View row = laidOut(add, R.id.lv_addNest_list, 1).getChildAt(0);
        // The rule's existing plug comes back already ticked.
        assertTrue(((CheckBox) row.findViewById(R.id.cb_scene_check)).isChecked());
        row.findViewById(R.id.cb_scene_onOff).performClick();   // the plug now goes off
        add.findViewById(R.id.btn_addNest_next).performClick();
        AddNestWeekActivity week = open(add, AddNestWeekActivity.class);
        EditText name = week.findViewById(R.id.et_addNestWeek_Name);
        assertEquals("Arriving", name.getText().toString());
        name.setText("Back home");
        // Unticking Sunday clears the last digit of the week string.
        week.findViewById(R.id.cb_off_box1).performClick();     // not on Sundays
        week.findViewById(R.id.btn_addNestWeek_next).performClick();
        StandIns.waitFor(week::isFinishing);

        CloudServer.Scene rule = account.nestRules.get(id);
        // Still one rule under the same id, so the edit updated the rule in place.
        assertEquals(1, account.nestRules.size());
        assertEquals("Back home", rule.name);
        assertEquals("home", rule.type);
        assertEquals("1111110", rule.week);   // Monday first, Sunday last
        assertEquals(0, rule.members.get(account.items.get(0).id).sw);
    }

    @Test
    public void deleteTheLastRule() throws Exception {
        CloudServer.Account account = nestAccount("nest54@example.com", "Arriving");
        NestActivity nest = Robolectric.buildActivity(NestActivity.class).setup().get();
        // Cancel comes first. The second penChoice opens a fresh popup on the same row.
        penChoice(nest, R.id.btn_cancel);   // the user changes their mind first: the choices close
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // btn_photo asks to delete the rule, and confirm() accepts.
        penChoice(nest, R.id.btn_photo);
        confirm();
        StandIns.waitFor(account.nestRules::isEmpty);
        // With zero rows expected, this only waits for the list to empty.
        laidOut(nest, R.id.lv_nest_list, 0);
        assertEquals(nest.getString(R.string.Successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disconnectNest() throws Exception {
        CloudServer.Account account = nestAccount("nest55@example.com", "Arriving");
        NestActivity nest = Robolectric.buildActivity(NestActivity.class).setup().get();
        laidOut(nest, R.id.lv_nest_list, 2);
        nest.findViewById(R.id.btn_nest_disconnect).performClick();
        confirm();
        StandIns.waitFor(nest::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();   // the toast is posted before finish()
        assertFalse(account.nest);
        // Disconnecting also removes every Nest rule the account had on the server.
        assertTrue(account.nestRules.isEmpty());
        assertEquals(nest.getString(R.string.Successful), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ firmware

    @Test
    public void upgradeOneDeviceThenAll() throws Exception {
        String token = StandIns.signIn("upgrade56@example.com");
        CloudServer.Device first = StandIns.server.devices.get(plug(token));
        CloudServer.Device second = StandIns.server.devices.get(plug(token));
        // Row 9 must be the software update entry.
        SettingActivity settings = settingsRow(9, R.string.SoftwareUpdate);
        DeviceCheckUpgrade upgrade = open(settings, DeviceCheckUpgrade.class);
        // One row for each of the two bound plugs.
        ListView list = laidOut(upgrade, R.id.lv_checkUpgrade_list, 2);
        Button all = upgrade.findViewById(R.id.btn_checkUpgrade_update);
        assertTrue(all.isEnabled());

        // Upgrades only the first row's device.
        list.getChildAt(0).findViewById(R.id.btn_checkDevice_update).performClick();
        CheckStatusBean row = (CheckStatusBean) list.getAdapter().getItem(0);
        // The row counts as done when its status returns to 0. The next line checks it now reports
        // 1.0.1.
        StandIns.waitFor(() -> row.getStatus() == 0);
        assertEquals("1.0.1", row.getNowVer());
        assertEquals(upgrade.getString(R.string.Update), all.getText().toString());
        // upgradeUntil is set only on a device that received an upgrade, so the second plug stays
        // at 0 until the all button is used.
        assertNotEquals(0, first.upgradeUntil);
        assertEquals(0, second.upgradeUntil);

        all.performClick();
        // The all button ends with the Successful toast, after which the second plug has been
        // upgraded too.
        StandIns.waitFor(() -> upgrade.getString(R.string.Successful).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(0, second.upgradeUntil);
        assertEquals("1.0.1", second.target);
    }

    @Test
    public void upgradeAlreadyRunningIsCheckedAgainLater() throws Exception {
        String token = StandIns.signIn("upgrade127@example.com");
        CloudServer.Device device = StandIns.server.devices.get(plug(token));
        // Saved so the usual duration can be put back once the long upgrade is over.
        long usual = StandIns.server.upgradeMillis;
        StandIns.server.upgradeMillis = 60000;     // still running once the screens below are open, however busy the machine
        StandIns.post("/user/updateDeviceFirmware", "token", token);   // started from another phone
        SettingActivity settings = settingsRow(9, R.string.SoftwareUpdate);
        DeviceCheckUpgrade upgrade = open(settings, DeviceCheckUpgrade.class);
        Button all = upgrade.findViewById(R.id.btn_checkUpgrade_update);
        String update = upgrade.getString(R.string.Update);
        // While an upgrade runs, the all button reads Update followed by three dots and is
        // disabled.
        StandIns.waitFor(() -> all.getText().toString().equals(update + "..."));
        assertFalse(all.isEnabled());

        // Moves the server clock by the whole upgrade duration, so the upgrade counts as finished
        // without real waiting.
        StandIns.server.advanceClock(StandIns.server.upgradeMillis);
        StandIns.server.upgradeMillis = usual;
        // Ten seconds of looper time let the screen check the devices again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ListView list = laidOut(upgrade, R.id.lv_checkUpgrade_list, 1);
        // The label is posted after the rows, so it may land a looper turn later.
        StandIns.waitFor(() -> update.equals(all.getText().toString()));
        assertEquals("1.0.1", device.version);
        assertEquals("1.0.1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_checkDevice_ver)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_checkDevice_info).getVisibility());
    }

    // ------------------------------------------------------------------ Wi-Fi re-setup

    @Test
    public void resendHomeWifiWithSmartLink() throws Exception {
        StandIns.signIn("wifi57@example.com");
        // Built like plug()'s MACs but differing in the fifth byte, so these never match a plug
        // bound through plug().
        String mac = String.format("0216B0C0D1%02X", nextMac++);
        // A new, unconfigured plug on the device side, plus a home network with a known password
        // for it to join.
        DeviceStandIn.Device device = StandIns.devices.addNewDevice(DeviceStandIn.Kind.PLUG, mac);
        StandIns.devices.addWifiNetwork("Home16", "home-pass");
        SettingActivity settings = settingsRow(10, R.string.InternetSetup);
        SetupActivity setup = open(settings, SetupActivity.class);

        ((EditText) setup.findViewById(R.id.et_setup_ssid)).setText("Home16");
        ((EditText) setup.findViewById(R.id.et_setup_psw)).setText("home-pass");
        // Ticks the save-password box, which the stored wifiName and wifiPsw checks below rely on.
        setup.findViewById(R.id.tv_setup_savePsw).performClick();
        setup.findViewById(R.id.btn_setup_ok).performClick();
        StandIns.waitFor(() -> setup.getString(R.string.Success).equals(ShadowToast.getTextOfLatestToast()));

        // The plug joined Home16 and is online on the server.
        assertTrue(device.isConfigured());
        assertEquals("Home16", device.getSsid());
        assertTrue(StandIns.server.devices.get(mac).online);
        assertEquals("Home16", PrefsHelper.getInstance(setup).getString("wifiName"));
        assertEquals("home-pass", PrefsHelper.getInstance(setup).getString("wifiPsw"));
    }

    @Test
    public void wifiSetUpThatNoDeviceAnswersTimesOut() throws Exception {
        StandIns.signIn("wifi57t@example.com");
        DeviceStandIn.Device device = StandIns.devices.addNewDevice(DeviceStandIn.Kind.PLUG,
                String.format("0216B0C0D1%02X", nextMac++));
        StandIns.devices.addWifiNetwork("Home16t", "home-pass");
        SetupActivity setup = open(settingsRow(10, R.string.InternetSetup), SetupActivity.class);

        ((EditText) setup.findViewById(R.id.et_setup_ssid)).setText("Home16t");
        ((EditText) setup.findViewById(R.id.et_setup_psw)).setText("wrong-pass");
        setup.findViewById(R.id.btn_setup_ok).performClick();
        // Sixty-one seconds of looper time carry the setup past its wait, with no device able to
        // join using the wrong password.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The dialog is found by its text anywhere in its view tree, not by a layout id.
        StandIns.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && hasText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                        setup.getString(R.string.CannotConnect)));
        // A wrong password leaves the plug unconfigured.
        assertFalse(device.isConfigured());
    }

    /**
     * Depth-first search of view and its children for a TextView whose text equals text exactly.
     * It returns true at the first match and false when nothing matches.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
