/*
 * Schedules and cancels exact wake-up alarms for a work spec through AlarmManager, keyed by an
 * integer request code. setAlarm reuses the id already recorded for the work spec, cancelling the
 * old alarm before registering again. Otherwise it takes the next id from a stored counter,
 * records the pairing, then registers. cancelAlarm only finds an alarm whose PendingIntent was
 * built with the same request code and intent inputs that setAlarm uses.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.work.impl.WorkDatabase;

import app.work.WorkLog;
import app.work.impl.WorkManagerCore;
import app.work.model.PreferenceEntry;
import app.work.model.PreferenceStore;
import app.work.model.PreferenceStoreImpl;
import app.work.model.SystemIdRecord;
import app.work.model.SystemIdStoreImpl;
import app.work.utils.IdAllocator;

/**
 * A utility class to set and cancel Alarms.
 *
 */
public final class AlarmUtils {
	public static final String TAG = WorkLog.tag("Alarms");

	/**
	 * Using the context, workSpecId and alarmId, cancels a pre-existing alarm.
	 * This won't do anything if we never created the alarm in the first place.
	 *
	 * @param context
	 *            The application context.
	 * @param workSpecId
	 *            The work spec id.
	 * @param alarmId
	 *            The alarm id used to create the {@link PendingIntent}.
	 */
	public static void cancelAlarm(Context context, String workSpecId, int alarmId) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// FLAG_NO_CREATE makes getService return null instead of creating a PendingIntent when
		// none matches, so the null check below turns cancelling an alarm that was never scheduled
		// into a no-op.
		PendingIntent pendingIntent = PendingIntent.getService(
				context,
				alarmId,
				androidx.work.impl.background.systemalarm.a_2.a(context, workSpecId),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

		if (pendingIntent != null && alarmManager != null) {
			WorkLog.get().log(TAG, String.format(
					"Cancelling existing alarm with (workSpecId, systemId) (%s, %s)", workSpecId, alarmId));
			alarmManager.cancel(pendingIntent);
		}
	}

	public static void setAlarm(
			Context context,
			WorkManagerCore workManager,
			String workSpecId,
			long triggerAt) {

		WorkDatabase workDatabase = workManager.workDatabase;
		SystemIdStoreImpl systemIdInfoDao = (SystemIdStoreImpl) workDatabase.k();
		SystemIdRecord systemIdInfo = systemIdInfoDao.getSystemIdInfo(workSpecId);

		if (systemIdInfo != null) {
			int alarmId = systemIdInfo.systemId;
			// Clears any alarm already registered under this id before the new trigger time is set
			// with the same id.
			cancelAlarm(context, workSpecId, alarmId);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getService(
					context,
					alarmId,
					androidx.work.impl.background.systemalarm.a_2.a(context, workSpecId),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			if (am != null) {
				// triggerAt is wall-clock milliseconds; RTC_WAKEUP fires even while the device is
				// asleep.
				am.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
			}
		} else {
			int nextAlarmManagerId;
			// Locking on IdAllocator.class keeps the read and the increment of the counter
			// together, so two concurrent setAlarm calls cannot be handed the same id.
			synchronized (IdAllocator.class) {
				workDatabase.c();
				try {
					// The stored value is the id to use now, and the entry written back is the one
					// after it. Example: stored 7 gives this alarm 7 and stores 8; no entry gives
					// 0 and stores 1; Integer.MAX_VALUE stores 0.
					Long storedId = ((PreferenceStoreImpl) workDatabase.j()).getLongValue("next_alarm_manager_id");
					if (storedId != null) {
						nextAlarmManagerId = storedId.intValue();
					} else {
						nextAlarmManagerId = 0;
					}
					// Wraps around to 0 after Integer.MAX_VALUE
					int nextId = nextAlarmManagerId == Integer.MAX_VALUE ? 0 : nextAlarmManagerId + 1;
					PreferenceStore preferenceStore = workDatabase.j();
					PreferenceEntry preference = new PreferenceEntry("next_alarm_manager_id", nextId);
					((PreferenceStoreImpl) preferenceStore).insertPreference(preference);
					workDatabase.h();
				} finally {
					workDatabase.f();
				}
			}
			SystemIdRecord info =
					new SystemIdRecord(workSpecId, nextAlarmManagerId);
			// Recording the pairing makes the next setAlarm for this work spec take the first
			// branch and reuse the id.
			systemIdInfoDao.insertSystemIdInfo(info);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getService(
					context,
					nextAlarmManagerId,
					androidx.work.impl.background.systemalarm.a_2.a(context, workSpecId),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			if (am != null) {
				am.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
			}
		}
	}
}
