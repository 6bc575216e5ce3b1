/*
 * Takes an Integer result and, unless it is null, has the shared LocalAlarmManager trigger and
 * remove the entry for that value.
 */
package unnamed;

public class IntResultCallback extends ActionConsumer {
    public IntResultCallback(LocalAlarmManager.TimerCallbacks callbacks) {
    }

    @Override
    public void onResult(Object value) {
        Integer duration = (Integer) value;
        if (duration == null) {
            return;
        }

        LocalAlarmManager.InstanceHolder.INSTANCE.triggerAndRemove(duration);
    }
}
