/*
 * Where the log file lives and how it is opened.
 */
package pseudo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;

/// The log file.
final class PseudoLogs {
    private PseudoLogs() {}

    static Path defaultPath() {
        return FilePreferences.settingsFolder().resolve(Pseudo.LOG_FILENAME);
    }

    /** A UTF-8 handler that replaces the file at each start. */
    static FileHandler open(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        FileHandler handler = new FileHandler(file.toString(), false);
        handler.setEncoding(StandardCharsets.UTF_8.name());
        handler.setFormatter(new SimpleFormatter());
        return handler;
    }
}
