package com.fentalin.abtvandroidmirrortotvsdk.videocore;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.fentalin.abtvandroidmirrortotvsdk.NativeWrapper;

import analytics2.Logger2;

import app.playback.AudioFrameWriter;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Streams audio from a file (demuxed by MediaExtractor) to the AudioFrameWriter, and sends timed
 * silence frames while no file sample is available.
 */
public final class AudioFileEncoder extends MediaEncoder {
    private static final String TAG = "MediaAudioFileEncoder";

    public AudioFileEncoder(final AudioFrameWriter writer) {
        super(writer, MediaPlayerService.encoderListener, false);
        Logger2.log(TAG, "MediaAudioFileEncoder");
        hasSample = false;
    }

    @Override
    public void prepare() throws IOException {
        Logger2.log(TAG,"prepare");
    }

    @Override
    public void release() {
        Logger2.log(TAG,"release");
        super.release();
    }

    @Override
    public void startRecording() {
        Logger2.log(TAG, "startRecording");
        super.startRecording();
        // Keeps an existing startTime, so a second start stays on the same nanoTime timeline; only
        // a value <= 0 is replaced.
        final long oldStartTime = startTime;
        final long newTime = System.nanoTime();
        if (oldStartTime <= 0) {
            startTime = newTime;
        }
        // Starts one interval before zero, so the first frame computed as presentationTime +
        // AUDIO_TIME_INTERVAL lands at 0.
        presentationTime = -AUDIO_TIME_INTERVAL;
        final AudioFrameWriter muxer = muxerRef.get();
        if (muxer == null)
            return;
        // Waits in 100 ms steps until the muxer is signaled; an interrupt ends the wait and the
        // audio thread starts anyway.
        if (!muxer.acknowledge() ) {
            synchronized (muxer) {
                while (!muxer.isSignaled()) {
                    try {
                        Log.d(TAG, "waiting for muxer");
                        muxer.wait(100);
                    } catch (final InterruptedException e) {
                        break;
                    }
                }
            }

        }
        new AudioThread().start();
    }
    public long startTime = -1 ;
    /**
     * In nanoseconds, since it is compared with System.nanoTime differences: one audio frame is
     * about 23.2 ms.
     */
    private static final long AUDIO_TIME_INTERVAL = 23219954;
    public long presentationTime;

    public String audioPath = null;
    /** 一度音声ファイルの音声データをAACとしてデコードするためのMediaExtractor */
    public MediaExtractor extractor;
    public int audioTrackIndex = -1;
    public boolean hasSample;
    public int bufferSize;
    public int channelCount;



    /**
     * getSampleTime is in microseconds; * 1000 converts it to nanoseconds on the startTime base,
     * so this value holds nanoseconds. Example: 46439 us -> 46,439,000 ns + startTime.
     */
    public static void readAudioSample(AudioFileEncoder audioEncoder, ByteBuffer buf) {
        buf.clear();
        final long presentationTimeUs = audioEncoder.extractor.getSampleTime() * 1000L + audioEncoder.startTime;
        final int sampleSize = audioEncoder.extractor.readSampleData(buf, 0);
        // hasSample turns false once the extractor has no further sample, and the thread then
        // switches to silence. A negative size at end of stream writes nothing.
        audioEncoder.hasSample = audioEncoder.extractor.advance();
        if (sampleSize > 0) {
            audioEncoder.muxerRef.get().writeAdtsFrame(sampleSize, presentationTimeUs, buf);

            audioEncoder.drain();
            // Stored relative to startTime, so the thread's sleep paces reads to the file's own
            // timestamps.
            audioEncoder.presentationTime = presentationTimeUs - audioEncoder.startTime;
        }
    }

