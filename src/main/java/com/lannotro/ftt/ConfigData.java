package com.lannotro.ftt;

/**
 * Plain holder; unset fields default to null, 0 and false.
 */
public final class ConfigData
{
    public String  label;
    public String  value;
    public int     slotIndex;
    public int     level;
    public int     count;
    public boolean enabled;
}
