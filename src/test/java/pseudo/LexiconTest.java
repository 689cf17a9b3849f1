/*
 * Lexicons loaded through File > Load Lexicon: text, table and workbook files, the column
 * dialog, and the word look-up and n-gram statistics that generation reads.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.*;
import static pseudo.SwingTestSupport.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LexiconTest {
    @TempDir
    Path dir;
    App app;
    AppGUI gui;

    /**
     * Each test starts with its own window and no lexicons.
     */
    @BeforeEach
    void open() {
        gui = openApp(dir, created -> {});
        app = gui.main;
    }

    Criteria.Lexicon load(File file) throws Exception {
        // The menu call must accept the file; the import then runs in the background until the
        // flag drops.
        assertTrue(SwingTasks.call(() -> gui.loadLexiconFromFileMenu(file)));
        awaitImport("the lexicon import", gui::isCriteriaImportRunning);
        // An empty task lets Swing events queued when the import finished run before the checks.
        SwingTasks.run(() -> {});
        // The newest lexicon is last in the list.
        return app.criteria.lexicons().getLast();
    }

    @Test
    void textLexiconOpensLexiconsTabAndFeedsLookUp() throws Exception {
        // Words are split on spaces and line breaks, so this file holds three words.
        Criteria.Lexicon lexicon = load(write(dir, "a.txt", "blick brick\nblack"));
        assertEquals(1, app.criteria.lexicons().size());
        assertEquals(3, lexicon.words().size());
        assertTrue(app.criteria.hasLexicons());
        CriteriaGUI window = gui.getCriteriaGUI();
        assertTrue(window.isShowing());
        JTable table = find(window, JTable.class);
        assertTrue(table.isShowing());
        assertEquals("a.txt", table.getValueAt(table.getSelectedRow(), 0));
        assertTrue(app.criteria.inLexicon("brick"));
        assertFalse(app.criteria.inLexicon("plarn"));
        // "ri" starts at position 1 of brick; "ck" ends all three words.
        XgramCollection positions = app.criteria.ngrams(true);
        assertTrue(positions.contains(List.of("r", "i"), 1));
        assertFalse(positions.contains(List.of("r", "i"), 0));
        // In these five-letter words the bigram ck starts at index 3; each of the three words
        // counts once with frequency 1, giving 3 types and 3 tokens.
        assertEquals(new XgramCollection.Count(3, 3),
                positions.counts(2).get(new XgramCollection.Gram(List.of("c", "k"), 3)));
        assertTrue(app.criteria.ngrams(false).contains(List.of("r", "i"), 0));
        // A second lexicon adds to the look-up and to the n-grams built from the first one.
        load(write(dir, "b.txt", "plarn"));
        assertTrue(app.criteria.inLexicon("plarn"));
        assertTrue(app.criteria.ngrams(false).contains(List.of("p", "l"), 0));
    }

    @Test
    void tableAsksColumnsRefusesTheSameColumnTwiceAndKeepsFrequencies() throws Exception {
        // Filled by the driver thread and read only after join, so the values are visible to this
        // thread.
        int[] defaults = new int[3];
        // The column dialog is modal and blocks the Swing call inside load, so this thread has to
        // answer it.
        Thread driver = inBackground(() -> {
            List<JComboBox<?>> boxes = dialog(true);
            for (int i = 0; i < 3; i++) {
                defaults[i] = boxes.get(i).getSelectedIndex();
            }
            // doc_cnt set to the frequency column is refused, and the dialog returns.
            press(() -> boxes.get(2).setSelectedIndex(2));
            // The refusal message has no selectors, so dialog(false) waits for it, and the empty
            // change below only presses its OK.
            dialog(false);
            press(() -> {});
            List<JComboBox<?>> again = dialog(true);
            // Index 3 puts doc_cnt on a column of its own, which is accepted.
            press(() -> again.get(2).setSelectedIndex(3));
        });
        Criteria.Lexicon lexicon = load(write(dir, "c.csv", "Word,Frequency,doc_cnt\nblick,5,2\nblack,x,1\n"));
        // Waits up to one second; if the driver is still stuck on a dialog, the next assertion
        // fails.
        driver.join(1000);
        assertFalse(driver.isAlive());
        assertArrayEquals(new int[] {0, 2, 3}, defaults);
        // "x" is not a number, so black is kept with frequency 1.
        assertEquals(List.of(new StrElement("blick", 5), new StrElement("black", 1)), lexicon.words());
        assertTrue(lexicon.frequencies() && lexicon.documentCounts());
        // Token counts are the sum of the frequencies, an unreadable one counting as 1.
        assertEquals(new XgramCollection.Count(2, 6),
                app.criteria.ngrams(false).counts(1).get(new XgramCollection.Gram(List.of("b"), -1)));
    }

    @Test
    void workbookLoads() throws Exception {
        File file = dir.resolve("d.xlsx").toFile();
        String sheet = "<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">"
                + "<sheetData><row r=\"1\"><c r=\"A1\" t=\"inlineStr\"><is><t>blick</t></is></c></row>"
                + "<row r=\"2\"><c r=\"A2\" t=\"inlineStr\"><is><t>plarn</t></is></c></row></sheetData></worksheet>";
        // The smallest package the loader needs: the content types, a workbook naming one sheet,
        // the link from that sheet to its file, and the sheet with inline strings in column A.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            entry(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/></Types>");
            entry(zip, "xl/workbook.xml", "<workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" "
                    + "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">"
                    + "<sheets><sheet name=\"S\" sheetId=\"1\" r:id=\"r1\"/></sheets></workbook>");
            entry(zip, "xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"r1\" Target=\"worksheets/sheet1.xml\" "
                    + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet\"/></Relationships>");
            entry(zip, "xl/worksheets/sheet1.xml", sheet);
        }
        // A workbook without a frequency column gives each word frequency 1.
        assertEquals(List.of(new StrElement("blick", 1), new StrElement("plarn", 1)), load(file).words());
    }

    static void entry(ZipOutputStream zip, String name, String text) throws Exception {
        // Each new entry closes the one before it, and closing the stream finishes the last.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Waits for the column dialog (with its three selectors) or for the error message. */
    static List<JComboBox<?>> dialog(boolean columns) {
        // The title alone is not enough, because the message has the same title; a dialog with
        // selectors matches when columns is true, and one without matches when it is false.
        current = awaitDialog("the column dialog or its message", titled("Select Lexicon Columns")
                .and(dialog -> SwingTasks.call(() -> boxes(dialog)).isEmpty() != columns));
        return SwingTasks.call(() -> boxes(current));
    }

    /**
     * Shared between dialog() and press(); only the driver thread sets it.
     */
    static JDialog current;

    static List<JComboBox<?>> boxes(JDialog dialog) {
        // Each box is cast from the raw JComboBox type to the wildcard type the callers use.
        return all(dialog, JComboBox.class).stream().<JComboBox<?>>map(box -> box).toList();
    }

    /** Makes a change in the current dialog and presses its OK. */
    static void press(Runnable change) {
        // Read before the task is queued, so the press goes to the dialog that was current when
        // press was called.
        JDialog dialog = current;
        SwingTasks.run(() -> {
            change.run();
            button(dialog, "OK").doClick();
        });
    }
}
