/*
 * Saves the key list in two places on a background thread. The native buffer save fills an
 * encrypted buffer and a second buffer; the second buffer is uploaded to Dropbox through
 * DropboxUtils with GContext.dbxClientV2. The encrypted buffer is written to the local path only
 * after the upload is confirmed. execute takes the local path, then the remote name, and the
 * outcome code is broadcast as an iKeyList-saved event.
 */
package com.welvanex.ikeyholder;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dropbox.core.v2.files.FileMetadata;
import com.welvanex.Log.FwLog;

import java.io.FileOutputStream;
import java.util.Arrays;

public class SaveDropboxIKeyList extends AsyncTask<String, Void, Integer>
{
    Context mContext;

    private static final String TAG = SaveDropboxIKeyList.class.getSimpleName();
    public SaveDropboxIKeyList(Context context)
    {
        mContext = context;
    }

    @Override
    protected Integer doInBackground(String... args)
    {
        String deviceName = args[0];// path
        String remoteName = args[1];// fileName.ikh
        int result = 0;
        // Both buffers are sized to kIKHFileSZMAX, and the native call reports how much of each it
        // used through the one-element int arrays.
        byte[] ikhBuff = new byte[iKeyNative.kIKHFileSZMAX];

        byte[] decBuff = new byte[iKeyNative.kIKHFileSZMAX];

        int[] ikhSize = new int[1];
        int[] decSize = new int[1];

        //ikh encrypted binary buffer
        int saveResult = iKeyNative.sync_save_buffer(iKeyNative.kIKHDefaultCtxId, ikhBuff, ikhSize, decBuff, decSize);
        // A negative native code is returned as is, so the broadcast carries it and nothing is
        // uploaded or written.
        if (saveResult < 0)
        {
            FwLog.e(TAG, "sync_save_buffer error:" + saveResult);
            return saveResult;
        }

        int ikhSize2= ikhSize[0];
        int decSize2= decSize[0];
        // A length of zero in either buffer counts as failure (kIKHErrInvLen), even though the
        // native call itself succeeded.
        if(ikhSize2 <= 0 || decSize2 <= 0 ){
            result = iKeyNative.kIKHErrInvLen;
            FwLog.e(TAG, "remote save error:" + result);
            return result;
        }

        // Each buffer is trimmed to its reported length; for example, an ikhSize of 300 keeps
        // bytes 0 to 299.
        byte[] arrIkhFile = Arrays.copyOfRange(ikhBuff, 0, ikhSize2);
        byte[] arrDecFile = Arrays.copyOfRange(decBuff, 0, decSize2);

        try {
            FileMetadata file = DropboxUtils.uploadData(GContext.dbxClientV2, remoteName, arrDecFile);

            // The upload counts only if Dropbox reports the same size as the uploaded length; a
            // null result or a size mismatch gives kIKHErrWrRemote, and the local file is not
            // touched.
            if (file != null && file.getSize() == decSize2) {

                try {

                    // The local file is overwritten only after the remote copy succeeded, so
                    // kIKHErrWrLocal means the remote copy exists but the local one was not
                    // updated.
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
                    FwLog.e(TAG, "write remote file " + file.getName() + " title:" + remoteName);
                }
            }
        }
        catch ( Exception e )
        {
            // Any exception thrown by the upload becomes kIKHErrFail and skips the local write.
            result = iKeyNative.kIKHErrFail; // general exception error
        }
        if(result < 0){

            FwLog.e(TAG, "remote save error:" + result);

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
