/*
 * Saves the key list to Google Drive and to the device on a background thread, in the same steps
 * as SaveDropboxIKeyList. The native buffer save runs first, then the second buffer is uploaded
 * through GoogleDriveUtils with the Drive client given at construction. Only then is the encrypted
 * buffer written to the local path. execute takes the local path, then the remote name, and the
 * code is broadcast as an iKeyList-saved event.
 */
package com.welvanex.ikeyholder;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.welvanex.Log.FwLog;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.FileOutputStream;
import java.util.Arrays;

public class SaveRemoteIKeyList extends AsyncTask<String, Void, Integer>
{
    Context mContext;
    Drive drive;

    private static final String TAG = SaveRemoteIKeyList.class.getSimpleName();
    public SaveRemoteIKeyList(Context context, Drive _drive)
    {
        mContext = context;
        drive = _drive;
    }

    @Override
    protected Integer doInBackground(String... args)
    {
        String deviceName = args[0];// path
        String remoteName = args[1];// fileName.ikh
        int result = 0;
        // Both buffers are sized to kIKHFileSZMAX; the native call reports the used length of each
        // through the one-element int arrays.
        byte[] ikhBuff = new byte[iKeyNative.kIKHFileSZMAX];

        byte[] decBuff = new byte[iKeyNative.kIKHFileSZMAX];

        int[] ikhSize = new int[1];
        int[] decSize = new int[1];

        //ikh encrypted binary buffer
        int saveResult = iKeyNative.sync_save_buffer(iKeyNative.kIKHDefaultCtxId, ikhBuff, ikhSize, decBuff, decSize);
        // A negative native code is returned unchanged, and the two early failures here return
        // without the logging the Dropbox task does.
        if (saveResult < 0)
        {
            return saveResult;
        }

        int ikhSize2= ikhSize[0];
        int decSize2= decSize[0];
        if(ikhSize2 <= 0 || decSize2 <= 0 ){
            return iKeyNative.kIKHErrInvLen;
        }

        // Each buffer is trimmed to its reported length; for example, a decSize of 120 keeps bytes
        // 0 to 119 for upload.
        byte[] arrIkhFile = Arrays.copyOfRange(ikhBuff, 0, ikhSize2);
        byte[] arrDecFile = Arrays.copyOfRange(decBuff, 0, decSize2);

        try {
            File file = GoogleDriveUtils.uploadData(drive
                    , remoteName
                    , "ikh file"     //description
                    , "application/octet-stream"
                    , arrDecFile
                    , true);

            // Success here means the returned file's title equals the requested name; the uploaded
            // size is not compared. A null file or a different title gives kIKHErrWrRemote, and
            // the local file is not written.
            if (file != null && file.getTitle().equals(remoteName)) {

                try {

                    // The local copy is overwritten only after the remote one succeeded, so
                    // kIKHErrWrLocal means the remote copy exists but the local one is unchanged.
                    FileOutputStream os = new FileOutputStream(deviceName);
                    try {
                        os.write(arrIkhFile);
                    } finally {
                        os.close();
                    }

                } catch (Exception e) {
                    FwLog.e(TAG, "faile to save local:" + deviceName + ":" + e.toString());
                    result = iKeyNative.kIKHErrWrLocal;//overwrite error
                }

            } else {

                result = iKeyNative.kIKHErrWrRemote;
                //debug
                if(file == null) {
                    FwLog.e(TAG, "write remote file null ");
                }
                else {
                    FwLog.e(TAG, "write remote file " + file.getTitle() + " title:" + remoteName);
                }
            }
        }
        catch ( Exception e )
        {
            // Any exception thrown inside the try, whether from the upload or from the title
            // check, becomes kIKHErrFail.
            result = iKeyNative.kIKHErrFail; // general exception error
        }

        // UpdateIKeyList to be executed in UI thread
        return result;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        // update iKeyList
        Intent intent = new Intent();
        intent.setAction(GContext.iKeyHolderActionIKeyListSaved);
        intent.putExtra("result", result);
        mContext.sendBroadcast(intent);
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Void... values)
    {
        super.onProgressUpdate(values);
    }
}
