/*
 * Checks FwLog's switch through Robolectric's ShadowLog, and LogUtils' hex formatting of byte
 * arrays.
 */
package com.welvanex.Log;

import static org.junit.Assert.assertEquals;

import com.welvanex.Commons.FwApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = FwApp.class)
public class LogTest {

    @Test
    public void loggingSwitchesOff() throws Exception {
        // logging is on until an app turns it off, as iKeyHolderApp does in another test here
        Field enabled = FwLog.class.getDeclaredField("enabled");
        // The flag is static, so null stands for the missing instance. Setting it to true keeps
        // this test independent of whichever test ran before.
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);

        FwLog.i("LogTest", "on");
        FwLog.w("LogTest", "on too");
        assertEquals(2, ShadowLog.getLogsForTag("LogTest").size());

        // Once diable is called, neither e nor d reaches the log, so the count stays at 2.
        FwLog.diable();
        FwLog.e("LogTest", "off");
        FwLog.d("LogTest", "off");
        assertEquals(2, ShadowLog.getLogsForTag("LogTest").size());
    }

    @Test
    public void bytesAsHex() {
        byte[] bytes = {0x01, (byte) 0xAB, 0x7F, (byte) 0x80};
        // Only the first count bytes are shown, in two uppercase hex digits each. With the flag
        // true, each byte is followed by a space and a newline comes after every second byte, so
        // three bytes give "01 AB \n7F ". A count of 0 gives "", and null input gives null.
        assertEquals("01AB7F80", LogUtils.getHex(bytes, 4, false, 0));
        assertEquals("01 AB \n7F ", LogUtils.getHex(bytes, 3, true, 2));
        assertEquals("", LogUtils.getHex(bytes, 0, false, 0));
        assertEquals(null, LogUtils.getHex(null, 4, false, 0));
        assertEquals("FE", LogUtils.getHex((byte) 0xFE));
    }
}
