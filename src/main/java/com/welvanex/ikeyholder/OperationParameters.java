/*
 * Holds the app's operation settings. Only usb_path, helpShowByTouch and ikh_mode are read or
 * written here, either from a JSONObject or to and from the private "operationParameters"
 * SharedPreferences file under the same three keys. The other float, byte and int fields and the
 * default constants are set by none of these methods, so those fields keep Java defaults (0,
 * false) unless other code assigns them.
 */
package com.welvanex.ikeyholder;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class OperationParameters {
    private static final String TAG = OperationParameters.class.getSimpleName();

    public static final float kDefaultCurrentAt10p1cp = -90.5F;
    public static final float kDefaultCurrentAt10p2cp = -77.75F;
    public static final float kDefaultCurrentAt10p4cp = -67.77F;
    public static final float kDefaultCurrentAt10p6cp = -40.5F;
    public static final float kDefaultEndVoltage = 1.0F;
    public static final float kDefaultGuardTime = 2.0F;
    public static final float kDefaultIncVoltage = 0.004F;
    public static final float kDefaultPeriod = 0.2F;
    public static final float kDefaultPulseHeight = 50.0F;
    public static final float kDefaultPulseWidth = 0.1F;
    public static final float kDefaultSamplingInterval = 5.0F;
    public static final float kDefaultStartVoltage = 0.0F;
    public static final float kDefualtCurrentAt0cp = -110.5F;
    public static final String kPreferenceName = "operationParameters";
    public static final byte kUseWE0 = 1;
    public static final byte kUseWE1 = -1;
    public static final byte kUseWE2 = -1;
    public static final byte kWESwitchMode = 0;

    /**
     * This is null only after the no-argument constructor; both loaders turn a missing value into
     * an empty string, which is why MediaMountChecker tests for both null and length 0.
     */
    public String usb_path = null;
    public Boolean helpShowByTouch = true;
    /**
     * Starts as kIKHModeINV; it is stored as an int in preferences and narrowed back with a byte
     * cast when loaded.
     */
    public byte ikh_mode = iKeyNative.kIKHModeINV; // 0 :calculate(local), remote saved
    public String cur_usb_path = null;

    public float IncVoltage;
    public byte WESwitchMode;
    public float adcRef;
    public boolean changed;
    public float currentAt0cp;
    public float currentAt10p1cp;
    public float currentAt10p2cp;
    public float currentAt10p4cp;
    public float currentAt10p6cp;
    public float endVoltage;
    public float gainR;
    public float guardTime;
    public int lastFileIndex;
    public float period;
    public float pulseHeight;
    public float pulseWidth;
    public int runCount;
    public float samplingInterval;
    public float startVoltage;
    public byte useWE0;
    public byte useWE1;
    public byte useWE2;

    public OperationParameters() {
        usb_path = null;
    }

    public OperationParameters(JSONObject jsonObject) {
        updateByJSONObject(jsonObject);
    }

    /**
     * A null object leaves every field as it was; with the one-argument constructor, that means
     * usb_path stays null and ikh_mode stays kIKHModeINV.
     */
    public void updateByJSONObject(JSONObject jsonObject) {
        if (jsonObject == null)
            return;

        usb_path = jsonObject.optString("usb_path", "");
        helpShowByTouch = jsonObject.optBoolean("helpShowByTouch", true);
        ikh_mode = (byte) jsonObject.optInt("ikh_mode", iKeyNative.kIKHModeINV);
    }

    public void saveToPreference(Context context)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(kPreferenceName, Context.MODE_PRIVATE).edit();
        editor.putString("usb_path", usb_path);
        editor.putBoolean("helpShowByTouch", helpShowByTouch);
        editor.putInt("ikh_mode", ikh_mode);
        // commit writes the file before returning, so a loadFromPreference called straight after
        // sees the new values.
        editor.commit();
    }

    public void loadFromPreference(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(kPreferenceName, Context.MODE_PRIVATE);
        // Missing keys give the same defaults as updateByJSONObject: an empty path, help-on-touch
        // enabled, and kIKHModeINV.
        usb_path = prefs.getString("usb_path", "");
        helpShowByTouch = prefs.getBoolean("helpShowByTouch", true);
        ikh_mode = (byte) prefs.getInt("ikh_mode", iKeyNative.kIKHModeINV);
    }
}