    /**
     * Pacing loop: sends one file sample or the due silence frames per pass, then sleeps until the
     * next interval is due.
     */
    public final class AudioThread extends Thread {
        @Override
        public void run() {
            Logger2.log(TAG,"AudioThread run");
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            ByteBuffer buf = null;
            try {
                if (recording) {
                    buf = ByteBuffer.allocateDirect(bufferSize);
                    while (recording && !stopRequested && !finished) {
                        // check muxer is ready for audio
                        if (muxerRef.get().getStartTime() < 0) {
                            try {
                                // 23 ms is about one audio interval; continue re-checks the stop
                                // flags before polling again.
                                Log.d(TAG, "sleep for " + 23 + "ms because no videostarttime");
                                Thread.sleep(23);
                            } catch (InterruptedException e) {
                                // ignore InterruptedExcepton
                                e.printStackTrace();
                            }
                            continue;
                        }

                        if (hasSample) {
                            readAudioSample(AudioFileEncoder.this, buf);
                        } else {
                            if (recording) {
                                // Catches up with one silence frame per elapsed interval. Example:
                                // presentationTime 0 and 70 ms elapsed give frames at 23.2, 46.4
                                // and 69.7 ms.
                                final long current_time = System.nanoTime() - startTime;
                                long next_presentaion_time = presentationTime + AUDIO_TIME_INTERVAL;
                                while (next_presentaion_time <= current_time) {
                                    NativeWrapper.getInstance().fillSilence(startTime + next_presentaion_time, next_presentaion_time);
                                    presentationTime = next_presentaion_time;
                                    next_presentaion_time += AUDIO_TIME_INTERVAL;
                                }
                            }
                        }
                        final long current_time = System.nanoTime() - startTime;
                        // Milliseconds until the next frame is due; when behind, the value is <= 0
                        // and the loop runs again without sleeping. Example: presentationTime 46.4
                        // ms, 50 ms elapsed -> 19 ms.
                        long sleeptime = (presentationTime + AUDIO_TIME_INTERVAL - current_time) / 1000000;
                        if (sleeptime > 0) {
                            try {
                                Thread.sleep(sleeptime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Drains remaining output once recording stops or finishes.
                    drain();
                }
            } catch (final Exception e) {
                // Any failure ends the thread with only a log entry.
                Log.e(TAG, "AudioThread#run", e);
            }
        }
    }

    /**
     * Selects the first audio track of the file. hasSample is cleared first, so the thread sends
     * silence while switching. A null path or a file with no audio track leaves silence running.
     */
    public void addAudioFile(String path) {
        Logger2.log(TAG,"audio file adding "+path);
        hasSample = false;
        audioPath = path;
        audioTrackIndex = -1;
        if (audioPath != null) {
            Logger2.log(TAG,"buildMediaExtractor");
            extractor = new MediaExtractor();
            audioTrackIndex = -1;
            // ファイルから音声トラックを分離
            try {
                extractor.setDataSource(audioPath);
                // 音声トラックを検出できなければaudioTrackIndex=-1のままになる
                final MediaExtractor _extractor = extractor;
                final int trackCount = _extractor.getTrackCount();
                for (int i = 0; i < trackCount; i++) {
                    final MediaFormat format = _extractor.getTrackFormat(i);
                    final String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("audio/")) {
                        audioTrackIndex = i;
                        break;
                    }
                }
                if (audioTrackIndex >= 0) {
                    extractor.selectTrack(audioTrackIndex);
                    MediaFormat format = extractor.getTrackFormat(audioTrackIndex);
                    channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // The read buffer is 4x the AudioTrack minimum, capped at KEY_MAX_INPUT_SIZE.
                    // It falls back to that cap when the minimum is an error code (<= 0).
                    final int minBufferSize = AudioTrack.getMinBufferSize(
                            format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                            (channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO),
                            AudioFormat.ENCODING_PCM_16BIT
                    );
                    final int maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    int size;
                    if (minBufferSize > 0) {
                        size = minBufferSize * 4;
                    } else {
                        size = maxInputSize;
                    }
                    if (size > maxInputSize) {
                        size = maxInputSize;
                    }
                    // ステレオかモノラルかでサンプルデータのバイト数が変わるので
                    // 1サンプルのバイト数の倍数に揃える
                    final int sample_size = channelCount * 2;
                    // Example: 8190 bytes of stereo audio (4 bytes per frame) -> 8188.
                    size = (size / sample_size) * sample_size;
                    bufferSize = size;
                }
            } catch (final IOException e) {
                Log.w(TAG, e);
                audioTrackIndex = -1;
            }
        }
        if (audioTrackIndex >= 0) {
            // The previous decoder is stopped and released before it is replaced, so only one
            // decoder is held at a time.
            if (codec != null) {
                codec.stop();
                codec.release();
            }

            codec = null;
            if (audioTrackIndex >= 0) {
                final android.media.MediaFormat format = extractor.getTrackFormat(
                        audioTrackIndex);
                final String mime = format.getString(android.media.MediaFormat.KEY_MIME);
                try {
                    MediaCodec _codec = MediaCodec.createDecoderByType(mime);
                    _codec.configure(format, null, null, 0);
                    _codec.start();
                    codec = _codec;
                } catch (final IOException e) {
                    Log.w(TAG, e);
                }
            }
            // Set last, after the extractor is configured. It is set even if creating the decoder
            // failed, and then codec stays null.
            hasSample = true;
        }
    }

}
