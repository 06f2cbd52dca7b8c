package com.welvanex.ikeyholder;

import android.content.Intent;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.welvanex.Log.FwLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Helpers over the Dropbox v2 file API, in the manner of GoogleDriveUtils; files are kept at the
 * app folder's root under their name.
 */
public class DropboxUtils {
    private static final String TAG = DropboxUtils.class.getSimpleName();

    /**
     * Uploads data under name, overwriting an earlier file of that name.
     */
    public static FileMetadata uploadData(DbxClientV2 client, String name, byte[] data) throws DbxException, IOException {
        return client.files().uploadBuilder("/" + name)
                .withMode(WriteMode.OVERWRITE)
                .uploadAndFinish(new ByteArrayInputStream(data));
    }

    /**
     * Writes the named file into out, which stays open for the caller.
     */
    public static FileMetadata downloadData(DbxClientV2 client, String name, OutputStream out) throws DbxException, IOException {
        return client.files().download("/" + name).download(out);
    }

    // downloads the named file into the output stream on its own thread and broadcasts the outcome
    static public class DownloadThread extends Thread {
        DbxClientV2 client;
        String name;
        OutputStream out;

        public DownloadThread(DbxClientV2 client, String name, OutputStream out) {
            this.client = client;
            this.name = name;
            this.out = out;
        }

        public void run() {
            String action = GContext.iKeyHolderDropboxDownloadComplete;
            try {
                downloadData(client, name, out);
            } catch (DownloadErrorException e) {
                FwLog.e(TAG, "download:" + e.toString());
                if (e.errorValue.isPath() && e.errorValue.getPathValue().isNotFound())
                    action = GContext.iKeyHolderDropboxDownloadFailed;
                else
                    action = GContext.iKeyHolderDropboxDownloadException;
            } catch (Exception e) {
                FwLog.e(TAG, "download:" + e.toString());
                action = GContext.iKeyHolderDropboxDownloadException;
            }
            Intent intent = new Intent();
            intent.setAction(action);
            GContext.appContext.sendBroadcast(intent);
        }
    }
}
