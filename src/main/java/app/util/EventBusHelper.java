package app.util;

import events.EventHub;

/**
 * 事件总线的统一封装
 */
public class EventBusHelper {

    public static void post(Object event) {
        EventHub.getDefault().post(event);
    }

    public static void postSticky(Object object) {
        EventHub.getDefault().postSticky(object);
    }

    /**
     * 未注册时才注册
     */
    public static void registerIfAbsent(Object object) {
        // Repeated calls register the object only once.
        if (!EventHub.getDefault().isRegistered(object)) {
            EventHub.getDefault().register(object);
        }
    }

    public static void removeSticky(Class<?> clazz) {
        Logger2.log("start removeSticky: " + clazz);
        // Every attempt is logged, but removal and the second log happen only when a sticky event
        // of that class exists.
        if (EventHub.getDefault().getStickyEvent(clazz) != null) {
            Logger2.log("Sticky removed: " + clazz);
            EventHub.getDefault().removeStickyEvent(clazz);
        }
    }

    public static void unregisterIfRegistered(Object object) {
        // Does nothing when the object is not registered.
        if (EventHub.getDefault().isRegistered(object)) {
            EventHub.getDefault().unregister(object);
        }
    }

}
