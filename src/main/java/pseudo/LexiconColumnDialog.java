/*
 * Shows a modal Swing form for choosing which columns of an inspected table hold the words, the
 * frequencies and, optionally, the document counts, and returns that choice as a
 * LexiconTableImport.Selection. Labels are built from the inspection's first nonempty row, and
 * initial choices come from LexiconTableImport.defaultSelection. The dialog reopens until the user
 * cancels or picks a combination that the Selection constructor accepts.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

final class LexiconColumnDialog {

    private LexiconColumnDialog() {}

    /**
     * Full lexicon variant, which also offers the document count selector.
     */
    static LexiconTableImport.Selection show(Component owner, String fileName,
                                             LexiconTableImport.Inspection inspection) {
        return show(owner, fileName, inspection, true);
    }

    /**
     * Frequency-only variant: the document count selector is hidden and the result's document
     * count is always -1.
     */
    static LexiconTableImport.Selection showFrequencies(Component owner, String fileName,
                                                        LexiconTableImport.Inspection inspection) {
        return show(owner, fileName, inspection, false);
    }

    private static LexiconTableImport.Selection show(Component owner, String fileName,
                                                     LexiconTableImport.Inspection inspection,
                                                     boolean chooseDocumentCount) {
        var firstRow = inspection.firstRow();
        var columns = new String[inspection.columns()];
        for (int i = 0; i < columns.length; i++) {
            // Columns beyond the first row's length get no preview text. Newlines are flattened so
            // each entry stays on one line in the combo box.
            var value = i < firstRow.size() ? firstRow.get(i).strip().replace('\n', ' ') : "";
            // Longer previews are cut to their first 48 characters plus an ellipsis; for example,
            // a 60-character cell shows 48 characters and then "…".
            if (value.length() > 48) {
                value = value.substring(0, 48) + "…";
            }
            // Labels are one-based, for example "Column 2 — freq", or just "Column 3" when that
            // cell is empty.
            columns[i] = "Column " + (i + 1) + (value.isEmpty() ? "" : " — " + value);
        }
        var word = new JComboBox<>(columns);
        var frequency = optional(columns);
        var documentCount = optional(columns);
        var defaults = LexiconTableImport.defaultSelection(inspection);
        word.setSelectedIndex(defaults.word());
        // The optional boxes hold None at index 0, so column i sits at index i + 1. A default of
        // -1 therefore selects None.
        frequency.setSelectedIndex(defaults.frequency() + 1);
        frequency.setToolTipText("Word frequencies used for letter, bigram and trigram token counts");
        documentCount.setSelectedIndex(defaults.documentCount() + 1);
        var firstRowIsHeader = new JCheckBox("First nonempty row contains column names", inspection.header());
        var selectors = new JPanel(new GridLayout(0, 2, 10, 8));
        selectors.add(new JLabel("Word:"));
        selectors.add(word);
        selectors.add(new JLabel("Frequency (optional):"));
        selectors.add(frequency);
        if (chooseDocumentCount) {
            selectors.add(new JLabel("doc_cnt (optional):"));
            selectors.add(documentCount);
        }
        var content = new JPanel(new BorderLayout(0, 12));
        content.add(new JLabel("Choose columns for " + fileName + ". The first row is shown below."), BorderLayout.NORTH);
        content.add(selectors, BorderLayout.CENTER);
        content.add(firstRowIsHeader, BorderLayout.SOUTH);
        var title = chooseDocumentCount ? "Select Lexicon Columns" : "Select Frequency Columns";
        // The same components are reused on each pass, so an invalid choice can be corrected
        // without losing the other selections. The Selection constructor rejects overlapping
        // columns with IllegalArgumentException, whose message is shown before the dialog reopens.
        while (true) {
            int result = JOptionPane.showConfirmDialog(owner, content, title,
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result != JOptionPane.OK_OPTION) {
                // null means the user cancelled or closed the dialog.
                return null;
            }
            try {
                // Subtracting one undoes the None offset. When the document selector is hidden,
                // its state is ignored and -1 is sent instead.
                return new LexiconTableImport.Selection(word.getSelectedIndex(), frequency.getSelectedIndex() - 1,
                        chooseDocumentCount ? documentCount.getSelectedIndex() - 1 : -1, firstRowIsHeader.isSelected());
            } catch (IllegalArgumentException e) {
                JOptionPane.showMessageDialog(owner, e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Builds a selector that holds None at index 0 and the column labels after it.
     */
    private static JComboBox<String> optional(String[] columns) {
        var result = new JComboBox<String>();
        result.addItem("None");
        for (var column : columns) {
            result.addItem(column);
        }
        return result;
    }
}
