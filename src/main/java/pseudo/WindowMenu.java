/*
 * The Windows menu: brings a registered window forward, or resets all window positions. The menu
 * is rebuilt each time it opens, from the registered windows that are still displayable (hidden
 * ones included, so a closed About box or Criteria window can be shown again), the owner first
 * and the others by title.
 */
package pseudo;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Comparator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/// Menu of the registered windows.
final class WindowMenu extends JMenu {
    WindowMenu(WindowPlacement placement, Window owner) {
        super("Windows");
        addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent event) {
                removeAll();
                List<Window> windows = placement.windows().stream()
                        .filter(Window::isDisplayable)
                        .sorted(Comparator.comparing((Window window) -> window != owner)
                                .thenComparing(WindowMenu::title))
                        .toList();
                for (Window window : windows) {
                    JMenuItem item = new JMenuItem(title(window));
                    item.addActionListener(action -> bringForward(window));
                    add(item);
                }
                addSeparator();
                JMenuItem reset = new JMenuItem("Reset Window Positions");
                reset.addActionListener(action -> placement.reset());
                add(reset);
            }

            @Override
            public void menuDeselected(MenuEvent event) {
            }

            @Override
            public void menuCanceled(MenuEvent event) {
            }
        });
    }

    private static String title(Window window) {
        return window instanceof Frame frame ? frame.getTitle()
                : window instanceof Dialog dialog ? dialog.getTitle() : "";
    }

    private static void bringForward(Window window) {
        if (window instanceof Frame frame) {
            frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
        }
        window.setVisible(true);
        window.toFront();
    }
}
