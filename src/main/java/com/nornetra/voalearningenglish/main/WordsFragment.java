/*
 * Lists the words saved under the stored "f_word" list in a RecyclerView, with an adaptive banner
 * ad above or below it. onCreateView posts the ad load to run after layout, then loads words
 * synchronously from local storage; pull-to-refresh reloads them. The pause, resume and destroy
 * callbacks forward to the AdView once it exists.
 */
package com.nornetra.voalearningenglish.main;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.WordListAdapter;
import app.util.AppUtils;
import com.nornetra.voalearningenglish.R;
import com.google.android.gms.ads.AdRequest;
import ads.banner.AdSize;
import com.google.android.gms.ads.AdView;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

public class WordsFragment  extends Fragment {

    /**
     * Created in loadBannerAd. It stays null until then, so each lifecycle callback checks for
     * null.
     */
    private AdView adView;
    private FrameLayout adContainer;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Made once per fragment instance, so the words survive view recreation and onCreateView
     * reloads only when the list is empty.
     */
    private List<String> words;
    private ProgressBar progressBar;
    private Activity activity;
    private TextView emptyView;
    private WordListAdapter mAdapter;

    public WordsFragment(){
        words = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_words, container, false);

        activity = getActivity();

        try{
            adContainer = rootView.findViewById(R.id.ad_view_container);
            // Posting to the container delays the load until it has been laid out, so buildAdSize
            // can read a real width.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });
        }catch (NullPointerException | IllegalStateException ex){
            // A missing view or detached fragment is only logged; the word list still loads.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.e(WordsFragment.class.getSimpleName(), String.valueOf(ex.getMessage()));
            }
        }

        emptyView = rootView.findViewById(R.id.empty_view);
        progressBar = rootView.findViewById(R.id.progress_view);
        progressBar.setVisibility(View.VISIBLE);

        swipeRefreshLayout =  rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    loadWords("refresh");
                }catch (ParseException e){
                    e.printStackTrace();
                }

            }
        }
        );

        RecyclerView recyclerView = swipeRefreshLayout.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());

        recyclerView.setLayoutManager(layoutManager);

        // On the first view mAdapter is still null here, so populateWords skips the notify. The
        // adapter created below then reads the already filled list.
        if(words.isEmpty()){
            try {
                loadWords("init");
            }catch (ParseException e){
                e.printStackTrace();
            }

        }else{
            progressBar.setVisibility(View.GONE);
        }


        // specify an adapter
        mAdapter = new WordListAdapter(words, recyclerView, activity);
        recyclerView.setAdapter(mAdapter);


        return rootView;
    }

    /**
     * A refresh replaces the list, while "init" appends to it, which is the same as replacing
     * because init runs only on an empty list. For an empty input the list is left unchanged and
     * the empty view is shown.
     */
    private void populateWords(List<String> word_objects, String method) {
        // if found the objects then populate it into list view
        if(word_objects.size()>0){
            if(method.equals("refresh")){
                words.clear();
            }
            words.addAll(word_objects);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            emptyView.setVisibility(View.GONE);

        }else {
            emptyView.setVisibility(View.VISIBLE);
        }

        if(method.equals("init")){
            progressBar.setVisibility(View.GONE);
        }

        if(method.equals("refresh")) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Reads the stored "f_word" list and passes it on directly, so the words are ready before this
     * method returns.
     */
    private void loadWords(String method) throws ParseException {
        List<String> wordlist = AppUtils.getStoredList(activity, "f_word");

        populateWords(wordlist, method);
    }

    /**
     * Determine the screen width (less decorations) to use for the ad width.
     * If the ad hasn't been laid out, default to the full screen width.
     */
    private AdSize buildAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The pixel width is converted to dp for AdSize. For example, 1080 px at density 2.75
        // gives 392.7, truncated to 392.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Creates a fresh AdView, replaces anything already in the container with it, and sets the
     * size before loadAd, since the ad needs a size before it can load. A null view or an illegal
     * state, such as a detached fragment, is logged and no ad is shown.
     */
    private void loadBannerAd() {
        try{
            adView = new AdView(activity);
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            adContainer.removeAllViews();
            adContainer.addView(adView);

            AdSize adSize = buildAdSize();
            adView.setAdSize(adSize);


            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);



        }catch (NullPointerException | IllegalStateException ex){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                Log.e(WordsFragment.class.getSimpleName(), String.valueOf(ex.getMessage()));
            }
        }
    }
}
