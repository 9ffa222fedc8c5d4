/*
 * ObjectBox entity keeping a read flag for a single object id; unlike the post and category
 * records it carries no page id.
 */
package at.evterel.br.model.local;

import io.objectbox.annotation.Entity;

@Entity
public class ReadPush
{
    public long id;

    public String objectId;
    public boolean isRead = false;

    public ReadPush(){}

    /**
     * Always starts unread.
     */
    public ReadPush(String objectId)
    {
        this.objectId = objectId;
        isRead = false;
    }

    public ReadPush(String objectId, boolean isRead)
    {
        this.objectId = objectId;
        this.isRead = isRead;
    }
}
