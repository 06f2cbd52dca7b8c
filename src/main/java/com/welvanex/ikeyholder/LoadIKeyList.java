/*
 * Runs the native sync load on a background thread and reports its code to the UI side as a
 * broadcast. execute must get at least two strings, and the first two go to the native load;
 * onPostExecute puts the code in the "result" extra of an iKeyList-loaded broadcast.
 */
package com.welvanex.ikeyholder;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class LoadIKeyList extends AsyncTask<String, Void, Integer>
{
    Context mContext;

    public LoadIKeyList(Context context)
    {
        mContext = context;
    }

    @Override
    protected Integer doInBackground(String... args)
    {
        int result;
        result = iKeyNative.sync_load(iKeyNative.kIKHDefaultCtxId, args[0], args[1]);
        // When the load returns kIKHErrMiss3, sync_default is called on the same context, and its
        // code replaces the load result.
        if (result == iKeyNative.kIKHErrMiss3)
        {
            result = iKeyNative.sync_default(iKeyNative.kIKHDefaultCtxId);
        }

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
