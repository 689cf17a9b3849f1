/*
 * Keeps the user's settings across runs by copying stored values into fields of App and static
 * fields of Pseudo, and copying them back when saving. restore finds the store, wipes it when the
 * running version is newer than the stored one, then reads each key with a default, validating or
 * clamping each value before applying it. save writes only the keys whose values differ from the
 * last snapshot read or written, and reset applies defaults and writes every key. restore has to
 * run first: until it succeeds the store is null and save and flush do nothing.
 */
package pseudo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/// Loads, saves, and resets the application settings.
final class AppPreferences {

    /**
     * The App instance whose fields and setters all settings are read from and written to.
     */
    private final App app;
    /**
     * Null until restore assigns a store, and set back to null when the version reset fails, which
     * turns save and flush into no-ops.
     */
    private Preferences store;
    /**
     * Snapshot of the values as last read or written. Null forces the next save to write every
     * key.
     */
    private Settings lastSaved;

    /**
     * A value snapshot taken by settings(); save compares it field by field with lastSaved to
     * decide which keys to put.
     */
    private record Settings(boolean lowercase, boolean showUnavailable, boolean clearResults,
                            boolean debug, int maximumAttempts, String encoding,
                            String currentPath, VisualModelServer visualServer,
                            char delimiter, ExportFormat exportFormat, String exportEncoding,
                            int oldNeighborCount, boolean positionSpecificNgrams,
                            int decimalPlaces, VisualScoreMethod visualScoreMethod,
                            OldVisualSource oldVisualSource, String oldVisualModel) {}

    AppPreferences(App app) {
        this.app = app;
    }

    /**
     * The legacy java.util.prefs node is used only when neither the current nor the previous
     * preferences file exists, as on a first run. Its path comes from the package name, so package
     * "pseudo" gives "/pseudo". Any read failure is logged, and the store field is then left
     * unassigned.
     */
    void restore() {
        try {
            Path file = FilePreferences.defaultPath();
            Path previousFile = FilePreferences.previousPath();
            Preferences legacy = null;
            if (Files.notExists(file) && Files.notExists(previousFile)) {
                Preferences root = Preferences.userRoot();
                String legacyPath = "/" + Pseudo.class.getPackageName().replace('.', '/');
                if (root.nodeExists(legacyPath)) {
                    legacy = root.node(legacyPath);
                }
            }
            restore(FilePreferences.open(file, previousFile, legacy));
        } catch (SecurityException | IOException | BackingStoreException e) {
            App.LOGGER.log(Level.WARNING, "Unable to read preferences", e);
        }
    }

    /// Restores settings from a supplied store for the current application version.
    void restore(Preferences preferences) {
        restore(preferences, Pseudo.VERSION_STR);
    }

