/*
 * The export encoding setting: a charset name, or the default setting that writes in the
 * encoding the words came in.
 */
package pseudo;

/// The export encoding setting.
final class ExportEncoding {
    private ExportEncoding() {}

    /** The setting that means "the same encoding as the input". */
    static String defaultSetting() {
        return "Same as input";
    }
}
