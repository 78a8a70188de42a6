/*
 * Untyped map of transport properties keyed by the Property enum, whose labels serve as toString.
 * getPriority reads the PRIORITY entry, and compareTo orders instances by ascending priority.
 */
package transport;

import java.util.HashMap;

public final class TransportProperties implements Comparable {
    public HashMap values = new HashMap();

    public enum Property {
        PRIORITY("priority"),
        DATA_CHANNEL("dataChannel"),
        DATA_CHANNEL_RELIABILITY("dataChannelReliability");
        
        public final String label;

        private Property(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return this.label;
        }
    }

    public final int getPriority() {
        HashMap hashMap = this.values;
        Property property = Property.PRIORITY;
        if (hashMap.containsKey(property)) {
            Object obj = this.values.get(property);
            if (obj instanceof Integer) {
                return ((Integer) obj).intValue();
            }
        }
        // The default also applies when the value is not an Integer, so a String "1" counts as 10.
        return 10;
    }

    @Override
    public final int compareTo(Object obj) {
        // Passing anything but TransportProperties throws ClassCastException; 1 against 10 gives
        // -9.
        TransportProperties transportProperties = (TransportProperties) obj;
        return getPriority() - transportProperties.getPriority();
    }
}
