package app.discovery;

import java.io.Serializable;

import af.d_2;

/**
 * Field descriptors pair a wire type with a field id; here 12 is struct and 11 is string.
 */
public final class ServiceRegistrationFields implements Serializable {
    /**
     * sessionField and nameField both use id 1, so they can only belong to different structs.
     */
    public static final d_2 sessionField = new d_2((byte) 12, (short) 1);
    public static final d_2 valueField = new d_2((byte) 11, (short) 2);
    public static final d_2 nameField = new d_2((byte) 11, (short) 1);
}
