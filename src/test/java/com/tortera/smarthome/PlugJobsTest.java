/*
 * Robolectric tests for the plug and power-strip features of tab 1 of the main screen: listing,
 * local and cloud switching, the unreachable overlay, renaming, icons, schedules, away mode and
 * removal. Each test first arranges an account and devices through StandIns (its device and server
 * models plus HTTP posts), then builds ThreeActivity and drives the views as a user would. It
 * waits on StandIns.waitFor for each asynchronous effect and checks both the screen and the
 * server's stored account. The fields email and token are set by signIn and must be set before any
 * other helper runs, because every helper reads them.
 */
package com.tortera.smarthome;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.suke.widget.SwitchButton;
import com.tortera.smarthome.activity.ChangeNameActivity;
import com.tortera.smarthome.activity.HelpActivity;
import com.tortera.smarthome.activity.WeeklyPlan;
import com.tortera.smarthome.code.WeekTimeCode;
import com.tortera.smarthome.fragment.OneFragment;
import com.tortera.smarthome.model.DeviceItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import stubs.devices.DeviceStandIn;
import stubs.server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plugs and power strips on tab 1 of the main screen and the screens behind it. */
@RunWith(RobolectricTestRunner.class)
public class PlugJobsTest {

    /**
     * Static, so it keeps counting across every test in the run and each plugElsewhere call gets a
     * MAC no earlier call has used.
     */
    private static final AtomicInteger MACS = new AtomicInteger();
    /**
     * Set by signIn and sent with every post; the helpers that bind devices need it first.
     */
    private String token;
    private String email;

    /**
     * Runs before each test so every test starts from a fresh StandIns setup.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    // ------------------------------------------------------------------ arranging (the host's part)

    private void signIn(String who) throws Exception {
        // The address doubles as the account key that item() looks up on the server model.
        email = who + "@plugs.example";
        token = StandIns.signIn(email);
    }

    /** A plug set up on the home network (answers on the LAN) and bound to the user. */
    private DeviceStandIn.Device plugOnLan() throws Exception {
        // The device model answers on the local network; marking it online and binding it to the
        // account makes it also known to the cloud.
        DeviceStandIn.Device d = StandIns.devices.addDevice(DeviceStandIn.Kind.PLUG);
        StandIns.server.deviceOnline(d.getMac(), d.getType());
        StandIns.post("/plug/addWifiPlug", "token", token, "mac", d.getMac());
        return d;
    }

    /** A plug online at the cloud but not on this network; returns its MAC. */
    private String plugElsewhere() throws Exception {
        // Six hex digits from the counter follow the fixed prefix, so the first call yields
        // "02FB0B000001" and the second "02FB0B000002"; no device model is made, so the plug can
        // only be reached through the server.
        String mac = String.format("02FB0B%06X", MACS.incrementAndGet());
        StandIns.server.deviceOnline(mac, "plug");
        StandIns.post("/plug/addWifiPlug", "token", token, "mac", mac);
        return mac;
    }

    /** A power strip on the home network, bound under the key it answers AT+SHOWADDR with. */
    private DeviceStandIn.Device stripOnLan(String name) throws Exception {
        DeviceStandIn.Device d = StandIns.devices.addDevice(DeviceStandIn.Kind.STRIP);
        // The serial must match the one registered on the next line, or bindNewDevice could not
        // find the device.
        String serial = "SN" + d.getMac();
        StandIns.server.registerDevice(d.getMac(), d.getType(), serial, d.getOutletCount());
        StandIns.server.deviceOnline(d.getMac(), d.getType());
        // The bind sends d.getKey() as the "mac", the key the strip gives for AT+SHOWADDR, not
        // d.getMac().
        StandIns.post("/user/bindNewDevice", "token", token, "serialNum", serial, "name", name, "mac", d.getKey());
        return d;
    }

