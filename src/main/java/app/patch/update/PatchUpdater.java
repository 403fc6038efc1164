/*
 * Asks the update server whether a newer main package or patch exists, then downloads, checks and
 * applies the patch with Robust, reporting each stage back to the server. checkForUpdate writes
 * its results into shared static fields of UiConfig: patch version, URLs, checksums and target
 * versions. UpdateTask.run reads those fields to choose between downloading and applying.
 * applyPatch counts down the owning PatchUpdater's latch once, whether or not a patch file exists,
 * so latch must be set before the task runs. reportUpdateAction sends fire-and-forget reports on
 * their own threads.
 */
package app.patch.update;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.device.DeviceInfo;
import app.net.HttpClient;
import app.report.RequestUtil;
import app.share.AppConfig;
import app.ui.UiConfig;
import app.ui.AppUtils;

import com.dortetix.h5game.MainActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.Patch;
import com.meituan.robust.PatchExecutor;
import com.meituan.robust.RobustCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PatchUpdater
{
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Counted down by UpdateTask.applyPatch through its updater field; a null latch there throws
     * NullPointerException.
     */
    public CountDownLatch latch;

    public static void checkForUpdate()
    {
        // Keeps only the major part of the Android release string, so "9.0" becomes "9".
        String sdkVer = Build.VERSION.RELEASE.split("\\.")[0];
        int version = DeviceInfo.getVersionCode(MainActivity.context);
        String mainVersion = version + "";
        UiConfig.patchVersion = AppConfig.getInstance().getString("patchVer");
        // patchVersion is the main version followed by three digits; with version code 42 and
        // nothing stored, it becomes "42000".
        if(TextUtils.isEmpty(UiConfig.patchVersion)) {
            UiConfig.patchVersion = mainVersion + "000";
        }
        else{
            // A stored patch version from another main version invalidates the local patch
            if (!mainVersion.equals(UiConfig.patchVersion.substring(0, UiConfig.patchVersion.length() - 3))){
                UiConfig.patchVersion = mainVersion + "000";
                File patchFile = new File(UiConfig.robustDir + "/patch.jar");
                if (patchFile.exists()) {
                    patchFile.delete();
                }
            }
        }
        ArrayList<String> params = new ArrayList<>();
        RequestUtil.addParam("game_id", "273", params);
        RequestUtil.addParam("device_id", AppConfig.getInstance().getString("generate_id"), params);
        RequestUtil.addParam("user_id", "0", params);
        RequestUtil.addParam("os_ver", sdkVer, params);
        RequestUtil.addParam("ver_main", mainVersion, params);
        RequestUtil.addParam("ver_sub", UiConfig.patchVersion, params);
        // The timestamp and signature are added after all other fields, so signParams sees the
        // complete list before buildQuery serializes it.
        RequestUtil.addTimestamp(params);
        RequestUtil.signParams(params);
        String query = RequestUtil.buildQuery(params);

        Log.w("versionCheck:!!!", query);
        // post runs synchronously on the caller's thread. An empty reply returns early and leaves
        // every URL and checksum field in UiConfig as it was.
        final String back = HttpClient.post("cashSdk/shellUpdateCheck", query, "utf-8");
        if(TextUtils.isEmpty(back)) return;
        JSONTokener jsonParser = new JSONTokener(back);
        try {
            JSONObject jo = (JSONObject) jsonParser.nextValue();
            int code = jo.getInt("code");
            if (code == 0) {
                JSONObject info = jo.getJSONObject("data");
                UiConfig.patchFlag = info.getInt("update_flag");
                // Only update_flag 1 overwrites the URL, checksum and target fields; any other
                // flag leaves their earlier values.
                if(UiConfig.patchFlag == 1) {
                    UiConfig.isForce = info.getInt("is_force");
                    int verType = info.getInt("ver_type");
                    // For ver_type 1 patchUrl is cleared, so UpdateTask.run skips downloading and
                    // goes straight to applyPatch with whatever patch.jar already exists.
                    if(verType == 1) {
                        //主包
                        UiConfig.mainVerUrl = info.getString("ver_url");
                        // Checksums are uppercased before the case-sensitive equals comparisons in
                        // UpdateTask.
                        UiConfig.mainVerChecksum = info.getString("ver_checksum").toUpperCase();
                        UiConfig.patchUrl = "";
                        UiConfig.subVerChecksum = "";
                        UiConfig.mainVerTo = info.getString("ver_main_to");
                        UiConfig.subVerTo = "";
                    }
                    else {
                        //补丁
                        UiConfig.mainVerUrl = "";
                        UiConfig.mainVerChecksum = "";
                        UiConfig.patchUrl = info.getString("ver_url");
                        UiConfig.subVerChecksum = info.getString("ver_checksum").toUpperCase();
                        UiConfig.mainVerTo = "";
                        UiConfig.subVerTo = info.getString("ver_sub_to");
                    }
                }
            }
            else {
                Log.e("RobustHelper", "cashSdk/shellUpdateCheck>>> code: " + code + " | params: " + query + " | back: " + back);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportUpdateAction(final String actionType, final String verMainFrom, final String verMainTo, final String verSubFrom, final String verSubTo) {
        // Each report gets its own thread; the caller never waits for it, and any exception,
        // including a network failure, is swallowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String sdkVer = Build.VERSION.RELEASE.split("\\.")[0];
                    ArrayList<String> params = new ArrayList<>();
                    RequestUtil.addParam("game_id", "273", params);
                    RequestUtil.addParam("device_id", AppConfig.getInstance().getString("generate_id"), params);
                    RequestUtil.addParam("user_id", "0", params);
                    RequestUtil.addParam("os_ver", sdkVer, params);
                    // In this file, action_type "1" is sent before a download, "2" after the
                    // stream is fully copied, and "3" after a successful apply.
                    RequestUtil.addParam("action_type", actionType, params);
                    RequestUtil.addParam("ver_main_from", verMainFrom, params);
                    RequestUtil.addParam("ver_main_to", verMainTo, params);
                    RequestUtil.addParam("ver_sub_from", verSubFrom, params);
                    RequestUtil.addParam("ver_sub_to", verSubTo, params);
                    RequestUtil.addTimestamp(params);
                    RequestUtil.signParams(params);
                    String query = RequestUtil.buildQuery(params);
                    String back = HttpClient.post("cashSdk/shellUpdateAction", query, "utf-8");
                    Log.d("RobustHelper", "cashSdk/shellUpdateAction>>> code: " + back);
                }catch (Exception e){}
            }
        }).start();
    }

    /**
     * As an inner class it needs a PatchUpdater instance, but it signals completion through the
     * updater passed in rather than the enclosing instance.
     */
    public class UpdateTask implements Runnable {
        public PatchUpdater updater;

        public UpdateTask(PatchUpdater updater) {
            this.updater = updater;
        }

        @Override
        public void run() {
            // The update check runs synchronously on this task's thread before the patch fields
            // are read.
            checkForUpdate();
            if (!TextUtils.isEmpty(UiConfig.patchUrl)) {
                File patchFile = new File(UiConfig.robustDir + "/patch.jar");
                if (patchFile.exists()) {
                    try {
                        InputStream is = new FileInputStream(patchFile);
                        try {
                            // A redownload happens only when a checksum is known and differs; an
                            // empty checksum accepts the existing file as it is.
                            if (!TextUtils.isEmpty(UiConfig.subVerChecksum) && !UiConfig.subVerChecksum.equals(AppUtils.md5(is))) {
                                downloadPatch();
                            }
                            else {
                                applyPatch();
                            }
                        } finally {
                            is.close();
                        }
                    } catch (FileNotFoundException e) {
                        // The file existed but could not be opened, so it is fetched again.
                        e.printStackTrace();
                        downloadPatch();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    downloadPatch();
                }
            }
            else {
                applyPatch();
            }
        }

        public final void downloadPatch() {
            int version = DeviceInfo.getVersionCode(MainActivity.context);
            String mainVersion = version + "";
            PatchUpdater.reportUpdateAction("1", mainVersion, mainVersion, UiConfig.patchVersion, UiConfig.subVerTo);
            // When openStream returns null nothing is written, and the checksum check and apply
            // below run against whatever file is already there.
            InputStream in = HttpClient.openStream(UiConfig.patchUrl);
            File file = new File(UiConfig.robustDir + "/patch.jar");
            if(in != null) {
                // try-with-resources closes the output and then the input. Report "2" is sent only
                // when the whole copy finishes without an exception.
                try (in; FileOutputStream fos = new FileOutputStream(file)) {
                    final int BUFFER_SIZE = 1024;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                    PatchUpdater.reportUpdateAction("2", mainVersion, mainVersion, UiConfig.patchVersion, UiConfig.subVerTo);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A file that fails the checksum, such as a partial download, is deleted. applyPatch
            // then finds no file and only counts down the latch.
            if (file.exists() && !matchesChecksum(file)) {
                file.delete();
            }
            applyPatch();
        }

        private boolean matchesChecksum(File file) {
            // With no checksum from the server, any file passes.
            if (TextUtils.isEmpty(UiConfig.subVerChecksum)) {
                return true;
            }
            try {
                InputStream is = new FileInputStream(file);
                try {
                    return UiConfig.subVerChecksum.equals(AppUtils.md5(is));
                } finally {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        public void applyPatch()
        {
            File patchFile = new File(UiConfig.robustDir + "/patch.jar");
            if(!patchFile.exists()) {
                Log.w("补丁更新： ", "没有更新补丁");
                // Without a patch the outer latch is released at once, so waiters are not blocked.
                updater.latch.countDown();
                return;
            }

            // latchApply makes this method return only after Robust calls onPatchApplied, so
            // updater.latch is released after the patch outcome is known.
            final CountDownLatch latchApply = new CountDownLatch(1);
            PatchExecutor patchExecutor = new PatchExecutor(MainActivity.context.getApplicationContext(), new LocalPatchManipulate(), new RobustCallBack() {
                @Override
                public void onPatchListFetched(boolean result, boolean isNet, List<Patch> patches) {
                    Log.w("补丁更新： ", "onPatchListFetched:" + result);
                }

                @Override
                public void onPatchFetched(boolean result, boolean isNet, Patch patch) {
                    Log.w("补丁更新： ", "onPatchFetched:" + result);
                }

                @Override
                public void onPatchApplied(boolean result, Patch patch) {
                    // The latch is counted down before the rest of the callback, so the waiting
                    // thread resumes even if the code below throws.
                    latchApply.countDown();

                    Log.w("补丁更新： ", "》》更新结果：" + result);
                    // A successful apply with no subVerTo from the server records no loaded
                    // version and sends no report.
                    if(result && !TextUtils.isEmpty(UiConfig.subVerTo)) {
                        UiConfig.loadedPatchVersion = UiConfig.subVerTo;
                        int version = DeviceInfo.getVersionCode(MainActivity.context);
                        String mainVersion = version + "";
                        PatchUpdater.reportUpdateAction("3", mainVersion, mainVersion, UiConfig.patchVersion, UiConfig.subVerTo);
                    }
                }

                @Override
                public void logNotify(String log, String where) {
                    Log.w("补丁更新： ", "logNotify:" + log + "|||||||||||||" + where);
                }

                @Override
                public void exceptionNotify(Throwable throwable, String where) {
                    Log.w("补丁更新： ", "exceptionNotify:" + throwable + "|||||||||||||" + where);
                }
            });
            patchExecutor.start();
            try {
                latchApply.await();
            } catch (InterruptedException e) {
                // On interruption the wait ends early, but the outer latch is still counted down
                // below.
                e.printStackTrace();
            }
            updater.latch.countDown();
        }
    }
}
