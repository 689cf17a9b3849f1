/*
 * Reads word lists from .txt, .csv and .xlsx files as rows of strings, guesses whether the first
 * nonempty row is a header, and extracts the word, frequency and document count cells the caller
 * selects. inspect scans the whole file once to find the widest row and keep the first nonblank
 * one. defaultSelection turns that result into initial column choices. read then streams the file
 * again, skipping blank rows and an optional header, and passes each row whose word is not blank
 * to a consumer. Every format goes through forEach, which also converts parse failures into
 * IOException.
 */
package pseudo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.dhatim.fastexcel.reader.Cell;
import org.dhatim.fastexcel.reader.ReadableWorkbook;

final class LexiconTableImport {

    private LexiconTableImport() {}

    /**
     * columns is the width of the widest nonblank row in the file, not the width of the first row.
     */
    record Inspection(int columns, List<String> firstRow, boolean header) {}
    record Selection(int word, int frequency, int documentCount, boolean header) {
        /**
         * Columns are zero-based, and -1 marks an unused frequency or document column. For
         * example, (0, 1, -1) passes, while (0, 0, 2) and (0, 1, 1) throw. Two unused columns at
         * -1 do not count as a clash.
         */
        Selection {
            if (word < 0 || frequency < -1 || documentCount < -1 ||
                word == frequency || word == documentCount ||
                frequency >= 0 && frequency == documentCount) {
                throw new IllegalArgumentException("Choose distinct columns.");
            }
        }
    }

    /**
     * Only the extension is checked, case-insensitively, together with the path being a readable
     * regular file.
     */
    static boolean supported(File file) {
        var name = file.getName().toLowerCase(Locale.ROOT);
        return file.isFile() && file.canRead() &&
               (name.endsWith(".txt") || name.endsWith(".csv") || name.endsWith(".xlsx"));
    }

