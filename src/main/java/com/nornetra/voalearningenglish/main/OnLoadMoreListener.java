/*
 * Callback that TestListFragment gives AudioListAdapter to load the next page.
 */
package com.nornetra.voalearningenglish.main;

public interface OnLoadMoreListener {
    void onLoadMore();
}
