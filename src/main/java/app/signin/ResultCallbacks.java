/*
 * Marker interface with no methods; SignInClient casts its instance to g0_2 before use.
 */
package app.signin;

public interface ResultCallbacks
{
}
