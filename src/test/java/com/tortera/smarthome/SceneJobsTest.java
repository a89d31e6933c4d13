/*
 * Robolectric tests for the lighting scenes on tab 3 of the main screen: creating, scheduling,
 * running, editing and deleting scenes, plus the refusals for no name, no light and an unknown
 * token. Each test arranges light groups and scenes through server paths with the group and scene
 * helpers, opens tab 3 with scenesTab, then walks the screen chain the app starts. start takes the
 * next started intent and builds that activity, finishInto hands a finished child's result back to
 * its parent, and settle runs queued main-looper work so clicks and layouts take effect. The
 * results are checked on the server model's account and on the tiles of tab 3.
 */
package com.tortera.smarthome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortera.smarthome.activity.APP;
import com.tortera.smarthome.activity.CreateYourSceneActivity;
import com.tortera.smarthome.activity.LightsGroupActivity;
import com.tortera.smarthome.activity.PickAnIconActivity;
import com.tortera.smarthome.activity.SceenGlobleActivity;
import com.tortera.smarthome.activity.SceneSetupActivity;
import com.tortera.smarthome.activity.ScenesScheduleActivity;
import com.tortera.smarthome.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.bigkoo.pickerview.lib.WheelView;
import com.suke.widget.SwitchButton;

import java.time.Duration;

