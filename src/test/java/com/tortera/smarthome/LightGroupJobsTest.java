/*
 * Robolectric tests for light groups, both as rows on tab 2 and on the group screen with its five
 * pages. group signs in and binds bulbs to one group on the StandIns server, and can also add them
 * to the LAN device set. tabTwo, groupScreen and page then reach the views, and because fragments
 * share view ids, lookups always go through the owning fragment. Moves between activities are made
 * by hand: next builds each started activity from its intent, and finishWithResult hands a child's
 * result back to its parent. Outcomes are read from the server's Item, Slot, Task and Away records
 * and from the device set.
 */
package com.tortera.smarthome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.suke.widget.SwitchButton;
import com.tortera.smarthome.activity.DeleteLightsActivity;
import com.tortera.smarthome.activity.DeviceAddPointingActivity;
import com.tortera.smarthome.activity.LightAdjustActivity;
import com.tortera.smarthome.activity.LightsGlobleActivity;
import com.tortera.smarthome.activity.PresetsActivity;
import com.tortera.smarthome.activity.ScheduleLightEffectActivity;
import com.tortera.smarthome.activity.WeeklyPlan;
import com.tortera.smarthome.code.WifiTypeCode;
import com.tortera.smarthome.fragment.TwoFragment;
import com.tortera.smarthome.fragment.adddevice.OneAddNewSmartFragment;
import com.tortera.smarthome.fragment.adddevice.ThreeMiniPlugFragment;
import com.tortera.smarthome.fragment.adddevice.TwoMiniPlugFragment;
import com.tortera.smarthome.fragment.lights.FiveLightFragment;
import com.tortera.smarthome.fragment.lights.FourLightsFragment;
import com.tortera.smarthome.fragment.lights.OneLightsFragment;
import com.tortera.smarthome.fragment.lights.ThreeLightsFragment;
import com.tortera.smarthome.fragment.lights.TwoLightsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.devices.DeviceStandIn;
import stubs.server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Light groups on tab 2 and the group screen with its five pages. */
@RunWith(RobolectricTestRunner.class)
public class LightGroupJobsTest {

    /**
     * Static and never reset, so each bulb in the run gets its own MAC. The two hex digits at the
     * end go 10, 11 and so on, across tests as well as within one.
     */
    private static int nextMac = 0x10;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    // ------------------------------------------------------------------ tab 2

    @Test
    public void switchGroupOnAndOffLocallyAndThroughServer() throws Exception {
        // Two bulbs that also answer on the LAN, so the row's switch can reach them there.
        CloudServer.Item lan = group("lights29@example.com", 2, true);
        ThreeActivity main = tabTwo(1);
        row(main, 0).findViewById(R.id.wriv_itemList_onOff).performClick();
        // The server's group switch must also reach 1, and each bulb must end up on at brightness
        // 50.
        StandIns.waitFor(() -> lan.sw == 1);
        for (CloudServer.Device d : lan.bulbs) {
            assertTrue(StandIns.devices.device(d.mac).isOn());
            assertEquals(50, StandIns.devices.device(d.mac).getBrightness());
        }
        // Once the group is on, the switch icon is created from the on4 drawable.
        assertEquals(R.drawable.on4, shadowOf(((android.widget.ImageView) row(main, 0).findViewById(R.id.wriv_itemList_onOff))
                .getDrawable()).getCreatedFromResId());
        row(main, 0).findViewById(R.id.wriv_itemList_onOff).performClick();
        StandIns.waitFor(() -> lan.sw == 0);
        assertFalse(StandIns.devices.device(lan.bulbs.get(0).mac).isOn());

        // Bulbs the LAN search did not find: the server switches them.
        CloudServer.Item far = group("lights29b@example.com", 1, false);
        // A second account and a fresh main screen; its single bulb is known only to the server.
        ThreeActivity main2 = tabTwo(1);
        row(main2, 0).findViewById(R.id.wriv_itemList_onOff).performClick();
        StandIns.waitFor(() -> far.sw == 1);
    }

