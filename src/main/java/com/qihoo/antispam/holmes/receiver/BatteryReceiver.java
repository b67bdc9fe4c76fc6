/*
 * Writes battery attributes into a JSONObject, but only for names in listeners that match one of
 * the three recognized keys. collectBatteryInfo reads the current battery state synchronously by
 * registering a null receiver, which returns the last sticky battery intent without registering
 * anything. onReceive reads the same attributes from a delivered battery-changed intent and then
 * unregisters this receiver, while any other action writes fallback values. When data is null it
 * is replaced by a new object, so a caller that passed null cannot see the results through its own
 * reference.
 */
package com.qihoo.antispam.holmes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.qihoo.antispam.utils.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryReceiver extends BroadcastReceiver {

    /**
     * Attribute names to collect; names that match no recognized key are skipped, and an empty
     * list writes nothing.
     */
    private List<String> listeners;
    /**
     * Output object shared by both methods and created on demand.
     */
    private JSONObject data;

    public BatteryReceiver(List<String> listeners, JSONObject data) {
        this.listeners = listeners;
        this.data = data;
    }

    public void collectBatteryInfo(Context context) {
        try {
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            ifilter.addAction(Intent.ACTION_POWER_CONNECTED);
            // May be null when no sticky battery intent exists; each attribute then falls back to
            // its default.
            Intent batteryStatus = context.registerReceiver(null, ifilter);

            if (listeners.size() > 0) {
                for (String attribute : listeners) {
                    // attribute keys are matched by hash first, then by value
                    int index = -1;
                    switch (attribute.hashCode()) {
                        case 3387173:
                            if (attribute.equals("")) {
                                index = 0;
                            }
                            break;
                        case 3387174:
                            if (attribute.equals("")) {
                                index = 1;
                            }
                            break;
                        case 3387176:
                            if (attribute.equals("")) {
                                index = 2;
                            }
                            break;
                        default:
                            break;
                    }
                    switch (index) {
                        case 0:
                            boolean isCharging = false;
                            if (batteryStatus != null) {
                                try {
                                    int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                                    Logger.log(null, "isCharging:" + status, new Object[0]);
                                    // A full battery is reported as charging, as well as one that
                                    // is actively charging.
                                    isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                                            status == BatteryManager.BATTERY_STATUS_FULL;
                                } catch (Exception e) {
                                }
                            }
                            try {
                                if (data == null) {
                                    data = new JSONObject();
                                }
                                data.put("", isCharging);
                            } catch (JSONException e) {

                            }

                            break;

                        case 1:
                            // Stays at 1 when no intent is available. A present intent without the
                            // temperature extra gives 0 / 10 = 0.
                            int battemp = 1;
                            if (batteryStatus != null) {
                                try {
                                    // The extra is reported in tenths of a degree Celsius, and
                                    // integer division drops the fraction; for example, 372
                                    // becomes 37.
                                    battemp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                                } catch (Exception e) {
                                }
                            }

                            try {
                                if (data == null) {
                                    data = new JSONObject();
                                }
                                data.put("", battemp);
                            } catch (JSONException e) {

                            }

                            break;

                        case 2:
                            String batelectype = "";
                            if (batteryStatus != null) {
                                try {
                                    // getStringExtra returns null when the extra is absent, which
                                    // is why the value is checked below.
                                    batelectype = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                                } catch (Exception e) {
                                }
                            }

                            try {
                                if (data == null) {
                                    data = new JSONObject();
                                }
                                if (TextUtils.isEmpty(batelectype)) {
                                    batelectype = "";
                                }
                                data.put("", batelectype);
                            } catch (JSONException e) {

                            }

                            break;

                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
        }

        try {
            context.unregisterReceiver(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the battery-changed action carries the extras read below; any other action takes
        // the fallback branch.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            if (listeners.size() > 0) {
                for (String attribute : listeners) {
                    // attribute keys are matched by hash first, then by value
                    int index = -1;
                    switch (attribute.hashCode()) {
                        case 3387173:
                            if (attribute.equals("")) {
                                index = 0;
                            }
                            break;
                        case 3387174:
                            if (attribute.equals("")) {
                                index = 1;
                            }
                            break;
                        case 3387176:
                            if (attribute.equals("")) {
                                index = 2;
                            }
                            break;
                        default:
                            break;
                    }
                    switch (index) {
                        case 0:
                            boolean isCharging = false;
                            try {
                                // Applies the same charging rule as collectBatteryInfo, this time
                                // to the delivered intent.
                                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                                Logger.log(null, "isCharging:" + status, new Object[0]);
                                isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                                        status == BatteryManager.BATTERY_STATUS_FULL;
                            } catch (Exception e) {
                            }

                            try {
                                if (data == null) {
                                    data = new JSONObject();
                                }
                                data.put("", isCharging);
                            } catch (JSONException e) {
                            }

                            break;
                        case 1:
                            int battemp = 1;
                            try {
                                // Uses the same tenths-of-a-degree conversion, so 372 becomes 37.
                                battemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                            } catch (Exception e) {
                            }
                            try {
                                if (data == null) {
                                    data = new JSONObject();
                                }
                                data.put("", battemp);
                            } catch (JSONException e) {
                            }

                            break;
                        case 2:
                            String batelectype = "";
                            try {
                                batelectype = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                            } catch (Exception e) {
                            }
                            try {
                                if (data == null) {
                                    data = new JSONObject();
                                }
                                if (TextUtils.isEmpty(batelectype)) {
                                    batelectype = "";
                                }
                                data.put("", batelectype);
                            } catch (JSONException e) {
                            }

                            break;

                        default:
                            break;
                    }
                }
            }

            try {
                // Unregistering after the first battery-changed broadcast means later broadcasts
                // are not handled; a failure here is only printed.
                context.unregisterReceiver(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Writes fallback values false, 0 and an empty string, in that order, for the
                // non-battery action.
                if (data == null) {
                    data = new JSONObject();
                }
                data.put("", false);
                data.put("", 0);
                data.put("", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
