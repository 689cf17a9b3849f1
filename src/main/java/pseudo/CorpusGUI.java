/*
 * The Create Frequency List utility: reads a word list with frequencies and shows and exports its
 * unit, bigram and trigram counts. A file is chosen with Open... or dropped on the table, read in
 * the background by FrequencyImport, and every question (columns, language, missing frequencies)
 * is asked on the event thread while the reading waits.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/// Window that makes a letter, bigram and trigram frequency list from a word-frequency file.
final class CorpusGUI extends JFrame {
    /**
     * Indexed by n - 1 in show, so n = 1, 2, 3 label the rows Unit, Bigram and Trigram.
     */
    private static final String[] KINDS = {"Unit", "Bigram", "Trigram"};
    /**
     * The main window; it is the parent for the language warning and the anchor for this window's
     * placement.
     */
    private final AppGUI gui;
    private final App app;
    /** Kind, n-gram, types, tokens. */
    private final DefaultTableModel model = new DefaultTableModel(
            new String[]{"Kind", "N-gram", "Types", "Tokens"}, 0) {
        // The rows only show counts; nothing is ever edited in place.
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // These classes make the row sorter order Types and Tokens as numbers rather than as
            // text. Export casts column 3 to Double, so the Tokens values must stay Double.
            return column < 2 ? String.class : column < 3 ? Integer.class : Double.class;
        }
    };
    private final JTable table = new JTable(model);
    private final JButton open = new JButton("Open...");
    private final JButton export = new JButton("Export...");
    private final JLabel status = new JLabel("Open or drop a .txt file of words and frequencies.");
    private final JTextArea problems = new JTextArea(4, 50);
    /** Encoding the shown file came in; the default export encoding follows it. */
    private InputEncoding inputEncoding = InputEncoding.NONE;
    /**
     * The busy flag for a read. load sets it and done clears it; while it is true, load, Open and
     * dropping all refuse a new file, and closing the window turns it into a cancel.
     */
    boolean running;
    /** Set when the window is closed, so a running read or count stops. */
    private volatile boolean cancelled;

    /**
     * What a finished read hands to show: the file name, the text for the problems area, the
     * counts, and the encoding the file was read in.
     */
    private record Result(String file, String problems, XgramCollection counts,
                          InputEncoding encoding) {}

    CorpusGUI(AppGUI gui, App app) {
        super("Create Frequency List");
        this.gui = gui;
        this.app = app;
        // Hiding keeps the frame and its table alive, so a reopened window still shows the last
        // list. windowClosing still fires on every close.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setIconImages(AppIcon.windowImages());
        // Only when AppGUI.isOSX is false does the frame get its own menu bar holding the window
        // menu.
        if (!AppGUI.isOSX()) {
            JMenuBar menus = new JMenuBar();
            menus.add(new WindowMenu(app.windows, this));
            setJMenuBar(menus);
        }
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                // A cancel is marked only while a read is running. load clears the flag before
                // each new read, so a close during an earlier read cannot stop a later one.
                cancelled = running;
            }
        });
        open.addActionListener(event -> choose());
        export.addActionListener(event -> chooseExport());
        // Enabled again in done once the table holds rows.
        export.setEnabled(false);
        table.setAutoCreateRowSorter(true);
        // The table fills the window so a file can be dropped anywhere on it.
        table.setFillsViewportHeight(true);
        // Drops are refused while a read runs. Only the first dropped file is loaded, and load's
        // return value is not used here.
        table.setTransferHandler(new TextFileDropHandler(table, () -> !running,
                files -> load(files.getFirst())));
        app.displayText.register(table, false);
        problems.setEditable(false);
        problems.setLineWrap(true);
        problems.setWrapStyleWord(true);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttons.add(open);
        buttons.add(export);
        buttons.add(status);
        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.add(buttons, BorderLayout.NORTH);
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        content.add(new JScrollPane(problems), BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        // Registered under the key "frequency-list"; the runnable places the window relative to
        // the main window.
        app.windows.register("frequency-list", this, () -> setLocationRelativeTo(gui));
    }

    private void choose() {
        JFileChooser chooser = new JFileChooser(app.gCurrentPath);
        chooser.setFileFilter(new FileNameExtensionFilter("Text files (*.txt)", "txt"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // The file's own path is kept rather than its folder; a JFileChooser given a path that
            // is not a directory opens in its parent folder.
            app.gCurrentPath = chooser.getSelectedFile().getPath();
            load(chooser.getSelectedFile());
        }
    }

    /** Reads the file in the background and shows its counts; false when a read is running. */
    boolean load(File file) {
        // Nothing is started, and no control or status changes, while another read is running.
        if (running) {
            return false;
        }
        // These steps run before the worker starts, so the guard holds from the moment of the
        // call.
        running = true;
        cancelled = false;
        open.setEnabled(false);
        export.setEnabled(false);
        status.setText("Reading " + file.getName() + "\u2026");
        new SwingWorker<Result, Void>() {
            @Override
            protected Result doInBackground() throws IOException {
                // This first pass finds the column count and can itself be stopped by closing the
                // window.
                LexiconTableImport.Inspection inspection =
                        LexiconTableImport.inspect(file, app.gCurrentFileEncoding, () -> cancelled);
                // A file with one column needs no question and gets a fixed selection. Several
                // columns are offered to the user on the event thread while this thread waits for
                // the answer.
                LexiconTableImport.Selection selection = inspection.columns() > 1
                        ? SwingTasks.call(() -> LexiconColumnDialog.showFrequencies(
                                CorpusGUI.this, file.getName(), inspection))
                        : new LexiconTableImport.Selection(0, 1, -1, false);
                // A null selection means the column dialog was cancelled. The null Result leaves
                // done showing "was not loaded" and keeps the earlier list.
                if (selection == null) {
                    return null;
                }
                FrequencyImport.Report report;
                InputEncoding encoding;
                // The tracking scope records which encoding the read actually used. It is queried
                // inside the try, before it and the stream close.
                try (TextEncoding.Scope scope = TextEncoding.track();
                     InputStream input = new FileInputStream(file)) {
                    // The callback lets the reader stop mid-file once the window is closed; a stop
                    // surfaces in done as a CancellationException cause.
                    report = FrequencyImport.read(input, app.gCurrentFileEncoding,
                            app.gConvertToLowerCase, app.criteria.caseLocale(),
                            chars -> XgramCollection.checkCancelled(() -> cancelled), selection);
                    encoding = scope.encoding();
                }
                // The language setting is read on the event thread, because this code runs on the
                // worker.
                String language = SwingTasks.call(app::selectedLanguageForDetection);
                App.LanguageWarning warning = app.detectLanguageMismatch(file.getName(),
                        language, report.detectionWords());
                // Declining the language warning ends the read with no result, just like
                // cancelling a dialog.
                if (warning != null && !SwingTasks.call(() -> AppGUI.resolveLanguageWarning(
                        CorpusGUI.this, app, gui, warning))) {
                    return null;
                }
                // The user is asked only when some rows lack a frequency; otherwise SKIP applies
                // and has no effect.
                FrequencyImport.MissingMode mode = report.missingCount() == 0
                        ? FrequencyImport.MissingMode.SKIP
                        : SwingTasks.call(() -> askMissing(report));
                if (mode == FrequencyImport.MissingMode.CANCEL) {
                    return null;
                }
                // Missing frequencies are handled by the chosen mode when the word list is built.
                List<StrElement> words = report.words(mode, () -> cancelled);
                // The n-gram counting also runs here, on the worker, and polls the same cancel
                // flag.
                return new Result(file.getName(), describe(report, mode), new XgramCollection(
                        words, app.criteria::units, false, () -> cancelled), encoding);
            }

            @Override
            protected void done() {
                // done runs on the event thread after the worker ends, whether it ended normally,
                // by cancellation, or by exception.
                running = false;
                open.setEnabled(true);
                // The earlier list stays shown when this file is not used.
                status.setText(file.getName() + " was not loaded.");
                try {
                    Result result = get();
                    if (result != null) {
                        show(result);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that get() cleared.
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    // A cancellation comes from closing the window and needs no message.
                    if (!(e.getCause() instanceof CancellationException)) {
                        App.LOGGER.log(Level.WARNING, "Unable to read " + file, e.getCause());
                        JOptionPane.showMessageDialog(CorpusGUI.this, "Unable to read "
                                + file.getName() + ":\n" + e.getCause(), "Create Frequency List",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
                // This follows the table, not this read, so a failed read after a good one keeps
                // Export enabled for the earlier list.
                export.setEnabled(model.getRowCount() > 0);
            }
        }.execute();
        return true;
    }

    private FrequencyImport.MissingMode askMissing(FrequencyImport.Report report) {
        String message = rows(report.missingCount()) + " without a frequency ("
                + lines(report.missingLines(), report.missingCount()) + ").\n"
                + "Skip leaves such rows out; 1 for all gives every word the frequency 1.";
        int choice = JOptionPane.showOptionDialog(this, message, "Missing Frequencies",
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                new String[]{"Skip", "1 for all", "Cancel"}, "Skip");
        // Closing the dialog cancels.
        return choice < 0 ? FrequencyImport.MissingMode.CANCEL
                : FrequencyImport.MissingMode.values()[choice];
    }

    /** The problem rows of the report, one sentence each, or a note that there were none. */
    private static String describe(FrequencyImport.Report report, FrequencyImport.MissingMode mode) {
        List<String> notes = new ArrayList<>();
        if (report.missingCount() > 0) {
            notes.add((mode == FrequencyImport.MissingMode.SKIP ? "Skipped " : "Counted 1 for "
                    + "every word, as the file has ") + rows(report.missingCount())
                    + " without a frequency (" + lines(report.missingLines(),
                    report.missingCount()) + ").");
        }
        if (report.zeroCount() > 0) {
            notes.add("Skipped " + rows(report.zeroCount()) + " with frequency 0 ("
                    + lines(report.zeroLines(), report.zeroCount()) + ").");
        }
        if (report.invalidCount() > 0) {
            notes.add("Skipped " + rows(report.invalidCount()) + " with an invalid frequency.");
        }
        if (report.duplicateCount() > 0) {
            // Duplicate rows are still counted. The examples list each word with the line of its
            // first and of its repeated occurrence.
            notes.add("Counted " + rows(report.duplicateCount()) + " repeating a word as well, e.g. "
                    + String.join(", ", report.duplicates().stream().map(d -> d.word()
                    + " (lines " + d.firstLine() + " and " + d.repeatedLine() + ")").toList()) + ".");
        }
        // The notes are joined one per line.
        return notes.isEmpty() ? "Every row was read." : String.join("\n", notes);
    }

    private static String rows(int count) {
        // rows(1) gives "1 row" and rows(3) gives "3 rows", so 0 reads "0 rows".
        return count + (count == 1 ? " row" : " rows");
    }

    /** The example line numbers, with an ellipsis when there were more rows than examples. */
    private static String lines(List<Integer> examples, int count) {
        return (count == 1 ? "line " : "lines ") + String.join(", ", examples.stream()
                .map(String::valueOf).toList()) + (count > examples.size() ? ", \u2026" : "");
    }

    private void show(Result result) {
        // The old rows are cleared only once a new result is ready, so a failed read never empties
        // the table.
        model.setRowCount(0);
        for (int n = 1; n <= 3; n++) {
            // Most frequent first within each kind.
            List<Map.Entry<XgramCollection.Gram, XgramCollection.Count>> entries =
                    new ArrayList<>(result.counts().counts(n).entrySet());
            // Negating the tokens sorts in descending order. The sort is stable, so ties keep the
            // map's iteration order.
            entries.sort(Comparator.comparingDouble(entry -> -entry.getValue().tokens()));
            for (var entry : entries) {
                XgramCollection.Gram gram = entry.getKey();
                model.addRow(new Object[]{KINDS[n - 1], gram.text(),
                        entry.getValue().types(), entry.getValue().tokens()});
            }
        }
        // Remembered so that a later export's default encoding follows this file, not the file
        // being read.
        inputEncoding = result.encoding();
        // The status shows the number of distinct units, bigrams and trigrams, that is, the map
        // sizes, not the tokens.
        status.setText(result.file() + ": " + result.counts().counts(1).size() + " units, "
                + result.counts().counts(2).size() + " bigrams, "
                + result.counts().counts(3).size() + " trigrams.");
        problems.setText(result.problems());
    }

    private void chooseExport() {
        JFileChooser chooser = new JFileChooser(app.gCurrentPath);
        chooser.setFileFilter(new FileNameExtensionFilter("CSV files (*.csv)", "csv"));
        // The proposed name sits in the folder the chooser opened in.
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), "frequencies.csv"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            export(chooser.getSelectedFile());
        } catch (IOException e) {
            App.LOGGER.log(Level.WARNING, "Unable to export the frequency list", e);
            JOptionPane.showMessageDialog(this, "Unable to export the frequency list:\n"
                    + e.getMessage(), "Create Frequency List", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Writes the shown counts as CSV with the export delimiter and encoding settings. */
    void export(File file) throws IOException {
        // Only the delimiter differs from the library's default CSV quoting and line endings;
        // setExportDelimiter already refuses quotes and line breaks.
        CSVFormat format = CSVFormat.DEFAULT.builder().setDelimiter(app.exportDelimiter()).build();
        // The charset is chosen from the export setting, the encoding this list was read in, and
        // the chosen file encoding.
        try (CSVPrinter printer = new CSVPrinter(Files.newBufferedWriter(file.toPath(),
                ExportEncoding.charset(app.exportEncoding(), inputEncoding,
                        app.gCurrentFileEncoding)), format)) {
            // The header matches the table columns, so the file can be read back by column name.
            printer.printRecord("Kind", "N-gram", "Types", "Tokens");
            // Rows go out in the order the table shows them.
            for (int view = 0; view < table.getRowCount(); view++) {
                // The view index is converted because the user may have sorted the table.
                // stripTrailingZeros with toPlainString also avoids exponent form: 12.0 becomes
                // "12", 2.50 becomes "2.5", and 1.0E7 becomes "10000000".
                int row = table.convertRowIndexToModel(view);
                // Whole token counts are written without a decimal point.
                printer.printRecord(model.getValueAt(row, 0), model.getValueAt(row, 1),
                        model.getValueAt(row, 2),
                        BigDecimal.valueOf((Double) model.getValueAt(row, 3))
                                .stripTrailingZeros().toPlainString());
            }
        }
    }
}