    @Test
    public void dimGroupWithRowSlider() throws Exception {
        CloudServer.Item g = group("lights30@example.com", 1, true);
        String mac = g.bulbs.get(0).mac;
        ThreeActivity main = tabTwo(1);
        row(main, 0).findViewById(R.id.wriv_itemList_onOff).performClick();
        StandIns.waitFor(() -> g.sw == 1);

        SeekBar slider = (SeekBar) row(main, 0).findViewById(R.id.textThumbSeekbar2);
        // The drag aims at 40%, but where the finger lands is not exact, so any level from 20 to
        // 60 is accepted.
        drag(slider, 40);
        int level = slider.getProgress();
        assertTrue("dimmed: " + level, level > 20 && level < 60);
        // The level is split evenly between the two channels. At a level of 40, pct1 and pct2 are
        // each 20, and the bulb's brightness equals pct1, which is 20.
        StandIns.waitFor(() -> g.pct1 + g.pct2 == level);
        assertEquals(g.pct1, g.pct2, 0.01);
        assertEquals((int) g.pct1, StandIns.devices.device(mac).getBrightness());

        // The row still knows the group is on: its switch turns it off.
        row(main, 0).findViewById(R.id.wriv_itemList_onOff).performClick();
        StandIns.waitFor(() -> g.sw == 0);
        assertFalse(StandIns.devices.device(mac).isOn());
    }

