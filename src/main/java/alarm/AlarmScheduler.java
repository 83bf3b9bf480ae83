/*
 * Runs many alarms off one shared one-second Handler tick. An alarm is registered once with an
 * interval in milliseconds. schedule() then stores its due time on a logical clock (elapsedMillis)
 * and starts the tick if it is not running. Each tick advances the clock by 1000 and rings every
 * pending alarm whose due time has been reached. It rings by sending a message carrying the alarm
 * id to messageHandler, which calls the listener, and then drops the alarm from the pending map.
 * The tick stops itself once nothing is pending, and schedule() starts it again.
 */
package alarm;

import android.os.Handler;
import android.os.Message;

import com.brivibex.exception.MSFException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class to let multiple registered Alarms run on a single superordinate tick
 * loop.
 *
 * Register alarms with register(), and then call schedule() to make a
 * specific one go off
 */
public class AlarmScheduler {

    private static AlarmScheduler instance;
    private static Handler handler;
    /**
     * registeredAlarms maps alarm id to interval; pendingAlarms maps alarm id to due time on the
     * elapsedMillis clock. Both are static and are recreated empty by getInstance after reset.
     */
    private static Hashtable registeredAlarms;
    private static Hashtable pendingAlarms;
    private AlarmListener listener;
    /**
     * Logical clock that moves by 1000 per tick, and only while alarms are pending, so it counts
     * ticks rather than wall time.
     */
    private long elapsedMillis = 0;
    private Message pendingMessage;
    /**
     * Keeps schedule() from posting a second tick while one is queued; the tick clears it when it
     * finds nothing pending.
     */
    private boolean tickScheduled = false;

    /**
     * Rings are delivered as messages rather than called inside the tick loop, so the listener
     * runs later from this handler's queue with the alarm id in arg1; with no listener set the
     * ring is dropped.
     */
    private Handler messageHandler =
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (listener != null) {
                    listener.onAlarmRing(msg.arg1);
                }
            }
        };

    private Runnable tickRunnable =
        new Runnable() {
            @Override
            public void run() {

                if (pendingAlarms.size() < 1) {
                    tickScheduled = false;
                    return;
                } else {

                    // The clock moves before the check, so an alarm due 1000 after scheduling
                    // rings on the very next tick. Example: scheduled at clock 3000 with interval
                    // 2500, it is due at 5500; ticks see 4000 and 5000, then ring it at 6000.
                    elapsedMillis += 1000;

                    Enumeration alarmIdKeysEnum = pendingAlarms.keys();
                    while (alarmIdKeysEnum.hasMoreElements()) {
                        Integer currentAlarmId =
                            (Integer) alarmIdKeysEnum.nextElement();
                        Long currentAlarmInterval =
                            (Long) pendingAlarms.get(currentAlarmId);
                        if (elapsedMillis >= currentAlarmInterval) {
                            pendingMessage = new Message();
                            pendingMessage.arg1 = currentAlarmId;
                            messageHandler.sendMessage(pendingMessage);
                            // Removal makes each schedule() ring once; the alarm stays registered
                            // and can be scheduled again.
                            pendingAlarms.remove(currentAlarmId);
                        }
                    }
                    // Removing before re-posting keeps the tick from being queued twice.
                    handler.removeCallbacks(tickRunnable);
                    handler.postDelayed(tickRunnable, 1000);
                }
            }
        };

    private AlarmScheduler() {}

    /**
     * First use creates the singleton together with the tick Handler, bound to the calling
     * thread's Looper (new Handler() requires one), and fresh empty maps.
     */
    public static AlarmScheduler getInstance() {
        if (instance == null) {
            instance = new AlarmScheduler();
            handler = new Handler();
            registeredAlarms = new Hashtable<Integer, Long>();
            pendingAlarms = new Hashtable<Integer, Long>();
        }
        return instance;
    }

    public boolean isAlarmPending(int alarmId) {
        return pendingAlarms.containsKey(alarmId);
    }

    public void reset() {
        // The tick of this instance would otherwise run on in the next instance's maps.
        stopTicking();
        instance = null;
    }

    /**
     * Registering an id twice throws instead of replacing its interval; use updateInterval for
     * that.
     */
    public void register(int alarmId, long intervalMillis) throws MSFException {
        if (registeredAlarms.containsKey(alarmId)) {
            throw new MSFException(
                    "Alarm ID "
                            + alarmId
                            + " is already registered with Alarm Manager.");
        }
        registeredAlarms.put(alarmId, intervalMillis);
    }

    public void setListener(AlarmListener listener) {
        this.listener = listener;
    }

    public void schedule(int alarmId) throws MSFException {
        if (!registeredAlarms.containsKey(alarmId)) {
            throw new MSFException(
                    "Alarm ID "
                            + alarmId
                            + " is not registered with Alarm Manager.");
        }

        Long interval = (Long) registeredAlarms.get(alarmId);
        // Re-scheduling an alarm that is already pending replaces its due time, counted from the
        // current clock.
        pendingAlarms.put(alarmId, elapsedMillis + interval);
        if (!tickScheduled) {
            handler.removeCallbacks(tickRunnable);
            handler.postDelayed(tickRunnable, 1000);
            tickScheduled = true;
        }
    }

    /**
     * This leaves pendingAlarms unchanged, so the next schedule() posts a new tick for them.
     */
    public void stopTicking() {
        handler.removeCallbacks(tickRunnable);
        tickScheduled = false;
    }

    /**
     * Unknown ids are ignored; if this was the last pending alarm, the tick stops itself on its
     * next run.
     */
    public void unregister(int alarmId) {
        registeredAlarms.remove(alarmId);
        pendingAlarms.remove(alarmId);
    }

    public void updateInterval(int alarmId, long newIntervalMillis)
            throws MSFException {

        if (!registeredAlarms.containsKey(alarmId)) {
            throw new MSFException(
                    "Alarm ID "
                            + alarmId
                            + " is not registered with Alarm Manager.");
        }
        // Only the stored interval changes; a pending alarm keeps its due time, and the new
        // interval applies from the next schedule().
        registeredAlarms.put(alarmId, newIntervalMillis);
    }
}
