/*
 * Reads a units file for the Writing System window.
 */
package pseudo;

import java.io.File;
import java.io.IOException;
import java.util.List;

/// Reads the units of a custom unit list from a file.
final class UnitImport {
    enum Format { ONE_UNIT_PER_LINE }

    private UnitImport() {}

    static List<String> read(File file, String encoding) throws IOException {
        return List.of();
    }
}
