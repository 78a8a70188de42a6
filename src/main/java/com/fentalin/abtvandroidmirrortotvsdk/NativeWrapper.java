package com.fentalin.abtvandroidmirrortotvsdk;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The mirroring SDK's stream core, in Java: timed H.264 frames (Annex B, from the encoder) and
 * AAC frames (ADTS framed) go in, MPEG transport stream fragments come out for VideoStream.
 * Each frame becomes one PES packet with its PTS, cut into 188-byte packets; PAT and PMT go
 * ahead of the first frame and of every key frame, the PCR rides on the video packets.
 */
public final class NativeWrapper {
    public static final int PMT_PID = 0x1000;
    public static final int VIDEO_PID = 0x100;
    public static final int AUDIO_PID = 0x101;
    /** Presentation runs this far (90 kHz ticks, 0.7 s) behind the PCR, so the TV can buffer. */
    public static final long PTS_DELAY = 63000;
    /** Fragments kept while nobody reads; older ones are dropped. */
    private static final int MAX_QUEUED = 1000;
    /** A silent AAC-LC stereo frame (raw data block, no ADTS header). */
    private static final byte[] SILENT_AAC = {0x21, 0x00, 0x49, (byte) 0x90, 0x02, 0x19, 0x00, 0x23, (byte) 0x80};

    private static NativeWrapper instance;

    private final LinkedBlockingQueue<StreamDataFragment> fragments = new LinkedBlockingQueue<>();
    /**
     * One 4-bit counter per PID, in header()'s order: PAT, PMT, video, audio.
     */
    private final int[] continuity = new int[4];
    private volatile boolean stopData = false;
    private volatile boolean cleanupRunning = false;
    private boolean psiSent = false;
    private byte[] codecConfig;
    private long skipNs = 0;
    private long lastAudioPts = -1;

    /**
     * Synchronized so two first callers cannot make two instances.
     */
    public static synchronized NativeWrapper getInstance() {
        if (instance == null) {
            instance = new NativeWrapper();
        }
        return instance;
    }

    /** Starts a new stream: drops what is queued and clears the stop state. */
    public static void initialize() {
        getInstance().reset();
    }

    private synchronized void reset() {
        fragments.clear();
        java.util.Arrays.fill(continuity, 0);
        psiSent = false;
        codecConfig = null;
        skipNs = 0;
        lastAudioPts = -1;
        stopData = false;
        cleanupRunning = false;
    }

    /** Ends the stream: readers leave their wait, queued data is dropped, new frames are ignored. */
    public void stop() {
        cleanupRunning = true;
        stopData = true;
        fragments.clear();
        cleanupRunning = false;
    }

    /** The first encoded frame is on its way: the tables go out ahead of it. */
    public synchronized void onStreamStart() {
        // The next video or audio frame sees this and writes PAT and PMT ahead of itself.
        psiSent = false;
    }

    /**
     * The total time the accelerator has skipped, in ns. Audio timestamps are moved back by it
     * (video arrives already moved by its encoder), and audio that would overlap is dropped.
     */
    public synchronized void setAccumulatedSkip(long accumulatedSkipNs) {
        skipNs = accumulatedSkipNs;
    }

    /** An encoder output buffer: codec config (SPS/PPS) is kept and sent again with each key frame. */
    public synchronized void sendVideoFrame(byte[] frame, long absNs, long relNs, boolean keyFrame) {
        if (stopData) {
            return;
        }
        // A config-only buffer is stored, not sent; it goes out ahead of later key frames.
        if (isCodecConfig(frame)) {
            codecConfig = frame;
            return;
        }
        ByteArrayOutputStream es = new ByteArrayOutputStream(frame.length + 64);
        // Each access unit starts with a delimiter; key frames carry SPS/PPS again so decoding can
        // start at any of them.
        es.write(new byte[] {0, 0, 0, 1, 0x09, (byte) 0xF0}, 0, 6);  // access unit delimiter
        if (keyFrame && codecConfig != null) {
            es.write(codecConfig, 0, codecConfig.length);
        }
        es.write(frame, 0, frame.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Tables go ahead of every key frame and of the first frame after a start.
        if (keyFrame || !psiSent) {
            writePsi(out);
        }
        // Example: relNs of 1 s gives 90000 + 63000 = 153000; the PCR is the undelayed 90000.
        long pts = PTS_DELAY + toTicks(relNs);
        writePes(out, VIDEO_PID, 0xE0, es.toByteArray(), pts, pts - PTS_DELAY, keyFrame);
        queue(out.toByteArray());
    }

    /** One AAC frame with its 7-byte ADTS header. */
    public synchronized void sendAudioFrame(byte[] adtsFrame, long absNs, long relNs) {
        if (stopData) {
            return;
        }
        // Example: relNs 2 s, skipNs 0.5 s gives 63000 + 135000 = 198000. A frame at or before the
        // last audio PTS is dropped, so audio PTS only rises.
        long pts = PTS_DELAY + toTicks(relNs - skipNs);
        if (pts <= lastAudioPts) {
            return;
        }
        lastAudioPts = pts;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!psiSent) {
            writePsi(out);
        }
        // Audio packets never carry a PCR (-1) or a random access mark.
        writePes(out, AUDIO_PID, 0xC0, adtsFrame, pts, -1, false);
        queue(out.toByteArray());
    }

