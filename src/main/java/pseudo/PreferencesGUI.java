/*
 * The modal Settings dialog: every setting that AppPreferences keeps, on tabs. AppGUI creates it
 * once and shows it again on each Edit > Settings, so the fields are loaded from the application
 * every time it is shown. OK checks every field first and applies nothing while one is refused,
 * then applies them all through App's setters and saves; Cancel discards and Reset restores the
 * defaults after asking.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.nio.charset.Charset;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/// Dialog for the application settings.
final class PreferencesGUI extends JDialog {
    /** Offered in both encoding boxes; the boxes are editable, so any other charset can be typed. */
    private static final String[] CHARSETS = {"UTF-8", "UTF-16", "windows-1252", "ISO-8859-1",
        "windows-1250", "windows-1251", "GB18030", "Big5", "Shift_JIS"};
    /// The delimiter choice that stands for a tab, as does a typed \t.
    private static final String TAB = "Tab";

    private final App app;
    private final JTabbedPane tabs = new JTabbedPane();
    final JTextField attempts = new JTextField(8);
    final JCheckBox showUnavailable = new JCheckBox("Show unavailable results");
    final JCheckBox clearResults = new JCheckBox("Clear results when generating");
    final JCheckBox debug = new JCheckBox("Debug (log every rejected candidate)");
    final JCheckBox lowerCase = new JCheckBox("Convert to lower case");
    final JComboBox<String> fileEncoding = charsetBox("");
    final JComboBox<ExportFormat> exportFormat = new JComboBox<>(ExportFormat.values());
    final JComboBox<String> delimiter = new JComboBox<>(new String[] {",", ";", "|", TAB});
    final JComboBox<String> exportEncoding = charsetBox(ExportEncoding.defaultSetting());
    final JTextField neighbours = new JTextField(6);
    final JCheckBox positionSpecific = new JCheckBox("Position-specific n-grams");
    final JTextField decimalPlaces = new JTextField(3);
    final JTextField textSize = new JTextField(3);
    final JButton ok = new JButton("OK");
    final JButton reset = new JButton("Reset...");
    // The visual-model settings exist only in the full edition and stay null otherwise.
    private JComboBox<VisualScoreMethod> scoreMethod;
    private JComboBox<OldVisualSource> oldSource;
    private JTextField oldModel;
    private JTextField serverUrl;
    private JTextField serverPort;

    PreferencesGUI(AppGUI gui, App app, boolean modal) {
        super(gui, "Settings", modal);
        this.app = app;
        delimiter.setEditable(true);
        tab("Generating", "Maximum attempts:", attempts, "", showUnavailable, "", clearResults,
                "", debug);
        tab("Files", "", lowerCase, "File encoding (empty: detect):", fileEncoding,
                "Export format:", exportFormat, "Export delimiter (\\t: tab):", delimiter,
                "Export encoding:", exportEncoding);
        tab("Statistics", "OLD neighbour count (1-10,000):", neighbours, "", positionSpecific,
                "Decimal places (0-10):", decimalPlaces);
        tab("Display", "Text size (6-72 points):", textSize);
        if (Pseudo.FULL_FUNCTIONALITY) {
            scoreMethod = new JComboBox<>(VisualScoreMethod.values());
            oldSource = new JComboBox<>(OldVisualSource.values());
            oldModel = new JTextField(20);
            serverUrl = new JTextField(20);
            serverPort = new JTextField(6);
            tab("Visual", "Visual score method:", scoreMethod, "Visual OLD source:", oldSource,
                    "Visual OLD model:", oldModel, "Model server URL:", serverUrl,
                    "Model server port:", serverPort);
        }
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(event -> apply());
        cancel.addActionListener(event -> setVisible(false));
        reset.addActionListener(event -> resetAll());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(reset);
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        // Escape is Cancel: the dialog only hides, and the next showing reloads every field.
        getRootPane().registerKeyboardAction(event -> setVisible(false),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        load();
        pack();
        app.windows.register("settings", this, () -> setLocationRelativeTo(gui));
    }

    /** Loads the current values before showing, so edits left by Cancel do not reappear. */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            load();
        }
        super.setVisible(visible);
    }

    private static JComboBox<String> charsetBox(String first) {
        JComboBox<String> box = new JComboBox<>(CHARSETS);
        box.insertItemAt(first, 0);
        box.setEditable(true);
        return box;
    }

    /**
     * Adds a tab of label and field rows given as pairs; an empty label leaves the label column
     * blank, as for a check box that carries its own text.
     */
    private void tab(String title, Object... rows) {
        JPanel panel = new JPanel();
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        GroupLayout.ParallelGroup labels = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        GroupLayout.ParallelGroup fields = layout.createParallelGroup();
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        for (int i = 0; i < rows.length; i += 2) {
            JLabel label = new JLabel((String) rows[i]);
            JComponent field = (JComponent) rows[i + 1];
            label.setLabelFor(field);
            labels.addComponent(label);
            fields.addComponent(field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE);
            vertical.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(label).addComponent(field));
        }
        layout.setHorizontalGroup(layout.createSequentialGroup().addGroup(labels).addGroup(fields));
        layout.setVerticalGroup(vertical);
        tabs.addTab(title, panel);
    }

    private void load() {
        attempts.setText(String.valueOf(Pseudo.gMaxIterations));
        showUnavailable.setSelected(app.showUnavailableResults());
        clearResults.setSelected(Pseudo.gClearNonWordListWhenGeneratingNonwords);
        debug.setSelected(Pseudo.gDebug);
        lowerCase.setSelected(app.gConvertToLowerCase);
        fileEncoding.setSelectedItem(app.gCurrentFileEncoding);
        exportFormat.setSelectedItem(app.exportFormat());
        delimiter.setSelectedItem(app.exportDelimiter() == '\t' ? TAB : String.valueOf(app.exportDelimiter()));
        exportEncoding.setSelectedItem(app.exportEncoding());
        neighbours.setText(String.valueOf(app.oldNeighborCount()));
        positionSpecific.setSelected(app.positionSpecificNgrams());
        decimalPlaces.setText(String.valueOf(app.displayNumbers.decimalPlaces()));
        textSize.setText(String.valueOf(app.displayText.textSize()));
        if (Pseudo.FULL_FUNCTIONALITY) {
            scoreMethod.setSelectedItem(app.visualScoreMethod());
            oldSource.setSelectedItem(app.oldVisualSource());
            oldModel.setText(app.oldVisualModel());
            serverUrl.setText(app.visualModelServer().url());
            serverPort.setText(String.valueOf(app.visualModelServer().port()));
        }
    }

    /**
     * Each check names the rule it enforces in problem before it runs, so whichever throws is the
     * one reported. The delimiter and export encoding are checked by their setters, so both are
     * put back when a later check fails and nothing stays applied.
     */
    private void apply() {
        char oldDelimiter = app.exportDelimiter();
        String oldEncoding = app.exportEncoding();
        String problem = "Maximum attempts must be a whole number of at least 1.";
        try {
            int maxAttempts = number(attempts, 1, Integer.MAX_VALUE);
            problem = "The OLD neighbour count must be a whole number from 1 to 10,000.";
            int count = number(neighbours, 1, 10_000);
            problem = "Decimal places must be a whole number from 0 to 10.";
            int places = number(decimalPlaces, 0, 10);
            problem = "Text size must be a whole number of points from 6 to 72.";
            int points = number(textSize, 6, 72);
            problem = "The file encoding must be empty (detect) or a character set that Java supports.";
            String encoding = text(fileEncoding);
            if (!encoding.isEmpty() && !Charset.isSupported(encoding)) {
                throw new IllegalArgumentException(encoding);
            }
            problem = "The delimiter must be one character other than a quote or a line break;"
                    + " type \\t or choose Tab for a tab.";
            String typed = text(delimiter);
            typed = typed.equals(TAB) || typed.equals("\\t") ? "\t" : typed;
            if (typed.length() != 1) {
                throw new IllegalArgumentException(typed);
            }
            app.setExportDelimiter(typed.charAt(0));
            problem = "The export encoding must be \"" + ExportEncoding.defaultSetting()
                    + "\" or a character set that Java supports.";
            app.setExportEncoding(text(exportEncoding));
            if (Pseudo.FULL_FUNCTIONALITY) {
                problem = "The model server needs a URL and a port from 1 to 65,535.";
                app.setVisualModelServer(new VisualModelServer(serverUrl.getText().strip(),
                        number(serverPort, 1, 65_535)));
                app.setVisualScoreMethod((VisualScoreMethod) scoreMethod.getSelectedItem());
                app.setOldVisualSource((OldVisualSource) oldSource.getSelectedItem());
                app.setOldVisualModel(oldModel.getText().strip());
            }
            Pseudo.gMaxIterations = maxAttempts;
            app.setOldNeighborCount(count);
            app.displayNumbers.setDecimalPlaces(places);
            app.displayText.setTextSize(points);
            app.gCurrentFileEncoding = encoding;
        } catch (IllegalArgumentException e) {
            // NumberFormatException and the charset exceptions are IllegalArgumentExceptions too.
            app.setExportDelimiter(oldDelimiter);
            app.setExportEncoding(oldEncoding);
            JOptionPane.showMessageDialog(this, problem, "Settings", JOptionPane.WARNING_MESSAGE);
            return;
        }
        app.setShowUnavailableResults(showUnavailable.isSelected());
        Pseudo.gClearNonWordListWhenGeneratingNonwords = clearResults.isSelected();
        Pseudo.gDebug = debug.isSelected();
        app.gConvertToLowerCase = lowerCase.isSelected();
        app.setExportFormat((ExportFormat) exportFormat.getSelectedItem());
        app.setPositionSpecificNgrams(positionSpecific.isSelected());
        app.preferences.save();
        setVisible(false);
    }

    private static int number(JTextField field, int min, int max) {
        int value = Integer.parseInt(field.getText().strip());
        if (value < min || value > max) {
            throw new IllegalArgumentException(field.getText());
        }
        return value;
    }

    /// The typed or chosen text of an editable box.
    private static String text(JComboBox<String> box) {
        return String.valueOf(box.getEditor().getItem()).strip();
    }

    private void resetAll() {
        if (JOptionPane.showConfirmDialog(this,
                "Reset every setting and the window positions to their defaults?", "Reset Settings",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            app.preferences.reset();
            load();
        }
    }
}
