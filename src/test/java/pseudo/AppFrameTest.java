/*
 * The main window's own jobs: start with its menus and shortcuts, the update check against a page
 * served on this machine, window positions and settings kept across runs, Copy and Paste on the
 * focused text field, and the version rules behind the settings wipe.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.*;
import static pseudo.SwingTestSupport.*;

import java.awt.Rectangle;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Each test in this class fails if it runs longer than 60 seconds, which stops a dialog that is
 * never answered from hanging the build.
 */
@Timeout(60)
class AppFrameTest {
    /**
     * Read when the test instance is built, so close() can put the system property back whatever a
     * test or its helpers set it to.
     */
    private final String userHome = System.getProperty("user.home");
    /**
     * A fresh folder for each test, deleted after it; the tests pass it to restoredApp so settings
     * written by one run can be read by the next.
     */
    @TempDir
    Path home;

    @AfterEach
    void close() {
        System.setProperty("user.home", userHome);
        // Closes every window the test left open; this must happen before the empty task below so
        // their closing work is already queued.
        disposeWindows();
        // Lets the closed windows write their last positions before the folder is deleted.
        SwingTasks.run(() -> {});
    }

    @Test
    void startsWithMenusAndShortcuts() {
        App app = restoredApp(home);
        // The window is built on the Swing thread through SwingTasks.call; only its menu bar is
        // kept for the checks.
        JMenuBar bar = SwingTasks.call(() -> new AppGUI(app)).getJMenuBar();
        String menus = "";
        for (int i = 0; i < bar.getMenuCount(); i++) {
            menus += bar.getMenu(i).getText() + " ";
        }
        // Each title is followed by a space, so the expected string ends in one; the order of
        // menus is part of the check.
        assertEquals("File Edit Generate Utilities Windows Help ", menus);
        // The first item of the first menu (File) must carry a keyboard shortcut.
        assertNotNull(bar.getMenu(0).getItem(0).getAccelerator());
    }

    @Test
    void updateCheckOffersNewerVersionAndKnowsCurrentOne() throws Exception {
        // A one-element array, because the handler lambda can only capture an effectively final
        // local; the test swaps page[0] between the two checks, and each request reads the current
        // text.
        String[] page = {"<p>Pseudo 3.0.1, released</p>"};
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = page[0].getBytes(StandardCharsets.UTF_8);
            // The length is sent up front, so the response has a fixed Content-Length and close()
            // ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points the check at the local server; the context "/" matches any path, so the page name
        // in the URL is not checked.
        System.setProperty("pseudo.versionUrl",
                "http://localhost:" + server.getAddress().getPort() + "/pseudoVersion_mmp.htm");
        try {
            new App().checkForNewVersionPseudo(true);
            // answer presses No on the dialog that appears and returns its text, which must offer
            // the newer release.
            assertTrue(answer(JOptionPane.NO_OPTION).contains("Pseudo 3.0.1 is available"));
            page[0] = "Version 3.0.0-beta.3";
            new App().checkForNewVersionPseudo(false);
            // With a prerelease page the check shows a plain message, answered with OK, saying the
            // app is up to date.
            assertTrue(answer(JOptionPane.OK_OPTION).contains("up to date"));
        } finally {
            server.stop(0);
            // Cleared so no later test reaches the stopped server.
            System.clearProperty("pseudo.versionUrl");
        }
    }

    @Test
    void windowPositionAndTextSizeSurviveQuitAndRestart() {
        App first = restoredApp(home);
        SwingTasks.run(() -> {
            JFrame frame = new JFrame("Probe");
            frame.setSize(200, 100);
            // Registered under the key "probe", the same key the second run uses, before the
            // bounds are changed.
            first.windows.register("probe", frame);
            // Placed and shrunk below its built size before it is shown, so the window system
            // reports no other bounds.
            frame.setBounds(40, 30, 150, 80);
            frame.setVisible(true);
            first.displayText.setTextSize(17);
            // What File > Exit does before System.exit.
            first.preferences.save();
        });
        // A second App over the same folder stands for the next run and reads what save() wrote.
        App next = restoredApp(home);
        JFrame frame = SwingTasks.call(() -> new JFrame("Probe"));
        SwingTasks.run(() -> {
            frame.setSize(200, 100);
            // Registration replaces the built 200 by 100 size with the stored bounds, which the
            // next line checks after run() has returned.
            next.windows.register("probe", frame);
        });
        assertEquals(new Rectangle(40, 30, 150, 80), frame.getBounds());
        assertEquals(17, next.displayText.textSize());
    }

