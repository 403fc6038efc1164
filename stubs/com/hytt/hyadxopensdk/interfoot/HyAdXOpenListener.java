// Stand-in for the HyAdX ad SDK, which no registry serves: callbacks of an ad.
package com.hytt.hyadxopensdk.interfoot;

import android.view.View;

public interface HyAdXOpenListener {
    void onAdFill(int code, String message, View view);

    void onAdShow(int code, String message);

    void onAdClick(int code, String message);

    void onAdClose(int code, String message);

    void onAdFailed(int code, String message);

    void onVideoDownloadSuccess(int code, String message);

    void onVideoDownloadFailed(int code, String message);

    void onVideoPlayStart(int code, String message);

    void onVideoPlayEnd(int code, String message);
}
