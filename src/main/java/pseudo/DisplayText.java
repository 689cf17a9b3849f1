/*
 * The text size of registered components that show user strings, kept in the "display" node.
 */
package pseudo;

import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

/// Text size of the components that show user strings.
final class DisplayText {
    void register(JComponent component, boolean editable) {
    }

    void restorePreferences(Preferences node) {
    }

    void reset() {
    }

    static void growToPreferredSize(Window window) {
    }
}
