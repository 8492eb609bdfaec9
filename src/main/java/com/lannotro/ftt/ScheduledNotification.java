package com.lannotro.ftt;

/**
 * Copy of one ConfigData made when notifications are sent. id is the entry's list index, time
 * becomes delaySeconds and level becomes type.
 */
public final class ScheduledNotification {
    public final int id;
    public int delaySeconds;
    public final String title;
    public final String body;
    public final int type;

    public ScheduledNotification(final int id, final ConfigData data)
    {
        this.id = id;
        delaySeconds = data.time;
        this.title = data.title;
        this.body = data.message;
        type = data.level;
    }
}
