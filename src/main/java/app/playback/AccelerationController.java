/*
 * Decides when to skip ahead in the captured stream so the receiver's playback does not fall too
 * far behind the capture. Each updateAcceleration call compares the capture time elapsed since
 * baseTime, minus time already skipped, with the renderer's reported position. When that gap
 * exceeds accMargin, it queues a capped skip in pendingSkipTime. applyPendingSkip later folds the
 * pending skip into accumulatedTime and passes the total to the native side. Per-device margins
 * are set once in the constructor, and the shared instance keeps all state between calls.
 */
package app.playback;

import android.util.Log;

import com.fentalin.abtvandroidmirrortotvsdk.NativeWrapper;

import analytics2.Logger2;

import app.cast.DeviceManager;
import app.cast.RemoteRenderer;

public final class AccelerationController {

	public static AccelerationController instance= null;

	/**
	 * Skip length in seconds chosen by updateAcceleration but not yet added to accumulatedTime;
	 * while it is 0.1 or more, no new skip is started.
	 */
	public double pendingSkipTime = 0;
	public long lastDecelerationTime = -1;
	public boolean accelerationEnabled = true;


	public long baseTime = -1;
	public long position = -1;
	public double streamTime;
	public double latency;
	/**
	 * Total seconds skipped so far; subtracted from the elapsed capture time when computing stream
	 * time.
	 */
	public double accumulatedTime = 0d;
	/**
	 * Latency in seconds tolerated before a skip; it rises by marginStep after each skip and
	 * decays back toward maxMargin, never going below it through that decay.
	 */
	public double accMargin;
	public double maxMargin;
	public double marginStep;
	public double maxSkipTime;
	public long lastSampleTime;
	/**
	 * nanoTime at which the current skip ends; a new skip needs at least 4 s past this.
	 */
	public long skipUntilTime;
	/**
	 * Starts at 6 and grows with each skip; used as the number of seconds to wait, after a skip
	 * ends and after the last margin decrease, before lowering accMargin again.
	 */
	public long skipCount;
	public long minPosition;

	public AccelerationController() {
		accumulatedTime = 0d;
		maxSkipTime = 2d;
		accMargin = 1.5d;
		maxMargin = 2d;
		marginStep = 0.5d;

		// Device-specific tuning; the FIRETV check matches the alias case-insensitively. For
		// Philips, or for any other ready device not matched earlier, acceleration is turned off
		// entirely.
		if(DeviceManager.isRokuCurrent()) {
			accMargin = 6;
			maxMargin = 4;
			marginStep = 0.25;
		}
		else if(DeviceManager.instance != null
				&& DeviceManager.instance.currentDevice != null
				&& DeviceManager.instance.currentDevice.alias != null
				&& DeviceManager.instance.currentDevice.alias.toUpperCase().contains("FIRETV")) {
			accMargin = 3;
			maxMargin = 10;
			}
		else{
			if(DeviceManager.isLgCurrent()){
				if(DeviceManager.isCurrentReady()){
					accMargin = 3;
					maxSkipTime = 0.5;
					marginStep = 0.2;
				}else {
					accMargin = 5;
					maxMargin = 10;
					maxSkipTime = 0.5;
					marginStep = 0.2;
				}
			}
			else if(DeviceManager.isTclCurrent()){
				accMargin = 4;
				maxMargin = 10;
			}
			else if(DeviceManager.isHisenseCurrent()){
				accMargin = 6;
				maxMargin = 10;
			}
			else if(DeviceManager.isPanasonicCurrent()){
				Log.d("AccelarationController", "settings for panasonic");
				accMargin = 6;
				maxMargin = 3;
			}
			else if(DeviceManager.isPhilipsCurrent()){
					Log.d("AccelarationController", "settings for a DLNA Philips TV");
					accelerationEnabled = false;
			}
			else if (DeviceManager.isCurrentReady()){
				accelerationEnabled = false;
			}
		}
		lastSampleTime = -1;
		skipUntilTime = 0;
		skipCount = 6;
		minPosition = 10; /* no skipping during the first 10 seconds of playback */
	}
	public static AccelerationController getInstance(boolean nativeInit) {
		// Passing nativeInit true always builds a fresh controller, which rereads the per-device
		// settings and resets skipped time to zero.
		if (instance == null || nativeInit) {
			instance = new AccelerationController();
		}
		return instance;
	}

