package com.welvanex.ikeyholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welvanex.Commons.Utils;

import java.net.MalformedURLException;
import java.net.URL;

public class iKeyICOManager {

    public static String title2FileName(String title) {
        // For the title "Mail" the cache file is "ikhMail.ico".
        return "ikh" + title + ".ico";
    }

    public static void loadDefaultIcoImage(View icoView) {
        ImageView attView = (ImageView) icoView;
        attView.setImageResource(R.drawable.ikey_dft_fav);
    }

    public static void getRemote(View icoView, String fileName, String url) {
        try {
            new DownloadImageTask(fileName, icoView).execute(new URL(url));
        } catch (MalformedURLException e) {
            // A malformed URL falls back to the default icon instead of starting a download.
            loadDefaultIcoImage(icoView);
        }
    }

    public static Boolean getLocal(View icoView, String fileName) {
        if (Utils.fileExists(icoView.getContext(), fileName)) {
            new GetFileImageTask(icoView).execute(fileName);
            // True only means a load task was started, not that the image decoded.
            return true;
        }
        return false;
    }

    public static void loadICO(View icoView, String title, String url) {
        if (url == null || url.length() == 0 || url.equals("http://")) {
            loadDefaultIcoImage(icoView);
        } else {
            String fileName = title2FileName(title);
            if (!getLocal(icoView, fileName))
                getRemote(icoView, fileName, url);
        }
    }

    public static void refresh(Context context, String title) {
        String fileName = title2FileName(title);
        Utils.deleteFile(context, fileName);
    }

}
