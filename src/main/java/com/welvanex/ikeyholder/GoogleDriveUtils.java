/*
 * Wraps Drive calls keyed on file title. findFile pages through the whole file listing and returns
 * the first file whose title matches exactly. uploadFile and uploadData use it to choose between
 * updating that file by id and inserting a new one, and downloadFile and downloadData use it to
 * get the download URL. When no file has the title, the download methods send the
 * iKeyHolderGoogleRemoteFileNotFound broadcast through GContext.appContext and return normally.
 * DownloadThread runs downloadData on its own thread and turns an IOException into the
 * iKeyHolderGoogleDownloadException broadcast.
 */
package com.welvanex.ikeyholder;

import android.content.Intent;

import com.welvanex.Log.FwLog;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GoogleDriveUtils {
    private static final String TAG = GoogleDriveUtils.class.getSimpleName();

    /**
     * Follows page tokens until none is returned. An IOException on a page is thrown, so a partial
     * list is never taken for the whole.
     */
    public static List<File> retrieveAllFiles(Drive service) throws IOException {
        List<File> result = new ArrayList<File>();
        Drive.Files.List request = service.files().list();

        // A null or empty next-page token ends the loop, so a single-page listing takes one
        // request.
        do {
            try {
                FileList files = request.execute();
                result.addAll(files.getItems());
                request.setPageToken(files.getNextPageToken());
            } catch (IOException e) {
                System.out.println("An error occurred: " + e);
                throw e;
            }
        } while (request.getPageToken() != null &&
                request.getPageToken().length() > 0);

        return result;
    }

    /**
     * Each call lists every file the service can see and then scans them in order. Matching is
     * exact and case-sensitive, and with duplicate titles only the first in listing order is
     * returned. Returns null when nothing matches; listing errors propagate as IOException.
     */
    public static File findFile(Drive service, String title) throws IOException {
      List<File> result = retrieveAllFiles(service);

      com.google.api.services.drive.model.File file_found = null;
      for( com.google.api.services.drive.model.File file:result ){
          if( file.getTitle().equals(title)){
              FwLog.e(TAG, "file:" + file.getTitle()+", "+title);
              file_found = file;
              break;
          }
      }

      if( file_found == null ) {
          FwLog.e(TAG, "file:" + title + " not found!");
      }

      return file_found;
    }

    /**
     * A null file is a no-op. An IOException from the delete is caught and dropped, so the method
     * returns normally whether or not the file was removed.
     */
    public static void deleteFile(Drive service, com.google.api.services.drive.model.File file_found ) {
        try {
            if( file_found != null ) {
                FwLog.i(TAG, "delete remote file:" + file_found.getTitle());
                service.files().delete(file_found.getId()).execute();
            }
        } catch (IOException e) {
        }
    }

    /**
     * If findFile finds a file titled, say, "notes", that file's id is updated with the new
     * metadata and content; otherwise a new file is inserted. makeLink goes to
     * setDirectUploadEnabled, so true sends the content in a single request and false uses the
     * resumable protocol.
     */
    public static File uploadFile(Drive service, String title, String description,
                                  String mimeType, String filePath, boolean makeLink) throws IOException {
        com.google.api.services.drive.model.File body = null;

        body = findFile(service, title);
        boolean updating = true;
        if( body == null ){
            body = new com.google.api.services.drive.model.File();
            updating = false;
        }

        // Metadata is overwritten on both paths, so an update also replaces the existing
        // description and MIME type.
        body.setTitle(title);
        body.setDescription(description);
        body.setMimeType(mimeType);

        java.io.File fileContent = new java.io.File(filePath);
        FileContent mediaContent = new FileContent(mimeType, fileContent);

        if( updating == false ) {
            Drive.Files.Insert request = service.files().insert(body, mediaContent);
            MediaHttpUploader uploader = request.getMediaHttpUploader();

            uploader.setDirectUploadEnabled(makeLink);
            uploader.setProgressListener(new GoogleDriveFileUploadProgressListener());

            return request.execute();
        }else{
            Drive.Files.Update request = service.files().update(body.getId(), body, mediaContent);
            MediaHttpUploader uploader = request.getMediaHttpUploader();

            uploader.setDirectUploadEnabled(makeLink);
            uploader.setProgressListener(new GoogleDriveFileUploadProgressListener());
            return request.execute();
        }
    }

    /**
     * Same insert-or-update flow as uploadFile, with the content taken from an in-memory array.
     */
    public static File uploadData(Drive service, String title, String description,
                                  String mimeType, byte[] byteArrayData, boolean makeLink) throws IOException {
        com.google.api.services.drive.model.File body = null;

        body = findFile(service, title);
        boolean updating = true;
        if( body == null ){
            body = new com.google.api.services.drive.model.File();
            updating = false;
        }

        body.setTitle(title);
        body.setDescription(description);
        body.setMimeType(mimeType);

        ByteArrayInputStream bais = new ByteArrayInputStream(byteArrayData);

        InputStreamContent mediaContent = new InputStreamContent(mimeType, bais);
        // InputStreamContent does not know the stream length by itself; setting it to the array
        // size lets the uploader send a known content length.
        mediaContent.setLength(byteArrayData.length);

        if( updating == false ) {
            Drive.Files.Insert request = service.files().insert(body, mediaContent);
            MediaHttpUploader uploader = request.getMediaHttpUploader();

            uploader.setDirectUploadEnabled(makeLink);
            uploader.setProgressListener(new GoogleDriveFileUploadProgressListener());

            return request.execute();
        }else{
            Drive.Files.Update request = service.files().update(body.getId(), body, mediaContent);
            MediaHttpUploader uploader = request.getMediaHttpUploader();

            uploader.setDirectUploadEnabled(makeLink);
            uploader.setProgressListener(new GoogleDriveFileUploadProgressListener());

            return request.execute();
        }
    }

    /**
     * The output file is opened before the lookup, so outPutFilepath is created or truncated even
     * when the title is not found. The stream is closed in finally on every path, including that
     * early return. makeLink goes to setDirectDownloadEnabled, so true fetches the file in one
     * request and false downloads it in chunks.
     */
    public static void downloadFile(Drive service, HttpTransport httpTransport,
                                    String title, String outPutFilepath, boolean makeLink) throws IOException {

        OutputStream out = new FileOutputStream(outPutFilepath);
        try {
            File file = findFile(service, title);
            if( file == null ){
                Intent intent = new Intent();
                intent.setAction(GContext.iKeyHolderGoogleRemoteFileNotFound);
                GContext.appContext.sendBroadcast(intent);
                return;
            }
            MediaHttpDownloader downloader = new MediaHttpDownloader(httpTransport, service.getRequestFactory().getInitializer());
            downloader.setDirectDownloadEnabled(makeLink);
            downloader.setProgressListener(new GoogleDriveFileDownloadProgressListener());

            // getDownloadUrl comes from the file's Drive metadata; the downloader authorizes the
            // request with the service's initializer passed in above.
            GenericUrl url = new GenericUrl(file.getDownloadUrl());
            downloader.download(url, out);
        } finally {
            out.close();
        }

    }

    /**
     * Works like downloadFile but writes into a stream the caller owns and must close.
     */
    public static void downloadData(Drive service, HttpTransport httpTransport,
                                    String title, OutputStream out, boolean makeLink) throws IOException {

        File file = findFile(service, title);
        if( file == null ){
            Intent intent = new Intent();
            intent.setAction(GContext.iKeyHolderGoogleRemoteFileNotFound);
            GContext.appContext.sendBroadcast(intent);
            return;
        }

        // Because the lookup is by title, this stores the file in GContext.remote_file_google
        // exactly when title equals GContext.remote_path.
        if( file.getTitle().equals(GContext.remote_path)){
            GContext.remote_file_google = file;
        }
        MediaHttpDownloader downloader = new MediaHttpDownloader(httpTransport, service.getRequestFactory().getInitializer());
        downloader.setDirectDownloadEnabled(makeLink);
        downloader.setProgressListener(new GoogleDriveFileDownloadProgressListener());

        GenericUrl url = new GenericUrl(file.getDownloadUrl());
        downloader.download(url, out);

    }

    // downloads the remote file with the given title into the output stream on its own thread
    static public class DownloadThread extends Thread {
        /**
         * These hold the arguments for downloadData, which run passes through unchanged.
         */
        Drive service;
        HttpTransport httpTransport;
        String title;
        OutputStream out;
        boolean makeLink;
        public boolean  started = false;
        public DownloadThread(Drive service, HttpTransport httpTransport,
                              String title, OutputStream out, boolean makeLink) {
                              this.service = service;
                              this.httpTransport = httpTransport;
                              this.out = out;
                              this.makeLink = makeLink;
                              this.title = title;
            }
        File   file;

        /**
         * An IOException is logged and broadcast as iKeyHolderGoogleDownloadException. A missing
         * title instead yields the not-found broadcast from downloadData, and runtime exceptions
         * end the thread uncaught. out is never closed here.
         */
        public void run(){
            try {
                downloadData(service, httpTransport, title, out, makeLink);
            }
            catch (IOException e) {
                FwLog.e(TAG, "download thread:" + e.toString());
                Intent intent = new Intent();
                intent.setAction(GContext.iKeyHolderGoogleDownloadException);
                GContext.appContext.sendBroadcast(intent);
            }
        }
        }
    }
