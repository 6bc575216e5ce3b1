package unnamed;

/**
 * Posted on the app's event bus when the notification listener connects or disconnects, so that
 * screens showing its state refresh.
 */
public final class NotificationListenerServiceConnectionChanged {
}
