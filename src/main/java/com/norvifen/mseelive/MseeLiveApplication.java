package com.norvifen.mseelive;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.http.RequestManager;
import com.norvifen.mseelive.module.login.activity.LoginActivity;
import com.norvifen.mseelive.module.stream.entity.MySelfInfo;
import com.norvifen.mseelive.module.stream.presenter.InitBusinessHelper;
import com.norvifen.mseelive.utils.SPUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

public class MseeLiveApplication extends Application {

    /**
     * Set in onCreate, so it is null until the Application has been created.
     */
    private static MseeLiveApplication instance;

    /** True while the user is inside a live room (LiveStreamActivity). */
    public static boolean isInStreamRoom = false;

    /** The open activities, in the order they were created (BaseActivity registers them). */
    private final List<Activity> activities = new ArrayList<Activity>();

    /** A LoginActivity has been started by logoutToLogin and hasn't been created yet. */
    private boolean loginStarting;

    public static MseeLiveApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the inits below, so anything they run that calls getInstance() gets this and
        // not null.
        instance = this;
        SPUtils.init(this);
        RequestManager.init(this);
        initImageLoader();
        InitBusinessHelper.initApp(this);
    }

    private void initImageLoader() {
        DisplayImageOptions defaults = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaults)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            // a loader left from an earlier Application in this process (a test host)
            loader.destroy();
        }
        loader.init(config);
    }

    public void addActivity(Activity activity) {
        synchronized (activities) {
            activities.add(activity);
        }
        // Creating the LoginActivity ends the window in which logoutToLogin counts a login screen
        // as on its way.
        if (activity instanceof LoginActivity) {
            loginStarting = false;
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    /**
     * Callers loop over a copy, so finish() and removeActivity can change the list while they
     * loop.
     */
    private List<Activity> openActivities() {
        synchronized (activities) {
            return new ArrayList<Activity>(activities);
        }
    }

    /**
     * Ends the session: login state, token, uuid and third-party ids are cleared from the
     * preferences, the stored user and the cached identity are deleted, and the open screens of
     * the session are finished.
     */
    public void logout() {
        clearSession();
        for (Activity activity : openActivities()) {
            activity.finish();
        }
    }

    private void clearSession() {
        SPUtils.putBoolean("login_status", false);
        SPUtils.remove("X-MSee-Token");
        SPUtils.remove("X-MSee-UUID");
        SPUtils.remove("third_id");
        SPUtils.remove("third_token");
        UserManager.getInstance().deleteUser();
        MySelfInfo.getInstance().clearCache(this);
    }

    /**
     * Logs out and leaves only the login screen. Several failing requests may call this at once,
     * so a login screen that is open or already starting is kept and no second one is started.
     */
    public void logoutToLogin() {
        clearSession();
        // Covers a LoginActivity that has been started but not yet registered by addActivity, so a
        // second call in that gap starts none.
        boolean haveLogin = loginStarting;
        for (Activity activity : openActivities()) {
            // A login screen that is already finishing doesn't count, so a new one is started.
            if (activity instanceof LoginActivity && !activity.isFinishing()) {
                haveLogin = true;
                ((LoginActivity) activity).dismissProgressDialog();
            } else {
                activity.finish();
            }
        }
        if (!haveLogin) {
            loginStarting = true;
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK is required to start an activity from the application context. CLEAR_TASK
            // drops whatever else is left in that task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Finishes every open activity. killProcess also ends the process; with false, services in
     * the process (e.g. a download) go on.
     */
    public void exitApp(boolean killProcess) {
        // Finishes the screens in creation order, from a copy of the list.
        for (Activity activity : openActivities()) {
            activity.finish();
        }
        if (killProcess) {
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }
}
