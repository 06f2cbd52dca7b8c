/*
 * Logs Drive download progress. Once the download completes, it sends the
 * iKeyHolderGoogleDownloadComplete broadcast through GContext.appContext, which therefore must
 * already be set; other states are ignored.
 */
package com.welvanex.ikeyholder;

import android.content.Intent;

import com.welvanex.Log.FwLog;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;

import java.io.IOException;

public class GoogleDriveFileDownloadProgressListener implements MediaHttpDownloaderProgressListener {
    private static final String TAG = GoogleDriveFileDownloadProgressListener.class.getSimpleName();


    public void progressChanged(MediaHttpDownloader downloader) throws IOException {
        switch (downloader.getDownloadState()) {
            case MEDIA_IN_PROGRESS:
                FwLog.i(TAG, "Download is in progress: " + downloader.getProgress());
                break;
            // Receivers of this broadcast learn only that the download finished; the downloaded
            // bytes are in the stream that was handed to MediaHttpDownloader.download.
            case MEDIA_COMPLETE:
                FwLog.i(TAG, "Download is Complete!");
                {
                    Intent intent = new Intent();
                    intent.setAction(GContext.iKeyHolderGoogleDownloadComplete);
                    GContext.appContext.sendBroadcast(intent);
                }
                break;
            default:
                break;
        }
    }
}
