/*
 * Callback for a tapped word, which receives the word's exact text.
 */
package app.dictionary;

public interface WordClickListener {
    void onWordClick(String word);
}
