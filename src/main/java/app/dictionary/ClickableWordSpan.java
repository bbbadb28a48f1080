/*
 * A clickable span for one word that reports taps to a WordClickListener and briefly flashes a
 * background highlight. A tap sets a flag and redraws the view. updateDrawState paints the
 * highlight once and clears the flag, and a delayed task redraws again after 500 ms so the
 * highlight disappears.
 */
package app.dictionary;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class ClickableWordSpan extends ClickableSpan {

    final String word;
    final WordClickListener listener;
    boolean highlighted = false;

    ClickableWordSpan(String word,
            WordClickListener listener) {
        this.word = word;
        this.listener = listener;
    }

    ResetHighlightTask resetTask = new ResetHighlightTask();

    @Override
    public void onClick(View widget) {
        System.out.println(word);
        listener.onWordClick(word);
        highlighted = true;
        widget.invalidate();
        // Cancels any reset still pending from an earlier tap, so rapid taps leave only one reset
        // queued.
        widget.removeCallbacks(resetTask);
        resetTask.setView(widget);
        widget.postDelayed(resetTask, 500);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Words keep their normal look, without the underline links usually get.
        ds.setUnderlineText(false);

        if (highlighted) {
            ds.bgColor = Color.parseColor("#a8d1ff");
            highlighted = false;
        }
    }

    class ResetHighlightTask implements Runnable {
        private View view;

        public void setView(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            highlighted = false;
            if (view != null) {
                view.invalidate();
            }
        }
    }
}
