package push;

import at.evterel.br.AppApplication;
import at.evterel.br.model.local.MyObjectBox;
import at.evterel.br.model.local.PushMessageLog;
import at.evterel.br.model.local.ReadPush;
import at.evterel.br.model.local.ReadPushInfo;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.util.List;

/**
 * Keeps, in the app's ObjectBox store, which push messages were read (ReadPush) and a log of the
 * pushes received (PushMessageLog). init must run first.
 */
public class PushLogStore {

    private static BoxStore boxStore;

    public static void init(AppApplication application) {
        boxStore = MyObjectBox.builder().androidContext(application).build();
    }

    private static Box<ReadPush> readPushes() {
        return boxStore.boxFor(ReadPush.class);
    }

    private static Box<PushMessageLog> pushLogs() {
        return boxStore.boxFor(PushMessageLog.class);
    }

    /**
     * Stores the message's objectId once.
     */
    public static void markAsRead(String objectId) {
        if (!isRead(objectId)) {
            readPushes().put(new ReadPush(objectId, true));
        }
    }

    public static void add(String objectId) {
        markAsRead(objectId);
    }

    public static boolean isRead(String objectId) {
        try (Query<ReadPush> query = readPushes().query(ReadPushInfo.objectIdProperty.equal(objectId)
                .and(ReadPushInfo.isReadProperty.equal(true))).build()) {
            return query.count() > 0;
        }
    }

    public static boolean contains(String objectId) {
        return isRead(objectId);
    }

    public static void insert(PushMessageLog pushMessageLog) {
        pushLogs().put(pushMessageLog);
    }

    /**
     * Oldest first.
     */
    public static List<PushMessageLog> getPushLogs() {
        return pushLogs().getAll();
    }

    public static void clearPushMessages() {
        readPushes().removeAll();
    }

    public static void clearPushLogs() {
        pushLogs().removeAll();
    }

    /**
     * Clears the log of received pushes. The read state stays: PushMessagesLoader marks messages
     * read only on a company's first load.
     */
    public static void clear() {
        clearPushLogs();
    }
}
