/*
 * Makes every word in a TextView's text tappable by attaching one ClickableWordSpan per word, with
 * words found by a US-English BreakIterator.
 */
package app.dictionary;

import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.text.BreakIterator;
import java.util.Locale;

public class SpanUtils {

    public static ClickableSpan createClickableSpan(String word,
            WordClickListener listener) {
        return new ClickableWordSpan(word, listener);
    }

    public static void linkifyWords(TextView textView,
            WordClickListener listener) {

        String text = textView.getText().toString();

        // init to make links work
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // The TextView must already hold Spannable text, because spans are added to it in place.
        Spannable spannable = (Spannable) textView.getText();

        int start = 0;
        int end = 0;

        BreakIterator boundary = BreakIterator
                .getWordInstance(Locale.US);

        boundary.setText(text);
        start = boundary.first();

        // A value of -1 is BreakIterator.DONE. Only segments that start with a letter or digit get
        // a span; spaces and punctuation do not, so "Hi, you" links "Hi" and "you" only. Empty
        // text stops at the first next().
        while (end != -1) {

            end = boundary.next();
            if (end == -1) {
                break;
            }
            String word = text.substring(start, end);
            if (Character.isLetterOrDigit(word.charAt(0))) {
                // make clickable span
                ClickableSpan clickableSpan = SpanUtils
                        .createClickableSpan(word, listener);

                spannable.setSpan(clickableSpan, start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            start = end;
        }
    }

}
