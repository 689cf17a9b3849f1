/*
 * The ways a nonword is made from a source word.
 */
package pseudo;

/// How units of a source word are changed to make a nonword.
enum CreationType { SUBSTITUTION, DELETION, TRANSPOSITION }