import stubs.server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lighting scenes on tab 3 of the main screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {

    /**
     * Runs before each test so every test starts from a fresh StandIns setup.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /** The "Custom" tile, pick an icon, name it, tick a light group and choose its level with a preview. */
    @Test
    public void createCustomSceneWithIconAndLevels() throws Exception {
        String token = StandIns.signIn("scene-custom@example.com");
        // The group helper returns the item id, used later to look up the light and the scene's
        // member.
        int lounge = group(token, "Lounge");
        ThreeActivity home = scenesTab().get();
        // With no scenes the create tiles are shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.v_horiz_create).getVisibility());

        home.findViewById(R.id.ll_createScene_custom).performClick();
        PickAnIconActivity pick = start(home, PickAnIconActivity.class);
        GridView icons = pick.findViewById(R.id.gv_fragChageNam_grid);
        StandIns.waitFor(() -> icons.getAdapter().getCount() > 0);
        // Settling lets the grid lay out its children, without which getChildAt returns null.
        settle();
        icons.performItemClick(icons.getChildAt(3), 3, 0);   // "Party"
        settle();
        EditText name = pick.findViewById(R.id.et_fragChageNam_name);
        // Picking an icon fills the name field with the icon's name.
        assertEquals("Party", name.getText().toString());
        name.setText("Evening");
        pick.findViewById(R.id.tv_base_right).performClick();
        SceneSetupActivity setup = start(pick, SceneSetupActivity.class);
        ListView rows = setup.findViewById(R.id.lv_addDevice_list);
        // The one group bound above is the only row.
        StandIns.waitFor(() -> rows.getAdapter().getCount() == 1);
        settle();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        settle();
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.cb_scene_check)).isChecked());

        // The arrow opens the effects; the right icon opens the levels, set to 80 %.
        rows.getChildAt(0).findViewById(R.id.iv_scene_arrowR).performClick();
        SceenGlobleActivity effects = start(setup, SceenGlobleActivity.class);
        GridView presets = effects.findViewById(R.id.gv_presets_grid);
        // The effects screen has twelve presets once loaded.
        StandIns.waitFor(() -> presets.getAdapter().getCount() == 12);
        effects.findViewById(R.id.iv_base_right).performClick();
        LightsGroupActivity levels = start(effects, LightsGroupActivity.class);
        ((SeekBar) levels.findViewById(R.id.thseekbar_lightAdjust_seek)).setProgress(80);
        // Backing out of the levels screen finishes it, so finishInto can pass its result to the
        // effects screen.
        levels.onBackPressed();
        finishInto(levels, effects);
        finishInto(effects, setup);

        setup.findViewById(R.id.tv_addDevice_preview).performClick();
        CloudServer.Item item = item("scene-custom@example.com", lounge);
        // Preview sends the chosen levels to the server; the check is on the sum of pct1 and pct2
        // matching the 80 set on the seek bar.
        StandIns.waitFor(() -> item.sw == 1 && item.pct1 + item.pct2 == 80);

        setup.findViewById(R.id.tv_addDevice_next).performClick();
        // peek waits for the start without taking the intent, which start below then takes.
        StandIns.waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        ScenesScheduleActivity schedule = start(setup, ScenesScheduleActivity.class);
        settle();
        schedule.findViewById(R.id.tv_weekly_save).performClick();
        settle();
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        // The save dialog shows the scene's name.
        assertEquals("Evening", ((TextView) saved.findViewById(R.id.tv_itemSave_Title)).getText().toString());
        saved.findViewById(R.id.iv_itemSave_done).performClick();
        settle();
        // Results are passed back up the chain in the order the screens were opened.
        finishInto(schedule, setup);
        finishInto(setup, pick);
        finishInto(pick, home);

        CloudServer.Scene scene = StandIns.server.account("scene-custom@example.com").scenes.get(0);
        assertEquals("Evening", scene.name);
        assertEquals("/img/icon53.png", scene.url);
        // The levels are floating values, so the sum is compared within 0.01.
        assertEquals(80, scene.members.get(lounge).pct1 + scene.members.get(lounge).pct2, 0.01);
        GridView tiles = home.findViewById(R.id.gv_horiz_grid);
        StandIns.waitFor(() -> tiles.getAdapter().getCount() == 1);
        settle();
        // The new scene appears as the only tile, under its new name.
        assertEquals("Evening", ((TextView) tiles.getChildAt(0).findViewById(R.id.tv_scenes_msg)).getText().toString());
    }


    /**
     * With a scene already there, "Add" on tab 3 opens the create screen; a preset
     * ("Go to sleep") comes pre-ticked; its on and off times are saved and shown on its tile.
     */
    @Test
    public void scheduleSceneOnAndOffTimes() throws Exception {
        String token = StandIns.signIn("scene-schedule@example.com");
        int bedroom = group(token, "Bedroom");
        // An existing scene makes tab 3 show tiles, so the "Add" button path is used instead of
        // the create tiles.
        scene(token, "Reading", bedroom);
        ThreeActivity home = scenesTab().get();
        home.findViewById(R.id.tv_main_add).performClick();
        CreateYourSceneActivity create = start(home, CreateYourSceneActivity.class);
        create.findViewById(R.id.ll_createScene_goToSleep).performClick();
        SceneSetupActivity setup = start(create, SceneSetupActivity.class);
        ListView rows = setup.findViewById(R.id.lv_addDevice_list);
        StandIns.waitFor(() -> rows.getAdapter().getCount() == 1);
        settle();
        // The "Go to sleep" preset arrives with the group already ticked.
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.cb_scene_check)).isChecked());
        setup.findViewById(R.id.tv_addDevice_next).performClick();
        StandIns.waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        ScenesScheduleActivity schedule = start(setup, ScenesScheduleActivity.class);

        // ON Monday to Friday at 07:30, OFF on Saturday at 23:05, both enabled.
        for (int box : new int[]{R.id.cb_on_box2, R.id.cb_on_box3, R.id.cb_on_box4, R.id.cb_on_box5, R.id.cb_on_box6})
            schedule.findViewById(box).performClick();
        schedule.findViewById(R.id.cb_off_box7).performClick();
        ((WheelView) schedule.findViewById(R.id.wv_on_hour)).setCurrentItem(7);
        ((WheelView) schedule.findViewById(R.id.wv_on_minute)).setCurrentItem(30);
        ((WheelView) schedule.findViewById(R.id.wv_off_hour)).setCurrentItem(23);
        ((WheelView) schedule.findViewById(R.id.wv_off_minute)).setCurrentItem(5);
        ((SwitchButton) schedule.findViewById(R.id.switch_button_on)).setChecked(true);
        ((SwitchButton) schedule.findViewById(R.id.switch_button_off)).setChecked(true);
        settle();
        // The off summary text shows the chosen day.
        assertTrue(((TextView) schedule.findViewById(R.id.tv_weekly_weekOff)).getText().toString().endsWith("Saturday"));
        schedule.findViewById(R.id.tv_weekly_save).performClick();
        StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_itemSave_done) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_itemSave_done).performClick();
        finishInto(schedule, setup);
        finishInto(setup, create);
        finishInto(create, home);

        CloudServer.Account account = StandIns.server.account("scene-schedule@example.com");
        // Index 1, since "Reading" was made first.
        CloudServer.Scene scene = account.scenes.get(1);
        assertTrue(scene.members.containsKey(bedroom));
        assertEquals(2, account.tasks.size());
        CloudServer.Task on = account.tasks.get(0), off = account.tasks.get(1);
        // Monday to Friday in the Monday-first week give "1111100"; data 1 is the on task and
        // state 1 means enabled.
        assertEquals("1111100 07:30 1 1", on.week + " " + on.time + " " + on.data + " " + on.state);
        // Saturday is the sixth place, giving "0000010"; data 0 is the off task.
        assertEquals("0000010 23:05 0 1", off.week + " " + off.time + " " + off.data + " " + off.state);
        GridView tiles = home.findViewById(R.id.gv_horiz_grid);
        StandIns.waitFor(() -> tiles.getAdapter().getCount() == 2);
        settle();
        assertEquals("Go to sleep", ((TextView) tiles.getChildAt(1).findViewById(R.id.tv_scenes_msg)).getText().toString());
        // The new tile shows its on time.
        assertEquals("07:30", ((TextView) tiles.getChildAt(1).findViewById(R.id.tv_scenes_time)).getText().toString());
    }

    /** Tapping a scene's tile runs it (its lights take the scene's levels); tapping again stops it. */
    @Test
    public void runAndStopScene() throws Exception {
        String token = StandIns.signIn("scene-run@example.com");
        int lounge = group(token, "Lounge");
        int sceneId = scene(token, "Reading", lounge);
        ThreeActivity home = scenesTab().get();
        GridView tiles = home.findViewById(R.id.gv_horiz_grid);
        StandIns.waitFor(() -> tiles.getAdapter().getCount() == 1);
        settle();

        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        StandIns.waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        CloudServer.Item light = item("scene-run@example.com", lounge);
        // The light takes the levels the scene helper stored: on, 30 and 20.
        assertEquals("1 30.0 20.0", light.sw + " " + light.pct1 + " " + light.pct2);
        assertEquals(1, sceneOf("scene-run@example.com", sceneId).status);
        // A running scene's tile has a background on its icon.
        assertTrue(tiles.getChildAt(0).findViewById(R.id.riv_scenes_icon).getBackground() != null);

        // Resetting toasts makes the next wait see a new "Success", not the one from the first
        // tap.
        ShadowToast.reset();
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        StandIns.waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals(0, sceneOf("scene-run@example.com", sceneId).status);
        // A stopped scene's icon has no background.
        assertEquals(null, tiles.getChildAt(0).findViewById(R.id.riv_scenes_icon).getBackground());
    }

    /** Tile pen, "Edit scene": drop a light, Next, the schedule shows the saved time, Save. */
    @Test
    public void editScene() throws Exception {
        String token = StandIns.signIn("scene-edit@example.com");
        int lounge = group(token, "Lounge"), hall = group(token, "Hall");
        int sceneId = scene(token, "Dinner", lounge, hall);
        // A daily task at 18:45 exists before the screen opens, so the edit flow must show and
        // keep it.
        StandIns.post("/ledScene/setOrUpdateSceneTask", "token", token, "sceneId", "" + sceneId, "week", "1111111",
                "taskId", "0", "time", "18:45", "sw", "1", "state", "1");
        ThreeActivity home = scenesTab().get();
        GridView tiles = home.findViewById(R.id.gv_horiz_grid);
        StandIns.waitFor(() -> tiles.getAdapter().getCount() == 1);
        settle();

        tiles.getChildAt(0).findViewById(R.id.iv_scenes_pen).performClick();
        settle();
        // In the pen popup, the camera button is "Edit scene".
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_camera).performClick();
        SceneSetupActivity setup = start(home, SceneSetupActivity.class);
        ListView rows = setup.findViewById(R.id.lv_addDevice_list);
        StandIns.waitFor(() -> rows.getAdapter().getCount() == 2);
        settle();
        rows.performItemClick(rows.getChildAt(1), 1, 0);   // untick "Hall"
        settle();
        setup.findViewById(R.id.tv_addDevice_next).performClick();
        StandIns.waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        ScenesScheduleActivity schedule = start(setup, ScenesScheduleActivity.class);
        // Waits until the schedule has been filled from the saved every-day task.
        StandIns.waitFor(() -> ((CheckBox) schedule.findViewById(R.id.cb_on_box1)).isChecked());
        assertEquals(18, ((WheelView) schedule.findViewById(R.id.wv_on_hour)).getCurrentItem());
        schedule.findViewById(R.id.tv_weekly_save).performClick();
        // Save finishes the schedule screen directly here, with no save dialog to confirm.
        StandIns.waitFor(schedule::isFinishing);
        finishInto(schedule, setup);

        CloudServer.Scene scene = sceneOf("scene-edit@example.com", sceneId);
        // Only the lounge group remains a member after "Hall" was unticked.
        assertEquals(java.util.Collections.singleton(lounge), scene.members.keySet());
        // The saved task is updated, not added: still one task, still 18:45.
        assertEquals(1, StandIns.server.account("scene-edit@example.com").tasks.size());
        assertEquals("18:45", StandIns.server.account("scene-edit@example.com").tasks.get(0).time);
    }

    /** Tile pen, "Delete scene", confirm: the scene is gone and the create tiles come back. */
    @Test
    public void deleteScene() throws Exception {
        String token = StandIns.signIn("scene-delete@example.com");
        scene(token, "Party", group(token, "Lounge"));
        ThreeActivity home = scenesTab().get();
        GridView tiles = home.findViewById(R.id.gv_horiz_grid);
        StandIns.waitFor(() -> tiles.getAdapter().getCount() == 1);
        settle();

        tiles.getChildAt(0).findViewById(R.id.iv_scenes_pen).performClick();
        settle();
        // In the pen popup, the photo button is "Delete scene".
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_photo).performClick();
        settle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.WantDeleteScene),
                ((TextView) confirm.findViewById(R.id.tv_dialog_msg)).getText().toString());
        confirm.findViewById(R.id.tv_dialog_yes).performClick();
        StandIns.waitFor(() -> "Successful".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertTrue(StandIns.server.account("scene-delete@example.com").scenes.isEmpty());
        // With the last scene gone, the create tiles are shown again.
        assertEquals(View.VISIBLE, home.findViewById(R.id.v_horiz_create).getVisibility());
    }

    /** A scene with no name: PickAnIconActivity asks for one and goes no further. */
    @Test
    public void emptySceneNameAsksForName() throws Exception {
        StandIns.signIn("scene-noname@example.com");
        ThreeActivity home = scenesTab().get();
        home.findViewById(R.id.ll_createScene_custom).performClick();
        PickAnIconActivity pick = start(home, PickAnIconActivity.class);
        StandIns.waitFor(() -> ((GridView) pick.findViewById(R.id.gv_fragChageNam_grid)).getAdapter().getCount() > 0);
        ((EditText) pick.findViewById(R.id.et_fragChageNam_name)).setText("");
        pick.findViewById(R.id.tv_base_right).performClick();
        settle();
        // The empty name is refused with a dialog asking for a name.
        assertEquals(pick.getString(R.string.EnterNewName), ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.tv_dialog_msg)).getText().toString());
        // No activity was started, so the flow went no further.
        assertEquals(null, shadowOf(pick).getNextStartedActivity());
    }

    /** No light ticked: Preview and Next say so and no scene is made. */
    @Test
    public void noLightChosenIsRefused() throws Exception {
        String token = StandIns.signIn("scene-nolight@example.com");
        group(token, "Lounge");
        ThreeActivity home = scenesTab().get();
        // The "All off" tile skips the icon screen and opens setup directly.
        home.findViewById(R.id.ll_createScene_allOff).performClick();
        SceneSetupActivity setup = start(home, SceneSetupActivity.class);
        ListView rows = setup.findViewById(R.id.lv_addDevice_list);
        StandIns.waitFor(() -> rows.getAdapter().getCount() == 1);
        settle();
        rows.performItemClick(rows.getChildAt(0), 0, 0);   // untick the pre-ticked light
        settle();
        setup.findViewById(R.id.tv_addDevice_next).performClick();
        settle();
        // The refusal is a toast; no screen starts and the server has no scene.
        assertEquals(setup.getString(R.string.NoSelectionDevices), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(setup).getNextStartedActivity());
        assertTrue(StandIns.server.account("scene-nolight@example.com").scenes.isEmpty());
    }

    /** A token the server no longer knows: the scene list answers 107 and the user is signed out. */
    @Test
    public void unknownTokenSignsOut() throws Exception {
        StandIns.signIn("scene-token@example.com");
        // The controller is kept so the activity can be checked after the token is replaced.
        ActivityController<ThreeActivity> main = Robolectric.buildActivity(ThreeActivity.class).setup();
        settle();
        // Tab 1 has loaded; from now on the device holds a token the server never issued or has forgotten.
        APP.saveToken(RuntimeEnvironment.getApplication(), "0123456789abcdef0123456789abcdef");
        main.get().findViewById(R.id.rb_main_three).performClick();
        // The main screen finishing is the sign the sign-out ran.
        StandIns.waitFor(() -> main.get().isFinishing());
        // The stored token is cleared to an empty string.
        assertEquals("", PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).getString("token"));
    }

    // ------------------------------------------------------------------ helpers

    /** A light group with one online bulb, bound through the server's bind path; returns its id. */
    private static int group(String token, String name) throws Exception {
        // The MAC comes from the low 24 bits of the hash of name plus token, so the same name and
        // token always give the same MAC.
        String mac = String.format("5C:CF:7F:%06X", (name + token).hashCode() & 0xffffff);
        StandIns.server.deviceOnline(mac, "bulb");
        StandIns.post("/subset/bindWifiDevice", "token", token, "mac", mac, "name", name, "imageId", "1");
        CloudServer.Account a = StandIns.server.accountOfToken(token);
        // The newest item on the account is taken as the group's id.
        return a.items.get(a.items.size() - 1).id;
    }

    private static CloudServer.Item item(String email, int id) {
        for (CloudServer.Item it : StandIns.server.account(email).items) if (it.id == id) return it;
        throw new AssertionError("no item " + id);
    }

    /** A scene with the given groups as members (on at 30/20), made through the server's scene paths. */
    private static int scene(String token, String name, int... groups) throws Exception {
        // The scene id is read from the "data" field of createScene's JSON answer.
        int id = com.alibaba.fastjson.JSONObject.parseObject(StandIns.post("/ledScene/createScene", "token", token,
                "imageId", "52", "name", name)).getIntValue("data");
        // One preview post per group adds it as a member, switched on at pct1 30 and pct2 20.
        for (int g : groups)
            StandIns.post("/ledScene/preview", "token", token, "sceneId", "" + id, "subSceneId", "" + g, "data", "" + g,
                    "sw", "1", "type", "4", "pct1", "30", "pct2", "20", "pct3", "0", "pct4", "0");
        return id;
    }

    private static CloudServer.Scene sceneOf(String email, int id) {
        for (CloudServer.Scene sc : StandIns.server.account(email).scenes) if (sc.id == id) return sc;
        throw new AssertionError("no scene " + id);
    }

    /** The main screen with tab 3 chosen and its scene list loaded. */
    private static ActivityController<ThreeActivity> scenesTab() throws Exception {
        ActivityController<ThreeActivity> main = Robolectric.buildActivity(ThreeActivity.class).setup();
        // Clicking the tab-3 radio button switches the main screen to scenes.
        main.get().findViewById(R.id.rb_main_three).performClick();
        View create = main.get().findViewById(R.id.v_horiz_create);
        GridView tiles = main.get().findViewById(R.id.gv_horiz_grid);
        // An empty account shows the create tiles and one with scenes shows tiles, so either ends
        // the wait.
        StandIns.waitFor(() -> create.getVisibility() == View.VISIBLE || tiles.getAdapter().getCount() > 0);
        settle();
        return main;
    }

    /** Starts the activity the parent started last, as Android would. */
    private static <T extends Activity> T start(Activity parent, Class<T> cls) {
        Intent next = shadowOf(parent).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Settling after setup lets the new screen's posted work and layout run before the test
        // touches its views.
        T child = Robolectric.buildActivity(cls, next).setup().get();
        settle();
        return child;
    }

    /** The finished child hands its result to the parent that started it for one. */
    private static void finishInto(Activity child, Activity parent) {
        settle();
        assertTrue(child.isFinishing());
        // The child's own intent is passed as the request, matching it to the start that made it.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** Lets queued UI work and layout passes run. */
    private static void settle() {
        // Runs main-looper tasks due within the next 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
