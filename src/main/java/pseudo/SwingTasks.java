/*
 * Runs work on the Swing event thread from any thread and waits for it.
 */
package pseudo;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

/// Calls on the event thread, waiting for the result.
final class SwingTasks {
    private SwingTasks() {}

    /** Runs the supplier on the event thread, directly when already on it, and returns its value. */
    static <T> T call(Supplier<T> task) {
        if (EventQueue.isDispatchThread()) {
            return task.get();
        }
        Object[] result = new Object[1];
        try {
            EventQueue.invokeAndWait(() -> result[0] = task.get());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CancellationException("Interrupted while waiting for the event thread");
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new IllegalStateException(e.getCause());
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    static void run(Runnable task) {
        call(() -> {
            task.run();
            return null;
        });
    }
}
