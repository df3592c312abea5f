/*
 * Job enqueued by MyFirebaseMessagingService whenever a push message carries a data payload;
 * doWork only logs a line and returns success, so WorkManager treats each run as finished without
 * retrying.
 */
package com.obrinia.walygator_aqualand_agen.services;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {
    private static final String TAG = "MyWorker";

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    @NonNull
    public Result doWork() {
        Log.d(TAG, "Performing long running task in scheduled job");
        return Result.success();
    }
}
