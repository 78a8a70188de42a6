// Stand-in for the Connect SDK's ServiceCommandError (the SDK is not served): the error that
// ConnectSdkRenderer builds and logs, with its message.
package com.connectsdk.service.command;

public class ServiceCommandError extends Exception {
    public ServiceCommandError(String message) {
        super(message);
    }
}
