/*
 * Entry point that opens a log file, writes a banner and every system property to the log, and
 * then builds the application and its main window on the Swing event thread. Also holds the
 * application-wide constants and the mutable global settings that the rest of the package reads.
 */
package pseudo;

import java.awt.EventQueue;
import java.io.IOException;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pseudo
 *
 * Main class
 */

public class Pseudo {

    public static boolean FULL_FUNCTIONALITY = false;

    static final String APPLICATION_STR = "Pseudo";
    static final String VERSION_STR = "3.0.0-beta.3";
    static final String PSEUDO_URL = "https://pseudo.example/pseudo/";
    static final String VERSION_URL = "https://pseudo.example/pseudo/pseudoVersion_mmp.htm";
    static final String LOG_FILENAME = "Pseudo.log";
    static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
    static final String FILE_SEPARATOR = System.getProperty("file.separator"); //$NON-NLS-1$

    /**
     * Always prints five decimal places; for example, 0.5 becomes 0.50000.
     */
    static final DecimalFormat DF = new DecimalFormat("0.00000");

    static boolean gShowUnableToFindPseudoword = true;
    static boolean gClearNonWordListWhenGeneratingNonwords = false;
    static int gMaxIterations = 20000;
    static boolean gDebug = false;

    static final Logger LOGGER = Logger.getLogger(Pseudo.class.getName());
    /**
     * volatile, so other threads see the path that main sets. It stays null if the log file could
     * not be opened.
     */
    private static volatile Path activeLogFile;

    static Path activeLogFile() {
        return activeLogFile;
    }

    public static void main(String[] args) {

        // A logging failure does not stop startup; the problem is printed to standard error
        // instead.
        try {
            var logFile = PseudoLogs.defaultPath();
            LOGGER.addHandler(PseudoLogs.open(logFile));
            activeLogFile = logFile;
        } catch (IOException | SecurityException e) {
            System.err.println("Unable to create Pseudo log file: " + e);
        }

        // Log the system properties
        Properties prop = System.getProperties();
        Enumeration en = prop.propertyNames();

        // For Mac OS X: put menu bar at top of the screen
        System.setProperty("apple.laf.useScreenMenuBar", "true");

        var sb = new StringBuilder();
        sb.append(NEWLINE);
        sb.append("#####################################################").append(NEWLINE);
        sb.append("Pseudo").append(NEWLINE);
        sb.append("Version: ").append(Pseudo.VERSION_STR).append(NEWLINE);
        sb.append("#####################################################").append(NEWLINE);

        // Each property is written on its own line as "key = value" and logged as one INFO record.
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            sb.append(key).append(" = ").append(System.getProperty(key)).append(NEWLINE);
        }
        LOGGER.log(Level.INFO, sb.toString());

        // GUI work runs on the event dispatch thread. Preferences are restored before the window
        // is built, and a shutdown hook flushes them on exit. The version check starts only after
        // the frame is visible.
        EventQueue.invokeLater(() -> {
            var main = new App();
            main.preferences.restore();
            Runtime.getRuntime().addShutdownHook(new Thread(
                    main.preferences::flush, "pseudo-preferences"));
            var frame = new AppGUI(main);
            frame.setVisible(true);
            main.checkForNewVersionPseudo(true);
        });

    }
}