    @Test
    void newerVersionWipesStoredSettings() throws Exception {
        Path file = home.resolve("p.properties");
        // Both opens use the same file and the same other paths, so the second one reads what the
        // first one flushed.
        Preferences store = FilePreferences.open(file, home.resolve("none"), null);
        store.put("appVersion", "3.0.0-beta.3");
        store.node("windows/main").putInt("x", 5);
        // flush writes the file; without it the reopened store would not see the key and child
        // node.
        store.flush();
        var reopened = (FilePreferences) FilePreferences.open(file, home.resolve("none"), null);
        assertEquals(5, reopened.node("windows/main").getInt("x", 0));
        // The same version as the stored one returns false and leaves the settings alone; a later
        // release returns true and rewrites the file with appVersion as its only key and no child
        // nodes.
        assertFalse(reopened.resetForNewerVersion("3.0.0-beta.3"));
        assertTrue(reopened.resetForNewerVersion("3.0.0"));
        Preferences wiped = FilePreferences.open(file, home.resolve("none"), null);
        assertArrayEquals(new String[] {"appVersion"}, wiped.keys());
        assertEquals(0, wiped.childrenNames().length);
    }

    @Test
    void versionsFollowSemanticOrder() {
        assertTrue(AppVersion.isNewer("3.0.0", "3.0.0-beta.3"));
        // The numeric identifiers are compared as numbers, so 10 beats 9 even though "10" sorts
        // before "9" as text.
        assertTrue(AppVersion.isNewer("3.0.0-beta.10", "3.0.0-beta.9"));
        // A prerelease with fewer identifiers can still be newer: "beta" is compared with "alpha"
        // before the missing ".2" matters.
        assertTrue(AppVersion.isNewer("3.0.0-beta", "3.0.0-alpha.2"));
        assertFalse(AppVersion.isNewer("2.9.9", "3.0.0-beta.3"));
        assertFalse(AppVersion.isNewer("3.0.0", null));
        // Two numbers instead of three give no version at all.
        assertNull(AppVersion.parse("3.0"));
    }

    @Test
    void copyAndPasteActOnFocusedTextField() throws Exception {
        // Plain menu items that are never shown; EditMenuActions attaches the Cut, Copy and Paste
        // behaviour to them.
        JMenuItem cut = new JMenuItem();
        JMenuItem copy = new JMenuItem();
        JMenuItem paste = new JMenuItem();
        JTextField field = SwingTasks.call(() -> {
            JFrame frame = new JFrame();
            JTextField text = new JTextField("abc", 10);
            frame.add(text);
            frame.pack();
            frame.setVisible(true);
            // requestFocus only asks for focus, so the test waits below until the field really
            // owns it.
            text.requestFocus();
            return text;
        });
        EditMenuActions actions = SwingTasks.call(() -> new EditMenuActions(cut, copy, paste));
        // The actions work on the focused component, so clicking before focus arrives would copy
        // or paste nothing.
        waitUntil("focus in the text field", () -> SwingTasks.call(field::isFocusOwner));
        SwingTasks.run(() -> {
            field.selectAll();
            copy.doClick();
            // After "abc" is copied, the field holds "x" with the caret after it, so the paste
            // inserts there and gives "xabc".
            field.setText("x");
            field.setCaretPosition(1);
            paste.doClick();
        });
        assertEquals("xabc", field.getText());
        actions.dispose();
    }
}
