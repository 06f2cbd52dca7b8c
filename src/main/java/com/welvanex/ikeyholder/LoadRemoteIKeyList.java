/*
 * Loads the list from two byte buffers passed in at construction, using the native buffer load on
 * a background thread. It then broadcasts the returned code with the same iKeyList-loaded action
 * that LoadIKeyList sends, so one receiver handles both. The execute arguments are ignored.
 */
package com.welvanex.ikeyholder;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class LoadRemoteIKeyList extends AsyncTask<String, Void, Integer>
{
    Context mContext;
    byte[] localBuffer;
    byte[] remoteBuffer;
    public LoadRemoteIKeyList(Context context, byte[] _localBuffer, byte[] _remoteBuffer)
    {
        mContext = context;
        localBuffer = _localBuffer;
        remoteBuffer = _remoteBuffer;
    }

    @Override
    protected Integer doInBackground(String... args)
    {
        int result;

        // The native code is returned unchanged; unlike LoadIKeyList, there is no fallback to
        // sync_default on kIKHErrMiss3.
        result = iKeyNative.sync_load_buffer(iKeyNative.kIKHDefaultCtxId, localBuffer, remoteBuffer);

        // UpdateIKeyList to be executed in UI thread
        return result;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        // update iKeyList
        Intent intent = new Intent();
        intent.setAction(GContext.iKeyHolderActionIKeyListLoaded);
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
