/*
 * The application object behind the main window: it holds the criteria, the settings that
 * AppPreferences keeps, the window registry and the running generation thread, and carries out
 * the file, generation and update commands that AppGUI hands to it.
 */
package pseudo;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;
import com.optimaize.langdetect.text.TextObjectFactory;

/// Holds the application state and performs the commands of the main window.
final class App {

    /**
     * The same logger as Pseudo.LOGGER, so records from every class reach the log file that
     * Pseudo.main opens.
     */
    static final Logger LOGGER = Pseudo.LOGGER;

    /** A detected language that differs from the language of the active writing system. */
    record LanguageWarning(String fileName, String detectedLanguage, String selectedLanguage) {}

    final AppPreferences preferences = new AppPreferences(this);
    final WindowPlacement windows = new WindowPlacement();
    final DisplayText displayText = new DisplayText();
    final DisplayNumbers displayNumbers = new DisplayNumbers();
    final Criteria criteria = new Criteria();

    boolean gConvertToLowerCase = false;
    /** The encoding chosen for reading files; "" means detect. */
    String gCurrentFileEncoding = "";
    /** The folder the file choosers open in. */
    String gCurrentPath = System.getProperty("user.home");
    /** The length, in units of the active writing system, of the longest source word. */
    int gMaxSourceStringLength = 0;
    GenerateThread gGenerateThread = null;
    InputEncoding sourceInputEncoding = InputEncoding.NONE;
    InputEncoding nonwordInputEncoding = InputEncoding.NONE;

    private final List<Runnable> unavailableResultsListeners = new ArrayList<>();
    private char exportDelimiter = ',';
    private ExportFormat exportFormat = ExportFormat.CSV;
    private String exportEncoding = ExportEncoding.defaultSetting();
    private int oldNeighborCount = 20;
    private boolean positionSpecificNgrams = true;
    private VisualScoreMethod visualScoreMethod = VisualScoreMethod.WEIGHTED;
    private OldVisualSource oldVisualSource = OldVisualSource.NONE;
    private String oldVisualModel = "";
    private VisualModelServer visualModelServer = VisualModelServer.DEFAULT;

    Criteria getCriteria() {
        return criteria;
    }

    boolean showUnavailableResults() {
        return Pseudo.gShowUnableToFindPseudoword;
    }

    void setShowUnavailableResults(boolean show) {
        Pseudo.gShowUnableToFindPseudoword = show;
        List.copyOf(unavailableResultsListeners).forEach(Runnable::run);
    }

    void addUnavailableResultsListener(Runnable listener) {
        unavailableResultsListeners.add(listener);
    }

    void removeUnavailableResultsListener(Runnable listener) {
        unavailableResultsListeners.remove(listener);
    }

    char exportDelimiter() {
        return exportDelimiter;
    }

    /**
     * Refuses characters that cannot separate fields: quotes, line breaks and other control
     * characters except the tab.
     */
    void setExportDelimiter(char delimiter) {
        if (delimiter == '"' || delimiter == '\r' || delimiter == '\n'
                || (Character.isISOControl(delimiter) && delimiter != '\t')) {
            throw new IllegalArgumentException("This character cannot be used as a delimiter.");
        }
        exportDelimiter = delimiter;
    }

    ExportFormat exportFormat() {
        return exportFormat;
    }

    void setExportFormat(ExportFormat format) {
        exportFormat = format;
    }

    String exportEncoding() {
        return exportEncoding;
    }

    /** Accepts ExportEncoding.defaultSetting() or the name of a charset this runtime supports. */
    void setExportEncoding(String encoding) {
        if (!encoding.equals(ExportEncoding.defaultSetting()) && !Charset.isSupported(encoding)) {
            throw new IllegalArgumentException("Unknown encoding: " + encoding);
        }
        exportEncoding = encoding;
    }

    int oldNeighborCount() {
        return oldNeighborCount;
    }

    void setOldNeighborCount(int count) {
        oldNeighborCount = count;
    }

    boolean positionSpecificNgrams() {
        return positionSpecificNgrams;
    }

    void setPositionSpecificNgrams(boolean positionSpecific) {
        positionSpecificNgrams = positionSpecific;
    }

    VisualScoreMethod visualScoreMethod() {
        return visualScoreMethod;
    }

    void setVisualScoreMethod(VisualScoreMethod method) {
        visualScoreMethod = method;
    }

    OldVisualSource oldVisualSource() {
        return oldVisualSource;
    }

    void setOldVisualSource(OldVisualSource source) {
        oldVisualSource = source;
    }

    String oldVisualModel() {
        return oldVisualModel;
    }

    void setOldVisualModel(String model) {
        oldVisualModel = model;
    }

    VisualModelServer visualModelServer() {
        return visualModelServer;
    }

    void setVisualModelServer(VisualModelServer server) {
        visualModelServer = server;
    }

    void resetMaxSourceStringLength() {
        gMaxSourceStringLength = 0;
    }

