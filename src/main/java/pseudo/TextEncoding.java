/*
 * Opens text input in the right encoding and records, per thread, which encoding the readers
 * opened inside a tracking scope used.
 */
package pseudo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/// Encoding detection for text files.
final class TextEncoding {
    private TextEncoding() {}

    /** The code page assumed for bytes that are not UTF-8 and carry no byte-order mark. */
    static final Charset LEGACY = Charset.forName("windows-1252");

    /** The encoding recorded so far in this thread's innermost open scope; null outside scopes. */
    private static final ThreadLocal<InputEncoding[]> TRACKED = new ThreadLocal<>();

    /** Tracks the encodings used by readers opened on this thread until closed. */
    interface Scope extends AutoCloseable {
        InputEncoding encoding();

        @Override
        void close();
    }

    /**
     * Reads the whole input and returns a reader over it: a byte-order mark wins (and is skipped),
     * then the chosen encoding when it is not empty, then UTF-8 when every byte sequence decodes
     * as UTF-8, else the legacy code page. Read failures arrive as UncheckedIOException.
     */
    static BufferedReader reader(InputStream input, String encoding) {
        byte[] bytes;
        try (input) {
            bytes = input.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        int skip = 0;
        Charset charset;
        if (startsWith(bytes, 0xEF, 0xBB, 0xBF)) {
            charset = StandardCharsets.UTF_8;
            skip = 3;
        } else if (startsWith(bytes, 0xFF, 0xFE)) {
            charset = StandardCharsets.UTF_16LE;
            skip = 2;
        } else if (startsWith(bytes, 0xFE, 0xFF)) {
            charset = StandardCharsets.UTF_16BE;
            skip = 2;
        } else if (encoding != null && !encoding.isEmpty()) {
            charset = Charset.forName(encoding);
        } else {
            charset = decodes(bytes) ? StandardCharsets.UTF_8 : LEGACY;
        }
        record(charset);
        return new BufferedReader(new InputStreamReader(
                new ByteArrayInputStream(bytes, skip, bytes.length - skip), charset));
    }

    private static boolean startsWith(byte[] bytes, int... mark) {
        if (bytes.length < mark.length) {
            return false;
        }
        for (int i = 0; i < mark.length; i++) {
            if ((bytes[i] & 0xFF) != mark[i]) {
                return false;
            }
        }
        return true;
    }

    private static boolean decodes(byte[] bytes) {
        try {
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }

    /** Adds the charset a reader used to this thread's open scope: UTF-* is Unicode. */
    static void record(Charset charset) {
        InputEncoding[] tracked = TRACKED.get();
        if (tracked != null) {
            tracked[0] = tracked[0].merge(charset.name().startsWith("UTF-")
                    ? InputEncoding.UNICODE : InputEncoding.LEGACY);
        }
    }

    /**
     * Opens a scope on this thread; closing it restores the enclosing scope, which then also
     * holds what this one recorded.
     */
    static Scope track() {
        InputEncoding[] outer = TRACKED.get();
        InputEncoding[] tracked = {InputEncoding.NONE};
        TRACKED.set(tracked);
        return new Scope() {
            public InputEncoding encoding() {
                return tracked[0];
            }

            public void close() {
                if (outer == null) {
                    TRACKED.remove();
                } else {
                    outer[0] = outer[0].merge(tracked[0]);
                    TRACKED.set(outer);
                }
            }
        };
    }
}
