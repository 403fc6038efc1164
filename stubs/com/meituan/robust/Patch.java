// Stand-in for the Robust hot-patch library: one patch file. The paths callers set carry no suffix;
// the local file is read as "<path>.jar" and the working copy as "<path>_temp.jar".
package com.meituan.robust;

public class Patch {
    private String name;
    private String localPath;
    private String tempPath;
    private String patchesInfoImplClassFullName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath + ".jar";
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getTempPath() {
        return tempPath + "_temp.jar";
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getPatchesInfoImplClassFullName() {
        return patchesInfoImplClassFullName;
    }

    public void setPatchesInfoImplClassFullName(String name) {
        this.patchesInfoImplClassFullName = name;
    }
}
