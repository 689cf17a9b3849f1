/*
 * The text size of registered components that show user strings (source words, nonwords, units),
 * kept as "textSize" in the "display" node. Registration applies the current size at once, and a
 * new size goes to every registered component that still exists.
 */
package pseudo;

import java.awt.Dimension;
import java.awt.Window;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;

/// Text size of the components that show user strings.
final class DisplayText {
    /** The look and feel's list text size, so nothing changes until the user picks a size. */
    private static final int DEFAULT_SIZE = UIManager.getFont("List.font").getSize();

    /** Weak keys, so components of closed windows drop out. */
    private final Map<JComponent, Boolean> components = new WeakHashMap<>();
    private int size = DEFAULT_SIZE;
    private Preferences store;

    /**
     * Editable fields and read-only lists take the same size; the flag only records which kind
     * the caller registered.
     */
    void register(JComponent component, boolean editable) {
        components.put(component, editable);
        apply(component);
    }

    /** The text size, in points, of the registered components. */
    int textSize() {
        return size;
    }

    void setTextSize(int points) {
        size = points;
        if (store != null) {
            store.putInt("textSize", points);
        }
        for (JComponent component : components.keySet().toArray(JComponent[]::new)) {
            apply(component);
        }
    }

    /** A stored size outside 6 to 72 points, the Settings dialog's range, gives the default. */
    void restorePreferences(Preferences node) {
        store = node;
        int points = node.getInt("textSize", DEFAULT_SIZE);
        setTextSize(points >= 6 && points <= 72 ? points : DEFAULT_SIZE);
    }

    void reset() {
        setTextSize(DEFAULT_SIZE);
    }

    /** Keeps the font family, which GlyphFonts may have changed, and gives table rows room. */
    private void apply(JComponent component) {
        component.setFont(component.getFont().deriveFont((float) size));
        if (component instanceof JTable table) {
            table.setRowHeight(table.getFontMetrics(table.getFont()).getHeight() + 4);
        }
        component.revalidate();
    }

    /** Grows the window to its preferred size in each direction where it is smaller. */
    static void growToPreferredSize(Window window) {
        Dimension preferred = window.getPreferredSize();
        int width = Math.max(window.getWidth(), preferred.width);
        int height = Math.max(window.getHeight(), preferred.height);
        if (width != window.getWidth() || height != window.getHeight()) {
            window.setSize(width, height);
        }
    }
}
