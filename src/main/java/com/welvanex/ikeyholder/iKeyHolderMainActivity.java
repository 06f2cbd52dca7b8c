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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the key list of the native store, its menu and the app's broadcasts. While it
 * is up, GContext.busy is true.
 */
public class iKeyHolderMainActivity extends AppCompatActivity
        implements iKeyEditDialog.OnCompleteListener, SelectRemoteMediaDialog.OnCompleteListener,
        iKeyListAdapter.onEditRequestListener {
    private static final String TAG = iKeyHolderMainActivity.class.getSimpleName();

    List<iKey> iKeyList = new ArrayList<iKey>();
    iKeyListAdapter adapter;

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
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);

        GContext.busy = true;
        openIKeyList();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        GContext.busy = false;
        super.onDestroy();
    }

    /**
     * USB mode opens the list once the key part's folder is known (GContext.remote_path).
     */
    void openIKeyList() {
        if (GContext.oprParams.ikh_mode == 0) {
            if (GContext.remote_path != null && GContext.remote_path.length() > 0)
                new LoadIKeyList(this).execute(GContext.local_path, GContext.remote_path);
        }
    }

    void onAppBroadcast(Intent intent) {
        String action = intent.getAction();
        if (GContext.iKeyHolderActionMounted.equals(action)) {
            // the mount checker knows only the USB folder; the receiver has set remote_path
            if (GContext.remote_path == null && GContext.oprParams.usb_path != null && GContext.oprParams.usb_path.length() > 0)
                GContext.remote_path = new File(GContext.oprParams.usb_path, GContext.filename).getPath();
            openIKeyList();
        } else if (GContext.iKeyHolderActionUnMounted.equals(action)) {
            GContext.mediaMounted = false;
            GContext.ready = false;
            iKeyNative.sync_finish(iKeyNative.kIKHDefaultCtxId);
            iKeyList.clear();
            adapter.notifyDataSetChanged();
        } else if (GContext.iKeyHolderActionIKeyListLoaded.equals(action)) {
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
            iKeyList.clear();
            adapter.notifyDataSetChanged();
            openIKeyList();
        }
    }

    void showIKeyList() {
        iKeyList.clear();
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
            iKeyNative.sync_reset(iKeyNative.kIKHDefaultCtxId);
            iKeyList.clear();
            adapter.notifyDataSetChanged();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    void saveIKeyList() {
        if (GContext.oprParams.ikh_mode == 0)
            new SaveIKeyList(this).execute(GContext.local_path, GContext.remote_path);
    }

    @Override
    public void onDataInput(View v, int cmd, String title, String id, String passwd, String url) {
        if (cmd == iKeyEditDialog.iKeyEditCmdCancel)
            return;

        String[] fields = new String[]{title, id, passwd, url};
        int result;
        if (cmd == iKeyEditDialog.iKeyEditCmdAdd) {
            result = iKeyNative.sync_create(iKeyNative.kIKHDefaultCtxId, iKeyList.size(), fields);
            if (result >= 0)
                iKeyList.add(new iKey(title, id, passwd, url));
        } else {
            int idx = v == null ? -1 : iKeyList.indexOf(v.getTag());
            if (idx < 0)
                return;
            result = iKeyNative.sync_update(iKeyNative.kIKHDefaultCtxId, idx, fields);
            if (result >= 0) {
                // a changed address needs its favicon fetched again
                if (!url.equals(iKeyList.get(idx).getUrl()))
                    iKeyICOManager.refresh(this, title);
                iKeyList.set(idx, new iKey(title, id, passwd, url));
            }
        }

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
        if (remote_media == null)
            return;

        GContext.preferences.edit().putString("remote_media", remote_media).commit();
        GContext.remote_media = remote_media;

        boolean usb = GContext.kIKHRemoteMediaUSB.equals(remote_media);
        GContext.oprParams.ikh_mode = usb ? iKeyNative.kIKHModeUSB : iKeyNative.kIKHModeNET;
        if (usb)
            GContext.oprParams.usb_path = GContext.oprParams.cur_usb_path;
        GContext.oprParams.saveToPreference(this);

        iKeyHolderApp app = (iKeyHolderApp) getApplication();
        if (usb) {
            app.onIKeyModeChangedToUSB();
            String p = GContext.oprParams.usb_path;
            GContext.remote_path = (p != null && p.length() > 0) ? new File(p, GContext.filename).getPath() : null;
        } else {
            app.onIKeyModeChangedToNet();
        }

        Intent intent = new Intent();
        intent.setAction(GContext.iKeyHolderActionRemoteStorageChanged);
        sendBroadcast(intent);
    }
}
