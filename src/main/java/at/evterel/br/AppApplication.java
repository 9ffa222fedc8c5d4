/*
 * Sets up logging and crash handling, hands the application to shared singletons, tracks the app's
 * activities and sends analytics screen views. onCreate runs setupLogging, then initServices, then
 * registerLifecycleCallbacks. The lifecycle callbacks keep a started-activity count, which drives
 * the inBackground and firstStart flags. They also keep a creation-ordered list of activities,
 * which finishAllButTop, finishAllButRoot and handleUnauthorized walk to close screens in bulk.
 * Analytics go through a tracker built on first use, and sendTrack skips it in debug mode.
 */
package at.evterel.br;

import push.PushLogStore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import at.evterel.br.utils.AppLifecycleObserver;

import app.ui.AppConstants;
import app.ui.LogFileManager;

import app.util.Logger2;

import app.session.RequestLauncher;
import app.session.SessionManager;

import app.feed.TrackingInfo;

import app.repository.MenuRepository;

import java.util.ArrayList;

import org.matomo.sdk.Matomo;
import org.matomo.sdk.TrackMe;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;
import org.matomo.sdk.extra.TrackHelper;

public class AppApplication extends MultiDexApplication {

    /**
     * Becomes true when the started count falls to zero after a stop, and is cleared again on
     * every activity start.
     */
    private boolean inBackground = false;

    /**
     * Rewritten on every activity start; true only when no other activity was started at that
     * moment.
     */
    private boolean firstStart = false;

    /**
     * Created minus destroyed activities; it is only logged.
     */
    private int activityCount = 0;

    private Tracker tracker;

    /**
     * Activities in creation order, added on create and removed on destroy. The finish methods
     * rely on index 0 being the oldest entry and the last index the newest.
     */
    private ArrayList<Activity> activityStack = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        setupLogging();
        initServices();
        registerLifecycleCallbacks();
    }

    private void setupLogging() {
        if (getApplicationContext().getResources().getBoolean(R.bool.debug)) {
            Logger2.enable();
        } else {
            Logger2.disable();
            // The custom crash handler is installed only when the debug resource is false, so
            // debug builds keep the default crash behaviour.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    handleCrash(thread, ex);
                }
            });
        }
    }

    private void initServices() {
        PushLogStore.init(this);
        RequestLauncher.getInstance().setApplication(this);
        SessionManager.getInstance().setApplication(this);
        MenuRepository.getInstance().init(this);
        LogFileManager.getInstance().init(this);
    }

    private void registerLifecycleCallbacks() {
        //LifeCycle
        AppLifecycleObserver lifecycleObserver = new AppLifecycleObserver();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Counts activities between onStart and onStop. With two screens started, one stop
            // leaves 1, and a second stop reaches 0 and marks the app as in background.
            int refCount = 0;

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                refCount--; //decrease count when stop is called
                // if 0 , the app is in background
                if (refCount == 0) {
                    setInBackground(true);
                }

                Logger2.log("refCount:" + refCount);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The count is read before the increment, so 0 means nothing else was started; for
                // example, returning from the home screen sets firstStart true.
                if (refCount == 0) {
                    setFirstStart(true);
                } else {
                    setFirstStart(false);
                }
                refCount++; //require at least on activity started

                Logger2.log("refCount:" + refCount);
                setInBackground(false);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // onActivityDestroy
                activityCount--;
                Logger2.log("activity count:" + activityCount);
                activityStack.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // onActivityCreated
                activityCount++;
                activityStack.add(activity);
            }
        });
    }

    /**
     * Keeps only the last entry: with [A, B, C] it finishes A and B and keeps C. With fewer than
     * two entries it does nothing. The entries leave the list in onActivityDestroyed, after finish
     * has returned, so the indices hold steady during the loop.
     */
    public void finishAllButTop() {
        // Finishing all activities except the most recently created one
        if (activityStack != null && activityStack.size() >= 2) {
            for (int i = 0; i < activityStack.size(); i++) {
                if (i < activityStack.size() - 1) {
                    activityStack.get(i).finish();
                }
            }
        }
    }

    /**
     * Keeps index 0 instead: with [A, B, C] it finishes B and C.
     */
    public void finishAllButRoot() {
        // Finishing all activities except the first one
        Logger2.log("activityStack.size(): "
                + activityStack.size());
        if (activityStack != null && activityStack.size() > 1) {
            for (int i = 0; i < activityStack.size(); i++) {
                if (i != 0) {
                    activityStack.get(i).finish();
                }
            }
        }
    }

    /**
     * Synchronized so that concurrent callers end up with one tracker. It is built on the first
     * call and then reused, and every hit also passes through logTrackMe.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            tracker = TrackerBuilder.createDefault("https://analytics.example/matomo.php", 138).build(Matomo.getInstance(this));
            // Add listeners to track callbacks
            tracker.addTrackingCallback((TrackMe me) -> logTrackMe(me));
        }

        return tracker;
    }

    /**
     * Prints the trace and shows a toast on a new looper thread. It then waits 3.5 s so the toast
     * can appear, starts MainActivity and kills the process.
     */
    public void handleCrash(Thread thread, Throwable ex) {
        ex.printStackTrace();
        Thread t = new Thread() {
            @Override
            public void run() {
                // A Toast needs a Looper on the thread that shows it, and this new thread has none
                // until prepare is called.
                Looper.prepare();
                Toast.makeText(getApplicationContext(), "Oops, We apologize for the issues with the Example App! The app restart now!", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        };
        t.start();
        // Gives the toast time to show before the process ends.
        try {
            Thread.sleep(3500);
        } catch (InterruptedException ignored) {
        }

        // restart app
        Intent restartIntent = new Intent(this, MainActivity.class);
        // The activity is started from the application context rather than from an activity, which
        // requires NEW_TASK.
        restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(restartIntent);

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * The user key was refused: the company is dropped and every open screen finishes, leaving the
     * MainActivity the caller has just started.
     */
    public void handleUnauthorized() {
        // Same session reset as the cancel and failure paths in MainActivity: no company, no
        // pending menu or content, and level 0.
        SessionManager.getInstance().setSelectedCompany(null);
        SessionManager.getInstance().setPendingMenu(null);
        SessionManager.getInstance().setPendingMenuWithContent(null, null);
        SessionManager.getInstance().setLevel(0);
        // Finishes every tracked entry, with no exception for the oldest or newest.
        for (Activity activity : activityStack) {
            activity.finish();
        }
    }

    public boolean getInBackground() {
        return inBackground;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public void setFirstStart(boolean firstStart) {
        this.firstStart = firstStart;
    }

    /**
     * Returns the same hit so the tracker carries on with it unchanged after logging.
     */
    static private TrackMe logTrackMe(TrackMe trackMe) {
        Logger2.log("TrackingCallback - trackMe: " + trackMe.toMap().toString());
        return trackMe;
    }

    /**
     * A null info or debug mode sends nothing. Exceptions are printed rather than thrown, so a
     * tracking failure never reaches the caller. Each call sends one screen view with the URL as
     * path, the view as title, "app" in dimension 3 and the subsite in dimension 2.
     */
    synchronized public void sendTrack(TrackingInfo trackInfo) {
        if (trackInfo == null) return;
        if (AppConstants.isDebugMode) return;

        try {
            Logger2.log("send track: " + trackInfo.toString());
            Tracker tracker = getTracker();

            TrackHelper.track().dimension(3, "app").screen(trackInfo.getUrl()).title(trackInfo.getView()).dimension(2, trackInfo.getSubsite()).with(tracker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
