/*
 * Defines the encryption levels as integer-backed Thrift enum constants, and maps an exact
 * constant name back to its shared instance. The values 0, 1, 2, 4 and 8 are distinct single bits,
 * and 9 is the bitwise OR of 8 and 1.
 */
package app.discovery;

import java.io.Serializable;
import org.apache.thrift.TEnum;

/**
 * The constructor is public and equals is not overridden, so two instances holding the same value
 * are not equal; compare them with getValue() rather than with == or equals.
 */
public final class EncryptionType   implements TEnum, Serializable{
        public static final EncryptionType NO_ENCRYPTION = new EncryptionType(0);
        public static final EncryptionType EXTERNAL_ENCRYPTION = new EncryptionType(1);
        public static final EncryptionType SERVICE_ENCRYPTION = new EncryptionType(2);
        public static final EncryptionType INTERNAL_ENCRYPTION = new EncryptionType(4);
        public static final EncryptionType AUTHENTICATED = new EncryptionType(8);
        public static final EncryptionType AUTHENTICATED_EXTERNAL_ENCRYPTION = new EncryptionType(9);
        
        public final int value;
        public EncryptionType(int value) { this.value = value; }
        
        @Override
        public final int getValue() {
                return value;
        }
        
        /**
         * Matching is exact and case-sensitive; an unknown name, or a null one, falls through
         * every check and returns null instead of throwing.
         */
        public static EncryptionType fromString(String name) {
                if ("NO_ENCRYPTION".equals(name)) { return NO_ENCRYPTION; }
                if ("EXTERNAL_ENCRYPTION".equals(name)) { return EXTERNAL_ENCRYPTION; }
                if ("SERVICE_ENCRYPTION".equals(name)) { return SERVICE_ENCRYPTION; }
                if ("INTERNAL_ENCRYPTION".equals(name)) { return INTERNAL_ENCRYPTION; }
                if ("AUTHENTICATED".equals(name)) { return AUTHENTICATED; }
                if ("AUTHENTICATED_EXTERNAL_ENCRYPTION".equals(name)) { return AUTHENTICATED_EXTERNAL_ENCRYPTION; }
                return null;
        }
}
