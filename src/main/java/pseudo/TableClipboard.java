/*
 * Copies the selected cells of a table as tab-separated text: one line per selected row, the
 * cells in the order the columns are shown. With row selection only, every column of the selected
 * rows is copied.
 */
package pseudo;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/// Clipboard copy of table cells.
final class TableClipboard {
    private TableClipboard() {}

    /** Binds the platform's copy shortcut (Ctrl+C, or Command+C on macOS) of the focused table. */
    static void configure(JTable table) {
        table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), "copyCells");
        table.getActionMap().put("copyCells", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (table.getSelectedRowCount() > 0) {
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                            new StringSelection(text(table)), null);
                }
            }
        });
    }

    private static String text(JTable table) {
        int[] columns = table.getColumnSelectionAllowed() ? table.getSelectedColumns()
                : IntStream.range(0, table.getColumnCount()).toArray();
        List<String> lines = new ArrayList<>();
        for (int row : table.getSelectedRows()) {
            List<String> cells = new ArrayList<>();
            for (int column : columns) {
                Object value = table.getValueAt(row, column);
                cells.add(value == null ? "" : value.toString());
            }
            lines.add(String.join("\t", cells));
        }
        return String.join("\n", lines);
    }
}
