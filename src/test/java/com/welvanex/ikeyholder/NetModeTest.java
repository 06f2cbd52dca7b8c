/*
 * Tests NET mode against local Dropbox and Drive servers. Both are cleared before each test and
 * the main activity is launched. useStorage picks a medium and expects an empty list in mode 1.
 * saveAndReopen adds a key, saves it, drops the in-memory native list and reopens it from the same
 * medium. Further tests cover a key part that has gone missing, a refused upload, and a listing
 * failure that must not be taken for a missing file.
 */
package com.welvanex.ikeyholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import standin.DriveServer;
import standin.DropboxServer;

/**
 * NET mode: the key part in Dropbox or Google Drive (their server stand-ins), the list file in
 * the app's files dir.
 */
@RunWith(RobolectricTestRunner.class)
public class NetModeTest extends ScreenTestBase {

    @Before
    public void start() {
        DropboxServer.get().clear();
        DriveServer.get().clear();
        // This client is static and would otherwise carry over from an earlier test.
        GContext.dbxClientV2 = null;
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(iKeyHolderMainActivity.class).setup().get();
    }

    /** Chooses the storage; with nothing stored yet, a new empty list opens. */
    void useStorage(int radioId) throws InterruptedException {
        chooseStorage(radioId);
        waitForBroadcast(GContext.iKeyHolderActionIKeyListLoaded);
        assertEquals(0, main.adapter.getCount());
        // Both Dropbox and Google Drive put the app in mode 1.
        assertEquals(1, GContext.oprParams.ikh_mode);
    }

    /** Saves the list and gives the result shown. */
    String save() throws InterruptedException {
        shadowOf(main).clickMenuItem(R.id.action_save);
        waitForBroadcast(GContext.iKeyHolderActionIKeyListSaved);
        return latestMessage();
    }

    void saveAndReopen(int radioId) throws InterruptedException {
        addKey("mail", "me", "secret");
        assertTrue(save().endsWith("0"));

        // Ends the native context, so the reopened list can only come from storage.
        iKeyNative.sync_finish(iKeyNative.kIKHDefaultCtxId);
        chooseStorage(radioId);
        waitForBroadcast(GContext.iKeyHolderActionIKeyListLoaded);
        assertEquals(1, main.adapter.getCount());
        assertEquals("secret", rowText(row(0), R.id.textView_passwd));
    }

    @Test
    public void keysSavedToDropboxOpenAgain() throws Exception {
        useStorage(R.id.radioButtonDropbox);
        assertEquals("dropbox", GContext.preferences.getString("remote_media", null));
        saveAndReopen(R.id.radioButtonDropbox);
    }

    @Test
    public void keysSavedToGoogleDriveOpenAgain() throws Exception {
        useStorage(R.id.radioButtonGoogle);
        // the access check uploads its test data
        boolean checked = false;
        // Polls the Drive listing for up to 200 rounds of 10 ms until the file titled ikeyData
        // appears.
        for (int i = 0; i < 200 && !checked; i++) {
            for (File f : main.drive.files().list().execute().getItems())
                checked |= f.getTitle().equals("ikeyData");
            Thread.sleep(10);
        }
        assertTrue(checked);
        saveAndReopen(R.id.radioButtonGoogle);
    }

    @Test
    public void aMissingKeyPartIsReported() throws Exception {
        useStorage(R.id.radioButtonDropbox);
        addKey("mail", "me", "secret");
        save();
        // The key part is gone after the save, so reopening fails with the Dropbox download-failed
        // broadcast.
        DropboxServer.get().clear();
        chooseStorage(R.id.radioButtonDropbox);
        waitForBroadcast(GContext.iKeyHolderDropboxDownloadFailed);
        assertTrue(latestMessage().contains(main.getString(R.string.msg_remote_not_found)));

        // Drive is cleared first so that a new empty list opens there; it is cleared again after
        // the save so that the reopen finds no key part.
        DriveServer.get().clear();
        chooseStorage(R.id.radioButtonGoogle);
        waitForBroadcast(GContext.iKeyHolderActionIKeyListLoaded);
        addKey("bank", "you", "pw");
        save();
        DriveServer.get().clear();
        chooseStorage(R.id.radioButtonGoogle);
        waitForBroadcast(GContext.iKeyHolderGoogleRemoteFileNotFound);
        assertTrue(latestMessage().contains(main.getString(R.string.msg_remote_not_found)));
    }

    @Test
    public void aRefusedUploadIsReported() throws Exception {
        useStorage(R.id.radioButtonDropbox);
        // A quota of 0 refuses the upload, and the save result ends in -1.
        DropboxServer.get().setQuota(0);
        assertTrue(save().endsWith("-1"));

        chooseStorage(R.id.radioButtonGoogle);
        waitForBroadcast(GContext.iKeyHolderActionIKeyListLoaded);
        DriveServer.get().setQuota(0);
        assertTrue(save().endsWith("-1"));
    }

    @Test
    public void aFailedListingIsNotTakenForNoFile() throws Exception {
        // every request but the listing is answered
        HttpTransport listFails = new HttpTransport() {
            @Override
            protected LowLevelHttpRequest buildRequest(String method, String url) throws IOException {
                if (method.equals("GET"))
                    throw new IOException("no network");
                return new MockLowLevelHttpRequest(url).setResponse(new MockLowLevelHttpResponse()
                        .setContentType("application/json").setContent("{\"id\":\"2\",\"title\":\"keys\"}"));
            }
        };
        Drive drive = new Drive.Builder(listFails, JacksonFactory.getDefaultInstance(), null).build();
        try {
            // uploadData must throw the listing's IOException rather than carry on as if the file
            // did not exist.
            GoogleDriveUtils.uploadData(drive, "keys", "", "application/octet-stream", new byte[]{1}, true);
            fail("the upload went on as if there were no such file");
        } catch (IOException expected) {
        }
    }
}
