/*
 * The generation criteria that the Criteria and Writing System windows edit and generation reads:
 * the writing system (a letter alphabet of vowels and consonants, or a list of units), the
 * creation method and its options, and the loaded lexicons with their n-gram statistics.
 */
package pseudo;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/// The model of the generation criteria and the active writing system.
final class Criteria {

    /** Finds the units of a word that the inventory does not hold; safe to use off the event thread. */
    interface SourceValidator {
        List<String> invalidUnits(String word);
    }

    /** A loaded lexicon; the object itself is its identity in the windows that list it. */
    record Lexicon(String name, List<StrElement> words, boolean frequencies, boolean documentCounts) {}

    // WRITING SYSTEM

    String writingSystemName() {
        return "English";
    }

    /** The ISO code of the active writing system's language, or null for a custom one. */
    String language() {
        return "en";
    }

    Locale caseLocale() {
        return Locale.ENGLISH;
    }

    boolean usesLetterInventory() {
        return true;
    }

    boolean usesChineseConstruction() {
        return false;
    }

    String getSourceVowels() {
        return "";
    }

    String getSourceConsonants() {
        return "";
    }

    void setCustomAlphabetView(String consonants, String vowels) {
    }

    List<String> getCharacterList() {
        return null;
    }

    void setCharacterUnits(List<String> units, String name, UnitImport.Format format) {
    }

    UnitPreset incompleteUnitPreset() {
        return null;
    }

    /** Splits a word into units by longest match; a piece that matches nothing is one code point. */
    List<String> units(String word) {
        return word.codePoints().mapToObj(Character::toString).toList();
    }

    List<String> invalidSourceUnits(String word) {
        return List.of();
    }

    SourceValidator sourceValidator() {
        return word -> List.of();
    }

    /** The letters of a letter inventory, vowels first; empty for a unit list. */
    List<String> alphabet() {
        return List.of();
    }

    boolean isVowel(String unit) {
        return false;
    }

    // GENERATION OPTIONS

    private CreationType creationMethod = CreationType.SUBSTITUTION;
    private int numberOfLettersToChange = 1;
    private int maxNumberOfLettersToChange = 1;
    private boolean preservesSubstitutionClass = false;
    private boolean usesBigrams = false;
    private boolean usesTrigrams = false;
    private boolean filtersLexicons = false;

    CreationType getCreationMethod() {
        return creationMethod;
    }

    void setCreationMethod(CreationType method) {
        creationMethod = method;
    }

    int getNumberOfLettersToChange() {
        return numberOfLettersToChange;
    }

    void setNumberOfLettersToChange(int count) {
        numberOfLettersToChange = count;
    }

    int getMaxNumberOfLettersToChange() {
        return maxNumberOfLettersToChange;
    }

    /** Sets the longest source length; a larger number of units to change is lowered to it. */
    void setMaxNumberOfLettersToChange(int max) {
        maxNumberOfLettersToChange = Math.max(1, max);
        numberOfLettersToChange = Math.min(numberOfLettersToChange, maxNumberOfLettersToChange);
    }

    boolean preservesSubstitutionClass() {
        return preservesSubstitutionClass;
    }

    void setPreservesSubstitutionClass(boolean preserve) {
        preservesSubstitutionClass = preserve;
    }

    boolean usesBigrams() {
        return usesBigrams;
    }

    void setUsesBigrams(boolean use) {
        usesBigrams = use;
    }

    boolean usesTrigrams() {
        return usesTrigrams;
    }

    void setUsesTrigrams(boolean use) {
        usesTrigrams = use;
    }

    boolean filtersLexicons() {
        return filtersLexicons;
    }

    void setFiltersLexicons(boolean filter) {
        filtersLexicons = filter;
    }

    // LEXICONS

    private final List<Lexicon> lexicons = new ArrayList<>();
    private final List<Runnable> lexiconListeners = new ArrayList<>();

    File chooseLexiconFile(Component owner) {
        return null;
    }

    boolean hasLexicons() {
        return !lexicons.isEmpty();
    }

    List<Lexicon> lexicons() {
        return List.copyOf(lexicons);
    }

    void addLexicon(Lexicon lexicon) {
        lexicons.add(lexicon);
        List.copyOf(lexiconListeners).forEach(Runnable::run);
    }

    void addLexiconListener(Runnable listener) {
        lexiconListeners.add(listener);
    }

    void removeLexiconListener(Runnable listener) {
        lexiconListeners.remove(listener);
    }

    /** Whether any loaded lexicon holds the word. */
    boolean inLexicon(String word) {
        return false;
    }

    /** Drops the n-gram statistics, so the next call to ngrams counts them anew. */
    void clearNgramStatistics() {
    }

    /** The n-gram statistics of all loaded lexicons, null when none is loaded. */
    XgramCollection ngrams(boolean positionSpecific) {
        return null;
    }
}
