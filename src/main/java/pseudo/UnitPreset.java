/*
 * A built-in writing system whose inventory is a list of units rather than an alphabet.
 */
package pseudo;

import java.util.List;

/// A named unit inventory; a limited one may not hold every unit of its language.
record UnitPreset(String name, String language, List<String> units, boolean limited) {}
