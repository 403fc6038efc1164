/*
 * Runs a single download through a Downloader and registers it in a static map keyed by URL while
 * it is active. Failure, completion and cancellation remove the entry. Progress and completion are
 * passed on to an optional DownloadCallback. Static helpers check whether a package is installed
 * and open the system package installer for a downloaded apk.
 */
package app.download.listener;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.ui.UiConfig;

import com.dortetix.h5game.MainActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class DownloadTask implements DownloadEventListener {
    public enum DownloadState {
        Ready, Run, Stop, Finish, Fail
    }

    /**
     * Keyed by URL, so starting a second task for the same URL replaces the earlier entry.
     */
    public static Map<String, DownloadTask> tasks = new HashMap<>();
    /**
     * Only raises each downloader's cancelled flag and removes nothing from the map here.
     */
    public static void cancelAll() {
        for (String key : tasks.keySet()) {
            DownloadTask task = tasks.get(key);
            task.downloader.cancelled = true;
        }
    }

    /**
     * Returns false for a null or empty name without querying the system; NameNotFoundException
     * leaves packageInfo null, which also gives false.
     */
    public static boolean isInstalled(String packageName) {
        if (packageName == null || packageName.isEmpty())
            return false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = MainActivity.context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("DownloadHelper", "isFileInstall: 没有安装");
        }
        return packageInfo != null;
    }

    public Downloader downloader;
    public String saveDir;
    public String url;
    public String fileName;
    public DownloadCallback progressListener;

    public static void openInstaller(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        //判断当前sdk版本是否大于等于24
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(MainActivity.context, MainActivity.context.getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        MainActivity.context.startActivity(intent);
    }

    public static void installApk(String fileName) {
        DownloadTask.openInstaller(new File(UiConfig.apkDownloadDir + fileName));
    }

    public DownloadTask() {
        downloader = new Downloader();
        saveDir = UiConfig.apkDownloadDir;
    }

    /**
     * The file name is taken from the URL only while fileName is empty, so a later setUrl keeps
     * the first name; ".../files/a.apk" gives "a.apk".
     */
    public DownloadTask setUrl(String url) {
        this.url = url;
        if (TextUtils.isEmpty(fileName)) {
            int pos = url.lastIndexOf("/");
            fileName = url.substring(pos + 1);
        }

        return this;
    }

    public DownloadTask setSaveDir(String dir) {
        return this;
    }

    public DownloadTask start() {
        // Registered before the download begins, so terminal callbacks that remove the entry find
        // it.
        tasks.put(url, this);
        downloader.download(url, saveDir + fileName, this);
        return this;
    }

    @Override
    public void onStart(long totalBytes) {
    }

    @Override
    public void onConnected(HttpURLConnection connection) {

    }

    @Override
    public void onFail() {
        tasks.remove(url);
    }

    @Override
    public void onPause(long downloadedBytes) {
    }

    @Override
    public void onResume(long downloadedBytes) {

    }

    @Override
    public void onRetry(long downloadedBytes, int retryCount) {

    }

    @Override
    public void onSpeedUpdate(long bytesPerSecond) {
    }

    @Override
    public void onProgress(long downloadedBytes, long totalBytes) {
        // Forwarded only when a callback has been set; with none, progress is dropped.
        if (progressListener != null)
            progressListener.onProgress(downloadedBytes, totalBytes);
    }

    @Override
    public void onComplete(File file) {
        if (progressListener != null)
            progressListener.onComplete(file);
        // The callback sees the file before the task leaves the map.
        tasks.remove(url);
    }

    @Override
    public void onCancel() {
        tasks.remove(url);
    }
}
