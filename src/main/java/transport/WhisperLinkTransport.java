/*
 * Wraps a lower-level ClientTransport with an HTTP/1.0-style handshake. A client writes a POST
 * request line plus headers describing its device and the target service. A server parses them,
 * checks the service and replies with a status line and response headers. openTransport drives the
 * handshake: writeRequestHeaders then readResponseHeaders on the client, readRequestHeaders on the
 * server. After that, reads pass straight to the delegate and writes are batched in a fixed
 * buffer; a server's status and headers go out once, on the first flush or write. The handshake
 * can also set up an associated transport through a factory from TransportRegistry, which is
 * opened and closed along with this one.
 */
package transport;

import channel.SocketTransport;

import app.discovery.Device2;
import app.discovery.DeviceService;
import app.discovery.DiscoveryServiceClient;
import app.discovery.EncryptionType;
import app.discovery.Endpoint;
import app.discovery.Route;

import extras.DeviceExtras;

import org.apache.thrift.protocol.TProtocol;

import registry.TransportRegistry;

import flags.Flags;

import util.ViewFinder;

import transport2.ConnectionClickListener;
import transport2.DeviceConnection;
import transport2.Logger;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.transport.AuthorizationException;
import com.amazon.whisperlink.transport.TWPProtocolException;
import org.apache.thrift.TException;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import wire.ClientTransport;

import org.apache.thrift.transport.TTransportException;

/**
 * Direction is fixed at construction by the client flag, and most methods branch on it. Some
 * fields change meaning by side: on a server, localDevice holds the caller's device once a request
 * has been parsed.
 */
public final class WhisperLinkTransport extends WrappedTransport {
    public String connectionId;
    public HashMap<String, String> responseHeaders;
    /**
     * True until read-side header handling runs; readResponseHeaders clears it so a response is
     * parsed at most once, and readRequestHeaders clears it on the server.
     */
    public boolean firstRead;
    /**
     * Set while the server's status line and headers are unsent; writeResponseHeaders clears it
     * and sets it back only when the peer has already dropped the connection.
     */
    public boolean headersPending;
    /**
     * Id of the associated channel; the client sends it in a request header and a server
     * overwrites it with the id it received, possibly null.
     */
    public String channel;
    public ClientTransport associatedTransport;
    public Endpoint serviceInfo;
    /**
     * -1 means no status chosen yet; a server that reaches writeResponseHeaders with -1 replies
     * 200.
     */
    public int responseCode;
    public StringBuilder requestBuilder;
    public Device2 localDevice;
    public Device2 remoteDevice;
    public Device2 assembledDevice;
    public String clientAppId;
    public String protocol;
    public TProtocol protocolHandler;
    public boolean client;
    public AtomicBoolean opened = new AtomicBoolean();
    public final Object writeLock = new Object();
    /**
     * Holds small writes until flushWriteBuffer sends them; writeBufferLen counts the valid bytes
     * at its front, and both are guarded by writeLock.
     */
    public byte[] writeBuffer;
    public int writeBufferLen;
    public boolean allowChannelHeaders;
    public int connectionVersion;
    public String connectionMetadata;
    public String accountHint;
    public String deviceTypeHint;
    public String serviceHash;
    /**
     * Set from validateHeaders on the server and handed back by it when a token is present and
     * channel headers are allowed.
     */
    public int validationResult;
    /**
     * Shared by every instance and used only to draw connection ids.
     */
    public static Random random = new Random();
    public Object authToken;
    public String channelName;
    public boolean directAppConn;
    public String directAppConnInfo;
    public String localPubKey;
    public String remotePubKey;
    /**
     * -1 means no server read timeout is requested; writeRequestHeaders sends a value only when it
     * differs from -1.
     */
    public int serverReadTimeout = -1;

    public WhisperLinkTransport(ClientTransport delegate, String channel, Endpoint serviceInfo, Device2 localDevice, Device2 remoteDevice, boolean isClient, DismissListener dl, String channelName, String protocol, boolean allowChannelHeaders, String serviceHash, int connectionVersion, String connectionMetadata, String accountHint, String deviceTypeHint) {
        super(delegate);
        this.channel = channel;

        // Save the service endpoint reference.
        this.serviceInfo = serviceInfo;
        // A null endpoint is replaced so later code can read and set sid without null checks; its
        // -1 version is sent as "-1" in the request.
        if (serviceInfo == null) {
            this.serviceInfo = new Endpoint(null, 0, (short) -1);
        }

        // Initialize the transport
        this.protocol = protocol;
        protocolHandler = null;

        // Save the local client device info
        this.localDevice = localDevice;
        // A server starts with an empty device record, which readRequestHeaders fills with the
        // caller's uuid, name, type and version.
        if (localDevice == null) {
            this.localDevice = new Device2();
        }
        // Only a client reports its own app id here; on a server, clientAppId is later taken from
        // the caller's request.
        if (isClient) {
            clientAppId = TransportRegistry.getInstance().getAppId();
        }
        this.remoteDevice = remoteDevice;
        // Save reference to delegate and mark server/client state
        this.delegate = delegate;
        this.client = isClient;
        this.channelName = channelName;
        firstRead = true;
        headersPending = true;
        responseHeaders = null;
        requestBuilder = null;
        opened.set(false);
        responseCode = -1;

        // Conditionally support channel headers
        this.allowChannelHeaders = allowChannelHeaders;

        // Pre-alloc write buffer
        writeBuffer = new byte[1470];
        writeBufferLen = 0;
        // A decimal string in 0..8191, sent to the server and logged on both sides; a server
        // replaces it with the id from the request.
        connectionId = Integer.toString(random.nextInt(8192));
        this.serviceHash = serviceHash;
        this.connectionVersion = connectionVersion;
        this.connectionMetadata = connectionMetadata;
        this.accountHint = accountHint;
        this.deviceTypeHint = deviceTypeHint;
        validationResult = 0;
        assembledDevice = null;
        // The auth token is fetched only when channel headers are disabled and a ClientSession
        // service is registered; a failure is logged and leaves the token null.
        if (!this.allowChannelHeaders) {
            if (TransportRegistry.getInstance().hasService(ClientSession.class)) {
                ClientSession session = TransportRegistry.getInstance().getService(ClientSession.class);
                try {
                    this.authToken = session.getRequest();
                } catch (TTransportException e) {
                    Logger.error("TWhisperLinkTransport", "Error getting authToken", e);
                }
            }
        }
        Logger.info("TWhisperLinkTransport", new StringBuilder("Created TWhisperLinkTransport.  Token?").append(
                Boolean.toString(authToken != null)).toString(), null);
    }

