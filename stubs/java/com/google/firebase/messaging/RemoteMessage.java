// Stand-in for Firebase's RemoteMessage: c is the message's data Bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {
    public final Bundle c;

    public RemoteMessage(Bundle c) {
        this.c = c;
    }
}
