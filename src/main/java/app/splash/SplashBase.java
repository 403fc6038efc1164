/*
 * Base for splash ads tied to a numbered slot. The constructor takes the overlay's splash
 * container, where subclasses show the ad once show(codeId) is called. The report helpers send
 * action "5000" with a slot-based code, dismiss detaches the container and hides the overlay, and
 * loadFromJson supplies the code ids.
 */
package app.splash;

import android.view.ViewGroup;

import app.report.ActionReporter;
import app.ui.SplashOverlay;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SplashBase {
    public boolean adPresented = false;
    public ArrayList<String> codeIds;
    public ViewGroup container;
    public int slot;

    public SplashBase(int slot) {
        this.slot = slot;
        container = SplashOverlay.getSplashContainer();
    }


    public abstract void show(String codeId);


    // action codes: 1 = expose, 2 = click, 3 = close
    public void reportClick() {
        // The payload adds the numbers before joining the strings, so slot 3 gives "401003,2".
        ActionReporter.reportAction("5000", 401000 + slot + "," + "2");
    }

    public void reportExpose() {
        ActionReporter.reportAction("5000", 401000 + slot + "," + "1");
    }

    public void reportClose() {
        ActionReporter.reportAction("5000", 401000 + slot + "," + "3");
    }

    /**
     * A failure while removing the view is swallowed, so the overlay is still reset and hidden
     * afterwards.
     */
    public void dismiss() {
        try {
            ViewGroup parent = (ViewGroup) container.getParent();
            if (parent != null)
                parent.removeView(container);
        } catch (Exception e) {
        }
        SplashOverlay.canHide = false;
        SplashOverlay.switchLogoAndProgress(false);
        SplashOverlay.hideSplash();
    }


    public void loadFromJson(JSONObject obj) {
        // A new list on every call drops ids from any earlier load.
        codeIds = new ArrayList<>();
        try {
            String codeId = obj.getString("splash");
            // A missing "splash" key throws inside getString, leaving codeIds empty, not null.
            if (codeId != null)
                codeIds.add(codeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