    /**
     * Emits "key:value" plus CRLF. Null values are skipped, and values containing CRLF are logged
     * and dropped, since they would split into extra header lines.
     */
    public static void appendHeader(StringBuilder builder, String k, String v) {
        if (v == null) {
            return;
        }
        int n = v.indexOf("\r\n");
        if (n != -1) {
            Logger.error("TWhisperLinkTransport", "Attempted inserting invalid header (contains CRLF)- " + k + ":" + v, null);
            return;
        }
        builder.append(k).append(":").append(v).append("\r\n");
    }

    /**
     * Asks the registrar connection for the services of the local device and scans them for an sid
     * equal to s. No match throws; a match must also pass checkEncryptionAllowed. The registrar
     * connection is closed in every case.
     */
    public static void checkServiceExists(String s) throws TException {
        DeviceConnection<DeviceService, DiscoveryServiceClient> connection = ConnectionClickListener.getRegistrar();
        try {
            Iterator<Endpoint> iterator = connection.connect().getServicesForDevice(ConnectionClickListener.getLocalDevice()).iterator();
            Endpoint w;
            do {
                if (!iterator.hasNext()) {
                    throw new TTransportException("Verification failed. Service not found:" + s);
                }
                w = iterator.next();
            } while (!s.equals(w.sid));

            checkEncryptionAllowed(w);
        } finally {
            connection.close();
        }
    }

    /**
     * Maps a response status to a WPTException code: 503 gives 1002, and 506 or 507 give 1013. Any
     * status not listed, such as 302, keeps code -1 with the unknown-error message.
     */
    public static WPTException fromHttpStatus(final int n) {
        int code = -1;
        String errorMessage;
        if (n == 400) {
            code = 650;
            errorMessage = "Sever unable to parse connection request";
        } else if (n == 501) {
            code = 605;
            errorMessage = "Server unable to use specified connection protocols";
        } else if (n == 503) {
            code = 1002;
            errorMessage = "Server busy. Doesn't accept new connections";
        } else if (n == 504) {
            code = 1001;
            errorMessage = "WP Core busy. Doesn't accept new connections";
        } else if (n == 404) {
            code = 1003;
            errorMessage = "Remote service can't be found or started.";
        } else if (n == 500) {
            code = 1004;
            errorMessage = "Remote service internal error";
        } else if (n == 401) {
            code = 1005;
            errorMessage = "Remote device authentication error";
        } else if (n == 505) {
            code = 1008;
            errorMessage = "Caller device can't be found on remote device";
        } else if (n == 506 || n == 507) {
            code = 1013;
            errorMessage = "Failed to get direct application connection";
        } else {
            errorMessage = "Unknown error returned from server";
        }
        return new WPTException(code, errorMessage);
    }

