/*
 * Application subclass whose onCreate runs once per process before any activity starts, so Parse
 * and the Facebook SDK are ready for every screen.
 */
package io.norveRo.norveRo;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.parse.Parse;

/**
 * The application: initializes Parse (push, installation) from the manifest's keys, and the
 * Facebook SDK that Settings shares through.
 */
public class NorveRo extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
    }
}
