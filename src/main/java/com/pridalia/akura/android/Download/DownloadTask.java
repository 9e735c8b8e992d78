/*
 * The constructor stores the context and runs DownloadingTask with the url. onPreExecute and
 * onPostExecute run on the main thread and show toasts, and doInBackground does the network and
 * file work. Any non-200 response or exception makes doInBackground return null, which
 * onPostExecute reports as a failure.
 */
package com.pridalia.akura.android.Download;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves the file at a URL into the public Downloads directory under the URL's last path segment.
 * The constructor starts the download; the outcome is shown in a Toast.
 */
public class DownloadTask {

    /**
     * Used only by the toasts, which run on the main thread.
     */
    private Context context;

    public DownloadTask(Context context, String url) {
        this.context = context;
        new DownloadingTask().execute(url);
    }

    private class DownloadingTask extends AsyncTask<String, Void, File> {

        @Override
        protected void onPreExecute() {
            Toast.makeText(context, "Downloading...", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected File doInBackground(String... urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.connect();
                // Only 200 counts as success; a 404 or a redirect returns null before any file is
                // created.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                // mkdirs returns false when the directory already exists, and that result is
                // ignored.
                File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                directory.mkdirs();
                // The file is named after the URL's last path segment, e.g. "/files/report.pdf"
                // gives "report.pdf".
                File file = new File(directory, Uri.parse(urls[0]).getLastPathSegment());
                InputStream input = connection.getInputStream();
                OutputStream output = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int count;
                // read returns -1 at the end of the stream; each pass writes only the count bytes
                // it read, which may be fewer than 4096.
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                output.close();
                input.close();
                connection.disconnect();
                return file;
            } catch (Exception e) {
                System.out.println("download error " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Downloaded " + file.getName(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
