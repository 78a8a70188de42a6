// Stand-in for a Fire TV's install service (a device, not rebuilt): it knows which packages are
// installed on the TV and at which version, and keeps the install requests it is sent (a real TV
// opens the product's store page). It registers its service with this process's registrar, is
// served through the project's own WhisperLink server transport on the "inet" channel, and
// announces itself over mDNS as a WhisperLink device; its device manager answers the service
// exchange of a device that finds it with the install service.
package com.fentalin.stubs;

import app.discovery.Device2;
import app.discovery.DeviceServiceProcessor;
import app.discovery.DeviceServices;
import app.discovery.DeviceService;
import app.discovery.DiscoveryServiceClient;
import app.discovery.Endpoint;
import app.discovery.Iface;
import app.discovery.Route;

import channel.SocketServerTransport;

import installservice.InstallClient;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import mdns.InterstitialRetryRunnable;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;

import registry.TransportRegistry;
import transport.WhisperLinkServerTransport;
import transport.WhisperLinkTransport;
import transport2.ConnectionClickListener;
import transport2.DeviceConnection;

public final class StandInFireTvInstallService implements TProcessor {
    public static final String SID = "amzn.wp.install";

    /** Installed packages by name, with their versions. */
    public final Map<String, String> installed = new ConcurrentHashMap<>();
    /** The products whose installation was requested, in order. */
    public final List<String> installRequests = new CopyOnWriteArrayList<>();
    public final Device2 device = new Device2();
    private TServer server;
    private TProcessor deviceManager;
    private JmDNS mdns;

    public StandInFireTvInstallService(String friendlyName) {
        device.uuid = UUID.randomUUID().toString();
        device.friendlyName = friendlyName;
    }

    /**
     * Registers the install service with the registrar and serves it on an ephemeral loopback
     * port; the device then carries the inet route to it.
     */
    public Device2 start() throws TException {
        DeviceConnection<DeviceService, DiscoveryServiceClient> registrar = ConnectionClickListener.getRegistrar();
        try {
            registrar.connect().reregisterLocalService(new Endpoint(SID, 0, (short) 1), Collections.singletonList("inet"));
        } finally {
            registrar.close();
        }
        SocketServerTransport socket = (SocketServerTransport) TransportRegistry.getInstance().getFactory("inet").openServer();
        WhisperLinkServerTransport serverTransport = new WhisperLinkServerTransport(socket, "inet", false);
        serverTransport.listen();
        server = new TSimpleServer(new TServer.Args(serverTransport).processor(this));
        Thread thread = new Thread(server::serve, "StandInFireTvInstallService");
        thread.setDaemon(true);
        thread.start();
        Route route = new Route();
        route.setIpv4(InetAddress.getLoopbackAddress().getHostAddress());
        route.setUnsecurePort(socket.getPort());
        device.putRoute(route, "inet");
        return device;
    }

    /**
     * Also serves the device manager's service exchange and announces the TV over mDNS, as a
     * WhisperLink device does, on this machine's address.
     */
    public Device2 announce() throws TException, IOException {
        DeviceConnection<DeviceService, DiscoveryServiceClient> registrar = ConnectionClickListener.getRegistrar();
        try {
            registrar.connect().reregisterLocalService(new Endpoint(ConnectionClickListener.DEVICE_MANAGER_SID, 0, (short) 1), Collections.singletonList("inet"));
        } finally {
            registrar.close();
        }
        start();
        deviceManager = new DeviceServiceProcessor<>((Iface) Proxy.newProxyInstance(Iface.class.getClassLoader(), new Class<?>[]{Iface.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("exchangeDeviceServices")) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    return new DeviceServices(device, Collections.singletonList(new Endpoint(SID, 0, (short) 1)));
                }));
        mdns = JmDNS.create(InetAddress.getByName(ConnectionClickListener.localHost()), device.uuid);
        Map<String, String> text = new HashMap<>();
        text.put("n", device.friendlyName);
        mdns.registerService(ServiceInfo.create(InterstitialRetryRunnable.SERVICE_TYPE,
                ConnectionClickListener.DEVICE_MANAGER_SID + ":" + device.uuid + ":0:0", device.routes.get("inet").unsecurePort, 0, 0, text));
        return device;
    }

    public void stop() throws IOException {
        if (mdns != null) {
            mdns.close();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Override
    public void process(TProtocol in, TProtocol out) throws TException {
        if (deviceManager != null && ConnectionClickListener.DEVICE_MANAGER_SID.equals(((WhisperLinkTransport) in.getTransport()).serviceInfo.sid)) {
            deviceManager.process(in, out);
            return;
        }
        TMessage msg = in.readMessageBegin();
        String argument = null;
        in.readStructBegin();
        for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
            if (field.id == 1 && field.type == TType.STRING) {
                argument = in.readString();
            } else {
                TProtocolUtil.skip(in, field.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        String result = null;
        String error = null;
        if (InstallClient.GET_PACKAGE_VERSION.equals(msg.name)) {
            // A package that is not installed has no version: the reply carries an empty one.
            result = installed.containsKey(argument) ? installed.get(argument) : "";
        } else if (InstallClient.INSTALL_PACKAGE.equals(msg.name) && argument != null) {
            installRequests.add(argument);
        } else {
            error = "Cannot serve " + msg.name + " (" + argument + ")";
        }
        out.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
        out.writeStructBegin(new TStruct(msg.name + "_result"));
        if (result != null || error != null) {
            out.writeFieldBegin(new TField("result", TType.STRING, (short) (error != null ? 1 : 0)));
            out.writeString(error != null ? error : result);
            out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
        out.getTransport().flush();
    }
}
