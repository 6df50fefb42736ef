package cyralor.polyhedra;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/** Starts JavaFX once for all tests, when the class loads, and runs their code on its thread. */
public class FxThread {

    static {
        // Platform.startup may run only once per JVM, so it sits in a static block that runs when
        // the class loads.
        Platform.startup(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Calling this only loads the class, which starts JavaFX.
     */
    public static void start() {
    }

    public static <T> T call(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        Platform.runLater(task);
        // This waits at most 20 seconds. Exceptions from the callable come back wrapped by
        // FutureTask.get.
        return task.get(20, TimeUnit.SECONDS);
    }
}
