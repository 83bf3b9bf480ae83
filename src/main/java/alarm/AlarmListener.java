package alarm;

/**
 * Told by AlarmScheduler when a registered alarm is due, with the alarm's id.
 */
public interface AlarmListener {
    void onAlarmRing(int alarmId);
}
