/*
 * The Windows menu: brings a registered window forward, or resets all window positions.
 */
package pseudo;

import java.awt.Window;

import javax.swing.JMenu;

/// Menu of the registered windows.
final class WindowMenu extends JMenu {
    WindowMenu(WindowPlacement placement, Window owner) {
        super("Windows");
    }
}
