// Stand-in for the Matomo Android SDK (not available here): collects a screen view's values and
// hands the track to a tracker.
package org.matomo.sdk.extra;

import org.matomo.sdk.TrackMe;
import org.matomo.sdk.Tracker;

public class TrackHelper {

    private final TrackMe trackMe = new TrackMe();

    private TrackHelper() {
    }

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public TrackHelper dimension(int id, String value) {
        trackMe.set("dimension" + id, value);
        return this;
    }

    public TrackHelper screen(String path) {
        trackMe.set("url", path);
        return this;
    }

    public TrackHelper title(String title) {
        trackMe.set("action_name", title);
        return this;
    }

    public void with(Tracker tracker) {
        tracker.track(trackMe);
    }
}
