// Stand-in for the log-upload host the diagnostic report is posted to (Logger2.uploadUrl, log.php): an HTTP server on
// loopback that takes the gzipped report of each POST, unpacks it and keeps it with the query's id and email.
// Runs and tests point the app at it through the log.host system property (Logger2.LOG_HOST_SETTING).
package com.fentalin.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import fi.iki.elonen.NanoHTTPD;

public final class LogHost extends NanoHTTPD {
    /** One received upload: the query's id and email, and the unpacked report. */
    public static final class Report {
        public final String id;
        public final String email;
        public final String text;

        Report(String id, String email, String text) {
            this.id = id;
            this.email = email;
            this.text = text;
        }
    }

    private final List<Report> reports = new ArrayList<>();

    /** Port 0 takes a free port; address() tells which. */
    public LogHost(int port) {
        super("127.0.0.1", port);
    }

    /** host:port, the value for Logger2.LOG_HOST_SETTING. */
    public String address() {
        return "127.0.0.1:" + getListeningPort();
    }

    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    /** Waits up to timeoutMs for the count of reports to reach n. */
    public synchronized List<Report> awaitReports(int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (reports.size() < n && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<>(reports);
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.POST || !session.getUri().equals("/log.php")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        try {
            int length = Integer.parseInt(session.getHeaders().getOrDefault("content-length", "0"));
            byte[] body = new byte[length];
            InputStream in = session.getInputStream();
            for (int off = 0; off < length; ) {
                int n = in.read(body, off, length - off);
                if (n < 0) break;
                off += n;
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(body))) {
                byte[] buf = new byte[4096];
                for (int n; (n = gz.read(buf)) > 0; ) text.write(buf, 0, n);
            }
            synchronized (this) {
                reports.add(new Report(param(session, "id"), param(session, "email"), text.toString("UTF-8")));
                notifyAll();
            }
            return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "ok");
        } catch (IOException | NumberFormatException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "bad report: " + e.getMessage());
        }
    }

    private static String param(IHTTPSession session, String name) {
        List<String> values = session.getParameters().get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
