/*
 * Checks for and installs a newer build of the app's own apk, and reports each upgrade step
 * through PatchUpdater. checkUpdate records the running version code and reports a finished
 * upgrade. When a target version and URL are configured, it moves to a worker thread, which
 * compares the target with a marker file and then calls startDownload. startDownload either reuses
 * a downloaded file whose MD5 matches or downloads it again through the shared Downloader. The
 * UpdateListener verifies each finished download, retries failures a bounded number of times, and
 * opens the install dialog on the calling thread's own Looper.
 */
package app.download.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.device.DeviceInfo;
import app.share.AppConfig;
import app.share.PropsFile;
import app.ui.UiConfig;
import app.ui.AppUtils;
import app.patch.update.PatchUpdater;

import com.dortetix.h5game.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.Properties;

public class ApkUpdateHelper {

    public String downloadUrl = UiConfig.mainVerUrl;
    public Downloader downloader;
    public DownloadEventListener listener;
    public String remoteVersion;
    public String fileName;
    public static ApkUpdateHelper instance;

    public ApkUpdateHelper() {
        // The file name is everything after the last slash, so ".../dl/game.apk" gives "game.apk";
        // a URL with no slash gives pos -1 and the whole string.
        int pos = downloadUrl.lastIndexOf("/");
        fileName = downloadUrl.substring(pos + 1);
        downloader = new Downloader();
        listener = new UpdateListener();
    }

    /**
     * Lazily creates the single shared helper; the second null check under the class lock stops
     * two racing first callers from both constructing one.
     */
    public static ApkUpdateHelper getInstance() {
        if (instance == null) {
            synchronized (ApkUpdateHelper.class) {
                if (instance == null) {
                    instance = new ApkUpdateHelper();
                }
            }
        }
        return instance;
    }

