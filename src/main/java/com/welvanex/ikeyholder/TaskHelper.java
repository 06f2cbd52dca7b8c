package com.welvanex.ikeyholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows a decoded favicon on its row once the decoding task ends.
 */
public class TaskHelper {

    /**
     * Sets the largest of the icon's images on the target ImageView, if that view still exists.
     */
    public static void onPostExecute(WeakReference<View> target, List<Bitmap> result, String icoFileName) {
        View view = target.get();
        if (view == null || result == null || result.size() == 0)
            return;

        Bitmap best = result.get(0);
        for (Bitmap b : result) {
            if (b.getWidth() > best.getWidth())
                best = b;
        }
        ((ImageView) view).setImageBitmap(best);
    }
}
