/*
 * Word normalization and the source file types that the main window accepts.
 */
package pseudo;

import java.io.File;
import java.text.Normalizer;

/// Helpers for words and source files.
final class TextFiles {
    private TextFiles() {}

    /** Strips surrounding white space and puts the word in Unicode normalization form C. */
    static String normalizeWord(String word) {
        return Normalizer.normalize(word.strip(), Normalizer.Form.NFC);
    }

    /** Readable .txt, .csv and .xlsx files. */
    static boolean supportedSourceFile(File file) {
        return LexiconTableImport.supported(file);
    }
}
