// Stand-in for the Matomo Android SDK (not available here): runs each track through the tracking
// callbacks and keeps the ones that pass as dispatched. There is no Matomo server here, so
// nothing goes over the network.
package org.matomo.sdk;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

    public interface Callback {
        /**
         * Returns the track to send on, changed or not, or null to drop it.
         */
        TrackMe onTrack(TrackMe trackMe);
    }

    private final int siteId;
    private final List<Callback> callbacks = new ArrayList<>();
    private final List<TrackMe> dispatched = new ArrayList<>();

    Tracker(int siteId) {
        this.siteId = siteId;
    }

    public synchronized void addTrackingCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * Callbacks run in the order they were added; the first that returns null ends the track.
     */
    public synchronized void track(TrackMe trackMe) {
        trackMe.set("idsite", String.valueOf(siteId));
        for (Callback callback : callbacks) {
            trackMe = callback.onTrack(trackMe);
            if (trackMe == null) return;
        }
        dispatched.add(trackMe);
    }

    /**
     * The tracks sent so far, oldest first.
     */
    public synchronized List<TrackMe> getDispatched() {
        return new ArrayList<>(dispatched);
    }
}
