/*
 * Runs as an AsyncTask. doInBackground fetches the first URL, saves the body to fileName and
 * decodes that file as ICO. onPostExecute, on the UI thread, then passes the images to TaskHelper
 * or restores the default image. The row's view is held through a WeakReference, so it may be gone
 * by the time the task ends.
 */
package com.welvanex.ikeyholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.welvanex.Commons.Utils;
import com.welvanex.Log.FwLog;

import divstar.ico4a.codec.ico.ICODecoder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a favicon into the app's files dir under fileName (the cache iKeyICOManager.getLocal
 * reads), decodes it and hands the images to TaskHelper. A failed download or decoding leaves the
 * row's default image.
 */
public class DownloadImageTask extends AsyncTask<URL, Void, List<Bitmap>> {
    private static final String TAG = DownloadImageTask.class.getSimpleName();

    private Context context;
    private String fileName;
    private WeakReference<View> target;

    public DownloadImageTask(String fileName, View icoView) {
        this.fileName = fileName;
        // The context is taken now, while the view is certainly there, for the file calls made on
        // the background thread.
        this.context = icoView.getContext();
        this.target = new WeakReference<View>(icoView);
    }

    @Override
    protected List<Bitmap> doInBackground(URL... urls) {
        List<Bitmap> result = new ArrayList<Bitmap>();
        try {
            // Only urls[0] is fetched. A call with no URL throws here, and the catch below logs it
            // and leaves the result empty.
            HttpURLConnection conn = (HttpURLConnection) urls[0].openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // Any status other than 200 returns the empty list at once, skipping the delete step
            // below.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return result;
            }
            InputStream is = conn.getInputStream();
            Utils.saveFileFromStream(context, is, fileName);
            is.close();
            conn.disconnect();

            List<Bitmap> ico = ICODecoder.read(new FileInputStream(Utils.getFileInFilesDir(context, fileName)));
            if (ico != null)
                result.addAll(ico);
        } catch (Exception e) {
            FwLog.e(TAG, "favicon " + fileName + ":" + e.toString());
        }
        // a file that does not decode is not kept as the cache
        if (result.size() == 0)
            Utils.deleteFile(context, fileName);
        return result;
    }

    @Override
    protected void onPostExecute(List<Bitmap> result) {
        View view = target.get();
        // doInBackground always returns a list, so result is never null here. An empty list means
        // the download or the decoding failed.
        if (result.size() > 0)
            TaskHelper.onPostExecute(target, result, fileName);
        else if (view != null)
            iKeyICOManager.loadDefaultIcoImage(view);
    }
}
