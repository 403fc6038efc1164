package app.device;

import android.content.Context;

import app.share.AppConfig;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

/**
 * Receives the OAID from the identifier SDK and stores it under "oaid", where
 * DeviceInfo.getDeviceId reads it as a fallback.
 */
public class OaidListener implements IIdentifierListener {

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // A null supplier stores "unknown", which getDeviceId rejects, moving on to the generated
        // id.
        if (supplier == null) {
            AppConfig.getInstance().putString("oaid", "unknown");
            return;
        }
        String oaid = supplier.getOAID();
        AppConfig.getInstance().putString("oaid", oaid);
        supplier.shutDown();
    }

    public void initOaid(Context context) {
        // The listed error codes store "unknown" at once. Any other return value leaves "oaid" to
        // be written by OnSupport.
        int code = MdidSdkHelper.InitSdk(context, true, this);
        // Initialisation error codes of the identifier SDK
        if (code == 1008612) {
            AppConfig.getInstance().putString("oaid", "unknown");
        } else if (code == 1008613) {
            AppConfig.getInstance().putString("oaid", "unknown");
        } else if (code == 1008611) {
            AppConfig.getInstance().putString("oaid", "unknown");
        } else if (code == 1008614) {
            AppConfig.getInstance().putString("oaid", "unknown");
        } else if (code == 1008615) {
            AppConfig.getInstance().putString("oaid", "unknown");
        }
    }
}
