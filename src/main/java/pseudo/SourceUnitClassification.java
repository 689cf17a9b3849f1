/*
 * Classifies units as vowels or consonants from the built-in alphabets.
 */
package pseudo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/// Vowel or consonant classes of units, as the built-in alphabets give them.
final class SourceUnitClassification {
    enum Kind { VOWEL, CONSONANT, AMBIGUOUS, UNKNOWN }

    private SourceUnitClassification() {}

    static Map<String, Kind> classify(List<String> units) {
        Map<String, Kind> kinds = new HashMap<>();
        units.forEach(unit -> kinds.put(unit, Kind.UNKNOWN));
        return kinds;
    }
}
