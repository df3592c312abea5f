// Stand-in for the Facebook SDK (LoginButton) so that the app runs without the real service.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

/** Clicking it runs the login and reports to the registered callback. */
public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    LoginManager.getInstance().logIn(callback);
                }
            }
        });
    }

    /** Every permission is granted by the stand-in. */
    public void setPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
