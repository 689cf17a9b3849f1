/*
 * Cut, Copy and Paste menu items acting on the focused text component. The items follow the
 * permanent focus owner, which keeps its text component while a menu is open: all three are off
 * when it is not a text component, and Cut and Paste are off when it cannot be edited.
 */
package pseudo;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.function.Consumer;

import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;

/// Connects the Edit menu items to the focused text component.
final class EditMenuActions {
    private final JMenuItem cut;
    private final JMenuItem copy;
    private final JMenuItem paste;
    private final ActionListener cutAction = event -> onFocused(JTextComponent::cut);
    private final ActionListener copyAction = event -> onFocused(JTextComponent::copy);
    private final ActionListener pasteAction = event -> onFocused(JTextComponent::paste);
    private final PropertyChangeListener focusListener = event -> refresh();

    EditMenuActions(JMenuItem cut, JMenuItem copy, JMenuItem paste) {
        this.cut = cut;
        this.copy = copy;
        this.paste = paste;
        cut.addActionListener(cutAction);
        copy.addActionListener(copyAction);
        paste.addActionListener(pasteAction);
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .addPropertyChangeListener("permanentFocusOwner", focusListener);
        refresh();
    }

    private static JTextComponent focused() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner()
                instanceof JTextComponent text ? text : null;
    }

    private void onFocused(Consumer<JTextComponent> action) {
        JTextComponent text = focused();
        if (text != null) {
            action.accept(text);
        }
    }

    private void refresh() {
        JTextComponent text = focused();
        boolean editable = text != null && text.isEditable() && text.isEnabled();
        cut.setEnabled(editable);
        copy.setEnabled(text != null);
        paste.setEnabled(editable);
    }

    void dispose() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .removePropertyChangeListener("permanentFocusOwner", focusListener);
        cut.removeActionListener(cutAction);
        copy.removeActionListener(copyAction);
        paste.removeActionListener(pasteAction);
    }
}
