/*
 * Creates an AudioRecord that captures other apps' audio playback through a MediaProjection, at
 * 44.1 kHz stereo with a 1 MiB buffer, matching media, game and unknown usages. The constructor
 * tries the encodings array in order and keeps the first record that builds. audioRecord is left
 * null if every attempt fails.
 */
package app.playback;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.util.Log;

public final class PlaybackAudioRecorder {
	/**
	 * Order matters: 16-bit PCM is tried first, then 8-bit, then 32-bit.
	 */
	public final int[] encodings = new int[] { AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_32BIT };
	public AudioRecord audioRecord;

	public PlaybackAudioRecorder(MediaProjection mediaProjection)
	{
		final String LOG_TAG = "b";
		Log.d(LOG_TAG, "createAudioRecord");

		AudioRecord audioRecord;

		audioRecord = null;
		for (int i = 0; i < encodings.length; i++) {
			int encoding = encodings[i];

			AudioFormat audioFormat;
			Log.d(LOG_TAG, "createAudioRecord with encoding=" + encoding);
			try {
				AudioRecord.Builder audioRecordBuilder = new AudioRecord.Builder();
				AudioFormat.Builder audioFormatBuilder = new AudioFormat.Builder();
				boolean encodingAccepted = true;
				// An encoding the builder rejects is skipped without building a format or record.
				try {
					audioFormatBuilder.setEncoding(encoding);
				}
				catch (Exception e) {
					encodingAccepted = false;
				}
				if (encodingAccepted) {
					audioFormatBuilder.setSampleRate(44100);
					audioFormatBuilder.setChannelMask(AudioFormat.CHANNEL_IN_STEREO);
					audioFormat = audioFormatBuilder.build();
				}
				else {
					audioFormat = null;
				}

				if(audioFormat != null) {
					audioRecordBuilder.setAudioFormat(audioFormat);
					audioRecordBuilder.setBufferSizeInBytes(1024 * 1024);

					AudioPlaybackCaptureConfiguration.Builder audioPlaybackCaptureBuilder = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection);
					audioPlaybackCaptureBuilder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
					audioPlaybackCaptureBuilder.addMatchingUsage(AudioAttributes.USAGE_GAME);
					audioPlaybackCaptureBuilder.addMatchingUsage(AudioAttributes.USAGE_UNKNOWN);
					AudioPlaybackCaptureConfiguration audioPlaybackCaptureConfiguration = audioPlaybackCaptureBuilder.build();
					audioRecordBuilder.setAudioPlaybackCaptureConfig(audioPlaybackCaptureConfiguration);
					audioRecord = audioRecordBuilder.build();
				}
				else {
					audioRecord = null;
				}
			}
			catch (Exception e) {
				// Any failure while building, such as an unsupported format or capture
				// configuration, is printed and the loop moves on to the next encoding.
				e.printStackTrace();
				audioRecord = null;
			}

			// Stopping at the first success keeps the earliest working encoding.
			if (audioRecord != null) {
				break;
			}
		}

		this.audioRecord = audioRecord;
	}
}
