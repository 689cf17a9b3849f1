/*
 * The export encoding setting: a charset name, or the default setting that writes in the
 * encoding the words came in.
 */
package pseudo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/// The export encoding setting.
final class ExportEncoding {
    private ExportEncoding() {}

    /** The setting that means "the same encoding as the input". */
    static String defaultSetting() {
        return "Same as input";
    }

    /**
     * The charset to write with: the named one, or for the default setting a legacy code page
     * when the words came in one, else UTF-8.
     */
    static Charset charset(String setting, InputEncoding input) {
        if (!setting.equals(defaultSetting())) {
            return Charset.forName(setting);
        }
        return input == InputEncoding.LEGACY ? Charset.forName("windows-1252") : StandardCharsets.UTF_8;
    }
}