    /** Raises the running maximum to the length of this word in units of the active inventory. */
    void setMaxSourceStringLength(String word) {
        gMaxSourceStringLength = Math.max(gMaxSourceStringLength, criteria.units(word).size());
    }

    /** The substitution pool of a letter inventory: its vowels and consonants. */
    List<String> getAlphabet() {
        return criteria.alphabet();
    }

    void cmdLoadSource(AppGUI gui) {
        File[] files = chooseSourceFiles(gui, "Open Source File", true);
        if (files != null) {
            gui.loadSourceFiles(List.of(files));
        }
    }

    /** A chooser for .txt, .csv and .xlsx files at gCurrentPath; null when cancelled. */
    private File[] chooseSourceFiles(AppGUI gui, String title, boolean multiple) {
        JFileChooser chooser = new JFileChooser(gCurrentPath);
        chooser.setDialogTitle(title);
        chooser.setMultiSelectionEnabled(multiple);
        chooser.setFileFilter(new FileNameExtensionFilter(
                "Word lists (*.txt, *.csv, *.xlsx)", "txt", "csv", "xlsx"));
        if (chooser.showOpenDialog(gui) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return multiple ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()};
    }

    /**
     * The words of the files in order: every whitespace-separated word of a .txt file, the word
     * column of a .csv or .xlsx table. Runs off the event thread during imports.
     */
    List<String> readSourceFiles(AppGUI gui, List<File> files) throws IOException {
        List<String> words = new ArrayList<>();
        for (File file : files) {
            if (LexiconTableImport.tabular(file.getName())) {
                LexiconTableImport.Selection selection = LexiconTableImport.defaultSelection(
                        LexiconTableImport.inspect(file, gCurrentFileEncoding));
                LexiconTableImport.read(file, gCurrentFileEncoding, selection,
                        row -> words.add(row[0]));
            } else {
                // Cells are split again on any Unicode whitespace, as pasting does; the empty
                // cells of tab-separated lines are no words.
                LexiconTableImport.forEachTextRow(Files.newInputStream(file.toPath()),
                        gCurrentFileEncoding, (line, row) -> row.stream()
                                .flatMap(cell -> Arrays.stream(cell.split("(?U)\\s+")))
                                .filter(word -> !word.isEmpty()).forEach(words::add),
                        bytes -> {});
            }
        }
        boolean lowerCase = gConvertToLowerCase;
        Locale locale = SwingTasks.call(criteria::caseLocale);
        return words.stream()
                .map(word -> TextFiles.normalizeWord(lowerCase ? word.toLowerCase(locale) : word))
                .toList();
    }

