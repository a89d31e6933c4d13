/*
 * Robolectric tests for two parts of the main screen: the monthly energy figures and ranking on
 * tab 4, and joining, changing and leaving Earth Hour on tab 5. Each test first signs in and sets
 * the token field, binds plugs and switches them through the StandIns server, and moves that
 * server's clock forward. Only then does it build ThreeActivity and click through its screens. The
 * helpers plug, item and switchOn all read that token, so sign-in must come first in every test.
 * Results are checked in two places: on screen, and in the server's own Item records, which item
 * reads fresh on each call.
 */
package com.tortera.smarthome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortera.smarthome.activity.EarthActivity;
import com.tortera.smarthome.activity.MonthlyEnergyRankingActivity;
import com.tortera.smarthome.activity.PowwowEarthHourActivity;
import com.tortera.smarthome.activity.SmallStepNowActivity;
import com.tortera.smarthome.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The month's energy use and its ranking (tab 4), joining, changing and leaving Earth Hour (tab 5). */
@RunWith(RobolectricTestRunner.class)
public class EnergyEarthJobsTest {

    /**
     * One hour in milliseconds, the unit advanceClock takes; 10 * HOUR is 36,000,000.
     */
    private static final long HOUR = 3600000;
    /**
     * Set by each test's sign-in before any helper runs, because plug, item and switchOn all send
     * or look up this account's token.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of any sign-in, since each helper and test goes through
        // StandIns.
        StandIns.start();
    }

    /** Binds a plug the server knows online to the signed-in user, named name; returns its id. */
    private int plug(String mac, String name) throws Exception {
        // The MAC is marked online as a plug on the server first; the bind request follows, then
        // the rename.
        StandIns.server.deviceOnline(mac, "plug");
        StandIns.post("/plug/addWifiPlug", "token", token, "mac", mac);
        // The bound Item gives the id the server assigned and its current icon; updatePlug resends
        // that icon unchanged next to the new name.
        CloudServer.Item it = item(mac);
        StandIns.post("/plug/updatePlug", "token", token, "serialId", "" + it.id, "name", name, "imageUrl", it.icon);
        return it.id;
    }

    /**
     * A linear search of the signed-in account's items by exact MAC. It throws AssertionError
     * instead of returning null, so a plug that never bound fails right here. Because it reads the
     * server each time, checks of the earth flag see the state after the screen's requests.
     */
    private CloudServer.Item item(String mac) {
        for (CloudServer.Item it : StandIns.server.accountOfToken(token).items) {
            if (it.mac.equals(mac)) {
                return it;
            }
        }
        throw new AssertionError("no item " + mac);
    }

    /**
     * Switches the plug on through the server by its id; tests then advance the server clock so
     * the plug builds up on-time and energy.
     */
    private void switchOn(int id) throws Exception {
        StandIns.post("/plug/wifiCtr", "token", token, "ID", "" + id, "sw", "1");
    }

