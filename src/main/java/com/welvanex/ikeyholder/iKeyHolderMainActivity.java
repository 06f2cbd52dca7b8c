/*
 * Keeps the key list of the native store on screen and drives how that list is opened and saved.
 * In USB mode, opening runs LoadIKeyList on the local list file and the key part's path. In NET
 * mode it signs in to Dropbox or Google Drive, reads the local file into GContext.buffer4local and
 * downloads the key part into GContext.streamFromRemote. The download's broadcast then starts
 * LoadRemoteIKeyList. Every step reports back by broadcast to onAppBroadcast, and the GContext
 * fields carry the state between steps. An edit reaches iKeyList only after the native call
 * returns a non-negative result, since list positions serve as record indexes.
 */
package com.welvanex.ikeyholder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.welvanex.Commons.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.DriveServer;
import standin.DropboxServer;
import standin.DropboxSignIn;
import standin.GoogleSignIn;

/**
 * The main screen: the key list of the native store, its menu and the app's broadcasts. While it
 * is up, GContext.busy is true.
 */
public class iKeyHolderMainActivity extends AppCompatActivity
        implements iKeyEditDialog.OnCompleteListener, SelectRemoteMediaDialog.OnCompleteListener,
        iKeyListAdapter.onEditRequestListener {
    private static final String TAG = iKeyHolderMainActivity.class.getSimpleName();

    /**
     * Holds the native records in index order. Its positions are passed as record indexes to
     * sync_update and sync_delete, so it changes only in step with the store.
     */
    List<iKey> iKeyList = new ArrayList<iKey>();
    iKeyListAdapter adapter;

    // NET mode: the Drive client of the chosen Google account
    String googleAccount;
    /**
     * Passed together with drive to GoogleDriveUtils.DownloadThread in downloadKeyPart.
     */
    HttpTransport driveTransport;
    /**
     * Null until connectDrive runs. openIKeyList uses that null to decide whether to choose an
     * account first, so each new screen chooses again.
     */
    Drive drive;

    /**
     * A single receiver handles all of the app's actions. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onAppBroadcast(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adapter = new iKeyListAdapter(this, R.layout.layout_ikey_item, iKeyList);
        ((ListView) findViewById(R.id.ikeyList)).setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(GContext.iKeyHolderActionMounted);
        filter.addAction(GContext.iKeyHolderActionUnMounted);
        filter.addAction(GContext.iKeyHolderActionIKeyListLoaded);
        filter.addAction(GContext.iKeyHolderActionIKeyListSaved);
        filter.addAction(GContext.iKeyHolderActionResetMenuChanged);
        filter.addAction(GContext.iKeyHolderActionRemoteStorageChanged);
        filter.addAction(GContext.iKeyHolderDropboxConnected);
        filter.addAction(GContext.iKeyHolderDropboxDownloadComplete);
        filter.addAction(GContext.iKeyHolderDropboxDownloadFailed);
        filter.addAction(GContext.iKeyHolderDropboxDownloadException);
        filter.addAction(GContext.iKeyHolderGoogleAccountSelected);
        filter.addAction(GContext.iKeyHolderGoogleDownloadComplete);
        filter.addAction(GContext.iKeyHolderGoogleDownloadException);
        filter.addAction(GContext.iKeyHolderGoogleRemoteFileNotFound);
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it. Older versions lack that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);

        GContext.busy = true;
        openIKeyList();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate.
        unregisterReceiver(receiver);
        GContext.busy = false;
        super.onDestroy();
    }

    /**
     * USB mode opens the list once the key part's folder is known (GContext.remote_path). NET mode
     * signs in first, then downloads the key part.
     */
    void openIKeyList() {
        if (GContext.oprParams.ikh_mode == iKeyNative.kIKHModeUSB) {
            // Without the key part's path nothing starts. The Mounted broadcast sets that path and
            // calls back in here.
            if (GContext.remote_path != null && GContext.remote_path.length() > 0)
                new LoadIKeyList(this).execute(GContext.local_path, GContext.remote_path);
        } else if (GContext.oprParams.ikh_mode == iKeyNative.kIKHModeNET) {
            // A Dropbox client already held in GContext is reused, so a later open goes straight
            // to the download.
            if (GContext.kIKHRemoteMediaDropbox.equals(GContext.remote_media)) {
                if (GContext.dbxClientV2 == null)
                    connectDropbox();
                else
                    downloadKeyPart();
            } else if (GContext.kIKHRemoteMediaGoogle.equals(GContext.remote_media)) {
                if (drive == null)
                    selectGoogleAccount();
                else
                    downloadKeyPart();
            }
        }
    }

    void connectDropbox() {
        // The client is built at once from the access token. The Connected broadcast then starts
        // the download through onAppBroadcast.
        DbxRequestConfig config = DbxRequestConfig.newBuilder(GContext.app_name)
                .withHttpRequestor(DropboxServer.get()).build();
        GContext.dbxClientV2 = new DbxClientV2(config, DropboxSignIn.accessToken(this, GContext.kDropboxAppKey));
        sendBroadcast(new Intent(GContext.iKeyHolderDropboxConnected));
    }

    void selectGoogleAccount() {
        // chooseAccount returns the account directly. The broadcast then hands over to
        // connectDrive and downloadKeyPart.
        googleAccount = GoogleSignIn.chooseAccount(this);
        sendBroadcast(new Intent(GContext.iKeyHolderGoogleAccountSelected));
    }

    void connectDrive() {
        driveTransport = DriveServer.get();
        // drive must exist before downloadKeyPart, which passes it to the download thread.
        // onAppBroadcast calls the two methods in that order.
        drive = new Drive.Builder(driveTransport, JacksonFactory.getDefaultInstance(),
                GoogleSignIn.credential(this, googleAccount)).setApplicationName(GContext.app_name).build();
        // the access check
        new GoogleDriveDownloadTask(this, drive).execute();
    }

    /**
     * Reads the list file into GContext.buffer4local (null when there is none) and downloads the
     * key part into GContext.streamFromRemote; the download's broadcast carries on.
     */
    void downloadKeyPart() {
        // Cleared first, so a missing or unreadable file later reads as no local list in the
        // download-failed branch.
        GContext.buffer4local = null;
        File local = new File(GContext.local_path);
        if (local.exists()) {
            try {
                FileInputStream in = new FileInputStream(local);
                GContext.buffer4local = Utils.readBytes(in, iKeyNative.kIKHFileSZMAX / 1024);
                in.close();
            } catch (IOException e) {
                // read as no list file
            }
        }
        // A fresh buffer for each download, so bytes from an earlier attempt are never mixed in.
        // The completion branch reads it with toByteArray.
        GContext.streamFromRemote = new ByteArrayOutputStream();
        // Both downloads run on their own threads and report by broadcast, so this method returns
        // before any data arrives.
        if (GContext.kIKHRemoteMediaDropbox.equals(GContext.remote_media))
            new DropboxUtils.DownloadThread(GContext.dbxClientV2, GContext.remote_path, GContext.streamFromRemote).start();
        else
            new GoogleDriveUtils.DownloadThread(drive, driveTransport, GContext.remote_path, GContext.streamFromRemote, true).start();
    }

    void onAppBroadcast(Intent intent) {
        String action = intent.getAction();
        // remote_path is built from the USB folder only when it is unset. For example, usb_path
        // "/storage/usb1" and filename "k.dat" give "/storage/usb1/k.dat". The list then opens.
        if (GContext.iKeyHolderActionMounted.equals(action)) {
            // the mount checker knows only the USB folder; the receiver has set remote_path
            if (GContext.remote_path == null && GContext.oprParams.usb_path != null && GContext.oprParams.usb_path.length() > 0)
                GContext.remote_path = new File(GContext.oprParams.usb_path, GContext.filename).getPath();
            GContext.mediaMounted = true;
            openIKeyList();
        } else if (GContext.iKeyHolderActionUnMounted.equals(action)) {
            GContext.mediaMounted = false;
            // The store's default context is finished and the rows are cleared, so nothing shows
            // until a later mount loads the list again.
            GContext.ready = false;
            iKeyNative.sync_finish(iKeyNative.kIKHDefaultCtxId);
            iKeyList.clear();
            adapter.notifyDataSetChanged();
        } else if (GContext.iKeyHolderActionIKeyListLoaded.equals(action)) {
            // A missing extra counts as kIKHErrFail. Any value of zero or more is success.
            int result = intent.getIntExtra("result", iKeyNative.kIKHErrFail);
            if (result >= 0) {
                GContext.ready = true;
                showIKeyList();
            } else {
                MiscUI.ShowResultOnDialog(this, R.string.title_load, R.string.msg_load_fail, "" + result);
            }
        } else if (GContext.iKeyHolderActionIKeyListSaved.equals(action)) {
            MiscUI.ShowResultOnDialog(this, R.string.title_save, R.string.msg_save_result,
                    "" + intent.getIntExtra("result", iKeyNative.kIKHErrFail));
        } else if (GContext.iKeyHolderActionResetMenuChanged.equals(action)) {
            invalidateOptionsMenu();
        } else if (GContext.iKeyHolderActionRemoteStorageChanged.equals(action)) {
            // The rows are dropped before reopening, because the list from the new storage
            // replaces them when its Loaded broadcast arrives.
            iKeyList.clear();
            adapter.notifyDataSetChanged();
            openIKeyList();
        } else if (GContext.iKeyHolderDropboxConnected.equals(action)) {
            downloadKeyPart();
        } else if (GContext.iKeyHolderGoogleAccountSelected.equals(action)) {
            // connectDrive comes first because it sets drive, which downloadKeyPart hands to the
            // Google download thread.
            connectDrive();
            downloadKeyPart();
        } else if (GContext.iKeyHolderDropboxDownloadComplete.equals(action)
                || GContext.iKeyHolderGoogleDownloadComplete.equals(action)) {
            // The local bytes are null when there is no list file. Both parts go to
            // LoadRemoteIKeyList as they stand.
            new LoadRemoteIKeyList(this, GContext.buffer4local, GContext.streamFromRemote.toByteArray()).execute();
        } else if (GContext.iKeyHolderDropboxDownloadFailed.equals(action)
                || GContext.iKeyHolderGoogleRemoteFileNotFound.equals(action)) {
            // no key part in the cloud: with no list file either, a new list starts, as LoadIKeyList does
            if (GContext.buffer4local == null) {
                Intent loaded = new Intent();
                loaded.setAction(GContext.iKeyHolderActionIKeyListLoaded);
                // sync_default's return value becomes the Loaded result, so the usual Loaded
                // branch shows the new list or its error.
                loaded.putExtra("result", iKeyNative.sync_default(iKeyNative.kIKHDefaultCtxId));
                sendBroadcast(loaded);
            } else
                MiscUI.ShowResultOnDialog(this, R.string.title_remote, R.string.msg_remote_not_found, GContext.remote_media);
        } else if (GContext.iKeyHolderDropboxDownloadException.equals(action)
                || GContext.iKeyHolderGoogleDownloadException.equals(action)) {
            MiscUI.ShowResultOnDialog(this, R.string.title_remote, R.string.msg_remote_exception, GContext.remote_media);
        }
    }

    void showIKeyList() {
        iKeyList.clear();
        // Records are read at indexes 0 to count-1. sync_retrieve fills the four slots in the
        // order the iKey constructor takes them, and a record it refuses with a negative code is
        // left out.
        int count = iKeyNative.sync_recordCount(iKeyNative.kIKHDefaultCtxId);
        for (int i = 0; i < count; i++) {
            String[] fields = new String[4];
            if (iKeyNative.sync_retrieve(iKeyNative.kIKHDefaultCtxId, i, fields) >= 0)
                iKeyList.add(new iKey(fields[0], fields[1], fields[2], fields[3]));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs again after invalidateOptionsMenu, so the reset item follows
        // GContext.reset_menu_on without inflating the menu anew.
        menu.findItem(R.id.action_reset).setVisible(GContext.reset_menu_on);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add) {
            iKeyEditDialog dialog = new iKeyEditDialog();
            dialog.show(getFragmentManager(), "ikey_edit");
        } else if (id == R.id.action_edit_mode) {
            // The adapter's mode is what later reaches onEditRequest, where it chooses between
            // edit and delete.
            adapter.setMode(iKeyListAdapter.kIKeyListAdapterModeEdit);
            adapter.notifyDataSetChanged();
        } else if (id == R.id.action_delete_mode) {
            adapter.setMode(iKeyListAdapter.kIKeyListAdapterModeDelete);
            adapter.notifyDataSetChanged();
        } else if (id == R.id.action_save) {
            saveIKeyList();
        } else if (id == R.id.action_storage) {
            SelectRemoteMediaDialog dialog = new SelectRemoteMediaDialog();
            dialog.setRemoteMedia(GContext.remote_media);
            dialog.show(getFragmentManager(), "remote_media");
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.action_reset) {
            // The rows are cleared along with the store, with no reload.
            iKeyNative.sync_reset(iKeyNative.kIKHDefaultCtxId);
            iKeyList.clear();
            adapter.notifyDataSetChanged();
        } else {
            // Items not handled here go to the framework, and its answer is returned. Every
            // handled item returns true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    void saveIKeyList() {
        if (GContext.oprParams.ikh_mode == iKeyNative.kIKHModeUSB) {
            // In USB mode, a missing path is reported with kIKHErrInvRemote instead of starting a
            // save.
            if (GContext.remote_path == null) // no USB folder for the key part
                MiscUI.ShowResultOnDialog(this, R.string.title_save, R.string.msg_save_result, "" + iKeyNative.kIKHErrInvRemote);
            else
                new SaveIKeyList(this).execute(GContext.local_path, GContext.remote_path);
        } else if (GContext.kIKHRemoteMediaDropbox.equals(GContext.remote_media))
            new SaveDropboxIKeyList(this).execute(GContext.local_path, GContext.remote_path);
        else if (GContext.kIKHRemoteMediaGoogle.equals(GContext.remote_media))
            new SaveRemoteIKeyList(this, drive).execute(GContext.local_path, GContext.remote_path);
    }

    @Override
    public void onDataInput(View v, int cmd, String title, String id, String passwd, String url) {
        // Cancel leaves both the store and the list untouched.
        if (cmd == iKeyEditDialog.iKeyEditCmdCancel)
            return;

        String[] fields = new String[]{title, id, passwd, url};
        int result;
        // the new-key dialog (no row) adds with either button
        if (cmd == iKeyEditDialog.iKeyEditCmdAdd || v == null) {
            // The new record goes at index iKeyList.size(), the end. For example, with 3 rows it
            // gets index 3.
            result = iKeyNative.sync_create(iKeyNative.kIKHDefaultCtxId, iKeyList.size(), fields);
            if (result >= 0)
                iKeyList.add(new iKey(title, id, passwd, url));
        } else {
            // indexOf looks up the row's tag in iKeyList. iKey has no equals of its own, so only
            // the identical object matches, and a tag that is not found ends the call.
            int idx = iKeyList.indexOf(v.getTag());
            if (idx < 0)
                return;
            result = iKeyNative.sync_update(iKeyNative.kIKHDefaultCtxId, idx, fields);
            if (result >= 0) {
                // a changed address needs its favicon fetched again
                if (!url.equals(iKeyList.get(idx).getUrl()))
                    iKeyICOManager.refresh(this, title);
                // Replaced only after the url check above, which reads the old entry. The favicon
                // refresh is keyed by the new title.
                iKeyList.set(idx, new iKey(title, id, passwd, url));
            }
        }

        // A negative result from create or update is shown in the dialog. On success the adapter
        // redraws.
        if (result < 0)
            MiscUI.ShowResultOnDialog(this, R.string.title_ikey, R.string.msg_ikey_refused, "" + result);
        else
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onEditRequest(View v, int mode) {
        if (mode == iKeyListAdapter.kIKeyListAdapterModeEdit) {
            iKeyEditDialog dialog = new iKeyEditDialog();
            dialog.setRequestor(v);
            dialog.show(getFragmentManager(), "ikey_edit");
        } else {
            // Delete mode removes the record at once. The same idx serves as the store's index and
            // the list's position.
            int idx = iKeyList.indexOf(v.getTag());
            if (idx < 0)
                return;
            int result = iKeyNative.sync_delete(iKeyNative.kIKHDefaultCtxId, idx);
            if (result >= 0) {
                iKeyList.remove(idx);
                adapter.notifyDataSetChanged();
            } else {
                MiscUI.ShowResultOnDialog(this, R.string.title_ikey, R.string.msg_ikey_refused, "" + result);
            }
        }
    }

    @Override
    public void onRemoteMediaSelected(View view, String remote_media) {
        // nothing chosen (null, or "empty" on a fresh install) is a cancel
        if (!GContext.kIKHRemoteMediaUSB.equals(remote_media) && !GContext.kIKHRemoteMediaGoogle.equals(remote_media)
                && !GContext.kIKHRemoteMediaDropbox.equals(remote_media))
            return;

        // commit writes synchronously, so the choice is stored before the mode switch below.
        GContext.preferences.edit().putString("remote_media", remote_media).commit();
        GContext.remote_media = remote_media;

        boolean usb = GContext.kIKHRemoteMediaUSB.equals(remote_media);
        // Any cloud medium means NET mode. Choosing USB also copies cur_usb_path into usb_path.
        GContext.oprParams.ikh_mode = usb ? iKeyNative.kIKHModeUSB : iKeyNative.kIKHModeNET;
        if (usb)
            GContext.oprParams.usb_path = GContext.oprParams.cur_usb_path;
        GContext.oprParams.saveToPreference(this);

        // For USB, remote_path is rebuilt from the folder, or set to null when there is none,
        // which saveIKeyList reports and openIKeyList waits on.
        iKeyHolderApp app = (iKeyHolderApp) getApplication();
        if (usb) {
            app.onIKeyModeChangedToUSB();
            String p = GContext.oprParams.usb_path;
            GContext.remote_path = (p != null && p.length() > 0) ? new File(p, GContext.filename).getPath() : null;
        } else {
            app.onIKeyModeChangedToNet();
        }

        // The broadcast comes back to this screen, which clears the rows and opens the list on the
        // new storage.
        Intent intent = new Intent();
        intent.setAction(GContext.iKeyHolderActionRemoteStorageChanged);
        sendBroadcast(intent);
    }
}
