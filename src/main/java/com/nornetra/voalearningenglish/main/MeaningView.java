/*
 * Inflates the meaning row layout and fills it from Gson JSON: the main definition's "text" goes
 * into one TextView, and each sub-meaning becomes an added TextView that renders its text as HTML.
 * Sub-meanings are de-duplicated against every text this view has already shown.
 */
package com.nornetra.voalearningenglish.main;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetra.voalearningenglish.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MeaningView extends LinearLayout {
    /**
     * Raw sub-meaning texts already added, kept for the life of the view, so repeated bindMeaning
     * calls never add the same text twice.
     */
    List<String> shownMeanings = new ArrayList<String>();

    public MeaningView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.row_meaning, this, true);
    }

    public void bindMeaning(JsonObject definition, JsonElement subMeaningsList) {
        // With no definition, the whole main-meaning wrapper is hidden instead of showing an empty
        // line.
        if (definition != null) {
            ((TextView) findViewById(R.id.mainMeaning)).setText(definition.get("text").getAsString());
        } else {
            findViewById(R.id.mainMeaningwrapper).setVisibility(View.GONE);
        }

        LinearLayout subMeanings = (LinearLayout) findViewById(R.id.subMeanings);
        if (subMeaningsList != null) {
            JsonArray meaningList = subMeaningsList.getAsJsonArray();

            for (int i = 0; i < meaningList.size(); i++) {
                if(meaningList.get(i)!=null){
                    JsonObject subMeaningItem = meaningList.get(i).getAsJsonObject();
                    TextView subView = new TextView(this.getContext());
                    subView.setBackgroundResource(R.drawable.border_bottom);

                    // The comparison uses the raw string before HTML parsing. For example, items
                    // "a", "b", "a" add two rows, and a later call containing "b" adds none. The
                    // TextView built above is simply dropped when it is skipped.
                    if (shownMeanings == null || !shownMeanings.contains(subMeaningItem.get("text").getAsString())) {
                        shownMeanings.add(subMeaningItem.get("text").getAsString());
                        subView.setText(Html.fromHtml(subMeaningItem.get("text").getAsString()));
                        subMeanings.addView(subView);
                    }


                }

            }
        }
    }

}
