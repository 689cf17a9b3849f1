/*
 * Copies the selected cells of a table as tab-separated text.
 */
package pseudo;

import javax.swing.JTable;

/// Clipboard copy of table cells.
final class TableClipboard {
    private TableClipboard() {}

    static void configure(JTable table) {
    }
}
