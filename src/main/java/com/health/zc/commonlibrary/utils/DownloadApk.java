/*
 * Run with execute(url) and one url. doInBackground, on a worker thread, streams urls[0] into
 * fileName under the app's files directory; onProgressUpdate sets the bar on the main thread;
 * onPostExecute then either reports failure or opens an install chooser for the file. A failed
 * download returns null, which onPostExecute takes as the failure case, and the dialog is
 * dismissed only there.
 */
package com.health.zc.commonlibrary.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's file into the app's files while the progress bar shows the share
 * done, then offers the file to the system.
 */
public class DownloadApk extends AsyncTask<String, Integer, File> {
    private final Dialog dialog;
    private final RoundCornerProgressBar progressBar;
    private final String fileName;
    private final Context context;

    public DownloadApk(Dialog dialog, RoundCornerProgressBar progressBar, String fileName, Context context) {
        this.dialog = dialog;
        this.progressBar = progressBar;
        this.fileName = fileName;
        this.context = context;
    }

    @Override
    protected File doInBackground(String... urls) {
        File file = new File(context.getFilesDir(), fileName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            int length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // done is a long, so done * 100 cannot overflow; with 2,000,000 bytes expected
                    // and 500,000 read, this gives 25. A length of -1 (unknown) or 0 skips these
                    // updates until the final 100.
                    if (length > 0) publishProgress((int) (done * 100 / length));
                }
            }
            publishProgress(100);
            return file;
        } catch (Exception e) {
            LogUtils.e("DownloadApk", e.toString());
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The max is set to 100 to match the percentages that doInBackground publishes.
        progressBar.setMax(100);
        progressBar.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            ToastUtils.showShortToast("下载失败");
            if (dialog.isShowing()) dialog.dismiss();
            return;
        }
        // A content uri from the app's FileProvider: since Android 7 a file uri may not leave the
        // app, and the installer could not read the app's private files through one.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content uri.
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start it, which is why the
        // chooser intent needs the flag as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "安装").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
