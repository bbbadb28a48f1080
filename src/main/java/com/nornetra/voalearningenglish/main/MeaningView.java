package com.nornetra.voalearningenglish.main;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetra.voalearningenglish.R;

import d.b.d.a_2;
import d.b.d.b_2;
import d.b.d.e_2;

import java.util.ArrayList;
import java.util.List;

public class MeaningView extends LinearLayout {
    List<String> shownMeanings = new ArrayList<String>();

    public MeaningView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.row_meaning, this, true);
    }

    public void bindMeaning(e_2 definition, b_2 subMeaningsList) {
        if (definition != null) {
            ((TextView) findViewById(R.id.mainMeaning)).setText(definition.a("text").e());
        } else {
            findViewById(R.id.mainMeaningwrapper).setVisibility(View.GONE);
        }

        LinearLayout subMeanings = (LinearLayout) findViewById(R.id.subMeanings);
        if (subMeaningsList != null) {
            a_2 meaningList = subMeaningsList.a();

            for (int i = 0; i < meaningList.size(); i++) {
                if(meaningList.get(i)!=null){
                    e_2 subMeaningItem = meaningList.get(i).b();
                    TextView subView = new TextView(this.getContext());
                    subView.setBackgroundResource(R.drawable.border_bottom);

                    if (shownMeanings == null || !shownMeanings.contains(subMeaningItem.a("text").e())) {
                        shownMeanings.add(subMeaningItem.a("text").e());
                        subView.setText(Html.fromHtml(subMeaningItem.a("text").e()));
                        subMeanings.addView(subView);
                    }


                }

            }
        }
    }

}
