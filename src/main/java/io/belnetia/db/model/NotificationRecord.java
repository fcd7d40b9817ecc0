/*
 * Holds one notification's content and timing in public fields, with no behaviour; it stays valid
 * from scheduledTime until scheduledTime plus timeToLive, for example 1000 plus 500 gives 1500.
 */
package io.belnetia.db.model;

/** A push notification, shown when it arrives or stored until its scheduled time. */
public class NotificationRecord {
    public int id;
    public String type;
    public String title;
    public String text;
    public String imageUrl;
    public String iconUrl;
    /** The URL the notification opens. */
    public String extraData;
    public long created;
    /** Epoch milliseconds. */
    public long scheduledTime;
    /** Milliseconds after scheduledTime. */
    public long timeToLive;
    public boolean shown;
}
