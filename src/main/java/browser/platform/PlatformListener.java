package browser.platform;

/**
 * Receiver of a task's platform events (files.application.app.TaskItem.listener).
 */
public interface PlatformListener {
}
