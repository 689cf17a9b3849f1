/*
 * Maps radical code points in a word to their equivalent unified ideographs, using a table parsed
 * once from a classpath resource. unifiedIdeographs first scans for any radical and returns the
 * input unchanged if it finds none. Otherwise it rebuilds the string code point by code point,
 * replacing those that have a table entry. The table sits in a nested holder class, so it is
 * loaded on the first conversion that needs it, and a load failure is raised from that conversion.
 */
package pseudo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts Unicode CJK radical ideographs to the ordinary ideographs that the
 * Unicode equivalence table lists as equivalent.
 */
final class HanRadicalForms {

    private HanRadicalForms() {}

    /**
     * Both ranges are inclusive. The same test filters the table at load time, so only code points
     * inside these ranges ever become keys.
     */
    private static boolean radical(int cp) {
        return (cp >= 0x2E80 && cp <= 0x2EFF) || (cp >= 0x2F00 && cp <= 0x2FDF);
    }

    static String unifiedIdeographs(String word) {
        if (word.codePoints().noneMatch(HanRadicalForms::radical)) {
            return word;
        }
        var result = new StringBuilder();
        // Code points with no entry, non-radicals included, are copied unchanged. Supplementary
        // characters survive because codePoints and appendCodePoint handle whole code points.
        word.codePoints().forEach(cp -> result.appendCodePoint(Equivalents.MAP.getOrDefault(cp, cp)));
        return result.toString();
    }

    private static final class Equivalents {
        private static final Map<Integer, Integer> MAP = load();

        private static Map<Integer, Integer> load() {
            var result = new HashMap<Integer, Integer>();
            try (InputStream resource = HanRadicalForms.class.getResourceAsStream("EquivalentUnifiedIdeograph.txt")) {
                if (resource == null) {
                    throw new IOException("Missing Unicode radical equivalents");
                }
                try (var reader = new BufferedReader(new InputStreamReader(resource, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Everything after the first # is a comment, and lines that are blank or
                        // hold only a comment are skipped. A line reads "first..last ; unified":
                        // "A..C ; X" maps A, B and C to X, and a line without ".." makes first
                        // equal last.
                        var data = line.split("#", 2)[0].strip();
                        if (data.isEmpty()) {
                            continue;
                        }
                        var fields = data.split(";");
                        var range = fields[0].strip().split("\\.\\.");
                        int first = Integer.parseInt(range[0], 16);
                        int last = range.length == 1 ? first : Integer.parseInt(range[1], 16);
                        int unified = Integer.parseInt(fields[1].strip(), 16);
                        // A range may extend past the radical ranges, but only points that pass
                        // radical are stored. A later line for the same point overwrites an
                        // earlier one.
                        for (int cp = first; cp <= last; cp++) {
                            if (radical(cp)) {
                                result.put(cp, unified);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // The returned map is immutable, so the shared table cannot change after loading.
            return Map.copyOf(result);
        }
    }
}
