/*
 * Typed source strings and the writing-system editor, through the main window and its Writing
 * System window, and the unit rules behind them.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.*;
import static pseudo.SwingTestSupport.*;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests adding typed words, the Writing System editor window and the unit rules behind them. The
 * tests share one visible main window whose App holds the criteria, and they change its writing
 * system and letter case through the window or directly. Option panes that the event thread shows
 * are answered from another thread that is started first. The last two tests check Criteria,
 * UnitImport, SourceUnitClassification and TextUnits on their own.
 */
class WritingSystemTest {
    @TempDir
    static Path dir;
    static App app;
    static AppGUI gui;

    @BeforeAll
    static void open() {
        gui = openApp(dir, created -> created.setVisible(true));
        app = gui.main;
    }

    @Test
    void typedWordIsAddedOrRefused() throws Exception {
        // Started before the event-thread block because the refusal pane is modal and would
        // otherwise stall it.
        CompletableFuture<String> closer =
                answerLater("Invalid Source Word", JOptionPane.OK_OPTION);
        SwingUtilities.invokeAndWait(() -> {
            app.criteria.setLetterCase(Criteria.LetterCase.LOWER);
            app.criteria.setWritingSystem("English");
            JTextField field = find(gui, JTextField.class);
            AbstractButton add = button(gui, "Add");
            // Only one pane is answered, so the blank entry must be dropped without a further
            // dialog for the block to finish.
            for (String word : List.of("blick", "Blick", "  ")) {
                field.setText(word);
                add.doClick();
            }
            assertEquals(List.of("blick"), gui.getSourceList());
            // Five is the length of "blick", the only word accepted.
            assertEquals(5, app.gMaxSourceStringLength);
        });
        String message = closer.get(5, TimeUnit.SECONDS);
        // The message is HTML and names the upper-case B as the unit outside the lower-case
        // inventory.
        assertTrue(message.contains("inventory:<br>B<br>"), message);
    }

    @Test
    void editorSwitchesPresetAndLabelFollows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            button(gui, "Change Writing System").doClick();
            Window editor = showing(Frame.class, f -> "Writing System".equals(f.getTitle()));
            assertNotNull(editor, "Writing System");
            // Six items mark the preset chooser; the box with three items is the letter-case
            // chooser.
            find(editor, JComboBox.class, b -> b.getItemCount() == 6).setSelectedItem("German");
            assertEquals("Active writing system: German", label());
            assertEquals(List.of(), app.criteria.invalidSourceUnits("müde"));
            find(editor, JComboBox.class, b -> b.getItemCount() == 3)
                    .setSelectedItem(Criteria.LetterCase.BOTH);
            // "Müde" passes only after both cases are allowed.
            assertEquals(List.of(), app.criteria.invalidSourceUnits("Müde"));
            assertEquals("Active writing system: German (both cases)", label());
            editor.setVisible(false);
        });
    }

    @Test
    void customUnitsByLongestMatchAndChinesePreset() throws Exception {
        File file = write(dir, "units.txt", "sch\n\ns\na\nsch\n");
        List<String> units = UnitImport.read(file, "");
        // Blank lines and the repeated "sch" are dropped, and first-seen order is kept.
        assertEquals(List.of("sch", "s", "a"), units);
        Criteria criteria = new Criteria();
        criteria.setCharacterUnits(units, "units.txt", UnitImport.Format.ONE_UNIT_PER_LINE);
        // Longest match first: "schas" splits as "sch", "a", "s".
        assertEquals(List.of("sch", "a", "s"), criteria.units("schas"));
        assertEquals(List.of(), criteria.invalidSourceUnits("sasch"));
        // In "scah", "sch" does not match, so "c" is invalid, "a" is valid and "h" is invalid.
        assertEquals(List.of("c", "h"), criteria.invalidSourceUnits("scah"));
        assertTrue(criteria.alphabet().isEmpty());

        assertTrue(criteria.setWritingSystem("Chinese"));
        assertEquals(List.of(), criteria.invalidSourceUnits("子白"));
        assertEquals(List.of("中"), criteria.invalidSourceUnits("中"));
        assertEquals("Chinese", criteria.incompleteUnitPreset().name());
        assertTrue(criteria.usesChineseConstruction());
        assertEquals(List.of("Chinese"), app.writingSystemsForLanguage("zh-CN"));
    }

    @Test
    void classifiesByBuiltInAlphabetsAndChecksText() {
        Map<String, SourceUnitClassification.Kind> kinds =
                SourceUnitClassification.classify(List.of("E", "ß", "y", "1"));
        assertEquals(Map.of("E", SourceUnitClassification.Kind.VOWEL,
                "ß", SourceUnitClassification.Kind.CONSONANT,
                "y", SourceUnitClassification.Kind.AMBIGUOUS,
                "1", SourceUnitClassification.Kind.UNKNOWN), kinds);
        // The returned map accepts put, so callers may overwrite a kind.
        kinds.put("1", SourceUnitClassification.Kind.VOWEL);
        // A precomposed letter and a surrogate pair pass; a leading combining mark, a lone high
        // surrogate and a tab fail.
        assertTrue(TextUnits.wellFormed("é\uD83D\uDE00"));
        assertFalse(TextUnits.wellFormed("\u0301a"));
        assertFalse(TextUnits.wellFormed("a\uD800"));
        assertFalse(TextUnits.wellFormed("a\tb"));
    }

    static String label() {
        return find(gui, JLabel.class, l -> l.getText().startsWith("Active writing")).getText();
    }
}
