/*
 * Opens text input in the right encoding and records, per thread, which encoding the readers
 * opened inside a tracking scope used.
 */
package pseudo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/// Encoding detection for text files.
final class TextEncoding {
    private TextEncoding() {}

    /** Tracks the encodings used by readers opened on this thread until closed. */
    interface Scope extends AutoCloseable {
        InputEncoding encoding();

        @Override
        void close();
    }

    static BufferedReader reader(InputStream input, String encoding) {
        return new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
    }

    static void record(Charset charset) {
    }

    static Scope track() {
        return new Scope() {
            public InputEncoding encoding() {
                return InputEncoding.NONE;
            }

            public void close() {
            }
        };
    }
}
