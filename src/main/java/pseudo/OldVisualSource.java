/*
 * Where visual OLD statistics take their similarity from.
 */
package pseudo;

/// The visual OLD source setting.
enum OldVisualSource {
    NONE;

    /** The source stored under this name, NONE when none is. */
    static OldVisualSource fromStored(String stored) {
        for (OldVisualSource source : values()) {
            if (source.name().equals(stored)) {
                return source;
            }
        }
        return NONE;
    }
}
