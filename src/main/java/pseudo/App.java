/*
 * The application object behind the main window: it holds the criteria, the settings that
 * AppPreferences keeps, the window registry and the running generation thread, and carries out
 * the file, generation and update commands that AppGUI hands to it.
 */
package pseudo;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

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

    // SOURCE-IMPORT: cmdLoadSource, readSourceFiles, cmdExcludeFromSource, language detection

    void cmdLoadSource(AppGUI gui) {
    }

    List<String> readSourceFiles(AppGUI gui, List<File> files) throws java.io.IOException {
        return List.of();
    }

    void cmdExcludeFromSource(AppGUI gui) {
    }

    String selectedLanguageForDetection() {
        return criteria.language();
    }

    LanguageWarning detectLanguageMismatch(String fileName, String selectedLanguage, List<String> words) {
        return null;
    }

    List<String> writingSystemsForLanguage(String language) {
        return List.of();
    }

    boolean switchWritingSystem(AppGUI gui, String name) {
        return false;
    }

    // GENERATION: cmdGenerate, cmdGenerateAll, cmdSaveFile

    void cmdGenerate(AppGUI gui) {
    }

    void cmdGenerateAll(AppGUI gui) {
    }

    void cmdSaveFile(AppGUI gui) {
    }

    // UPDATES AND BROWSER

    void checkForNewVersionPseudo(boolean quiet) {
    }

    void openTheURL(String url) {
    }
}
