/*
 * ObjectBox entity pairing an int notification id with an API link string under its own store id.
 */
package at.evterel.br.model.local;

import io.objectbox.annotation.Entity;

@Entity
public class SavedPushNotification {
    public long id;
    public int notificationId;
    public String apiLink;

    public SavedPushNotification(){}

    public SavedPushNotification(int notificationId, String apiLink){
        this.notificationId = notificationId;
        this.apiLink = apiLink;
    }
}
