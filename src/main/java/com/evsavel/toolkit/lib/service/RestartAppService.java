/*
 * Relaunches the app from a background IntentService: start() queues it, and its worker thread
 * pauses briefly, then fires the package's launch intent with CLEAR_TOP.
 */
package com.evsavel.toolkit.lib.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class RestartAppService extends IntentService {

    public static void start(Context context) {
        Intent intent = new Intent(context, RestartAppService.class);
        context.startService(intent);
    }

    public RestartAppService() {
        super(RestartAppService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            //稍等片刻再重新启动应用
            Thread.sleep(200);
            restartApp();
        } catch (InterruptedException e) {
            // If the pause is interrupted the restart is skipped; only the stack trace is printed.
            e.printStackTrace();
        }
    }

    private void restartApp() {
        // Uses whatever launch intent the package manager reports for this app's own package.
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
