// Stand-in for the Fling SDK's Thrift client of a Fire TV's install service (Amazon Fling SDK jar,
// not served by any registry): the installed version of a package, and a request to install a
// product. Each call is sent under its method name with its argument as field 1; the reply holds
// the result as field 0 or an InstallException's message as field 1.
package installservice;

import com.amazon.whisperplay.service.install.InstallException;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class InstallClient extends TServiceClient {
    public static final String GET_PACKAGE_VERSION = "getPackageVersion";
    public static final String INSTALL_PACKAGE = "installPackage";

    public InstallClient(TProtocol iprot, TProtocol oprot) {
        super(iprot, oprot);
    }

    public String getPackageVersion(String packageName) throws InstallException, TException {
        send(GET_PACKAGE_VERSION, packageName);
        String version = receive(GET_PACKAGE_VERSION);
        if (version == null) {
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getPackageVersion failed: unknown result");
        }
        return version;
    }

    public void installPackage(String asin) throws InstallException, TException {
        send(INSTALL_PACKAGE, asin);
        receive(INSTALL_PACKAGE);
    }

    private void send(String method, String argument) throws TException {
        oprot_.writeMessageBegin(new TMessage(method, TMessageType.CALL, ++seqid_));
        oprot_.writeStructBegin(new TStruct(method + "_args"));
        oprot_.writeFieldBegin(new TField("arg", TType.STRING, (short) 1));
        oprot_.writeString(argument);
        oprot_.writeFieldEnd();
        oprot_.writeFieldStop();
        oprot_.writeStructEnd();
        oprot_.writeMessageEnd();
        oprot_.getTransport().flush();
    }

    /** The reply's string result, or null when it carries none; an InstallException is thrown. */
    private String receive(String method) throws TException {
        TMessage msg = iprot_.readMessageBegin();
        if (msg.type == TMessageType.EXCEPTION) {
            TApplicationException x = TApplicationException.readFrom(iprot_);
            iprot_.readMessageEnd();
            throw x;
        }
        String result = null;
        String error = null;
        iprot_.readStructBegin();
        for (TField field = iprot_.readFieldBegin(); field.type != TType.STOP; field = iprot_.readFieldBegin()) {
            if (field.id == 0 && field.type == TType.STRING) {
                result = iprot_.readString();
            } else if (field.id == 1 && field.type == TType.STRING) {
                error = iprot_.readString();
            } else {
                TProtocolUtil.skip(iprot_, field.type);
            }
            iprot_.readFieldEnd();
        }
        iprot_.readStructEnd();
        iprot_.readMessageEnd();
        if (error != null) {
            throw new InstallException(error);
        }
        return result;
    }
}
