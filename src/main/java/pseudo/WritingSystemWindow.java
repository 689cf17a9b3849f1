/*
 * Builds a fixed-size frame around a caller-supplied editor panel and registers it with the shared
 * window placement under the id writing-system. pack runs before register, so the recorded minimum
 * and the fallback placement beside the owner both use the packed size.
 */
package pseudo;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/// Frame that hosts the writing system editor.
final class WritingSystemWindow extends JFrame {
    WritingSystemWindow(AppGUI owner, App app, JPanel editor) {
        super("Writing System");
        // Hide instead of disposing so the same editor survives being closed.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setIconImages(AppIcon.windowImages());
        if (!AppGUI.isOSX()) {
            JMenuBar menus = new JMenuBar();
            menus.add(new WindowMenu(app.windows, this));
            setJMenuBar(menus);
        }
        setContentPane(editor);
        setResizable(false);
        // Escape hides the frame just as the close button does, so the editor is kept.
        getRootPane().registerKeyboardAction(
            event -> setVisible(false),
            KeyStroke.getKeyStroke("ESCAPE"),
            JComponent.WHEN_IN_FOCUSED_WINDOW
        );
        // Must come before register, which reads the packed size as the window's minimum.
        pack();
        app.windows.register("writing-system", this, () -> setLocationRelativeTo(owner));
    }

    void refreshLayout() {
        getContentPane().invalidate();
        revalidate();
        // Grow the window once the new layout has settled.
        SwingUtilities.invokeLater(() -> {
            // A hidden frame is left at its size until it is shown again.
            if (isShowing()) {
                DisplayText.growToPreferredSize(this);
            }
        });
    }
}
