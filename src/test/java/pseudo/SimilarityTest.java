/*
 * Tests of the orthographic similarity dialog and the similarity stats window against small
 * lexicons. start opens the main window with the neighbour count set to 2, and lexicon adds a
 * lexicon of frequency-1 words that the open windows then use. Each test runs wholly on the Swing
 * thread, changes the inputs or lists and reads labels and table rows straight away, so the
 * windows must update at once. The expected numbers are edit distances worked out by hand from the
 * test words.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pseudo.SwingTestSupport.*;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimilarityTest {
    @TempDir
    Path home;
    private App app;
    private AppGUI gui;

    @BeforeEach
    void start() {
        gui = openApp(home, created -> {
            // Packed in the creation hook, so the source list has cell bounds for the double-click
            // below; a count of 2 makes the label read OLD-2.
            created.pack();
            created.main.setOldNeighborCount(2);
        });
        app = gui.main;
    }

    @AfterEach
    void close() {
        disposeWindows();
    }

    /**
     * Words are split on single spaces, and each gets frequency 1.
     */
    private void lexicon(String words) {
        app.criteria.addLexicon(new Criteria.Lexicon("test", Arrays.stream(words.split(" "))
                .map(word -> new StrElement(word, 1)).toList(), false, false));
    }

    private static List<String> labels(Container container) {
        return all(container, JLabel.class).stream().map(JLabel::getText).toList();
    }

    /**
     * Reads one row cell by cell through the view, in the displayed column order.
     */
    private static List<Object> row(JTable table, int row) {
        List<Object> cells = new ArrayList<>();
        for (int column = 0; column < table.getColumnCount(); column++) {
            cells.add(table.getValueAt(row, column));
        }
        return cells;
    }

    @Test
    void orthographicDistanceNeighboursAndDoubleClick() {
        SwingTasks.run(() -> {
            gui.handleOrthographicSimilarity();
            OrthographicSimilarityDialog dialog = gui.orthographicGUI;
            List<JTextField> fields = all(dialog, JTextField.class);
            fields.get(0).setText("kitten");
            fields.get(1).setText("sitting");
            // kitten to sitting takes 3 edits: k to s, e to i and an added g.
            assertTrue(labels(dialog).contains("3"));

            // A lexicon loaded while the window is open becomes its choice.
            lexicon("cat bat hat mat cart");
            dialog.setString("cat");
            // bat, hat, mat and cart are each one edit from cat, so the mean of the two nearest is
            // 1.000, and the table shows two rows, each at distance 1.
            assertTrue(labels(dialog).contains("OLD-2 of the first string: 1.000"));
            JTable table = all(dialog, JTable.class).getFirst();
            assertEquals(2, table.getRowCount());
            assertEquals(List.of(1, 1), List.of(table.getValueAt(0, 1), table.getValueAt(1, 1)));

            // A double-click on a source row copies it into the showing window.
            gui.setSourceList(List.of("blick"));
            JList<?> source = all(gui, JList.class).stream()
                    .filter(list -> list.getModel().getSize() == 1).findFirst().orElseThrow();
            // The click lands two pixels inside the first cell, so it hits that row.
            Rectangle cell = source.getCellBounds(0, 0);
            Point at = new Point(cell.x + 2, cell.y + 2);
            // A click count of 2 makes this a double-click, sent straight to the list without a
            // real mouse.
            source.dispatchEvent(new MouseEvent(source, MouseEvent.MOUSE_CLICKED, 0,
                    InputEvent.BUTTON1_DOWN_MASK, at.x, at.y, 2, false, MouseEvent.BUTTON1));
            assertEquals("blick", fields.get(0).getText());

            // An empty field gives no result.
            fields.get(0).setText("");
            assertEquals(0, table.getRowCount());
            // After the field is emptied, no label shows a number.
            assertTrue(labels(dialog).stream().noneMatch(text -> text.matches(".*\\d.*")));
        });
    }

    @Test
    void statsOfSourceAndNonwordsFollowTheLists() {
        SwingTasks.run(() -> {
            lexicon("cat bat hat mat");
            gui.setSourceList(List.of("cat"));
            // Row 1, "<cat>", is passed as unavailable, so it is left out and the Nonwords row
            // counts only zzz.
            gui.setPseudoWordList(List.of("zzz", "<cat>"), Set.of(1));
            gui.handleSimilarityStats();
            SimilarityStatsWindow window = gui.similarityStatsGUI;
            JTable table = all(window, JTable.class).getFirst();
            assertEquals(List.of("Source list", 1, "1.000", "\u2013"), row(table, 0));
            // zzz is 3 edits from every lexicon word, so its mean is 3.000; a single value has no
            // SD, so a dash is shown.
            assertEquals(List.of("Nonwords", 1, "3.000", "\u2013"), row(table, 1));
            // 3.000 − 1.000: the difference between the nonword mean and the source mean.
            assertEquals("2.000", table.getValueAt(2, 2));
            assertTrue(labels(window).getLast().contains("left out: 1."));

            // cart has OLD-2 1.5, so the source mean is 1.25 with a sample SD of 0.354.
            gui.setSourceList(List.of("cat", "cart"));
            assertEquals(List.of("Source list", 2, "1.250", "0.354"), row(table, 0));
            assertEquals("1.750", table.getValueAt(2, 2));
        });
    }
}
