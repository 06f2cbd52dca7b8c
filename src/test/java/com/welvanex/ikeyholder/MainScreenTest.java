/*
 * Drives the main screen in USB mode. Setup stops the app's mount-checker thread, makes a
 * temporary usb folder, launches the main activity, sends ACTION_MEDIA_MOUNTED for that folder to
 * the receivers the manifest registers, chooses USB in the storage dialog and waits for the
 * list-loaded broadcast. The tests then use the menu, the dialogs and the list rows, and check
 * both the adapter and iKeyNative's record store.
 */
package com.welvanex.ikeyholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The main screen in USB mode, driven as a user drives it: the USB folder mounted by the system's
 * broadcast, the storage dialog, the menu, the edit dialog and the rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ScreenTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File usb;

    @Before
    public void startOnUsb() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app's mount checker reads the device's mount table, where a plain folder never is
        MediaMountChecker checker = ((iKeyHolderApp) app).mediaMountChecker;
        // Interrupting and joining ends the checker before the folder is mounted; a run of
        // mediaMountCheck reports a folder missing from the mount table as unmounted, as the
        // last-but-two test shows.
        checker.interrupt();
        checker.join();
        usb = tmp.newFolder("usb");
        main = Robolectric.buildActivity(iKeyHolderMainActivity.class).setup().get();
        // Cleared here so that the assert below proves this setup's load set it.
        GContext.ready = false;
        mount();
        chooseStorage(R.id.radioButtonUSB);
        waitForBroadcast(GContext.iKeyHolderActionIKeyListLoaded);
        assertTrue(GContext.ready);
    }

    // the system's broadcast, delivered to the receivers the manifest registers
    void systemBroadcast(String action) {
        // Like a media event from the system, the intent carries the folder as its data Uri.
        Intent intent = new Intent(action, Uri.fromFile(usb));
        // Each matching receiver is called directly on the test thread; the idle then runs
        // whatever they posted.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent))
            receiver.onReceive(app, intent);
        idle();
    }

    void mount() {
        systemBroadcast(Intent.ACTION_MEDIA_MOUNTED);
    }

    @Test
    public void storageChoiceIsKept() {
        // The choice is persisted: remote_media is "usb", the mode is 0, usb_path is the folder
        // and remote_path is ikeylist.usb inside it.
        assertEquals("usb", GContext.preferences.getString("remote_media", null));
        OperationParameters saved = new OperationParameters();
        saved.loadFromPreference(app);
        assertEquals(0, saved.ikh_mode);
        assertEquals(usb.getPath(), saved.usb_path);
        assertEquals(new File(usb, "ikeylist.usb").getPath(), GContext.remote_path);
        assertEquals(0, main.adapter.getCount());

        // Save with nothing chosen, as on a fresh install, is a cancel
        GContext.remote_media = GContext.kIKHRemoteMediaEmpty;
        shadowOf(main).clickMenuItem(R.id.action_storage);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals("usb", GContext.preferences.getString("remote_media", null));
        assertEquals(0, GContext.oprParams.ikh_mode);
    }

    @Test
    public void keysAreAddedChangedAndDeleted() {
        // the new-key dialog's Save adds as its Add does
        shadowOf(main).clickMenuItem(R.id.action_add);
        idle();
        // The new-key dialog opened above is completed through its Save button.
        enterKey(R.id.btnSave, "mail", "me", "secret", "");
        addKey("bank", "you", "");
        // An empty password is refused with kIKHErrMandatory, so only "mail" is in the list.
        assertTrue(latestMessage().endsWith(" " + iKeyNative.kIKHErrMandatory));
        assertEquals(1, main.adapter.getCount());

        View mail = row(0);
        assertEquals("mail", rowText(mail, R.id.textView_title));
        // tapping the row shows its id and password
        assertEquals(View.INVISIBLE, mail.findViewById(R.id.textView_passwd).getVisibility());
        mail.performClick();
        assertEquals(View.VISIBLE, mail.findViewById(R.id.textView_passwd).getVisibility());
        assertEquals("secret", rowText(mail, R.id.textView_passwd));

        mail.findViewById(R.id.btnEdit).performClick();
        idle();
        enterKey(R.id.btnSave, "mail", "me", "better", "");
        assertEquals("better", rowText(row(0), R.id.textView_passwd));
        String[] fields = new String[4];
        // Reads record 0 of context 0 into four fields; index 2 holds the password, which shows
        // the edit reached the native store.
        iKeyNative.sync_retrieve(0, 0, fields);
        assertEquals("better", fields[2]);

        shadowOf(main).clickMenuItem(R.id.action_delete_mode);
        idle();
        // In delete mode the row's edit button deletes the key, which leaves both the adapter and
        // the native store empty.
        row(0).findViewById(R.id.btnEdit).performClick();
        idle();
        assertEquals(0, main.adapter.getCount());
        assertEquals(0, iKeyNative.sync_recordCount(0));
    }

    @Test
    public void savedListOpensAgainWhenTheUsbFolderIsMounted() throws Exception {
        addKey("mail", "me", "secret");
        shadowOf(main).clickMenuItem(R.id.action_save);
        waitForBroadcast(GContext.iKeyHolderActionIKeyListSaved);
        // The save result ends in code 0 and the list file is written into the usb folder.
        assertTrue(latestMessage().endsWith(" 0"));
        assertTrue(new File(usb, "ikeylist.usb").exists());

        // Unmounting clears the list; mounting again reloads it from ikeylist.usb.
        systemBroadcast(Intent.ACTION_MEDIA_UNMOUNTED);
        assertEquals(0, main.adapter.getCount());

        mount();
        waitForBroadcast(GContext.iKeyHolderActionIKeyListLoaded);
        assertEquals(1, main.adapter.getCount());
        assertEquals("mail", rowText(row(0), R.id.textView_title));
    }

    @Test
    public void aMissingListFileIsReported() throws Exception {
        addKey("mail", "me", "secret");
        shadowOf(main).clickMenuItem(R.id.action_save);
        waitForBroadcast(GContext.iKeyHolderActionIKeyListSaved);
        // Removes the local list file, so the reload on mount reports kIKHErrMiss1.
        new File(GContext.local_path).delete();

        mount();
        waitForBroadcast(GContext.iKeyHolderActionIKeyListLoaded);
        assertTrue(latestMessage().endsWith(" " + iKeyNative.kIKHErrMiss1));
    }

    @Test
    public void saveWithNoStickShowsItsCode() {
        // With the folder unmounted, choosing USB leaves no usable remote, so the save shows
        // kIKHErrInvRemote and the activity keeps running.
        systemBroadcast(Intent.ACTION_MEDIA_UNMOUNTED);
        chooseStorage(R.id.radioButtonUSB);
        shadowOf(main).clickMenuItem(R.id.action_save);
        idle();
        assertTrue(latestMessage().endsWith(" " + iKeyNative.kIKHErrInvRemote));
        assertFalse(main.isFinishing());
    }

    @Test
    public void theMountCheckerReportsAStickOffTheMountTableUnplugged() throws Exception {
        addKey("mail", "me", "secret");
        // A single direct check finds the temp folder missing from the mount table, so it
        // broadcasts unmounted and the list empties.
        new MediaMountChecker(app).mediaMountCheck();
        waitForBroadcast(GContext.iKeyHolderActionUnMounted);
        assertEquals(0, main.adapter.getCount());
    }

    boolean resetItemShown() {
        // A PopupMenu supplies a Menu instance; create and prepare are then run on it as the
        // framework would before the reset item's visibility is read.
        Menu menu = new PopupMenu(main, null).getMenu();
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_reset).isVisible();
    }

    @Test
    public void resetItemFollowsTheSetting() {
        assertFalse(resetItemShown());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // commit writes at once, and after the idle GContext.reset_menu_on follows the new value.
        settings.getPreferenceScreen().getSharedPreferences().edit().putBoolean("pref_key_reset_menu_on", true).commit();
        idle();
        assertTrue(GContext.reset_menu_on);
        assertTrue(resetItemShown());

        addKey("mail", "me", "secret");
        // Reset empties the list and the native store.
        shadowOf(main).clickMenuItem(R.id.action_reset);
        assertEquals(0, main.adapter.getCount());
        assertEquals(0, iKeyNative.sync_recordCount(0));
    }

    @Test
    public void crashHandlerAndTerminateEndTheProcess() throws Exception {
        // The handler the app installed as the default for uncaught exceptions.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Integer status = ExitTrap.run(new Runnable() {
            @Override
            public void run() {
                // A crash on the test thread exits with status 1, which ExitTrap turns into a
                // return value.
                handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
            }
        });
        assertEquals(Integer.valueOf(1), status);

        // from a worker thread the exit is posted to the main thread
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.uncaughtException(Thread.currentThread(), new IllegalStateException("worker crash"));
            }
        });
        worker.start();
        worker.join();
        assertEquals(Integer.valueOf(1), ExitTrap.run(new Runnable() {
            @Override
            public void run() {
                idle();
            }
        }));

        final iKeyHolderApp ikh = iKeyHolderApp.getInstance();
        assertEquals(Integer.valueOf(0), ExitTrap.run(new Runnable() {
            @Override
            public void run() {
                // A normal terminate exits with status 0; afterwards the default native context
                // answers with kIKHErrState.
                ikh.onTerminate();
            }
        }));
        assertEquals(iKeyNative.kIKHErrState, iKeyNative.sync_recordCount(iKeyNative.kIKHDefaultCtxId));
    }
}
