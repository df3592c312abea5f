// Stand-in for Firebase Instance ID (FirebaseInstanceId) so that the app runs without the real service.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/** The push token is made here, once per process, instead of by the push service. */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
