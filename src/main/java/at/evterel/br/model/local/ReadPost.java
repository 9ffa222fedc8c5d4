/*
 * ObjectBox entity recording whether one post, identified by a page id and an object id, has been
 * read.
 */
package at.evterel.br.model.local;

import io.objectbox.annotation.Entity;

@Entity
public class ReadPost {
    public long id;
    public String pageId;
    public String objectId;
    public boolean isRead = false;

    public ReadPost() {
    }

    /**
     * Always creates an unread record; the three-argument form is needed to store a known read
     * state.
     */
    public ReadPost(String pageId, String objectId) {
        this.pageId = pageId;
        this.objectId = objectId;
        this.isRead = false;
    }

    public ReadPost(String pageId, String objectId, boolean isRead) {
        this.pageId = pageId;
        this.objectId = objectId;
        this.isRead = isRead;
    }
}
