/*
 * Routes posts, sticky posts and subscriber registration through greenrobot's default EventBus.
 * Registering and unregistering check isRegistered first, so repeated calls for the same object do
 * nothing extra. removeSticky removes a stored sticky event of the given class only when one
 * exists.
 */
package app.util;

import org.greenrobot.eventbus.EventBus;

/**
 * 事件总线的统一封装
 */
public class EventBusHelper {

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void postSticky(Object object) {
        EventBus.getDefault().postSticky(object);
    }

    /**
     * 未注册时才注册
     */
    public static void registerIfAbsent(Object object) {
        if (!EventBus.getDefault().isRegistered(object)) {
            EventBus.getDefault().register(object);
        }
    }

    public static void removeSticky(Class<?> clazz) {
        Logger2.log("start removeSticky: " + clazz);
        // The start message is logged whether or not a sticky event is found.
        if (EventBus.getDefault().getStickyEvent(clazz) != null) {
            Logger2.log("Sticky removed: " + clazz);
            EventBus.getDefault().removeStickyEvent(clazz);
        }
    }

    public static void unregisterIfRegistered(Object object) {
        if (EventBus.getDefault().isRegistered(object)) {
            EventBus.getDefault().unregister(object);
        }
    }

}
