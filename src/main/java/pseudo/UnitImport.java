/*
 * Reads a units file for the Writing System window.
 */
package pseudo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/// Reads the units of a custom unit list from a file.
final class UnitImport {
    enum Format { ONE_UNIT_PER_LINE }

    private UnitImport() {}

    /**
     * One unit per line, stripped and in NFC; blank lines are skipped and a repeated unit is kept
     * once, where it first occurs.
     */
    static List<String> read(File file, String encoding) throws IOException {
        Set<String> units = new LinkedHashSet<>();
        try (BufferedReader reader = TextEncoding.reader(new FileInputStream(file), encoding)) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String unit = TextFiles.normalizeWord(line);
                if (!unit.isEmpty()) {
                    units.add(unit);
                }
            }
        }
        return List.copyOf(units);
    }
}
