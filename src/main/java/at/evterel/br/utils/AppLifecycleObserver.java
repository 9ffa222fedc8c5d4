/*
 * Posts a sticky EventOnEnterForeground on every ON_START except the first, so the app's initial
 * start is not reported as a return to the foreground; ON_STOP is received but does nothing.
 */
package at.evterel.br.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.util.EventBusHelper;

import at.evterel.br.events.EventOnEnterForeground;

public class AppLifecycleObserver implements LifecycleObserver {

    /**
     * Stays false until the first ON_START has been handled, which holds back the event for that
     * first start.
     */
    private boolean hasStarted = false;

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {

        if(hasStarted) {
            EventBusHelper.postSticky(new EventOnEnterForeground());
        }

        hasStarted = true;

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {

    }
}
