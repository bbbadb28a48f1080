/*
 * Lists the user's favorite items. Titles kept as keys in the "f_favorites" preference file are
 * matched against the "Test" class in a background Parse query, newest postedDate first, limited
 * to posts from AppUtils.getPosts(). The flow is the same as in DownloadsFragment: onCreateView
 * posts the banner load, starts an "init" load only when the retained list is empty, and binds
 * pull-to-refresh to a "refresh" load. It differs in the preference file, the adapter's third
 * argument and the order in which views are looked up. No item click listener is registered on the
 * list here.
 */
package com.nornetra.voalearningenglish.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nornetra.voalearningenglish.R;
import com.google.android.gms.ads.AdRequest;
import ads.banner.AdSize;
import com.google.android.gms.ads.AdView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.adapter.DownloadAdapter;
import app.util.AppUtils;

public class FavoritesFragment extends Fragment {
    /**
     * Shared with DownloadAdapter by reference and created once in the constructor, so rows
     * survive the fragment's view being rebuilt.
     */
    private List<ParseObject> items;
    private Context context;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private TextView emptyView;
    private ListView listView;
    private DownloadAdapter adapter;
    private AdView adView;
    private FrameLayout adContainer;
    /**
     * True only after a successful callback; checked just after the query is started, when the
     * callback has not yet run.
     */
    private Boolean loaded = false;

    public FavoritesFragment() {
        items = new ArrayList<>();
    }

    /**
     * Accepts "init" or "refresh"; the mode decides whether existing rows are cleared before new
     * ones are added and whether the swipe spinner is stopped.
     */
    private void loadFavorites(final String mode) {
        loaded = false;
        if (!AppUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.str_connection, Toast.LENGTH_LONG).show();
        }

        // Each key of the preference file is taken as a favorite title; the stored values are only
        // logged.
        SharedPreferences pref = context.getSharedPreferences("f_favorites", Context.MODE_PRIVATE);
        Map<String, ?> keys = pref.getAll();
        List<String> favorites = new ArrayList<>();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            Log.d("map values", entry.getKey() + ": " +
                    entry.getValue().toString());
            favorites.add(entry.getKey());
        }

        // Connectivity picks the cache policy: network only when connected, otherwise Parse's
        // local cache only, which holds whatever earlier online queries saved.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Test");
        if (AppUtils.isConnected(getActivity())) {
            query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        } else {
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ONLY);
            Toast.makeText(getActivity(), "No Connection Available.", Toast.LENGTH_LONG).show();
        }
        // Both containment filters apply together: the title must be a saved favorite and post
        // must be in the list from AppUtils.getPosts().
        query.whereContainedIn("title", favorites);
        query.orderByDescending("postedDate");
        query.whereContainedIn("post", AppUtils.getPosts());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> resultedList, ParseException e) {
                if (e == null) {
                    loaded = true;
                    if (resultedList.size() > 0) {
                        // Without the clear on refresh, the same rows would be appended a second
                        // time.
                        if (mode.equals("refresh"))
                            items.clear();
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        items.addAll(resultedList);
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    } else {
                        // No matches empties the list and shows the empty view in place of the
                        // list view.
                        items.clear();
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (mode.equals("init")) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (mode.equals("refresh")) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    // Errors keep the current rows and only stop the progress indicators.
                    Log.d("Test", "Error: " + e.getMessage());
                    Toast.makeText(context, "Error updating data - please make sure you have internet connection", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // loaded is still false at this point because the callback comes later, so an offline
        // refresh stops its spinner straight away.
        if (!AppUtils.isConnected(getActivity())) {
            if (!loaded && mode.equals("refresh")) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Gets the banner width in dp from the container, or from the full screen width before layout.
     * Example: 720 px at density 2.0 gives 360 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Creates a fresh AdView, swaps it into the container and requests an ad sized from the
     * container width; any failure is logged and ignored.
     */
    private void loadAd() {
        try {
            adView = new AdView(context);
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            adContainer.removeAllViews();
            adContainer.addView(adView);

            AdSize adSize = getAdSize();

            // Set the adView's size.
            adView.setAdSize(adSize);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (IllegalStateException | NullPointerException er) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.e(FavoritesFragment.class.getSimpleName(), String.valueOf(er.getMessage()));
            }
        }
    }

    @Override
    public void onDestroy() {
        // adView is null until the posted loadAd has run, so lifecycle calls are forwarded only
        // after that.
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
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download,
                container, false);
        // Set before anything else here, because loadFavorites and the adapter read it.
        context = getActivity();
        try {
            adContainer = rootView.findViewById(R.id.ad_view_container);

            // Since we're loading the banner based on the adContainers size, we need to wait until this
            // view is laid out before we can get the width.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            });
        } catch (IllegalStateException | NullPointerException er) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.e(FavoritesFragment.class.getSimpleName(), String.valueOf(er.getMessage()));
            }
        }

        progressBar = rootView.findViewById(R.id.progress_view);
        emptyView = rootView.findViewById(R.id.empty_view);
        // The swipe layout is found before the first load, so the callback's swipeRefreshLayout
        // calls always have a view to act on.
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.s1,
                R.color.s2, R.color.s3, R.color.s4);
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        loadFavorites("refresh");
                    }
                });
        listView = rootView.findViewById(R.id.listView);
        // A retained, non-empty list is shown without querying; otherwise the "init" load runs,
        // and its callback fills the adapter created below.
        if (items.isEmpty()) {
            loadFavorites("init");
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // The third argument is 2 here, while DownloadsFragment passes 1 to the same adapter.
        adapter = new DownloadAdapter(items, context, 2);
        listView.setAdapter(adapter);
        return rootView;
    }
}
