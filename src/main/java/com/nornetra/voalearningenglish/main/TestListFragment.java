/*
 * Shows a paged, pull-to-refresh list of "Test" objects whose section is in the "sections"
 * argument. Objects are fetched 25 at a time from Parse, newest postedDate first, into a
 * RecyclerView backed by AudioListAdapter. Three modes share one load method: "init" for the first
 * page, started 100 ms after the view is created; "refresh" from the swipe gesture after page is
 * reset to 0; and "more" from the adapter's load-more callback. A load-more first appends a null
 * placeholder row. Each result path removes it and calls resetLoadMore so the adapter can ask
 * again. page counts loaded pages and sets the query skip.
 */
package com.nornetra.voalearningenglish.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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

import app.adapter.AudioListAdapter;
import app.util.AppUtils;

public class TestListFragment extends Fragment {
    /**
     * Shared with AudioListAdapter; a null entry at the end is the loading placeholder added by
     * onLoadMore.
     */
    private List<ParseObject> items;
    private Context context;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    /**
     * Filled from the "sections" argument in onCreateView and used as the section filter of every
     * query.
     */
    private ArrayList<String> sections;
    private AudioListAdapter adapter;
    /**
     * Zero-based index of the next page to fetch; it advances only after a non-empty successful
     * result and is reset to 0 before a refresh.
     */
    private int page = 0;
    private AdView adView;
    private FrameLayout adContainer;
    /**
     * Created in onCreateView and used to delay each load-more query by 200 ms.
     */
    private Handler handler;
    private Boolean loaded = false;

    public TestListFragment() {
        items = new ArrayList<>();
    }

    /**
     * mode is "init", "refresh" or "more". Refresh clears the rows before adding the first page.
     * More swaps the trailing placeholder for the new rows and calls resetLoadMore instead of
     * notifyDataSetChanged.
     */
    private void loadPosts(final String mode) {
        loaded = false;
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Test");

        if (AppUtils.isConnected(context)) {
            query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        } else {
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ONLY);
            Toast.makeText(context, "No Connection Available.", Toast.LENGTH_LONG).show();
        }
        // Page arithmetic: page 0 skips 0 rows and page 2 skips 50, each returning at most 25.
        query.setSkip(page * 25);
        query.setLimit(25);
        query.orderByDescending("postedDate");
        query.whereContainedIn("section", sections);
        query.whereContainedIn("post", AppUtils.getPosts());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> resultedList, ParseException e) {
                if (e == null) {
                    loaded = true;
                    if (resultedList.size() > 0) {
                        if (mode.equals("refresh"))
                            items.clear();
                        // The placeholder is removed before appending, so new rows follow the last
                        // real row. The size after removal equals the removed row's index: 26 rows
                        // with the null at 25 leave 25 rows and report position 25.
                        if (mode.equals("more") && !items.isEmpty() && items.get(items.size() - 1) == null) {
                            try {
                                items.remove(items.size() - 1);
                                adapter.notifyItemRemoved(items.size());
                            } catch (ArrayIndexOutOfBoundsException ex) {
                                Log.e(getClass().getSimpleName(), ex.getMessage());
                            }
                        }
                        items.addAll(resultedList);
                        if (mode.equals("more")) {
                            adapter.resetLoadMore();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Only a non-empty page advances the counter, so after an empty result the
                        // next load-more asks for the same skip again.
                        page++;
                    } else {
                        // An empty page only drops the placeholder and re-arms load-more; existing
                        // rows stay.
                        if (mode.equals("more") && !items.isEmpty() && items.get(items.size() - 1) == null) {
                            try {
                                items.remove(items.size() - 1);
                                adapter.notifyItemRemoved(items.size());
                                adapter.resetLoadMore();
                            } catch (ArrayIndexOutOfBoundsException ex) {
                                Log.e(getClass().getSimpleName(), ex.getMessage());
                            }
                        }
                    }
                    if (mode.equals("init")) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (mode.equals("refresh")) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    // On error both indicators stop, and any pending placeholder is removed so a
                    // later load-more can be triggered.
                    Log.d("Test", "Error: " + e.getMessage());
                    Toast.makeText(context, "Error updating data - please make sure you have internet connection", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    if (mode.equals("more") && !items.isEmpty() && items.get(items.size() - 1) == null) {
                        items.remove(items.size() - 1);
                        adapter.notifyItemRemoved(items.size());
                        adapter.resetLoadMore();
                    }
                }
            }
        });

        // Runs right after the query is started and before its callback, so loaded is false here.
        // Offline, the placeholder, progress bar and spinner are handled at once. The last row is
        // removed without a null check, since onLoadMore added the placeholder just before this
        // call.
        if (!AppUtils.isConnected(context)) {
            if (!loaded && mode.equals("more")) {
                try {
                    items.remove(items.size() - 1);
                    adapter.notifyItemRemoved(items.size());
                    adapter.resetLoadMore();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Log.e(getClass().getSimpleName(), ex.getMessage());
                }
            }

            if (!loaded && mode.equals("init")) {
                progressBar.setVisibility(View.GONE);
                if (!items.isEmpty()) {
                    Toast.makeText(context, "No Data.", Toast.LENGTH_LONG).show();
                }
            }
            if (!loaded && mode.equals("refresh")) {
                swipeRefreshLayout.setRefreshing(false);
                if (!items.isEmpty()) {
                    Toast.makeText(context, "No Data.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Turns the container width, or the screen width before layout, into dp for the adaptive
     * banner. Example: 1440 px at density 3.5 gives 411 dp.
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
     * Replaces any previous ad view with a new one and requests an ad; errors are only logged.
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
                Log.e(getClass().getSimpleName(), String.valueOf(er.getMessage()));
            }
        }
    }

    @Override
    public void onDestroy() {
        // adView exists only after the posted loadAd has run, hence the null checks in each
        // lifecycle method.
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
    public View onCreateView(final LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test,
                container, false);
        context = getActivity();

        // Created here on the main thread, so the delayed load-more queries run on the same thread
        // as the UI updates.
        handler = new Handler();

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
            // Read inside the try, so a fragment created without arguments logs the error instead
            // of failing here.
            sections = getArguments().getStringArrayList("sections");
        } catch (IllegalStateException | NullPointerException er) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.e(getClass().getSimpleName(), String.valueOf(er.getMessage()));
            }
        }

        progressBar = rootView.findViewById(R.id.progress_view);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.s1,
                R.color.s2, R.color.s3, R.color.s4);
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Resetting first makes the refresh query skip 0 rows; its callback then
                        // moves page to 1.
                        page = 0;
                        loadPosts("refresh");
                    }
                });

        // The RecyclerView is looked up inside the swipe layout that wraps it.
        final RecyclerView recyclerView = swipeRefreshLayout.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Deferring the first load by 100 ms lets onCreateView finish, so adapter is already set
        // when loadPosts runs; retained rows skip the query.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (items.isEmpty()) {
                    loadPosts("init");
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, 100);

        // The adapter gets the RecyclerView as well as the shared items list.
        adapter = new AudioListAdapter(items, recyclerView, context);
        recyclerView.setAdapter(adapter);

        // load more listener
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null row is the loading placeholder, announced at index size - 1; the query
                // starts 200 ms later through the shared handler.
                items.add(null);
                adapter.notifyItemInserted(items.size() - 1);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPosts("more");
                    }
                }, 200);
            }
        });
        return rootView;
    }
}
