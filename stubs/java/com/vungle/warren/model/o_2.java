package com.vungle.warren.model;

/**
 * Stand-in for the Vungle SDK's stored report (not served): a its status (0 ready, 3 failed), c()
 * the body to send.
 */
public final class o_2 {
    public int a;
    private final String body;

    public o_2(String body) {
        this.body = body;
    }

    public String c() {
        return body;
    }
}
