/*
 * Fills a caller's JSON object with the app's package name, version code, label and a first-run
 * registration time, and copies some of these into the shared AppConfig and UiConfig stores.
 * putAppInfo returns false only when the package manager cannot find the app's own package. A
 * JSONException after that is swallowed and the method still returns true, so any fields after the
 * failing put are simply missing.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.share.AppConfig;
import app.ui.UiConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoCollector {

    public boolean putAppInfo(Context context, JSONObject constantParams) {
		String packageName = context.getPackageName();
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		try {
			constantParams.put("package", packageName);
			constantParams.put("version_code", packageInfo.versionCode);
			// UiConfig.versionCode is filled only while it is still 0, so a value that was set
			// first elsewhere is kept.
			if (UiConfig.versionCode == 0)
				UiConfig.versionCode = packageInfo.versionCode;
			// Only a label given as a string resource (labelRes > 0) is resolved; otherwise
			// display_name is left out of both the JSON object and AppConfig.
			if (packageInfo.applicationInfo != null && packageInfo.applicationInfo.labelRes > 0) {
				constantParams.put("display_name", context.getString(packageInfo.applicationInfo.labelRes));
				AppConfig.getInstance().putString("display_name", context.getString(packageInfo.applicationInfo.labelRes));
			}
			// First run stores the current time as the registration time
			long registerTime = AppConfig.getInstance().getLong("register_time");
			if (registerTime == 0) {
				registerTime = System.currentTimeMillis();
				AppConfig.getInstance().putLong("register_time", registerTime);
			}
			constantParams.put("register_time", registerTime);
		} catch (JSONException ignored) {
		}
		return true;
    }

}