    /**
     * Scans the account's items in order and returns the first of the kind; a null name matches
     * any name. It returns null when nothing matches, which the waitFor conditions use to wait for
     * an item to appear.
     */
    private CloudServer.Item item(String kind, String name) {
        for (CloudServer.Item it : StandIns.server.account(email).items) {
            if (it.kind.equals(kind) && (name == null || name.equals(it.name))) {
                return it;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ driving the screens

    private ThreeActivity openMain() throws Exception {
        // setup() takes the activity through create, start and resume; the wait then holds off the
        // test until tab 1 reports its data loaded.
        ThreeActivity main = Robolectric.buildActivity(ThreeActivity.class).setup().get();
        StandIns.waitFor(() -> tabOne(main).isDataLoaded());
        return main;
    }

    /**
     * Tab 1 is found by type among the attached fragments, so the test does not depend on a
     * fragment tag or position; an AssertionError is thrown when none is attached.
     */
    private static OneFragment tabOne(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof OneFragment) {
                return (OneFragment) f;
            }
        }
        throw new AssertionError("no tab 1");
    }

    private static ListView list(ThreeActivity main) {
        return (ListView) tabOne(main).getView().findViewById(R.id.lv_horiz_list);
    }

    private static DeviceItem row(ListView list, int position) {
        return (DeviceItem) list.getAdapter().getItem(position);
    }

    /** Position of the row showing this text (device name or header title), -1 if none. */
    private static int find(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            DeviceItem it = row(list, i);
            // Header rows (isOneTitleOpen) match on their title, device and outlet rows on their
            // info text, so one lookup finds both "Desk strip" and "Socket 1".
            if (text.equals(it.isOneTitleOpen() ? it.getOneTitle() : it.getInfo())) {
                return i;
            }
        }
        return -1;
    }

