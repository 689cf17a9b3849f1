/*
 * Edit > Settings as the main window opens it: OK applies and keeps values across runs, a quote
 * as delimiter is refused with a message, and Reset brings the defaults back.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pseudo.SwingTestSupport.*;

import java.awt.EventQueue;
import java.nio.file.Path;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {
    @Test
    @Timeout(60)
    void settingsAreKeptRefusedAndReset(@TempDir Path home) throws Exception {
        String userHome = System.getProperty("user.home");
        int attempts = Pseudo.gMaxIterations;
        boolean show = Pseudo.gShowUnableToFindPseudoword;
        try {
            App app = restoredApp(home);
            AppGUI gui = SwingTasks.call(() -> new AppGUI(app));
            PreferencesGUI dialog = open(gui);
            SwingTasks.run(() -> {
                dialog.attempts.setText("5");
                dialog.showUnavailable.setSelected(false);
                dialog.ok.doClick();
            });
            assertEquals(5, Pseudo.gMaxIterations);
            assertFalse(dialog.isVisible());
            // A new run reads the saved values back from the same settings folder.
            Pseudo.gMaxIterations = 1;
            Pseudo.gShowUnableToFindPseudoword = true;
            restoredApp(home);
            assertEquals(5, Pseudo.gMaxIterations);
            assertFalse(Pseudo.gShowUnableToFindPseudoword);

            open(gui);
            SwingTasks.run(() -> dialog.delimiter.setSelectedItem("\""));
            EventQueue.invokeLater(dialog.ok::doClick);
            answer(JOptionPane.OK_OPTION);
            assertEquals(',', app.exportDelimiter());
            assertTrue(dialog.isVisible());
            // A refused encoding takes back the delimiter that its setter had already accepted.
            SwingTasks.run(() -> {
                dialog.delimiter.setSelectedItem(";");
                dialog.exportEncoding.setSelectedItem("no-such-charset");
            });
            EventQueue.invokeLater(dialog.ok::doClick);
            answer(JOptionPane.OK_OPTION);
            assertEquals(',', app.exportDelimiter());

            EventQueue.invokeLater(dialog.reset::doClick);
            answer(JOptionPane.YES_OPTION);
            assertEquals("20000", SwingTasks.call(dialog.attempts::getText));
            assertEquals(20_000, Pseudo.gMaxIterations);
        } finally {
            System.setProperty("user.home", userHome);
            Pseudo.gMaxIterations = attempts;
            Pseudo.gShowUnableToFindPseudoword = show;
            disposeWindows();
        }
    }

    private static PreferencesGUI open(AppGUI gui) {
        SwingTasks.run(gui::handleShowPreferenceDialog);
        waitUntil("the settings dialog", () -> gui.pGUI.isShowing());
        return gui.pGUI;
    }
}
