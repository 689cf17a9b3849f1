/*
 * What kind of encoding the words of a list came in.
 */
package pseudo;

/// The input encoding of a word list: none yet, Unicode, or a legacy code page.
enum InputEncoding {
    NONE, UNICODE, LEGACY;

    InputEncoding merge(InputEncoding other) {
        if (this == NONE) {
            return other;
        }
        return other == NONE || other == this ? this : UNICODE;
    }
}