    // 1 有新版本apk下载，2 新版本apk 下载完成，3 版本更新
    public void checkUpdate() {
        // Turned into a string so it can be compared with the string stored under "codeVer".
        String version = DeviceInfo.getVersionCode(MainActivity.context)+"";
        String originVersion = AppConfig.getInstance().getString("codeVer");
        // The stored value is empty on the first run, so nothing is reported then; a different
        // stored value means the app changed version since the last run.
        if (!TextUtils.isEmpty(originVersion) && !version.equals(originVersion)) {
            //版本升级上报
            PatchUpdater.reportUpdateAction(
                    "3",
                    originVersion,
                    version,
                    UiConfig.patchVersion,
                    UiConfig.patchVersion
            );
        }

        //存当前版本号
        AppConfig.getInstance().putString("codeVer", version);

        // Without both a target version and a download URL, only the version bookkeeping above
        // happens.
        if (!TextUtils.isEmpty(UiConfig.mainVerTo) && !TextUtils.isEmpty(UiConfig.mainVerUrl)) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean needUpdate = false;

                    // apkVer.ini records which target version the files in the download directory
                    // belong to.
                    String fileName = UiConfig.apkDownloadDir + "apkVer.ini";
                    File file = new File(fileName);
                    Properties props = PropsFile.load(file);

                    remoteVersion = props.getProperty("ver");
                    // A missing or different "ver" means any apk already there belongs to an older
                    // target, so needUpdate makes startDownload delete it. The new target is
                    // written before the download starts, so a later run reuses and verifies the
                    // file instead.
                    if (TextUtils.isEmpty(remoteVersion) || !remoteVersion.equals(UiConfig.mainVerTo)) {
                        needUpdate = true;

                        remoteVersion = UiConfig.mainVerTo;
                        props.setProperty("ver", remoteVersion);
                        PropsFile.store(file, props);
                        //上报
                        PatchUpdater.reportUpdateAction(
                                "1",
                                version,
                                UiConfig.mainVerTo,
                                UiConfig.patchVersion,
                                UiConfig.patchVersion
                        );
                    }
                    // Runs on this worker thread, so showInstallDialog can also end up here, on a
                    // thread that has no Looper yet.
                    startDownload(needUpdate);
                }
            }).start();
        }

    }

    /**
     * Deletes an existing file when needUpdate is true; otherwise it hashes the file and offers
     * installation on a checksum match. In every other case it downloads to the same path with the
     * shared listener.
     */
    public final void startDownload(boolean needUpdate) {
        File file = new File(UiConfig.apkDownloadDir + fileName);
        if (file.exists()) {
            //如果文件存在判断md5是否和远程一致
            if (needUpdate) {
                file.delete();
            } else {
                try {
                    FileInputStream in = new FileInputStream(file);
                    String md5;
                    try {
                        md5 = AppUtils.md5(in);
                    } finally {
                        in.close();
                    }

                    // An empty configured checksum never counts as a match; a mismatch or a read
                    // error falls through to a fresh download.
                    if (!TextUtils.isEmpty(UiConfig.mainVerChecksum) && md5.equals(UiConfig.mainVerChecksum)) {
                        //如果md5一致弹出安装提示
                        showInstallDialog();
                        return;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        downloader.download(downloadUrl, UiConfig.apkDownloadDir + fileName, listener);

    }

    /**
     * Reports code "2" and shows the dialog on the calling thread. Looper.prepare throws if the
     * thread already has a Looper, so callers must be on a thread without one, such as the worker
     * started in checkUpdate.
     */
    public final void showInstallDialog() {
        String version = DeviceInfo.getVersionCode(MainActivity.context)+"";
        //新版本apk 下载完成
        PatchUpdater.reportUpdateAction(
                "2",
                version,
                UiConfig.mainVerTo,
                UiConfig.patchVersion,
                UiConfig.patchVersion
        );
        Log.d("APKUpdateHelper", "apk下载完成，准备安装。。。");

        Looper.prepare();

        // isForce 0 gives a cancelable dialog with a cancel button; any other value gives one that
        // cannot be cancelled and has only the install button.
        if (UiConfig.isForce == 0) {
            new AlertDialog.Builder(MainActivity.context).setTitle("更新")
                    .setMessage("新版本已经准备完毕，是否安装？")
                    .setPositiveButton("安装", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            install();
                        }
                    }).setNegativeButton("取消", null)
                    // The loop below serves this dialog only: it ends when the dialog goes.
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Looper.myLooper().quit();
                        }
                    }).show();
        } else {
            new AlertDialog.Builder(MainActivity.context)
                    .setTitle("更新")
                    .setMessage("新版本已经准备完毕，开始安装。").setCancelable(false)
                    .setPositiveButton("安装", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            install();
                            try {
                                // Sets the mShowing field of the dialog's superclass to false
                                // through reflection after starting the installer; if the field is
                                // missing or inaccessible, the error is only printed.
                                Field field = dialog.getClass().getSuperclass()
                                        .getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);
                            } catch (NoSuchFieldException | IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }).show();
        }

        // Blocks this thread and dispatches the dialog's events until the Looper is quit.
        Looper.loop();
    }

    public final void install(){
        DownloadTask.installApk(fileName);
    }

    /**
     * Only onFail and onComplete act; the other callbacks are empty.
     */
    public class UpdateListener implements DownloadEventListener {
        /**
         * Shared by network failures and checksum mismatches, and kept for the life of this
         * listener. After each increment a retry happens only below 3: counts 1 and 2 retry, and 3
         * stops, so there are at most three attempts.
         */
        public int failCount = 0;

        @Override
        public void onStart(long totalBytes) {

        }

        @Override
        public void onConnected(HttpURLConnection connection) {

        }

        @Override
        public void onFail() {
            failCount++;
            Log.e("APKUpdateHelper", "下载失败 onFail!!!!!!");
            if (failCount < 3) {
                //删除已下载文件并重新下载
                startDownload(true);
            }
        }

        @Override
        public void onProgress(long downloadedBytes, long totalBytes) {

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
        public void onComplete(File file) {
            try {
                FileInputStream in = new FileInputStream(file);
                String md5;
                try {
                    md5 = AppUtils.md5(in);
                } finally {
                    in.close();
                }
                // Unlike startDownload, this has no check for an empty checksum; only an exact
                // string match leads to installation.
                if (md5.equals(UiConfig.mainVerChecksum)) {
                    //下载文件成功，并且与远程的匹配
                    showInstallDialog();
                } else {//下载完成之后md5不匹配
                    Log.e("APKUpdateHelper",
                            "\u4e0b\u8f7d\u5b8c\u6210MD5\u4e0d\u5339\u914d\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
                    failCount++;
                    if (failCount < 3) {
                        // Passing true makes startDownload delete the mismatched file before
                        // fetching it again.
                        startDownload(true);
                    }
                }

            } catch (IOException e) {
                // A read error while hashing ends the cycle without counting a failure or
                // retrying.
                e.printStackTrace();
                Log.e("APKUpdateHelper", "下载后安装失败 onComplete!!!!!!");
            }
        }

        @Override
        public void onCancel() {

        }
    }

}
