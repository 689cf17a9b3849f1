/*
 * One word of a word list together with its frequency.
 */
package pseudo;

/// A word and its frequency.
record StrElement(String word, double frequency) {}
