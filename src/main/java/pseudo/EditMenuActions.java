/*
 * Cut, Copy and Paste menu items acting on the focused text component.
 */
package pseudo;

import javax.swing.JMenuItem;

/// Connects the Edit menu items to the focused text component.
final class EditMenuActions {
    EditMenuActions(JMenuItem cut, JMenuItem copy, JMenuItem paste) {
    }

    void dispose() {
    }
}
