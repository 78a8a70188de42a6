// Stand-in for the Fling SDK's client factory of the install service (Amazon Fling SDK jar, not
// served by any registry): builds an InstallClient over a connection's protocol.
package installservice;

import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocol;

public final class ThriftClientFactory {
    private ThriftClientFactory() {
    }

    public static final class Default implements TServiceClientFactory<InstallClient> {
        @Override
        public InstallClient getClient(TProtocol prot) {
            return new InstallClient(prot, prot);
        }

        @Override
        public InstallClient getClient(TProtocol iprot, TProtocol oprot) {
            return new InstallClient(iprot, oprot);
        }
    }
}