    /**
     * The store is assigned before the version check so that resetForNewerVersion can read it. An
     * unparseable version throws only after that assignment.
     */
    void restore(Preferences preferences, String currentVersion) {
        store = preferences;
        if (AppVersion.parse(currentVersion) == null) {
            throw new IllegalArgumentException("Invalid application version: " + currentVersion);
        }
        boolean replaced;
        try {
            replaced = resetForNewerVersion(currentVersion);
        } catch (IOException | BackingStoreException | SecurityException e) {
            App.LOGGER.log(Level.WARNING, "Unable to replace settings for the newer application version", e);
            store = null;
            return;
        }
        // Read after the reset, so after a wipe it holds the version that the reset just wrote.
        String savedVersion = store.get("appVersion", null);
        app.gConvertToLowerCase = store.getBoolean("convertToLowerCase", false);
        app.setShowUnavailableResults(store.getBoolean("showUnavailable", true));
        Pseudo.gClearNonWordListWhenGeneratingNonwords = store.getBoolean("clearResults", false);
        Pseudo.gDebug = store.getBoolean("debug", false);
        int attempts = store.getInt("maximumAttempts", 20_000);
        // A zero or negative stored count falls back to 20,000.
        Pseudo.gMaxIterations = attempts > 0 ? attempts : 20_000;
        String delimiter = store.get("exportDelimiter", ",");
        try {
            // Only a single-character value is kept: a stored "\t" is used as is, while "" or ";;"
            // become ','. A character the setter rejects also falls back to ','.
            app.setExportDelimiter(delimiter.length() == 1 ? delimiter.charAt(0) : ',');
        } catch (IllegalArgumentException e) {
            // Fall back to the default delimiter when the stored one is rejected.
            app.setExportDelimiter(',');
        }
        try {
            // valueOf throws IllegalArgumentException for a name that matches no constant, which
            // selects CSV.
            app.setExportFormat(ExportFormat.valueOf(store.get("exportFormat", "CSV")));
        } catch (IllegalArgumentException e) {
            app.setExportFormat(ExportFormat.CSV);
        }
        try {
            app.setExportEncoding(store.get("exportEncoding", ExportEncoding.defaultSetting()));
        } catch (IllegalArgumentException e) {
            app.setExportEncoding(ExportEncoding.defaultSetting());
        }
        int count = store.getInt("oldNeighborCount", 20);
        // Counts outside 1 to 10,000, for example 0 or 10,001, become 20.
        app.setOldNeighborCount(count >= 1 && count <= 10_000 ? count : 20);
        app.setPositionSpecificNgrams(store.getBoolean("positionSpecificNgrams", true));
        int decimalPlaces = store.getInt("decimalPlaces", 3);
        // Values outside 0 to 10 become 3.
        app.displayNumbers.setDecimalPlaces(decimalPlaces >= 0 && decimalPlaces <= 10 ? decimalPlaces : 3);
        VisualScoreMethod method = VisualScoreMethod.fromStored(
                store.get("visualScoreMethod", "Probability-weighted"));
        // A null from fromStored counts as an unrecognised stored name and selects WEIGHTED.
        app.setVisualScoreMethod(method == null ? VisualScoreMethod.WEIGHTED : method);
        app.setOldVisualSource(OldVisualSource.fromStored(store.get("oldVisualSource", "NONE")));
        app.setOldVisualModel(store.get("oldVisualModel", ""));
        // An empty encoding means that none has been chosen and skips validation. Charset.forName
        // throws IllegalCharsetNameException or UnsupportedCharsetException, both
        // IllegalArgumentExceptions, so an unknown name is stored as "".
        String encoding = store.get("fileEncoding", "");
        try {
            if (!encoding.isEmpty()) {
                Charset.forName(encoding);
            }
            app.gCurrentFileEncoding = encoding;
        } catch (IllegalArgumentException e) {
            app.gCurrentFileEncoding = "";
        }
        try {
            app.setVisualModelServer(new VisualModelServer(
                    store.get("visualModelUrl", VisualModelServer.DEFAULT.url()),
                    store.getInt("visualModelPort", VisualModelServer.DEFAULT.port())));
        } catch (IllegalArgumentException e) {
            // Fall back to the default server when the stored one is invalid.
            app.setVisualModelServer(VisualModelServer.DEFAULT);
        }
        String path = store.get("currentPath", System.getProperty("user.home"));
        // A blank stored path is treated like a missing one and replaced by the user's home
        // directory.
        app.gCurrentPath = path.isBlank() ? System.getProperty("user.home") : path;
        // Display and window settings live in their own child nodes, which resetForNewerVersion
        // removes together with the keys.
        app.displayText.restorePreferences(store.node("display"));
        app.windows.useStore(store.node("windows"));
        // An invalid saved version is only logged, since the next line overwrites it with the
        // current one.
        if (savedVersion != null && AppVersion.parse(savedVersion) == null) {
            App.LOGGER.log(Level.WARNING, "Ignoring invalid saved application version: {0}", savedVersion);
        }
        store.put("appVersion", currentVersion);
        // After a wipe the store holds only the version key, so a null snapshot makes save write
        // every value just applied. Otherwise the snapshot matches the store, so the first save
        // writes only changes, and flush persists the updated version key.
        if (replaced) {
            lastSaved = null;
            save();
        } else {
            lastSaved = settings();
            flush();
        }
    }

    /**
     * Returns true only when it wiped the store. A FilePreferences store handles this itself. Any
     * other store loses all its child nodes and keys when the running version is newer than the
     * stored one, keeping just the new version key, and is flushed at once.
     */
    private boolean resetForNewerVersion(String currentVersion) throws IOException, BackingStoreException {
        if (store instanceof FilePreferences file) {
            return file.resetForNewerVersion(currentVersion);
        }
        if (!AppVersion.isNewer(currentVersion, store.get("appVersion", null))) {
            return false;
        }
        for (String child : store.childrenNames()) {
            store.node(child).removeNode();
        }
        store.clear();
        store.put("appVersion", currentVersion);
        store.flush();
        return true;
    }

