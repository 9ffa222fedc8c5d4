/*
 * ObjectBox entity recording whether one object, identified by a page id and an object id, has
 * been read.
 */
package at.evterel.br.model.local;

import io.objectbox.annotation.Entity;

@Entity
public class ReadCategory {
    public long id;
    public String pageId;
    public String objectId;
    public boolean isRead = false;

    public ReadCategory() {
    }

    /**
     * The two-argument form always starts unread; use the three-argument form to store a known
     * state.
     */
    public ReadCategory(String pageId, String objectId) {
        this.pageId = pageId;
        this.objectId = objectId;
        this.isRead = false;
    }

    public ReadCategory(String pageId, String objectId, boolean isRead) {
        this.pageId = pageId;
        this.objectId = objectId;
        this.isRead = isRead;
    }
}
