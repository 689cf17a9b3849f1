/*
 * A java.util.prefs.Preferences tree kept in one properties file in the user's settings folder.
 * Every node of the tree shares the root's Properties; a key is stored under its node's path, so
 * key "x" of node "/windows/main" is the entry "windows/main/x" and key "appVersion" of the root
 * is "appVersion". Changes stay in memory until flush writes the whole file. Keys must not contain
 * '/', which the program's keys never do.
 */
package pseudo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.TreeSet;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/// Preferences stored in a properties file.
final class FilePreferences extends AbstractPreferences {
    private final FilePreferences root;
    /** The entries of the whole tree, shared by every node. */
    private final Properties entries;
    /** The root's file; null in child nodes. */
    private Path file;
    /** Set by every change of an entry, cleared when the file is written; kept by the root. */
    private volatile boolean dirty;

    private FilePreferences(FilePreferences parent, String name) {
        super(parent, name);
        root = parent == null ? this : parent.root;
        entries = parent == null ? new Properties() : parent.entries;
    }

    static Path settingsFolder() {
        return Path.of(System.getProperty("user.home"), ".pseudo");
    }

    /** The file of this release, named after its major version, such as Pseudo3.properties. */
    static Path defaultPath() {
        return settingsFolder().resolve("Pseudo" + major() + ".properties");
    }

    /** The file of the previous major release, read once when this release has none yet. */
    static Path previousPath() {
        return settingsFolder().resolve("Pseudo" + (major() - 1) + ".properties");
    }

    private static int major() {
        return AppVersion.parse(Pseudo.VERSION_STR).major();
    }

    /**
     * Reads the file, or else the previous release's file, or else copies the keys and child
     * nodes of the legacy node (null when there is none). Whatever was not read from the file
     * itself is written to it at the next flush.
     */
    static Preferences open(Path file, Path previousFile, Preferences legacy)
            throws IOException, BackingStoreException {
        FilePreferences root = new FilePreferences(null, "");
        root.file = file;
        Path source = Files.exists(file) ? file : Files.exists(previousFile) ? previousFile : null;
        if (source != null) {
            try (InputStream in = Files.newInputStream(source)) {
                root.entries.load(in);
            }
            root.dirty = !source.equals(file);
        } else if (legacy != null) {
            copy(legacy, root);
        }
        return root;
    }

    private static void copy(Preferences from, Preferences to) throws BackingStoreException {
        for (String key : from.keys()) {
            to.put(key, from.get(key, ""));
        }
        for (String child : from.childrenNames()) {
            copy(from.node(child), to.node(child));
        }
    }

    /**
     * Wipes every key and node when the running version is newer than the stored "appVersion",
     * then stores the running version and writes the file.
     */
    boolean resetForNewerVersion(String version) throws IOException, BackingStoreException {
        if (!AppVersion.isNewer(version, get("appVersion", null))) {
            return false;
        }
        for (String child : childrenNames()) {
            node(child).removeNode();
        }
        clear();
        put("appVersion", version);
        flush();
        return true;
    }

    /** "" for the root, else the node's path without the leading '/' and with a trailing one. */
    private String prefix() {
        return this == root ? "" : absolutePath().substring(1) + "/";
    }

    @Override
    protected void putSpi(String key, String value) {
        if (!value.equals(entries.setProperty(prefix() + key, value))) {
            root.dirty = true;
        }
    }

    @Override
    protected String getSpi(String key) {
        return entries.getProperty(prefix() + key);
    }

    @Override
    protected void removeSpi(String key) {
        entries.remove(prefix() + key);
        root.dirty = true;
    }

    @Override
    protected void removeNodeSpi() {
        String prefix = prefix();
        synchronized (entries) {
            entries.keySet().removeIf(key -> ((String) key).startsWith(prefix));
        }
        root.dirty = true;
    }

    @Override
    protected String[] keysSpi() {
        return names(false);
    }

    @Override
    protected String[] childrenNamesSpi() {
        return names(true);
    }

    /** The keys of this node, or the names of its children, found in the shared entries. */
    private String[] names(boolean children) {
        String prefix = prefix();
        TreeSet<String> names = new TreeSet<>();
        synchronized (entries) {
            for (Object entry : entries.keySet()) {
                String key = (String) entry;
                if (key.startsWith(prefix)) {
                    int slash = key.indexOf('/', prefix.length());
                    if (children == (slash >= 0)) {
                        names.add(key.substring(prefix.length(), children ? slash : key.length()));
                    }
                }
            }
        }
        return names.toArray(String[]::new);
    }

    @Override
    protected AbstractPreferences childSpi(String name) {
        return new FilePreferences(this, name);
    }

    /** Nothing to reload: this program is the file's only writer and holds all of it. */
    @Override
    protected void syncSpi() {
    }

    /**
     * Flushing any node writes the whole file once, so a flush of the root, which visits every
     * node, writes it only for the first.
     */
    @Override
    protected void flushSpi() throws BackingStoreException {
        synchronized (entries) {
            if (!root.dirty) {
                return;
            }
            try {
                Files.createDirectories(root.file.getParent());
                try (OutputStream out = Files.newOutputStream(root.file)) {
                    entries.store(out, Pseudo.APPLICATION_STR + " settings");
                }
                root.dirty = false;
            } catch (IOException e) {
                throw new BackingStoreException(e);
            }
        }
    }
}