    /**
     * Puts only the keys whose values changed since the last snapshot. For example, if only the
     * decimal places went from 3 to 4, only "decimalPlaces" is written. The snapshot is updated
     * before the window settings are saved and everything is flushed. Only SecurityException is
     * caught here, because flush logs its own errors.
     */
    void save() {
        if (store == null) {
            return;
        }
        try {
            Settings current = settings();
            if (lastSaved == null || current.lowercase() != lastSaved.lowercase()) {
                store.putBoolean("convertToLowerCase", current.lowercase());
            }
            if (lastSaved == null || current.showUnavailable() != lastSaved.showUnavailable()) {
                store.putBoolean("showUnavailable", current.showUnavailable());
            }
            if (lastSaved == null || current.clearResults() != lastSaved.clearResults()) {
                store.putBoolean("clearResults", current.clearResults());
            }
            if (lastSaved == null || current.debug() != lastSaved.debug()) {
                store.putBoolean("debug", current.debug());
            }
            if (lastSaved == null || current.maximumAttempts() != lastSaved.maximumAttempts()) {
                store.putInt("maximumAttempts", current.maximumAttempts());
            }
            if (lastSaved == null || current.delimiter() != lastSaved.delimiter()) {
                store.put("exportDelimiter", String.valueOf(current.delimiter()));
            }
            if (lastSaved == null || current.exportFormat() != lastSaved.exportFormat()) {
                store.put("exportFormat", current.exportFormat().name());
            }
            if (lastSaved == null || !current.exportEncoding().equals(lastSaved.exportEncoding())) {
                store.put("exportEncoding", current.exportEncoding());
            }
            if (lastSaved == null || current.oldNeighborCount() != lastSaved.oldNeighborCount()) {
                store.putInt("oldNeighborCount", current.oldNeighborCount());
            }
            if (lastSaved == null || current.positionSpecificNgrams() != lastSaved.positionSpecificNgrams()) {
                store.putBoolean("positionSpecificNgrams", current.positionSpecificNgrams());
            }
            if (lastSaved == null || current.decimalPlaces() != lastSaved.decimalPlaces()) {
                store.putInt("decimalPlaces", current.decimalPlaces());
            }
            if (lastSaved == null || current.visualScoreMethod() != lastSaved.visualScoreMethod()) {
                store.put("visualScoreMethod", current.visualScoreMethod().toString());
            }
            if (lastSaved == null || current.oldVisualSource() != lastSaved.oldVisualSource()) {
                store.put("oldVisualSource", current.oldVisualSource().name());
            }
            if (lastSaved == null || !current.oldVisualModel().equals(lastSaved.oldVisualModel())) {
                store.put("oldVisualModel", current.oldVisualModel());
            }
            if (lastSaved == null || !current.encoding().equals(lastSaved.encoding())) {
                store.put("fileEncoding", current.encoding());
            }
            if (lastSaved == null || !current.currentPath().equals(lastSaved.currentPath())) {
                store.put("currentPath", current.currentPath());
            }
            if (lastSaved == null
                    || !current.visualServer().url().equals(lastSaved.visualServer().url())) {
                store.put("visualModelUrl", current.visualServer().url());
            }
            if (lastSaved == null || current.visualServer().port() != lastSaved.visualServer().port()) {
                store.putInt("visualModelPort", current.visualServer().port());
            }
            lastSaved = current;
            app.windows.save();
            flush();
        } catch (SecurityException e) {
            App.LOGGER.log(Level.WARNING, "Unable to save preferences", e);
        }
    }

    /**
     * Gathers the current values from App and from Pseudo's static fields into one snapshot that
     * save can compare.
     */
    private Settings settings() {
        return new Settings(app.gConvertToLowerCase, Pseudo.gShowUnableToFindPseudoword,
                Pseudo.gClearNonWordListWhenGeneratingNonwords, Pseudo.gDebug,
                Pseudo.gMaxIterations, app.gCurrentFileEncoding, app.gCurrentPath,
                app.visualModelServer(), app.exportDelimiter(), app.exportFormat(),
                app.exportEncoding(), app.oldNeighborCount(),
                app.positionSpecificNgrams(), app.displayNumbers.decimalPlaces(),
                app.visualScoreMethod(), app.oldVisualSource(), app.oldVisualModel());
    }

    /**
     * sync first reloads the store from its backing storage. If that fails, it is logged and the
     * reset goes on. The defaults below match those used in restore, and the null snapshot makes
     * save write every key.
     */
    void reset() {
        if (store != null) {
            try {
                store.sync();
            } catch (SecurityException | BackingStoreException e) {
                App.LOGGER.log(Level.WARNING, "Unable to refresh preferences before reset", e);
            }
        }
        app.gConvertToLowerCase = false;
        app.setShowUnavailableResults(true);
        Pseudo.gClearNonWordListWhenGeneratingNonwords = false;
        Pseudo.gDebug = false;
        Pseudo.gMaxIterations = 20_000;
        app.setExportDelimiter(',');
        app.setExportFormat(ExportFormat.CSV);
        app.setExportEncoding(ExportEncoding.defaultSetting());
        app.setOldNeighborCount(20);
        app.setPositionSpecificNgrams(true);
        app.displayNumbers.setDecimalPlaces(3);
        app.setVisualScoreMethod(VisualScoreMethod.WEIGHTED);
        app.setOldVisualSource(OldVisualSource.NONE);
        app.setOldVisualModel("");
        app.gCurrentFileEncoding = "";
        app.setVisualModelServer(VisualModelServer.DEFAULT);
        app.gCurrentPath = System.getProperty("user.home");
        app.displayText.reset();
        app.windows.resetToDefaults();
        lastSaved = null;
        save();
    }

    /**
     * Does nothing without a store and only logs failures, so callers never see an exception.
     */
    void flush() {
        if (store == null) {
            return;
        }
        try {
            store.flush();
        } catch (SecurityException | BackingStoreException e) {
            App.LOGGER.log(Level.WARNING, "Unable to flush preferences", e);
        }
    }
}
