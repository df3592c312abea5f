/*
 * Stops GPS_Service when the task at the front of the running-task list does not show one of this
 * app's activities. HomeActivity calls it from its onDestroy.
 */
package com.obrinia.walygator_aqualand_agen;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obrinia.walygator_aqualand_agen.services.GPS_Service;

import java.util.List;

public class Utils {

    public static void stopServiceIfAppKilled(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(10);

        // Only the first of at most ten tasks is checked. An empty list or a null top activity
        // leaves the service running.
        if (!taskInfo.isEmpty()) {
            ActivityManager.RunningTaskInfo runningTaskInfo = taskInfo.get(0);
            // The test is a substring match of the package name inside the top activity's class
            // name.
            if (runningTaskInfo.topActivity != null && !runningTaskInfo.topActivity.getClassName().contains(context.getPackageName())) {
                Log.d("Utils", "killAppli");
                context.stopService(new Intent(context, GPS_Service.class));
            }
        }
    }
}
