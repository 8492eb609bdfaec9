package com.vungle.warren;

import java.io.Serializable;

/** Stand-in for the Vungle SDK's ad request (not served): d is the placement id it asks for. */
public final class k_2 implements Serializable {
    public final String d;

    public k_2(String placementId) {
        this.d = placementId;
    }
}