    private static View rowView(ListView list, int position) {
        // Passing a null convertView makes the adapter inflate a fresh row, so the returned view
        // reflects the row's current data, not a recycled one.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** What a pull on a SwipeRefreshLayout does: its refresh listener runs. */
    private static void pull(View layout) throws Exception {
        // The listener is stored in a private field, so it is read by reflection; if the support
        // library's field name differs, getDeclaredField throws NoSuchFieldException and the test
        // fails here.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The child is built from the very intent the parent sent, so it sees the same extras.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps a row of tab 1 and opens the ChangeNameActivity it starts. */
    private ChangeNameActivity openChangeName(ThreeActivity main, String name) {
        ListView list = list(main);
        // If the name is not in the list, p is -1 and the click below targets no real row.
        int p = find(list, name);
        list.performItemClick(rowView(list, p), p, 0);
        return next(main, ChangeNameActivity.class);
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Tab 1 lists plugs and strips with their state; a pull fetches what changed. */
    @Test
    public void seePlugsAndStripsAndPullToRefresh() throws Exception {
        signIn("see");
        ThreeActivity main = openMain();
        View tab = tabOne(main).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_horiz_msgLayout).getVisibility());
        // With no devices bound, the message layout shows the "no devices" text instead of a list.
        assertEquals(main.getString(R.string.NoDevices), text(tab, R.id.tv_horiz_emptyMsg));

        // Another phone binds a plug (switched on) and a strip; the user pulls the list down.
        plugElsewhere();
        // Switches the cloud plug on through the server before the pull, so the refreshed row must
        // show the on image.
        StandIns.post("/plug/wifiCtr", "token", token, "ID", "" + item("plug", null).id, "sw", "1");
        stripOnLan("Desk strip");
        pull(tab.findViewById(R.id.vsrl_horiz_layout));
        ListView list = list(main);
        // Seven rows: the plug header, one plug, the strip header and four outlet rows, matching
        // positions 0 to 3 checked below.
        StandIns.waitFor(() -> list.getAdapter().getCount() == 7);

        assertEquals(View.GONE, tab.findViewById(R.id.ll_horiz_msgLayout).getVisibility());
        assertEquals(main.getString(R.string.SmartPlug), text(rowView(list, 0), R.id.tv_itemList_OneTitle));
        View plug = rowView(list, 1);
        assertEquals("Smart Plug", text(plug, R.id.tv_itemList_info));
        // on4 is the image resource expected for a plug whose server state is sw 1.
        assertEquals(R.drawable.on4, shadowOf(((android.widget.ImageView) plug.findViewById(R.id.wriv_itemList_onOff))
                .getDrawable()).getCreatedFromResId());
        assertEquals("Desk strip", text(rowView(list, 2), R.id.tv_itemList_OneTitle));
        View outlet = rowView(list, 3);
        assertEquals("Socket 1", text(outlet, R.id.tv_itemList_info));
        // The strip's outlets were never switched, so outlet 1 shows the off image.
        assertEquals(R.drawable.off_button, shadowOf(((android.widget.ImageView) outlet.findViewById(R.id.wriv_itemList_onOff))
                .getDrawable()).getCreatedFromResId());
    }

    /** A plug and a strip outlet on the LAN are switched by TimerService; the server learns it. */
    @Test
    public void switchPlugAndOutletLocally() throws Exception {
        signIn("local");
        DeviceStandIn.Device plug = plugOnLan();
        DeviceStandIn.Device strip = stripOnLan("Kitchen strip");
        ThreeActivity main = openMain();
        // TimerService answers for local devices once its one-second discovery window has closed.
        long ready = System.currentTimeMillis() + 1200;
        StandIns.waitFor(() -> System.currentTimeMillis() > ready);
        ListView list = list(main);

        int p = find(list, "Smart Plug");
        rowView(list, p).findViewById(R.id.wriv_itemList_onOff).performClick();
        // One wait covers all three effects: the device model is on, the server has sw 1 and the
        // list row is marked open.
        StandIns.waitFor(() -> plug.isOn() && item("plug", null).sw == 1 && row(list, p).isOpen());

        int o = find(list, "Socket 2");
        rowView(list, o).findViewById(R.id.wriv_itemList_onOff).performClick();
        StandIns.waitFor(() -> strip.isOutletOn(2) && item("socket", "Socket 2").sw == 1 && row(list, o).isOpen());
        // Only outlet 2 was clicked, so outlet 1 must stay off.
        assertFalse(strip.isOutletOn(1));
    }

    /** A plug that is not on this network is switched through the server. */
    @Test
    public void switchThroughServerWhenNotOnLan() throws Exception {
        signIn("cloud");
        // No device model exists for this plug, so the click can only succeed through the server.
        plugElsewhere();
        ThreeActivity main = openMain();
        ListView list = list(main);
        int p = find(list, "Smart Plug");
        rowView(list, p).findViewById(R.id.wriv_itemList_onOff).performClick();
        StandIns.waitFor(() -> item("plug", null).sw == 1 && row(list, p).isOpen());
    }

    /** An unreachable plug shows the "Oops" overlay; "How?" opens the plug help. */
    @Test
    public void unreachablePlugShowsOopsAndHowOpensHelp() throws Exception {
        signIn("gone");
        String mac = plugElsewhere();
        // The plug is taken offline before the screen opens, so it is still listed but the switch
        // attempt fails.
        StandIns.server.deviceOffline(mac);
        ThreeActivity main = openMain();
        ListView list = list(main);
        View tab = tabOne(main).getView();
        int p = find(list, "Smart Plug");
        rowView(list, p).findViewById(R.id.wriv_itemList_onOff).performClick();
        StandIns.waitFor(() -> tab.findViewById(R.id.rl_horiz_diaLay).getVisibility() == View.VISIBLE);
        // endsWith is used because the message may carry a prefix before the "not reachable" text.
        assertTrue(text(tab, R.id.tv_horiz_msg).endsWith(main.getString(R.string.PlugNotReachable)));
        // A failed switch leaves the server state at 0 and the row closed.
        assertEquals(0, item("plug", null).sw);
        assertFalse(row(list, p).isOpen());

        tab.findViewById(R.id.tv_horiz_how).performClick();
        HelpActivity help = next(main, HelpActivity.class);
        // The help screen is opened with the plug's title and first message, showing the
        // plug-specific help was chosen.
        assertEquals(main.getString(R.string.PlugNotReachable), text(help.getWindow().getDecorView(), R.id.tv_help_title));
        assertEquals(main.getString(R.string.Plug1), text(help.getWindow().getDecorView(), R.id.tv_help_msg1));
    }

    /** The pencil on a strip header renames the strip. */
    @Test
    public void renameStrip() throws Exception {
        signIn("strip");
        stripOnLan("Old name");
        ThreeActivity main = openMain();
        ListView list = list(main);
        int h = find(list, "Old name");
        // The icon on a strip header opens the rename dialog, prefilled with the current name.
        rowView(list, h).findViewById(R.id.iv_itemList_OneIcon).performClick();
        StandIns.waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        Dialog dialog = latestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.et_dialog_msg);
        assertEquals("Old name", field.getText().toString());
        field.setText("Living room strip");
        dialog.findViewById(R.id.tv_dialog_no).performClick();   // the dialog's "OK"
        // The wait needs both the server item under the new name and the header row showing it, so
        // the list has refreshed.
        StandIns.waitFor(() -> item("strip", "Living room strip") != null
                && "Living room strip".equals(row(list, h).getOneTitle()));
    }

