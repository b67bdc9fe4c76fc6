/*
 * Checks BatteryReceiver's life cycle against Robolectric's record of registered receivers.
 * Collecting leaves the receiver registered, an unrelated broadcast keeps it registered and writes
 * into the data, and a battery-changed broadcast makes it unregister itself.
 */
package com.qihoo.antispam.holmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.qihoo.antispam.holmes.receiver.BatteryReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private boolean registered(BroadcastReceiver receiver) {
        // Compares each registered wrapper by identity, so only this receiver instance counts.
        return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == receiver);
    }

    @Test
    public void batteryIntentUnregistersAndOtherActionsFillDefaults() throws Exception {
        JSONObject data = new JSONObject();
        // Asked for level and temperature, filled into the JSON object shared with the test.
        BatteryReceiver receiver = new BatteryReceiver(List.of("level", "temperature"), data);
        app.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        receiver.collectBatteryInfo(app);
        assertTrue("collecting leaves the receiver registered", registered(receiver));

        receiver.onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(registered(receiver));
        assertEquals("", data.get(""));

        // Only the temperature extra is present. Afterwards the receiver is gone from the
        // registered list and the data holds exactly one entry.
        receiver.onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 310));
        assertFalse(registered(receiver));
        assertEquals(1, data.length());
    }
}
