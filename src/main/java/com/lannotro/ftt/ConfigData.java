/*
 * Plain data holder: title, message, time, level, reward and one flag.
 */
package com.lannotro.ftt;

public final class ConfigData
{
    public String  title;
    public String  message;
    public int     time;
    public int     level;
    public int     reward;
    public boolean useShouldSendNotification;
}
