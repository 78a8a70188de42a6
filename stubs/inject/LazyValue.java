// Stand-in for the lazy value holder of the Firebase components runtime (not served): computes its source's value once.
package inject;

public final class LazyValue implements ValueSource {
    private ValueSource source;
    private Object value;

    public LazyValue(ValueSource source) {
        this.source = source;
    }

    @Override
    public synchronized Object get() {
        if (source != null) {
            value = source.get();
            source = null;
        }
        return value;
    }
}
