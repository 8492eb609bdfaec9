package com.lannotro.ftt;

/**
 * Facebook is not part of this build: FTTMainActivity.GetFacebookManager answers null.
 */
public class FTTFacebookManager {
}
