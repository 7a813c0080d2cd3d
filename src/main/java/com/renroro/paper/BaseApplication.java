/*
 * Runs once per process. onCreate sets up the app holder, the update helper and the database
 * helper, opens a writable database and a DAO session that live as long as the process, then
 * registers itself for activity lifecycle callbacks. Only the start and stop callbacks do work: a
 * counter of started activities opens a foreground stretch on the first start and closes it on the
 * last stop. The timing fields are static, so getPlayTime needs no instance and the total begins
 * at 0 in each process.
 */
package com.renroro.paper;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;

import com.ixtafen.greendao.DaoMaster;
import com.ixtafen.greendao.DaoSession;
import com.ixtafen.service.update.IxtafenUpdate;
import com.renroro.paper.Database.DataBaseHelper;

import app.App;

/**
 * The application: feeds the App context holder (which also starts ActivityHolder), opens the
 * picture database and its session, and counts the time the app is in the foreground (from the
 * first started activity to the last stopped one).
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds finished stretches only; elapsedRealtime is used so that wall-clock changes do not
     * affect the sum.
     */
    private static long playTime;
    private static long foregroundSince;
    private static int startedActivities;

    private SQLiteDatabase database;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        App.init(this);
        IxtafenUpdate.init(this);
        database = new DaoMaster.DevOpenHelper(this, "paper.db", null).getWritableDatabase();
        daoSession = new DaoMaster(database).newSession();
        DataBaseHelper.getInstance().init(this);
        registerActivityLifecycleCallbacks(this);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /** Foreground time of this process in ms, the running stretch included. */
    public static long getPlayTime() {
        // With playTime 5000, a stretch begun at 10000 and the clock now at 12000, the result is
        // 7000.
        return playTime + (startedActivities > 0 ? SystemClock.elapsedRealtime() - foregroundSince : 0);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: only the step from 0 to 1 stamps the start.
        if (startedActivities++ == 0) {
            foregroundSince = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement: only the step back to 0 adds the stretch.
        if (--startedActivities == 0) {
            playTime += SystemClock.elapsedRealtime() - foregroundSince;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
