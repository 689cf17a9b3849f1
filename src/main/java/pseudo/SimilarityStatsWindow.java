/*
 * The Lexical Similarity Stats window: OLD-n statistics of the source list and of the nonwords
 * against a chosen lexicon, and their difference. The distances come from
 * OrthographicSimilarityDialog, so both windows measure alike; the statistics are recomputed on
 * the event thread whenever the lists, the lexicon or the choice change.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/// Window for the lexical similarity statistics of the source and nonword lists.
final class SimilarityStatsWindow extends JFrame {
    private final AppGUI gui;
    private final App app;
    private final JComboBox<Criteria.Lexicon> lexicon =
            OrthographicSimilarityDialog.lexiconChoice();
    private final JButton loadLexicon;
    private final DefaultTableModel rows = new DefaultTableModel();
    private final JLabel note = new JLabel(" ");
    /// Kept in a field so dispose removes the very instance that was added.
    private final Runnable lexiconListener = this::refillLexicons;

    SimilarityStatsWindow(AppGUI gui, App app) {
        super("Lexical Similarity Stats");
        this.gui = gui;
        this.app = app;
        // Disposed on close, so a closed window stops recomputing when the lists change; AppGUI
        // makes a new one on the next request.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setIconImages(AppIcon.windowImages());
        if (!AppGUI.isOSX()) {
            JMenuBar menus = new JMenuBar();
            menus.add(new WindowMenu(app.windows, this));
            setJMenuBar(menus);
        }
        loadLexicon = OrthographicSimilarityDialog.loadLexiconButton(gui, app, this);
        JTable table = new JTable(rows);
        // A null editor makes every cell read-only, since all columns are of class Object.
        table.setDefaultEditor(Object.class, null);
        TableClipboard.configure(table);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(520, 90));
        note.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        add(OrthographicSimilarityDialog.lexiconRow(lexicon, loadLexicon), BorderLayout.NORTH);
        add(scroll, BorderLayout.CENTER);
        add(note, BorderLayout.SOUTH);
        lexiconListener.run();
        // Shown now so that pack makes room for it.
        showNote(app.oldNeighborCount(), 0);
        // Added after the first fill; AppGUI calls refreshTargets right after construction.
        lexicon.addActionListener(event -> refreshTargets());
        app.criteria.addLexiconListener(lexiconListener);
        refreshLexiconImportAvailability();
        // Must come before register, which reads the packed size as the window's minimum.
        pack();
        app.windows.register("similarity-stats", this, () -> setLocationRelativeTo(gui));
    }

    @Override
    public void dispose() {
        app.criteria.removeLexiconListener(lexiconListener);
        super.dispose();
    }

    /** Recomputes the statistics from the current source list and nonwords. */
    void refreshTargets() {
        int n = app.oldNeighborCount();
        AppGUI.SimilarityInput nonwords = gui.pseudowordsForStatistics();
        Object[][] values = new Object[3][];
        if (lexicon.getSelectedItem() instanceof Criteria.Lexicon chosen) {
            List<List<String>> units = OrthographicSimilarityDialog.units(app, chosen);
            double[] source = summary(gui.getSourceList(), chosen, units, n);
            double[] output = summary(nonwords.words(), chosen, units, n);
            values[0] = row("Source list", source);
            values[1] = row("Nonwords", output);
            values[2] = new Object[] {"Nonwords \u2212 source", "",
                    text(output[1] - source[1]), ""};
        } else {
            values[0] = new Object[] {"Source list"};
            values[1] = new Object[] {"Nonwords"};
            values[2] = new Object[] {"Nonwords \u2212 source"};
        }
        rows.setDataVector(values, new Object[] {"", "Words", "Mean OLD-" + n, "SD"});
        showNote(n, nonwords.ignoredCount());
    }

    private void showNote(int n, int leftOut) {
        note.setText(LineSpacing.message("OLD-" + n + " is the mean Levenshtein distance, in units,"
                + " to the " + n + " nearest lexicon words.\nUnavailable nonwords left out: "
                + leftOut + "."));
    }

    private void refillLexicons() {
        OrthographicSimilarityDialog.refill(lexicon, app);
    }

    void selectLexicon(Object identity) {
        lexicon.setSelectedItem(identity);
    }

    void refreshLexiconImportAvailability() {
        loadLexicon.setEnabled(gui.canOfferCriteriaImport());
    }

    /**
     * The count, mean and standard deviation of OLD-n over the words that have a neighbour. The
     * standard deviation is the sample one (divided by count - 1), NaN below two words, as is the
     * mean of no words.
     */
    private double[] summary(List<String> words, Criteria.Lexicon chosen,
            List<List<String>> units, int n) {
        double[] olds = words.stream()
                .mapToDouble(word -> OrthographicSimilarityDialog.old(OrthographicSimilarityDialog
                        .neighbours(app.criteria.units(word), chosen, units, n)))
                .filter(old -> !Double.isNaN(old))
                .toArray();
        double mean = Arrays.stream(olds).average().orElse(Double.NaN);
        double squares = Arrays.stream(olds).map(old -> (old - mean) * (old - mean)).sum();
        return new double[] {olds.length, mean,
                olds.length < 2 ? Double.NaN : Math.sqrt(squares / (olds.length - 1))};
    }

    private Object[] row(String name, double[] summary) {
        return new Object[] {name, (int) summary[0], text(summary[1]), text(summary[2])};
    }

    /** A number with the decimal places setting, or a dash when it is undefined. */
    private String text(double value) {
        return Double.isNaN(value) ? "\u2013" : app.displayNumbers.format(value);
    }
}
