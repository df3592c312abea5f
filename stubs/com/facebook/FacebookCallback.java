// Stand-in for the Facebook SDK (FacebookCallback) so that the app runs without the real service.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
