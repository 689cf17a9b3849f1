/*
 * Tests of the frequency list window that the main window opens under Utilities. load opens the
 * app in the temp folder with the given File encoding, asks the main window for the window, writes
 * the bytes to words.txt and loads that file into it. It then presses the named buttons in the
 * order given and waits until the count is no longer running. shown reads the result table into a
 * map from kind and n-gram to "types/tokens". The tests check the counts, the CSV export with its
 * delimiter and charset, and the report of lines that were left out.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pseudo.SwingTestSupport.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.JTextArea;

import org.apache.commons.csv.CSVFormat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// Utilities > Create Frequency List through the window AppGUI opens.
class FrequencyListTest {
    /**
     * Holds both the input file and the exported CSV for each test.
     */
    @TempDir
    Path dir;
    /**
     * Set by load, so the tests can change export settings on the same app afterwards.
     */
    App app;

    private CorpusGUI load(String text, String... buttons) throws Exception {
        // The text is written as UTF-8 bytes.
        return load("", text.getBytes(StandardCharsets.UTF_8), buttons);
    }

    /**
     * Opens the window from the main window with this File encoding setting and loads the file,
     * pressing the given buttons.
     */
    private CorpusGUI load(String fileEncoding, byte[] bytes, String... buttons) throws Exception {
        // The encoding is set in the creation hook, so the setting is already in place when the
        // window reads the file.
        AppGUI gui = openApp(dir, created -> created.main.gCurrentFileEncoding = fileEncoding);
        app = gui.main;
        SwingTasks.run(gui::handleCreateFrequencyList);
        File file = Files.write(dir.resolve("words.txt"), bytes).toFile();
        // The test fails at once if the window does not accept the file.
        assertTrue(SwingTasks.call(() -> gui.corpusGUI.load(file)));
        for (String button : buttons) {
            click(null, button);
        }
        // Waits for the running flag to drop, so the table is complete before the checks.
        awaitImport("the frequency count", () -> gui.corpusGUI.running);
        return gui.corpusGUI;
    }

    /** Kind and n-gram to "types/tokens" from the shown table. */
    private static Map<String, String> shown(CorpusGUI window) {
        return SwingTasks.call(() -> {
            JTable table = find(window, JTable.class);
            Map<String, String> rows = new HashMap<>();
            for (int row = 0; row < table.getModel().getRowCount(); row++) {
                var m = table.getModel();
                // For example, the key "Unit a" maps to "2/4.0", with the token count shown as a
                // decimal.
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
        // From "ab 3" and "ba 1": a appears in 2 words with 3 + 1 = 4 tokens, and the bigram ab
        // appears in one word with 3 tokens.
        assertEquals("2/4.0", rows.get("Unit a"));
        assertEquals("2/4.0", rows.get("Unit b"));
        assertEquals("1/3.0", rows.get("Bigram ab"));
        assertEquals("1/1.0", rows.get("Bigram ba"));
        assertEquals(4, rows.size());

        File csv = dir.resolve("out.csv").toFile();
        // The parser below uses the same ';', so each line splits into kind, n-gram, types and
        // tokens.
        app.setExportDelimiter(';');
        window.export(csv);
        var records = CSVFormat.DEFAULT.builder().setDelimiter(';').build()
                .parse(Files.newBufferedReader(csv.toPath())).getRecords();
        // Record 0 is the header; units come before bigrams, and the exported token count has no
        // ".0".
        assertEquals(List.of("Unit", "a", "2", "4"), records.get(1).toList());
        assertEquals(List.of("Bigram", "ba", "1", "1"), records.get(4).toList());
    }

    @Test
    void exportsLegacyInputInTheFileEncodingThatReadIt() throws Exception {
        Charset cyrillic = Charset.forName("windows-1251");
        // A tab also separates a word from its count; the bytes are windows-1251, so they only
        // read back right in that encoding.
        CorpusGUI window = load(cyrillic.name(), "\u043f\u0440\u0438\t5\n".getBytes(cyrillic),
                "OK");
        File csv = dir.resolve("out.csv").toFile();
        window.export(csv);
        // The export uses the charset that read the input and the default comma delimiter.
        assertTrue(Files.readAllLines(csv.toPath(), cyrillic).contains("Unit,\u043f,1,5"));
    }

    @Test
    void skipsMissingFrequencyAndReportsZeroRow() throws Exception {
        // "ba 0" has a zero count and "cc" has none; Skip is pressed for the missing count, so
        // only "ab 3" is counted and a ends up with 1 type and 3 tokens.
        CorpusGUI window = load("ab 3\nba 0\ncc\n", "OK", "Skip");
        Map<String, String> rows = shown(window);
        assertEquals("1/3.0", rows.get("Unit a"));
        assertFalse(rows.containsKey("Unit c"));
        String report = SwingTasks.call(() -> find(window, JTextArea.class).getText());
        assertTrue(report.contains("frequency 0 (line 2)"), report);
    }
}
