/*
 * Drives the native key store through iKeyNative on the one context CTX, whose records stay in
 * native state between calls, so each test first resets it with sync_init in USB mode and then
 * sync_default. A record is four strings, as key() builds them, addressed by index: sync_create
 * inserts, sync_update replaces, sync_delete removes and sync_retrieve reads. A list is saved as a
 * pair of files, a list file and a key part, and sync_load needs both of them; the same pair can
 * also travel as byte buffers. Success is 0, and each failure is checked against its named code.
 */
package com.welvanex.ikeyholder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The native key store through iKeyNative, on the backup context.
 */
@RunWith(RobolectricTestRunner.class)
public class iKeyNativeTest extends AppTestBase {
    static final int CTX = iKeyNative.kIKHBackupCtxId;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    String local;
    String remote;

    @Before
    public void newList() throws Exception {
        assertEquals(0, iKeyNative.sync_init(CTX, iKeyNative.kIKHModeUSB));
        assertEquals(0, iKeyNative.sync_default(CTX));
        local = new File(tmp.getRoot(), "ikeylist.usb").getPath();
        // The key part sits in its own "usb" folder under the same file name, so the two paths
        // differ only by folder and can be moved or deleted one at a time.
        remote = new File(tmp.newFolder("usb"), "ikeylist.usb").getPath();
    }

    static String[] key(String title) {
        return new String[]{title, title + "-id", title + "-pw", "http://" + title + ".example"};
    }

    /**
     * The caller passes an array of four slots and sync_retrieve fills them in place.
     */
    static String[] read(int idx) {
        String[] fields = new String[4];
        assertEquals(0, iKeyNative.sync_retrieve(CTX, idx, fields));
        return fields;
    }

    @Test
    public void savedListReopensWithItsRecords() throws Exception {
        // Creating at an index inserts there and shifts the rest down: mail, then bank at 1, gives
        // [mail, bank]; shop at 0 gives [shop, mail, bank]; updating 2 gives [shop, mail, bank2];
        // deleting 1 leaves [shop, bank2].
        assertEquals(0, iKeyNative.sync_create(CTX, 0, key("mail")));
        assertEquals(0, iKeyNative.sync_create(CTX, 1, key("bank")));
        assertEquals(0, iKeyNative.sync_create(CTX, 0, key("shop")));
        assertEquals(0, iKeyNative.sync_update(CTX, 2, key("bank2")));
        assertEquals(0, iKeyNative.sync_delete(CTX, 1));
        iKeyNative.sync_flush(CTX);
        assertEquals(2, iKeyNative.sync_recordCount(CTX));
        assertEquals(0, iKeyNative.sync_save(CTX, local, remote));

        // neither part shows the keys
        for (String p : new String[]{local, remote})
            assertTrue(!new String(Files.readAllBytes(new File(p).toPath()), "ISO-8859-1").contains("shop"));

        // sync_finish empties the in-memory list, which the count of 0 confirms, so the two
        // records read after loading can only have come from the files.
        assertEquals(0, iKeyNative.sync_finish(CTX));
        assertEquals(0, iKeyNative.sync_recordCount(CTX));
        assertEquals(0, iKeyNative.sync_load(CTX, local, remote));
        assertEquals(2, iKeyNative.sync_recordCount(CTX));
        assertArrayEquals(key("shop"), read(0));
        assertArrayEquals(key("bank2"), read(1));
    }

    @Test
    public void missingPartsAreTold() throws Exception {
        // No file exists yet, so both parts are missing; moving only the key part away gives
        // kIKHErrMiss2, and deleting only the list file gives kIKHErrMiss1.
        assertEquals(iKeyNative.kIKHErrMiss3, iKeyNative.sync_load(CTX, local, remote));
        assertEquals(0, iKeyNative.sync_save(CTX, local, remote));
        new File(remote).renameTo(new File(remote + ".away"));
        assertEquals(iKeyNative.kIKHErrMiss2, iKeyNative.sync_load(CTX, local, remote));
        new File(remote + ".away").renameTo(new File(remote));
        new File(local).delete();
        assertEquals(iKeyNative.kIKHErrMiss1, iKeyNative.sync_load(CTX, local, remote));
    }

