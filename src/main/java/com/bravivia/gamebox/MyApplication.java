package com.bravivia.gamebox;

import android.app.Application;
import android.content.Context;

/**
 * Application class: gives code without a context of its own (lib/Common's colors) the app's
 * context.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
