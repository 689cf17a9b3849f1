/*
 * Source import through the main window: files, encodings, the language check, pasting, and
 * the Exclude, Remove and Clear buttons.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.*;
import static pseudo.SwingTestSupport.*;

import java.awt.datatransfer.StringSelection;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests source loading, encoding detection, the language check, pasting and the list buttons
 * against one shared main window. load writes a file into the temporary folder, starts an import
 * on the event thread, waits until the import flag clears and then reads back the source list.
 * Modal dialogs raised during an import are answered by threads that press starts beforehand,
 * because the call that shows such a dialog blocks until it closes. Each test that reads the list
 * first calls load, which replaces the list.
 */
class SourceImportTest {
    /**
     * Static and shared by the whole class; openApp points user.home here, so settings go to this
     * folder.
     */
    @TempDir
    static Path dir;
    static App app;
    static AppGUI gui;

    @BeforeAll
    static void open() {
        // One visible window serves every test, so the writing system changed in one test must be
        // put back.
        gui = openApp(dir, created -> created.setVisible(true));
        app = gui.main;
    }

    @Test
    void loadsFilesWithLanguageCheckAndReview() throws Exception {
        assertEquals(List.of("blick", "plarn", "snorp"), load("a.txt", "blick plarn snorp\n"));
        // The header row "word,freq" is dropped and only the first column is kept, which gives two
        // words.
        assertEquals(List.of("blick", "plarn"), load("b.csv", "word,freq\nblick,3\nplarn,5\n"));
        assertEquals(List.of("apple", "pear", "plum"), load("m.txt", "apple pear\tplum\n"));
        // readSourceFiles is called directly with no import thread; the ideographic space U+3000
        // separates words just as an ordinary space does.
        assertEquals(List.of("\u4eba\u53e3", "\u5c71\u6c34", "\u5927\u5c0f"), app.readSourceFiles(
                gui, List.of(write(dir, "n.txt", "\u4eba\u53e3\u3000\u5c71\u6c34 \u5927\u5c0f\n"))));
        // Started before the load because the review dialog is modal and blocks the event-thread
        // call until it is answered.
        Thread review = press("Invalid Source Words", "Skip rows");
        // "bl1ck" is refused and Skip rows drops it, which leaves only "blick".
        assertEquals(List.of("blick"), load("c.txt", "blick\nbl1ck\n"));
        review.join(1000);
        // A live thread after one second would mean the dialog never appeared or the click never
        // landed.
        assertFalse(review.isAlive());
        Thread language = press("Language Mismatch", "Continue");
        // Five words from another language raise the mismatch dialog; Continue keeps all five.
        assertEquals(5, load("d.txt", "hund katze maus vogel fisch").size());
        language.join(1000);
        assertFalse(language.isAlive());
    }

    @Test
    void byteOrderMarkWinsAndUndecodableBytesAreLegacy() throws Exception {
        // FF FE is the UTF-16 little-endian byte order mark, so the pairs decode to 'h' and 'é'
        // even though windows-1252 is named.
        byte[] utf16 = {(byte) 0xFF, (byte) 0xFE, 'h', 0, (byte) 0xE9, 0};
        try (TextEncoding.Scope scope = TextEncoding.track()) {
            assertEquals("h\u00e9", TextEncoding.reader(
                    new ByteArrayInputStream(utf16), "windows-1252").readLine());
            assertEquals(InputEncoding.UNICODE, scope.encoding());
        }
        // A lone 0xE9 is not valid UTF-8, so the scope reports LEGACY while the text still reads
        // as "café".
        byte[] cafe = {'c', 'a', 'f', (byte) 0xE9};
        try (TextEncoding.Scope scope = TextEncoding.track()) {
            assertEquals("caf\u00e9", TextEncoding.reader(new ByteArrayInputStream(cafe), "")
                    .readLine());
            assertEquals(InputEncoding.LEGACY, scope.encoding());
        }
    }