    void cmdExcludeFromSource(AppGUI gui) {
        File[] files = chooseSourceFiles(gui, "Exclude Words in File", false);
        if (files == null) {
            return;
        }
        try {
            excludeFromSource(gui, files[0]);
        } catch (IOException | UncheckedIOException e) {
            LOGGER.log(Level.WARNING, "Unable to read " + files[0], e);
            JOptionPane.showMessageDialog(gui, "Unable to read " + files[0].getName() + ".",
                    "Exclude", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Removes from the source list every word that the file holds, as Remove does for rows. */
    void excludeFromSource(AppGUI gui, File file) throws IOException {
        gCurrentPath = file.getPath();
        Set<String> excluded = new HashSet<>(readSourceFiles(gui, List.of(file)));
        List<String> retained = gui.getSourceList().stream()
                .filter(word -> !excluded.contains(word)).toList();
        gui.setSourceList(retained);
        if (retained.isEmpty()) {
            sourceInputEncoding = InputEncoding.NONE;
        }
        gui.calcMaxSourceStringLength();
        if (gui.getCriteriaGUI() != null) {
            gui.getCriteriaGUI().updateAllJComboBoxes();
        }
    }

    String selectedLanguageForDetection() {
        return criteria.language();
    }

    /** The served detector over every built-in profile, built on first use. */
    private static final class LanguageDetection {
        static final LanguageDetector DETECTOR;
        static final TextObjectFactory TEXT = CommonTextObjectFactories.forDetectingShortCleanText();

        static {
            try {
                DETECTOR = LanguageDetectorBuilder.create(NgramExtractors.standard())
                        .withProfiles(new LanguageProfileReader().readAllBuiltIn()).build();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * A warning when the detector is sure of a language other than the selected one; null when it
     * is unsure, when the languages match, or without a selected language or words.
     */
    LanguageWarning detectLanguageMismatch(String fileName, String selectedLanguage, List<String> words) {
        if (selectedLanguage == null || words.isEmpty()) {
            return null;
        }
        // The first thousand words are plenty for a guess and keep long lists quick.
        String text = String.join(" ", words.subList(0, Math.min(words.size(), 1000)));
        var detected = LanguageDetection.DETECTOR.detect(LanguageDetection.TEXT.forText(text));
        // Some profiles carry a region, such as zh-CN, so only the language subtags are compared.
        if (!detected.isPresent()
                || detected.get().getLanguage().equals(selectedLanguage.split("-")[0])) {
            return null;
        }
        return new LanguageWarning(fileName, detected.get().toString(), selectedLanguage);
    }

    /** The names of the built-in writing systems for a language given by its ISO code. */
    List<String> writingSystemsForLanguage(String language) {
        return Criteria.presetNames().stream()
                .filter(name -> Criteria.presetLanguage(name).equals(language)).toList();
    }

    /** Installs a built-in writing system and shows it in the windows; false for an unknown one. */
    boolean switchWritingSystem(AppGUI gui, String name) {
        if (!criteria.setWritingSystem(name)) {
            return false;
        }
        if (gui.getCriteriaGUI() != null) {
            gui.getCriteriaGUI().syncWritingSystemFromCriteria();
        } else {
            gui.setActiveScript(criteria.writingSystemName());
        }
        return true;
    }

    void cmdGenerate(AppGUI gui) {
        startGenerating(gui, false);
    }

    void cmdGenerateAll(AppGUI gui) {
        startGenerating(gui, true);
    }

    /** On the event thread: empties the list when Clear results is on and starts the worker. */
    private void startGenerating(AppGUI gui, boolean all) {
        if (Pseudo.gClearNonWordListWhenGeneratingNonwords) {
            gui.setPseudoWordList(List.of());
            nonwordInputEncoding = InputEncoding.NONE;
        }
        nonwordInputEncoding = nonwordInputEncoding.merge(sourceInputEncoding);
        gui.setNowGenerating(true);
        gGenerateThread = new GenerateThread(this, gui, all);
        gGenerateThread.start();
    }

    void cmdSaveFile(AppGUI gui) {
        JFileChooser chooser = new JFileChooser(gCurrentPath);
        chooser.setDialogTitle("Save Nonwords");
        if (chooser.showSaveDialog(gui) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        gCurrentPath = file.getParent();
        try {
            saveNonwords(file, gui.getPseudoWordList());
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Unable to save " + file, e);
            JOptionPane.showMessageDialog(gui, LineSpacing.message("Unable to save " + file.getName()
                    + ":\n" + e.getMessage()), "Save Failed", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Writes the words one per line in the export encoding. */
    void saveNonwords(File file, List<String> words) throws IOException {
        Files.write(file.toPath(), words, ExportEncoding.charset(exportEncoding, nonwordInputEncoding,
                gCurrentFileEncoding));
    }

    /**
     * Reads the version page off the event thread, with 5-second timeouts, and answers on the
     * event thread. The page is Pseudo.VERSION_URL unless the system property pseudo.versionUrl
     * names another, such as the stand-in page served on this machine. The first version number
     * in the page is the latest release.
     */
    void checkForNewVersionPseudo(boolean quiet) {
        String address = System.getProperty("pseudo.versionUrl", Pseudo.VERSION_URL);
        Thread check = new Thread(() -> {
            String latest = null;
            try {
                var connection = URI.create(address).toURL().openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (var in = connection.getInputStream()) {
                    var version = AppVersion.PATTERN.matcher(
                            new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    latest = version.find() ? version.group() : null;
                }
            } catch (IOException | IllegalArgumentException e) {
                LOGGER.log(Level.INFO, "Unable to read the version page " + address, e);
            }
            String found = latest;
            EventQueue.invokeLater(() -> reportVersion(found, address, quiet));
        }, "pseudo-update-check");
        check.setDaemon(true);
        check.start();
    }

    /** When quiet, only a newer version is reported; latest is null when the page gave none. */
    private void reportVersion(String latest, String address, boolean quiet) {
        var parent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (AppVersion.isNewer(latest, Pseudo.VERSION_STR)) {
            int choice = JOptionPane.showConfirmDialog(parent, LineSpacing.message("Pseudo "
                    + latest + " is available (this is version " + Pseudo.VERSION_STR + ").\n"
                    + "Open the Pseudo website to download it?"), "Check for Updates",
                    JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
            if (choice == JOptionPane.YES_OPTION) {
                openTheURL(Pseudo.PSEUDO_URL);
            }
        } else if (!quiet) {
            JOptionPane.showMessageDialog(parent, latest == null
                    ? LineSpacing.message("Unable to check for updates: no version could be read "
                            + "from\n" + address)
                    : "Pseudo " + Pseudo.VERSION_STR + " is up to date.", "Check for Updates",
                    latest == null ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /** Opens the address in the default browser, or says in a dialog where to go instead. */
    void openTheURL(String url) {
        if (Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(URI.create(url));
                return;
            } catch (IOException | RuntimeException e) {
                LOGGER.log(Level.WARNING, "Unable to open " + url, e);
            }
        }
        JOptionPane.showMessageDialog(
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                LineSpacing.message("No web browser could be opened. Please visit:\n" + url),
                "Unable to Open", JOptionPane.ERROR_MESSAGE);
    }
}
