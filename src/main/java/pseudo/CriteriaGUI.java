/*
 * The Criteria window: the generation options on one tab and the loaded lexicons on another. It
 * also builds the writing-system editor that the Writing System window hosts.
 */
package pseudo;

import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/// Window for editing the generation criteria and the loaded lexicons.
final class CriteriaGUI extends JFrame {
    private final AppGUI gui;
    private final App app;
    private final JTabbedPane tabs = new JTabbedPane();
    private WritingSystemWindow writingSystemWindow;

    CriteriaGUI(AppGUI gui, App app) {
        super("Criteria");
        this.gui = gui;
        this.app = app;
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setIconImages(AppIcon.windowImages());
        tabs.addTab("Generation", buildCriteriaTab());
        tabs.addTab("Lexicons", buildLexiconsTab());
        setContentPane(tabs);
        pack();
        app.windows.register("criteria", this, () -> setLocationRelativeTo(gui));
    }

    // GENERATION TAB

    private JPanel buildCriteriaTab() {
        return new JPanel();
    }

    void updateAllJComboBoxes() {
    }

    void setEditingEnabled(boolean enabled) {
    }

    boolean hasInvalidSettings() {
        return false;
    }

    // LEXICONS TAB

    private JPanel buildLexiconsTab() {
        return new JPanel();
    }

    boolean isFileImportRunning() {
        return false;
    }

    boolean loadLexiconFiles(List<File> files, Component owner, Consumer<Object> importedIdentity,
                             Runnable done) {
        return false;
    }

    void showLexiconsTab(Object identity) {
    }

    // WRITING SYSTEM EDITOR

    void showWritingSystemWindow() {
    }

    void syncWritingSystemFromCriteria() {
        gui.setActiveScript(app.criteria.writingSystemName());
    }
}