    /**
     * Clicks the tab's radio button, then idles the main looper so the fragment switch and its
     * posted work run before the caller reads views.
     */
    private ThreeActivity mainOnTab(ActivityController<ThreeActivity> main, int tab) {
        main.get().findViewById(tab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.get();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the intent last started from the given activity, checks its target class, and builds
     * that activity with the same intent so its extras carry over.
     */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The device-picking screen once its list from the server is shown, rows laid out. */
    private ListView pickerList(PowwowEarthHourActivity picker, int rows) throws Exception {
        // The rows come from the server, so this waits until the adapter holds the expected count.
        // populateItems then lays out child views so that tick and checked can reach them with
        // getChildAt.
        ListView list = (ListView) picker.findViewById(R.id.lv_powwowEarth_list1);
        StandIns.waitFor(() -> list.getAdapter().getCount() == rows);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Passes the row as both position and id, then idles so the click's posted updates, such as
     * the checkbox state, are applied.
     */
    private void tick(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private boolean checked(ListView list, int row) {
        // Works only on rows laid out by pickerList; getChildAt returns null for rows that are
        // not.
        return ((CheckBox) list.getChildAt(row).findViewById(R.id.cb_scene_check)).isChecked();
    }

    /** Tab 5 "Edit" opens a popup; clicks its row pos (0 Edit, 1 Opt). */
    private void editPopup(ThreeActivity main, int pos) {
        // Opens tab 5's option popup and finds it through the application shadow's latest popup.
        // The clicked row view comes from the adapter's getView, so the click does not depend on
        // the popup list being laid out.
        main.findViewById(R.id.tv_five_opt).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) popup.getContentView().findViewById(R.id.lv_popup_list);
        rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void monthsEnergyInBothViews() throws Exception {
        token = StandIns.signIn("energy44@example.com");
        switchOn(plug("F0:FE:15:44:00:01", "Heater"));
        StandIns.server.advanceClock(10 * HOUR);   // 10 h at 60 W: 0.6 kWh, $0.09 at $0.15/kWh

        // Built only after the server already holds ten hours of use, so the first load of tab 4
        // has figures to show.
        ActivityController<ThreeActivity> controller = Robolectric.buildActivity(ThreeActivity.class).setup();
        ThreeActivity main = mainOnTab(controller, R.id.rb_main_four);
        // The figure arrives from the server, so the test waits for it; 0.6 kWh is shown to two
        // decimals as "0.60".
        StandIns.waitFor(() -> text(main, R.id.tv_fragFour_num1).equals("0.60"));
        assertEquals("0.09", text(main, R.id.tv_fragFour_num2));
        assertEquals("kWh", text(main, R.id.tv_fragFour_unit1));
        // Asks the server itself for the current month, formatted as year-month, to confirm the
        // screen's 0.60 matches its "totals" within 0.001.
        JSONObject server = JSONObject.parseObject(StandIns.post("/power/getPoweInfo", "token", token,
                "date", new SimpleDateFormat("yyyy-MM").format(new Date()))).getJSONObject("data");
        assertEquals(0.6f, server.getFloatValue("totals"), 0.001f);
        StandIns.waitFor(() -> "$".equals(PrefsHelper.getInstance(main).getString("unit")));   // the account's currency

        // The mode toggle switches tab 4 to time on; ten hours shows as "10" hours and "0" min.
        main.findViewById(R.id.tv_main_mode).performClick();   // time view
        StandIns.waitFor(() -> text(main, R.id.tv_fragFour_unit1).equals("hours"));
        assertEquals("10", text(main, R.id.tv_fragFour_num1));
        assertEquals("0", text(main, R.id.tv_fragFour_num2));
        assertEquals("min", text(main, R.id.tv_fragFour_unit2));
        // A cost set without its second series is rejected, and the time ring still draws.
        com.tortera.smarthome.view.PowerSourceView3 ring = main.findViewById(R.id.powerSourceView3);
        // A one-value cost series with a null second series. Drawing onto a 400x400 bitmap
        // afterwards must not throw.
        ring.setData(new float[]{1f}, null, 2);
        ring.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888)));

        // A second click on the same toggle returns to kWh and cost, with the currency symbol as
        // the second unit.
        main.findViewById(R.id.tv_main_mode).performClick();   // back to kWh / cost
        StandIns.waitFor(() -> text(main, R.id.tv_fragFour_unit1).equals("kWh"));
        assertEquals("0.60", text(main, R.id.tv_fragFour_num1));
        assertEquals("$", text(main, R.id.tv_fragFour_unit2));
    }

    @Test
    public void monthWithoutDataAndMonthNotYetCome() throws Exception {
        token = StandIns.signIn("energy44b@example.com");
        switchOn(plug("F0:FE:15:44:00:02", "Lamp"));
        StandIns.server.advanceClock(10 * HOUR);

        ActivityController<ThreeActivity> controller = Robolectric.buildActivity(ThreeActivity.class).setup();
        ThreeActivity main = mainOnTab(controller, R.id.rb_main_four);
        // The energy page must first show this month's 0.60 before the month arrows are used.
        StandIns.waitFor(() -> text(main, R.id.tv_fragFour_num1).equals("0.60"));

        // The plug was bound this month, so the previous month has no data and both figures read
        // "0.00".
        main.findViewById(R.id.iv_fragFour_left).performClick();   // last month: the plug was not bound yet
        StandIns.waitFor(() -> text(main, R.id.tv_fragFour_num1).equals("0.00"));
        assertEquals("0.00", text(main, R.id.tv_fragFour_num2));

        main.findViewById(R.id.iv_fragFour_right).performClick();  // this month again
        StandIns.waitFor(() -> text(main, R.id.tv_fragFour_num1).equals("0.60"));
        main.findViewById(R.id.iv_fragFour_right).performClick();  // next month: not yet
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Moving past the current month brings up a "Not available" dialog. The figure stays 0.60,
        // so the shown month does not change.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Not available", ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString());
        assertEquals("0.60", text(main, R.id.tv_fragFour_num1));
        dialog.dismiss();

        // Left on last month, the tab shown again labels this month and shows its figures.
        main.findViewById(R.id.iv_fragFour_left).performClick();
        StandIns.waitFor(() -> text(main, R.id.tv_fragFour_num1).equals("0.00"));
        // Leaving for tab 1 and coming back resets tab 4 to the current month, so 0.00 turns back
        // into 0.60.
        mainOnTab(controller, R.id.rb_main_one);
        mainOnTab(controller, R.id.rb_main_four);
        StandIns.waitFor(() -> text(main, R.id.tv_fragFour_num1).equals("0.60"));
    }

    @Test
    public void rankingInSettingsCurrency() throws Exception {
        token = StandIns.signIn("energy45@example.com");
        StandIns.post("/user/setDeviceKwhPrice", "token", token, "countryCode", "826", "price", "0.2");   // £0.20 in Settings
        int lamp = plug("F0:FE:15:45:00:01", "Lamp");
        int heater = plug("F0:FE:15:45:00:02", "Heater");
        switchOn(lamp);
        StandIns.server.advanceClock(5 * HOUR);
        switchOn(heater);
        StandIns.server.advanceClock(5 * HOUR);   // lamp 10 h (0.6 kWh, £0.12), heater 5 h (0.3 kWh, £0.06)

        ActivityController<ThreeActivity> controller = Robolectric.buildActivity(ThreeActivity.class).setup();
        ThreeActivity main = mainOnTab(controller, R.id.rb_main_four);
        // The tab's total is both plugs together: 0.6 + 0.3 = 0.90 kWh.
        StandIns.waitFor(() -> text(main, R.id.tv_fragFour_num1).equals("0.90"));
        main.findViewById(R.id.tv_main_ranking).performClick();
        MonthlyEnergyRankingActivity ranking = next(main, MonthlyEnergyRankingActivity.class);
        ListView list = (ListView) ranking.findViewById(R.id.lv_addDevice_list);
        // Idles so the ranking list from the server reaches the adapter before it is counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        // Rows run from highest use to lowest, Lamp before Heater. Each cell holds a value and its
        // unit on two lines. Cost is kWh times the 0.2 price set in Settings, for example 0.6 ×
        // 0.2 = 0.12 for the lamp, shown in pounds.
        String[][] expected = {{"Lamp", "0.6\nkWh", "0.12\n£"}, {"Heater", "0.3\nkWh", "0.06\n£"}};
        for (int row = 0; row < 2; row++) {
            View view = list.getAdapter().getView(row, null, list);
            assertEquals(expected[row][0], ((TextView) view.findViewById(R.id.tv_monthly_title)).getText().toString());
            assertEquals(expected[row][1], ((TextView) view.findViewById(R.id.tv_monthly_kwh)).getText().toString());
            assertEquals(expected[row][2], ((TextView) view.findViewById(R.id.tv_monthly_money)).getText().toString());
        }
    }

    @Test
    public void joinEarthHour() throws Exception {
        token = StandIns.signIn("earth46@example.com");
        plug("F0:FE:15:46:00:01", "Lamp");
        plug("F0:FE:15:46:00:02", "Heater");

        ActivityController<ThreeActivity> controller = Robolectric.buildActivity(ThreeActivity.class).setup();
        ThreeActivity main = mainOnTab(controller, R.id.rb_main_five);
        // The join layout appears once tab 5 has learned from the server that the account has not
        // joined.
        StandIns.waitFor(() -> main.findViewById(R.id.fl_fragFive_layout).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btn_five_joinEarth).performClick();

        EarthActivity earth = next(main, EarthActivity.class);
        ViewPager pager = (ViewPager) earth.findViewById(R.id.vp_earth_pager);
        // Pages the intro pager forward to index 3 with no touch events.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
        }
        // A leftward drag from x 300 to 200 on that page finishes EarthActivity and starts the
        // small-step screen.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 100, 0));
        assertTrue(earth.isFinishing());
        SmallStepNowActivity smallStep = next(earth, SmallStepNowActivity.class);
        smallStep.findViewById(R.id.btn_smallStepNow_go).performClick();

        PowwowEarthHourActivity picker = next(smallStep, PowwowEarthHourActivity.class);
        // Two bound plugs give two rows in bind order, so row 1 is the heater.
        ListView list = pickerList(picker, 2);
        tick(list, 1);   // Heater
        assertTrue(checked(list, 1));
        // The title bar's right-hand action; the picker finishes once its request is done, and
        // then only the heater has its earth flag set.
        picker.findViewById(R.id.tv_base_right).performClick();
        StandIns.waitFor(picker::isFinishing);
        assertTrue(item("F0:FE:15:46:00:02").earth);
        assertFalse(item("F0:FE:15:46:00:01").earth);

        // Pausing and resuming the main screen makes tab 5 read its state again, so the joined
        // layout replaces the join layout.
        controller.pause().resume();   // back on the main screen
        StandIns.waitFor(() -> main.findViewById(R.id.ll_five_joined).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.fl_fragFive_layout).getVisibility());
    }

    @Test
    public void doneWithNoDeviceTicked() throws Exception {
        token = StandIns.signIn("earth46b@example.com");
        plug("F0:FE:15:46:00:03", "Lamp");

        // Built directly, without the intro screens, since only the picker's own check matters
        // here.
        PowwowEarthHourActivity picker = Robolectric.buildActivity(PowwowEarthHourActivity.class).setup().get();
        pickerList(picker, 1);
        // With no row ticked, pressing Done only shows a toast: the picker stays open and the
        // server flag stays false.
        picker.findViewById(R.id.tv_base_right).performClick();
        assertEquals("Please select a device.", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertFalse(item("F0:FE:15:46:00:03").earth);
    }

    @Test
    public void changeEarthHourDevices() throws Exception {
        token = StandIns.signIn("earth47@example.com");
        int lamp = plug("F0:FE:15:47:00:01", "Lamp");
        int heater = plug("F0:FE:15:47:00:02", "Heater");
        // Joins through the server with the lamp's status "1" and the heater's "0", so the picker
        // opens with only the lamp ticked.
        StandIns.post("/earth/addOrUpdateEarth", "token", token, "deviceList",
                "[{\"type\":2,\"device\":\"" + lamp + "\",\"status\":\"1\"},{\"type\":2,\"device\":\"" + heater + "\",\"status\":\"0\"}]");

        ActivityController<ThreeActivity> controller = Robolectric.buildActivity(ThreeActivity.class).setup();
        ThreeActivity main = mainOnTab(controller, R.id.rb_main_five);
        StandIns.waitFor(() -> main.findViewById(R.id.ll_five_joined).getVisibility() == View.VISIBLE);
        editPopup(main, 0);

        PowwowEarthHourActivity picker = next(main, PowwowEarthHourActivity.class);
        ListView list = pickerList(picker, 2);
        assertTrue(checked(list, 0));
        assertFalse(checked(list, 1));
        // Each tick toggles its row, so the two clicks swap the states: the lamp is cleared and
        // the heater is ticked.
        tick(list, 0);
        tick(list, 1);
        picker.findViewById(R.id.tv_base_right).performClick();
        StandIns.waitFor(picker::isFinishing);
        assertFalse(item("F0:FE:15:47:00:01").earth);
        assertTrue(item("F0:FE:15:47:00:02").earth);
    }

    @Test
    public void optOutOfEarthHour() throws Exception {
        token = StandIns.signIn("earth48@example.com");
        int lamp = plug("F0:FE:15:48:00:01", "Lamp");
        StandIns.post("/earth/addOrUpdateEarth", "token", token, "deviceList",
                "[{\"type\":2,\"device\":\"" + lamp + "\",\"status\":\"1\"}]");
        StandIns.server.advanceClock(3 * HOUR);   // the plug stays off: 3 hours saved

        ActivityController<ThreeActivity> controller = Robolectric.buildActivity(ThreeActivity.class).setup();
        ThreeActivity main = mainOnTab(controller, R.id.rb_main_five);
        StandIns.waitFor(() -> main.findViewById(R.id.ll_five_joined).getVisibility() == View.VISIBLE);
        // Three server hours with the plug held off show as "3" hours saved.
        assertEquals("3", text(main, R.id.tv_five_hour1));
        // Row 1 of the popup leads to a confirmation dialog that quotes the hours saved. Its yes
        // button leaves Earth Hour, clears the flag and shows the join layout again.
        editPopup(main, 1);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString()
                .startsWith("Your devices saved 3 hours"));
        dialog.findViewById(R.id.tv_dialog_yes).performClick();
        StandIns.waitFor(() -> main.findViewById(R.id.fl_fragFive_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.ll_five_joined).getVisibility());
        assertFalse(item("F0:FE:15:48:00:01").earth);
    }
}
