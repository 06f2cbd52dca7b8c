/*
 * Decodes one or more ICO files on a background thread. On the UI thread it then passes the
 * bitmaps to TaskHelper.onPostExecute with the target view and the last decoded file name, or
 * shows a toast if nothing was decoded.
 */
package com.welvanex.ikeyholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.welvanex.Commons.Utils;
import com.welvanex.Log.FwLog;

import divstar.ico4a.codec.ico.ICODecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GetFileImageTask extends AsyncTask<String, Void, List<Bitmap>>{

    private Context context;
    /**
     * The reference is weak, so the pending task does not keep the view from being
     * garbage-collected.
     */
    private WeakReference<View> target;

    public GetFileImageTask(View view) {

        context = view.getContext();
        target = new WeakReference<View>(view);
    }

    private String ico_filename;

    /**
     * Stops at the first path Utils reports as missing and returns what was decoded before it; an
     * IOException likewise returns the partial list. For paths a.ico (two images) followed by a
     * missing b.ico, the result has two bitmaps and ico_filename is a.ico.
     */
    protected List<Bitmap> doInBackground(String... params) {
        List<Bitmap> result = new ArrayList<Bitmap>();
        try {
            for (String file_path : params ) {
                FwLog.d("GetFileImgeTask", "file:" + file_path);

                if (!Utils.fileExists(context, file_path)) {
                    return result;
                }

                File file = Utils.getFileInFilesDir(context, file_path);
                FileInputStream in = new FileInputStream(file);
                List<Bitmap> ico;
                try {
                    ico = ICODecoder.read(in);
                } finally {
                    in.close();
                }

                if (ico != null && ico.size() > 0) {
                    result.addAll(ico);
                }

                ico_filename = file_path;
            }
        } catch (IOException e) {
            return result;
        }
        return result;
    }

    protected void onPostExecute(List<Bitmap> result) {
        if (result.size() > 0) {
            TaskHelper.onPostExecute(target, result, ico_filename);
        } else {
            Toast.makeText(context, "No image was returned!", Toast.LENGTH_SHORT).show();
        }
    }
}
