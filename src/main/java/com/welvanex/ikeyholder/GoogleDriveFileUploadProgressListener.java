/*
 * Receives Drive upload state changes. Each listed state breaks out without action and any other
 * state is ignored, so uploads proceed with no progress reporting.
 */
package com.welvanex.ikeyholder;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

import java.io.IOException;

public class GoogleDriveFileUploadProgressListener implements MediaHttpUploaderProgressListener {


    public void progressChanged(MediaHttpUploader uploader) throws IOException {
        switch (uploader.getUploadState()) {
            case INITIATION_STARTED:
                break;
            case INITIATION_COMPLETE:
                break;
            case MEDIA_IN_PROGRESS:
                break;
            case MEDIA_COMPLETE:
                break;
        }
    }
}
