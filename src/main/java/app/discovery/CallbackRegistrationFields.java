package app.discovery;

import java.io.Serializable;

import af.d_2;

public final class CallbackRegistrationFields implements Serializable {
    public static final d_2 keyField = new d_2((byte) 11, (short) 1);
    /**
     * Id 0 with struct type marks the success value in a reply; registerCallback uses it.
     */
    public static final d_2 resultField = new d_2((byte) 12, (short) 0);
}
