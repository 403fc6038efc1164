/*
 * Stages one locally stored Robust patch so that Robust's PatchExecutor can load it.
 * fetchPatchList describes a single patch at a fixed path under UiConfig.robustDir. verifyPatch
 * copies that file into the app cache directory and records the copy as the patch's temp path.
 * ensurePatchExist reports every patch as present.
 */
package app.patch.update;

import android.content.Context;

import app.ui.UiConfig;

import com.meituan.robust.Patch;
import com.meituan.robust.PatchManipulate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class LocalPatchManipulate extends PatchManipulate {
    @Override
    public List<Patch> fetchPatchList(Context context) {
        List<Patch> result = new ArrayList<>();
        Patch p = new Patch();
        p.setName("patchFile");
        // The path is robustDir joined to "patch" with no separator, so robustDir must already end
        // in one for the file to sit inside that directory.
        String patchFilePath = UiConfig.robustDir + "patch";
        p.setLocalPath(patchFilePath);
        // Robust looks up this class by name inside the loaded patch, so the name must match the
        // class built into the patch.
        p.setPatchesInfoImplClassFullName("com.dortetix.h5game.patch.PatchesInfoImpl");
        result.add(p);
        return result;
    }

    @Override
    public boolean verifyPatch(Context context, Patch patch) {
        // Copy the local patch into the cache directory Robust loads from
        patch.setTempPath(context.getCacheDir() + File.separator + "robust" + File.separator + "patch");
        try {
            // Any copy failure, including the missing-source RuntimeException from copyFile, is
            // rethrown as a RuntimeException, so this method never returns false.
            copyFile(patch.getLocalPath(), patch.getTempPath());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("copy source patch to local patch error, no patch execute in path " + patch.getTempPath());
        }
        return true;
    }

    public void copyFile(String source, String target) throws IOException {
        File sourceFile = new File(source);
        // The existence check gives a clearer message than the FileNotFoundException that
        // FileInputStream would otherwise throw.
        if (!sourceFile.exists()) {
            throw new RuntimeException("source patch does not exist ");
        }
        File targetFile = new File(target);
        // The temp path built in verifyPatch always has a parent directory, so getParentFile is
        // non-null for that caller; the result of mkdirs is not checked.
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }
        InputStream input = new FileInputStream(sourceFile);
        try {
            OutputStream output = new FileOutputStream(targetFile);
            try {
                // The file is copied in 1024-byte chunks until read returns 0 or -1, and any
                // existing target is overwritten from its start.
                byte[] buf = new byte[1024];
                int bytesRead;
                while ((bytesRead = input.read(buf)) > 0) {
                    output.write(buf, 0, bytesRead);
                }
            } finally {
                // The nested finally blocks close output before input, and they close input even
                // when opening output throws.
                output.close();
            }
        } finally {
            input.close();
        }
    }

    @Override
    public boolean ensurePatchExist(Patch patch) {
        // Always reports the patch as present.
        return true;
    }
}
