/*
 * A java.util.prefs.Preferences tree kept in a properties file in the user's settings folder.
 */
package pseudo;

import java.io.IOException;
import java.nio.file.Path;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/// Preferences stored in a properties file.
final class FilePreferences extends AbstractPreferences {
    private FilePreferences(FilePreferences parent, String name) {
        super(parent, name);
    }

    static Path settingsFolder() {
        return Path.of(System.getProperty("user.home"), ".pseudo");
    }

    static Path defaultPath() {
        return settingsFolder().resolve("pseudo.properties");
    }

    static Path previousPath() {
        return settingsFolder().resolve("pseudo-previous.properties");
    }

    static Preferences open(Path file, Path previousFile, Preferences legacy)
            throws IOException, BackingStoreException {
        return new FilePreferences(null, "");
    }

    boolean resetForNewerVersion(String version) throws IOException, BackingStoreException {
        return false;
    }

    @Override protected void putSpi(String key, String value) {}
    @Override protected String getSpi(String key) { return null; }
    @Override protected void removeSpi(String key) {}
    @Override protected void removeNodeSpi() {}
    @Override protected String[] keysSpi() { return new String[0]; }
    @Override protected String[] childrenNamesSpi() { return new String[0]; }
    @Override protected AbstractPreferences childSpi(String name) { return new FilePreferences(this, name); }
    @Override protected void syncSpi() {}
    @Override protected void flushSpi() {}
}
