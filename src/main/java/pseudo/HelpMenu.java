/*
 * Help menu items to open the log file and to check for updates, added after a separator at the
 * end of the menu. The log file opens in the desktop's viewer for its type; when there is no log
 * file, no desktop, or opening fails, the error callback gets a message naming the file.
 */
package pseudo;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/// Adds the log and update items to the Help menu.
final class HelpMenu {
    private HelpMenu() {}

    /** Null where this runtime offers no desktop integration. */
    static Desktop platformDesktop() {
        return Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
    }

    static void install(JMenu menu, Supplier<Path> logFile, Desktop desktop, Runnable updateCheck,
                        Consumer<String> onError) {
        if (menu.getMenuComponentCount() > 0) {
            menu.addSeparator();
        }
        JMenuItem openLog = new JMenuItem("Open Log File");
        openLog.addActionListener(event -> openLog(logFile.get(), desktop, onError));
        menu.add(openLog);
        JMenuItem checkForUpdates = new JMenuItem("Check for Updates...");
        checkForUpdates.addActionListener(event -> updateCheck.run());
        menu.add(checkForUpdates);
    }

    private static void openLog(Path file, Desktop desktop, Consumer<String> onError) {
        if (file == null) {
            onError.accept("This run has no log file: it could not be created.");
            return;
        }
        if (desktop != null && desktop.isSupported(Desktop.Action.OPEN)) {
            try {
                desktop.open(file.toFile());
                return;
            } catch (IOException | RuntimeException e) {
                App.LOGGER.log(Level.WARNING, "Unable to open the log file", e);
            }
        }
        onError.accept("The log file could not be opened. It is at:\n" + file);
    }
}
