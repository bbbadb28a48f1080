// Stand-in for PersistentSearchView (org.cryse.widget.persistentsearch, not served): a small search bar,
// hidden until opened, with a home button, an edit field, a clear button and, when a voice delegate is set,
// a voice button. It reports typing, search (the IME action), clear, open/close of editing and back
// through its listener. Only the members the app calls are here, under the names it calls them.
package org.cryse.widget.persistentsearch;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

public class PersistentSearchView extends LinearLayout {

    /** home button listener */
    public interface n {
        void a();
    }

    /** search listener */
    public interface p {
        /** the text changed */
        void a(String term);

        /** back was pressed while editing; true when handled */
        boolean a();

        /** the search was cleared or closed */
        void b();

        /** search for the query */
        void b(String query);

        /** editing closed */
        void c();

        /** editing opened */
        void d();
    }

    private final EditText editText;
    private final Button voiceButton;
    private a_2 voiceDelegate;
    private n homeListener;
    private p searchListener;
    private boolean editing;

    public PersistentSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);
        Button homeButton = button("Menu");
        homeButton.setOnClickListener(v -> {
            if (homeListener != null) homeListener.a();
        });
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint("Search");
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button clearButton = button("Clear");
        voiceButton = button("Voice");
        voiceButton.setVisibility(GONE);
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                if (searchListener != null) searchListener.a(s.toString());
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            String query = editText.getText().toString();
            e();
            if (searchListener != null && !query.trim().isEmpty()) searchListener.b(query);
            return true;
        });
        editText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) return false;
            if (searchListener == null || !searchListener.a()) g();
            return true;
        });
        clearButton.setOnClickListener(v -> {
            editText.setText("");
            if (searchListener != null) searchListener.b();
        });
        voiceButton.setOnClickListener(v -> voiceDelegate.startListening());
    }

    private Button button(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setAllCaps(false);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void setVoiceRecognitionDelegate(a_2 delegate) {
        voiceDelegate = delegate;
        voiceButton.setVisibility(delegate == null ? GONE : VISIBLE);
    }

    public void setHomeButtonListener(n listener) {
        homeListener = listener;
    }

    public void setSearchListener(p listener) {
        searchListener = listener;
    }

    /** where the bar would open from; this bar opens in place, without an animation */
    public void setStartPositionFromMenuItem(View menuItemView) {
    }

    /** fills the bar with the first voice match */
    public void a(List<String> matches) {
        if (matches == null || matches.isEmpty()) return;
        if (!i()) k();
        editText.setText(matches.get(0));
        editText.setSelection(editText.length());
    }

    /** opens the bar and starts editing */
    public void k() {
        setVisibility(VISIBLE);
        startEditing();
    }

    private void startEditing() {
        editing = true;
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, 0);
        if (searchListener != null) searchListener.d();
    }

    /** stops editing; the bar and its text stay */
    public void e() {
        if (!editing) return;
        editing = false;
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if (searchListener != null) searchListener.c();
    }

    /** closes the bar */
    public void g() {
        e();
        editText.setText("");
        setVisibility(GONE);
        if (searchListener != null) searchListener.b();
    }

    /** whether the text is being edited */
    public boolean h() {
        return editing;
    }

    /** whether the bar is open */
    public boolean i() {
        return getVisibility() == VISIBLE;
    }
}
