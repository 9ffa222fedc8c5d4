// Stand-in for the Matomo Android SDK (not available here): makes a tracker for one site.
package org.matomo.sdk;

public class TrackerBuilder {

    private final int siteId;

    private TrackerBuilder(int siteId) {
        this.siteId = siteId;
    }

    /**
     * Nothing is sent to apiUrl here, so it is not kept.
     */
    public static TrackerBuilder createDefault(String apiUrl, int siteId) {
        return new TrackerBuilder(siteId);
    }

    public Tracker build(Matomo matomo) {
        return new Tracker(siteId);
    }
}
