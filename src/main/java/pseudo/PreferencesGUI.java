/*
 * The modal Settings dialog: every setting that AppPreferences keeps, on tabs. OK applies and
 * saves, Cancel discards and Reset restores the defaults.
 */
package pseudo;

import javax.swing.JDialog;

/// Dialog for the application settings.
final class PreferencesGUI extends JDialog {
    private final AppGUI gui;
    private final App app;

    PreferencesGUI(AppGUI gui, App app, boolean modal) {
        super(gui, "Settings", modal);
        this.gui = gui;
        this.app = app;
    }
}