    /** Rename an outlet and pick an icon from the server's catalogue. */
    @Test
    public void renameOutletAndPickIcon() throws Exception {
        signIn("icon");
        stripOnLan("Study strip");
        ThreeActivity main = openMain();
        ChangeNameActivity change = openChangeName(main, "Socket 3");
        GridView grid = (GridView) change.findViewById(R.id.gv_fragChageNam_grid);
        // More than two cells must be loaded so cell 2 exists; the icon it holds is checked below
        // as "/img/icon21.png".
        StandIns.waitFor(() -> grid.getAdapter().getCount() > 2);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 0);
        ((EditText) change.findViewById(R.id.et_fragChageNam_name)).setText("Desk lamp");
        change.findViewById(R.id.tv_change_right).performClick();
        StandIns.waitFor(change::isFinishing);
        shadowOf(android.os.Looper.getMainLooper()).idle();   // the toast is posted before finish()
        assertEquals(main.getString(R.string.Successful), ShadowToast.getTextOfLatestToast());
        CloudServer.Item socket = item("socket", "Desk lamp");
        assertNotNull(socket);
        // Socket 3 keeps its outlet position 3 after the rename.
        assertEquals(3, socket.position);
        assertEquals("/img/icon21.png", socket.icon);
    }

    /** The camera cell takes a photo (camera and crop answered by the host) that becomes the plug's icon. */
    @Test
    public void photographPlugIcon() throws Exception {
        signIn("photo");
        plugElsewhere();
        ThreeActivity main = openMain();
        ChangeNameActivity change = openChangeName(main, "Smart Plug");
        GridView grid = (GridView) change.findViewById(R.id.gv_fragChageNam_grid);
        // Cell 0 is the camera cell and at least one catalogue icon follows it.
        StandIns.waitFor(() -> grid.getAdapter().getCount() > 1);
        // The phone has its storage mounted and the user has allowed the camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The camera cell opens a popup; its camera button starts the capture intent.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_camera).performClick();

        Intent camera = shadowOf(change).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app reads the photo from this file, so it is written before the camera result
        // arrives.
        picture(new File(Environment.getExternalStorageDirectory(), "temp/temp_head_image.jpg"), 640, 480);
        shadowOf(change).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(change).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop output file comes from the crop intent's EXTRA_OUTPUT, so it lands where the
        // app will read it.
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 400);
        shadowOf(change).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The OK toast marks the end of the photo handling, so saving afterwards sends the new
        // icon.
        StandIns.waitFor(() -> main.getString(R.string.OK).equals(ShadowToast.getTextOfLatestToast()));

        change.findViewById(R.id.tv_change_right).performClick();
        StandIns.waitFor(change::isFinishing);
        String icon = item("plug", null).icon;
        // The icon string is the failure message, so a wrong value is shown if the check fails.
        assertTrue(icon, icon.startsWith("/upload/"));
    }

    /**
     * Writes a blank w by h RGB image as JPEG; mkdirs creates the parent folders that
     * ImageIO.write would not.
     */
    private static void picture(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /** A harmless mistake: an empty name is refused before anything is sent. */
    @Test
    public void emptyNameIsRefused() throws Exception {
        signIn("noname");
        plugElsewhere();
        ThreeActivity main = openMain();
        ChangeNameActivity change = openChangeName(main, "Smart Plug");
        ((EditText) change.findViewById(R.id.et_fragChageNam_name)).setText("");
        change.findViewById(R.id.tv_change_right).performClick();
        // The refusal is shown as a toast; the screen stays open and the server name is unchanged.
        StandIns.waitFor(() -> main.getString(R.string.NameCantEmpty).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        assertEquals("Smart Plug", item("plug", null).name);
    }

    /** A weekly on/off schedule for an outlet, then its on timer switched off in the list. */
    @Test
    public void weeklyScheduleAndTimerSwitch() throws Exception {
        signIn("week");
        stripOnLan("Hall strip");
        ThreeActivity main = openMain();
        ChangeNameActivity change = openChangeName(main, "Socket 1");
        // radio1 switches the screen to the timer list, which shows one row before any task is
        // saved.
        change.findViewById(R.id.radio1).performClick();
        ListView tasks = (ListView) change.findViewById(R.id.lv_twoChange_list);
        StandIns.waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1);

        // The right icon opens WeeklyPlan; the test must take it with next before anything else is
        // started.
        change.findViewById(R.id.iv_change_right).performClick();
        WeeklyPlan plan = next(change, WeeklyPlan.class);
        plan.findViewById(R.id.cb_on_box2).performClick();            // Monday on ...
        ((WheelView) plan.findViewById(R.id.wv_on_hour)).setCurrentItem(7);
        ((WheelView) plan.findViewById(R.id.wv_on_minute)).setCurrentItem(30);
        plan.findViewById(R.id.cb_off_box2).performClick();           // ... and off
        ((WheelView) plan.findViewById(R.id.wv_off_hour)).setCurrentItem(22);
        plan.findViewById(R.id.tv_base_right).performClick();
        StandIns.waitFor(plan::isFinishing);
        // One on task and one off task are saved, on first.
        assertEquals(2, StandIns.server.account(email).tasks.size());
        CloudServer.Task on = StandIns.server.account(email).tasks.get(0);
        assertEquals("1000000", on.week);                               // the server's weeks start on Monday
        assertEquals("07:30", on.time);
        // data "1" marks the on task; hour 7 and minute 30 give "07:30".
        assertEquals("1", on.data);

        // The plan's result is handed back to the change screen as Android would, which reloads
        // its list.
        shadowOf(change).receiveResult(plan.getIntent(), Activity.RESULT_OK, shadowOf(plan).getResultIntent());
        // Three rows after the two tasks are added to the single starting row.
        StandIns.waitFor(() -> tasks.getAdapter().getCount() == 3);
        WeekTimeCode first = (WeekTimeCode) tasks.getAdapter().getItem(0);
        assertEquals(7, first.getHour());
        assertEquals(0x20, first.getWeek());                            // Monday's box in the week view
        View row = tasks.getAdapter().getView(0, null, tasks);
        assertEquals("07:30", text(row, R.id.tv_twoChange_time));

        ((SwitchButton) row.findViewById(R.id.switch_button)).toggle(false);
        // Switching off the on timer sets its server state to 0 and its list item's checkable to
        // 0.
        StandIns.waitFor(() -> on.state == 0 && first.getCheckable() == 0);

        // Another phone deletes the off timer; a pull on the list shows what is left.
        StandIns.post("/user/deleteCloudTask", "token", token, "taskID", "" + StandIns.server.account(email).tasks.get(1).id);
        pull(change.findViewById(R.id.vsrl_twoChange_layout));
        // After a pull the list drops from three rows to two.
        StandIns.waitFor(() -> tasks.getAdapter().getCount() == 2);
    }

    /** Away mode for a plug is saved and read back when the screen opens again. */
    @Test
    public void awayMode() throws Exception {
        signIn("away");
        plugElsewhere();
        ThreeActivity main = openMain();
        ChangeNameActivity change = openChangeName(main, "Smart Plug");
        // radio2 switches the screen to away mode.
        change.findViewById(R.id.radio2).performClick();
        change.findViewById(R.id.cb_week_box1).performClick();          // Sunday
        change.findViewById(R.id.cb_week_box7).performClick();          // Saturday
        ((WheelView) change.findViewById(R.id.wv_start_hour)).setCurrentItem(18);
        ((WheelView) change.findViewById(R.id.wv_end_hour)).setCurrentItem(23);
        ((SwitchButton) change.findViewById(R.id.switch_button_three)).toggle(false);
        change.findViewById(R.id.tv_change_right).performClick();
        StandIns.waitFor(() -> main.getString(R.string.Successful).equals(ShadowToast.getTextOfLatestToast()));
        CloudServer.Item plug = item("plug", null);
        // The server model keys away settings by "2:" followed by the item id.
        CloudServer.Away away = StandIns.server.account(email).away.get("2:" + plug.id);
        // With the server's Monday-first week, Saturday and Sunday are the last two places, giving
        // "0000011".
        assertEquals("0000011", away.week);
        // Only hour wheels were moved, so the minutes stay 00.
        assertEquals("18:00", away.start);
        assertEquals("23:00", away.end);
        assertEquals(1, away.state);

        ChangeNameActivity again = openChangeName(main, "Smart Plug");
        // Waits for the switch to be checked, the sign that the saved away settings have been read
        // back into the new screen.
        StandIns.waitFor(() -> ((SwitchButton) again.findViewById(R.id.switch_button_three)).isChecked());
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.cb_week_box1)).isChecked());
        assertFalse(((android.widget.CheckBox) again.findViewById(R.id.cb_week_box2)).isChecked());
        assertEquals(18, ((WheelView) again.findViewById(R.id.wv_start_hour)).getCurrentItem());
    }

    /** In edit mode the delete icon removes a plug, then (from an outlet row) a whole strip. */
    @Test
    public void removePlugAndStrip() throws Exception {
        signIn("remove");
        plugElsewhere();
        plugElsewhere();
        stripOnLan("Garage strip");
        ThreeActivity main = openMain();
        ListView list = list(main);
        // Eight rows: the plug header, two plugs, the strip header and four outlets.
        assertEquals(8, list.getAdapter().getCount());

        main.findViewById(R.id.tv_main_edit).performClick();
        View plugRow = rowView(list, 1);
        assertEquals(View.VISIBLE, plugRow.findViewById(R.id.iv_itemList_del).getVisibility());
        // The id is read before the deletion, since the row leaves the list afterwards.
        int plugId = row(list, 1).getId();
        plugRow.findViewById(R.id.iv_itemList_del).performClick();
        Dialog confirm = latestDialog();
        // The confirm text is the "do you delete" string, a space, the device name and " ?".
        assertEquals(main.getString(R.string.DoYoudDelete) + " Smart Plug ?", text(confirm.getWindow().getDecorView(), R.id.tv_dialog_msg));
        confirm.findViewById(R.id.tv_dialog_yes).performClick();
        // Deleting one plug leaves seven rows.
        StandIns.waitFor(() -> list.getAdapter().getCount() == 7);
        assertNull(StandIns.server.account(email).items.stream().filter(i -> i.id == plugId).findFirst().orElse(null));
        // Exactly one plug remains on the server.
        assertEquals(1, StandIns.server.account(email).items.stream().filter(i -> i.kind.equals("plug")).count());

        main.findViewById(R.id.tv_main_edit).performClick();
        int o = find(list, "Socket 4");
        // Deleting from an outlet row removes the whole strip, not just that outlet.
        rowView(list, o).findViewById(R.id.iv_itemList_del).performClick();
        latestDialog().findViewById(R.id.tv_dialog_yes).performClick();
        // Two rows remain: the plug header and the remaining plug.
        StandIns.waitFor(() -> list.getAdapter().getCount() == 2);
        assertNull(item("strip", null));
        assertEquals(-1, find(list, "Garage strip"));
    }
}