    static boolean tabular(String name) {
        var lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".csv") || lower.endsWith(".xlsx");
    }

    static Inspection inspect(File file, String encoding) throws IOException {
        return inspect(file, encoding, () -> false);
    }

    static Inspection inspect(File file, String encoding, BooleanSupplier cancelled) throws IOException {
        // A one-element array lets the lambda update the count.
        int[] columns = {0};
        var rows = new ArrayList<List<String>>();
        forEach(file, encoding, row -> {
            // Checked once per row, so a cancellation is seen between rows even in a long scan.
            XgramCollection.checkCancelled(cancelled);
            if (row.stream().allMatch(String::isBlank)) {
                return;
            }
            // Only the first nonblank row is kept, as a copy. Later rows only widen the column
            // count.
            if (rows.isEmpty()) {
                rows.add(List.copyOf(row));
            }
            columns[0] = Math.max(columns[0], row.size());
        });
        // A file with no nonblank rows yields zero columns, an empty first row and no header.
        var first = rows.isEmpty() ? List.<String>of() : rows.getFirst();
        return new Inspection(columns[0], first, hasHeader(first));
    }

    private static final List<String> WORD_HEADERS =
            List.of("word", "words", "type", "types", "string", "term", "lemma");
    private static final List<String> FREQUENCY_HEADERS =
            List.of("frequency", "freq", "word_frequency", "token_frequency", "count", "occurrences");
    private static final List<String> DOCUMENT_HEADERS =
            List.of("doc_cnt", "doc_count", "document_count", "document_frequency", "documents");

    static int headerColumn(List<String> row, List<String> names) {
        for (int i = 0; i < row.size(); i++) {
            // Labels are lowercased, and runs of whitespace or hyphens become one underscore, so
            // "Word Frequency" and "word-frequency" both match "word_frequency". The leftmost
            // match wins.
            var label = row.get(i).strip().toLowerCase(Locale.ROOT).replaceAll("[\\s-]+", "_");
            if (names.contains(label)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A row counts as a header only if one cell names a word column and no other nonblank cell
     * parses as a number. So [word, freq] is a header, but [word, 12] is not, because a data row
     * may hold the literal word "word".
     */
    static boolean hasHeader(List<String> row) {
        int word = headerColumn(row, WORD_HEADERS);
        if (word < 0) {
            return false;
        }
        for (int i = 0; i < row.size(); i++) {
            if (i != word && !row.get(i).isBlank()) {
                try {
                    // BigDecimal accepts forms such as 3.5 or 1E3. A NumberFormatException means
                    // the cell is text, so the scan continues.
                    new BigDecimal(row.get(i).strip());
                    return false;
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return true;
    }

    static Selection defaultSelection(Inspection inspection) {
        // Without a header, columns 0, 1 and 2 are assumed in order, and any that lie past the
        // table's width are dropped.
        if (!inspection.header()) {
            return new Selection(0, inspection.columns() > 1 ? 1 : -1,
                    inspection.columns() > 2 ? 2 : -1, false);
        }
        var row = inspection.firstRow();
        int word = headerColumn(row, WORD_HEADERS);
        int frequency = headerColumn(row, FREQUENCY_HEADERS);
        int documentCount = headerColumn(row, DOCUMENT_HEADERS);
        // When no frequency header is found, column 1 is used if it exists and is not already the
        // word or document column.
        if (frequency < 0 && inspection.columns() > 1 && word != 1 && documentCount != 1) {
            frequency = 1;
        }
        return new Selection(word, frequency, documentCount, true);
    }

    static void read(File file, String encoding, Selection selection,
                     Consumer<String[]> consumer) throws IOException {
        // The flag is cleared by the first nonblank row, so a header is skipped correctly even
        // after leading blank lines.
        boolean[] first = {true};
        forEach(file, encoding, row -> {
            if (row.stream().allMatch(String::isBlank)) {
                return;
            }
            if (first[0]) {
                first[0] = false;
                if (selection.header()) {
                    return;
                }
            }
            // Missing cells read as "", and rows whose word is empty after stripping are dropped.
            var word = get(row, selection.word()).strip();
            if (!word.isEmpty()) {
                // Each array holds the word, the frequency and the document count, with "" for an
                // unused or missing column.
                consumer.accept(new String[] {
                        word,
                        get(row, selection.frequency()).strip(),
                        get(row, selection.documentCount()).strip()
                });
            }
        });
    }

    private static String get(List<String> row, int index) {
        return index >= 0 && index < row.size() ? row.get(index) : "";
    }

    static void forEachTextRow(InputStream input, String encoding,
                               BiConsumer<Integer, List<String>> consumer,
                               IntConsumer progress) throws IOException {
        try (var reader = TextEncoding.reader(input, encoding)) {
            String line;
            int lineNumber = 0, bytes = 0;
            while ((line = reader.readLine()) != null) {
                // A leading U+FEFF byte-order mark is removed from the first line so that it does
                // not stick to the first word.
                if (++lineNumber == 1 && line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                // Counts characters plus one per line break. It is reported for blank lines too,
                // so progress approximates the encoded size rather than measuring bytes.
                bytes += line.length() + 1;
                progress.accept(bytes);
                if (line.isBlank()) {
                    continue;
                }
                // A line containing any tab is split on tabs, with trailing empties kept so column
                // positions hold; other lines are split on whitespace runs. For example,
                // "cat\t\t5" gives [cat, "", 5], but "cat  5" gives [cat, 5].
                var fields = line.contains("\t")
                        ? line.split("\t", -1)
                        : line.strip().split("\\s+");
                // Line numbers count blank lines too, so they match the lines of the file.
                consumer.accept(lineNumber, Arrays.stream(fields).map(String::strip).toList());
            }
        }
    }

    private static void forEach(File file, String encoding,
                                Consumer<List<String>> consumer) throws IOException {
        forEach(file, encoding, 0, consumer);
    }

    static void forEach(File file, String encoding, int sheetIndex,
                        Consumer<List<String>> consumer) throws IOException {
        try {
        // Any name that ends in neither .csv nor .txt is read as a workbook.
        if (file.getName().toLowerCase(Locale.ROOT).endsWith(".csv")) {
            try (var reader = TextEncoding.reader(Files.newInputStream(file.toPath()), encoding);
                 var parser = CSVFormat.RFC4180.parse(reader)) {
                for (CSVRecord record : parser) {
                    var row = new ArrayList<String>(record.size());
                    record.forEach(row::add);
                    consumer.accept(row);
                }
            }
        } else if (file.getName().toLowerCase(Locale.ROOT).endsWith(".txt")) {
            forEachTextRow(Files.newInputStream(file.toPath()), encoding,
                    (lineNumber, row) -> consumer.accept(row), bytes -> {});
        } else {
            // The workbook branch ignores the encoding argument and records UTF-8 with
            // TextEncoding instead.
            TextEncoding.record(StandardCharsets.UTF_8);
            try (var workbook = new ReadableWorkbook(file)) {
                var sheetOptional = workbook.getSheet(sheetIndex);
                // A missing sheet index yields no rows and no error.
                if (sheetOptional.isEmpty()) {
                    return;
                }
                try (var sheet = sheetOptional.get().openStream()) {
                    var iterator = sheet.iterator();
                    while (iterator.hasNext()) {
                        var source = iterator.next();
                        var row = new ArrayList<String>(source.getCellCount());
                        // Empty cells and values that are neither strings nor numbers become "".
                        // Numbers use their toString form.
                        for (int column = 0; column < source.getCellCount(); column++) {
                            Cell cell = source.getCell(column);
                            var value = cell == null ? null : cell.getValue();
                            row.add(value instanceof String || value instanceof Number ? value.toString() : "");
                        }
                        consumer.accept(row);
                    }
                }
            }
        }
        } catch (UncheckedIOException e) {
            throw e.getCause();
        } catch (CancellationException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new IOException("Unable to read " + file.getName() + ": " + e.getMessage(), e);
        }
    }
}
