package com.lannotro.ftt;

/** The download manager FTTMainActivity hands to the engine; nothing here calls into it. */
public class FTTHttpDownloadManager {
}
