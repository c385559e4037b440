/*
 * Watchdog that runs on the IntentService worker thread and checks every two seconds whether
 * ActivityUtils.activityCount shows any open activity. While one is open, it keeps moving
 * ActivityUtils.changeTime forward. Once none has been open for ten minutes since that time, it
 * finishes every tracked activity and kills the app process.
 */
package com.tortavo.service;

import android.app.IntentService;
import android.content.Intent;

import com.tortavo.utils.ActivityUtils;
import com.tortavo.utils.ApplicationUtils;

public class ProcessCheckService extends IntentService {
    /**
     * Set by onDestroy on the main thread and read by the worker loop, so volatile is what lets
     * the loop see the change and stop.
     */
    private volatile boolean stopped;

    public ProcessCheckService() {
        super("ProcessCheckService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }

    /**
     * 记录当前运行的进程状态
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // An interrupt during the sleep is printed and the loop carries on, so only the stopped
        // flag ends it.
        while (!stopped) {
            try {
                Thread.sleep(2000);
                if (ActivityUtils.activityCount > 0) {
                    ActivityUtils.changeTime = System.currentTimeMillis();
                    continue;
                }
                /*十分钟后如果程序没有重新启动，则杀死进程*/
                if ((System.currentTimeMillis() - ActivityUtils.changeTime) >= 600000L) {
                    ActivityUtils.finishAll();
                    ApplicationUtils.killAppProcess(ProcessCheckService.this);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