	/** The capture start on the nanoTime clock, from which stream time is counted. */
	public void setPlaybackStartTime(long startTime) {
		baseTime = startTime;
	}

	public long getSkipUntilTime() {
		return skipUntilTime;
	}

	public double getAccumulatedTime() {
		return accumulatedTime;
	}

	public void updateAcceleration() {
		long position = 0;
		long nanoTime = 0;

		RemoteRenderer currentDevice = DeviceManager.getInstance().currentDevice;
		if(currentDevice != null) {
			// position is the renderer's playback position in whole seconds; it stays 0 when there
			// is no device, which blocks skipping.
			position = currentDevice.elapsedSeconds;
		}
		this.position = position;
		if(position > 0) {
			lastSampleTime = nanoTime = System.nanoTime();
		}
		// Nanoseconds of capture elapsed at the last sample, minus time already skipped; the
		// sample time only advances while position is positive.
		streamTime = lastSampleTime - (baseTime + accumulatedTime * 1000000000);
		// Example: a stream time of 14 s with position 10 gives a latency of 4.0 s.
		latency = (streamTime - position * 1E09) / 1E09;
		nanoTime = System.nanoTime();
		if(position > minPosition && accelerationEnabled && latency > accMargin /* if true, a quick acceleration is required */
				&& nanoTime > (baseTime + minPosition * 1000000000) && nanoTime > (skipUntilTime + 4 * 1E09) && pendingSkipTime < 0.1d) /* only when no skippedTime is pending and the previous skip has ended */
		{
				// With accMargin 1.5 and latency 4.0, the excess is 2.5 s, capped to maxSkipTime 2
				// s; skipUntilTime becomes now plus 2 s and accMargin rises to 2.0.
				double deltaTimeInSec = latency - accMargin;
				if(deltaTimeInSec > maxSkipTime) {
					deltaTimeInSec = maxSkipTime;
				}
				skipUntilTime = nanoTime + (long)(1000000000 * deltaTimeInSec);

				/* save skippedTime */
				pendingSkipTime = deltaTimeInSec;
				// Raising the margin after each skip makes each repeated skip need a larger
				// latency.
				accMargin = accMargin + marginStep;
				skipCount++;
				Logger2.log("AccelarationController", "stream time= " + streamTime + "pos= "+ position+ "latency=" + latency + ", acc time in sec=" + deltaTimeInSec + ",acc margin=" + accMargin);
				Log.d("AccelarationController", "skipping input for muxer from " + nanoTime / 1000000000.0 + " to " + skipUntilTime / 1000000000.0 );

		}
		else if(accelerationEnabled && accMargin > maxMargin && nanoTime > (skipUntilTime + (skipCount * 1000000000)) && (lastDecelerationTime + (skipCount * 1000000000)) < nanoTime /* reset the playback rate */) {
			// Lowers the margin one step at most once per skipCount seconds, clamped at maxMargin.
			accMargin = accMargin - marginStep;
			if(accMargin < maxMargin) {
				accMargin = maxMargin;
			}
			lastDecelerationTime = nanoTime;
		}
		Log.v("AccelarationController", "latency" + latency + " streamTime" + streamTime+ " accMargin "+ accMargin + " position" + position + " acuTime" + accumulatedTime);
	}

	/**
	 * Must run after updateAcceleration sets a pending skip, and until it does, further skips are
	 * held back; the 0.001 threshold ignores negligible amounts.
	 */
	public void applyPendingSkip()
	{
		if(pendingSkipTime > 0.001d) /* add pending skippedTime to total skipped time */
		{
			accumulatedTime += pendingSkipTime;
			Log.d("AccelarationController", "playbackAccelerationAccumulatedTime " + accumulatedTime + " added pending skippedTime " + pendingSkipTime);
			pendingSkipTime = 0d;
			/* pass the total skipped time in nanoseconds to the native side */
			long accNanoTime = (long) (accumulatedTime * 1000000000);
			NativeWrapper.getInstance().setAccumulatedSkip(accNanoTime);
		}
	}

}