    @Test
    public void aWrongKeyPartIsRefused() throws Exception {
        assertEquals(0, iKeyNative.sync_create(CTX, 0, key("mail")));
        assertEquals(0, iKeyNative.sync_save(CTX, local, remote));
        String otherRemote = new File(tmp.getRoot(), "other.key").getPath();
        String otherLocal = new File(tmp.getRoot(), "other.list").getPath();
        // The second pair comes from its own save after sync_default, so loading local with
        // otherRemote mixes parts of two different saves and fails as kIKHErrChecksum.
        assertEquals(0, iKeyNative.sync_default(CTX));
        assertEquals(0, iKeyNative.sync_save(CTX, otherLocal, otherRemote));

        assertEquals(iKeyNative.kIKHErrChecksum, iKeyNative.sync_load(CTX, local, otherRemote));
        // a damaged list file
        byte[] list = Files.readAllBytes(new File(local).toPath());
        // Flipping the lowest bit of the last byte of the list file is enough for the load to fail
        // its checksum.
        list[list.length - 1] ^= 1;
        Files.write(new File(local).toPath(), list);
        assertEquals(iKeyNative.kIKHErrChecksum, iKeyNative.sync_load(CTX, local, remote));
        // a key part that is not one
        Files.write(new File(remote).toPath(), new byte[]{1, 2, 3});
        // Both local files are damaged by now, so the intact otherLocal is paired with a
        // three-byte key part, which fails as kIKHErrDecrypt.
        assertEquals(iKeyNative.kIKHErrDecrypt, iKeyNative.sync_load(CTX, otherLocal, remote));
    }

    @Test
    public void buffersRoundTrip() {
        assertEquals(0, iKeyNative.sync_create(CTX, 0, key("mail")));
        // The 65 KiB buffers are only room to write into; the one-element int arrays carry back
        // how many bytes were actually written.
        byte[] list = new byte[65 * 1024];
        byte[] keyPart = new byte[65 * 1024];
        int[] listLen = new int[1];
        int[] keyLen = new int[1];
        assertEquals(0, iKeyNative.sync_save_buffer(CTX, list, listLen, keyPart, keyLen));
        assertTrue(listLen[0] > 0 && keyLen[0] > 0);

        // A list buffer of 8 bytes is too small for the saved list and is refused as
        // kIKHErrInvLen.
        assertEquals(iKeyNative.kIKHErrInvLen, iKeyNative.sync_save_buffer(CTX, new byte[8], new int[1], keyPart, keyLen));

        assertEquals(0, iKeyNative.sync_finish(CTX));
        // Arrays.copyOf trims each buffer to its written length, and sync_finish beforehand makes
        // sure the record read back comes from the load.
        assertEquals(0, iKeyNative.sync_load_buffer(CTX, Arrays.copyOf(list, listLen[0]), Arrays.copyOf(keyPart, keyLen[0])));
        assertArrayEquals(key("mail"), read(0));
    }

    @Test
    public void rangesAndLimits() {
        // A context id of 2 and a mode of 5 are both rejected, as out of range and as invalid.
        assertEquals(iKeyNative.kIKHErrOOR, iKeyNative.sync_recordCount(2));
        assertEquals(iKeyNative.kIKHErrInvalid, iKeyNative.sync_init(CTX, (byte) 5));
        // On an empty list, index 0 is the only place a record can be created, and there is no
        // record 0 to read or delete.
        assertEquals(iKeyNative.kIKHErrOOR, iKeyNative.sync_create(CTX, 1, key("mail")));
        assertEquals(iKeyNative.kIKHErrOOR, iKeyNative.sync_retrieve(CTX, 0, new String[4]));
        assertEquals(iKeyNative.kIKHErrOOR, iKeyNative.sync_delete(CTX, 0));

        // A field of kIKHRecordLenMax characters is already too long, and the failed create adds
        // nothing to the list.
        char[] longText = new char[iKeyNative.kIKHRecordLenMax];
        Arrays.fill(longText, 'x');
        String[] tooLong = key("mail");
        tooLong[3] = new String(longText);
        assertEquals(iKeyNative.kIKHErrInvLen, iKeyNative.sync_create(CTX, 0, tooLong));
        assertEquals(0, iKeyNative.sync_recordCount(CTX));

        // a list with no key cannot be saved; a released context is not ready
        assertEquals(0, iKeyNative.sync_finish(CTX));
        // Once sync_finish has emptied the list, saving is refused as kIKHErrPrepSave; after
        // sync_deinit, even the record count reports kIKHErrState.
        assertEquals(iKeyNative.kIKHErrPrepSave, iKeyNative.sync_save(CTX, local, remote));
        assertEquals(0, iKeyNative.sync_deinit(CTX));
        assertEquals(iKeyNative.kIKHErrState, iKeyNative.sync_recordCount(CTX));
    }
}
