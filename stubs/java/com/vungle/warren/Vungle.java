package com.vungle.warren;

/**
 * Stand-in for the Vungle ad SDK's entry point (not served): keeps the consent it is given and
 * counts reconfigurations.
 */
public final class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    public static Consent consent;
    public static String consentMessageVersion;
    public static int reconfigurations;

    private Vungle() {}

    public static void updateConsentStatus(Consent status, String messageVersion) {
        consent = status;
        consentMessageVersion = messageVersion;
    }

    public static void reConfigure() {
        reconfigurations++;
    }
}
