/*
 * Turns a delimited text table into word and frequency rows, plus a report of problems, and leaves
 * the choice of what to do with missing frequencies to the caller. read passes every row through
 * LexiconTableImport.forEachTextRow, normalizes the word and tracks duplicates. It counts missing,
 * zero and invalid frequencies, keeping at most five example line numbers for each. The caller
 * then picks a MissingMode and calls Report.words to get the final list. The counters are
 * one-element arrays because the row lambda cannot assign captured local variables.
 */
package pseudo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

/// Reads words with explicit frequencies from a text table; rows with a zero
/// frequency are counted and skipped.
final class FrequencyImport {
    enum MissingMode { SKIP, ONE_FOR_ALL, CANCEL }
    record Row(String word, double frequency, boolean missing) {}
    record Duplicate(String word, int firstLine, int repeatedLine) {}
    record Report(List<Row> rows, List<String> detectionWords, int missingCount,
                  List<Integer> missingLines, int zeroCount, List<Integer> zeroLines,
                  int invalidCount, int duplicateCount, int duplicateWords,
                  List<Duplicate> duplicates) {
        List<StrElement> words(MissingMode mode) {
            return words(mode, () -> false);
        }
        /**
         * CANCEL throws instead of returning a list. SKIP drops rows flagged missing and keeps the
         * given frequencies. ONE_FOR_ALL keeps every row and gives each a frequency of 1.0, even
         * rows that had one. For rows (a, 5, present) and (b, missing), SKIP yields [a 5] and
         * ONE_FOR_ALL yields [a 1, b 1]. Cancellation is checked before each row.
         */
        List<StrElement> words(MissingMode mode, BooleanSupplier cancelled) {
            if (mode == MissingMode.CANCEL) {
                throw new IllegalArgumentException("Cancelled frequency import");
            }
            List<StrElement> result = new ArrayList<>();
            for (Row row : rows) {
                XgramCollection.checkCancelled(cancelled);
                if (!row.missing() || mode == MissingMode.ONE_FOR_ALL) {
                    result.add(new StrElement(row.word(),
                            mode == MissingMode.ONE_FOR_ALL ? 1.0 : row.frequency()));
                }
            }
            return List.copyOf(result);
        }
    }
    private FrequencyImport() {}

    static Report read(InputStream input, String encoding, boolean lowerCase,
                       IntConsumer progress) throws IOException {
        return read(input, encoding, lowerCase, Locale.ROOT, progress);
    }

    static Report read(InputStream input, String encoding, boolean lowerCase,
                       Locale locale, IntConsumer progress) throws IOException {
        // The default selection takes the word from column 0 and the frequency from column 1, with
        // no header row.
        return read(input, encoding, lowerCase, locale, progress,
                new LexiconTableImport.Selection(0, 1, -1, false));
    }

    static Report read(InputStream input, String encoding, boolean lowerCase,
                       Locale locale, IntConsumer progress,
                       LexiconTableImport.Selection selection) throws IOException {
        List<Row> rows = new ArrayList<>();
        List<String> detectionWords = new ArrayList<>();
        int[] sampleLength = {0};
        List<Integer> missingLines = new ArrayList<>();
        List<Integer> zeroLines = new ArrayList<>();
        int[] missing = {0};
        int[] zero = {0};
        int[] invalid = {0};
        HashMap<String, Integer> firstLines = new HashMap<>();
        HashSet<String> duplicateWords = new HashSet<>();
        List<Duplicate> duplicates = new ArrayList<>();
        int[] duplicateCount = {0};
        boolean[] firstRow = {true};
        LexiconTableImport.forEachTextRow(input, encoding, (line, columns) -> {
            // The first row is skipped only when the selection says it is a header.
            if (firstRow[0]) {
                firstRow[0] = false;
                if (selection.header()) {
                    return;
                }
            }
            // Rows without a word column, or with a blank word, are dropped without being counted
            // anywhere.
            if (selection.word() >= columns.size() || columns.get(selection.word()).isBlank()) {
                return;
            }
            String word = columns.get(selection.word());
            word = TextFiles.normalizeWord(lowerCase ? word.toLowerCase(locale) : word);
            // Collects roughly the first 8 KiB of words, counting one separator per word. The last
            // word added can run past the limit.
            if (sampleLength[0] < 8 * 1024) {
                detectionWords.add(word);
                sampleLength[0] += word.length() + 1;
            }
            Integer first = firstLines.putIfAbsent(word, line);
            if (first != null) {
                duplicateCount[0]++;
                duplicateWords.add(word);
                if (duplicates.size() < 5) {
                    duplicates.add(new Duplicate(word, first, line));
                }
            }
            // A negative frequency column, a row too short to reach that column, or a blank cell
            // all count as missing. The row is kept with a placeholder frequency of 1.0 and its
            // flag set.
            if (selection.frequency() < 0 || selection.frequency() >= columns.size()
                    || columns.get(selection.frequency()).isBlank()) {
                missing[0]++;
                if (missingLines.size() < 5) {
                    missingLines.add(line);
                }
                rows.add(new Row(word, 1.0, true));
                return;
            }
            double frequency;
            try {
                frequency = Double.parseDouble(columns.get(selection.frequency()));
                // Zero, including -0.0, is counted and skipped, so no row is kept.
                if (frequency == 0) {
                    zero[0]++;
                    if (zeroLines.size() < 5) {
                        zeroLines.add(line);
                    }
                    return;
                }
                // parseDouble accepts "NaN" and "Infinity", so these and negative values are sent
                // to the same invalid count as unparseable text.
                if (!Double.isFinite(frequency) || frequency < 0) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                invalid[0]++;
                return;
            }
            rows.add(new Row(word, frequency, false));
        }, progress);
        // Returns immutable copies so that the report cannot be changed after reading.
        return new Report(List.copyOf(rows), List.copyOf(detectionWords), missing[0],
                List.copyOf(missingLines), zero[0], List.copyOf(zeroLines),
                invalid[0], duplicateCount[0], duplicateWords.size(), List.copyOf(duplicates));
    }
}
