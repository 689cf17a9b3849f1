/*
 * The String Orthographic Similarity utility: the Levenshtein distance of two strings in units of
 * the active writing system, and the OLD-n of a string against a loaded lexicon with its nearest
 * neighbours. The distance code and the lexicon choice are shared with the Lexical Similarity
 * Stats window, so both windows measure alike.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

/// Window for the orthographic distance of strings.
final class OrthographicSimilarityDialog extends JFrame {
    /** A lexicon word and its distance, in units, from the string it was found for. */
    record Neighbour(String word, int distance) {}

    private final AppGUI gui;
    private final App app;
    private final JTextField first = new JTextField(20);
    private final JTextField second = new JTextField(20);
    private final JLabel distanceValue = new JLabel(" ");
    private final JComboBox<Criteria.Lexicon> lexicon = lexiconChoice();
    private final JButton loadLexicon;
    private final JLabel oldValue = new JLabel(" ");
    private final DefaultTableModel neighbourRows =
            new DefaultTableModel(new Object[] {"Neighbour", "Distance"}, 0);
    /// Kept in a field so dispose removes the very instance that was added.
    private final Runnable lexiconListener = this::refillLexicons;

    OrthographicSimilarityDialog(AppGUI gui, App app) {
        super("String Orthographic Similarity");
        this.gui = gui;
        this.app = app;
        // Closing only hides the frame, so AppGUI reopens it with the strings still in place.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setIconImages(AppIcon.windowImages());
        if (!AppGUI.isOSX()) {
            JMenuBar menus = new JMenuBar();
            menus.add(new WindowMenu(app.windows, this));
            setJMenuBar(menus);
        }
        loadLexicon = loadLexiconButton(gui, app, this);

        JPanel strings = new JPanel();
        GroupLayout layout = new GroupLayout(strings);
        strings.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        JLabel firstLabel = new JLabel("First string:");
        JLabel secondLabel = new JLabel("Second string:");
        JLabel distanceLabel = new JLabel("Levenshtein distance (units):");
        firstLabel.setLabelFor(first);
        secondLabel.setLabelFor(second);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup()
                        .addComponent(firstLabel).addComponent(secondLabel)
                        .addComponent(distanceLabel))
                .addGroup(layout.createParallelGroup()
                        .addComponent(first).addComponent(second).addComponent(distanceValue)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createBaselineGroup(false, false)
                        .addComponent(firstLabel).addComponent(first))
                .addGroup(layout.createBaselineGroup(false, false)
                        .addComponent(secondLabel).addComponent(second))
                .addGroup(layout.createBaselineGroup(false, false)
                        .addComponent(distanceLabel).addComponent(distanceValue)));

        JTable table = new JTable(neighbourRows);
        // A null editor makes every cell read-only, since all columns are of class Object.
        table.setDefaultEditor(Object.class, null);
        TableClipboard.configure(table);
        app.displayText.register(first, false);
        app.displayText.register(second, false);
        app.displayText.register(table, false);
        JPanel lexiconPanel = new JPanel(new BorderLayout());
        JPanel top = new JPanel(new BorderLayout());
        top.add(lexiconRow(lexicon, loadLexicon), BorderLayout.NORTH);
        oldValue.setBorder(BorderFactory.createEmptyBorder(0, 12, 6, 12));
        top.add(oldValue, BorderLayout.SOUTH);
        lexiconPanel.add(top, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(360, 200));
        lexiconPanel.add(scroll, BorderLayout.CENTER);
        add(strings, BorderLayout.NORTH);
        add(lexiconPanel, BorderLayout.CENTER);

        DocumentListener edits = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent event) {
                recompute();
            }

            @Override
            public void removeUpdate(DocumentEvent event) {
                recompute();
            }

            @Override
            public void changedUpdate(DocumentEvent event) {
                recompute();
            }
        };
        first.getDocument().addDocumentListener(edits);
        second.getDocument().addDocumentListener(edits);
        lexicon.addActionListener(event -> recompute());
        app.criteria.addLexiconListener(lexiconListener);
        lexiconListener.run();
        refreshLexiconImportAvailability();
        // Must come before register, which reads the packed size as the window's minimum.
        pack();
        app.windows.register("orthographic-similarity", this, () -> setLocationRelativeTo(gui));
    }

    @Override
    public void dispose() {
        app.criteria.removeLexiconListener(lexiconListener);
        super.dispose();
    }

    /** Puts the word in the first field; the document listener recomputes. */
    void setString(String word) {
        first.setText(word);
    }

    private void refillLexicons() {
        refill(lexicon, app);
    }

    Object selectedLexiconIdentity() {
        return lexicon.getSelectedItem();
    }

    void refreshLexiconImportAvailability() {
        loadLexicon.setEnabled(gui.canOfferCriteriaImport());
    }

    /** Shows the distance of the strings and the first one's neighbours; empty fields show none. */
    private void recompute() {
        List<String> a = app.criteria.units(TextFiles.normalizeWord(first.getText()));
        List<String> b = app.criteria.units(TextFiles.normalizeWord(second.getText()));
        distanceValue.setText(a.isEmpty() || b.isEmpty() ? " " : Integer.toString(distance(a, b)));
        neighbourRows.setRowCount(0);
        oldValue.setText(" ");
        if (a.isEmpty() || !(lexicon.getSelectedItem() instanceof Criteria.Lexicon chosen)) return;
        int n = app.oldNeighborCount();
        List<Neighbour> nearest = neighbours(a, chosen, units(app, chosen), n);
        for (Neighbour neighbour : nearest) {
            neighbourRows.addRow(new Object[] {neighbour.word(), neighbour.distance()});
        }
        oldValue.setText("OLD-" + n + " of the first string: " + (nearest.isEmpty()
                ? "no neighbours" : app.displayNumbers.format(old(nearest))));
    }

    /** The Levenshtein distance of two unit sequences; each insertion, deletion or change is 1. */
    static int distance(List<String> a, List<String> b) {
        int[] previous = new int[b.size() + 1];
        int[] current = new int[b.size() + 1];
        for (int j = 0; j <= b.size(); j++) previous[j] = j;
        for (int i = 1; i <= a.size(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.size(); j++) {
                int substitution = previous[j - 1] + (a.get(i - 1).equals(b.get(j - 1)) ? 0 : 1);
                current[j] = Math.min(substitution, Math.min(previous[j], current[j - 1]) + 1);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.size()];
    }

    /** The units of every lexicon word, in lexicon order, split once for many look-ups. */
    static List<List<String>> units(App app, Criteria.Lexicon lexicon) {
        return lexicon.words().stream().map(word -> app.criteria.units(word.word())).toList();
    }

    /**
     * The n lexicon words nearest to a word, nearest first and in lexicon order among equal
     * distances. A lexicon word with the same units as the word is not its own neighbour.
     */
    static List<Neighbour> neighbours(List<String> word, Criteria.Lexicon lexicon,
            List<List<String>> lexiconUnits, int n) {
        List<Neighbour> all = new ArrayList<>();
        for (int i = 0; i < lexiconUnits.size(); i++) {
            if (!lexiconUnits.get(i).equals(word)) {
                all.add(new Neighbour(lexicon.words().get(i).word(),
                        distance(word, lexiconUnits.get(i))));
            }
        }
        all.sort(Comparator.comparingInt(Neighbour::distance));
        return all.subList(0, Math.min(n, all.size()));
    }

    /** OLD-n: the mean distance of the n nearest neighbours; NaN when there are none. */
    static double old(List<Neighbour> nearest) {
        return nearest.stream().mapToInt(Neighbour::distance).average().orElse(Double.NaN);
    }

    /** A lexicon choice that shows the lexicon names. */
    static JComboBox<Criteria.Lexicon> lexiconChoice() {
        JComboBox<Criteria.Lexicon> choice = new JComboBox<>();
        // A fixed width, so loading a lexicon with a long name does not rearrange the row.
        choice.setPreferredSize(new Dimension(220, choice.getPreferredSize().height));
        choice.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean selected, boolean focused) {
                return super.getListCellRendererComponent(list,
                        value instanceof Criteria.Lexicon shown ? shown.name() : value,
                        index, selected, focused);
            }
        });
        return choice;
    }

    /**
     * Refills a lexicon choice with the loaded lexicons. A newly loaded lexicon becomes the
     * choice; otherwise the chosen one stays while it is loaded. Selecting fires the choice's
     * action listeners.
     */
    static void refill(JComboBox<Criteria.Lexicon> choice, App app) {
        List<Criteria.Lexicon> loaded = app.criteria.lexicons();
        Object chosen = choice.getSelectedItem();
        boolean grew = loaded.size() > choice.getItemCount();
        choice.setModel(new DefaultComboBoxModel<>(loaded.toArray(Criteria.Lexicon[]::new)));
        // The null check comes first, because an immutable list's contains refuses null.
        choice.setSelectedItem(!grew && chosen != null && loaded.contains(chosen) ? chosen
                : loaded.isEmpty() ? null : loaded.getLast());
    }

    /** A Load Lexicon button that goes through the main window's File > Load Lexicon path. */
    static JButton loadLexiconButton(AppGUI gui, App app, Component owner) {
        JButton button = new JButton("Load Lexicon...");
        button.addActionListener(event -> {
            // Rechecked, since an import may have started after the button was enabled.
            if (!gui.canOfferCriteriaImport()) return;
            File file = app.criteria.chooseLexiconFile(owner);
            if (file != null) gui.loadLexiconFromFileMenu(file);
        });
        return button;
    }

    /** The "Lexicon:" row with the choice and its Load Lexicon button. */
    static JPanel lexiconRow(JComboBox<Criteria.Lexicon> choice, JButton load) {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEADING));
        JLabel label = new JLabel("Lexicon:");
        label.setLabelFor(choice);
        row.add(label);
        row.add(choice);
        row.add(load);
        return row;
    }
}
