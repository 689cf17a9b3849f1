/*
 * Counts the units, bigrams and trigrams of a word list: for each n-gram the number of word types
 * that hold it and its token count, the sum of those words' frequencies. Position-specific counts
 * keep an n-gram's starting position in the word as part of its key.
 */
package pseudo;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/// Unit, bigram and trigram type and token counts of a word list.
final class XgramCollection {

    /** An n-gram; position is its zero-based start in the word, or -1 when counts ignore it. */
    record Gram(List<String> units, int position) {
        String text() {
            return String.join("", units);
        }
    }

    /** types: words holding the n-gram; tokens: the sum of their frequencies. */
    record Count(int types, double tokens) {}

    private final boolean positionSpecific;
    private final List<Map<Gram, Count>> counts =
            List.of(new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>());

    /**
     * Each word is split by the segmenter; a word listed twice counts as two types. Cancellation
     * is checked before each word.
     */
    XgramCollection(List<StrElement> words, Function<String, List<String>> segmenter,
                    boolean positionSpecific, BooleanSupplier cancelled) {
        this.positionSpecific = positionSpecific;
        for (StrElement element : words) {
            checkCancelled(cancelled);
            List<String> units = segmenter.apply(element.word());
            for (int n = 1; n <= 3; n++) {
                // A word adds one type to each distinct n-gram it holds, however often it holds it.
                Set<Gram> seen = new HashSet<>();
                for (int start = 0; start + n <= units.size(); start++) {
                    Gram gram = new Gram(List.copyOf(units.subList(start, start + n)),
                            positionSpecific ? start : -1);
                    boolean first = seen.add(gram);
                    counts.get(n - 1).merge(gram, new Count(1, element.frequency()),
                            (a, b) -> new Count(a.types() + (first ? 1 : 0), a.tokens() + b.tokens()));
                }
            }
        }
    }

    /** The counts of the n-grams of length n (1 to 3), in the order first seen. */
    Map<Gram, Count> counts(int n) {
        return counts.get(n - 1);
    }

    /** Whether the n-gram occurs, at this start position when the counts are position-specific. */
    boolean contains(List<String> units, int position) {
        return counts(units.size()).containsKey(new Gram(units, positionSpecific ? position : -1));
    }

    static void checkCancelled(BooleanSupplier cancelled) {
        if (cancelled.getAsBoolean()) {
            throw new CancellationException();
        }
    }
}
