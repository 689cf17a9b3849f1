/*
 * The Criteria window: the generation options on one tab and the loaded lexicons on another. It
 * also builds the writing-system editor that the Writing System window hosts.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.logging.Level;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/// Window for editing the generation criteria and the loaded lexicons.
final class CriteriaGUI extends JFrame {
    /**
     * The main window, asked after each change to re-check whether generating is possible, to
     * refresh its lexicon menu, to show the active script and to recount the source lengths.
     */
    private final AppGUI gui;
    private final App app;
    private final JTabbedPane tabs = new JTabbedPane();
    /**
     * Built on the first call to showWritingSystemWindow and null until then;
     * syncWritingSystemFromCriteria checks for null because it also runs before the window exists.
     */
    private WritingSystemWindow writingSystemWindow;

    /**
     * Both tabs are built before pack, so the window takes the size of its larger tab; the
     * callback given to the window registry places it relative to the main window.
     */
    CriteriaGUI(AppGUI gui, App app) {
        super("Criteria");
        this.gui = gui;
        this.app = app;
        // Closing only hides the window, so the same instance and its controls are reused when it
        // is shown again.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setIconImages(AppIcon.windowImages());
        tabs.addTab("Generation", buildCriteriaTab());
        tabs.addTab("Lexicons", buildLexiconsTab());
        setContentPane(tabs);
        pack();
        app.windows.register("criteria", this, () -> setLocationRelativeTo(gui));
    }

    /**
     * Indexed by CreationType ordinal, so the buttons must stay in the enum's order and a new
     * creation type needs a button here.
     */
    private final JRadioButton[] methodButtons = {new JRadioButton("Substitution"),
            new JRadioButton("Deletion"), new JRadioButton("Transposition")};
    private final JComboBox<Integer> lettersToChange = new JComboBox<>();
    private final JCheckBox keepClassBox =
            new JCheckBox("Replace vowels with vowels and consonants with consonants");
    private final JCheckBox bigramBox = new JCheckBox("Every bigram must occur in the lexicons");
    private final JCheckBox trigramBox = new JCheckBox("Every trigram must occur in the lexicons");
    private final JCheckBox filterBox = new JCheckBox("Leave out words found in the lexicons");
    private final JLabel lexiconNote =
            new JLabel("Load a lexicon on the Lexicons tab to use the lexicon options.");
    /**
     * Kept apart from the controls because refreshGenerationControls runs after every choice and
     * lexicon change, and it must not re-enable controls while a generation or import runs.
     */
    private boolean editingEnabled = true;
    /** Set while updateAllJComboBoxes refills the list, whose events are not user choices. */
    private boolean refilling;

    private JPanel buildCriteriaTab() {
        Criteria criteria = app.criteria;
        ButtonGroup group = new ButtonGroup();
        // Each button writes its own method, captured per loop pass, and starts selected when it
        // matches the criteria.
        for (CreationType method : CreationType.values()) {
            JRadioButton button = methodButtons[method.ordinal()];
            group.add(button);
            button.setSelected(criteria.getCreationMethod() == method);
            button.addActionListener(event -> changed(() -> criteria.setCreationMethod(method)));
        }
        lettersToChange.addActionListener(event -> {
            // Refilling fires action events: the first addItem into an empty list selects 1, so
            // without the refilling check a stored count of 3 would be overwritten with 1 before
            // setSelectedItem could restore it.
            if (!refilling && lettersToChange.getSelectedItem() instanceof Integer count) {
                changed(() -> criteria.setNumberOfLettersToChange(count));
            }
        });
        // Each box starts from the criteria and writes its new state back through changed.
        keepClassBox.setSelected(criteria.preservesSubstitutionClass());
        keepClassBox.addActionListener(event ->
                changed(() -> criteria.setPreservesSubstitutionClass(keepClassBox.isSelected())));
        bigramBox.setSelected(criteria.usesBigrams());
        bigramBox.addActionListener(event ->
                changed(() -> criteria.setUsesBigrams(bigramBox.isSelected())));
        trigramBox.setSelected(criteria.usesTrigrams());
        trigramBox.addActionListener(event ->
                changed(() -> criteria.setUsesTrigrams(trigramBox.isSelected())));
        filterBox.setSelected(criteria.filtersLexicons());
        filterBox.addActionListener(event ->
                changed(() -> criteria.setFiltersLexicons(filterBox.isSelected())));
        lexiconNote.setForeground(Color.RED);
        // The note follows lexicons being loaded or removed.
        criteria.addLexiconListener(this::refreshGenerationControls);
        // Fills the count list and sets enabled states and note visibility before the layout is
        // built and packed.
        updateAllJComboBoxes();

        JPanel panel = new JPanel();
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // The note keeps its space while hidden, so showing it does not resize the window.
        layout.setHonorsVisibility(lexiconNote, false);
        JLabel methodLabel = new JLabel("Creation method:");
        JLabel countLabel = new JLabel("Letters to change:");
        countLabel.setLabelFor(lettersToChange);
        // Labels form one column and controls another; the count list is pinned to its preferred
        // width so it does not stretch across the window.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup()
                                .addComponent(methodLabel).addComponent(countLabel))
                        .addGroup(layout.createParallelGroup()
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(methodButtons[0])
                                        .addComponent(methodButtons[1])
                                        .addComponent(methodButtons[2]))
                                .addComponent(lettersToChange, GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addComponent(keepClassBox).addComponent(bigramBox).addComponent(trigramBox)
                .addComponent(filterBox).addComponent(lexiconNote));
        // The 12-pixel gap separates the substitution options above from the lexicon options
        // below.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(methodLabel).addComponent(methodButtons[0])
                        .addComponent(methodButtons[1]).addComponent(methodButtons[2]))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(countLabel).addComponent(lettersToChange,
                                GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.PREFERRED_SIZE))
                .addComponent(keepClassBox).addGap(12)
                .addComponent(bigramBox).addComponent(trigramBox).addComponent(filterBox)
                .addComponent(lexiconNote));
        return panel;
    }

    /** Applies a choice, then refreshes the controls and the main window's Start button. */
    private void changed(Runnable change) {
        // The change runs first because the refresh reads the new state; for example choosing
        // Deletion must already be stored when keepClassBox decides whether it stays enabled.
        change.run();
        refreshGenerationControls();
        gui.checkIfGeneratingIsPossible();
    }

    /** Class-preserving substitution applies to substitution with a letter inventory only. */
    private void refreshGenerationControls() {
        Criteria criteria = app.criteria;
        // keepClassBox is left out of this list because it has its own rule below.
        for (Component control : List.of(methodButtons[0], methodButtons[1], methodButtons[2],
                lettersToChange, bigramBox, trigramBox, filterBox)) {
            control.setEnabled(editingEnabled);
        }
        // Enabled only when editing is on, the inventory is letters rather than units, and the
        // method is substitution; otherwise vowel and consonant classes have no use.
        keepClassBox.setEnabled(editingEnabled && criteria.usesLetterInventory()
                && criteria.getCreationMethod() == CreationType.SUBSTITUTION);
        // Shown when a lexicon option is ticked with no lexicon loaded.
        lexiconNote.setVisible(hasInvalidSettings());
    }

    /** Refills the letters-to-change choices with 1 to the longest source length. */
    void updateAllJComboBoxes() {
        // At least 1 even when no source is loaded and the longest length is 0.
        int max = Math.max(1, app.gMaxSourceStringLength);
        // Clamps the stored count before refilling; with a count of 4 and a new maximum of 2 the
        // count becomes 2, the list holds 1 and 2, and 2 is selected.
        app.criteria.setMaxNumberOfLettersToChange(max);
        refilling = true;
        lettersToChange.removeAllItems();
        for (int count = 1; count <= max; count++) {
            lettersToChange.addItem(count);
        }
        lettersToChange.setSelectedItem(app.criteria.getNumberOfLettersToChange());
        refilling = false;
        refreshGenerationControls();
    }

    /** Off while a generation or import runs. */
    void setEditingEnabled(boolean enabled) {
        // Stored first so that the refresh below, and every later one, honours it; the
        // writing-system editor follows the same switch.
        editingEnabled = enabled;
        refreshGenerationControls();
        setWritingSystemEditingEnabled(enabled);
    }

    /** The lexicon options need a loaded lexicon. */
    boolean hasInvalidSettings() {
        Criteria criteria = app.criteria;
        // With bigrams ticked and no lexicon loaded this is true; with no lexicon option ticked it
        // is false whether or not lexicons exist.
        return (criteria.usesBigrams() || criteria.usesTrigrams() || criteria.filtersLexicons())
                && !criteria.hasLexicons();
    }

    /** One row per loaded lexicon, in the order of Criteria.lexicons(). */
    private final DefaultTableModel lexiconRows =
            new DefaultTableModel(new Object[] {"Lexicon", "Words", "Columns"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return column == 1 ? Integer.class : String.class;
        }
    };
    private final JTable lexiconTable = new JTable(lexiconRows);
    /**
     * Set when a load starts and cleared in the worker's done, so only one load runs at a time.
     */
    private boolean fileImportRunning = false;

    private JPanel buildLexiconsTab() {
        JButton load = new JButton("Load Lexicon...");
        load.addActionListener(event -> {
            // The same check as File > Load Lexicon in the main window.
            if (!gui.canOfferCriteriaImport()) return;
            File file = app.criteria.chooseLexiconFile(this);
            // showLexiconsTab receives the new lexicon, so the tab comes forward with its row
            // selected.
            if (file != null) loadLexiconFiles(List.of(file), this, this::showLexiconsTab, () -> {});
        });
        lexiconTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lexiconTable.setPreferredScrollableViewportSize(new Dimension(460, 160));
        // Fills rows for lexicons already loaded before this window was built.
        refreshLexiconTable();
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttons.add(load);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(lexiconTable), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        return panel;
    }

    private void refreshLexiconTable() {
        // Rebuilt from scratch in the order of lexicons(), which showLexiconsTab relies on when it
        // maps a lexicon to a row index.
        lexiconRows.setRowCount(0);
        for (Criteria.Lexicon lexicon : app.criteria.lexicons()) {
            // The Columns text names what was read; a lexicon with frequencies but no document
            // counts shows "word, frequency".
            lexiconRows.addRow(new Object[] {lexicon.name(), lexicon.words().size(),
                    "word" + (lexicon.frequencies() ? ", frequency" : "")
                            + (lexicon.documentCounts() ? ", doc_cnt" : "")});
        }
    }

    boolean isFileImportRunning() {
        return fileImportRunning;
    }

    /**
     * Reads the files in the background and adds each as a lexicon; refused (false) while another
     * load runs. importedIdentity gets each added lexicon and done runs last, both on the event
     * thread.
     */
    boolean loadLexiconFiles(List<File> files, Component owner, Consumer<Object> importedIdentity,
                             Runnable done) {
        // A second call while a load runs returns false at once and reads nothing.
        if (fileImportRunning) return false;
        fileImportRunning = true;
        // The main window re-evaluates its Start button and lexicon menu with the flag already
        // set.
        gui.checkIfGeneratingIsPossible();
        gui.refreshLexiconMenuAvailability();
        // Copied so that the background thread reads a list the caller can no longer change.
        List<File> inputs = List.copyOf(files);
        new SwingWorker<List<Criteria.Lexicon>, Void>() {
            @Override
            protected List<Criteria.Lexicon> doInBackground() {
                // A file that fails is reported and the others are still read.
                List<Criteria.Lexicon> loaded = new ArrayList<>();
                // Each file is read in turn; a failure in one is logged and shown, and the loop
                // moves to the next file.
                for (File file : inputs) {
                    try {
                        Criteria.Lexicon lexicon = readLexicon(file, owner);
                        // Null means the column choice was cancelled, so that file is skipped
                        // without a message.
                        if (lexicon != null) loaded.add(lexicon);
                    } catch (IOException | RuntimeException e) {
                        App.LOGGER.log(Level.WARNING, "Unable to load the lexicon " + file, e);
                        // The message dialog is handed to SwingTasks.run rather than opened
                        // directly from this worker thread.
                        SwingTasks.run(() -> JOptionPane.showMessageDialog(owner,
                                "Unable to load " + file.getName() + ":\n" + e.getMessage(),
                                "Load Lexicon", JOptionPane.ERROR_MESSAGE));
                    }
                }
                return loaded;
            }

            @Override
            protected void done() {
                // Cleared first, so that even a failed result leaves loading possible again.
                fileImportRunning = false;
                try {
                    // get wraps anything that escaped doInBackground in ExecutionException; then
                    // no lexicon is added.
                    List<Criteria.Lexicon> loaded = get();
                    // addLexicon clears the cached lexicon words and n-gram statistics and runs
                    // the lexicon listeners, once per loaded file.
                    loaded.forEach(app.criteria::addLexicon);
                    // The table is refreshed before importedIdentity runs, so showLexiconsTab
                    // finds the new row.
                    refreshLexiconTable();
                    loaded.forEach(importedIdentity);
                } catch (InterruptedException | ExecutionException e) {
                    App.LOGGER.log(Level.SEVERE, "Lexicon import failed", e);
                } finally {
                    gui.checkIfGeneratingIsPossible();
                    gui.refreshLexiconMenuAvailability();
                    done.run();
                }
            }
        }.execute();
        return true;
    }

    /**
     * Reads one lexicon, asking for the columns of a table with several; null when cancelled. A
     * .txt file is a list of words unless it names its columns or its second column holds numbers.
     */
    private Criteria.Lexicon readLexicon(File file, Component owner) throws IOException {
        // The first row and column count are read before any word, to choose between a plain word
        // list and a table.
        var inspection = LexiconTableImport.inspect(file, app.gCurrentFileEncoding);
        List<String> first = inspection.firstRow();
        // A table is assumed for a tabular file name, a header row, or a numeric second cell; a
        // .txt first row of "cat 12" makes a table because "12" matches, while "cat" alone does
        // not.
        boolean table = LexiconTableImport.tabular(file.getName()) || inspection.header()
                || first.size() > 1 && first.get(1).matches("[\\d.,]+");
        // A plain list reads column 0 with no frequency or document-count column; the column
        // dialog appears only for a table of more than one column, through SwingTasks.call because
        // this method runs on the worker thread.
        var selection = !table ? new LexiconTableImport.Selection(0, -1, -1, false)
                : inspection.columns() > 1
                ? SwingTasks.call(() -> LexiconColumnDialog.show(owner, file.getName(), inspection))
                : LexiconTableImport.defaultSelection(inspection);
        // A cancelled dialog gives null, which the caller skips.
        if (selection == null) return null;
        // The case locale and the lower-case setting are read once, so every word of the file is
        // treated alike.
        Locale locale = app.criteria.caseLocale();
        boolean lowerCase = app.gConvertToLowerCase;
        List<StrElement> words = new ArrayList<>();
        Consumer<String[]> add = row -> words.add(new StrElement(
                TextFiles.normalizeWord(lowerCase ? row[0].toLowerCase(locale) : row[0]), frequency(row[1])));
        // Table rows give the word in row[0] and the frequency text in row[1]; words are
        // lower-cased in the writing system's locale when that setting is on.
        if (table) {
            LexiconTableImport.read(file, app.gCurrentFileEncoding, selection, add);
        } else {
            // A word list reads as a source file does, each word with frequency 1.
            app.readSourceFiles(gui, List.of(file)).forEach(word -> words.add(new StrElement(word, 1)));
        }
        // Thrown as an IOException so the caller reports the file like any other failed read.
        if (words.isEmpty()) throw new IOException("The file holds no words.");
        // The flags record whether a frequency or document-count column was chosen, since -1 marks
        // a column left out.
        return new Criteria.Lexicon(file.getName(), List.copyOf(words), selection.frequency() >= 0,
                selection.documentCount() >= 0);
    }

    /** A missing, unreadable or negative frequency counts as 1. */
    private static double frequency(String cell) {
        try {
            // "12.5" gives 12.5, while "-3", "NaN", "Infinity" and "abc" each give 1.
            double value = Double.parseDouble(cell);
            return Double.isFinite(value) && value >= 0 ? value : 1;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** Brings the Lexicons tab forward with the row of this lexicon selected. */
    void showLexiconsTab(Object identity) {
        // Selects the tab by its title, so renaming the tab must be matched here.
        tabs.setSelectedIndex(tabs.indexOfTab("Lexicons"));
        List<Criteria.Lexicon> lexicons = app.criteria.lexicons();
        for (int row = 0; row < lexicons.size(); row++) {
            // Matched by reference, since the lexicon object is its identity; two loads of the
            // same file give equal records but separate rows.
            if (lexicons.get(row) == identity) {
                lexiconTable.setRowSelectionInterval(row, row);
                lexiconTable.scrollRectToVisible(lexiconTable.getCellRect(row, 0, true));
            }
        }
    }

    /**
     * Preset names come from Criteria: the letter alphabets in order, then Chinese.
     */
    private final JComboBox<String> presetBox =
            new JComboBox<>(Criteria.presetNames().toArray(String[]::new));
    private final JComboBox<Criteria.LetterCase> caseBox =
            new JComboBox<>(Criteria.LetterCase.values());
    private final JLabel caseLabel = new JLabel("Letter case:");
    private final JLabel vowelsLabel = new JLabel("Vowels:");
    private final JLabel consonantsLabel = new JLabel("Consonants:");
    private final JLabel unitsLabel = new JLabel("Units:");
    private final JTextField vowelsField = new JTextField(28);
    private final JTextField consonantsField = new JTextField(28);
    private final JTextArea unitsArea = new JTextArea(8, 28);
    private final JScrollPane unitsScroll = new JScrollPane(unitsArea);
    private final JButton importUnitsButton = new JButton("Import Units...");
    private final JButton applyButton = new JButton("Apply");
    /** Set while the controls are filled from the criteria, so their listeners do nothing. */
    private boolean syncing;

    void showWritingSystemWindow() {
        // Built on first use only, and reused later with its state.
        if (writingSystemWindow == null) {
            JPanel editor = buildWritingSystemEditor();
            // Filled before the window packs, so it packs the view of the active inventory.
            syncWritingSystemFromCriteria();
            writingSystemWindow = new WritingSystemWindow(gui, app, editor);
        }
        // Clears only the minimized bit, so a maximized window stays maximized when it is
        // restored.
        writingSystemWindow.setExtendedState(
                writingSystemWindow.getExtendedState() & ~Frame.ICONIFIED);
        writingSystemWindow.setVisible(true);
        writingSystemWindow.toFront();
    }

    /**
     * Preset and letter case on top, then either the vowel and consonant fields of a letter
     * inventory or the units of a unit list, one per line; hidden rows take no space.
     */
    private JPanel buildWritingSystemEditor() {
        JPanel editor = new JPanel();
        GroupLayout layout = new GroupLayout(editor);
        editor.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        JLabel presetLabel = new JLabel("Writing system:");
        // The outer trailing alignment puts the Import and Apply buttons at the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup()
                                .addComponent(presetLabel).addComponent(caseLabel)
                                .addComponent(vowelsLabel).addComponent(consonantsLabel)
                                .addComponent(unitsLabel))
                        .addGroup(layout.createParallelGroup()
                                .addComponent(presetBox).addComponent(caseBox)
                                .addComponent(vowelsField).addComponent(consonantsField)
                                .addComponent(unitsScroll)))
                .addGroup(layout.createSequentialGroup()
                        .addComponent(importUnitsButton).addComponent(applyButton)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(presetLabel).addComponent(presetBox))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(caseLabel).addComponent(caseBox))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(vowelsLabel).addComponent(vowelsField))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(consonantsLabel).addComponent(consonantsField))
                .addGroup(layout.createParallelGroup()
                        .addComponent(unitsLabel).addComponent(unitsScroll))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(importUnitsButton).addComponent(applyButton)));
        presetBox.setToolTipText("Built-in writing systems; edits and imports make a custom one");
        applyButton.setToolTipText("Use the letters or units as typed, as a custom writing system");
        importUnitsButton.setToolTipText("Read a custom unit list from a file, one unit per line");
        app.displayText.register(vowelsField, false);
        app.displayText.register(consonantsField, false);
        app.displayText.register(unitsArea, false);
        presetBox.addActionListener(event -> {
            // Without the syncing check, filling the box with "Chinese" would install the Chinese
            // preset again and, through install, drop the n-gram statistics.
            if (!syncing && app.criteria.setWritingSystem((String) presetBox.getSelectedItem())) {
                writingSystemChanged();
            }
        });
        caseBox.addActionListener(event -> {
            // The check stops syncing from applying the case again to letters that are already in
            // it.
            if (!syncing) {
                app.criteria.setLetterCase((Criteria.LetterCase) caseBox.getSelectedItem());
                writingSystemChanged();
            }
        });
        // Typed letters or units take effect only on Apply, not on each keystroke.
        applyButton.addActionListener(event -> applyWritingSystemEdit());
        importUnitsButton.addActionListener(event -> importUnits());
        return editor;
    }

    /** Fills the editor from the criteria and shows the writing system in the main window. */
    void syncWritingSystemFromCriteria() {
        Criteria criteria = app.criteria;
        syncing = true;
        // A custom writing system is shown by name although the list holds only the presets.
        String preset = criteria.presetName();
        // A custom name such as "Custom alphabet" is set on the model directly, which shows it
        // although it is not one of the listed presets.
        presetBox.getModel().setSelectedItem(
                preset != null ? preset : criteria.writingSystemName());
        caseBox.setSelectedItem(criteria.letterCase());
        vowelsField.setText(criteria.getSourceVowels());
        consonantsField.setText(criteria.getSourceConsonants());
        List<String> units = criteria.getCharacterList();
        unitsArea.setText(units == null ? "" : String.join("\n", units));
        // Puts the caret at the start so the list shows from its first unit.
        unitsArea.setCaretPosition(0);
        GlyphFonts.render(unitsArea, unitsArea.getText());
        // Cleared before the rows are switched, since their visibility changes fire no combo
        // events.
        syncing = false;
        boolean letters = criteria.usesLetterInventory();
        // Rows switch only when the mode differs from what is shown; on the first sync every row
        // is visible, letters is true, and so the units row is hidden.
        if (unitsScroll.isVisible() == letters) {
            for (Component row : List.of(caseLabel, caseBox, vowelsLabel, vowelsField,
                    consonantsLabel, consonantsField)) {
                row.setVisible(letters);
            }
            unitsLabel.setVisible(!letters);
            unitsScroll.setVisible(!letters);
            // Before the window exists its pack measures the layout, so only a later switch needs
            // a refresh.
            if (writingSystemWindow != null) {
                writingSystemWindow.refreshLayout();
            }
        }
        // writingSystemName adds the case to a built-in alphabet, as in "German (both cases)".
        gui.setActiveScript(criteria.writingSystemName());
    }

    /** Enables or disables the editor, which must not change the inventory during generation. */
    void setWritingSystemEditingEnabled(boolean enabled) {
        for (Component control : List.of(presetBox, caseBox, vowelsField, consonantsField,
                unitsArea, importUnitsButton, applyButton)) {
            control.setEnabled(enabled);
        }
    }

    /**
     * Shows the new writing system, and recounts the source lengths in its units, which bound
     * the number of units to change.
     */
    private void writingSystemChanged() {
        // Order matters: the source lengths are recounted in the new units before the count list
        // is refilled and bounded by them.
        syncWritingSystemFromCriteria();
        gui.calcMaxSourceStringLength();
        updateAllJComboBoxes();
    }

    /** Installs the edited letters or units as a custom writing system when they changed. */
    private void applyWritingSystemEdit() {
        Criteria criteria = app.criteria;
        // Unchanged fields return early, so Apply without edits keeps the preset instead of
        // turning it into "Custom alphabet".
        if (criteria.usesLetterInventory()) {
            if (vowelsField.getText().equals(criteria.getSourceVowels())
                    && consonantsField.getText().equals(criteria.getSourceConsonants())) {
                return;
            }
            // Consonants come first in this call, matching setCustomAlphabetView's parameters.
            criteria.setCustomAlphabetView(consonantsField.getText(), vowelsField.getText());
        } else {
            // Lines are normalized, blank ones dropped and repeats removed in first-seen order, so
            // "a", "", "b", "a" gives a and b.
            List<String> units = unitsArea.getText().lines().map(TextFiles::normalizeWord)
                    .filter(unit -> !unit.isEmpty()).distinct().toList();
            if (units.equals(criteria.getCharacterList())) {
                return;
            }
            // Installing a unit list clears the n-gram statistics, since words now split
            // differently.
            criteria.setCharacterUnits(units, "Custom units", UnitImport.Format.ONE_UNIT_PER_LINE);
        }
        writingSystemChanged();
    }

    /** Reads a units file, one unit per line, and makes it the custom unit list. */
    private void importUnits() {
        // Opens in the last folder used and remembers the new one for the next import.
        JFileChooser chooser = new JFileChooser(app.gCurrentPath);
        chooser.setDialogTitle("Import Units");
        if (chooser.showOpenDialog(writingSystemWindow) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        app.gCurrentPath = file.getParent();
        List<String> units;
        try {
            units = UnitImport.read(file, app.gCurrentFileEncoding);
        } catch (IOException | UncheckedIOException e) {
            App.LOGGER.log(Level.WARNING, "Could not read units file " + file, e);
            JOptionPane.showMessageDialog(writingSystemWindow,
                    "Could not read " + file.getName() + ".", "Import Units",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // An empty list is refused here, so an import never installs a writing system with no
        // units.
        if (units.isEmpty()) {
            JOptionPane.showMessageDialog(writingSystemWindow, file.getName() + " holds no units.",
                    "Import Units", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The file name becomes the name the writing system is shown by.
        app.criteria.setCharacterUnits(units, file.getName(), UnitImport.Format.ONE_UNIT_PER_LINE);
        writingSystemChanged();
    }
}
