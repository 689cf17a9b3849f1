/*
 * Builds the main Swing window of a nonword generator and keeps its controls in step with work
 * delegated to App. Source words come from typing, file choice, drops or pastes; files and pastes
 * are read in SwingWorker tasks, checked for a language mismatch and for units outside the active
 * inventory, reviewed in a dialog, and installed through setSourceList. Generated nonwords return
 * through setPseudoWordList together with the rows marked unavailable, which drive the failure
 * counter, Remove Failures and statistics input. The Start button's caption, sourceEditingEnabled
 * and sourceImportRunning together gate every action, and beginSourceImport and finishSourceImport
 * must bracket each import.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * This class generates the GUI for the app and handles different events on that GUI. The actual work of the app is
 * delegated to an instance of the App class.
 */
public final class AppGUI extends JFrame
{        
    /**
     * Assigned once in the constructor, right after initComponents; every handler reaches the
     * criteria, preferences, window registry and generation commands through it, so no method that
     * reads it may run before that assignment.
     */
    App main = null;
    /**
     * Created lazily by the criteria, writing-system and lexicon handlers and replaced whenever it
     * is no longer displayable. Many checks treat null as "no criteria window, so no criteria
     * import and no invalid settings".
     */
    CriteriaGUI cGUI = null;
    PreferencesGUI pGUI = null;
    /**
     * Created on first request and then reused for the life of the frame; unlike the utility
     * windows below it is never replaced.
     */
    AboutDialog aboutDlg = null;
    /**
     * These utility windows are created on first use and recreated only after they stop being
     * displayable, so a closed-but-undisposed window is reopened with its previous state.
     */
    CorpusGUI corpusGUI = null;
    OrthographicSimilarityDialog orthographicGUI = null;
    UnitSimilarityWindow unitSimilarityGUI = null;
    StringSimilarityWindow stringSimilarityGUI = null;
    SimilarityStatsWindow similarityStatsGUI = null;
    /**
     * Indices into the nonword list of entries marked unavailable. It is always an immutable copy
     * and is replaced wholesale together with the list model, so each index keeps pointing at the
     * same row of jList2; an empty set means nothing is marked.
     */
    private Set<Integer> unavailablePseudowordRows = Set.of();
    /**
     * True from beginSourceImport until finishSourceImport. While set, further imports, pastes,
     * generation, Remove Failures and criteria imports are refused.
     */
    private boolean sourceImportRunning;
    /**
     * Each component's previous cursor, or null when it only inherited one, captured when the
     * import busy cursor is installed. It is null whenever no import is running.
     */
    private Map<Component, Cursor> sourceImportCursors;
    /**
     * Mirrors the last status passed to mySetButtonEnabled, apart from the constructor setting it
     * directly. It is false while generating or importing and gates removal, pasting, the
     * statistics button and access to the criteria window.
     */
    private boolean sourceEditingEnabled;
    private final EditMenuActions editMenuActions;
    private final JMenuItem loadLexiconMenuItem = new JMenuItem("Load Lexicon...");
    private final JButton removeFailures = new JButton("Remove Failures");
    /**
     * Kept in fields so dispose can unregister the very same instances that were registered; two
     * evaluations of this::refreshNonwordFailures need not yield equal objects, so a fresh
     * reference would not match.
     */
    private final Runnable unavailableResultsListener = this::refreshNonwordFailures;
    private final Runnable lexiconAvailabilityListener = this::refreshSimilarityStats;
        
