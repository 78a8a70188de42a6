/*
 * Base class whose fail method always throws a NullPointerException.
 */
package app.cast2;

public class StubBase {
	public void fail() {
		throw new NullPointerException();
	}
}
