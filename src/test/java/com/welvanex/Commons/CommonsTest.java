/*
 * Exercises the shared helpers with FwApp as the application: Triple DES sealing and opening of
 * strings, zipping and unzipping folders including an entry that climbs out of the target, the
 * text command dispatcher with its help listing, the file-name and byte helpers, and the device
 * identifier. Each test builds its own inputs. The zip test builds its file tree under a
 * TemporaryFolder rule, so each run starts from an empty root.
 */
package com.welvanex.Commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.List;

// the library under the application class its callers extend
@RunWith(RobolectricTestRunner.class)
@Config(application = FwApp.class)
public class CommonsTest {

    @Test
    public void tripleDesRoundTrips() throws Exception {
        // doCipher takes the input, a direction flag (true seals, false opens) and a 48-character
        // key string. The round trip shows that opening with the same key gives the input back
        // exactly, and that the sealed form differs from it.
        TripleDESHelper des = new TripleDESHelper();
        String key = "0123456789abcdeffedcba98765432100123456789abcdef";
        String sealed = des.doCipher("00112233445566778899", true, key);
        assertNotEquals("00112233445566778899", sealed);
        assertEquals("00112233445566778899", des.doCipher(sealed, false, key));

        String hexOfText = "68656c6c6f"; // "hello"
        // doDataCipher seals hex input and opens to text: the hex form of "hello" comes back as
        // "hello". The key here is short free text rather than 48 characters, and the round trip
        // still holds.
        String sealedText = des.doDataCipher(hexOfText, true, "short key");
        assertEquals("hello", des.doDataCipher(sealedText, false, "short key"));
        // what is sealed is not written to the log
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("3DES"))
            assertFalse(item.msg, item.msg.contains(hexOfText));
    }

    /**
     * JUnit gives each test a fresh root folder from this rule and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void folderZipsAndUnzips() throws Exception {
        File src = tmp.newFolder("src");
        new File(src, "a").mkdir();
        Files.write(new File(src, "top.txt").toPath(), "list".getBytes());
        Files.write(new File(src, "a/b.txt").toPath(), "keys".getBytes());
        String zipFile = new File(tmp.getRoot(), "src.zip").getPath();
        // zipFolder keeps the folder's own name as the prefix of every entry, which is why the
        // unzipped files are found under out/src rather than directly in out.
        Zip.zipFolder(src.getPath(), zipFile);

        // each file comes back at its own relative path
        File out = tmp.newFolder("out");
        // unzip recreates the subfolder a/ under the target before it writes b.txt into it.
        Zip.unzip(zipFile, out.getPath());
        assertEquals("list", new String(Files.readAllBytes(new File(out, "src/top.txt").toPath())));
        assertEquals("keys", new String(Files.readAllBytes(new File(out, "src/a/b.txt").toPath())));

        // zip(folder) names entries from inside the folder; a name may repeat in a subfolder
        Files.write(new File(src, "a/top.txt").toPath(), "sub".getBytes());
        String flatZip = new File(tmp.getRoot(), "flat.zip").getPath();
        // zip, unlike zipFolder, names entries from inside the folder, so files land directly in
        // the target. The second top.txt under a/ shows that entries are kept by their full
        // relative path, not by file name alone.
        Zip.zip(src.getPath(), flatZip);
        File flat = tmp.newFolder("flat");
        Zip.unzip(flatZip, flat.getPath());
        assertEquals("list", new String(Files.readAllBytes(new File(flat, "top.txt").toPath())));
        assertEquals("keys", new String(Files.readAllBytes(new File(flat, "a/b.txt").toPath())));
        assertEquals("sub", new String(Files.readAllBytes(new File(flat, "a/top.txt").toPath())));

        // an entry that points outside the target is skipped
        ByteArrayOutputStream evil = new ByteArrayOutputStream();
        // The zip is built by hand in memory because zip and zipFolder only name entries from real
        // files inside a folder.
        try (ZipOutputStream zos = new ZipOutputStream(evil)) {
            zos.putNextEntry(new ZipEntry("../evil.txt"));
            zos.write(1);
        }
        // This uses the stream overload of unzip. "../evil.txt" would resolve to the temporary
        // root, one level above out, so that is where the check looks.
        Zip.unzip(new ByteArrayInputStream(evil.toByteArray()), out.getPath());
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void textCommands() {
        final List<String> out = new ArrayList<String>();
        // Every line the command object writes through writeToOutput is passed to sender, so out
        // collects the replies in call order.
        FwCmd cmd = new FwCmd();
        cmd.sender = new Action1<String>() {
            @Override
            public void execute(String value) {
                out.add(value);
            }
        };
        // regCmd binds a name to a handler that receives the argument count and the options array.
        // The third argument is null here.
        cmd.regCmd("echo", new Action2<Integer, String[]>() {
            @Override
            public void execute(Integer argc, String[] options) {
                cmd.writeToOutput(argc + ":" + options[0]);
            }
        }, null);

        // Three dispatches in order: a registered command, an unregistered name and the built-in
        // help. These give out[0] as "argc:first option", out[1] as the fixed unknown-command
        // reply, and out[2] as the help listing.
        cmd.execute("echo", 1, new String[]{"hi"});
        cmd.execute("nope", 0, null);
        cmd.execute("help", 0, null);
        assertEquals("1:hi", out.get(0));
        assertEquals("Unknown command", out.get(1));
        // In the listing, both echo (registered with a null third argument) and help show their
        // name, three tabs, their name again and a newline.
        assertTrue(out.get(2).contains("echo\t\t\techo\n"));
        assertTrue(out.get(2).contains("help\t\t\thelp\n"));
    }

    @Test
    public void fileNameAndDataHelpers() {
        // Only the text after the last dot counts as the extension, so "a.tar.gz" gives "gz" and a
        // name without a dot gives "". GetFileName drops both the folder and the extension.
        assertEquals("gz", Utils.GetFileExtention("a.tar.gz"));
        assertEquals("", Utils.GetFileExtention("README"));
        assertEquals("IMG_1", Utils.GetFileName("photos/IMG_1.jpg"));
        assertEquals("notes", Utils.GetFileName("notes"));
        // A trailing slash leaves an empty last component.
        assertEquals("", Utils.getLastPathComponent("dir/"));
        assertEquals("abc", Utils.removeSpaces(" a b\tc "));
        // 0x01 plus 0xFF is 256, and the expected 0 matches that sum taken modulo 256.
        assertEquals(0, Utils.getDataCheckSum(new byte[]{0x01, (byte) 0xFF}));
        // Only six bytes come back, most significant first, so the top 0x11 byte of
        // 0x11AABBCCDDEEFF is lost. The next line shows that a value fitting in 48 bits survives
        // the round trip.
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF},
                Utils.getBytesFromLong(0x11AABBCCDDEEFFL));
        assertEquals(0xAABBCCDDEEFFL, Utils.getLongFromBytes(Utils.getBytesFromLong(0xAABBCCDDEEFFL)));
        // a photo no provider answers for has no known orientation
        assertEquals(-1, Utils.getOrientation(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/a.jpg")));
    }

    @Test
    public void deviceIdentifierIsKept() {
        // Two calls on the same application must give the same string, so the first identifier is
        // kept and returned again.
        String id = Installation.getDeviceIdentifier(RuntimeEnvironment.getApplication());
        assertEquals(id, Installation.getDeviceIdentifier(RuntimeEnvironment.getApplication()));
    }
}
