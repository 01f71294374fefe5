/*
 * The constructor queues a main-thread reset of the row, then starts a thread that runs download.
 * The reset is posted before the thread starts, so the Handler's queue applies it before any
 * progress or result update the thread posts. All view changes go through the main-looper Handler,
 * and the thread itself touches only the connection and the file.
 */
package com.calvatix.networkcall;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one lecture file into the app's external files folder, named after the URL's last path
 * segment. It starts from the constructor on a background thread. The row shows the progress bar
 * while bytes arrive, then the completed icon; on failure the download icon comes back.
 */
public class DownloadTask {
    private Context context;
    private ImageView ivDownload;
    private ProgressBar progressBar;
    private ImageView ivCompleted;
    /**
     * Bound to the main looper, so runnables posted from the download thread run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public DownloadTask(Context context, ImageView ivDownload, ProgressBar progressBar, ImageView ivCompleted, String url) {
        this.context = context;
        this.ivDownload = ivDownload;
        this.progressBar = progressBar;
        this.ivCompleted = ivCompleted;
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadTask.this.ivDownload.setVisibility(View.GONE);
                DownloadTask.this.progressBar.setProgress(0);
                DownloadTask.this.progressBar.setVisibility(View.VISIBLE);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }).start();
    }

    private void download(String url) {
        HttpURLConnection connection = null;
        File file = null;
        try {
            String fileName = Uri.parse(url).getLastPathSegment();
            File folder = context.getExternalFilesDir(null);
            // A URL with no path segment, or an unavailable external files folder, takes the same
            // path as a network failure and brings the download icon back. file is still null
            // there, so nothing is deleted.
            if (fileName == null || folder == null) {
                throw new IOException("No file name or no external files folder for " + url);
            }
            // FileOutputStream truncates an existing file, so a file already saved under this name
            // is overwritten.
            file = new File(folder, fileName);
            // Only the given URL's last path segment names the file; the request itself goes to
            // the address that VolleyService.serverUrl returns.
            connection = (HttpURLConnection) new URL(VolleyService.serverUrl(url)).openConnection();
            // Any status other than 200 counts as a failure, a 206 or an unfollowed redirect
            // included.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // The length is -1 when the server does not send it; the bar then stays at 0 until done.
            long length = connection.getContentLength();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int lastProgress = 0;
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    total += count;
                    if (length > 0) {
                        // This is the percent of bytes received so far: 250,000 of 1,000,000 gives
                        // 25. total is a long, so total * 100 does not overflow on files larger
                        // than about 21 MB.
                        final int progress = (int) (total * 100 / length);
                        // A post happens only when the whole percent changes, which keeps it to
                        // about 100 posts per file. lastProgress starts at 0, so the first post is
                        // at 1%.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(progress);
                                }
                            });
                        }
                    }
                }
            } finally {
                // Closing in finally releases both streams even when a read or write throws, and
                // that IOException still reaches the catch below.
                output.close();
                input.close();
            }
            // This is queued after the last progress post, so the bar is already at its final
            // value when it is hidden.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    ivCompleted.setVisibility(View.VISIBLE);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // file is set before connecting, so any later failure, even one before the first byte
            // is written, deletes whatever is at that path.
            if (file != null) {
                file.delete();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    ivDownload.setVisibility(View.VISIBLE);
                }
            });
        } finally {
            if (connection != null) {
                // Runs after success and after failure alike.
                connection.disconnect();
            }
        }
    }
}