    @Test
    void detectsOnlyAnotherLanguage() {
        List<String> german = List.of("haus", "baum", "kind", "schule", "wasser", "brot");
        assertEquals("de", app.detectLanguageMismatch("g.txt", "en", german).detectedLanguage());
        // No mismatch is reported when the expected language is the one detected.
        assertNull(app.detectLanguageMismatch("g.txt", "de", german));
    }

    @Test
    void pasteAppendsWords() throws Exception {
        load("e.txt", "blick");
        // The source list is the list whose transfer handler is a TextFileDropHandler.
        JList<?> list = find(gui, JList.class, l -> l.getTransferHandler() instanceof TextFileDropHandler);
        // Pasted text is split on runs of whitespace and appended after the loaded word.
        assertTrue(SwingTasks.call(() -> list.getTransferHandler().importData(
                new TransferHandler.TransferSupport(list, new StringSelection("plarn  snorp\n")))));
        await();
        assertEquals(List.of("blick", "plarn", "snorp"), SwingTasks.call(gui::getSourceList));
        // Only the converted words are well-formed; Stop with the Han option ticked adds nothing.
        SwingTasks.run(() -> {
            app.criteria.setWritingSystem("Chinese");
            List<String> units = new ArrayList<>(app.criteria.getCharacterList());
            // A combining acute accent is added as a unit, so the pasted string holds a unit that
            // the inventory accepts.
            units.add("\u0301");
            app.criteria.setCharacterUnits(units, "Custom units", UnitImport.Format.ONE_UNIT_PER_LINE);
        });
        try {
            // The Convert box is ticked first and Stop is pressed after it, in the same dialog.
            Thread review = inBackground(() -> {
                click("Invalid Source Words", "Convert radical symbols to Han characters");
                click("Invalid Source Words", "Stop");
            });
            assertTrue(SwingTasks.call(() -> list.getTransferHandler().importData(
                    new TransferHandler.TransferSupport(list, new StringSelection("\u0301\u2f08 x")))));
            await();
            review.join(1000);
            assertEquals(List.of("blick", "plarn", "snorp"), SwingTasks.call(gui::getSourceList));
            // Stop also leaves the character inventory untouched, so "x" is not added.
            assertFalse(SwingTasks.call(app.criteria::getCharacterList).contains("x"));
        } finally {
            // Restores English for the tests that share this window.
            SwingTasks.run(() -> app.criteria.setWritingSystem("English"));
        }
    }

    @Test
    void excludeRemoveAndClear() throws Exception {
        load("f.txt", "blick plarn snorp");
        File excluded = write(dir, "x.txt", "plarn\n");
        // Runnable cannot throw, so a checked exception from excludeFromSource is turned into a
        // test failure with fail.
        SwingUtilities.invokeAndWait(() -> {
            try {
                app.excludeFromSource(gui, excluded);
            } catch (Exception e) {
                fail(e);
            }
            assertEquals(List.of("blick", "snorp"), gui.getSourceList());
            // After the exclusion only the source list has exactly two entries.
            find(gui, JList.class, l -> l.getModel().getSize() == 2).setSelectedIndex(0);
            button(gui, "Remove").doClick();
            assertEquals(List.of("snorp"), gui.getSourceList());
            find(gui, AbstractButton.class, b -> "Clear source list".equals(b.getToolTipText()))
                    .doClick();
            assertEquals(List.of(), gui.getSourceList());
        });
    }

    static List<String> load(String name, String text) throws Exception {
        File file = write(dir, name, text);
        // true from loadSourceFiles means the import was accepted; the words arrive only after
        // await.
        assertTrue(SwingTasks.call(() -> gui.loadSourceFiles(List.of(file))));
        await();
        return SwingTasks.call(gui::getSourceList);
    }

    static void await() {
        // Polls the running flag on the event thread every 20 ms and fails after WAIT_SECONDS.
        awaitImport("the source import", gui::isSourceImportRunning);
    }

    /** Clicks a button of the dialog with this title once it shows, from another thread. */
    static Thread press(String title, String text) {
        return inBackground(() -> click(title, text));
    }
}
