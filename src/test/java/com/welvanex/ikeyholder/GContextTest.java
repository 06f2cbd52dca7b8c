/*
 * Checks GContext's string, file-name, storage-label and file-listing helpers, and the
 * OperationParameters JSON constructor together with its preference round trip.
 */
package com.welvanex.ikeyholder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GContextTest extends AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void helpers() throws Exception {
        // Joins the items with the separator and adds none at the end.
        assertEquals("a,b", GContext.convertStringArrayToString(new String[]{"a", "b"}, ","));
        // Only the trailing .ico is swapped for .png; a name without that extension, as in the
        // next line, comes back unchanged.
        assertEquals("a.b.png", GContext.pngFileNameFromIcoFileName("a.b.ico"));
        assertEquals("fav", GContext.pngFileNameFromIcoFileName("fav"));
        assertEquals("SD card 2 (Read only)", new GContext.StorageInfo("/mnt/x", true, true, 2).getDisplayName());
        // With both flags clear the label is "Internal SD card", and the number is dropped.
        assertEquals("Internal SD card", new GContext.StorageInfo("/mnt/x", false, false, 2).getDisplayName());

        File a = tmp.newFile("a");
        File b = tmp.newFile("b");
        // Returns full paths in no fixed order, hence the sort before comparing.
        String[] files = GContext.get_file_list(tmp.getRoot().getPath());
        Arrays.sort(files);
        assertArrayEquals(new String[]{a.getPath(), b.getPath()}, files);

        // a plain folder is not among the mounted volumes
        assertFalse(GContext.isPathMounted(tmp.getRoot().getPath()));
    }

    @Test
    public void operationParametersRoundTrip() throws Exception {
        OperationParameters p = new OperationParameters(new JSONObject("{\"usb_path\":\"/mnt/usb\",\"ikh_mode\":300}"));
        assertEquals("/mnt/usb", p.usb_path);
        // The mode is not stored as the raw 300 from the JSON; the test pins the resulting value
        // at 44.
        assertEquals(44, p.ikh_mode);

        p.ikh_mode = -1;
        p.helpShowByTouch = false;
        // -1 and false must survive the save to preferences and the load back.
        p.saveToPreference(RuntimeEnvironment.getApplication());
        OperationParameters back = new OperationParameters();
        back.loadFromPreference(RuntimeEnvironment.getApplication());
        assertEquals("/mnt/usb", back.usb_path);
        assertEquals(-1, back.ikh_mode);
        assertFalse(back.helpShowByTouch);

        // Missing keys give an empty usb_path and a mode of -1.
        OperationParameters empty = new OperationParameters(new JSONObject());
        assertEquals("", empty.usb_path);
        assertEquals(-1, empty.ikh_mode);
    }
}
