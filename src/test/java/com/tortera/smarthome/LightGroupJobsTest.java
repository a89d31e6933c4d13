package com.tortera.smarthome;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tortera.smarthome.fragment.TwoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.devices.DeviceStandIn;
import stubs.server.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 29-38: light groups on tab 2 and the group screen with its five pages. */
@RunWith(RobolectricTestRunner.class)
public class LightGroupJobsTest {

    private static int nextMac = 0x10;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /** Signs in and binds a group of bulbs on the server (online there); onLan: they also answer on the LAN. */
    private CloudServer.Item group(String email, int bulbs, boolean onLan) throws Exception {
        String token = StandIns.signIn(email);
        CloudServer.Item g = null;
        for (int n = 0; n < bulbs; n++) {
            String mac = String.format("0213B0C0D0%02X", nextMac++);
            if (onLan) {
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

    /** The main screen on tab 2 with its rows laid out; waits for the LAN search when bulbs answer there. */
    private ThreeActivity tabTwo(int rows) throws Exception {
        ThreeActivity main = Robolectric.buildActivity(ThreeActivity.class).setup().get();
        main.findViewById(R.id.rb_main_two).performClick();
        ListView list = (ListView) main.findViewById(R.id.lv_horiz_list);
        long lanSearch = System.currentTimeMillis() + 1200;
        StandIns.waitFor(() -> list.getAdapter().getCount() == rows && System.currentTimeMillis() > lanSearch);
        shadowOf(list).populateItems();
        return main;
    }

    private View row(ThreeActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.lv_horiz_list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void job29SwitchGroupOnAndOffLocallyAndThroughServer() throws Exception {
        CloudServer.Item lan = group("lights29@example.com", 2, true);
        ThreeActivity main = tabTwo(1);
        row(main, 0).findViewById(R.id.wriv_itemList_onOff).performClick();
        StandIns.waitFor(() -> lan.sw == 1);
        for (CloudServer.Device d : lan.bulbs) {
            assertTrue(StandIns.devices.device(d.mac).isOn());
            assertEquals(50, StandIns.devices.device(d.mac).getBrightness());
        }
        row(main, 0).findViewById(R.id.wriv_itemList_onOff).performClick();
        StandIns.waitFor(() -> lan.sw == 0);
        assertTrue(!StandIns.devices.device(lan.bulbs.get(0).mac).isOn());

        // Bulbs the LAN search did not find: the server switches them.
        CloudServer.Item far = group("lights29b@example.com", 1, false);
        ThreeActivity main2 = tabTwo(1);
        row(main2, 0).findViewById(R.id.wriv_itemList_onOff).performClick();
        StandIns.waitFor(() -> far.sw == 1);
    }

    @Test
    public void job38DeleteGroupInDeleteMode() throws Exception {
        CloudServer.Item g = group("lights38@example.com", 1, false);
        ThreeActivity main = tabTwo(1);
        main.findViewById(R.id.tv_main_edit).performClick();
        StandIns.waitFor(() -> true);
        View del = row(main, 0).findViewById(R.id.iv_itemList_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> StandIns.server.account("lights38@example.com").items.isEmpty());
        ListView list = (ListView) main.findViewById(R.id.lv_horiz_list);
        StandIns.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(main.getString(R.string.Successful), ShadowToast.getTextOfLatestToast());
    }
}
