/*
 * Robolectric tests that walk the device-adding flows from ThreeActivity's add button. They cover
 * the access-point set-up of plugs and bulbs, a power strip with a typed and a scanned serial,
 * naming a bulb group, taking over a plug bound to another account, the help pages and the product
 * survey. StandIns.devices provides devices and Wi-Fi networks; StandIns.server holds the accounts
 * and bound devices the tests check. run advances the main looper in fixed steps while sleeping in
 * real time, so timers on the looper and answers from other threads both progress. Every activity
 * built goes into controllers and is shut down after the test, and devices left unconfigured are
 * made unreachable.
 */
package com.tortera.smarthome;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.activity.AddDeviceActivity;
import com.tortera.smarthome.activity.AddLightChangeNameActivity;
import com.tortera.smarthome.activity.AddLightFailActivity;
import com.tortera.smarthome.activity.ConfiguredActivity;
import com.tortera.smarthome.activity.DeviceAddPointingActivity;
import com.tortera.smarthome.activity.GeneralizeActivity;
import com.tortera.smarthome.activity.GreenLightExplainActivity;
import com.tortera.smarthome.activity.LightHelpActivity;
import com.tortera.smarthome.activity.LoginActivity;
import com.tortera.smarthome.activity.RegisterActivity;
import com.tortera.smarthome.activity.SmartPlugHelpActivity;
import com.tortera.smarthome.fragment.OneFragment;
import com.tortera.smarthome.fragment.TwoFragment;
import com.tortera.smarthome.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.devices.DeviceStandIn;
import stubs.server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding plugs, strips and bulbs from the main screen, the help pages and the product page. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest {

    /**
     * Every controller built by start, mainScreen or a test, kept in build order. tearDown takes
     * each one through pause, stop and destroy.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        APP.delToken(); // a fresh app process: no token cached from an earlier test's account
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        // New devices a test left waiting for set-up must not answer the next test's access point.
        for (DeviceStandIn.Device d : StandIns.devices.devices()) {
            if (!d.isConfigured()) {
                d.setReachable(false);
            }
        }
    }

    @Test
    public void addMiniPlugThroughItsAccessPoint() throws Exception {
        StandIns.signIn("plug12@example.com");
        // The home network and its password are what the plug must be given.
        StandIns.devices.addWifiNetwork("Home12a", "pw-12a-secret");
        // A new plug that has not yet been set up.
        DeviceStandIn.Device plug = StandIns.devices.addNewDevice(DeviceStandIn.Kind.PLUG);
        // The phone starts on the home network, which the set-up later offers back.
        StandIns.joinWifi("Home12a");

        ActivityController<ThreeActivity> main = mainScreen();
        // Category 1 takes the plug row of the device list.
        Activity pointing = apSetUp(main, 1, "Home12a", "pw-12a-secret");
        // Step 20 keeps the looper near real pace until the plug is online, so the app's timers do
        // not run out first. Step 100 then lets the remaining steps pass faster.
        run(() -> online(plug), 20);
        run(pointing::isFinishing, 100);

        assertEquals(text(R.string.Successful), ShadowToast.getTextOfLatestToast());
        assertEquals("Home12a", plug.getSsid());
        // The server has bound the plug's MAC to the signed-in account.
        assertEquals("plug12@example.com", StandIns.server.devices.get(plug.getMac()).owner.email);
        // The main screen is restarted so its device tab reloads.
        backTo(main);
        run(() -> tabRows(main.get(), OneFragment.class).contains("Smart Plug"), 20);
    }

    /** The app's own requests from registering to a plug it bound, listed in tab 1. */
    @Test
    public void registerLogInAndSeeThePlugBound() throws Exception {
        String email = "new12@example.com";
        // Started through start so that tearDown also closes it.
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.btn_login_register).performClick();
        // This test does not hand the register result back. It fills in the login screen itself
        // afterwards.
        Intent registering = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = start(RegisterActivity.class, registering);
        ((EditText) register.findViewById(R.id.et_register_email)).setText(email);
        register.findViewById(R.id.tv_register_sendCode).performClick();
        // The app's answer to the code request is a dialog; closing it, the user goes on.
        run(() -> ShadowDialog.getLatestDialog() != null && dialogText(ShadowDialog.getLatestDialog()).contains(text(R.string.SendCodeOK)), 20);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no).performClick();
        ((EditText) register.findViewById(R.id.et_register_email_verification)).setText(StandIns.server.lastCode(email));
        ((EditText) register.findViewById(R.id.et_register_full_name)).setText("New Tester");
        ((EditText) register.findViewById(R.id.et_register_psw)).setText("secret12");
        ((EditText) register.findViewById(R.id.et_register_psw_confirm)).setText("secret12");
        // A raw ACTION_DOWN at (0, 0) opens the time-zone list. The wait below is for a dialog
        // that holds a ListView.
        register.findViewById(R.id.et_register_time_zone).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        run(() -> ShadowDialog.getLatestDialog() != null && findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null, 20);
        ListView zones = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Picks row 1, passing a row view built by the adapter as the clicked view.
        zones.performItemClick(zones.getAdapter().getView(1, null, zones), 1, 1);
        register.findViewById(R.id.btn_register_register).performClick();
        run(() -> ShadowDialog.getLatestDialog() != null && dialogText(ShadowDialog.getLatestDialog()).contains(text(R.string.RegisteredOK)), 20);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no).performClick();
        // The register screen finishes and the server holds the account before the test logs in
        // with it.
        assertTrue(register.isFinishing());
        assertNotNull(StandIns.server.account(email));

        ((EditText) login.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_login_psw)).setText("secret12");
        login.findViewById(R.id.btn_login_login).performClick();
        run(() -> shadowOf(login).peekNextStartedActivity() != null, 20);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ThreeActivity.class.getName(), next.getComponent().getClassName());
        // ThreeActivity is built from the intent the login screen sent, and is tracked for
        // tearDown.
        ActivityController<ThreeActivity> main = Robolectric.buildActivity(ThreeActivity.class, next).setup();
        controllers.add(main);

        // From here this is the same access-point set-up as for a signed-in account, now bound to
        // the new email.
        StandIns.devices.addWifiNetwork("Home12h", "pw-12h-secret");
        DeviceStandIn.Device plug = StandIns.devices.addNewDevice(DeviceStandIn.Kind.PLUG);
        StandIns.joinWifi("Home12h");
        Activity pointing = apSetUp(main, 1, "Home12h", "pw-12h-secret");
        run(() -> online(plug), 20);
        run(pointing::isFinishing, 100);
        assertEquals(email, StandIns.server.devices.get(plug.getMac()).owner.email);
        backTo(main);
        run(() -> tabRows(main.get(), OneFragment.class).contains("Smart Plug"), 20);
    }

    /**
     * An empty Wi-Fi password is refused with the PswLeast8 toast. The set-up page stays open, the
     * plug is not configured and the server has no record of it.
     */
    @Test
    public void emptyWifiPasswordIsRefused() throws Exception {
        StandIns.signIn("nopsw12@example.com");
        StandIns.devices.addWifiNetwork("Home12b", "pw-12b-secret");
        DeviceStandIn.Device plug = StandIns.devices.addNewDevice(DeviceStandIn.Kind.PLUG);
        StandIns.joinWifi("Home12b");

        Activity pointing = apSetUp(mainScreen(), 1, "Home12b", "");
        run(() -> text(R.string.PswLeast8).equals(ShadowToast.getTextOfLatestToast()), 20);

        assertFalse(pointing.isFinishing());
        assertFalse(plug.isConfigured());
        assertNull(StandIns.server.devices.get(plug.getMac()));
    }

    /** A wrong password: the plug never reaches the cloud, the app gives up, reports and shows the failure page. */
    @Test
    public void setUpTimingOutOpensFailurePage() throws Exception {
        StandIns.signIn("late12@example.com");
        StandIns.devices.addWifiNetwork("Home12c", "pw-12c-secret");
        DeviceStandIn.Device plug = StandIns.devices.addNewDevice(DeviceStandIn.Kind.PLUG);
        StandIns.joinWifi("Home12c");
        // The count before set-up, so the check below needs at least one new bug report.
        int reports = StandIns.server.bugReports.size();

        // Not the password the home network was added with.
        Activity pointing = apSetUp(mainScreen(), 1, "Home12c", "wrong-password");
        // Step 500 moves the looper clock 500 ms per loop of about 20 ms real time, so the app's
        // set-up timers run out within run's 30 s limit.
        run(() -> shadowOf(pointing).peekNextStartedActivity() != null, 500);

        Intent fail = shadowOf(pointing).getNextStartedActivity();
        assertEquals(AddLightFailActivity.class.getName(), fail.getComponent().getClassName());
        assertFalse(plug.isConfigured());
        assertTrue(StandIns.server.bugReports.size() > reports);
        Activity page = start(AddLightFailActivity.class, fail);
        assertEquals(text(R.string.PlugWIFINotShow1), ((TextView) page.findViewById(R.id.tv_lightWifiNowShow)).getText().toString());
        page.findViewById(R.id.btn_addLight_again).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void addPowerStripWithScannedSerial() throws Exception {
        StandIns.signIn("strip12@example.com");
        StandIns.devices.addWifiNetwork("Home12d", "pw-12d-secret");
        DeviceStandIn.Device strip = StandIns.devices.addNewDevice(DeviceStandIn.Kind.STRIP);
        // The strip's MAC, type, serial and outlet count are registered on the server, so
        // SN12-STRIP-1 is a serial the server knows.
        StandIns.server.registerDevice(strip.getMac(), strip.getType(), "SN12-STRIP-1", strip.getOutletCount());
        StandIns.joinWifi("Home12d");
        // CAMERA is granted so the scan step is not stopped by a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        ActivityController<ThreeActivity> main = mainScreen();
        // With the first tab selected, row 0 opens the strip's steps and row 1 the plug's.
        DeviceAddPointingActivity pointing = pointingFrom(main, 0);
        // Pages 0 and 1 only need Next. The wait is for page 2, the serial step.
        click(pointing, 0, R.id.btn_oneMini_next);
        click(pointing, 1, R.id.btn_oneMini_next);
        run(() -> page(pointing) == 2, 20);

        // A typed serial the maker does not know: 106.
        ((EditText) view(pointing, 2, R.id.et_oneMini_MyId)).setText("SN12-UNKNOWN");
        click(pointing, 2, R.id.btn_oneMini_next);
        run(() -> ShadowDialog.getLatestDialog() != null
                && dialogText(ShadowDialog.getLatestDialog()).contains(text(R.string.SerialNumberNotFound)), 20);
        // The dialog is dismissed directly so the same page can be used again.
        ShadowDialog.getLatestDialog().dismiss();

        // The printed QR code, scanned.
        click(pointing, 2, R.id.btn_oneMini_Camera);
        // The scanner is started for a result, which is handed back by hand below.
        Intent scan = shadowOf(pointing).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CaptureActivity capture = (CaptureActivity) start(CaptureActivity.class, scan);
        // CaptureActivity's private camera, opened when it resumed, is read by reflection. Its
        // preview size gives the frame's dimensions.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Delivers one NV21 frame holding the QR code of the serial. A successful decode sets
        // RESULT_OK and finishes the scanner straight away.
        shadowOf(camera).invokePreviewCallback(qrFrame("SN12-STRIP-1", size.width, size.height));
        assertTrue(capture.isFinishing());
        // Robolectric does not route the result by itself, so the scanner's code and intent, with
        // its codedContent extra, are passed to the set-up screen.
        shadowOf(pointing).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        run(() -> "SN12-STRIP-1".equals(((EditText) view(pointing, 2, R.id.et_oneMini_MyId)).getText().toString()), 20);

        click(pointing, 2, R.id.btn_oneMini_next);
        run(() -> page(pointing) == 3, 20);
        click(pointing, 3, R.id.btn_oneMini_next);
        run(() -> page(pointing) == 4, 20);
        // The Wi-Fi page fills in the SSID of the network the phone is on.
        assertEquals("Home12d", ((EditText) view(pointing, 4, R.id.et_oneSurge_ssid)).getText().toString());
        ((EditText) view(pointing, 4, R.id.et_oneSurge_psw)).setText("pw-12d-secret");
        click(pointing, 4, R.id.btn_oneSurge_next);
        run(() -> page(pointing) == 5, 20);
        // The success toast is already showing once page 5 is reached.
        assertEquals(text(R.string.Successful), ShadowToast.getTextOfLatestToast());
        click(pointing, 5, R.id.btn_oneSurge_next);
        assertTrue(pointing.isFinishing());

        assertTrue(strip.isConfigured());
        assertEquals("strip12@example.com", StandIns.server.devices.get(strip.getMac()).owner.email);
        backTo(main);
        // The tab lists the strip and one row per socket.
        run(() -> tabRows(main.get(), OneFragment.class).containsAll(Arrays.asList(
                text(R.string.SmartPowerStrip), "Socket 1", "Socket 2", "Socket 3", "Socket 4")), 20);
    }

    @Test
    public void addBulbAndNameItWithAnIcon() throws Exception {
        StandIns.signIn("bulb12@example.com");
        StandIns.devices.addWifiNetwork("Home12e", "pw-12e-secret");
        DeviceStandIn.Device bulb = StandIns.devices.addNewDevice(DeviceStandIn.Kind.BULB);
        StandIns.joinWifi("Home12e");

        ActivityController<ThreeActivity> main = mainScreen();
        // Tab two is selected first. apSetUp with category 2 then takes row 0 of the list, the
        // bulb's steps, and its btn_oneLed_next.
        main.get().findViewById(R.id.rb_main_two).performClick();
        Activity pointing = apSetUp(main, 2, "Home12e", "pw-12e-secret");
        // A bulb does not end at the set-up screen; it goes on to the naming screen.
        run(() -> shadowOf(pointing).peekNextStartedActivity() != null, 20);
        Intent naming = shadowOf(pointing).getNextStartedActivity();
        assertEquals(AddLightChangeNameActivity.class.getName(), naming.getComponent().getClassName());

        Activity name = start(AddLightChangeNameActivity.class, naming);
        AdapterView<?> icons = name.findViewById(R.id.gv_fragChageNam_grid);
        EditText nameEdit = name.findViewById(R.id.et_addLight_name);
        // Waits until the icon grid has loaded and the field holds the default name Living room.
        run(() -> icons.getAdapter().getCount() > 1 && "Living room".equals(nameEdit.getText().toString()), 20);
        // Picking icon 1 also changes the name, to Bedroom.
        icons.performItemClick(icons.getAdapter().getView(1, null, (ViewGroup) icons), 1, 1);
        run(() -> "Bedroom".equals(nameEdit.getText().toString()), 20);
        nameEdit.setText("");
        name.findViewById(R.id.btn_addLight_next).performClick();
        // An empty name is refused at once with the NameCantEmpty toast.
        assertEquals(text(R.string.NameCantEmpty), ShadowToast.getTextOfLatestToast());
        nameEdit.setText("Bedside");
        name.findViewById(R.id.btn_addLight_next).performClick();
        run(name::isFinishing, 20);

        assertEquals(text(R.string.Successful), ShadowToast.getTextOfLatestToast());
        // The bulb is saved on the server as a group item with the chosen name, the icon path and
        // the bulb's MAC.
        CloudServer.Item group = StandIns.server.account("bulb12@example.com").items.stream()
                .filter(i -> "group".equals(i.kind)).findFirst().get();
        assertEquals("Bedside", group.name);
        assertEquals("/img/icon2.png", group.icon);
        assertEquals(bulb.getMac(), group.bulbs.get(0).mac);
        backTo(main);
        run(() -> tabRows(main.get(), TwoFragment.class).contains("Bedside"), 20);
    }

    @Test
    public void takeOverPlugBoundToAnotherAccount() throws Exception {
        // The plug exists before any account. It is put online and bound to the first account
        // directly through the server.
        DeviceStandIn.Device plug = StandIns.devices.addNewDevice(DeviceStandIn.Kind.PLUG);
        String before = StandIns.signIn("before12@example.com");
        StandIns.server.deviceOnline(plug.getMac(), plug.getType());
        // A direct request, sending signIn's return value as the token, binds the plug to the
        // first account.
        StandIns.post("/plug/addWifiPlug", "token", before, "mac", plug.getMac(), "ReAdding", "1");
        assertEquals("before12@example.com", StandIns.server.devices.get(plug.getMac()).owner.email);

        StandIns.signIn("after12@example.com");
        StandIns.devices.addWifiNetwork("Home12f", "pw-12f-secret");
        StandIns.joinWifi("Home12f");
        Activity pointing = apSetUp(mainScreen(), 1, "Home12f", "pw-12f-secret");
        run(() -> shadowOf(pointing).peekNextStartedActivity() != null, 20);
        // The set-up screen finds the plug already bound, so it opens ConfiguredActivity for a
        // result instead of finishing.
        Intent configured = shadowOf(pointing).getNextStartedActivityForResult().intent;
        assertEquals(ConfiguredActivity.class.getName(), configured.getComponent().getClassName());

        Activity reset = start(ConfiguredActivity.class, configured);
        reset.findViewById(R.id.btn_configured_ResetDevice).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm button is tv_dialog_no, whose text is YES. The assertion guards that the
        // click confirms the reset.
        TextView yes = confirm.findViewById(R.id.tv_dialog_no);
        assertEquals(text(R.string.YES), yes.getText().toString());
        yes.performClick();
        run(reset::isFinishing, 20);

        // After the reset the plug belongs to the account now signed in.
        assertEquals("after12@example.com", StandIns.server.devices.get(plug.getMac()).owner.email);
        // Handing the reset screen's result back finishes the set-up screen.
        shadowOf(pointing).receiveResult(configured, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertTrue(pointing.isFinishing());
    }

    @Test
    public void helpPagesFromTheSteps() throws Exception {
        StandIns.signIn("help12@example.com");
        // Registers serial SN12-HELP-1 for a strip MAC with 4 outlets so the serial step can pass.
        // No device is added, since only help pages are opened.
        StandIns.server.registerDevice("02A0B0C0D0FE", "strip", "SN12-HELP-1", 4);
        StandIns.joinWifi("Home12g");
        ActivityController<ThreeActivity> main = mainScreen();

        // Row 1 on the first tab opens the plug's steps.
        DeviceAddPointingActivity plug = pointingFrom(main, 1);
        click(plug, 0, R.id.btn_oneMini_next);
        run(() -> page(plug) == 1, 20);
        // The link on page 1 opens SmartPlugHelpActivity.
        click(plug, 1, R.id.tv_fourMini_hyperlink);
        Intent plugHelp = shadowOf(plug).getNextStartedActivity();
        assertEquals(SmartPlugHelpActivity.class.getName(), plugHelp.getComponent().getClassName());
        Activity plugPage = start(SmartPlugHelpActivity.class, plugHelp);
        assertEquals(text(R.string.WIFINotShow), ((TextView) plugPage.findViewById(R.id.tv_dialogAddFail_title)).getText().toString());

        DeviceAddPointingActivity strip = pointingFrom(main, 0);
        click(strip, 0, R.id.btn_oneMini_next);
        click(strip, 1, R.id.btn_oneMini_next);
        run(() -> page(strip) == 2, 20);
        ((EditText) view(strip, 2, R.id.et_oneMini_MyId)).setText("SN12-HELP-1");
        click(strip, 2, R.id.btn_oneMini_next);
        run(() -> page(strip) == 3, 20);
        // tv_oneMini_info2 on page 3 opens GreenLightExplainActivity.
        click(strip, 3, R.id.tv_oneMini_info2);
        Intent green = shadowOf(strip).getNextStartedActivity();
        assertEquals(GreenLightExplainActivity.class.getName(), green.getComponent().getClassName());
        start(GreenLightExplainActivity.class, green);

        // On tab two, row 0 is the bulb's steps, whose first button is btn_oneLed_next.
        main.get().findViewById(R.id.rb_main_two).performClick();
        DeviceAddPointingActivity bulb = pointingFrom(main, 0);
        click(bulb, 0, R.id.btn_oneLed_next);
        run(() -> page(bulb) == 1, 20);
        click(bulb, 1, R.id.tv_fourMini_hyperlink);
        Intent lightHelp = shadowOf(bulb).getNextStartedActivity();
        assertEquals(LightHelpActivity.class.getName(), lightHelp.getComponent().getClassName());
        Activity lightPage = start(LightHelpActivity.class, lightHelp);
        assertEquals(text(R.string.ResetLight), ((TextView) lightPage.findViewById(R.id.tv_dialogAddFail_msg1)).getText().toString());
    }

    @Test
    public void productPageAndFeedbackSurvey() throws Exception {
        StandIns.signIn("survey12@example.com");
        ActivityController<ThreeActivity> main = mainScreen();
        // On tab two, row 1 of the add list opens the product page.
        main.get().findViewById(R.id.rb_main_two).performClick();
        Activity add = addDevice(main);
        ListView rows = add.findViewById(R.id.lv_addDevice_list);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        run(() -> shadowOf(add).peekNextStartedActivity() != null, 20);
        Intent product = shadowOf(add).getNextStartedActivity();

        Activity page = start(GeneralizeActivity.class, product);
        // The product name arrives asynchronously, so the test waits for it before opening the
        // survey.
        run(() -> "Smart Wood Lamp".equals(((TextView) page.findViewById(R.id.tv_generalize_msg1)).getText().toString()), 20);
        Dialog survey = openSurvey(page);
        survey.findViewById(R.id.rb_generalize_design2).performClick();
        survey.findViewById(R.id.rb_generalize_purchase1).performClick();
        ((EditText) survey.findViewById(R.id.et_generalize_comments)).setText("Warm light, nice wood");
        survey.findViewById(R.id.btn_generalize_Submit).performClick();
        run(() -> text(R.string.Success).equals(ShadowToast.getTextOfLatestToast()), 20);

        CloudServer.Account account = StandIns.server.account("survey12@example.com");
        // The answers are stored under key 318 of the account's feedback. The second design button
        // is stored as design 3 and the first purchase button as plan 2.
        assertEquals("Warm light, nice wood", account.feedback.get(318).getString("comment"));
        assertEquals("3", account.feedback.get(318).getString("design"));
        assertEquals("2", account.feedback.get(318).getString("plan"));

        // Opened again, the survey shows the answers given.
        Activity again = start(GeneralizeActivity.class, product);
        // Opened again from the same product intent.
        run(() -> "Smart Wood Lamp".equals(((TextView) again.findViewById(R.id.tv_generalize_msg1)).getText().toString()), 20);
        // The saved answers come in a request of their own, silently: wait until the app has them.
        run(() -> "Warm light, nice wood".equals(ReflectionHelpers.getField(again, "comment")), 20);
        Dialog second = openSurvey(again);
        assertEquals("Warm light, nice wood", ((EditText) second.findViewById(R.id.et_generalize_comments)).getText().toString());
        assertTrue(((android.widget.RadioButton) second.findViewById(R.id.rb_generalize_design2)).isChecked());
    }

    // ------------------------------------------------------------------ the user's steps

    private ActivityController<ThreeActivity> mainScreen() throws Exception {
        // Waits for at least five fragments in the main screen's manager, so the tabs and their
        // lists exist before a test reads them.
        ActivityController<ThreeActivity> main = Robolectric.buildActivity(ThreeActivity.class).setup();
        controllers.add(main);
        run(() -> main.get().getSupportFragmentManager().getFragments().size() >= 5, 20);
        return main;
    }

    private Activity addDevice(ActivityController<ThreeActivity> main) {
        // The add button starts AddDeviceActivity, which the test then builds from that intent.
        main.get().findViewById(R.id.tv_main_add).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), intent.getComponent().getClassName());
        return start(AddDeviceActivity.class, intent);
    }

    /** Main screen's add, then the given row of the device list. */
    private DeviceAddPointingActivity pointingFrom(ActivityController<ThreeActivity> main, int row) {
        Activity add = addDevice(main);
        ListView rows = add.findViewById(R.id.lv_addDevice_list);
        // Clicks with a row view built by the adapter, with position and id both set to row.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Intent intent = shadowOf(add).getNextStartedActivity();
        return (DeviceAddPointingActivity) start(DeviceAddPointingActivity.class, intent);
    }

    /**
     * The access-point set-up of a plug (category 1) or bulb (2): power up, Next; Next on the
     * "join the set-up network" step; the host moves the phone to the device's network; pick the
     * home network from the device's scan, type its password, Next.
     */
    private Activity apSetUp(ActivityController<ThreeActivity> main, int category, String home, String password) throws Exception {
        // Category 1 means row 1 and btn_oneMini_next; any other category means row 0 and
        // btn_oneLed_next.
        DeviceAddPointingActivity pointing = pointingFrom(main, category == 1 ? 1 : 0);
        click(pointing, 0, category == 1 ? R.id.btn_oneMini_next : R.id.btn_oneLed_next);
        run(() -> page(pointing) == 1, 20);
        click(pointing, 1, R.id.btn_oneMini_next);
        // The progress layout on page 1 becomes visible once the app is waiting for the phone to
        // change network.
        run(() -> view(pointing, 1, R.id.ll_miniFour_progressLayout).getVisibility() == View.VISIBLE, 20);

        // The phone moves to the device's set-up network, named from the powwow string plus -PLUG.
        StandIns.joinWifi(text(R.string.powwow) + "-PLUG");
        // The app looks at the new network 3 s later; then the device scans in real time while the
        // app's 33 s progress runs, so from there on the looper keeps real pace (step 20).
        run(() -> page(pointing) >= 2, 100);
        // Page 3 lists the networks the device scanned, and the wait needs at least one row.
        run(() -> page(pointing) == 3 && list(pointing).getAdapter().getCount() > 0, 20);
        ListView networks = list(pointing);
        int row = -1;
        // Keeps the last row whose name equals home, or -1 when none does.
        for (int i = 0; i < networks.getAdapter().getCount(); i++) {
            if (home.equals(((com.tortera.smarthome.code.WifiTypeCode) networks.getAdapter().getItem(i)).getName())) {
                row = i;
            }
        }
        assertTrue("home network in the device's scan", row >= 0);
        networks.performItemClick(networks.getAdapter().getView(row, null, networks), row, row);
        ((EditText) view(pointing, 3, R.id.et_miniThree_psw)).setText(password);
        click(pointing, 3, R.id.btn_miniThree_next);
        return pointing;
    }

    /**
     * The Wi-Fi list on page 3 of the set-up.
     */
    private static ListView list(DeviceAddPointingActivity pointing) {
        return (ListView) view(pointing, 3, R.id.lv_miniThree_wifiList);
    }

    private Dialog openSurvey(Activity page) throws Exception {
        // The dialog shown before the click, so the wait below accepts only a new dialog that
        // holds btn_generalize_Submit.
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.tv_base_right).performClick();
        run(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_generalize_Submit) != null, 20);
        return ShadowDialog.getLatestDialog();
    }

    /** Back on the main screen after the add flow: it restarts and its tab reloads. */
    private void backTo(ActivityController<ThreeActivity> main) {
        // Pauses and stops the main screen, then restarts and resumes it, as returning to it does.
        main.pause().stop().restart().resume();
    }

    // ------------------------------------------------------------------ the host's part

    /** A camera preview frame (NV21) showing the QR code of text. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code takes three quarters of the shorter side and is centred. A 640×480 frame gives
        // a 360 px square at left 140, top 60.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 size is a width×height luma plane plus half as many bytes of interleaved chroma.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 leaves the chroma neutral; only the luma plane is overwritten below.
        Arrays.fill(frame, (byte) 128);
        int left = (width - qr.getWidth()) / 2, top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int qx = x - left, qy = y - top;
                boolean dark = qx >= 0 && qy >= 0 && qx < qr.getWidth() && qy < qr.getHeight() && qr.get(qx, qy);
                // 16 and 235 are the black and white ends of video-range luma. Everything outside
                // the code stays light, which gives the reader a quiet border.
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    // ------------------------------------------------------------------ helpers

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start, post-create, resume and visible, and the controller is kept
        // for tearDown.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /**
     * Runs the main looper, moving its clock stepMs per ~20 ms of real time, until the condition
     * holds: the app's step timers run on the looper, the devices and the server answer in real time.
     */
    private static void run(Callable<Boolean> condition, long stepMs) throws Exception {
        // The limit is 30 s of real time whatever stepMs is. With step 20 that allows up to about
        // 30 s of looper time, and with step 500 up to about 750 s.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Advances the looper clock by stepMs and runs the tasks that fall due.
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS);
            // The condition is checked after every advance, on the test thread, so it may read
            // views.
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The sleep gives the devices and the server, on their own threads, real time to
            // answer.
            Thread.sleep(20);
        }
    }

    /**
     * The device has joined its network and the server has it online: what the app's state polls
     * wait for. Run the looper at real pace (step 20) until then, so the app's timers cannot run out
     * before the device answers; afterwards nothing the app waits for is pending on the device.
     */
    private static boolean online(DeviceStandIn.Device device) {
        // False while the server has no record of the MAC or holds it as offline.
        CloudServer.Device d = StandIns.server.devices.get(device.getMac());
        return d != null && d.online;
    }

    private static int page(DeviceAddPointingActivity pointing) {
        // The current page of the set-up ViewPager.
        return ((ViewPager) pointing.findViewById(R.id.cviewpager)).getCurrentItem();
    }

    private static View view(DeviceAddPointingActivity pointing, int page, int id) {
        ViewPager pager = pointing.findViewById(R.id.cviewpager);
        // Relies on the adapter's getItem returning the fragment shown at that page, since the id
        // is looked up in that fragment's view.
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return fragment.getView().findViewById(id);
    }

    private static void click(DeviceAddPointingActivity pointing, int page, int id) {
        view(pointing, page, id).performClick();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String dialogText(Dialog dialog) {
        // All texts of the dialog as one List string, so callers use contains on it.
        return texts(dialog.getWindow().getDecorView()).toString();
    }

    /** The texts of the rows the tab's list shows. */
    private static List<String> tabRows(ThreeActivity main, Class<? extends Fragment> tab) {
        // Uses the first fragment of the tab's class that has a view. Otherwise it returns an
        // empty list, which keeps a waiting run condition false.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) {
                ListView listView = f.getView().findViewById(R.id.lv_horiz_list);
                List<String> rows = new ArrayList<>();
                for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                    // Each row view is built with getView and all of its texts are collected.
                    rows.addAll(texts(listView.getAdapter().getView(i, null, listView)));
                }
                return rows;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Searches depth-first in child order and returns null when there is no ListView.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A TextView, buttons and EditText included, gives its text and is not searched further.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
