// Stand-in for the Firebase components runtime's lazy factory (not served).
package inject;

public final class LazyValues {
    private LazyValues() {
    }

    public static LazyValue lazy(ValueSource source) {
        return new LazyValue(source);
    }
}
