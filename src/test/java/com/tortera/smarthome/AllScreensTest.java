package com.tortera.smarthome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.tortera.smarthome.code.WeekTimeCode;
import com.tortera.smarthome.code.light.LedSceneBean;
import com.tortera.smarthome.code.nest.DevicesParcelableCode;
import com.tortera.smarthome.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.devices.DeviceStandIn;
import stubs.server.CloudServer;

import static org.junit.Assert.assertEquals;

/**
 * Every Activity in the manifest opens under Robolectric, each with the extras its onCreate
 * reads (as its callers put them), for a signed-in user with a plug and a bulb group. Each screen
 * is drawn, so that its views' drawing runs too.
 */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {

    @Test
    public void everyActivityOpensWithItsExtras() throws Exception {
        String email = "screens@example.com";
        String token = StandIns.signIn(email);
        String plugMac = online(StandIns.devices.addDevice(DeviceStandIn.Kind.PLUG));
        String bulbMac = online(StandIns.devices.addDevice(DeviceStandIn.Kind.BULB));
        StandIns.post("/plug/addWifiPlug", "token", token, "mac", plugMac);
        StandIns.post("/subset/bindWifiDevice", "token", token, "mac", bulbMac, "name", "Lamp", "imageId", "1");
        // The first and second items of the account are taken as the plug and the bulb group, in
        // the order the two bind requests were made.
        CloudServer.Item plug = StandIns.server.account(email).items.get(0);
        CloudServer.Item group = StandIns.server.account(email).items.get(1);
        String icon = StandIns.server.baseUrl() + "/img/1.png";
        // These lists are real java.util.ArrayList instances because list getters such as
        // getStringArrayList cast the stored value to ArrayList.
        ArrayList<String> macs = new ArrayList<>(Arrays.asList(bulbMac));
        ArrayList<LedSceneBean> scenes = new ArrayList<>(Arrays.asList(
                new LedSceneBean(icon, 1, 80f, 1, 20f, icon, "Reading", group.id, 5, 5)));
        ArrayList<DevicesParcelableCode> nestDevices = new ArrayList<>(Arrays.asList(
                new DevicesParcelableCode("1", "" + plug.id, "1", 2)));
        // The server's reply text is passed unparsed as the "power" extra of the ranking screen.
        String power = StandIns.post("/power/getPoweInfo", "token", token, "date", "2024-1");
        Context app = RuntimeEnvironment.getApplication();
        PrefsHelper.getInstance(app).putString("unit", "$");   // as the energy tab leaves it

        // Simple class name, then the extras its callers put (a name listed twice opens twice).
        Object[][] screens = {
                {"AddDeviceActivity", "position", 1},
                {"AddDeviceActivity", "position", 2},
                {"AddLightChangeNameActivity", "mac", bulbMac, "position2", 2},
                {"AddLightFailActivity", "position2", 1, "position", 0},
                {"AddNestActivity", "info", "Arrive home", "name", "", "week", "1111111", "type", "home",
                        "imageId", R.drawable.arrive_home, "nestAwayId", -1},
                {"AddNestWeekActivity", "deviceList", nestDevices, "name", "Rule", "info", "Leave home",
                        "nestAwayId", -1, "type", "away", "week", "1111111", "structureName", "Home",
                        "structure_id", "1"},
                {"AddNewSmartActivity", "name", "Lamp", "imageUrl", icon},
                {"AmazonActivity", "position", 0, "name", "Voice"},
                {"ChangeNameActivity", "pst", 0, "info", plug.name, "picPath", plug.icon, "mac", plugMac,
                        "position", 0, "type", 2, "ID", plug.id},
                {"ConfiguredActivity", "mac", plugMac, "deviceMac", plugMac, "position2", 1, "position", 1,
                        "name", "Plug"},
                {"DeleteLightsActivity", "name", group.name, "groupNum", group.id, "macList", macs},
                {"DeviceAddPointingActivity", "position", 0, "position2", 1},
                {"DeviceAddPointingActivity", "position", 1, "position2", 1},
                {"DeviceAddPointingActivity", "position", 0, "position2", 2},
                {"DeviceAddPointingActivity", "name", "Lamp", "imageUrl", icon, "groupNum", group.id, "position2", 3},
                {"EnergyCostActivity", "countryCode", 840, "price", 0.15f},
                {"ForgotPswActivity", "email", email},
                {"GoogleVoiceActivity", "position", 0, "name", "Voice"},
                {"HelpActivity", "type", 1},
                {"LightAdjustActivity", "groupNum", group.id, "name", "Reading", "imageUrl", icon, "pct1", 80f,
                        "pct2", 20f, "sort", 5},
                {"LightsGlobleActivity", "macList", macs, "pst", 1, "name", group.name, "picPath", group.icon,
                        "type", 1, "groupNum", group.id, "sw", 1, "pct", 100},
                {"LightsGroupActivity", "pct1", 80f, "pct2", 20f},
                {"LoginActivity", "email", email},
                {"MonthlyEnergyRankingActivity", "power", power},
                {"NestWebActivity", "url", StandIns.server.baseUrl() + "/nest/authorize?token=" + token},
                {"PickAnIconActivity", "name", "Custom"},
                {"PresetsActivity", "ledScene", scenes, "groupNum", group.id},
                {"SceenGlobleActivity", "groupNum", "" + group.id, "name", group.name, "position", 0,
                        "pct1", 80f, "pct2", 20f},
                {"SceneSetupActivity", "name", "All off", "addScene", 11, "imageId", 69},
                {"ScenesScheduleActivity", "sceneId", 1, "name", "All off", "imageUrl", icon, "addScene", 11},
                {"ScheduleLightEffectActivity", "name", group.name, "imageUrl", icon, "groupNum", group.id,
                        "taskId", 0, "type", 1, "deviceList", new ArrayList<WeekTimeCode>()},
                {"SmartPlugHelpActivity", "position", 1},
                {"WeeklyPlan", "name", plug.name, "imageUrl", plug.icon, "mac", plugMac, "position", 0,
                        "taskId", 0, "ID", plug.id, "type", 2, "deviceList", new ArrayList<WeekTimeCode>()},
        };

        // The activity list comes from the package manifest, so a newly declared screen is opened
        // even without a row, using empty extras.
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        StringBuilder failures = new StringBuilder();
        for (ActivityInfo info : activities) {
            // The part after the last dot is kept, so "com.tortera.smarthome.LoginActivity"
            // matches the row keyed "LoginActivity".
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            ArrayList<Bundle> variants = new ArrayList<>();
            // Each matching row yields its own Bundle, so DeviceAddPointingActivity gets four
            // variants, numbered 0 to 3.
            for (Object[] row : screens) {
                if (row[0].equals(name)) {
                    Bundle extras = new Bundle();
                    // Rows hold alternating key and value after the name, so every row must have
                    // odd length or the pair read runs past its end.
                    for (int i = 1; i < row.length; i += 2) {
                        // an unparcelled Bundle hands every value back under its own getter
                        extras.putSerializable((String) row[i], (Serializable) row[i + 1]);
                    }
                    variants.add(extras);
                }
            }
            // A screen with no row still opens once, with an empty Bundle.
            if (variants.isEmpty()) {
                variants.add(new Bundle());
            }
            for (int v = 0; v < variants.size(); v++) {
                try {
                    // asSubclass throws ClassCastException for a declared class that is not an
                    // Activity, which the catch below records like any other failure.
                    Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
                    ActivityController<? extends Activity> screen =
                            Robolectric.buildActivity(cls, new Intent(app, cls).putExtras(variants.get(v))).setup();
                    // The deadline is fixed once, so the wait ends about 500 ms later whatever the
                    // server sends.
                    long end = System.currentTimeMillis() + 500;   // the server's answers arrive
                    StandIns.waitFor(() -> System.currentTimeMillis() > end);
                    View root = screen.get().getWindow().getDecorView();
                    // createBitmap throws IllegalArgumentException when the decor view has zero
                    // width or height, and that is recorded as a failure of this screen.
                    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(bitmap));
                    // Pausing, stopping and destroying the activity ends its lifecycle before the
                    // next variant is built.
                    screen.pause().stop().destroy();
                } catch (Throwable e) {
                    // Each entry carries the simple name, the variant index and the top stack
                    // frame, as in "DeviceAddPointingActivity2: ... at ...".
                    failures.append(name).append(v).append(": ").append(e).append(" at ")
                            .append(e.getStackTrace().length > 0 ? e.getStackTrace()[0] : "").append('\n');
                    e.printStackTrace();
                }
            }
        }
        // Comparing against the empty string puts every collected failure into the assertion
        // message at once.
        assertEquals("", failures.toString());
    }

    private static String online(DeviceStandIn.Device device) {
        StandIns.server.deviceOnline(device.getMac(), device.getType());
        return device.getMac();
    }
}
