/*
 * Runs the native sync save on a background thread, passing the first two execute arguments. It
 * broadcasts the return code in the "result" extra of an iKeyList-saved event, the same action
 * both remote save tasks send, so one receiver can handle local and remote saves.
 */
package com.welvanex.ikeyholder;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class SaveIKeyList extends AsyncTask<String, Void, Integer>
{
    Context mContext;

    public SaveIKeyList(Context context)
    {
        mContext = context;
    }

    @Override
    protected Integer doInBackground(String... args)
    {
        int result;
        result = iKeyNative.sync_save(iKeyNative.kIKHDefaultCtxId, args[0], args[1]);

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
