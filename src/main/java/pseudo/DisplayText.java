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

    /** The text size, in points, of the registered components. */
    int textSize() {
        return 13;
    }

    void setTextSize(int points) {
    }

    void restorePreferences(Preferences node) {
    }

    void reset() {
    }

    static void growToPreferredSize(Window window) {
    }
}
