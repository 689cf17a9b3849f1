/*
 * Generation through the main window: Start, Generate All, failures and the attempt warning,
 * Stop, and saving the nonword list.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.*;
import static pseudo.SwingTestSupport.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenerationTest {
    /**
     * Passed to openApp as the settings folder and used for saved files.
     */
    @TempDir
    Path dir;
    App app;
    AppGUI gui;

    /**
     * Each test gets its own main window and App.
     */
    @BeforeEach
    void open() {
        gui = openApp(dir, created -> {});
        app = gui.main;
    }

    @AfterEach
    void close() {
        // The Pseudo fields below are static, so they outlive the window and are put back to the
        // values the other tests expect.
        SwingTasks.run(gui::dispose);
        Pseudo.gMaxIterations = 20_000;
        Pseudo.gClearNonWordListWhenGeneratingNonwords = false;
        Pseudo.gShowUnableToFindPseudoword = true;
        Pseudo.gDebug = false;
    }

    /** Sets the sources and method, runs Start (or Generate All) and waits for the list. */
    List<String> generate(boolean all, CreationType method, int change, String... sources)
            throws Exception {
        // The setup and the start run on the Swing thread, while generation runs on
        // app.gGenerateThread, which is joined here before the list is read.
        SwingTasks.run(() -> {
            gui.setSourceList(List.of(sources));
            app.criteria.setCreationMethod(method);
            app.criteria.setNumberOfLettersToChange(change);
            if (all) {
                app.cmdGenerateAll(gui);
            } else {
                gui.handleStartGenerating();
            }
        });
        // Waits at most 20 seconds; if the thread is still running, the list is read as it stands.
        app.gGenerateThread.join(20_000);
        return SwingTasks.call(gui::getPseudoWordList);
    }

    /**
     * Counts the positions where the two strings differ; b must be at least as long as a, or
     * charAt throws.
     */
    static int changed(String a, String b) {
        int n = 0;
        for (int i = 0; i < a.length(); i++) {
            n += a.charAt(i) == b.charAt(i) ? 0 : 1;
        }
        return n;
    }

    @Test
    void startMakesOneNonwordPerSourceAfterClearing() throws Exception {
        // With clearing on, "old" is dropped, and the list holds one nonword per source in source
        // order.
        Pseudo.gClearNonWordListWhenGeneratingNonwords = true;
        SwingTasks.run(() -> gui.setPseudoWordList(List.of("old")));
        List<String> words = generate(false, CreationType.SUBSTITUTION, 1, "blick", "plarn");
        assertEquals(2, words.size());
        assertEquals(1, changed("blick", words.get(0)));
        assertEquals(1, changed("plarn", words.get(1)));
    }

    @Test
    void classPreservingSubstitutionKeepsVowelPositions() throws Exception {
        // Vowels may only be replaced by vowels; both sources have their vowel at index 2 and
        // consonants everywhere else, which is the pattern checked below.
        app.criteria.setPreservesSubstitutionClass(true);
        List<String> words = generate(false, CreationType.SUBSTITUTION, 2, "blick", "plarn");
        assertEquals(2, changed("blick", words.get(0)));
        assertEquals(2, changed("plarn", words.get(1)));
        for (String word : words) {
            assertTrue(app.criteria.isVowel(word.substring(2, 3)), word);
            for (int i : new int[] {0, 1, 3, 4}) {
                assertFalse(app.criteria.isVowel(word.substring(i, i + 1)), word);
            }
        }
    }

    @Test
    void deletionAndTranspositionChangeWhatTheySay() throws Exception {
        // A single deletion at any one of the five positions.
        assertTrue(Set.of("lick", "bick", "blck", "blik", "blic").contains(
                generate(false, CreationType.DELETION, 1, "blick").getFirst()));
        // Clearing keeps each Generate All list apart from the one before it.
        Pseudo.gClearNonWordListWhenGeneratingNonwords = true;
        // Each adjacent pair is swapped in turn: 0-1 gives lbick, 1-2 bilck, 2-3 blcik and 3-4
        // blikc.
        assertEquals(List.of("lbick", "bilck", "blcik", "blikc"),
                generate(true, CreationType.TRANSPOSITION, 1, "blick"));
        assertEquals(List.of("lick", "bick", "blck", "blik", "blic"),
                generate(true, CreationType.DELETION, 1, "blick"));
    }

    @Test
    void generateAllListsEverySubstituteThatIsNoSource() throws Exception {
        int size = app.getAlphabet().size();
        List<String> words = generate(true, CreationType.SUBSTITUTION, 1, "cat", "cot");
        // c?t substitutes other than cat and cot are made once, for cat.
        assertEquals(2 * 3 * (size - 1) - 2 - (size - 2), words.size());
        assertEquals(words.size(), new HashSet<>(words).size());
        assertFalse(words.contains("cat") || words.contains("cot"));
        assertTrue(words.containsAll(List.of("bat", "cut", "cab", "bot", "cox")));
    }

    @Test
    void failuresAreUnavailableRowsAndWarned() throws Exception {
        // One attempt per source, so a rejected candidate becomes a failure at once.
        Pseudo.gMaxIterations = 1;
        SwingTasks.run(() -> gui.setPseudoWordList(List.of("old")));
        // Set up before generating, because the warning appears while generation runs; the future
        // completes with the message text after OK is pressed.
        CompletableFuture<String> warning =
                answerLater("Maximum Attempts Reached", JOptionPane.OK_OPTION);
        // Each source's only transposition is the other source.
        assertEquals(List.of("old", "<ab>", "<ba>"),
                generate(false, CreationType.TRANSPOSITION, 1, "ab", "ba"));
        // Rows 1 and 2, the two failures, are marked unavailable; "old" at row 0 is not.
        assertEquals(Set.of(1, 2), SwingTasks.call(gui::pseudowordSnapshot).unavailableRows());
        assertTrue(warning.get().contains("\u2022 ab"), warning.get());
    }

    @Test
    void stopKeepsTheRowsMade() throws Exception {
        // With Debug on, the first rejected candidate (the second source, met after every
        // substitute at position 0) is logged, and the log handler presses Stop.
        Pseudo.gDebug = true;
        // publish only sets the thread's stop flag, so generation ends at its next check of that
        // flag.
        Handler stop = new Handler() {
            public void publish(LogRecord record) {
                app.gGenerateThread.stopGenerating = true;
            }
            public void flush() {}
            public void close() {}
        };
        // Added just before generating and removed in finally, so later tests log without stopping
        // anything.
        App.LOGGER.addHandler(stop);
        try {
            List<String> words = generate(true, CreationType.SUBSTITUTION, 1,
                    "abcdefghijklmnop", "azcdefghijklmnop");
            int size = app.getAlphabet().size();
            // At least the size − 1 substitutes at position 0 of the first source are made before
            // the stop, and fewer than twice that many.
            assertTrue(words.size() >= size - 1 && words.size() < 2 * (size - 1), "" + words);
            // The second source's own words start with "az", so none of them and no failure row
            // should be present.
            assertFalse(words.stream().anyMatch(word -> word.startsWith("<")
                    || word.startsWith("az")));
        } finally {
            App.LOGGER.removeHandler(stop);
        }
    }

    @Test
    void saveWritesTheListInTheInputEncoding() throws Exception {
        File file = dir.resolve("out.txt").toFile();
        // The read-back below expects LEGACY to write windows-1252, where é is a single byte.
        app.nonwordInputEncoding = InputEncoding.LEGACY;
        List<String> words = List.of("caf\u00e9", "plarn");
        // The save dialog is modal and blocks the Swing thread, so it is answered from another
        // thread that selects the file and approves it on the Swing thread.
        CompletableFuture<Void> chooser = CompletableFuture.runAsync(() -> {
            JFileChooser pane = (JFileChooser) content(awaitDialog("Save Nonwords"));
            SwingTasks.run(() -> {
                pane.setSelectedFile(file);
                pane.approveSelection();
            });
        });
        SwingTasks.run(() -> {
            gui.setPseudoWordList(words);
            gui.handleSavePseudowords();
        });
        // Waits for the driver and rethrows anything it threw.
        chooser.get();
        assertEquals(words, Files.readAllLines(file.toPath(), Charset.forName("windows-1252")));
    }
}
