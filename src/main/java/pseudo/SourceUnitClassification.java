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

    /**
     * A unit is a vowel or a consonant when every built-in alphabet holding it, in either case,
     * says so; AMBIGUOUS when they disagree, as for y, and UNKNOWN when none holds it. The map is
     * mutable, because the caller fills in the classes the user chooses.
     */
    static Map<String, Kind> classify(List<String> units) {
        Map<String, Kind> kinds = new HashMap<>();
        for (String unit : units) {
            Kind kind = Kind.UNKNOWN;
            for (Criteria.Alphabet alphabet : Criteria.ALPHABETS) {
                String letter = unit.toLowerCase(alphabet.locale());
                Kind here = letter.codePointCount(0, letter.length()) != 1 ? null
                        : alphabet.vowels().contains(letter) ? Kind.VOWEL
                        : alphabet.consonants().contains(letter) ? Kind.CONSONANT : null;
                if (here != null) {
                    kind = kind == Kind.UNKNOWN || kind == here ? here : Kind.AMBIGUOUS;
                }
            }
            kinds.put(unit, kind);
        }
        return kinds;
    }
}
