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

import java.time.Duration;

import stubs.server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 39-43: lighting scenes on tab 3 of the main screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /** Job 39: "Custom" tile, pick an icon, name it, tick a light group and choose its level with a preview. */
    @Test
    public void createCustomSceneWithIconAndLevels() throws Exception {
        String token = StandIns.signIn("scene-custom@example.com");
        int lounge = group(token, "Lounge");
        ActivityController<ThreeActivity> main = scenesTab();
        ThreeActivity home = main.get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.v_horiz_create).getVisibility());

        home.findViewById(R.id.ll_createScene_custom).performClick();
        PickAnIconActivity pick = start(home, PickAnIconActivity.class);
        GridView icons = pick.findViewById(R.id.gv_fragChageNam_grid);
        StandIns.waitFor(() -> icons.getAdapter().getCount() > 0);
        settle();
        icons.performItemClick(icons.getChildAt(3), 3, 0);   // "Party"
        settle();
        EditText name = pick.findViewById(R.id.et_fragChageNam_name);
        assertEquals("Party", name.getText().toString());
        name.setText("Evening");
        pick.findViewById(R.id.tv_base_right).performClick();
        SceneSetupActivity setup = start(pick, SceneSetupActivity.class);
        ListView rows = setup.findViewById(R.id.lv_addDevice_list);
        StandIns.waitFor(() -> rows.getAdapter().getCount() == 1);
        settle();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        settle();
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.cb_scene_check)).isChecked());

        // The arrow opens the effects; the right icon opens the levels, set to 80 %.
        rows.getChildAt(0).findViewById(R.id.iv_scene_arrowR).performClick();
        SceenGlobleActivity effects = start(setup, SceenGlobleActivity.class);
        GridView presets = effects.findViewById(R.id.gv_presets_grid);
        StandIns.waitFor(() -> presets.getAdapter().getCount() == 12);
        effects.findViewById(R.id.iv_base_right).performClick();
        LightsGroupActivity levels = start(effects, LightsGroupActivity.class);
        ((SeekBar) levels.findViewById(R.id.thseekbar_lightAdjust_seek)).setProgress(80);
        levels.onBackPressed();
        finishInto(levels, effects);
        finishInto(effects, setup);

        setup.findViewById(R.id.tv_addDevice_preview).performClick();
        CloudServer.Item item = item("scene-custom@example.com", lounge);
        StandIns.waitFor(() -> item.sw == 1 && item.pct1 + item.pct2 == 80);

        setup.findViewById(R.id.tv_addDevice_next).performClick();
        StandIns.waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        ScenesScheduleActivity schedule = start(setup, ScenesScheduleActivity.class);
        settle();
        schedule.findViewById(R.id.tv_weekly_save).performClick();
        settle();
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Evening", ((TextView) saved.findViewById(R.id.tv_itemSave_Title)).getText().toString());
        saved.findViewById(R.id.iv_itemSave_done).performClick();
        settle();
        finishInto(schedule, setup);
        finishInto(setup, pick);
        finishInto(pick, home);

        CloudServer.Scene scene = StandIns.server.account("scene-custom@example.com").scenes.get(0);
        assertEquals("Evening", scene.name);
        assertEquals("/img/icon53.png", scene.url);
        assertEquals(80, scene.members.get(lounge).pct1 + scene.members.get(lounge).pct2, 0.01);
        GridView tiles = home.findViewById(R.id.gv_horiz_grid);
        StandIns.waitFor(() -> tiles.getAdapter().getCount() == 1);
        settle();
        assertEquals("Evening", ((TextView) tiles.getChildAt(0).findViewById(R.id.tv_scenes_msg)).getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    /** A light group with one online bulb, bound through the server's bind path; returns its id. */
    private static int group(String token, String name) throws Exception {
        String mac = String.format("5C:CF:7F:%06X", (name + token).hashCode() & 0xffffff);
        StandIns.server.deviceOnline(mac, "bulb");
        StandIns.post("/subset/bindWifiDevice", "token", token, "mac", mac, "name", name, "imageId", "1");
        CloudServer.Account a = StandIns.server.accountOfToken(token);
        return a.items.get(a.items.size() - 1).id;
    }

    private static CloudServer.Item item(String email, int id) {
        for (CloudServer.Item it : StandIns.server.account(email).items) if (it.id == id) return it;
        throw new AssertionError("no item " + id);
    }

    /** The main screen with tab 3 chosen and its scene list loaded. */
    private static ActivityController<ThreeActivity> scenesTab() throws Exception {
        ActivityController<ThreeActivity> main = Robolectric.buildActivity(ThreeActivity.class).setup();
        main.get().findViewById(R.id.rb_main_three).performClick();
        View create = main.get().findViewById(R.id.v_horiz_create);
        GridView tiles = main.get().findViewById(R.id.gv_horiz_grid);
        StandIns.waitFor(() -> create.getVisibility() == View.VISIBLE || tiles.getAdapter().getCount() > 0);
        settle();
        return main;
    }

    /** Starts the activity the parent started last, as Android would. */
    private static <T extends Activity> T start(Activity parent, Class<T> cls) {
        Intent next = shadowOf(parent).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T child = Robolectric.buildActivity(cls, next).setup().get();
        settle();
        return child;
    }

    /** The finished child hands its result to the parent that started it for one. */
    private static void finishInto(Activity child, Activity parent) {
        settle();
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** Lets queued UI work and layout passes run. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
