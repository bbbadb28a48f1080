/*
 * Subclass whose factory puts a list of section names into the "sections" argument that
 * TestListFragment reads.
 */
package com.nornetra.voalearningenglish.main;

import android.os.Bundle;

import java.util.ArrayList;

public class TestSectionFragment extends TestListFragment {
    public static TestSectionFragment newInstance(ArrayList<String> title) {
        TestSectionFragment f = new TestSectionFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("sections", title);
        f.setArguments(args);
        return f;
    }
}
