// Stand-in for the Fling SDK's install-service exception (Amazon Fling SDK jar, not served by any
// registry): the error a Fire TV's install service returns for a request it cannot carry out.
package com.amazon.whisperplay.service.install;

import org.apache.thrift.TException;

public class InstallException extends TException {
    public InstallException(String message) {
        super(message);
    }
}
