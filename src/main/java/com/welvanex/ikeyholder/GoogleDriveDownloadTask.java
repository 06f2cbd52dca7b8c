/*
 * Runs a Drive upload off the UI thread. It writes a fixed six-byte array as a file titled
 * ikeyData through GoogleDriveUtils.uploadData, replacing any existing file with that title, and
 * then logs the resulting title.
 */
package com.welvanex.ikeyholder;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.welvanex.Log.FwLog;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

public class GoogleDriveDownloadTask extends AsyncTask<String, Void, File> {
    private static final String TAG = GoogleDriveDownloadTask.class.getSimpleName();

    private Context       context;
    private Drive drive;

    public GoogleDriveDownloadTask(Context context, Drive drive) {
        this.context = context;
        this.drive = drive;
    }

    /**
     * context must be an Activity, or the cast throws ClassCastException. When Drive needs user
     * consent, the consent intent is started with request code 4 and null is returned; the outcome
     * reaches that activity's onActivityResult.
     */
    File save_googledrive_file(){


        byte[] data = new byte[]{'a', 'b', 'c', 'd', 'f', '1'};

        final Activity activity = (Activity) context;
        try {
            File result = GoogleDriveUtils.uploadData(drive,
                    "ikeyData",
                    "test file", "application/octet-stream",
                    data, true);
            return result;
        }catch (UserRecoverableAuthIOException e) {
            activity.startActivityForResult(e.getIntent(), 4);
        } catch (Exception e) {
            FwLog.e(TAG, "upload test data ex:"+e.toString());
        }
        return null;
    }

    @Override
    protected File doInBackground(String... params) {
        return save_googledrive_file();
    }

    @Override
    protected void onPostExecute(File file) {
        if( file != null ){
            FwLog.i(TAG, "file:"+file.getTitle());
        }else{
            FwLog.i(TAG, "file: null");
        }
    }
}