    // Parses "key: value\r\n" header lines starting at the given offset into the map
    public static void parseHeaders(HashMap<String, String> dictionary, String s, final int n) {
        // State 0 skips spaces before a key, 1 reads the key up to ':', 2 skips spaces before the
        // value, 3 reads the value up to CR, and 4 waits for LF after CR. Trace for "a:
        // b\r\nc:\r\n": key a, the value starts at b, and CR stores a=b; then key c, where CR
        // right after the colon stores c as an empty string. Keys and values are not trimmed on
        // their right.
        int state = 0;
        int start = 0;
        String key = null;
        for (int i = n; i < s.length(); ++i) {
            final char ch = s.charAt(i);
            switch (state) {
                case 0: {
                    if (ch != ' ') {
                        start = i;
                        state = 1;
                    }
                    break;
                }
                case 1: {
                    if (ch == ':') {
                        key = s.substring(start, i);
                        start = -1;
                        state = 2;
                    }
                    break;
                }
                case 2: {
                    if (ch != '\r') {
                        if (ch != ' ') {
                            start = i;
                            state = 3;
                        }
                    } else {
                        dictionary.put(key, "");
                        state = 4;
                    }
                    break;
                }
                case 3: {
                    if (ch == '\r') {
                        dictionary.put(key, s.substring(start, i));
                        state = 4;
                    }
                    break;
                }
                case 4: {
                    // The LF ends the line only when it directly follows the CR, which returns the
                    // parser to looking for a key.
                    if (ch == '\n' && s.charAt(i - 1) == '\r') {
                        state = 0;
                        start = -1;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Throws when the endpoint's security value carries the external-encryption flag; both
     * checkServiceExists and writeRequestHeaders run it before a connection proceeds.
     */
    public static void checkEncryptionAllowed(final Endpoint service) throws TException {
        if (Flags.hasFlag(service.security, EncryptionType.EXTERNAL_ENCRYPTION)) {
            throw new TTransportException(new StringBuilder("Cannot allow service requiring encryption over unsecure port.  Service:").append(service.sid).toString());
        }
    }

    @Override
    public final boolean isOpen() {
        // Both the handshake flag and the delegate must be open; openTransport sets the flag only
        // after the request step succeeds.
        return this.opened.get() && this.delegate.isOpen();
    }

    @Override
    public final void open() throws TTransportException {
        this.openTransport();
    }

    @Override
    public final void close() {
        // Closing a transport that was never opened, or whose delegate is already closed, does
        // nothing and logs nothing.
        if (!this.isOpen()) {
            return;
        }
        try {
            // Flushing first sends any pending server status and buffered bytes. A flush failure
            // is only logged, and the associated transport and delegate are still closed in the
            // finally block.
            this.flush();
        } catch (TTransportException ex) {
            Logger.error("TWhisperLinkTransport", "Exception when flushing", ex);
        } finally {
            if (this.associatedTransport != null) {
                this.associatedTransport.close();
            }
            this.delegate.close();
        }
        final String[] args = new String[5];
        args[0] = this.serviceInfo.sid;
        String uuid;
        // remoteDevice may be null, so the log shows "null" as its uuid.
        if (remoteDevice == null) {
            uuid = "null";
        } else {
            uuid = remoteDevice.uuid;
        }
        args[1] = uuid;
        args[2] = String.valueOf(this.client);
        args[3] = this.connectionId;
        args[4] = this.channelName;
        Logger.debug("TWhisperLinkTransport", String.format("Closing connection for Service: %s on Device %s isClient: %s Connection Id: %s Channel: %s", args), null);
   }

    @Override
    public final void flush() throws TTransportException {
        // On a server, the status and headers must precede any payload; false means the peer is
        // gone, so the buffered bytes are not sent.
        if (!this.writeResponseHeaders()) {
            return;
        }
        // Buffered bytes reach the delegate before its own flush.
        this.flushWriteBuffer();
        if (this.delegate.isOpen()) {
            try {
                this.delegate.flush();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public final String getCallerAppId() {
        // On a client this is its own id from the registry; on a server it is the caller's app id
        // header, or null if absent.
        return this.clientAppId;
    }

    @Override
    public final String getInfo() {
        return this.delegate.getInfo();
    }

    @Override
    public final int read(final byte[] b, final int off, int n) throws TTransportException {
        // Each read first runs readResponseHeaders. That throws NOT_OPEN if the transport is not
        // open and otherwise parses the response only on the first call.
        this.readResponseHeaders();
        n = this.delegate.read(b, off, n);
        return n;
    }

    @Override
    public final int readSome(final byte[] b, final int off) throws TTransportException {
        // Same header step as read, then the delegate supplies the bytes.
        this.readResponseHeaders();
        return this.delegate.readSome(b, off);
    }

    @Override
    public final void write(final byte[] array, final int n, final int n2) throws TTransportException {
        // Writing while not open is only logged; the bytes still go through the header and
        // buffering steps.
        if (!this.isOpen()) {
            Logger.debug("TWhisperLinkTransport", "Transport not open, and writing", null);
        }
        // On a server, the first write sends the status line and headers first; false means the
        // peer dropped the connection and this write is discarded.
        if (!this.writeResponseHeaders()) {
            return;
        }
        final Object writeLock = this.writeLock;
        synchronized (writeLock) {
            // Example: with 1000 bytes buffered, a 600-byte write would pass 1470 in total, so the
            // 1000 are sent first and the 600 copied in. A 2000-byte write flushes the buffer and
            // then goes straight to the delegate, which keeps byte order.
            if (n2 > 1470) {
                this.flushWriteBuffer();
                this.delegate.write(array, n, n2);
            } else {
                if (this.writeBufferLen + n2 > 1470) {
                    this.flushWriteBuffer();
                }
                System.arraycopy(array, n, this.writeBuffer, this.writeBufferLen, n2);
                this.writeBufferLen += n2;
            }
        }
    }

    public final void readResponseHeaders() throws TTransportException {
        // Type 1 is the Thrift NOT_OPEN type.
        if (!this.isOpen()) {
            throw new TTransportException(1);
        }
        // Only the first call does any work; on a server it just clears the flag, since parsing is
        // for clients.
        if (!this.firstRead) {
            return;
        }
        this.firstRead = false;
        if (this.client) {
            this.responseHeaders = new HashMap<String, String>();
            String headerStr;
            try {
                ClientTransport delegate = this.delegate;
                // Headers must be read from the raw layer, so a nested instance of this class is
                // refused.
                if (delegate instanceof WhisperLinkTransport) {
                    throw new org.apache.thrift.TException("Must use base layer transport for reading and writing response headers");
                }
                // HttpResponseProtocol returns the whole response header block as one string.
                final HttpResponseProtocol sp = new HttpResponseProtocol(delegate);
                headerStr = sp.readString();
            } catch (TWPProtocolException ex) {
                Logger.error("TWhisperLinkTransport", new StringBuilder("Failed reading response header in HTTP. First byte: ").append(ex.a).toString(), null);
                throw new TTransportException(ex);
            } catch (WPTException ex3) {
                throw ex3;
            } catch (TTransportException ex2) {
                throw ex2;
            } catch (TException ex4) {
                throw new TTransportException(ex4);
            }
            // 400 is kept when the reply does not start with "HTTP/" or has no space after the
            // version. Such replies end as fromHttpStatus(400), code 650.
            int respCode = 400;
            if (headerStr.startsWith("HTTP/")) {
                // Trace for "HTTP/1.0 200 OK\r\n...": the space after the version is at index 8,
                // the code starts at 9 and runs to the space at 12, giving 200.
                final int firstLine = headerStr.indexOf(32, 5);
                if (firstLine != -1) {
                    final int codeStart = firstLine + 1;
                    boolean codeParsed = true;
                    // If no space, CR or LF follows the code, the loop ends without parsing and
                    // 400 stays.
                    for (int codeEnd = codeStart; codeEnd < headerStr.length(); ++codeEnd) {
                        final char ch = headerStr.charAt(codeEnd);
                        if (ch == ' ' || ch == '\r' || ch == '\n') {
                            try {
                                int code = Integer.parseInt(headerStr.substring(codeStart, codeEnd));
                                if (code != -1) {
                                    respCode = code;
                                }
                                else {
                                    Logger.error("TWhisperLinkTransport", "Invalid response code in response header.", null);
                                }
                            }
                            catch (NumberFormatException ex6) {
                                Logger.error("TWhisperLinkTransport", new StringBuilder("Failed to parse int!! :").append(headerStr.substring(codeStart, codeEnd)).toString(), null);
                                codeParsed = false;
                            }
                            break;
                        }
                    }
                    // The header lines are only read when the status code could be parsed
                    if (codeParsed) {
                        // The search starts at the first space, so it finds the CRLF ending the
                        // status line; in the trace above it sits at 15 and headers start at 17.
                        final int headerStart = headerStr.indexOf("\r\n", firstLine);
                        if (headerStart == -1) {
                            throw new WPTException(604, "Invalid header format.");
                        }
                        final int headerOffset = headerStart + 2;
                        parseHeaders(this.responseHeaders, headerStr, headerOffset);
                    }
                }
            }
            this.responseCode = respCode;
            Logger.info("TWhisperLinkTransport", new StringBuilder("First read of Client. Resp=").append(this.responseCode).append(", remote?").append(this.delegate instanceof SocketTransport).toString(), null);
            // Any status other than 200 becomes a WPTException, after the headers have already
            // been parsed and stored.
            if (this.responseCode != 200) {
                throw fromHttpStatus(this.responseCode);
            }
            // A server answers an associated-channel request with a port header. The client then
            // asks the channel's factory for a named route and creates a client transport to it,
            // which openTransport opens afterwards.
            if (this.channel != null) {
                final String assTrans = this.responseHeaders.get("x-amzn-assoc-trans-port");
                if (!ViewFinder.isEmpty(assTrans)) {
                    final String assocTransportId = this.channel;
                    final TransportFactory tf = TransportRegistry.getInstance().getFactory(assocTransportId);
                    if (tf == null) {
                        throw new TTransportException("Could not find factory for channel :" + assocTransportId);
                    }
                    final Route assocRoute = tf.openNamed(assTrans);
                    Logger.info("TTransportManager", "Route obtained from channel :" + assocTransportId + " is :" + assocRoute, null);

                    final TransportConfig.Builder configBuilder = new TransportConfig.Builder();
                    configBuilder.endpoint = assocRoute;
                    // Port and timeout of 0 are passed as they are; the route carries the
                    // destination.
                    configBuilder.port = 0;
                    configBuilder.timeoutMillis = 0;

                    final ClientTransport assocTransport = tf.openClient(new TransportConfig(
                        configBuilder)
                    );
                    if (assocTransport == null) {
                        throw new TTransportException("Could not create transport for channel :" + assocTransportId);
                    }
                    this.associatedTransport = assocTransport;
                    Logger.debug("TWhisperLinkTransport", new StringBuilder("Response associated transport info :").append(assTrans).append(". Associated transport :").append(this.associatedTransport).toString(), null);
                }
            }
            // Only a client that asked for a direct application connection reads its info header;
            // an empty or absent value leaves directAppConnInfo unchanged.
            if (this.directAppConn) {
                final String tmp = this.responseHeaders.get("x-amzn-app-conn-info");
                if (!ViewFinder.isEmpty(tmp)) {
                    this.directAppConnInfo = tmp;
                    Logger.debug("TWhisperLinkTransport", new StringBuilder("Response got for the direct application connection: ").append(this.directAppConnInfo).toString(), null);
                }
            }
        }
    }

    /**
     * Synchronized so concurrent flush and write calls send the header block only once.
     */
    public final synchronized boolean writeResponseHeaders() throws TTransportException {
        if (!this.headersPending) {
            return true;
        }
        this.headersPending = false;
        // Clients send nothing here; their headers went out in writeRequestHeaders.
        if (this.client) {
            return true;
        }
        if (this.responseCode == -1) {
            this.responseCode = 200;
        }
        // With the default code and no headers, the result is "HTTP/1.0 200 OK\r\n\r\n"; any other
        // code is followed by "Fail".
        final StringBuilder sb = new StringBuilder(256);
        sb.append("HTTP/");
        sb.append("1.0");
        sb.append(' ');
        sb.append(this.responseCode);
        sb.append(' ');
        sb.append((this.responseCode == 200) ? "OK" : "Fail");
        sb.append('\r');
        sb.append('\n');
        // Headers are written in HashMap order; on a server this map is filled by
        // readRequestHeaders, for example with the associated port.
        if (this.responseHeaders != null && this.responseHeaders.size() != 0) {
            final Set<Map.Entry<String, String>> entrySet = (Set<Map.Entry<String, String>>) this.responseHeaders.entrySet();
            final Iterator iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                final Map.Entry next = (Map.Entry)iterator.next();
                sb.append((String)next.getKey());
                sb.append(':');
                sb.append((String)next.getValue());
                sb.append('\r');
                sb.append('\n');
            }
        }
        sb.append('\r').append('\n');
        try {
            ClientTransport delegate = this.delegate;
            if (delegate instanceof WhisperLinkTransport) {
                throw new org.apache.thrift.TException("Must use base layer transport for reading and writing response headers");
            }
            final String s = sb.toString();
            try {
                // The limit is checked in chars before UTF-8 encoding, so the byte count can be
                // larger than 8192.
                if (s.length() > 8192) {
                    throw new org.apache.thrift.TException("String write contains more than max chars. Size:" + s.length() + ". Max:8192");
                }
                final byte[] bytes = s.getBytes("UTF-8");
                delegate.write(bytes, 0, bytes.length);
            } catch (UnsupportedEncodingException e1) {
                throw new org.apache.thrift.TException("JVM does not support UTF-8");
            }
            // Flushed at once so the status reaches the peer before any later payload is buffered.
            this.delegate.flush();
        } catch (TTransportException ex) {
            // Types 0 and 1 are Thrift UNKNOWN and NOT_OPEN, taken as the peer having left.
            // headersPending is set again so a later call retries, and false tells flush and write
            // to skip their data. Other types are rethrown.
            final int type = ex.getType();
            if (type != 0 && type != 1) {
                throw ex;
            }
            Logger.info("TWhisperLinkTransport", "Unable to write accept message back to client. This is a normal condition if client sent a one-way communication and dropped the connection.", null);
            this.headersPending = true;
            return false;
        } catch (TException ex2) {
            throw new TTransportException(ex2);
        }
        return true;
    }

    /**
     * Client half of the handshake, run from openTransport before opened is set.
     */
    public final void writeRequestHeaders() throws UnsupportedEncodingException, TException {
        (this.requestBuilder = new StringBuilder()).append("POST ");
        this.requestBuilder.append("/whisperlink ");
        requestBuilder.append("HTTP/").append("1.0");
        requestBuilder.append("\r\n");
        // appendHeader drops null values, so absent device or service fields are simply left out.
        appendHeader(this.requestBuilder, "x-amzn-dev-uuid", this.localDevice.uuid);
        appendHeader(this.requestBuilder, "x-amzn-dev-name", this.localDevice.friendlyName);
        appendHeader(this.requestBuilder, "x-amzn-dev-type", String.valueOf(this.localDevice.deviceType));
        appendHeader(this.requestBuilder, "x-amzn-dev-version", String.valueOf(this.localDevice.extProtocolVersion));
        appendHeader(this.requestBuilder, "x-amzn-cli-app-id", this.clientAppId);
        appendHeader(this.requestBuilder, "x-amzn-svc-uuid", this.serviceInfo.sid);
        appendHeader(this.requestBuilder, "x-amzn-svc-version", Short.toString(this.serviceInfo.version));
        // "bp" is left out like null; the server then keeps its own protocol and creates no
        // protocol handler.
        if (this.protocol != null && !"bp".equals(this.protocol)) {
            appendHeader(this.requestBuilder, "x-amzn-protocol", this.protocol);
        }
        // The session's name string is appended raw, bypassing appendHeader's CRLF check, so it
        // must already be complete header lines.
        if (this.authToken != null && TransportRegistry.getInstance().hasService(ClientSession.class)) {
            ClientSession session = TransportRegistry.getInstance().getService(ClientSession.class);
            String headerStr = session.getName();
            Logger.info("TWhisperLinkTransport", "Extra Headers added", null);
            this.requestBuilder.append(headerStr);
        }

        // The key headers are sent only as a pair; a server adopts them only when both are
        // non-empty and channel headers are allowed.
        if (!ViewFinder.isEmpty(this.localPubKey) && !ViewFinder.isEmpty(this.remotePubKey)) {
            appendHeader(this.requestBuilder, "x-amzn-loc-pub-key", this.localPubKey);
            appendHeader(this.requestBuilder, "x-amzn-rem-pub-key", this.remotePubKey);
        }
        if (this.channelName != null) {
            appendHeader(this.requestBuilder, "x-amzn-channel", this.channelName);
        }
        if (this.channel != null) {
            appendHeader(this.requestBuilder, "x-amzn-assoc-trans-id", this.channel);
        }

        // Connection id, version, metadata, service hash and the two hints feed the server's
        // assembleDevice; null ones are omitted.
        appendHeader(this.requestBuilder, "x-amzn-connection-id", this.connectionId);
        appendHeader(this.requestBuilder, "x-amzn-connection-version", String.valueOf(this.connectionVersion));
        appendHeader(this.requestBuilder, "x-amzn-connection-metadata", this.connectionMetadata);
        appendHeader(this.requestBuilder, "x-amzn-svc-hash", this.serviceHash);
        appendHeader(this.requestBuilder, "x-amzn-account-hint", this.accountHint);
        appendHeader(this.requestBuilder, "x-amzn-amzn-dev-type", this.deviceTypeHint);

        if (this.directAppConn) {
            appendHeader(this.requestBuilder, "x-amzn-app-conn", new Boolean(true).toString());
        }
        // A server applies a positive value as its socket read timeout.
        if (this.serverReadTimeout != -1) {
            appendHeader(this.requestBuilder, "x-amzn-ser-read-timeout", Integer.toString(this.serverReadTimeout));
        }
        String uuid;
        if (remoteDevice == null) {
            uuid = "null";
        } else {
            uuid = remoteDevice.uuid;
        }
        final String[] args = {this.serviceInfo.sid, this.connectionId, this.channelName, uuid};
        Logger.debug("TWhisperLinkTransport", String.format("Initiating connection to Service: %s Connection Id: %s Channel: %s on Device: %s", args), null);
        // The empty line ends the header block.
        this.requestBuilder.append("\r\n");
        // Encryption is checked after building but before any byte is written, so a rejected
        // service leaves the delegate untouched.
        checkEncryptionAllowed(this.serviceInfo);
        ClientTransport delegate = this.delegate;
        if (delegate instanceof WhisperLinkTransport) {
            throw new org.apache.thrift.TException("Must use base layer transport for reading and writing connection headers");
        }
        String s = requestBuilder.toString();
        try {
            // The same 8192-character limit as in writeResponseHeaders, checked in chars.
            if (s.length() > 8192) {
                throw new org.apache.thrift.TException("String write contains more than max chars. Size:" + s.length() + ". Max:8192");
            }
            final byte[] bytes = s.getBytes("UTF-8");
            delegate.write(bytes, 0, bytes.length);
        } catch (UnsupportedEncodingException e2) {
            throw new org.apache.thrift.TException("JVM does not support UTF-8");
        }

        this.delegate.flush();
        Logger.info("TWhisperLinkTransport", "headers written", null);
    }

    /**
     * Builds and caches a device record for the connected peer from fields set by
     * readRequestHeaders; later calls return the same object. It throws IllegalStateException when
     * uuid is null, which is the case before a server has parsed a request.
     */
    public final Device2 assembleDevice() {
        if (this.assembledDevice == null) {
            if (this.localDevice.uuid == null) {
                throw new IllegalStateException("Cannot assemble device with a null UUID");
            }
            this.assembledDevice = new Device2();
            this.assembledDevice.uuid = this.localDevice.uuid;
            this.assembledDevice.accountHint = this.accountHint;
            this.assembledDevice.friendlyName = this.localDevice.friendlyName;
            this.assembledDevice.setExtProtocolVersion(this.localDevice.extProtocolVersion);
            // An empty service hash means the caller sent no connection-info headers, or they were
            // cleared on a bad version. Then only uuid, account hint, name and version are filled.
            if (ViewFinder.isEmpty(this.serviceHash)) {
                Logger.info("TWhisperLinkTransport", "Connection from an older device. Cannot assemble device from header", null);
            } else {
                // Routes are set only when the channel has a factory; if its lookup returns null
                // the map is left empty.
                final TransportFactory factory = TransportRegistry.getInstance().getFactory(this.channelName);
                if (factory != null) {
                    final Route r = factory.lookup(this.connectionMetadata, this.delegate);
                    final HashMap<String, Route> routeMap = new HashMap<>();
                    if (r != null) {
                        routeMap.put(this.channelName, r);
                    }
                    this.assembledDevice.routes = routeMap;
                }
                this.assembledDevice.setDeviceType(this.localDevice.deviceType);
                // DeviceExtras.apply receives the device-type hint, which may be null.
                DeviceExtras.apply(this.assembledDevice, this.deviceTypeHint);
            }
        }
        return this.assembledDevice;
    }

    /**
     * Opens the delegate if needed. Then the client writes its request or the server reads one.
     * opened is set only after that step succeeds, so a failure leaves it false.
     */
    public final void openTransport() throws TTransportException {
        if (!this.delegate.isOpen()) {
            this.delegate.open();
        }
        // Further calls after a completed handshake only reopen a closed delegate.
        if (this.opened.get()) {
            return;
        }
        if (this.client) {
            try {
                this.writeRequestHeaders();
            } catch (UnsupportedEncodingException ex) {
                throw new TTransportException(ex);
            } catch (WPTException ex4) {
                throw ex4;
            } catch (TException ex2) {
                Logger.warn("TWhisperLinkTransport", "Open Failure", ex2);
                throw new TTransportException(ex2);
            }
        } else {
            try {
                this.readRequestHeaders();
            } catch (WPTException ex5) {
                throw ex5;
            } catch (TException ex3) {
                Logger.error("TWhisperLinkTransport", "Server open error", ex3);
                throw new TTransportException(ex3);
            }
        }
        // Set before readResponseHeaders, which throws NOT_OPEN unless isOpen is true.
        this.opened.set(true);
        if (this.client) {
            this.readResponseHeaders();
            // The associated transport created while reading the response is opened only once the
            // status was 200.
            if (this.associatedTransport != null) {
                this.associatedTransport.open();
            }
        }
    }

    /**
     * Server half of the handshake. Each rejection sets responseCode and calls
     * writeResponseHeaders before throwing, so the client gets a status such as 400, 401 or 501.
     * The code must be set first, because the header block is sent only once.
     */
    public final void readRequestHeaders() throws TException {
        final HashMap<String, String> hashMap = new HashMap<String, String>(10);
        String headerStr;
        try {
            ClientTransport delegate = this.delegate;
            if (delegate instanceof WhisperLinkTransport) {
                throw new org.apache.thrift.TException("Must use base layer transport for reading and writing connection headers");
            }
            final HttpRequestProtocol rp = new HttpRequestProtocol(delegate);
            headerStr = rp.readString();
            // Cleared so later reads on the server skip the response-header step.
            this.firstRead = false;
        }
        catch (TWPProtocolException ex2) {
            // A malformed request is answered with 400 before failing.
            this.responseCode = 400;
            this.writeResponseHeaders();
            throw new TTransportException(ex2);
        } catch (TTransportException ex) {
            // End of file is the peer closing before it sent the request and is reported as code
            // 699. All other transport errors are rewrapped.
            if (ex.getType() != TTransportException.END_OF_FILE) {
                throw new TTransportException(ex);
            }
            throw new WPTException(699, "Remote side has terminated connection prematurely");
        } catch (TException ex4) {
            throw new TTransportException(ex4);
        }
        // Without the request-line prefix nothing is parsed, every field stays null, and the
        // request ends below as 400 with code 650.
        int headerStart = headerStr.indexOf("POST /whisperlink ");
        String serviceName = null, uuid = null, deviceType = null, assocTransId = null, deviceName = null, localPubKey = null, remotePubKey = null;
        String deviceVersion = null, channelName = null, protocol = null, directAppConnInfo = null, connVersion = null, serverReadTimeoutStr = null;
        if (headerStart != -1 && (headerStart += "POST /whisperlink ".length()) != -1) {
            // Headers start after the CRLF that ends the request line.
            int headerEnd = headerStr.indexOf("\r\n", headerStart);
            if (headerEnd == -1) {
                throw new WPTException(604, "Invalid header format.");
            }
            headerEnd += 2;
            parseHeaders(hashMap, headerStr, headerEnd);
            // The server adopts the client's connection id; if the header is absent the id becomes
            // null.
            this.connectionId = hashMap.get("x-amzn-connection-id");
            Logger.debug("TWhisperLinkTransport", String.format("Incoming connection from Device: %s to Service: %s  Connection Id: %s Channel: %s", hashMap.get("x-amzn-dev-uuid"), hashMap.get("x-amzn-svc-uuid"), this.connectionId, hashMap.get("x-amzn-channel")), null);
            try {
                // Any validation failure is answered with 401, then the original exception is
                // rethrown.
                this.validationResult = validateHeaders(hashMap);
            }
            catch (Exception ex3) {
                Logger.warn("TWhisperLinkTransport", "Exception validating headers:", ex3);
                this.responseCode = 401;
                this.writeResponseHeaders();
                throw ex3;
            }
            serviceName = hashMap.get("x-amzn-svc-uuid");
            deviceName = hashMap.get("x-amzn-dev-name");
            uuid = hashMap.get("x-amzn-dev-uuid");
            deviceType = hashMap.get("x-amzn-dev-type");
            deviceVersion = hashMap.get("x-amzn-dev-version");
            this.clientAppId = hashMap.get("x-amzn-cli-app-id");
            channelName = hashMap.get("x-amzn-channel");
            localPubKey = hashMap.get("x-amzn-loc-pub-key");
            remotePubKey = hashMap.get("x-amzn-rem-pub-key");
            protocol = hashMap.get("x-amzn-protocol");
            assocTransId = hashMap.get("x-amzn-assoc-trans-id");
            this.serviceHash = hashMap.get("x-amzn-svc-hash");
            this.connectionMetadata = hashMap.get("x-amzn-connection-metadata");
            this.accountHint = hashMap.get("x-amzn-account-hint");
            this.deviceTypeHint = hashMap.get("x-amzn-amzn-dev-type");
            directAppConnInfo = hashMap.get("x-amzn-app-conn");
            connVersion = hashMap.get("x-amzn-connection-version");
            serverReadTimeoutStr = hashMap.get("x-amzn-ser-read-timeout");
            // The connection-info fields are kept only when the version header, if present, is a
            // valid integer. Otherwise hash, metadata and both hints are cleared, which sends
            // assembleDevice down its reduced path.
            if (connVersion != null) {
                try {
                    this.connectionVersion = Integer.valueOf(connVersion);
                }
                catch (NumberFormatException nfe) {
                    Logger.error("TWhisperLinkTransport", new StringBuilder("Could not parse Connection Info Version. Info from this connection will not be used :").append(nfe.getMessage()).toString(), null);
                    this.serviceHash = null;
                    this.connectionMetadata = null;
                    this.accountHint = null;
                    this.deviceTypeHint = null;
                }
            }

            if (serverReadTimeoutStr != null) {
                try {
                    int rt = Integer.valueOf(serverReadTimeoutStr);
                    // -1 and positive values are accepted, while 0 and other negatives are logged
                    // and ignored. A positive value is applied only when the delegate is a
                    // SocketTransport, setting both its readTimeout field and the socket timeout
                    // in milliseconds.
                    if (rt != -1 && rt <= 0) {
                        Logger.warn("TWhisperLinkTransport", "Ignoring invalid serverReadTimeoutStr=" + serverReadTimeoutStr, null);
                    } else if (!client && rt != -1 && this.delegate instanceof SocketTransport) {
                        Logger.debug("TWhisperLinkTransport", "Setting the read timeout on server: " + rt, null);
                        SocketTransport socketTransport = (SocketTransport) this.delegate;
                        socketTransport.readTimeout = rt;
                        try {
                            socketTransport.socket.setSoTimeout(rt);
                        } catch (SocketException e) {
                            e.printStackTrace();
                        }
                    }
                }
                catch (NumberFormatException nfe2) {
                    Logger.warn("TWhisperLinkTransport", "Ignoring invalid serverReadTimeoutStr=" + serverReadTimeoutStr, null);
                }
            }
        }

        // These four headers are required; missing any one answers 400 and throws WPTException 650
        // naming the connection id.
        if (serviceName == null || deviceName == null || uuid == null || deviceType == null) {
            this.responseCode = 400;
            this.writeResponseHeaders();
            throw new WPTException(650, String.format("Bad request for Connection Id: %s", this.connectionId));
        }

        final StringBuilder msgBuilder = new StringBuilder("Connection accepted for: sid: ").append(serviceName).append(" UUID: ").append(uuid).append(" APPID: ");
        msgBuilder.append(this.clientAppId).append(" Device Type: ").append(deviceType).append(" Connection Id: ");
        Logger.debug("TWhisperLinkTransport", msgBuilder.append(this.connectionId).append(" Channel: ").append(channelName).toString(), null);

        try {
            // The requested service must be registered on this device and must not require
            // external encryption; otherwise the reply is 401.
            checkServiceExists(serviceName);
        }
        catch (Exception ex4) {
            this.responseCode = 401;
            this.writeResponseHeaders();
            throw ex4;
        }

        // Set before the optional steps below; of those, only the protocol check replaces it.
        this.responseCode = 200;
        this.serviceInfo.sid = serviceName;
        // The caller's identity goes into localDevice, which assembleDevice reads.
        this.localDevice.uuid = uuid;
        this.localDevice.friendlyName = deviceName;
        // deviceType must be an integer string; deviceVersion is applied only when present.
        this.localDevice.setDeviceType(Integer.parseInt(deviceType));
        if (deviceVersion != null) {
            this.localDevice.setExtProtocolVersion(Integer.parseInt(deviceVersion));
        }
        this.channel = assocTransId;
        // For an associated-channel request, the server opens a client transport from that
        // channel's factory and asks the factory for its address. A non-empty address is sent back
        // to the client in the associated port header by writeResponseHeaders.
        if (assocTransId != null) {
            final TransportFactory tf = TransportRegistry.getInstance().getFactory(assocTransId);
            if (tf == null) {
                throw new TTransportException("Could not find factory for channel :" + assocTransId);
            }

            final TransportConfig.Builder configBuilder = new TransportConfig.Builder();
            configBuilder.port = 0;
            configBuilder.timeoutMillis = 0;
            final ClientTransport assocTransport = tf.openClient(new TransportConfig(
                    configBuilder));
            if (assocTransport == null) {
                throw new TTransportException("Could not create transport for channel :" + assocTransId);
            }
            assocTransport.open();
            final String retVal = tf.getAddress(assocTransport);
            if (retVal == null) {
                throw new TTransportException("Could not create connection info for channel :" + assocTransId);
            }
            this.associatedTransport = assocTransport;
            Logger.debug("TWhisperLinkTransport", new StringBuilder("Associated transport requested :").append(assocTransId).append(". Associated transport :").append(this.associatedTransport).append(": string :").append(retVal).toString(), null);
            if (!ViewFinder.isEmpty(retVal)) {
                if (this.responseHeaders == null) {
                    this.responseHeaders = new HashMap<String, String>(1);
                }
                this.responseHeaders.put("x-amzn-assoc-trans-port", retVal);
            }
        }
        // A requested protocol replaces the one from construction; if
        // ConnectionClickListener.createProtocol returns null, the server answers 501 and throws
        // 605.
        if (protocol != null) {
            this.protocol = protocol;
            this.protocolHandler = ConnectionClickListener.createProtocol(protocol, this);
            if (this.protocolHandler == null) {
                this.responseCode = 501;
                this.writeResponseHeaders();
                throw new WPTException(605, new StringBuilder("Unsupported Protocol: ").append(this.protocol).toString());
            }
        }
        // The caller's channel name and public keys are adopted only when channel headers are
        // allowed, and the keys only as a pair of non-empty values.
        if (this.allowChannelHeaders) {
            if (!ViewFinder.isEmpty(channelName)) {
                this.channelName = channelName;
            }
            if (!ViewFinder.isEmpty(localPubKey) && !ViewFinder.isEmpty(remotePubKey)) {
                this.localPubKey = localPubKey;
                this.remotePubKey = remotePubKey;
            }
        }
        // Any value other than "true", ignoring case, turns direct application connection off.
        if (directAppConnInfo != null) {
            this.directAppConn = Boolean.parseBoolean(directAppConnInfo);
        }
   }

    /**
     * Checks the service id, device uuid and version, and returns 0 when no ClientSession service
     * is registered. With such a service, it returns the stored validationResult only when an auth
     * token exists and channel headers are allowed. In every other case it calls the session's
     * getState and getHandshake, records a counter and throws AuthorizationException.
     */
    public final int validateHeaders(final HashMap<String, String> hashMap) throws TException {
        final String svcUuid = hashMap.get("x-amzn-svc-uuid");
        if (svcUuid == null) {
            throw new WPTException(602, "Invalid ServiceID in header");
        }
        final String devUuid = hashMap.get("x-amzn-dev-uuid");
        if (devUuid == null) {
            throw new WPTException(603, "Invalid Device UUID in header");
        }
        // The version header is optional but must fit a short when present; "70000" fails with
        // 601.
        if (hashMap.containsKey("x-amzn-svc-version")) {
            try {
                Short.valueOf(hashMap.get("x-amzn-svc-version"));
            } catch (NumberFormatException ex) {
                throw new WPTException(601, "Invalid version in header");
            }
        }
        final String channelName = hashMap.get("x-amzn-channel");
        // Adopts the channel name here too, so it is set before the log line and the later checks.
        if (!ViewFinder.isEmpty(channelName) && this.allowChannelHeaders) {
            this.channelName = channelName;
        }
        Logger.info("TWhisperLinkTransport", new StringBuilder("validateHeaders channel:").append(this.channelName).append(";delegate:").append(this.delegate).toString(), null);
        if (TransportRegistry.getInstance().hasService(ClientSession.class)) {
            if (this.authToken != null) {
                if (this.allowChannelHeaders) {
                    return this.validationResult;
                }
            }
            ClientSession session = TransportRegistry.getInstance().getService(ClientSession.class);
            session.getState();
            session.getHandshake();
            Logger.record(null, "TOKEN_VALIDATION_RESULT_NULL", Logger.Metric.Type.COUNTER, 1.0);
            Logger.warn("TWhisperLinkTransport", "checkToken returned null result. Responding back with UNAUTHORIZED failure.", null);
            throw new AuthorizationException();
        }
        return 0;
    }

    /**
     * Sends the buffered bytes under writeLock and starts a fresh array rather than reusing the
     * old one; an empty buffer sends nothing.
     */
    public final void flushWriteBuffer() throws TTransportException {
        synchronized (this.writeLock) {
            if (this.writeBufferLen <= 0) {
                return;
            }
            this.delegate.write(this.writeBuffer, 0, this.writeBufferLen);
            this.writeBuffer = new byte[1470];
            this.writeBufferLen = 0;
        }
    }
}
