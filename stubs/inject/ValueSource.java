// Stand-in for the value-provider interface of the Firebase components runtime (not served), as CrossProcessLock names it.
package inject;

public interface ValueSource {
    /**
     * Unlike the Firebase Provider, this is not generic; get returns Object.
     */
    Object get();
}
