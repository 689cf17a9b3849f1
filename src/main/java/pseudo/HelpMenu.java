/*
 * Help menu items to open the log file and to check for updates.
 */
package pseudo;

import java.awt.Desktop;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JMenu;

/// Adds the log and update items to the Help menu.
final class HelpMenu {
    private HelpMenu() {}

    static Desktop platformDesktop() {
        return Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
    }

    static void install(JMenu menu, Supplier<Path> logFile, Desktop desktop, Runnable updateCheck,
                        Consumer<String> onError) {
    }
}
