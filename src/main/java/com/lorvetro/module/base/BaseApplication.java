/*
 * Application that publishes itself and a main-thread Handler in static fields and hands itself to
 * BaseConstant. It keeps a list of live activities by tracking their create and destroy callbacks.
 * setChannel stores the channel both here and in BaseConstant, which is the copy AdController's
 * config request sends.
 */
package com.lorvetro.module.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lorvetro.BaseConstant;
import com.lorvetro.module.bean.locate.City;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {
    /**
     * Set in onCreate; null before it.
     */
    public static BaseApplication application;
    public static Handler handler;
    public static String channel = "";
    /**
     * The located city, set by the home screen; null until location ends.
     */
    public static City locateCity;
    /**
     * Activities alive now, oldest first.
     */
    public static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the callbacks are registered, so code run by the first activity can already
        // read these.
        application = this;
        handler = new Handler(Looper.getMainLooper());
        // Needed before BaseConstant's application, packageName or versionName are read.
        BaseConstant.INSTANCE.setApplication(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Added at creation and removed at destruction, so stopped activities stay in the
                // list.
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * BaseConstant.channel goes out with the ads config request, so this must run before any
     * AdController.show.
     */
    public void setChannel(String channel) {
        BaseApplication.channel = channel;
        BaseConstant.INSTANCE.setChannel(channel);
    }
}
