/*
 * Subclass of com.google.android.gms.common.api.c_2 that adds no members of its own.
 */
package app.signin;

public class ApiClient extends com.google.android.gms.common.api.c_2 {}
