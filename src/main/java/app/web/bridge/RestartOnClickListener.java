/*
 * Dialog button handler that relaunches MainActivity in a new, cleared task, started from the
 * static MainActivity.context.
 */
package app.web.bridge;

import android.content.DialogInterface;
import android.content.Intent;

import com.dortetix.h5game.MainActivity;

/**
 * 点击重试按钮会重启应用
 */
public final class RestartOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(MainActivity.context, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MainActivity.context.startActivity(i);

        // The process is killed only after startActivity, so the relaunch is already requested
        // when this process ends.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