    @Test
    public void deleteGroupInDeleteMode() throws Exception {
        group("lights38@example.com", 1, false);
        ThreeActivity main = tabTwo(1);
        // The edit action puts tab 2 in delete mode, where each row shows its delete icon.
        main.findViewById(R.id.tv_main_edit).performClick();
        StandIns.waitFor(() -> true);
        View del = row(main, 0).findViewById(R.id.iv_itemList_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        // The delete icon asks for confirmation first. Only the yes button removes the group,
        // emptying the account, the list and then showing the Successful toast.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.DeleteGroup), ((TextView) confirm.findViewById(R.id.tv_dialog_msg)).getText().toString());
        confirm.findViewById(R.id.tv_dialog_yes).performClick();
        StandIns.waitFor(() -> StandIns.server.account("lights38@example.com").items.isEmpty());
        StandIns.waitFor(() -> list(main).getAdapter().getCount() == 0);
        assertEquals(main.getString(R.string.Successful), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ the group screen

    @Test
    public void applyEffectAndBrightness() throws Exception {
        CloudServer.Item g = group("lights31@example.com", 1, false);
        LightsGlobleActivity screen = groupScreen(tabTwo(1));
        GridView effects = (GridView) page(screen, OneLightsFragment.class).findViewById(R.id.gv_fragFourChage_grid);
        // The first page fills its grid of twelve effects from the server; populateItems lays the
        // cells out so getChildAt can reach them.
        StandIns.waitFor(() -> effects.getAdapter().getCount() == 12);
        shadowOf(effects).populateItems();
        assertEquals(screen.getString(R.string.Cool), ((TextView) effects.getChildAt(3).findViewById(R.id.tv_oneLightsFrag_info)).getText().toString());

        // Cell 3 is Cool. Picking it switches the group on with pct1 100 and pct2 0, and the
        // brightness slider then follows to 100.
        effects.performItemClick(effects.getChildAt(3), 3, 0);
        StandIns.waitFor(() -> g.sw == 1 && g.pct1 == 100 && g.pct2 == 0);
        SeekBar brightness = (SeekBar) page(screen, OneLightsFragment.class).findViewById(R.id.textThumbSeekbar1);
        StandIns.waitFor(() -> brightness.getProgress() == 100);

        // Dimming keeps the effect's mix: all of the level stays in pct1 and pct2 stays 0. Slot 3
        // is still the one switched on.
        drag(brightness, 30);
        int level = brightness.getProgress();
        assertTrue("dimmed: " + level, level > 10 && level < 50);
        StandIns.waitFor(() -> g.pct1 == level && g.pct2 == 0);
        assertEquals(3, selectedSlot(g));
    }

    @Test
    public void createCustomPreset() throws Exception {
        CloudServer.Item g = group("lights32@example.com", 1, false);
        LightsGlobleActivity screen = groupScreen(tabTwo(1));
        GridView effects = (GridView) page(screen, OneLightsFragment.class).findViewById(R.id.gv_fragFourChage_grid);
        StandIns.waitFor(() -> effects.getAdapter().getCount() == 12);

        // The right-hand icon opens the presets: the group's eight presets plus a "custom" cell at
        // index 8, which leads on to the adjust screen.
        screen.findViewById(R.id.iv_change_right).performClick();
        PresetsActivity presets = (PresetsActivity) next(screen, PresetsActivity.class);
        GridView cells = (GridView) presets.findViewById(R.id.gv_presets_grid);
        assertEquals(9, cells.getAdapter().getCount());     // the eight own presets and "custom"
        shadowOf(cells).populateItems();
        cells.performItemClick(cells.getChildAt(8), 8, 0);
        LightAdjustActivity adjust = (LightAdjustActivity) next(presets, LightAdjustActivity.class);

        // An empty name is refused.
        adjust.findViewById(R.id.tv_base_right).performClick();
        assertEquals(adjust.getString(R.string.EnterName), ShadowToast.getTextOfLatestToast());

        ((EditText) adjust.findViewById(R.id.et_lightAdjust_name)).setText("Dinner");
        View point = adjust.findViewById(R.id.lightAdjView1);
        // A touch at a quarter of the pad's height. With a level of 80, pct1 comes to about 20 and
        // pct2 to 60. The check on pct1 allows 1.5 for the touch, while the sum must equal the
        // level.
        touch(point, point.getWidth() / 2f, point.getHeight() * 0.25f);      // three quarters cool
        SeekBar brightness = (SeekBar) adjust.findViewById(R.id.thseekbar_lightAdjust_seek);
        drag(brightness, 80);
        int level = brightness.getProgress();
        adjust.findViewById(R.id.tv_base_right).performClick();
        StandIns.waitFor(adjust::isFinishing);
        shadowOf(android.os.Looper.getMainLooper()).idle();   // the toast is posted before finish()
        assertEquals(adjust.getString(R.string.Successful), ShadowToast.getTextOfLatestToast());
        // Saving a preset also finishes the presets screen and the group screen.
        assertTrue(screen.isFinishing() && presets.isFinishing());

        // The new preset is the slot whose sort is 12; if no such slot exists, the assertNotNull
        // below fails.
        CloudServer.Slot dinner = null;
        for (CloudServer.Slot x : g.slots) {
            if (x.sort == 12) {
                dinner = x;
            }
        }
        assertNotNull(dinner);
        assertEquals("Dinner", dinner.name);
        assertEquals(level * 0.25f, dinner.pct1, 1.5f);
        assertEquals(level, dinner.pct1 + dinner.pct2, 0.01f);
    }

    @Test
    public void renameGroupAndPickIcon() throws Exception {
        CloudServer.Item g = group("lights33@example.com", 1, false);
        LightsGlobleActivity screen = groupScreen(tabTwo(1));
        // radio0 shows the rename page. Its name field starts with "Hall", the name that group
        // binds with.
        screen.findViewById(R.id.radio0).performClick();
        View page = page(screen, TwoLightsFragment.class);
        GridView icons = (GridView) page.findViewById(R.id.gv_fragChageNam_grid);
        StandIns.waitFor(() -> icons.getAdapter().getCount() == 5);    // the camera and four room icons
        EditText name = (EditText) page.findViewById(R.id.et_fragChageNam_name);
        assertEquals("Hall", name.getText().toString());

        name.setText("");
        screen.findViewById(R.id.tv_change_right).performClick();
        assertEquals(screen.getString(R.string.NameCantEmpty), ShadowToast.getTextOfLatestToast());

        name.setText("Study lamps");
        shadowOf(icons).populateItems();
        // Icon cell 4 is saved on the server as "/img/icon4.png".
        icons.performItemClick(icons.getChildAt(4), 4, 0);
        screen.findViewById(R.id.tv_change_right).performClick();
        StandIns.waitFor(screen::isFinishing);
        shadowOf(android.os.Looper.getMainLooper()).idle();   // the toast is posted before finish()
        assertEquals(screen.getString(R.string.Successful), ShadowToast.getTextOfLatestToast());
        assertEquals("Study lamps", g.name);
        assertEquals("/img/icon4.png", g.icon);
    }

    @Test
    public void scheduleGroupAndSwitchTimerOff() throws Exception {
        CloudServer.Item g = group("lights34@example.com", 1, false);
        CloudServer.Account account = StandIns.server.account("lights34@example.com");
        LightsGlobleActivity screen = groupScreen(tabTwo(1));
        screen.findViewById(R.id.radio1).performClick();
        ListView timers = (ListView) page(screen, ThreeLightsFragment.class).findViewById(R.id.lv_twoChange_list);
        // With no timers the page lists only the row for adding one.
        StandIns.waitFor(() -> timers.getAdapter().getCount() == 1);   // only the "add" row

        screen.findViewById(R.id.iv_change_right).performClick();
        ScheduleLightEffectActivity effect = (ScheduleLightEffectActivity) next(screen, ScheduleLightEffectActivity.class);
        GridView effects = (GridView) effect.findViewById(R.id.gv_fragFourChage_grid);
        StandIns.waitFor(() -> effects.getAdapter().getCount() == 12);
        shadowOf(effects).populateItems();
        // Effect cell 1 is saved into the task's data as its two levels, "20,40".
        effects.performItemClick(effects.getChildAt(1), 1, 0);      // Soft: 20 / 40
        effect.findViewById(R.id.tv_addDevice_next).performClick();
        WeeklyPlan plan = (WeeklyPlan) next(effect, WeeklyPlan.class);

        // No day ticked: nothing is sent.
        plan.findViewById(R.id.tv_base_right).performClick();
        assertEquals(plan.getString(R.string.SelectTime), ShadowToast.getTextOfLatestToast());
        assertTrue(account.tasks.isEmpty());

        ((CheckBox) plan.findViewById(R.id.cb_on_box2)).performClick();      // Monday
        ((CheckBox) plan.findViewById(R.id.cb_on_box4)).performClick();      // Wednesday
        ((WheelView) plan.findViewById(R.id.wv_on_hour)).setCurrentItem(7);
        ((WheelView) plan.findViewById(R.id.wv_on_minute)).setCurrentItem(30);
        plan.findViewById(R.id.tv_base_right).performClick();
        StandIns.waitFor(plan::isFinishing);
        assertEquals(1, account.tasks.size());
        CloudServer.Task task = account.tasks.get(0);
        assertEquals("07:30", task.time);
        assertEquals("20,40", task.data);
        // Box 2 is Monday and box 4 is Wednesday, so the boxes count from Sunday while the week
        // string starts with Monday. Monday and Wednesday therefore set indexes 0 and 2 of
        // "1010000".
        assertEquals("1010000", task.week);      // Monday first
        assertEquals(1, task.state);

        // Results are handed back one level at a time, plan to effect chooser and then chooser to
        // group screen, after which the timer list reloads with the new timer first.
        finishWithResult(effect, plan);
        assertTrue(effect.isFinishing());
        finishWithResult(screen, effect);
        StandIns.waitFor(() -> timers.getAdapter().getCount() == 2);
        shadowOf(timers).populateItems();
        View row = timers.getChildAt(0);
        assertEquals("07:30", ((TextView) row.findViewById(R.id.tv_twoChange_time)).getText().toString());
        assertEquals(screen.getString(R.string.ON), ((TextView) row.findViewById(R.id.tv_twoChange_onOff)).getText().toString());
        SwitchButton enabled = (SwitchButton) row.findViewById(R.id.switch_button);
        assertTrue(enabled.isChecked());

        // Toggling the row's switch turns only the state to 0; the days, the time and the group id
        // stay the same.
        tap(enabled);
        StandIns.waitFor(() -> task.state == 0);
        assertEquals("1010000", task.week);
        assertEquals("07:30", task.time);
        assertEquals(screen.getString(R.string.Successful), ShadowToast.getTextOfLatestToast());
        assertEquals(g.id, task.deviceId);
    }

    @Test
    public void awayMode() throws Exception {
        CloudServer.Item g = group("lights35@example.com", 1, false);
        CloudServer.Account account = StandIns.server.account("lights35@example.com");
        LightsGlobleActivity screen = groupScreen(tabTwo(1));
        screen.findViewById(R.id.radio2).performClick();
        View page = page(screen, FourLightsFragment.class);
        StandIns.waitFor(() -> true);

        // A day with the same start and end time is refused.
        ((CheckBox) page.findViewById(R.id.cb_week_box6)).performClick();     // Friday
        screen.findViewById(R.id.tv_change_right).performClick();
        StandIns.waitFor(() -> true);
        assertEquals(screen.getString(R.string.SchuduleSame),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
        assertTrue(account.away.isEmpty());

        ((CheckBox) page.findViewById(R.id.cb_week_box1)).performClick();     // Sunday
        ((WheelView) page.findViewById(R.id.wv_start_hour)).setCurrentItem(22);
        ((WheelView) page.findViewById(R.id.wv_end_hour)).setCurrentItem(6);
        ((WheelView) page.findViewById(R.id.wv_end_minute)).setCurrentItem(30);
        // The page's switch must be on for the plan to be saved with state 1.
        tap(page.findViewById(R.id.switch_button_three));
        screen.findViewById(R.id.tv_change_right).performClick();
        StandIns.waitFor(() -> !account.away.isEmpty());
        CloudServer.Away away = account.away.values().iterator().next();
        // Box 6 is Friday and box 1 is Sunday. In the Monday-first string they are indexes 4 and
        // 6, giving "0000101".
        assertEquals("0000101", away.week);      // Monday first: Friday and Sunday
        assertEquals("22:00", away.start);
        assertEquals("06:30", away.end);
        assertEquals(1, away.state);
        assertEquals("" + g.id, away.device);
        StandIns.waitFor(() -> screen.getString(R.string.Successful).equals(ShadowToast.getTextOfLatestToast()));

        // Opened again, the page shows the saved days.
        LightsGlobleActivity again = groupScreen(tabTwo(1));
        again.findViewById(R.id.radio2).performClick();
        View page2 = page(again, FourLightsFragment.class);
        StandIns.waitFor(() -> ((CheckBox) page2.findViewById(R.id.cb_week_box6)).isChecked());
        assertTrue(((CheckBox) page2.findViewById(R.id.cb_week_box1)).isChecked());
        assertFalse(((CheckBox) page2.findViewById(R.id.cb_week_box2)).isChecked());
        assertEquals(22, ((WheelView) page2.findViewById(R.id.wv_start_hour)).getCurrentItem());
    }

    @Test
    public void addBulbToGroupThroughItsAccessPoint() throws Exception {
        CloudServer.Item g = group("lights36@example.com", 1, false);
        StandIns.devices.addWifiNetwork("Home36", "pw-36-secret");
        DeviceStandIn.Device bulb = StandIns.devices.addNewDevice(DeviceStandIn.Kind.BULB);
        StandIns.joinWifi("Home36");
        LightsGlobleActivity screen = groupScreen(tabTwo(1));
        screen.findViewById(R.id.radio5).performClick();
        page(screen, FiveLightFragment.class).findViewById(R.id.tv_fragFiveChage_add).performClick();
        // The add action starts the pointing flow with position2 set to 3 and the group's id as
        // groupNum.
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceAddPointingActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(3, add.getIntExtra("position2", 0));
        assertEquals(g.id, add.getIntExtra("groupNum", 0));
        DeviceAddPointingActivity flow = Robolectric.buildActivity(DeviceAddPointingActivity.class, add).setup().get();
        assertTrue("the flow names the group", shows(flow.getWindow().getDecorView(), "Hall"));

        // Power the bulb up, Next; Next on "join the bulb's network"; the phone joins it; pick the home network.
        page(flow, OneAddNewSmartFragment.class).findViewById(R.id.btn_addNewSmart_next).performClick();
        // The flow's steps run on the looper's clock, so clock moves it on in 20 ms steps until
        // the pager reaches the next page.
        clock(() -> pagerAt(flow) == 1, 20);
        page(flow, TwoMiniPlugFragment.class).findViewById(R.id.btn_oneMini_next).performClick();
        StandIns.joinWifi(flow.getString(R.string.powwow) + "-BULB");
        // The device's scan list; at a real-time pace, as the app's scan timeout runs on its own thread.
        clock(() -> pagerAt(flow) == 3, 20);
        ListView networks = (ListView) page(flow, ThreeMiniPlugFragment.class).findViewById(R.id.lv_miniThree_wifiList);
        clock(() -> networks.getAdapter().getCount() > 0, 20);
        // Scans the reported networks by name to find the row for the home network.
        int row = 0;
        while (!"Home36".equals(((WifiTypeCode) networks.getAdapter().getItem(row)).getName())) {
            row++;
        }
        networks.performItemClick(networks.getAdapter().getView(row, null, networks), row, row);
        ((EditText) page(flow, ThreeMiniPlugFragment.class).findViewById(R.id.et_miniThree_psw)).setText("pw-36-secret");
        page(flow, ThreeMiniPlugFragment.class).findViewById(R.id.btn_miniThree_next).performClick();
        // Larger 100 ms steps, since the flow only finishes after its final request. It must then
        // have set the bulb's network and added the bulb as the group's second member.
        clock(flow::isFinishing, 100);
        StandIns.waitFor(() -> flow.getString(R.string.Successful).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Home36", bulb.getSsid());
        assertEquals(2, g.bulbs.size());
        assertEquals(bulb.getMac(), g.bulbs.get(1).mac);
        // The add flow's result closes the group screen.
        finishWithResult(screen, flow);
        assertTrue("the group screen closes", screen.isFinishing());
    }

    @Test
    public void removeBulbsFromGroup() throws Exception {
        CloudServer.Item g = group("lights37@example.com", 2, false);
        String first = g.bulbs.get(0).mac, second = g.bulbs.get(1).mac;
        LightsGlobleActivity screen = groupScreen(tabTwo(1));
        screen.findViewById(R.id.radio5).performClick();
        page(screen, FiveLightFragment.class).findViewById(R.id.tv_fragFiveChage_delete).performClick();
        DeleteLightsActivity delete = (DeleteLightsActivity) next(screen, DeleteLightsActivity.class);
        ListView bulbs = (ListView) delete.findViewById(R.id.lv_deleteLights_list);
        // One row per bulb in the group, two here.
        assertEquals(2, bulbs.getAdapter().getCount());
        shadowOf(bulbs).populateItems();

        // Nothing ticked.
        delete.findViewById(R.id.btn_deleteLights_done).performClick();
        assertEquals(delete.getString(R.string.SelectDeleteBulb),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_no).performClick();

        // Switching the second bulb finds it; then it is ticked and removed.
        tap(bulbs.getChildAt(1).findViewById(R.id.switchBtn_deleteLight));
        StandIns.waitFor(() -> delete.getString(R.string.Successful).equals(ShadowToast.getTextOfLatestToast()));
        ((CheckBox) bulbs.getChildAt(1).findViewById(R.id.cb_deleteLight_check)).performClick();
        delete.findViewById(R.id.btn_deleteLights_done).performClick();
        // After removal the first bulb stays in the group, and the removed bulb has no owner on
        // the server.
        StandIns.waitFor(() -> g.bulbs.size() == 1);
        assertEquals(first, g.bulbs.get(0).mac);
        assertEquals(null, StandIns.server.devices.get(second).owner);
        // Waits for a dialog that is showing and whose message contains " 1 " with spaces on both
        // sides; its No button then finishes the delete screen.
        StandIns.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            TextView msg = d == null ? null : (TextView) d.findViewById(R.id.tv_dialog_msg);
            return msg != null && d.isShowing() && msg.getText().toString().contains(" 1 ");
        });
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_no).performClick();
        assertTrue(delete.isFinishing());
        finishWithResult(screen, delete);
        assertTrue(screen.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Like StandIns.waitFor, but moves the looper's clock stepMs each round: the set-up's step timers run on it. */
    private static void clock(Callable<Boolean> condition, long stepMs) throws Exception {
        // The deadline is real time. Each round also sleeps 20 ms, so at most about 30000 / 20 =
        // 1500 rounds run, fewer as the checks take time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS);
            // The sleep gives threads outside the looper time to make progress between rounds.
            Thread.sleep(20);
        }
    }

    private static int pagerAt(Activity flow) {
        return ((ViewPager) flow.findViewById(R.id.cviewpager)).getCurrentItem();
    }

    /** Signs in and binds a group of bulbs on the server (online there); onLan: they also answer on the LAN. */
    private CloudServer.Item group(String email, int bulbs, boolean onLan) throws Exception {
        // Signs in; the first bulb creates the group, named "Hall" with image id 1, and each later
        // bulb joins it through groupNum. The group is taken as the account's first item, and with
        // zero bulbs null is returned.
        String token = StandIns.signIn(email);
        CloudServer.Item g = null;
        for (int n = 0; n < bulbs; n++) {
            String mac = String.format("0213B0C0D0%02X", nextMac++);
            if (onLan) {
                // The LAN device gets the same MAC that the server binds.
                StandIns.devices.addDevice(DeviceStandIn.Kind.BULB, mac);
            }
            StandIns.server.deviceOnline(mac, "bulb");
            if (g == null) {
                StandIns.post("/subset/bindWifiDevice", "token", token, "mac", mac, "name", "Hall", "imageId", "1");
                g = StandIns.server.account(email).items.get(0);
            } else {
                StandIns.post("/subset/AddWifiDevice", "token", token, "mac", mac, "groupNum", g.id + "");
            }
        }
        return g;
    }

    /** The main screen on tab 2 with its rows laid out, after the LAN search (1 s) has ended. */
    private ThreeActivity tabTwo(int rows) throws Exception {
        ThreeActivity main = Robolectric.buildActivity(ThreeActivity.class).setup().get();
        main.findViewById(R.id.rb_main_two).performClick();
        ListView list = list(main);
        // The list must hold the expected rows and 1.2 s must have passed, 200 ms beyond the 1 s
        // LAN search, before rows are laid out.
        long lanSearch = System.currentTimeMillis() + 1200;
        StandIns.waitFor(() -> list.getAdapter().getCount() == rows && System.currentTimeMillis() > lanSearch);
        shadowOf(list).populateItems();
        return main;
    }

    /** Tab 2's list (tab 1 uses the same layout). */
    private ListView list(ThreeActivity main) {
        // Looked up through TwoFragment because tab 1 shares this view id.
        return (ListView) page(main, TwoFragment.class).findViewById(R.id.lv_horiz_list);
    }

    private View row(ThreeActivity main, int position) {
        ListView list = list(main);
        // Converts an adapter position to a child index; only rows that are laid out can be
        // returned.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the first row of tab 2: the group's screen. */
    private LightsGlobleActivity groupScreen(ThreeActivity main) throws Exception {
        ListView list = list(main);
        list.performItemClick(row(main, 0), 0, 0);
        LightsGlobleActivity screen = (LightsGlobleActivity) next(main, LightsGlobleActivity.class);
        StandIns.waitFor(() -> true);
        return screen;
    }

    /** The view of the given page (fragments share view ids). */
    private static View page(FragmentActivity activity, Class<? extends Fragment> cls) {
        // Returns the view of the first added fragment of the class, and fails if none is added.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static Activity next(Activity from, Class<? extends Activity> cls) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built with the started intent so its extras, such as the group id, reach the new
        // activity.
        Activity next = Robolectric.buildActivity(cls, intent).setup().get();
        StandIns.waitFor(() -> true);
        return next;
    }

    /** Hands a finished child's result to the activity (or fragment) that started it. */
    private static void finishWithResult(Activity parent, Activity child) throws Exception {
        // Passes the child's own starting intent together with its result code and data, the
        // result the child set before it finished.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        StandIns.waitFor(() -> true);
    }

    /** A finger drag along a slider to the given share of its range (percent). */
    private static void drag(SeekBar bar, int percent) throws Exception {
        int w = bar.getWidth();
        assertTrue("slider laid out", w > 0);
        float y = bar.getHeight() / 2f;
        float from = bar.getPaddingLeft() + 1;
        // The target is the left padding plus the track width times the share. For a 500 px bar
        // with 20 px padding on each side at 40%, that is 20 + 460 × 0.4 = 204.
        float to = bar.getPaddingLeft() + (w - bar.getPaddingLeft() - bar.getPaddingRight()) * percent / 100f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Five moves 30 ms apart, then the finger is lifted at 200 ms, so the slider sees a
        // continuous drag.
        for (int i = 1; i <= 5; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to, y, 0));
        StandIns.waitFor(() -> true);
    }

    /** A short tap in the middle of a view (the switches toggle on touch, not on click). */
    private static void tap(View view) throws Exception {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private static void touch(View view, float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same point make a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        StandIns.waitFor(() -> true);
    }

    private static boolean shows(View view, String text) {
        // isShown is true only when the view and all its ancestors are visible, and the text may
        // be any part of what the view shows.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // Searches depth first, stopping at the first match.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int selectedSlot(CloudServer.Item g) {
        // The sort of the first slot that is switched on, or -1 when none is.
        for (CloudServer.Slot x : g.slots) {
            if (x.sw == 1) {
                return x.sort;
            }
        }
        return -1;
    }
}