    /**
     * Constructs an instance of AppGUI building the main window for the application
     * 
     * @param p the App object that handles all operations for the GUI
     */   
    public AppGUI(App p) {
        // Must run first, because every component used below, including the menus being extended,
        // is created there.
        initComponents(); 
        setKeysForMenuItems();
        // Only after this assignment may anything call refreshNonwordFailures, since it reads
        // main.showUnavailableResults().
        setIconImages(AppIcon.windowImages());
        main = p;
        configureRemoveFailuresButton();
        // A change to the unavailable-results setting re-evaluates the failure controls, and a
        // lexicon change re-evaluates the statistics button and any open statistics window.
        main.addUnavailableResultsListener(unavailableResultsListener);
        main.criteria.addLexiconListener(lexiconAvailabilityListener);

        // Lexicon import goes directly beneath the source-file item.
        jMenu1.insertSeparator(1);
        // The File menu starts as Open Source File at index 0 and Save at index 1; inserting a
        // separator at 1, the item at 2 and a separator at 3 yields Open, separator, Load Lexicon,
        // separator, Save.
        jMenu1.insert(loadLexiconMenuItem, 2);
        jMenu1.insertSeparator(3);
        loadLexiconMenuItem.addActionListener(event -> handleLoadLexicon());
        
        // Show the writing system currently selected in the criteria.
        initializeActiveScript();

        JMenu utilities = new JMenu("Utilities");
        JMenuItem frequencyList = new JMenuItem("Create Frequency List...");
        frequencyList.addActionListener(event -> handleCreateFrequencyList());
        utilities.add(frequencyList);
        utilities.addSeparator();
        JMenuItem orthographicSimilarity = new JMenuItem("String Orthographic Similarity...");
        orthographicSimilarity.addActionListener(event -> handleOrthographicSimilarity());
        utilities.add(orthographicSimilarity);
        // Visual similarity utilities are only offered in the full build
        if (Pseudo.FULL_FUNCTIONALITY) {
            utilities.addSeparator();
            JMenuItem unitSimilarity = new JMenuItem("Unit Visual Similarity...");
            unitSimilarity.addActionListener(event -> handleUnitSimilarity());
            utilities.add(unitSimilarity);
            JMenuItem stringSimilarity = new JMenuItem("String Visual Similarity...");
            stringSimilarity.addActionListener(event -> handleStringSimilarity());
            utilities.add(stringSimilarity);
        }
        // Inserting at getMenuCount() - 1 places Utilities just before the last menu, Help; the
        // Windows menu below is inserted the same way, so it lands between Utilities and Help.
        jMenuBar1.add(utilities, jMenuBar1.getMenuCount() - 1);

        JMenu windows = new WindowMenu(p.windows, this);
        jMenuBar1.add(windows, jMenuBar1.getMenuCount() - 1);

        // Remove follows the selection: it is enabled only while at least one source row is
        // selected and editing is allowed.
        jList1.addListSelectionListener(event -> updateRemoveButtonState());

        // The drop handler goes on the panel, the scroll pane, its viewport, the list and the text
        // field, so a drop anywhere over the source area is accepted.
        for (JComponent target : List.of(jPanel1, jScrollPane1, jScrollPane1.getViewport(),
                jList1, jTFinput)) {
            // Each handler asks canLoadSourceFiles before accepting, filters files with
            // TextFiles::supportedSourceFile and passes accepted files to loadSourceFiles; only
            // the list also gets pasteSourceStrings, the other targets get null for pasted text.
            target.setTransferHandler(new TextFileDropHandler(target, this::canLoadSourceFiles,
                    TextFiles::supportedSourceFile, this::loadSourceFiles,
                    target == jList1 ? this::pasteSourceStrings : null));
        }
        jList1.setToolTipText("Paste whitespace-separated source strings, or drop .txt, .csv, or Excel (.xlsx) files here");
        // The platform shortcut plus V on the focused source list is bound by name to the standard
        // TransferHandler paste action, which calls the list's own transfer handler, the one given
        // pasteSourceStrings above.
        Action paste = TransferHandler.getPasteAction();
        jList1.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_V,
                        Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()),
                paste.getValue(Action.NAME));
        // The input map only maps the keystroke to a name; this action map entry under the same
        // name is what the keystroke resolves to.
        jList1.getActionMap().put(paste.getValue(Action.NAME), paste);
        
        // Cut, Copy and Paste are handed to EditMenuActions, which dispose releases again.
        editMenuActions = new EditMenuActions(jMenuItem5, jMenuItem6, jMenuItem7);

        // On macOS, use the system About/Preferences/Quit handlers and move the menu bar to
        // the screen menu bar when that was requested.
        if (isOSX() && Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                desktop.setAboutHandler(e -> handleShowAboutDialog());
                desktop.setPreferencesHandler(e -> handlePreferencesMenuItem());
                desktop.setQuitHandler((e, r) -> handleExitMenuItem());
                // Boolean.getBoolean reads a system property and is true only when it is set to
                // "true"; the screen menu bar is used only when the platform also supports it.
                if (Boolean.getBoolean("apple.laf.useScreenMenuBar")
                        && desktop.isSupported(Desktop.Action.APP_MENU_BAR)) {
                        // Detach the menu bar from the frame before installing it as the default.
                        setJMenuBar(null);
                        // From here on the frame itself shows no menu bar; the same jMenuBar1
                        // appears in the screen menu bar instead.
                        desktop.setDefaultMenuBar(jMenuBar1);
                }
        }    
        else {
                // Elsewhere, Exit, Settings and About are appended after a separator to File, Edit
                // and Help, routed to the same handlers as the macOS system items.
                jMenu1.addSeparator();
                mExit=new JMenuItem("Exit");
                jMenu1.add(mExit).setEnabled(true);
                mExit.addActionListener(evt -> handleExitMenuItem());
                
                jMenu2.addSeparator();
                mPreferences=new JMenuItem("Settings");
                jMenu2.add(mPreferences).setEnabled(true); 
                mPreferences.addActionListener(evt -> handlePreferencesMenuItem());
                
                jMenu4.addSeparator();
                mAbout=new JMenuItem("About Pseudo");
                jMenu4.add(mAbout).setEnabled(true); 
                mAbout.addActionListener(evt -> handleShowAboutDialog());
        }
        // The Help menu gets the active log file, an update check run with false, and an error
        // dialog used when something cannot be opened.
        HelpMenu.install(jMenu4, Pseudo::activeLogFile, HelpMenu.platformDesktop(),
                () -> main.checkForNewVersionPseudo(false),
                message -> JOptionPane.showMessageDialog(this, LineSpacing.message(message),
                        "Unable to Open", JOptionPane.ERROR_MESSAGE));
        
        // Fresh DefaultListModel instances are installed because later code casts both list models
        // to DefaultListModel to clear or append.
        DefaultListModel<String> model1 = new DefaultListModel<>();
        jList1.setModel(model1);
        DefaultListModel<String> model2 = new DefaultListModel<>();
        jList2.setModel(model2);
        // Double-clicking a row in either list copies it into the orthographic similarity utility,
        // but only while that utility is showing.
        installSimilarityDoubleClick(jList1);
        installSimilarityDoubleClick(jList2);

        // Keep the string field the same height as the Add button.
        ((GroupLayout) jPanel1.getLayout()).linkSize(SwingConstants.VERTICAL,
                jTFinput, jButton6);
        // Reserve one button-height row for the nonword actions so hidden actions don't
        // resize it
        nonwordActions.setPreferredSize(
                new Dimension(1, jButton6.getPreferredSize().height));
        
        // Initialize some GUI 
        jProgressBar1.setVisible(false);
        // mySetButtonEnabled(false) turns everything off and clears sourceEditingEnabled; the
        // lines after it re-enable only what works with empty lists, so Clear, Exclude, Save and
        // Remove stay disabled.
        mySetButtonEnabled(false);
        jButton3.setEnabled(true); // Add File
        jButton6.setEnabled(true); // Add
        // Start stays off until the source list has words; checkIfGeneratingIsPossible
        // re-evaluates it whenever the list length changes.
        jButton8.setEnabled(false); // Start
        jButton9.setEnabled(true); // Criteria
        writingSystemButton.setEnabled(true);
        jTFinput.setEnabled(true);
        // Set directly rather than through mySetButtonEnabled(true), which would also enable
        // Clear, Exclude and Save on empty lists.
        sourceEditingEnabled = true;
        // These refreshes run after the flag is set so the failure controls, Load Lexicon and
        // Remove reflect the enabled state.
        refreshNonwordFailures();
        refreshLexiconMenuAvailability();
        updateRemoveButtonState();
        // Save and the Generate items stay off until the lists have content; setSourceListLength
        // and setPseudoWordListLength turn them on later.
        jMenuItem2.setEnabled(false); // Save
        jMenuItem9.setEnabled(false);
        jMenuItem10.setEnabled(false);
        jMenuItem12.setEnabled(false);
        // Enter triggers Add File at first; typing in the string field moves the default to Add,
        // and a usable source list moves it to Start.
        getRootPane().setDefaultButton(jButton3);
        jButton3.requestFocus();
        // Source words, generated words, and the string field show arbitrary text.
        main.displayText.register(jList1, false);
        main.displayText.register(jList2, false);
        main.displayText.register(jTFinput, false);
        pack();
        // The packed size becomes the minimum, so the window cannot shrink below the layout's
        // preferred size.
        setMinimumSize(getSize());

        // Registered under the key "main" in the window registry that also backs the Windows menu.
        main.windows.register("main", this);
    }

    @Override
    public void dispose() {
        // Unregisters the same listener instances added in the constructor so App and the criteria
        // stop calling back into a disposed frame.
        main.removeUnavailableResultsListener(unavailableResultsListener);
        main.criteria.removeLexiconListener(lexiconAvailabilityListener);
        editMenuActions.dispose();
        super.dispose();
    }

    /**
     * Places Remove Failures in nonwordActions with a zero-gap leading FlowLayout. It is called
     * from the constructor only after main is set, because it ends by calling
     * refreshNonwordFailures.
     */
    private void configureRemoveFailuresButton() {
        removeFailures.setToolTipText(LineSpacing.html(
                "<html>Remove all &lt;\u2026&gt; entries from the current nonword list.<br>"
                + "This cannot be undone.</html>"));
        removeFailures.getAccessibleContext().setAccessibleDescription(
                "Permanently remove all entries enclosed in angle brackets from the current "
                        + "nonword list. This cannot be undone.");
        removeFailures.addActionListener(event -> removeFailedNonwords());
        nonwordActions.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        nonwordActions.add(removeFailures);
        refreshNonwordFailures();
    }

    private static boolean isFailureEntry(String word) {
            // An entry counts as a failure when its first character is '<' and its last is '>':
            // "<abc>" and "<>" match, "<abc" and "abc>" do not.
            return word.startsWith("<") && word.endsWith(">");
    }

    private void refreshNonwordFailures() {
        // Counts failure entries on every call; with three of them the label reads "Failures: 3",
        // and with none the label is emptied and hidden.
        ListModel<String> model = jList2.getModel();
        int failures = 0;
        for (int row = 0; row < model.getSize(); row++) {
            if (isFailureEntry(model.getElementAt(row))) {
                failures++;
            }
        }
        failureCountLabel.setText(failures > 0 ? "Failures: " + failures : "");
        failureCountLabel.setVisible(failures > 0);
        // Remove Failures is shown only when the unavailable-results setting is on and a failure
        // exists, and clickable only while editing is allowed and no import runs; revalidate and
        // repaint are needed because visibility changes alter the row's layout.
        boolean visible = main.showUnavailableResults() && failures > 0;
        removeFailures.setVisible(visible);
        removeFailures.setEnabled(visible && sourceEditingEnabled && !sourceImportRunning);
        nonwordActions.revalidate();
        nonwordActions.repaint();
    }

    private void removeFailedNonwords() {
        // The same conditions that enable the button are checked again, so a click that arrives
        // after the state changed does nothing.
        if (!main.showUnavailableResults() || !sourceEditingEnabled || sourceImportRunning) {
                return;
        }
        // Rebuilds the list without failure entries and renumbers the unavailable rows so they
        // still mark the same words. For words [a, <x>, b, c] with rows {2, 3} unavailable, b is
        // kept at index 1 and c at 2, giving {1, 2}.
        List<String> words = getPseudoWordList();
        List<String> retained = new ArrayList<>();
        Set<Integer> retainedUnavailable = new HashSet<>();
        for (int row = 0; row < words.size(); row++) {
                if (isFailureEntry(words.get(row))) {
                        continue;
                }
                if (unavailablePseudowordRows.contains(row)) {
                        retainedUnavailable.add(retained.size());
                }
                retained.add(words.get(row));
        }
        // When no entry was removed the list and its unavailable rows are left exactly as they
        // were.
        if (retained.size() != words.size()) {
                setPseudoWordList(retained, retainedUnavailable);
        }
    }
    
    public static boolean isOSX()
    {
        // The test is a substring match on the os.name system property.
        String osName = System.getProperty("os.name");
        return osName.contains("OS X");
    }

    private void initializeActiveScript() {
        // Reads the criteria's writing-system name once at startup; later changes arrive through
        // setActiveScript from other callers.
        setActiveScript(main.getCriteria().writingSystemName());
    }

    void setActiveScript(String name) {
        String text = "Active writing system: " + name;
        // Unchanged text returns early, avoiding a needless relayout and resize.
        if (text.equals(activeScriptLabel.getText())) {
                return;
        }
        activeScriptLabel.setText(text);
        // Grow the frame to fit the label's new preferred width once layout has settled.
        getContentPane().invalidate();
        SwingUtilities.invokeLater(() -> {
                if (isDisplayable()) {
                        DisplayText.growToPreferredSize(this);
                }
        });
    }
    
    /**
     * Sets keyboard accelerators for key menu items in a cross-platform manner
     */
    public void setKeysForMenuItems() {           
        // getMenuShortcutKeyMaskEx gives Command on macOS and Control elsewhere, so every shortcut
        // follows the platform; Redo is the same key as Undo plus Shift. The items must already
        // exist, so this runs only after construction.
        int keyMask=Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        jMenuItem1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, keyMask)); // Open
        jMenuItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, keyMask)); // Save
        jMenuItem3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, keyMask)); // Undo
        jMenuItem4.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, keyMask | KeyEvent.SHIFT_DOWN_MASK)); // Redo
        jMenuItem5.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, keyMask)); // Cut
        jMenuItem6.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, keyMask)); // Copy
        jMenuItem7.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, keyMask)); // Paste
        jMenuItem8.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, keyMask)); // Delete
        jMenuItem10.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, keyMask)); // Start/Stop generating
        jMenuItem12.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, keyMask)); // Generate all
    }
    
    /**
     * Gets the criteria GUI for the application.
     * 
     * @return Criteria GUI
     */
    public final CriteriaGUI getCriteriaGUI() {
        return cGUI;
    }
    
    /**
     * Positions a container at the center of the screen
     * 
     * @param container Container to position at center screen
     */
    public final void positionContainerAtCenter(Container container) {
        // Only the local Dimension is clamped to the screen; the container keeps its size. The
        // window is centred horizontally and placed a third of the way down: an 800x600 window on
        // a 1920x1080 screen goes to (560, 160).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension containerSize = container.getSize();
        if (containerSize.height > screenSize.height)
            containerSize.height = screenSize.height;
        if (containerSize.width > screenSize.width)
            containerSize.width = screenSize.width;
        container.setLocation((screenSize.width - containerSize.width) / 2,
            (screenSize.height - containerSize.height) / 3);
    }
    
    /**
     * Sets the mouse cursor to look like an hour glass and signifying that the
     * application is busy.
     */
    public void setWaitCursor() {
        Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
        // Sets only the frame's own cursor; children with their own cursor keep it, unlike the
        // import busy cursor, which walks the whole component tree.
        setCursor(hourglassCursor);
    }
    
    /**
     * Resets the mouse cursor to the default.
     */
    public void setNormalCursor() {
        Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        setCursor(normalCursor);
    }
    
    /**
     * Installs or restores the wait cursor on every component so asynchronous file import does not
     * allow another button or child editor to keep the default cursor.
     */
    private void setSourceImportBusyCursor(boolean busy) {
        // Busy starts a new record of previous cursors and applies the wait cursor to the whole
        // tree. Restoring puts each recorded cursor back, where null means inherit from the
        // parent, and does nothing when no record exists.
        if (busy) {
            sourceImportCursors = new IdentityHashMap<>();
            setSourceImportBusyCursor(this, Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else if (sourceImportCursors != null) {
            sourceImportCursors.forEach(Component::setCursor);
            sourceImportCursors = null;
        }
    }

    private void setSourceImportBusyCursor(Component component, Cursor cursor) {
        // Each component's explicitly set cursor, or null when it only inherited one, is recorded
        // before being overwritten, then the walk recurses into the children of every container.
        sourceImportCursors.put(component, component.isCursorSet() ? component.getCursor() : null);
        component.setCursor(cursor);
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                setSourceImportBusyCursor(child, cursor);
            }
        }
    }
    
    /** 
     * Retrieves the list of strings currently in the source list panel
     * 
     * @return List of strings from the source list panel
     */
    public List<String> getSourceList() {
        // Returns a fresh copy of the model's rows, so changing it does not affect the displayed
        // list.
        List<String> theList = new ArrayList<>();
        ListModel<String> m = jList1.getModel();
        for (int i = 0; i < m.getSize(); i++) {
            theList.add(m.getElementAt(i));
        }
        return theList;
    }
    
    /** 
     * Changes the list of strings currently in the source list panel
     * 
     * @param theList List of strings to place in the source list panel
     */
    public void setSourceList(List<String> theList) {
        // A new model is built instead of mutating the old one, which keeps jList1's model a
        // DefaultListModel; JList.setModel also clears the selection, so Remove is re-evaluated by
        // setSourceListLength.
        DefaultListModel<String> m = new DefaultListModel<>();
        m.addAll(theList);
        jList1.setModel(m);
        setSourceListLength(theList.size()); // Update length of the list
    }

    /** One source word whose segmentation contains units absent from the active inventory. */
    private record SourceExample(String word, List<String> invalidUnits) {}

    /** A validated source list and the examples displayed in the review table. */
    private record SourceReport(List<String> words, List<String> validWords, int invalidCount,
            List<SourceExample> examples, List<String> invalidUnits, boolean wellFormed) {
        /**
         * One pass over the words: a word without unknown units is valid, anything else counts as
         * invalid and only the first five invalid words become table examples. Unknown units are
         * collected without duplicates in first-seen order, but only from well-formed words; a
         * single malformed invalid word clears wellFormed for the whole report.
         */
        static SourceReport validate(List<String> words, Criteria.SourceValidator validator) {
            int invalid = 0;
            List<String> valid = new ArrayList<>();
            List<SourceExample> examples = new ArrayList<>();
            LinkedHashSet<String> allInvalid = new LinkedHashSet<>();
            boolean wellFormed = true;
            for (String word : words) {
                // Checked before every word so a cancelled or interrupted background task stops
                // promptly; the CancellationException surfaces in done() wrapped in an
                // ExecutionException.
                if (Thread.currentThread().isInterrupted()) {
                    throw new CancellationException();
                }
                List<String> unknown = validator.invalidUnits(word);
                if (unknown.isEmpty()) {
                    valid.add(word);
                    continue;
                }
                boolean clean = TextUnits.wellFormed(word);
                if (clean) {
                    allInvalid.addAll(unknown);
                } else {
                    wellFormed = false;
                }
                invalid++;
                if (examples.size() < 5) {
                    examples.add(new SourceExample(word, unknown));
                }
            }
            // Every list in the report is an unmodifiable copy, while words is the caller's list
            // as given.
            return new SourceReport(words, List.copyOf(valid), invalid, List.copyOf(examples),
                    List.copyOf(allInvalid), wellFormed);
        }
    }

    /**
     * Shows the language mismatch prompt for one file or a paste. Returns true to keep the
     * words, possibly after switching to a matching writing system.
     */
    static boolean resolveLanguageWarning(Component parent, App app, AppGUI frame,
            App.LanguageWarning warning) {
        // The file variant; the private overload with clipboard set to true changes the wording to
        // Source and Cancel paste.
        return resolveLanguageWarning(parent, app, frame, warning, false);
    }

    private static boolean resolveLanguageWarning(Component parent, App app, AppGUI frame,
            App.LanguageWarning warning, boolean clipboard) {
        // A null warning means no mismatch was found, so the words are kept without asking.
        if (warning == null) {
            return true;
        }
        List<String> systems = app.writingSystemsForLanguage(warning.detectedLanguage());
        String message = "<html><body style='width: 300px'>"
                + (clipboard ? "Source: " : "File: ") + htmlFileName(warning.fileName())
                + "<br>Detected language: <b>" + html(warning.detectedLanguage())
                + "</b><br>Selected writing system: " + html(warning.selectedLanguage())
                + "<br><br>Detection is approximate, especially for short word lists."
                + (systems.isEmpty() ? "<br>No matching writing-system preset is available." : "")
                + "</body></html>";
        String skip = clipboard ? "Cancel paste" : "Skip file";
        // With matching presets the options are Switch, Continue and skip, with Switch
        // preselected; without any, only Continue and skip remain and skip is preselected.
        Object[] options = systems.isEmpty() ? new Object[]{"Continue", skip}
                : new Object[]{"Switch", "Continue", skip};
        int choice = JOptionPane.showOptionDialog(parent, LineSpacing.html(message),
                "Language Mismatch", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
                options, systems.isEmpty() ? options[options.length - 1] : options[0]);
        // Closing the dialog returns -1 and is treated like skipping; the skip option is always
        // the last one.
        if (choice < 0 || choice == options.length - 1) {
            return false;
        }
        // In the two-option layout any choice other than skip is Continue; in the three-option
        // layout Continue is index 1.
        if (systems.isEmpty() || choice == 1) {
            return true;
        }
        // A single preset is used directly, otherwise the user picks one; cancelling that choice
        // yields null, and the words are kept only when the writing-system switch succeeds.
        String selected = systems.size() == 1 ? systems.getFirst()
                : (String) JOptionPane.showInputDialog(parent,
                "Choose the writing system to use:", "Select Writing System",
                JOptionPane.QUESTION_MESSAGE, null, systems.toArray(), systems.getFirst());
        return selected != null && app.switchWritingSystem(frame, selected);
    }

    private static String html(String value) {
        // The ampersand is replaced first so the entities produced by the later replacements are
        // not escaped a second time.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static String htmlFileName(String name) {
        // Break every 32 code points so long names wrap inside the HTML label.
        StringBuilder wrapped = new StringBuilder();
        // Counts code points, not chars, so a surrogate pair is never split or escaped in halves.
        // When the 33rd code point arrives a break is inserted and the column restarts at 1 for
        // it: a 70-code-point name gets breaks before code points 33 and 65.
        int column = 0;
        for (int offset = 0; offset < name.length();) {
            int cp = name.codePointAt(offset);
            offset += Character.charCount(cp);
            if (column++ == 32) {
                wrapped.append("<br>");
                column = 1;
            }
            wrapped.append(html(new String(Character.toChars(cp))));
        }
        return wrapped.toString();
    }

    private static String htmlExample(String value) {
        // Values over 160 code points are cut to 160 plus an ellipsis before wrapping; a
        // 200-code-point list therefore shows 160 code points and the ellipsis across six lines.
        int count = value.codePointCount(0, value.length());
        if (count > 160) {
            value = value.substring(0, value.offsetByCodePoints(0, 160)) + "\u2026";
        }
        return htmlFileName(value);
    }

    private String limitedPresetNotice() {
        // Empty unless the criteria report an incomplete preset; the notice is appended to both
        // validation messages.
        UnitPreset preset = main.criteria.incompleteUnitPreset();
        if (preset == null) {
            return "";
        }
        return "<br><br>Preset <b>" + html(preset.name()) + "</b> is a limited inventory."
                + "<br>It may not include every unit used in the language."
                + "<br>Edit or import units in the Writing System window.";
    }

    /** Presents invalid words, then installs only the accepted replacement list. */
    private boolean applySourceReport(SourceReport report) {
        return applySourceReport(report, false);
    }

    /**
     * The same validation review, optionally appending the accepted words to the current
     * source list.
     */
    private boolean applySourceReport(SourceReport report, boolean append) {
        return applySourceReport(report, append, null);
    }

    /**
     * The same review, optionally offering a second report in which radical symbols were
     * converted to Han characters.
     */
    private boolean applySourceReport(SourceReport report, boolean append, SourceReport hanReport) {
        // Starts from the full word list; when nothing is invalid no dialog appears and all words
        // are installed.
        List<String> words = report.words();
        if (report.invalidCount() > 0) {
            // A read-only model whose columns report String.class, so the custom renderer below is
            // used for every cell.
            DefaultTableModel model = new DefaultTableModel(
                    new String[]{"Word", "Unrecognized units"}, 0) {
                @Override
                public boolean isCellEditable(int row, int column) {
                    return false;
                }

                @Override
                public Class<?> getColumnClass(int column) {
                    return String.class;
                }
            };
            for (SourceExample example : report.examples()) {
                model.addRow(new String[]{example.word(),
                        String.join(", ", example.invalidUnits())});
            }
            JTable table = new JTable(model);
            TableClipboard.configure(table);
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            table.setFillsViewportHeight(true);
            table.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable source, Object value,
                        boolean selected, boolean focused, int row, int column) {
                    // The renderer chooses a fallback font for the glyphs, shows the full text as
                    // a tooltip and sets the orientation from the first strong character, so a
                    // right-to-left word paired with LEADING alignment sits at the right edge.
                    super.getTableCellRendererComponent(source, value, selected, focused, row,
                            column);
                    String text = value == null ? "" : value.toString();
                    GlyphFonts.render(this, text);
                    setToolTipText(text);
                    setComponentOrientation(new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT)
                            .baseIsLeftToRight() ? ComponentOrientation.LEFT_TO_RIGHT
                            : ComponentOrientation.RIGHT_TO_LEFT);
                    setHorizontalAlignment(SwingConstants.LEADING);
                    return this;
                }
            });
            main.displayText.register(table, false);
            for (int column = 0; column < table.getColumnCount(); column++) {
                // The word column starts at 150 px and the units column at 200 px; each grows to
                // the widest of its cells, measured on at most the first 200 code points plus 24
                // px padding, and is capped at 2000. A cell measuring 300 px gives a 324 px
                // column.
                int width = column == 0 ? 150 : 200;
                for (int row = 0; row < table.getRowCount(); row++) {
                    String value = (String) table.getValueAt(row, column);
                    int end = value.offsetByCodePoints(0, Math.min(200, value.codePointCount(
                            0, value.length())));
                    width = Math.max(width, table.getFontMetrics(table.getFont())
                            .stringWidth(value.substring(0, end)) + 24);
                }
                table.getColumnModel().getColumn(column)
                        .setPreferredWidth(Math.min(2000, width));
            }
            JScrollPane scroll = new JScrollPane(table);
            // Height is row height times example count plus 45, clamped to 90..180: with 16 px
            // rows, five examples give 125 and one example gives 90.
            scroll.setPreferredSize(new Dimension(360,
                    Math.min(180, Math.max(90, table.getRowHeight() * report.examples().size()
                            + 45))));
            JPanel content = new JPanel(new BorderLayout(0, 8));
            JLabel validationSummary = new JLabel();
            // A one-element array because the lambdas below must capture an effectively final
            // local yet swap between the plain and the Han report.
            SourceReport[] selectedReport = new SourceReport[]{report};
            // Refills the examples and the summary from whichever report is selected, so toggling
            // the Han checkbox changes both the rows and the counts shown.
            Runnable refreshValidation = () -> {
                SourceReport selected = selectedReport[0];
                model.setRowCount(0);
                selected.examples().forEach(example -> model.addRow(new String[]{example.word(),
                        String.join(", ", example.invalidUnits())}));
                validationSummary.setText(LineSpacing.html("<html>" + selected.invalidCount()
                        + " source word(s) contain units<br>outside the selected writing-system"
                        + " inventory.<br>Skip rows will " + (append ? "add " : "load ")
                        + selected.validWords().size() + " valid word(s)."
                        + "<br>The table shows up to five examples."
                        + limitedPresetNotice() + "</html>"));
            };
            refreshValidation.run();
            content.add(validationSummary, BorderLayout.NORTH);
            content.add(scroll, BorderLayout.CENTER);
            // Because ?: binds more loosely than +, the note about clearing n-gram statistics
            // belongs only to the custom unit list text, not to the letter-inventory text.
            String addDescription = main.criteria.usesLetterInventory()
                    ? "Add units creates a custom alphabet and loads all words."
                    : "Add units creates a custom unit list and loads all words."
                    + "<br>Existing n-gram statistics will be cleared.";
            JPanel explanations = new JPanel(new BorderLayout(0, 8));
            // The Add units explanation appears only for a well-formed report, matching the
            // options offered below.
            explanations.add(new JLabel(LineSpacing.html("<html>Ignore loads "
                    + (append ? "all pasted words" : "the whole file") + ", including invalid rows."
                    + "<br>Skip rows loads only valid words.<br>"
                    + (report.wellFormed() ? addDescription + "<br>" : "")
                    + "Stop keeps the current source list.</html>")), BorderLayout.NORTH);
            if (hanReport != null) {
                JCheckBox useHan = new JCheckBox(
                        "Convert radical symbols to Han characters");
                useHan.setToolTipText("Use Unicode's equivalent characters, "
                        + "for example \u2f69 \u2192 \u767d and \u2f26 \u2192 \u5b50.");
                useHan.addActionListener(event -> {
                    selectedReport[0] = useHan.isSelected() ? hanReport : report;
                    refreshValidation.run();
                });
                explanations.add(useHan, BorderLayout.SOUTH);
            }
            content.add(explanations, BorderLayout.SOUTH);
            // Indices are 0 Ignore, 1 Skip rows, 2 Add units when well-formed, and the last is
            // Stop.
            Object[] options = report.wellFormed()
                    ? new Object[]{"Ignore", "Skip rows", "Add units", "Stop"}
                    : new Object[]{"Ignore", "Skip rows", "Stop"};
            int choice = JOptionPane.showOptionDialog(this, content, "Invalid Source Words",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
                    options[0]);
            // The decision uses whichever report is selected when the dialog closes. Skip rows
            // takes only its valid words; when Add units is not available or not chosen, only
            // Ignore keeps all words, while Stop or closing the dialog (-1) returns false and
            // installs nothing.
            SourceReport accepted = selectedReport[0];
            words = accepted.words();
            if (choice == 1) {
                words = accepted.validWords();
            } else if (!report.wellFormed() || choice != 2) {
                if (choice != 0) return false;
            } else if (accepted.invalidCount() > 0 && !addSourceUnits(accepted.invalidUnits())) {
                return false;
            }
        }
        if (append) {
            // In append mode an empty result, such as Skip rows when every pasted word is invalid,
            // returns false and leaves the list untouched; in replace mode an empty list is
            // installed.
            if (words.isEmpty()) {
                return false;
            }
            List<String> combined = getSourceList();
            combined.addAll(words);
            words = combined;
        }
        setSourceList(words);
        // The maximum source length is recomputed from the installed list and passed to the
        // criteria as the maximum number of letters to change, then the criteria combo boxes are
        // refreshed against the new bound.
        calcMaxSourceStringLength();
        main.criteria.setMaxNumberOfLettersToChange(main.gMaxSourceStringLength);
        if (cGUI != null) {
                cGUI.updateAllJComboBoxes();
        }
        return true;
    }

    /**
     * Adds accepted import-only units without replacing the current inventory. Letter
     * inventories need each new unit classified as a vowel or a consonant.
     */
    private boolean addSourceUnits(List<String> units) {
        Criteria criteria = main.criteria;
        // Letter inventories classify every unit; any unit left ambiguous or unknown goes to the
        // user, and returning false there adds nothing.
        if (criteria.usesLetterInventory()) {
            Map<String, SourceUnitClassification.Kind> kinds = SourceUnitClassification.classify(units);
            List<String> unresolved = units.stream()
                    .filter(unit -> kinds.get(unit) == SourceUnitClassification.Kind.AMBIGUOUS
                            || kinds.get(unit) == SourceUnitClassification.Kind.UNKNOWN)
                    .toList();
            if (!unresolved.isEmpty() && !chooseSourceUnitClasses(unresolved, kinds)) {
                return false;
            }
            // New units are appended to the existing vowel and consonant strings; anything not
            // classified as VOWEL, including units the user marked Consonant, joins the consonants
            // before the custom alphabet view is installed.
            StringBuilder vowels = new StringBuilder(criteria.getSourceVowels());
            StringBuilder consonants = new StringBuilder(criteria.getSourceConsonants());
            for (String unit : units) {
                if (kinds.get(unit) == SourceUnitClassification.Kind.VOWEL) {
                    vowels.append(unit);
                } else {
                    consonants.append(unit);
                }
            }
            criteria.setCustomAlphabetView(consonants.toString(), vowels.toString());
        } else {
            // Other inventories keep the existing units first and append the new ones, dropping
            // duplicates while keeping order, then install the result as "Custom units".
            LinkedHashSet<String> expanded = new LinkedHashSet<>();
            if (criteria.getCharacterList() != null) {
                expanded.addAll(criteria.getCharacterList());
            }
            expanded.addAll(units);
            criteria.setCharacterUnits(List.copyOf(expanded), "Custom units",
                    UnitImport.Format.ONE_UNIT_PER_LINE);
        }
        // When the criteria window exists it picks up the new writing system; otherwise only this
        // window's label is updated.
        if (cGUI != null) {
            cGUI.syncWritingSystemFromCriteria();
        } else {
            setActiveScript(criteria.writingSystemName());
        }
        return true;
    }

    /** Asks the user to classify each unresolved unit as a vowel or a consonant. */
    private boolean chooseSourceUnitClasses(List<String> units, Map<String, SourceUnitClassification.Kind> kinds) {
        // Only the Class column is editable, through a combo box whose placeholder entry is
        // "Choose…".
        DefaultTableModel model = new DefaultTableModel(new String[]{"Unit", "Class"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return column == 1;
            }
        };
        units.forEach(unit -> model.addRow(new String[]{unit, "Choose\u2026"}));
        JTable table = new JTable(model);
        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(
                new JComboBox<>(new String[]{"Choose\u2026", "Vowel", "Consonant"})));
        // Arbitrary source glyphs need font fallback for display.
        main.displayText.register(table, false);
        // Only the unit column needs the glyph fallback font; other cells render with the default.
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable source, Object value,
                    boolean selected, boolean focused, int row, int column) {
                super.getTableCellRendererComponent(source, value, selected, focused, row, column);
                if (column == 0 && value != null) {
                    GlyphFonts.render(this, value.toString());
                }
                return this;
            }
        });
        JScrollPane scroll = new JScrollPane(table);
        // Height is unit count times row height plus 30, clamped to 90..240; three units with 16
        // px rows give 78, raised to 90.
        scroll.setPreferredSize(new Dimension(350, Math.min(240,
                Math.max(90, units.size() * table.getRowHeight() + 30))));
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.add(new JLabel(LineSpacing.html("<html>These units have no single classification in the built-in "
                + "alphabets.<br>Choose Vowel or Consonant for each unit.</html>")), BorderLayout.NORTH);
        content.add(scroll, BorderLayout.CENTER);
        // The dialog repeats until every row has a class or the user cancels, and cancelling
        // leaves the caller's map unchanged.
        while (true) {
            int answer = JOptionPane.showConfirmDialog(this, content, "Classify Units",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (answer != JOptionPane.OK_OPTION) return false;
            // Commits an open combo box edit first, otherwise a choice still in the editor would
            // read as "Choose…".
            if (table.isEditing()) table.getCellEditor().stopCellEditing();
            boolean complete = true;
            for (int row = 0; row < model.getRowCount(); row++) {
                if ("Choose\u2026".equals(model.getValueAt(row, 1))) complete = false;
            }
            if (complete) break;
            JOptionPane.showMessageDialog(this, "Choose a class for every unit.",
                    "Classify Units", JOptionPane.WARNING_MESSAGE);
        }
        // Writes the choices into the caller's map, which addSourceUnits reads next; only Vowel
        // and Consonant can remain at this point.
        for (int row = 0; row < model.getRowCount(); row++) {
            kinds.put((String) model.getValueAt(row, 0), "Vowel".equals(model.getValueAt(row, 1))
                    ? SourceUnitClassification.Kind.VOWEL : SourceUnitClassification.Kind.CONSONANT);
        }
        return true;
    }

    /**
     * Validates a word list and installs the accepted words as the source list.
     */
    boolean applyValidatedSource(List<String> words) {
        // Validates synchronously on the calling thread and installs in replace mode, with no Han
        // alternative offered.
        return applySourceReport(SourceReport.validate(words, main.criteria.sourceValidator()));
    }

    /** Sets the length (number of elements) in the source list panel 
     * 
     * @param len Desired number of elements
     */
    public void setSourceListLength(int len) {
        // The count label always updates; Clear, Exclude and the Generate items follow whether the
        // list is empty, then Remove, Start and the statistics button are re-evaluated.
        jLabel6.setText(Integer.toString(len));
        if (len > 0) {
            jButton1.setEnabled(true); // Clear
            jButton4.setEnabled(true); // Exclude
            jMenuItem10.setEnabled(true); // Start generating
            jMenuItem12.setEnabled(true); // Generate all nonwords
        } else {
            jButton1.setEnabled(false); // Clear
            jButton4.setEnabled(false); // Exclude
            jMenuItem10.setEnabled(false); // Start generating
            jMenuItem12.setEnabled(false); // Generate all nonwords
        }
        updateRemoveButtonState();
        checkIfGeneratingIsPossible();
        refreshSimilarityStats();
    }

    /** 
     * Retrieves the list of strings currently in the pseudoword list panel
     * 
     * @return List of strings from the pseudoword list panel
     */
    public List<String> getPseudoWordList() {
        // Returns a fresh copy of the displayed nonwords in display order.
        List<String> theList = new ArrayList<>();
        ListModel<String> m = jList2.getModel();
        for (int i = 0; i < m.getSize(); i++) {
            theList.add(m.getElementAt(i));
        }
        return theList;
    }

    /** A displayed nonword list paired with the rows marked unavailable. */
    record PseudowordSnapshot(List<String> words, Set<Integer> unavailableRows) {}

    /** Accepted pseudowords for a similarity run, plus unavailable entries intentionally withheld. */
    record SimilarityInput(List<String> words, int ignoredCount) {}

    /** Copies the current nonword list and its unavailable rows. */
    PseudowordSnapshot pseudowordSnapshot() {
        // Both parts are immutable copies, so later list changes do not alter the snapshot.
        return new PseudowordSnapshot(List.copyOf(getPseudoWordList()),
                Set.copyOf(unavailablePseudowordRows));
    }

    /**
     * Returns the nonwords not marked unavailable, and how many were left out.
     */
    SimilarityInput pseudowordsForStatistics() {
        // Keeps rows whose index is not marked unavailable: five words with rows {1, 3}
        // unavailable give three words and an ignoredCount of 2.
        List<String> all = getPseudoWordList();
        List<String> words = new ArrayList<>();
        for (int index = 0; index < all.size(); index++) {
            if (!unavailablePseudowordRows.contains(index)) {
                words.add(all.get(index));
            }
        }
        return new SimilarityInput(List.copyOf(words), all.size() - words.size());
    }

    /** Changes the list of strings currently in the pseudoword list panel
     * 
     * @param theList List of strings to place in the pseudoword list panel
     */
    public void setPseudoWordList(List<String> theList) {
        setPseudoWordList(theList, Set.of());
    }
    
    /**
     * Publishes a nonword list together with the rows marked unavailable.
     */
    void setPseudoWordList(List<String> theList, Set<Integer> unavailableRows)
    {
        // The caller's indices must refer to positions in theList; an index past its end matches
        // no row.
        DefaultListModel<String> m = new DefaultListModel<>();
        ListIterator<String> i = theList.listIterator();
        while (i.hasNext()) { m.addElement(i.next());}
        // Publish the immutable collections before the list can cause a synchronous repaint.
        unavailablePseudowordRows = Set.copyOf(unavailableRows);
        jList2.setModel(m);
        // Updates the count, failure controls, statistics and Save state for the new list.
        setPseudoWordListLength(theList.size()); // Update length of the list
    }
    
    /** Sets the length (number of elements) in the pseudoword list panel
     * 
     * @param len Desired number of elements
     */
    public void setPseudoWordListLength(int len)
    {
        jLabel7.setText(Integer.toString(len));
        // The failure and statistics refreshes run before the buttons, and the buttons then depend
        // only on whether the list is empty.
        refreshNonwordFailures();
        refreshSimilarityStats();
        if (len > 0) {
            jButton2.setEnabled(true); // Clear
            jButton7.setEnabled(true); // Save
            jMenuItem2.setEnabled(true); // Save pseudowords        
       }
        else {
            jButton2.setEnabled(false); // Clear
            jButton7.setEnabled(false); // Save
            jMenuItem2.setEnabled(false); // Save pseudowords            
        }
    }
    
    /** Finds the maximum length (number of characters) of a string from among
     *  the source strings.
     */
    public void calcMaxSourceStringLength() { 
        String elemStr;
        int n, len; 
        
		// Resets App's running maximum and feeds every source word back through
		// setMaxSourceStringLength, so the result reflects the list as it is now.
		len = jList1.getModel().getSize();
		main.resetMaxSourceStringLength();
		for (n = 0; n < len; n++) {			
			elemStr = jList1.getModel().getElementAt(n);
			main.setMaxSourceStringLength(elemStr);
		}
    }
    
    /** Sets status of nonword generation process
     *  
     * @param running True if now generating nonwords
     */
    public void setNowGenerating(boolean running) { 
        // The progress text is cleared on every call so a string from an earlier run is never
        // painted.
        jProgressBar1.setStringPainted(false);
        jProgressBar1.setString(null);
        if (running) {
            // The Start button's caption doubles as the generation state: "Stop" is what
            // canLoadSourceFiles, canOfferCriteriaImport, handleStartGenerating and
            // checkIfGeneratingIsPossible test.
            jButton8.setText("Stop"); // Start
            jProgressBar1.setVisible(true);
            mySetButtonEnabled(false);
        }
        else {
            jButton8.setText("Start"); // Start
            jProgressBar1.setVisible(false);
            jProgressBar1.setIndeterminate(false);
            // mySetButtonEnabled(true) enables Clear, Save and the rest unconditionally, so the
            // two length updates that follow disable them again for empty lists.
            mySetButtonEnabled(true);
            // When now going off "generating" GUI state, disable buttons if lists are empty.
            setSourceListLength(getSourceList().size());
            setPseudoWordListLength(getPseudoWordList().size()); 
        }
        // The menu items are set last, so these values are what remain after the length updates
        // above.
        jMenuItem1.setEnabled(!running); // Open
        jMenuItem2.setEnabled(!running && !getPseudoWordList().isEmpty()); // Save pseudowords        
        jMenuItem10.setEnabled(!running && !getSourceList().isEmpty()); // Start/stop
        jMenuItem12.setEnabled(!running && !getSourceList().isEmpty());
        // Guard mPreferences, which is null when the macOS system menu (and its Preferences
        // handler) is installed instead of the in-frame Settings item
        if (mPreferences != null) {
            mPreferences.setEnabled(!running); // Preferences
        }
    }
    
    /** Sets the enabled status of all buttons in the window
     * 
     * @param status True if buttons are to be enabled; false if disabled 
     */
    public final void mySetButtonEnabled(boolean status) { 
        // The status is stored first so the refresh calls that follow read the new value;
        // checkIfGeneratingIsPossible runs last and decides Start from the final state.
        sourceEditingEnabled = status;
        refreshNonwordFailures();
        if (cGUI != null) cGUI.setEditingEnabled(status);
        jButton1.setEnabled(status); // Clear source
        jButton2.setEnabled(status); // Clear nonwords list
        jButton3.setEnabled(status); // Add File
        jButton4.setEnabled(status); // Exclude
        updateRemoveButtonState();
        jButton6.setEnabled(status); // Add  
        jButton7.setEnabled(status); // Save
        refreshSimilarityStats();
        jButton9.setEnabled(status); // Criteria
        writingSystemButton.setEnabled(status);
        jTFinput.setEnabled(status);
        if (orthographicGUI != null) orthographicGUI.refreshLexiconImportAvailability();
        refreshLexiconMenuAvailability();
        checkIfGeneratingIsPossible();
    }

    private void updateRemoveButtonState() {
        // Remove needs both editing allowed and a non-empty selection.
        jButton5.setEnabled(sourceEditingEnabled && !jList1.isSelectionEmpty());
    }
    
    /** Displays the current status for generating nonwords
     * 
     * @param n Number (word counter) within word loop for current item being checked
     * @param max Maximum number of items
     */
    public void setGeneratingStatus(int n, int max) { 
		// The maximum is set before the value because the progress bar clamps a value to the
		// current maximum.
		jProgressBar1.setMaximum(max);
		jProgressBar1.setValue(n);
    }

    /**
     * Explains that generation reached the maximum number of attempts for some source strings.
     */
    void showAttemptLimitWarning(int limit, int affected, List<String> examples) {
        StringBuilder message = new StringBuilder();
        // %,d groups digits with the default locale, so 10000 appears as "10,000" in an English
        // locale, and %n inserts the platform line separator. The word "string" is singular only
        // when exactly one source is affected.
        message.append(String.format(
                "Maximum attempts: %,d%nAffected source %s: %,d%n",
                limit, affected == 1 ? "string" : "strings", affected));
        message.append("\nNo nonword was found for these strings.\n")
                .append("Some possible candidates may not have been checked.\n");
        if (!examples.isEmpty()) {
            message.append("\nExamples:\n");
            for (String example : examples) {
                // Examples longer than 40 code points are cut to 40 plus an ellipsis.
                String text = example.codePointCount(0, example.length()) <= 40 ? example
                        : example.substring(0, example.offsetByCodePoints(0, 40)) + "\u2026";
                message.append("\u2022 ").append(text).append('\n');
            }
        }
        message.append("\nIncrease Maximum attempts in Settings \u2192 Generating,\n")
                .append("or relax the generation criteria.");
        JOptionPane.showMessageDialog(this, LineSpacing.message(message.toString()),
                "Maximum Attempts Reached", JOptionPane.WARNING_MESSAGE);
    }

    /** Updates the shared source counter after each completed source item. */
    void setGeneratingAllStatus(int completedSources, int sourceCount) {
        // Switches the bar to determinate mode; the maximum is at least 1 so a zero source count
        // still gives a valid range. With 3 of 12 sources done the bar shows 25%.
        jProgressBar1.setIndeterminate(false);
        jProgressBar1.setMaximum(Math.max(1, sourceCount));
        jProgressBar1.setValue(completedSources);
    }
    
    /** Handles exiting i.e. quitting the app
     */
    public void handleExitMenuItem() {
        // Preferences are saved before System.exit, which ends the program without the close
        // confirmation; the menu, the macOS Quit handler and the confirmed close dialog all come
        // here.
        main.preferences.save();
        System.exit(0);
    }
    
    /** Handles showing preferences window
     */
    public void handlePreferencesMenuItem() {
        // Settings use the same gate as loading sources, so they are refused while an import or a
        // generation runs.
        if (!canLoadSourceFiles()) return;
        handleShowPreferenceDialog();
    }
    
    /** Handles loading source strings from a file
     */
    public void handleLoadSource() { 
        if (!canLoadSourceFiles()) { return; }
        // After cmdLoadSource returns, Start eligibility is rechecked and focus moves to Start.
        main.cmdLoadSource(this);
        checkIfGeneratingIsPossible(); 
        jButton8.requestFocus(); // Start
    }

    /** Enables Load Lexicon and refreshes the import availability of open statistics windows. */
    void refreshLexiconMenuAvailability() {
        // Every registered window is checked, but only displayable statistics windows are
        // refreshed.
        loadLexiconMenuItem.setEnabled(canOfferCriteriaImport());
        for (Window window : main.windows.windows()) {
            if (window instanceof SimilarityStatsWindow stats && stats.isDisplayable()) {
                stats.refreshLexiconImportAvailability();
            }
        }
    }

    private void handleLoadLexicon() {
        // Rechecks availability, since the menu item can be triggered after the state changed; a
        // cancelled file choice returns null and does nothing.
        if (!canOfferCriteriaImport()) return;
        File selected = main.criteria.chooseLexiconFile(this);
        if (selected != null) loadLexiconFromFileMenu(selected);
    }

    boolean loadLexiconFromFileMenu(File file) {
        // Returns false without importing when no file is given or a criteria import cannot start
        // now.
        if (file == null || !canOfferCriteriaImport()) return false;
        if (cGUI == null || !cGUI.isDisplayable()) cGUI = new CriteriaGUI(this, main);
        CriteriaGUI window = cGUI;
        // The identity callback stores the imported lexicon in this holder, and the completion
        // callback opens the Lexicons tab only when something was imported, restoring an iconified
        // window and bringing it forward.
        Object[] imported = new Object[1];
        return window.loadLexiconFiles(List.of(file), this,
                identity -> imported[0] = identity, () -> {
            if (imported[0] == null) return;
            window.showLexiconsTab(imported[0]);
            window.setExtendedState(window.getExtendedState() & ~Frame.ICONIFIED);
            window.setVisible(true);
            window.toFront();
        });
    }

    boolean canLoadSourceFiles() {
        // Blocked while a source import, a criteria import or a generation runs, judged by the
        // Stop caption or a live generator thread; unlike canOfferCriteriaImport it does not
        // require sourceEditingEnabled.
        return !sourceImportRunning && !isCriteriaImportRunning() && !jButton8.getText().equals("Stop")
                && (main.gGenerateThread == null || !main.gGenerateThread.isAlive());
    }

    boolean canOfferCriteriaImport() {
        // Also requires editing to be allowed, so criteria imports are refused while controls are
        // disabled.
        return sourceEditingEnabled && !sourceImportRunning && !isCriteriaImportRunning()
                && !jButton8.getText().equals("Stop");
    }

    boolean isSourceImportRunning() {
        return sourceImportRunning;
    }

    boolean isCriteriaImportRunning() {
        return cGUI != null && cGUI.isFileImportRunning();
    }

    boolean hasInvalidCriteria() {
        return cGUI != null && cGUI.hasInvalidSettings();
    }

    /** Reads source files in order in the background, then validates and installs their words. */
    boolean loadSourceFiles(List<File> files) {
        // An empty file list or a blocked state returns false and starts nothing. The list is
        // copied so later changes by the caller cannot affect the background task.
        if (files.isEmpty() || !canLoadSourceFiles()) {
            return false;
        }
        List<File> inputs = List.copyOf(files);
        main.gCurrentPath = inputs.getLast().getPath();
        // Every path that passes this point reaches finishSourceImport through done()'s finally
        // block.
        beginSourceImport();
        new SwingWorker<SourceReport, Void>() {
            // Merged only over files that were kept, and stored in main only when the review
            // installs the words.
            private InputEncoding importedEncoding = InputEncoding.NONE;

            @Override
            protected SourceReport doInBackground() throws Exception {
                List<String> words = new ArrayList<>();
                boolean accepted = false;
                // Each file is read inside its own encoding scope so the detected encoding belongs
                // to that file; the language lookup and any prompt go through SwingTasks.call.
                for (File file : inputs) {
                    List<String> fileWords;
                    InputEncoding detected;
                    try (TextEncoding.Scope input = TextEncoding.track()) {
                        fileWords = main.readSourceFiles(AppGUI.this, List.of(file));
                        detected = input.encoding();
                    }
                    String selectedLanguage = SwingTasks.call(main::selectedLanguageForDetection);
                    App.LanguageWarning warning = main.detectLanguageMismatch(
                            file.getName(), selectedLanguage, fileWords);
                    // A skipped file contributes neither words nor encoding, and the loop moves on
                    // to the next file.
                    if (warning != null && !SwingTasks.call(() -> resolveLanguageWarning(
                            AppGUI.this, main, AppGUI.this, warning))) {
                        // This file is abandoned; remaining files may still be imported.
                        continue;
                    }
                    words.addAll(fileWords);
                    importedEncoding = importedEncoding.merge(detected);
                    accepted = true;
                }
                // When every file was skipped the task returns null and done() installs nothing.
                if (!accepted) return null;
                Criteria.SourceValidator validator =
                        SwingTasks.call(main.criteria::sourceValidator);
                // The validator is fetched once through SwingTasks.call and applied to the
                // combined words of all kept files.
                return SourceReport.validate(words, validator);
            }

            @Override
            protected void done() {
                try {
                    // get() reports a cancelled task directly as a CancellationException, while a
                    // CancellationException thrown inside validate arrives wrapped in an
                    // ExecutionException and is handled the same way.
                    SourceReport loaded = get();
                    if (loaded != null && applySourceReport(loaded)) {
                        main.sourceInputEncoding = importedEncoding;
                    }
                } catch (CancellationException e) {
                    App.LOGGER.log(Level.FINE, "Source import cancelled", e);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    App.LOGGER.log(Level.WARNING, "Source import interrupted", e);
                } catch (ExecutionException e) {
                    if (e.getCause() instanceof CancellationException) {
                        App.LOGGER.log(Level.FINE, "Source import cancelled", e.getCause());
                    } else {
                        App.LOGGER.log(Level.SEVERE, "Unable to load source files", e.getCause());
                    }
                } finally {
                    // Runs even when applying the report throws, so controls and cursors are
                    // always restored.
                    finishSourceImport();
                }
            }
        }.execute();
        return true;
    }

    /** Appends whitespace-separated pasted strings to the source list after validation. */
    private boolean pasteSourceStrings(String text) {
        // Besides the import gate, pasting requires editing to be allowed; null or whitespace-only
        // text returns false without starting a task.
        if (!sourceEditingEnabled || !canLoadSourceFiles() || text == null) return false;
        // The (?U) flag makes \S Unicode-aware, so any Unicode whitespace separates tokens; the
        // first find here consumes the first token before the task starts.
        Matcher tokens = Pattern.compile("(?U)\\S+").matcher(text);
        if (!tokens.find()) return false;

        // The lowercasing setting is read here on the event thread and captured for the background
        // task.
        boolean lowerCase = main.gConvertToLowerCase;
        beginSourceImport();
        new SwingWorker<SourceReport, Void>() {
            private SourceReport hanReport;

            @Override
            protected SourceReport doInBackground() {
                List<String> words = new ArrayList<>();
                // do/while because the first token was already found by the check above.
                do {
                    words.add(TextFiles.normalizeWord(tokens.group()));
                } while (tokens.find());

                String selected = SwingTasks.call(main::selectedLanguageForDetection);
                // Detection runs on words whose radical forms are mapped to unified ideographs;
                // the words themselves stay unconverted unless the user picks the Han option in
                // the review.
                List<String> detectionWords = words.stream()
                        .map(HanRadicalForms::unifiedIdeographs).toList();
                App.LanguageWarning warning = main.detectLanguageMismatch(
                        "Clipboard", selected, detectionWords);
                if (warning != null && !SwingTasks.call(() -> resolveLanguageWarning(
                        AppGUI.this, main, AppGUI.this, warning, true))) {
                    return null;
                }

                Locale locale = SwingTasks.call(main.criteria::caseLocale);
                Criteria.SourceValidator validator =
                        SwingTasks.call(main.criteria::sourceValidator);
                // Lowercasing uses the criteria's case locale, and each word is normalized again
                // because case mapping can change its form.
                words = words.stream()
                        .map(word -> TextFiles.normalizeWord(lowerCase
                                ? word.toLowerCase(locale) : word))
                        .toList();
                SourceReport report = SourceReport.validate(words, validator);
                // The Han alternative is computed only when words are invalid, the criteria use
                // Chinese construction and the conversion actually changes some word; done() reads
                // it only after get() returns.
                if (report.invalidCount() > 0
                        && SwingTasks.call(main.criteria::usesChineseConstruction)) {
                    List<String> unified = words.stream()
                            .map(HanRadicalForms::unifiedIdeographs).toList();
                    if (!unified.equals(words)) hanReport = SourceReport.validate(unified, validator);
                }
                return report;
            }

            @Override
            protected void done() {
                try {
                    // The size before applying decides whether words were really added, so a paste
                    // that adds nothing leaves the recorded encoding alone.
                    int previousSize = jList1.getModel().getSize();
                    SourceReport report = get();
                    if (report != null && applySourceReport(report, true, hanReport)
                            && jList1.getModel().getSize() > previousSize) {
                        // Pasted text counts as Unicode input, merged with whatever encoding
                        // earlier sources had.
                        main.sourceInputEncoding =
                                main.sourceInputEncoding.merge(InputEncoding.UNICODE);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    App.LOGGER.log(Level.SEVERE, "Unable to paste source strings", e.getCause());
                } finally {
                    finishSourceImport();
                }
            }
        }.execute();
        return true;
    }

    private void beginSourceImport() {
        // The flag is set first so the refreshes inside mySetButtonEnabled and later
        // canLoadSourceFiles checks see the import; the menu items are switched off explicitly
        // because mySetButtonEnabled does not touch them.
        sourceImportRunning = true;
        setSourceImportBusyCursor(true);
        mySetButtonEnabled(false);
        jMenuItem1.setEnabled(false);
        jMenuItem2.setEnabled(false);
        jMenuItem10.setEnabled(false);
        jMenuItem12.setEnabled(false);
        if (mPreferences != null) mPreferences.setEnabled(false);
    }

    private void finishSourceImport() {
        // The flag is cleared before re-enabling so the enablement checks pass; the length updates
        // then disable what empty lists cannot use and re-enable Save and the Generate items
        // through their own rules.
        sourceImportRunning = false;
        try {
            mySetButtonEnabled(true);
            setSourceListLength(jList1.getModel().getSize());
            setPseudoWordListLength(jList2.getModel().getSize());
            jMenuItem1.setEnabled(true);
            if (mPreferences != null) mPreferences.setEnabled(true);
        } finally {
            // In finally so the busy cursors are restored even when re-enabling throws.
            setSourceImportBusyCursor(false);
        }
    }
    
    /** Handles saving pseudowords to a file
     */
    public void handleSavePseudowords() {
        main.cmdSaveFile(this);
    }
   
    /**
     * Handles displaying preferences dialog
     */
    public void handleShowPreferenceDialog() {
        // Created once and reused, then shown on a later pass of the event queue.
        if (pGUI == null) pGUI = new PreferencesGUI(this, main, true);
        EventQueue.invokeLater(() -> {
            pGUI.setVisible(true);
        });
    }

    /**
     * Shows the independent character-frequency utility, reopening the same instance when possible.
     */
    void handleCreateFrequencyList() {
        // Reuses the window while displayable and otherwise creates it; clearing only the
        // ICONIFIED bit keeps other state, so ICONIFIED plus MAXIMIZED_BOTH becomes
        // MAXIMIZED_BOTH.
        if (corpusGUI == null || !corpusGUI.isDisplayable()) {
            corpusGUI = new CorpusGUI(this, main);
        }
        corpusGUI.setExtendedState(corpusGUI.getExtendedState() & ~Frame.ICONIFIED);
        corpusGUI.setVisible(true);
        corpusGUI.toFront();
    }

    /**
     * Shows the independent pairwise/list orthographic-distance utility.
     */
    void handleOrthographicSimilarity() {
        // Refused with an explanation while the criteria window is importing a file.
        if (isCriteriaImportRunning()) {
            JOptionPane.showMessageDialog(this,
                    "Wait for the criteria import to finish before opening this utility.",
                    "String Orthographic Similarity", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (orthographicGUI == null || !orthographicGUI.isDisplayable()) {
            orthographicGUI = new OrthographicSimilarityDialog(this, main);
        }
        orthographicGUI.setExtendedState(orthographicGUI.getExtendedState() & ~Frame.ICONIFIED);
        orthographicGUI.setVisible(true);
        orthographicGUI.toFront();
    }

    /**
     * Opens the visual-similarity unit chooser only in full Pseudo
     */
    void handleUnitSimilarity() {
        // Checked again here because the method is reachable by callers other than the menu, which
        // exists only in the full build.
        if (!Pseudo.FULL_FUNCTIONALITY) return;
        if (unitSimilarityGUI == null || !unitSimilarityGUI.isDisplayable()) {
            unitSimilarityGUI = new UnitSimilarityWindow(this, main);
        }
        unitSimilarityGUI.setExtendedState(unitSimilarityGUI.getExtendedState()
                & ~Frame.ICONIFIED);
        unitSimilarityGUI.setVisible(true);
        unitSimilarityGUI.toFront();
    }

    /**
     * Opens the visual-similarity string tool only in full Pseudo
     */
    void handleStringSimilarity() {
        if (!Pseudo.FULL_FUNCTIONALITY) return;
        if (stringSimilarityGUI == null || !stringSimilarityGUI.isDisplayable()) {
            stringSimilarityGUI = new StringSimilarityWindow(this, main);
        }
        stringSimilarityGUI.setExtendedState(stringSimilarityGUI.getExtendedState()
                & ~Frame.ICONIFIED);
        stringSimilarityGUI.setVisible(true);
        stringSimilarityGUI.toFront();
    }

    /** Copies a list row into the utility only while that utility is already visible. */
    private void installSimilarityDoubleClick(JList<String> list) {
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // Reacts only to a left double-click, and only while the orthographic utility is
                // showing.
                if (event.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(event)
                        || orthographicGUI == null || !orthographicGUI.isShowing()) {
                    return;
                }
                int index = list.locationToIndex(event.getPoint());
                // locationToIndex returns the nearest row even for a click in the empty space
                // below the last cell, so the cell bounds check ignores such clicks.
                if (index < 0 || !list.getCellBounds(index, index).contains(event.getPoint())) {
                    return;
                }
                orthographicGUI.setString(list.getModel().getElementAt(index));
            }
        });
    }

    /** Shows source-only, output-only, and comparative lexical-similarity statistics. */
    void handleSimilarityStats() {
        // && binds tighter than ||, so the method returns early when editing is off, when there
        // are no lexicons, or when both lists are empty.
        if (!sourceEditingEnabled || !main.criteria.hasLexicons()
                || getPseudoWordList().isEmpty() && getSourceList().isEmpty()) return;
        if (similarityStatsGUI == null || !similarityStatsGUI.isDisplayable()) {
            similarityStatsGUI = new SimilarityStatsWindow(this, main);
            // A newly created statistics window preselects the lexicon chosen in the visible
            // orthographic utility.
            if (orthographicGUI != null && orthographicGUI.isShowing()) {
                similarityStatsGUI.selectLexicon(orthographicGUI.selectedLexiconIdentity());
            }
        }
        similarityStatsGUI.refreshTargets();
        similarityStatsGUI.setExtendedState(similarityStatsGUI.getExtendedState()
                & ~Frame.ICONIFIED);
        similarityStatsGUI.setVisible(true);
        similarityStatsGUI.toFront();
    }

    private void refreshSimilarityStats() {
        // Uses the same condition as handleSimilarityStats, and an open statistics window also
        // refreshes its targets so it sees list changes.
        similarityStatsButton.setEnabled(sourceEditingEnabled && main.criteria.hasLexicons()
                && (jList1.getModel().getSize() > 0 || jList2.getModel().getSize() > 0));
        if (similarityStatsGUI != null && similarityStatsGUI.isDisplayable()) {
            similarityStatsGUI.refreshTargets();
        }
    }
                
    /** Handles display of an about dialog for the application
     */
    public void handleShowAboutDialog() {
        // Created once and reused, then shown on a later pass of the event queue.
        if (aboutDlg == null) aboutDlg = new AboutDialog(main, this, false);
        EventQueue.invokeLater(() -> {
            aboutDlg.setVisible(true);
        });
    }

    /** Handles starting or stopping generating of nonwords
     */
    public void handleStartGenerating() { 
        // Imports block both starting and stopping, while invalid criteria block only starting, so
        // a running generation can still be stopped.
        if (sourceImportRunning || isCriteriaImportRunning()
                || (hasInvalidCriteria() && !jButton8.getText().equals("Stop"))) return;
        if (getRootPane().getDefaultButton() != jButton8) { // Start
            getRootPane().setDefaultButton(jButton8);
        }
        // The caption chooses the action: while running it sets stopGenerating on the generator
        // thread, otherwise it hands the frame to cmdGenerate.
        if (jButton8.getText().equals("Stop")) {
            main.gGenerateThread.stopGenerating = true;
        } else { main.cmdGenerate(this); } // Start    
    }

    /** Handles starting generation for all source words sequentially. */
    private void handleStartGeneratingAll() {
        // Same gates as handleStartGenerating; only the start command differs.
        if (sourceImportRunning || isCriteriaImportRunning()
                || (hasInvalidCriteria() && !jButton8.getText().equals("Stop"))) return;
        if (getRootPane().getDefaultButton() != jButton8) {
            getRootPane().setDefaultButton(jButton8);
        }
        if (jButton8.getText().equals("Stop")) {
            main.gGenerateThread.stopGenerating = true;
        } else { main.cmdGenerateAll(this); }
    }

    /** Checks if generating is currently possible
     */
    public void checkIfGeneratingIsPossible() {
        // If we're still generating, don't allow any change of state here
        if (jButton8.getText().equals("Stop")) { 
            // During generation the button must stay enabled so the run can be stopped, while the
            // menu items that would start another run are turned off.
            jButton8.setEnabled(true); // Start/stop
            // Additionally, disable certain menu options
            jMenuItem10.setEnabled(false); // Start/stop generating
            jMenuItem12.setEnabled(false);
            return;
        }

        // Generation waits for imports to finish and for the criteria to be valid.
        if (sourceImportRunning || isCriteriaImportRunning() || hasInvalidCriteria()) {
            // Button and menu items are disabled together and the method returns before any pool
            // checks.
            jButton8.setEnabled(false);
            jMenuItem10.setEnabled(false);
            jMenuItem12.setEnabled(false);
            return;
        }
        Criteria c = main.getCriteria();
        boolean ableToGenerate = true;
        // Transposition and deletion only rearrange or remove existing units, so they need
        // no replacement pool.
        final boolean needsPool = c.getCreationMethod() != CreationType.DELETION
                && c.getCreationMethod() != CreationType.TRANSPOSITION;
        if (!needsPool) {
            ableToGenerate = true;
        } else if (c.usesLetterInventory()) {
            // Class-preserving substitution does not require a non-empty alphabet here.
            if (!(c.getCreationMethod() == CreationType.SUBSTITUTION
                    && c.preservesSubstitutionClass())) {
                // Letter inventories need a non-empty alphabet from App, except for
                // class-preserving substitution.
                ableToGenerate = !main.getAlphabet().isEmpty();
            }
        } else {
            // Unit-list inventories need a non-null, non-empty unit list.
            ableToGenerate = c.getCharacterList() != null && !c.getCharacterList().isEmpty();
        }

        if (!ableToGenerate) {
            if (jButton8.isEnabled()) { jButton8.setEnabled(false); } // Start
        } else {
            if (!jButton8.isEnabled()) { jButton8.setEnabled(true); } // Start
        }

        // Even with a usable pool an empty source list disables Start; a non-empty one makes Start
        // the default button so Enter launches generation.
        int len = getSourceList().size();
        if (ableToGenerate && jButton8.isEnabled() && !jButton8.getText().equals("Stop")) {
            if (len > 0) {
                if (getRootPane().getDefaultButton() != jButton8) { // Start
                    getRootPane().setDefaultButton(jButton8);
                }
            } else { jButton8.setEnabled(false); } // Start
        }
        
        // Update Menu Items
        jMenuItem10.setEnabled(jButton8.isEnabled()); // Start/stop generating
        jMenuItem12.setEnabled(jButton8.isEnabled()); // Generate All Nonwords        
    }
    
    /** This method is called from within the constructor to initialize the form.
     */                    
    private void initComponents()
    {
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jList1 = new JList<>();
        jButton1 = new JButton();
        jButton3 = new JButton();
        jButton4 = new JButton();
        jButton5 = new JButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jTFinput = new JTextField();
        jButton6 = new JButton();
        jLabel6 = new JLabel();
        jPanel2 = new JPanel();
        nonwordActions = new JPanel();
        nonwordActions.setOpaque(false);
        jScrollPane2 = new JScrollPane();
        jList2 = new JList<>();
        jButton2 = new JButton();
        jButton7 = new JButton();
        similarityStatsButton = new JButton();
        writingSystemButton = new JButton();
        jLabel3 = new JLabel();
        jLabel7 = new JLabel();
        failureCountLabel = new JLabel();
        jButton8 = new JButton();
        jButton9 = new JButton();
        activeScriptLabel = new JLabel();
        jProgressBar1 = new JProgressBar();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItem2 = new JMenuItem();
        jMenu2 = new JMenu();
        jMenuItem3 = new JMenuItem();
        jMenuItem4 = new JMenuItem();
        jSeparator1 = new JSeparator();
        jMenuItem5 = new JMenuItem();
        jMenuItem6 = new JMenuItem();
        jMenuItem7 = new JMenuItem();
        jMenuItem8 = new JMenuItem();
        jMenu3 = new JMenu();
        jMenuItem10 = new JMenuItem();
        jSeparator2 = new JSeparator();
        jMenuItem12 = new JMenuItem();
        jMenu4 = new JMenu();
        jMenuItem9 = new JMenuItem();

        // DO_NOTHING_ON_CLOSE routes every close through formWindowClosing's confirmation, which
        // saves preferences before exiting.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Pseudo"); 
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent evt)
            {
                formWindowClosing(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder("Source:"));

        // Multiple interval selection lets Remove delete several non-adjacent rows in one click.
        jList1.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); 
        jScrollPane1.setViewportView(jList1);

        jButton1.setText("Clear");
        jButton1.setToolTipText("Clear source list");
        jButton1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButton1ActionPerformed(evt);
            }
        });

        jButton3.setText("Add File");
        jButton3.setToolTipText("Add strings from a file to the Source. Please note that the file needs to be in plain text format");
        jButton3.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButton3ActionPerformed(evt);
            }
        });

        jButton4.setText("Exclude");
        jButton4.setToolTipText("Remove items from the Source list that are in a file");
        jButton4.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButton4ActionPerformed(evt);
            }
        });

        jButton5.setText("Remove");
        jButton5.setToolTipText("Remove selected items from the source list");
        jButton5.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButton5ActionPerformed(evt);
            }
        });

        jLabel1.setText("Items: ");
        jLabel2.setText("String");
        jTFinput.setToolTipText("Enter a string");
        // Typing in the field makes Add the default button, so Enter adds the typed string.
        jTFinput.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyTyped(KeyEvent evt)
            {
                jTFinputKeyTyped(evt);
            }
        });

        jButton6.setText("Add");
        jButton6.setToolTipText("Add string to the Source list");
        jButton6.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButton6ActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Left column holds the source list above the count and the string field; the right column
        // stacks Clear, Add File, Exclude and Remove, with Add at the bottom.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                            .addGroup(Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jTFinput))
                            .addComponent(jScrollPane1, 159, 159, Short.MAX_VALUE))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel1)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jLabel6)))
                    .addGap(18, 18, 18)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(Alignment.TRAILING, jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                                .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButton3))
                            .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addComponent(jButton6)
                                .addGap(16, 16, 16)))
                        .addComponent(jButton4)
                        .addComponent(jButton5))
                    .addContainerGap())
        );
        // The gap before Add grows with the panel, keeping Add next to the string field while the
        // other buttons stay at the top.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jButton1)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButton3)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButton4)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButton5)
                            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButton6)
                            .addGap(2, 2, 2))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jScrollPane1, 150, 263, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabel1)
                                .addComponent(jLabel6))
                            .addGap(17, 17, 17)
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabel2)
                                .addComponent(jTFinput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                    .addContainerGap())
        );

        jPanel2.setBorder(BorderFactory.createTitledBorder("Nonwords:"));

        jScrollPane2.setViewportView(jList2);

        jButton2.setText("Clear");
        jButton2.setToolTipText("Remove all generated nonwords");
        jButton2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButton2ActionPerformed(evt);
            }
        });

        jButton7.setText("Save");
        jButton7.setToolTipText("Save nonwords to a text file");
        jButton7.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButton7ActionPerformed(evt);
            }
        });

        jLabel3.setText("Items: ");
        failureCountLabel.setVisible(false);
        // The label stays hidden until refreshNonwordFailures finds at least one failure.
        failureCountLabel.setToolTipText(
                "Entries enclosed in angle brackets in the current nonword list");
        similarityStatsButton.setText("Lexical Similarity Stats");
        similarityStatsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                similarityStatsButtonActionPerformed(evt);
            }
        });
        writingSystemButton.setText("Change Writing System");
        writingSystemButton.setToolTipText(
                "Open the Writing System window to change the language or script");
        writingSystemButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                writingSystemButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The nonword list sits beside Save and Clear, with the count and failure labels below it
        // and the nonwordActions row spanning the panel.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                            .addGap(18, 18, 18)
                            .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jButton7)
                                .addComponent(jButton2)))
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addComponent(jLabel3)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jLabel7)
                            .addGap(16)
                            .addComponent(failureCountLabel))
                        .addComponent(nonwordActions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
        );
        // nonwordActions keeps its preferred size, whose height the constructor fixes to one
        // button row, so showing or hiding Remove Failures does not resize the panel.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addComponent(jButton2)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButton7))
                        .addComponent(jScrollPane2, 150, 266, Short.MAX_VALUE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel3)
                        .addComponent(jLabel7)
                        .addComponent(failureCountLabel))
                    .addGap(17, 17, 17)
                    .addComponent(nonwordActions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );

        jButton8.setText("Start");
        jButton8.setToolTipText("Generate nonwords");
        jButton8.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButton8ActionPerformed(evt);
            }
        });

        jButton9.setText("Criteria");
        jButton9.setToolTipText("Set constraints for generating nonwords"); 
        jButton9.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButton9ActionPerformed(evt);
            }
        });

        // Placeholder text; the constructor replaces it with the criteria's writing-system name.
        activeScriptLabel.setText("Active writing system: English");
        activeScriptLabel.setHorizontalAlignment(SwingConstants.LEADING);
        activeScriptLabel.setToolTipText(
                "Change the active language or script in the Writing System window.");

        jMenu1.setText("File");
        jMenu1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jMenu1ActionPerformed(evt);
            }
        });

        jMenuItem1.setText("Open Source File...");
        jMenuItem1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem1);

        jMenuItem2.setText("Save Pseudowords As...");
        jMenuItem2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem2);

        jMenuBar1.add(jMenu1);

        jMenu2.setText("Edit");

        jMenuItem3.setText("Undo");
        jMenu2.add(jMenuItem3);

        jMenuItem4.setText("Redo");
        jMenu2.add(jMenuItem4);

        jMenu2.add(jSeparator1);

        jMenuItem5.setText("Cut");
        jMenu2.add(jMenuItem5);

        jMenuItem6.setText("Copy");
        jMenu2.add(jMenuItem6);

        jMenuItem7.setText("Paste");
        jMenu2.add(jMenuItem7);

        jMenuItem8.setText("Delete");
        jMenu2.add(jMenuItem8);

        jMenuBar1.add(jMenu2);

        jMenu3.setText("Generate");

        jMenuItem10.setText("Start");
        jMenuItem10.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItem10ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem10);

        jMenu3.add(jSeparator2);

        jMenuItem12.setText("Generate All Nonwords");
        jMenuItem12.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItem12ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem12);

        jMenuBar1.add(jMenu3);

        jMenu4.setText("Help");
        jMenuItem9.setText("Help...");
        jMenu4.add(jMenuItem9);

        jMenuBar1.add(jMenu4);

        setJMenuBar(jMenuBar1);

        // Main-window workflow order:
        // 1. Load, edit, or remove the source list.
        // 2. Inspect and export the generated nonword list.
        // 3. Configure criteria (button directly under Start).
        // 4. Start / stop generation.
        GroupLayout outerGroup = new GroupLayout(getContentPane());
        getContentPane().setLayout(outerGroup);
        // Start and Criteria stretch to one shared width, while the progress bar is fixed at 80 px
        // wide.
        outerGroup.setHorizontalGroup(
            outerGroup.createSequentialGroup()
                .addGap(20)
                .addGroup(outerGroup.createParallelGroup(Alignment.LEADING)
                    .addGroup(outerGroup.createSequentialGroup()
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(14)
                        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(14)
                        .addGroup(outerGroup.createParallelGroup(Alignment.LEADING, false)
                            .addComponent(jButton8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButton9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(outerGroup.createSequentialGroup()
                            .addComponent(similarityStatsButton)
                            .addGap(18)
                            .addComponent(activeScriptLabel)
                            .addGap(8)
                            .addComponent(writingSystemButton)
                            .addGap(0, 0, Short.MAX_VALUE)))
                .addGap(20)
        );
        // The progress bar is fixed at 20 px high, and the bottom row aligns its three components
        // on their text baseline.
        outerGroup.setVerticalGroup(
            outerGroup.createSequentialGroup()
                .addGap(12)
                .addGroup(outerGroup.createParallelGroup(Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(outerGroup.createSequentialGroup()
                        .addGap(14)
                        .addComponent(jButton8)
                        .addGap(6)
                        .addComponent(jButton9)
                        .addGap(18)
                        .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
                .addGap(8)
                .addGroup(outerGroup.createParallelGroup(Alignment.BASELINE)
                        .addComponent(similarityStatsButton)
                        .addComponent(activeScriptLabel)
                        .addComponent(writingSystemButton))
                .addGap(12)
        );

        // Gives the initial size; the constructor packs again after adding menus and buttons.
        pack();
    }

    /** Handles saving pseudowords to a file
     * 
     * @param evt Event arguments
     */
    private void jMenuItem2ActionPerformed(ActionEvent evt) { 
        handleSavePseudowords();
    }

    private void jMenu1ActionPerformed(ActionEvent evt) { }

    /** Handles starting generating
     * 
     * @param evt Event arguments
     */
    private void jMenuItem10ActionPerformed(ActionEvent evt)
    {
        handleStartGenerating();
    }

    /** Handles loading source strings from a file
     * 
     * @param evt Event arguments
     */
    private void jMenuItem1ActionPerformed(ActionEvent evt)
    {
        handleLoadSource();
    }

    /** Handles excluding strings
     * 
     * @param evt Event arguments
     */
    private void jButton4ActionPerformed(ActionEvent evt)
    {
        // Exclusion is handed entirely to App together with this frame.
        main.cmdExcludeFromSource(this);
    }

    /** Handles displaying criteria menu
     * 
     * @param evt Event arguments
     */
    private void jButton9ActionPerformed(ActionEvent evt)
    {
        handleShowCriteriaWindow();
    }
    
    /**
     * Handles displaying criteria window
     */
    public void handleShowCriteriaWindow() {
        // Refused while editing is disabled, so the criteria window cannot be opened during
        // generation or import.
        if (!sourceEditingEnabled) return;
        if (cGUI == null || !cGUI.isDisplayable()) cGUI = new CriteriaGUI(this, main);
        cGUI.setExtendedState(cGUI.getExtendedState() & ~Frame.ICONIFIED);
        cGUI.setVisible(true);
        cGUI.toFront();
    }

    private void writingSystemButtonActionPerformed(ActionEvent evt) {
        if (!sourceEditingEnabled) return;
        if (cGUI == null || !cGUI.isDisplayable()) cGUI = new CriteriaGUI(this, main);
        // Reuses or creates the criteria window and opens its writing-system view.
        cGUI.showWritingSystemWindow();
    }

    private void similarityStatsButtonActionPerformed(ActionEvent evt) {
        handleSimilarityStats();
    }

    /** Handles saving pseudowords
     * 
     * @param evt Event arguments
     */
    private void jButton7ActionPerformed(ActionEvent evt)
    {
        handleSavePseudowords();
    }

    /** Handles activating the Add button when user hits Enter while typing a string into the TextField
     * 
     * @param evt Event arguments
     */
    private void jTFinputKeyTyped(KeyEvent evt)
    { 
        
        // The default button changes only when it differs, so repeated keystrokes do no extra
        // work.
        if (getRootPane().getDefaultButton() != jButton6) {
            getRootPane().setDefaultButton(jButton6);
        }
    }

    /** Handles loading source strings, in plain text format, from a file
     * 
     * @param evt Event arguments
     */
    private void jButton3ActionPerformed(ActionEvent evt)
    {
        handleLoadSource();
    }

    /** Handles generating nonwords
     * 
     * @param evt Event arguments
     */
    private void jButton8ActionPerformed(ActionEvent evt)
    {
        handleStartGenerating();
    }

    /** Handles deleting individual strings from the source list
     * 
     * @param evt Event arguments
     */
    private void jButton5ActionPerformed(ActionEvent evt)
    {
        // Removes every selected row, even non-adjacent ones, by rebuilding the list from the
        // unselected rows: with rows 0 to 4 and rows 1 and 3 selected, rows 0, 2 and 4 remain.
        if (!sourceEditingEnabled || !canLoadSourceFiles() || jList1.isSelectionEmpty()) { return; }
        ListModel<String> model = jList1.getModel();
        List<String> retained = new ArrayList<>(model.getSize());
        for (int row = 0; row < model.getSize(); row++) {
            if (!jList1.isSelectedIndex(row)) {
                retained.add(model.getElementAt(row));
            }
        }
        setSourceList(retained);
        if (retained.isEmpty()) {
            // An emptied list no longer has an input encoding, so the recorded one is reset.
            main.sourceInputEncoding = InputEncoding.NONE;
        }
        // The maximum source length may have shrunk, so it is recomputed and the criteria combo
        // boxes are refreshed.
        calcMaxSourceStringLength();
        if (cGUI != null) { cGUI.updateAllJComboBoxes(); }
    }

    /** Handles deleting nonwords from the list of pseudowords
     * 
     * @param evt Event arguments
     */
    private void jButton2ActionPerformed(ActionEvent evt)
    {
        ((DefaultListModel)jList2.getModel()).removeAllElements();
        // The encoding and the unavailable rows are reset together with the list, so no stale
        // index points into the empty list.
        main.nonwordInputEncoding = InputEncoding.NONE;
        unavailablePseudowordRows = Set.of();
        setPseudoWordListLength(0);
    }

    /** Handles deleting strings from the source list
     * 
     * @param evt Event arguments
     */
    private void jButton1ActionPerformed(ActionEvent evt)
    {
        ((DefaultListModel)jList1.getModel()).removeAllElements();
        // Clearing also resets the recorded encoding and App's maximum source length before the
        // criteria combo boxes are refreshed.
        main.sourceInputEncoding = InputEncoding.NONE;
        setSourceListLength(0);
        main.resetMaxSourceStringLength();
        cGUI = getCriteriaGUI(); 
        if (cGUI != null) { cGUI.updateAllJComboBoxes(); } 
    }

    /** Handles adding individual strings to the source list
     * 
     * @param evt Event arguments
     */
    private void jButton6ActionPerformed(ActionEvent evt)
    {
        // The typed text is normalized and an empty result is ignored; unlike file and paste
        // imports, a word with invalid units is rejected outright with an error instead of going
        // through the review dialog, and no lowercasing is applied.
        String s = TextFiles.normalizeWord(jTFinput.getText());
        if (!s.equals("")) {
            List<String> invalid = main.criteria.invalidSourceUnits(s);
            if (!invalid.isEmpty()) {
                JOptionPane.showMessageDialog(this,
                        LineSpacing.html("<html><body style='width: 300px'>"
                                + "The word contains units outside the selected writing-system "
                                + "inventory:<br>" + htmlExample(String.join(", ", invalid))
                                + limitedPresetNotice()
                                + "<br><br>Select a matching writing system and letter case, "
                                + "or change the word.</body></html>"),
                        "Invalid Source Word", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The first word typed into an empty list resets the recorded source encoding.
            if (jList1.getModel().getSize() == 0) {
                main.sourceInputEncoding = InputEncoding.NONE;
            }
            ((DefaultListModel)jList1.getModel()).addElement(s);
            // Only one word was added, so the running maximum is updated incrementally instead of
            // being recomputed from the whole list.
            main.setMaxSourceStringLength(s);
            cGUI = getCriteriaGUI(); 
            if (cGUI != null) { cGUI.updateAllJComboBoxes(); }
            // Updates the count and the dependent buttons after the word is added.
            setSourceListLength(jList1.getModel().getSize());
        }
    }
    
    /** Handles generating all nonwords for all source strings
     * 
     * @param evt Event arguments
     */
    private void jMenuItem12ActionPerformed(ActionEvent evt)
    {
        handleStartGeneratingAll();
    }

    /** Handles quitting option from exit
     * 
     * @param evt Event arguments
     */
    private void formWindowClosing(WindowEvent evt) {
        // Index 0 is Quit; Cancel or closing the dialog, which returns -1, keeps the window open.
        Object options[] = {"Quit", "Cancel"};
        int n = JOptionPane.showOptionDialog(this, "Quit Pseudo?",
            "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
        if (n == 0) {
            handleExitMenuItem();
        }
    }

    // Variables declaration - do not modify
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JButton jButton5;
    private JButton jButton6;
    private JButton jButton7;
    /**
     * Its caption, "Start" or "Stop", is the flag many methods read to tell whether generation is
     * running.
     */
    private JButton jButton8;
    private JButton jButton9;
    private JButton similarityStatsButton;
    private JButton writingSystemButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel activeScriptLabel;
    private JList<String> jList1;
    private JList<String> jList2;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenu jMenu4;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem10;
    private JMenuItem jMenuItem12;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItem3;
    private JMenuItem jMenuItem4;
    private JMenuItem jMenuItem5;
    private JMenuItem jMenuItem6;
    private JMenuItem jMenuItem7;
    private JMenuItem jMenuItem8;
    private JMenuItem jMenuItem9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel nonwordActions;
    private JLabel failureCountLabel;
    private JProgressBar jProgressBar1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JTextField jTFinput;
    // End of variables declaration
    
    JMenuItem mExit;
    /**
     * Null on the macOS path that installs the system Preferences handler, hence the null checks
     * wherever it is enabled or disabled.
     */
    JMenuItem mPreferences;
    JMenuItem mAbout;
}
