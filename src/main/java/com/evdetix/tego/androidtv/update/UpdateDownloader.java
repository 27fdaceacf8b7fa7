/*
 * Downloads an APK over HTTP into the public Downloads folder as app_update.apk, shows progress in
 * a dialog, then opens the system package installer on it. setup must run before execute, since
 * onPreExecute needs the context. onPreExecute takes a partial wake lock and shows the dialog.
 * doInBackground streams the file and publishes percentages. onPostExecute clears
 * SplashActivity.updateInProgress, starts the install and releases the lock, unless a second BACK
 * press within two seconds has cancelled the task first.
 */
package com.evdetix.tego.androidtv.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evdetix.tego.androidtv.ui.activity.SplashActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateDownloader extends AsyncTask<Void, Integer, Void> {
    private PowerManager.WakeLock wakeLock;
    private Context context;
    private String url = "";
    /**
     * Static, so a dialog left showing by an earlier instance is dismissed in onPreExecute before
     * a new one replaces it.
     */
    private static ProgressDialog progressDialog;
    private boolean backPressed = false;

    private void installUpdate() {
        Log.e("DownloadFile", "installUpdate");
        Intent intent;
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            // File collapses the doubled separator, so this path and the single-slash one below
            // name the same file that doInBackground writes.
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "//app_update.apk");
            if (file.exists()) {
                // The authority must match a FileProvider declared for the app, or getUriForFile
                // throws IllegalArgumentException.
                Uri uriPath = FileProvider.getUriForFile(context, "com.evdetix.tego.androidtv.provider", file);
                intent.setDataAndType(uriPath, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "\u0651File not found! >= N", Toast.LENGTH_SHORT).show();
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/app_update.apk");
            if (file.exists()) {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "\u0651File not found! < N", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP counts each press once instead of once for down and once for
        // up.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (backPressed) {
                    Log.e("DownloadFile", "cancelled");
                    wakeLock.release();
                    SplashActivity.updateInProgress = false;
                    // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no
                    // install starts and the wake lock released here is not released again there.
                    cancel(true);
                    progressDialog.dismiss();
                }
                backPressed = true;
                Toast.makeText(context, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        backPressed = false;
                    }
                }, 2000);
            }
        }
        // Returning true consumes every key, so none reaches the dialog's default handling.
        return true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        int count = 0;
        HttpURLConnection connection = null;
        InputStream is = null;
        OutputStream os = null;
        File apkFile = null;
        try {
            // An empty url, the default, makes new URL throw MalformedURLException, an
            // IOException, so the catch runs before any file exists.
            URL url = new URL(this.url);
            Log.e("StorageWritable", "External Storage is Writable");
            apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "//app_update.apk");
            if (apkFile.exists()) apkFile.delete();
            apkFile.createNewFile();
            connection = (HttpURLConnection) url.openConnection();
            is = connection.getInputStream();
            os = new FileOutputStream(apkFile);
            // This is -1 when the server sends no length, which makes every percentage negative.
            int lenghtOfFile = connection.getContentLength();
            // 23 * 1024 = 23552 bytes per read; with a length of 235520, one full read gives total
            // 23552, and 23552 * 100 / 235520 = 10 percent.
            int bufferSize = 23 * 1024;
            BufferedInputStream input = new BufferedInputStream(is, bufferSize);
            byte data[] = new byte[bufferSize];
            long total = 0;
            // progress is also published after the final read that returns -1
            while (count != -1) {
                // Writes the previous read's bytes before reading again: the first pass writes
                // nothing because count starts at 0, and a read of -1 ends the loop with no write.
                os.write(data, 0, count);
                count = input.read(data, 0, bufferSize);
                total += count;
                // total is a long, so total * 100 does not overflow past about 21 MB, where an int
                // product would.
                publishProgress((int) (total * 100 / lenghtOfFile));
            }
        } catch (IOException e) {
            Log.d("DownloadManager", "Error: " + e);
            // a partial package is not installed: installUpdate then reports the file as not found
            if (apkFile != null) apkFile.delete();
        } finally {
            try {
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
            } catch (IOException ioe) {
            }
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    public void setup(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The partial wake lock keeps the CPU running if the screen turns off; it has no timeout,
        // so it is held until onPostExecute or the second BACK press releases it.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, UpdateDownloader.class.getName());
        wakeLock.acquire();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Downloading...");
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener((dialog, keyCode, event) -> onBackKey(dialog, keyCode, event));
        progressDialog.show();
        Log.e("DownloadFile", "Started");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        try {
            if (values[0] != null) {
                // Progress is applied only while SplashActivity exists and is not finishing, so
                // the dialog is left alone once that screen is closing.
                if (SplashActivity.getInstance() != null && !SplashActivity.getInstance().isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setProgress(values[0]);
                        Log.e("DownloadFile", values[0] + "");
                        // Reaching 100 dismisses the dialog; later updates, including the one
                        // after the final -1 read, find it not showing and are ignored.
                        if (values[0] == 100)
                            progressDialog.dismiss();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Log.e("DownloadFile", "Completed");
        SplashActivity.updateInProgress = false;
        if (SplashActivity.getInstance() != null && !SplashActivity.getInstance().isFinishing()) {
            // progress reaches 100 only when the server gives the length
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            installUpdate();
        }
        if (wakeLock != null)
            wakeLock.release();
    }
}
