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
     * The charset to write with: the named one, or for the default setting the legacy code page
     * that read the words when they came in one (the file encoding setting when it is set, else
     * windows-1252), else UTF-8.
     */
    static Charset charset(String setting, InputEncoding input, String fileEncoding) {
        if (!setting.equals(defaultSetting())) {
            return Charset.forName(setting);
        }
        if (input != InputEncoding.LEGACY) {
            return StandardCharsets.UTF_8;
        }
        return fileEncoding.isEmpty() ? TextEncoding.LEGACY : Charset.forName(fileEncoding);
    }
}
