/*
 * Swing helpers the tests share: opening the application with its settings in a temporary folder,
 * finding components and showing dialogs, answering dialogs from another thread, and waits that
 * fail after a while instead of hanging.
 */
package pseudo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class SwingTestSupport {
    /// How long a wait may take before the test fails.
    static final long WAIT_SECONDS = 20;

    private SwingTestSupport() {}

    /// Points user.home at the folder, then makes an App and its main window on the event thread
    /// and sets the window up there in the same step.
    static AppGUI openApp(Path home, Consumer<AppGUI> setUp) {
        System.setProperty("user.home", home.toString());
        return SwingTasks.call(() -> {
            AppGUI gui = new AppGUI(new App());
            setUp.accept(gui);
            return gui;
        });
    }

    /// Points user.home at the folder and makes an App with the settings stored there.
    static App restoredApp(Path home) {
        System.setProperty("user.home", home.toString());
        return SwingTasks.call(() -> {
            App app = new App();
            app.preferences.restore();
            return app;
        });
    }

    static void disposeWindows() {
        SwingTasks.run(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    static File write(Path dir, String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    /// Every component of the type below the root, depth first.
    static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container inner) found.addAll(all(inner, type));
        }
        return found;
    }

    /// The first component of the type below the root that passes the test, depth first.
    static <T> T find(Container root, Class<T> type, Predicate<? super T> test) {
        return all(root, type).stream().filter(test).findFirst().orElseThrow(() ->
                new AssertionError("No such " + type.getSimpleName() + " in " + root.getClass()));
    }

    static <T> T find(Container root, Class<T> type) {
        return find(root, type, component -> true);
    }

    static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /// The first showing window of the type that passes the test, or null.
    static <T extends Window> T showing(Class<T> type, Predicate<? super T> test) {
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isShowing() && test.test(type.cast(window))) {
                return type.cast(window);
            }
        }
        return null;
    }

    /// Polls until the probe gives something other than null and returns it; fails after
    /// WAIT_SECONDS.
    static <T> T waitFor(String what, Supplier<T> probe) {
        long end = System.nanoTime() + WAIT_SECONDS * 1_000_000_000;
        T found;
        while ((found = probe.get()) == null) {
            if (System.nanoTime() > end) {
                throw new AssertionError("Waited " + WAIT_SECONDS + " s in vain for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError("Interrupted while waiting for " + what, e);
            }
        }
        return found;
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        waitFor(what, () -> condition.getAsBoolean() ? true : null);
    }

    /// Waits until the flag, read on the event thread, says a background import has ended.
    static void awaitImport(String what, Supplier<Boolean> running) {
        waitUntil(what, () -> !SwingTasks.call(running));
    }

    static JDialog awaitDialog(String what, Predicate<JDialog> test) {
        return waitFor(what, () -> showing(JDialog.class, test));
    }

    static JDialog awaitDialog(String title) {
        return awaitDialog("a dialog titled " + title, titled(title));
    }

    /// Dialogs with the title, or all when it is null.
    static Predicate<JDialog> titled(String title) {
        return dialog -> title == null || title.equals(dialog.getTitle());
    }

    /// The first component of the content pane: the option pane or chooser of a standard dialog.
    static Component content(JDialog dialog) {
        return dialog.getContentPane().getComponent(0);
    }

    /// Waits for an option pane (in a dialog with the title, or any when it is null), answers it
    /// on the event thread and returns its message.
    static String answer(String title, int option) {
        JOptionPane pane = (JOptionPane) content(awaitDialog("an option pane, title " + title,
                titled(title).and(dialog -> content(dialog) instanceof JOptionPane)));
        SwingTasks.run(() -> pane.setValue(option));
        return pane.getMessage().toString();
    }

    static String answer(int option) {
        return answer(null, option);
    }

    /// Answers the option pane from another thread, for one that a call on the event thread shows.
    static CompletableFuture<String> answerLater(String title, int option) {
        return CompletableFuture.supplyAsync(() -> answer(title, option));
    }

    /// Waits for a dialog (with the title, or any when it is null) that has a button with the
    /// text, and has the event thread click it.
    static void click(String title, String text) {
        Predicate<JDialog> hasButton = dialog -> all(dialog, AbstractButton.class).stream()
                .anyMatch(b -> text.equals(b.getText()));
        JDialog found = waitFor("a dialog with " + text + ", title " + title,
                () -> SwingTasks.call(() -> showing(JDialog.class, titled(title).and(hasButton))));
        SwingUtilities.invokeLater(() -> button(found, text).doClick());
    }

    /// Starts the work on a daemon thread, for driving modal dialogs while the test thread waits.
    static Thread inBackground(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