    /** One frame of silence (AAC-LC, 44.1 kHz, stereo) at the given time. */
    public void fillSilence(long absNs, long relNs) {
        // The 13-bit ADTS frame length counts the 7-byte header: 9 + 7 = 16, split over bytes 3 to
        // 5 (byte 4 becomes 0x02, byte 5 0x1F).
        int len = SILENT_AAC.length + 7;
        byte[] frame = new byte[len];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF9;
        frame[2] = (byte) 0x50;
        frame[3] = (byte) ((len >> 11) + 0x80);
        frame[4] = (byte) ((len & 0x7FF) >> 3);
        frame[5] = (byte) (((len & 7) << 5) + 0x1F);
        frame[6] = (byte) 0xFC;
        System.arraycopy(SILENT_AAC, 0, frame, 7, SILENT_AAC.length);
        sendAudioFrame(frame, absNs, relNs);
    }

    /** The next fragment, waiting at most 100 ms; null when none came. */
    public StreamDataFragment nextFragment() {
        try {
            // Null on timeout or interrupt, so a reader loops and can check getStopData between
            // calls.
            return fragments.poll(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    public boolean isCleanupRunning() {
        return cleanupRunning;
    }

    public boolean getStopData() {
        return stopData;
    }

    private void queue(byte[] data) {
        // The oldest fragments go first until there is room, so at most MAX_QUEUED stay queued.
        while (fragments.size() >= MAX_QUEUED) {
            fragments.poll();
        }
        fragments.offer(new StreamDataFragment(data));
    }

    private static long toTicks(long ns) {
        // 90 kHz ticks, ns * 90000 / 1e9; negative times count as 0. Example: 1 s gives 90000.
        return Math.max(0, ns) * 9 / 100000;
    }

    /** True for a buffer that holds an SPS and no picture slice. */
    private static boolean isCodecConfig(byte[] b) {
        boolean sps = false;
        // Four-byte start codes contain the three-byte one, so both are found; any slice NAL (type
        // 1 or 5) means a picture.
        for (int i = 0; i + 3 < b.length; i++) {
            if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) {
                int type = b[i + 3] & 0x1F;
                if (type == 1 || type == 5) {
                    return false;
                }
                sps |= type == 7;
            }
        }
        return sps;
    }

    private void writePsi(ByteArrayOutputStream out) {
        // Callers hold the instance lock, so the flag and the tables are written together.
        psiSent = true;
        // PAT: program 1 on PMT_PID
        writeSection(out, 0, 0, new byte[] {0x00, 0x01, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID}, 0x0001);
        // PMT: PCR on video; H.264 (0x1B) and AAC in ADTS (0x0F)
        writeSection(out, PMT_PID, 2, new byte[] {
                (byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID, (byte) 0xF0, 0x00,
                0x1B, (byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID, (byte) 0xF0, 0x00,
                0x0F, (byte) (0xE0 | AUDIO_PID >> 8), (byte) AUDIO_PID, (byte) 0xF0, 0x00}, 0x0001);
    }

    private void writeSection(ByteArrayOutputStream out, int pid, int tableId, byte[] body, int idExt) {
        // section_length counts from after its own field: 5 header bytes, body, 4 CRC bytes. The
        // 4-byte PAT body gives 13, 16 bytes in all.
        int sectionLength = 5 + body.length + 4;
        byte[] s = new byte[3 + sectionLength];
        s[0] = (byte) tableId;
        s[1] = (byte) (0xB0 | sectionLength >> 8);
        s[2] = (byte) sectionLength;
        s[3] = (byte) (idExt >> 8);
        s[4] = (byte) idExt;
        s[5] = (byte) 0xC1;  // version 0, current
        s[6] = 0;
        s[7] = 0;
        System.arraycopy(body, 0, s, 8, body.length);
        // MPEG-2 CRC-32 over the whole section before it, table id included, stored big-endian.
        int crc = crc32(s, s.length - 4);
        for (int i = 0; i < 4; i++) {
            s[s.length - 4 + i] = (byte) (crc >>> (24 - 8 * i));
        }
        byte[] p = new byte[188];
        // Everything after the section stays 0xFF stuffing.
        java.util.Arrays.fill(p, (byte) 0xFF);
        header(p, pid, true, false);
        p[4] = 0;  // pointer field
        System.arraycopy(s, 0, p, 5, s.length);
        out.write(p, 0, 188);
    }

    private void writePes(ByteArrayOutputStream out, int pid, int streamId, byte[] es, long pts, long pcr, boolean key) {
        // PES_packet_length counts what follows it: 3 flag bytes, 5 PTS bytes, then the payload.
        int pesLength = es.length + 8;
        byte[] pes = new byte[14 + es.length];
        pes[2] = 1;
        pes[3] = (byte) streamId;
        // Video, and any PES over 65535 bytes, keep length 0, which means unbounded.
        if (pesLength <= 0xFFFF && streamId != 0xE0) {
            pes[4] = (byte) (pesLength >> 8);
            pes[5] = (byte) pesLength;
        }
        pes[6] = (byte) 0x80;
        pes[7] = (byte) 0x80;  // PTS only
        pes[8] = 5;
        // The 33-bit PTS is split 3/15/15 bits, each part followed by a marker bit; 0x20 in the
        // first byte marks PTS only.
        pes[9] = (byte) (0x21 | (pts >> 29) & 0x0E);
        pes[10] = (byte) (pts >> 22);
        pes[11] = (byte) (0x01 | (pts >> 14) & 0xFE);
        pes[12] = (byte) (pts >> 7);
        pes[13] = (byte) (0x01 | (pts << 1) & 0xFE);
        System.arraycopy(es, 0, pes, 14, es.length);

        int pos = 0;
        boolean first = true;
        while (pos < pes.length) {
            byte[] p = new byte[188];
            int af = 0;  // adaptation field bytes, length byte included
            // Only a PES's first packet gets an adaptation field: 8 bytes with a PCR, 2 for just
            // the random access flag.
            if (first && (pcr >= 0 || key)) {
                af = pcr >= 0 ? 8 : 2;
            }
            int room = 184 - af;
            int left = pes.length - pos;
            // The last packet is padded inside the adaptation field so the payload ends at byte
            // 188. Example: 100 bytes left and no field gives af 84, length byte 83.
            if (left < room) {
                af = af == 0 ? 184 - left : af + room - left;
                room = left;
            }
            header(p, pid, first, af > 0);
            if (af > 0) {
                p[4] = (byte) (af - 1);
                if (af > 1) {
                    // 0x40 is the random access indicator, 0x10 says a PCR follows.
                    p[5] = (byte) ((first && key ? 0x40 : 0) | (first && pcr >= 0 ? 0x10 : 0));
                    int i = 6;
                    if (first && pcr >= 0) {
                        // The 33-bit PCR base fills the next 33 bits; the six reserved bits are
                        // ones and the extension is 0.
                        p[6] = (byte) (pcr >> 25);
                        p[7] = (byte) (pcr >> 17);
                        p[8] = (byte) (pcr >> 9);
                        p[9] = (byte) (pcr >> 1);
                        p[10] = (byte) ((pcr & 1) << 7 | 0x7E);
                        p[11] = 0;
                        i = 12;
                    }
                    java.util.Arrays.fill(p, i, 4 + af, (byte) 0xFF);
                }
            }
            System.arraycopy(pes, pos, p, 4 + af, room);
            pos += room;
            first = false;
            out.write(p, 0, 188);
        }
    }

    private void header(byte[] p, int pid, boolean unitStart, boolean adaptation) {
        // Any PID other than PAT, PMT and video counts as audio.
        int i = pid == 0 ? 0 : pid == PMT_PID ? 1 : pid == VIDEO_PID ? 2 : 3;
        p[0] = 0x47;
        p[1] = (byte) ((unitStart ? 0x40 : 0) | pid >> 8);
        p[2] = (byte) pid;
        // 0x10 is payload only, 0x30 adaptation field then payload; the counter wraps after 15.
        p[3] = (byte) ((adaptation ? 0x30 : 0x10) | continuity[i]);
        continuity[i] = (continuity[i] + 1) & 0x0F;
    }

    private static int crc32(byte[] b, int len) {
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (b[i] & 0xFF) << 24;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x80000000) != 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
            }
        }
        return crc;
    }
}
