/*
 * Typed source strings and the writing-system editor, through the main window and its Writing
 * System window, and the unit rules behind them.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WritingSystemTest {
    @TempDir
    static Path dir;
    static App app;
    static AppGUI gui;

    @BeforeAll
    static void open() throws Exception {
        System.setProperty("user.home", dir.toString());
        SwingUtilities.invokeAndWait(() -> {
            app = new App();
            gui = new AppGUI(app);
            gui.setVisible(true);
        });
    }

    @Test
    void typedWordIsAddedOrRefused() throws Exception {
        String[] message = new String[1];
        Thread closer = new Thread(() -> {
            while (message[0] == null) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog dialog && dialog.isShowing()
                            && "Invalid Source Word".equals(dialog.getTitle())) {
                        JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
                        message[0] = pane.getMessage().toString();
                        SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
                    }
                }
                Thread.onSpinWait();
            }
        });
        closer.setDaemon(true);
        closer.start();
        SwingUtilities.invokeAndWait(() -> {
            app.criteria.setLetterCase(Criteria.LetterCase.LOWER);
            app.criteria.setWritingSystem("English");
            JTextField field = find(gui, JTextField.class, f -> true);
            AbstractButton add = find(gui, AbstractButton.class, b -> "Add".equals(b.getText()));
            for (String word : List.of("blick", "Blick", "  ")) {
                field.setText(word);
                add.doClick();
            }
            assertEquals(List.of("blick"), gui.getSourceList());
            assertEquals(5, app.gMaxSourceStringLength);
        });
        closer.join(5000);
        assertTrue(message[0].contains("inventory:<br>B<br>"), message[0]);
    }

    @Test
    void editorSwitchesPresetAndLabelFollows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            find(gui, AbstractButton.class, b -> "Change Writing System".equals(b.getText()))
                    .doClick();
            Window editor = window("Writing System");
            find(editor, JComboBox.class, b -> b.getItemCount() == 6).setSelectedItem("German");
            assertEquals("Active writing system: German", label());
            assertEquals(List.of(), app.criteria.invalidSourceUnits("müde"));
            find(editor, JComboBox.class, b -> b.getItemCount() == 3)
                    .setSelectedItem(Criteria.LetterCase.BOTH);
            assertEquals(List.of(), app.criteria.invalidSourceUnits("Müde"));
            assertEquals("Active writing system: German (both cases)", label());
            editor.setVisible(false);
        });
    }

    @Test
    void customUnitsByLongestMatchAndChinesePreset() throws Exception {
        Path file = Files.writeString(dir.resolve("units.txt"), "sch\n\ns\na\nsch\n");
        List<String> units = UnitImport.read(file.toFile(), "");
        assertEquals(List.of("sch", "s", "a"), units);
        Criteria criteria = new Criteria();
        criteria.setCharacterUnits(units, "units.txt", UnitImport.Format.ONE_UNIT_PER_LINE);
        assertEquals(List.of("sch", "a", "s"), criteria.units("schas"));
        assertEquals(List.of(), criteria.invalidSourceUnits("sasch"));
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
        kinds.put("1", SourceUnitClassification.Kind.VOWEL);
        assertTrue(TextUnits.wellFormed("é\uD83D\uDE00"));
        assertFalse(TextUnits.wellFormed("\u0301a"));
        assertFalse(TextUnits.wellFormed("a\uD800"));
        assertFalse(TextUnits.wellFormed("a\tb"));
    }

    static String label() {
        return find(gui, JLabel.class, l -> l.getText().startsWith("Active writing")).getText();
    }

    static Window window(String title) {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window instanceof java.awt.Frame frame
                    && title.equals(frame.getTitle())) {
                return window;
            }
        }
        throw new AssertionError(title);
    }

    static <T> T find(Container root, Class<T> type, Predicate<T> test) {
        List<Container> queue = new ArrayList<>(List.of(root));
        while (!queue.isEmpty()) {
            Container container = queue.removeFirst();
            for (Component child : container.getComponents()) {
                if (type.isInstance(child) && test.test(type.cast(child))) {
                    return type.cast(child);
                }
                if (child instanceof Container next) {
                    queue.add(next);
                }
            }
        }
        throw new AssertionError(type);
    }
}
