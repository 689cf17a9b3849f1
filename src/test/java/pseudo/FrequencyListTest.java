package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.csv.CSVFormat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J13: Utilities > Create Frequency List through the window AppGUI opens.
class FrequencyListTest {
    @TempDir
    Path dir;
    App app;

    /** Opens the window from the main window and loads the file, pressing the given buttons. */
    private CorpusGUI load(String text, String... buttons) throws Exception {
        System.setProperty("user.home", dir.toString());
        app = new App();
        AppGUI gui = SwingTasks.call(() -> new AppGUI(app));
        SwingTasks.run(gui::handleCreateFrequencyList);
        File file = Files.writeString(dir.resolve("words.txt"), text).toFile();
        assertTrue(SwingTasks.call(() -> gui.corpusGUI.load(file)));
        for (String button : buttons) {
            press(button);
        }
        while (SwingTasks.call(() -> gui.corpusGUI.running)) {
            Thread.sleep(20);
        }
        return gui.corpusGUI;
    }

    /** Waits for a dialog with the button and clicks it. */
    private static void press(String text) throws Exception {
        for (int tries = 0; tries < 500; tries++) {
            AbstractButton button = SwingTasks.call(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        AbstractButton found = find(window, text);
                        if (found != null) return found;
                    }
                }
                return null;
            });
            if (button != null) {
                SwingUtilities.invokeLater(button::doClick);
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("No dialog with " + text);
    }

    private static <T> T find(java.awt.Component component, Object match) {
        if (match instanceof Class<?> type ? type.isInstance(component)
                : component instanceof AbstractButton b && match.equals(b.getText())) {
            @SuppressWarnings("unchecked") T found = (T) component;
            return found;
        }
        if (component instanceof java.awt.Container container) {
            for (var child : container.getComponents()) {
                T found = find(child, match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Kind and n-gram to "types/tokens" from the shown table. */
    private static Map<String, String> shown(CorpusGUI window) {
        return SwingTasks.call(() -> {
            JTable table = find(window, JTable.class);
            Map<String, String> rows = new HashMap<>();
            for (int row = 0; row < table.getModel().getRowCount(); row++) {
                var m = table.getModel();
                rows.put(m.getValueAt(row, 0) + " " + m.getValueAt(row, 1),
                        m.getValueAt(row, 2) + "/" + m.getValueAt(row, 3));
            }
            return rows;
        });
    }

    @Test
    void countsUnitsAndBigramsAndExportsThem() throws Exception {
        CorpusGUI window = load("ab 3\nba 1\n", "OK");
        Map<String, String> rows = shown(window);
        assertEquals("2/4.0", rows.get("Unit a"));
        assertEquals("2/4.0", rows.get("Unit b"));
        assertEquals("1/3.0", rows.get("Bigram ab"));
        assertEquals("1/1.0", rows.get("Bigram ba"));
        assertEquals(4, rows.size());

        File csv = dir.resolve("out.csv").toFile();
        app.setExportDelimiter(';');
        window.export(csv);
        var records = CSVFormat.DEFAULT.builder().setDelimiter(';').build()
                .parse(Files.newBufferedReader(csv.toPath())).getRecords();
        assertEquals(List.of("Unit", "a", "2", "4"), records.get(1).toList());
        assertEquals(List.of("Bigram", "ba", "1", "1"), records.get(4).toList());
    }

    @Test
    void skipsMissingFrequencyAndReportsZeroRow() throws Exception {
        CorpusGUI window = load("ab 3\nba 0\ncc\n", "OK", "Skip");
        Map<String, String> rows = shown(window);
        assertEquals("1/3.0", rows.get("Unit a"));
        assertFalse(rows.containsKey("Unit c"));
        String report = SwingTasks.call(() -> ((JTextArea) find(window, JTextArea.class)).getText());
        assertTrue(report.contains("frequency 0 (line 2)"), report);
    }
}
