/*
 * Runs the app's main screen: a toolbar, a navigation drawer that swaps content fragments, and a
 * search overlay whose queries run against a Parse class and fill a RecyclerView. A drawer tap
 * records the item id, closes the drawer and, 350 ms later through the shared handler,
 * showFragment maps that id to a title, a subtitle and one of the fragments built in the
 * constructor. onCreate must set the content view and support action bar before initDrawer and
 * initSearchView look up views and set titles. Submitted search text goes to loadSearchResults,
 * whose asynchronous callback fills or clears the adapter.
 */
package com.nornetra.voalearningenglish.main;

import android.animation.Animator;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetra.voalearningenglish.R;
import com.google.android.material.navigation.NavigationView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.cryse.widget.persistentsearch.PersistentSearchView;

import app.adapter.SearchResultAdapter;
import app.util.AppUtils;
import app.util.FadeAnimatorListener;

public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Request code passed to the voice delegate; onActivityResult reads speech matches only for
	 * results carrying this code together with RESULT_OK.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1023;
	private PersistentSearchView searchView;
	private View searchTintView;
	private MenuItem searchMenuItem;
	private RecyclerView searchResultList;
	private SearchResultAdapter searchResultAdapter;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private Toolbar toolbar;
	private NavigationView navigationView;
	/**
	 * Covers all thirteen section ids and is built once, so each trip back to Home replaces the
	 * same instance into the container instead of creating a new one.
	 */
	private final TestSectionFragment homeFragment;

	private final DownloadsFragment downloadsFragment;
	private final FavoritesFragment favoritesFragment;
	private final PlaylistFragment playlistFragment;
	private final WordsFragment wordsBookmarkFragment;
	/**
	 * Created in the constructor with no Looper argument, so it posts to the looper of the thread
	 * that constructs the activity; it carries the delayed fragment switches.
	 */
	private final Handler handler;
	/**
	 * Stays -1 until a drawer item is chosen or a saved value is restored; the delayed runnable
	 * reads it when it runs, so if two taps arrive within 350 ms both runnables show the later
	 * choice.
	 */
	private int selectedNavItemId;

	/**
	 * Each section fragment below filters on a single section id set in the constructor.
	 */
	TestSectionFragment

			americaFragment;
	TestSectionFragment
			worldFragment;
	TestSectionFragment
			educationFragment;
	TestSectionFragment
			americanStoriesFragment;
	TestSectionFragment
			healthLifestyleFragment;
	TestSectionFragment
			scienceTechnologyFragment;
	TestSectionFragment
			historyFragment;
	TestSectionFragment
			englishInAMinuteFragment;
	TestSectionFragment
			wordsNewsFragment;
	TestSectionFragment
			learningEnglishTvFragment;
	TestSectionFragment
			entertainmentFragment;
	TestSectionFragment
			everydayGrammarFragment;
	TestSectionFragment
			everydayGrammarTvFragment;







	/**
	 * Builds every fragment eagerly, before onCreate, so navigation always reuses these instances;
	 * section ids are strings, not ints.
	 */
	public MainActivity() {
		/*
		1-> America
		2-> World
		3-> Education
		4-> American Stories
		5-> Health - Lifestyle
		6-> Science - Technology
		7-> History
		8-> English in a Minute
		9-> Words News
		10-> Learning English TV
		11-> Entertainment
		12-> Everyday Grammar
		13-> Everyday Grammar TV

		 */
		homeFragment = TestSectionFragment.newInstance(new ArrayList<String>(Arrays.asList( "1", "2","3",
				"4", "5",
				"6","7","8","9",
				"10", "11",
				"12","13"))); //Home fragment obj

		downloadsFragment = new DownloadsFragment();
		favoritesFragment = new FavoritesFragment();
		playlistFragment = new PlaylistFragment();
		wordsBookmarkFragment = new WordsFragment();
		handler = new Handler();
		selectedNavItemId = -1;

		americaFragment = TestSectionFragment.newInstance(new ArrayList<String>(Arrays.asList( "1"))); //America fragment obj
		worldFragment = TestSectionFragment.newInstance(new ArrayList<String>(Arrays.asList("2"))); //World fragment obj
		educationFragment = TestSectionFragment.newInstance(new ArrayList<String>(Arrays.asList("3"))); //Education fragment obj
		americanStoriesFragment = TestSectionFragment.newInstance(new ArrayList<String>(Arrays.asList("4"))); //American Stories fragment obj
		healthLifestyleFragment = TestSectionFragment.newInstance(new ArrayList<String>(Arrays.asList("5"))); //Health - Lifestyle fragment obj
		scienceTechnologyFragment = TestSectionFragment.newInstance(new ArrayList<String>(Arrays.asList("6"))); //Science - Technology fragment obj
		historyFragment = TestSectionFragment.newInstance(new ArrayList<String>(Arrays.asList("7"))); //History fragment obj
		englishInAMinuteFragment = TestSectionFragment.newInstance(new ArrayList<String>(Arrays.asList("8"))); //English in a Minute fragment obj
		wordsNewsFragment = TestSectionFragment.newInstance(new ArrayList<String>(Arrays.asList("9"))); //Words News fragment obj
		learningEnglishTvFragment = TestSectionFragment.newInstance(new ArrayList<String>(Arrays.asList("10"))); //Learning English TV fragment obj
		entertainmentFragment = TestSectionFragment.newInstance(new ArrayList<String>(Arrays.asList("11"))); //Entertainment fragment obj
		everydayGrammarFragment = TestSectionFragment.newInstance(new ArrayList<String>(Arrays.asList("12"))); //Everyday Grammar fragment obj
		everydayGrammarTvFragment = TestSectionFragment.newInstance(new ArrayList<String>(Arrays.asList("13"))); //Everyday Grammar TV fragment obj
	}

	/**
	 * Returns a new list of the thirteen section id strings "1" through "13", the same set the
	 * home fragment uses, so search covers every section.
	 */
	private List<String> getSectionIds() {
		List<String> sectionIds = new ArrayList<>();
		sectionIds.add("1");
		sectionIds.add("2");
		sectionIds.add("3");
		sectionIds.add("4");

		sectionIds.add("5");
		sectionIds.add("6");
		sectionIds.add("7");
		sectionIds.add("8");

		sectionIds.add("9");
		sectionIds.add("10");
		sectionIds.add("11");
		sectionIds.add("12");
		sectionIds.add("13");

		return sectionIds;
	}
	/**
	 * Limits search to posts whose post field is "1"; the list is built anew on each call.
	 */
	private List<String> getPostIds() {
		List<String> postIds = new ArrayList<>();
		postIds.add("1");
		return postIds;
	}

	/**
	 * Queries the Parse class Test, newest postedDate first, limited to the listed sections and
	 * posts, matching the text anywhere in title regardless of case. Pattern.quote makes regex
	 * characters literal, so "a.b" matches only "a.b" and never "axb".
	 */
	private void loadSearchResults(final String searchText) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Test");
		query.orderByDescending("postedDate");
		query.whereContainedIn("section", getSectionIds());
		query.whereContainedIn("post", getPostIds());
		query.whereMatches("title", Pattern.quote(searchText), "i");
		// Online the query reads only the network; offline it reads only the local cache, so
		// results may be stale or empty, and the toast warns of this.
		if (AppUtils.isConnected(this)) {
			query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
		} else {
			query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ONLY);
			Toast.makeText(getApplicationContext(), "No Connection Available.", Toast.LENGTH_LONG)
					.show();

		}
		// Runs in the background; a non-empty list replaces the adapter items, an empty list
		// clears them, and an error leaves the current items as they were and only shows a toast.
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> postList, ParseException e) {
				if (e == null) {

					if (postList.size() > 0) {
						searchResultAdapter.replaceItems(postList);
						searchResultAdapter.notifyDataSetChanged();

					} else {
						searchResultAdapter.clearItems();
						Toast.makeText(getApplicationContext(), "No data - try again.",
								Toast.LENGTH_LONG).show();
					}

				} else
					Toast.makeText(getApplicationContext(), "No data", Toast.LENGTH_LONG)
							.show();
			}
		});
	}

	/**
	 * Sets the toolbar title and subtitle for the chosen drawer id and replaces whatever fills
	 * R.id.content. The rate item and unknown ids return before the transaction, so fragment is
	 * never null when replace runs.
	 */
	private void showFragment(int selectedId) {
		FragmentTransaction transaction;
		Fragment fragment = null;
		switch (selectedId) {
			case R.id.nav_home:
				getSupportActionBar().setTitle("Home");
				getSupportActionBar().setSubtitle("Latest stories");
				fragment = homeFragment;
				break;
			case R.id.nav_downloaded:
				getSupportActionBar().setTitle("Downloads");
				getSupportActionBar().setSubtitle("");

				fragment = downloadsFragment;
				break;
			case R.id.nav_favorites:
				getSupportActionBar().setTitle("Favorites");
				getSupportActionBar().setSubtitle("");
				fragment = favoritesFragment;
				break;
			case R.id.nav_playlist:
				getSupportActionBar().setTitle("Playlist");
				getSupportActionBar().setSubtitle("");
				fragment = playlistFragment;
				break;
			case R.id.nav_words:
				getSupportActionBar().setTitle("Words Bookmark");
				getSupportActionBar().setSubtitle("");
				fragment = wordsBookmarkFragment;
				break;
			case R.id.nav_rate:
				// With no app to handle the market scheme, startActivity throws
				// ActivityNotFoundException; catching it turns the tap into a toast rather than a
				// crash.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.nornetra.voalearningenglish"));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), "No app store found.", Toast.LENGTH_LONG).show();
				}
				return;
			//@sub_item.intermediate
			case R.id.sub_nav_m:
				getSupportActionBar().setTitle("America");
				getSupportActionBar().setSubtitle("Intermediate Level");
				fragment = americaFragment;
				break;
			case R.id.sub_nav_w:
				getSupportActionBar().setTitle("World");
				getSupportActionBar().setSubtitle("Intermediate Level");
				fragment = worldFragment;
				break;
			case R.id.sub_nav_e:
				getSupportActionBar().setTitle("Education");
				getSupportActionBar().setSubtitle("Intermediate Level");
				fragment = educationFragment;
				break;
			case R.id.sub_nav_as:
				getSupportActionBar().setTitle("American Stories");
				getSupportActionBar().setSubtitle("Intermediate Level");
				fragment = americanStoriesFragment;
				break;
			case R.id.sub_nav_hl:
				getSupportActionBar().setTitle("Health - Lifestyle");
				getSupportActionBar().setSubtitle("Intermediate Level");
				fragment = healthLifestyleFragment;
				break;
			case R.id.sub_nav_st:
				getSupportActionBar().setTitle("Science - Technology");
				getSupportActionBar().setSubtitle("Intermediate Level");
				fragment = scienceTechnologyFragment;
				break;
			case R.id.sub_nav_h:
				getSupportActionBar().setTitle("History");
				getSupportActionBar().setSubtitle("Intermediate Level");
				fragment = historyFragment;
				break;
			case R.id.sub_nav_em:
				getSupportActionBar().setTitle("English in A Minute");
				getSupportActionBar().setSubtitle("Intermediate Level");
				fragment = englishInAMinuteFragment;
				break;
			case R.id.sub_nav_wn:
				getSupportActionBar().setTitle("Words News");
				getSupportActionBar().setSubtitle("Intermediate Level");
				fragment = wordsNewsFragment;
				break;
			case R.id.sub_nav_lt:
				getSupportActionBar().setTitle("Learning English TV");
				getSupportActionBar().setSubtitle("Intermediate Level");
				fragment = learningEnglishTvFragment;
				break;
			case R.id.sub_nav_i:
				getSupportActionBar().setTitle("Entertainment");
				getSupportActionBar().setSubtitle("Intermediate Level");
				fragment = entertainmentFragment;
				break;
			case R.id.sub_nav_eg:
				getSupportActionBar().setTitle("Everyday Grammar");
				getSupportActionBar().setSubtitle("Intermediate Level");
				fragment = everydayGrammarFragment;
				break;
			case R.id.sub_nav_egt:
				getSupportActionBar().setTitle("Everyday Grammar TV");
				getSupportActionBar().setSubtitle("Intermediate Level");
				fragment = everydayGrammarTvFragment;
				break;

			default: return;
		}

		// replace removes the fragment currently in the container before adding the new one;
		// commit schedules the change rather than running it at once.
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content, fragment);
		transaction.commit();
	}

	/**
	 * toolbar must already be set, since the toggle is built with it. A saved nav id is only
	 * stored here; the home fragment is shown in every case.
	 */
	public void initDrawer(Bundle savedInstanceState) {
		drawerLayout = findViewById(R.id.drawer_layout);
		if (savedInstanceState != null) {
			selectedNavItemId = savedInstanceState.getInt("navItemId");
		}
		navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.open, R.string.close);
		drawerLayout.setDrawerListener(drawerToggle);
		// Called after the listener is set so the toolbar indicator matches the drawer's current
		// open or closed state.
		drawerToggle.syncState();
		showHomeFragment();
		View headerView = getLayoutInflater()
				.inflate(R.layout.nav_header, navigationView, false);
		navigationView.addHeaderView(headerView);
		// A header tap closes the drawer, shows Home after the same 350 ms delay and reinflates
		// the menu from XML, which drops any checked mark.
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				drawerLayout.closeDrawer(androidx.core.view.GravityCompat.START);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showHomeFragment();
					}
				}, 350);
				navigationView.getMenu().clear();
				navigationView.inflateMenu(R.menu.drawer_view);
			}
		});
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		selectedNavItemId = menuItem.getItemId();
		drawerLayout.closeDrawer(androidx.core.view.GravityCompat.START);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showFragment(selectedNavItemId);
			}
		}, 350);
		navigationView.getMenu().clear();
		navigationView.inflateMenu(R.menu.drawer_view);
		navigationView.getMenu().findItem(selectedNavItemId).setChecked(true);
		return true;
	}

	/**
	 * Performs the same steps as the nav_home case of showFragment, but can be called directly
	 * without a drawer id.
	 */
	public void showHomeFragment() {
		getSupportActionBar().setTitle("Home");
		getSupportActionBar().setSubtitle("Latest stories");
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content, homeFragment);
		transaction.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            searchView.a(matches);
        }
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			super.setResult(1);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(androidx.core.view.GravityCompat.START)) {
			drawerLayout.closeDrawer(androidx.core.view.GravityCompat.START);
		} else {
			if (searchView.i()) {
				searchView.g();
			} else {
				if (searchResultList.getVisibility() == View.VISIBLE) {
					searchResultAdapter.clearItems();
					searchResultList.setVisibility(View.GONE);
				} else {
					super.onBackPressed();

				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Call super, set content view, init support Actionbar, drawer, search view and ads
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		initDrawer(savedInstanceState);
		initSearchView();

		// The cast holds only because the application object is a ParseApplication; ads are then
		// set up on it.
		ParseApplication applicationClass = (ParseApplication) getApplicationContext();
		applicationClass.initAds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Stored so onOptionsItemSelected opens search only once this menu has been inflated.
		searchMenuItem = menu.findItem(R.id.action_search);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ParseApplication applicationClass = (ParseApplication) getApplicationContext();
		if (applicationClass.audioPlayerView != null) {
			applicationClass.audioPlayerView.pause();
			applicationClass.audioPlayerView.stop();
		}
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager != null){
			notificationManager.cancelAll();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id){
			case android.R.id.home:
				drawerLayout.openDrawer(androidx.core.view.GravityCompat.START);
				return true;
			case R.id.action_search:
				if (searchMenuItem != null) {
					openSearch();
					return true;
				}
				return false;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("navItemId", selectedNavItemId);
	}
	/**
	 * The voice delegate is attached only when its d() check returns true. searchTintView must be
	 * assigned here before initSearchResults attaches its click listener.
	 */
	public void initSearchView() {
		searchTintView = findViewById(R.id.view_search_tint);
        searchView = findViewById(R.id.searchview);
        org.cryse.widget.persistentsearch.a_2 voiceDelegate = new org.cryse.widget.persistentsearch.a_2(this, VOICE_RECOGNITION_REQUEST_CODE);
        if(voiceDelegate.d()) {
        	searchView.setVoiceRecognitionDelegate(voiceDelegate);
        }
		initSearchResults();
	}

	public void openSearch() {
		// The search action is found by its menu id in the toolbar, so it is there only after
		// onCreateOptionsMenu has run; the search view takes it as its start position.
		View menuItemView = findViewById(R.id.action_search);
		searchView.setStartPositionFromMenuItem(menuItemView);
		searchView.k();
	}

	/**
	 * Starts with an empty adapter list; results show only after b(String) makes the list visible
	 * and starts a query.
	 */
	public void initSearchResults() {
		searchResultList = findViewById(R.id.recyclerview_search_result);
		//setting animator including when inserting, deleting, moving items
		searchResultList.setItemAnimator(new DefaultItemAnimator());
		searchResultList.setLayoutManager(new LinearLayoutManager(this));
		searchResultAdapter = new SearchResultAdapter(new ArrayList<ParseObject>(), this);
		searchResultList.setAdapter(searchResultAdapter);

		searchTintView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchView.e();
			}
		});
		searchView.setHomeButtonListener(new PersistentSearchView.n() {
			@Override
			public void a() {
				Toast.makeText(MainActivity.this, "Menu click", Toast.LENGTH_LONG).show();
			}
		});
		searchView.setSearchListener(new PersistentSearchView.p() {

			@Override
			public void a(String searchString) { }

			// Returns true only when h() returns true, after calling e(); otherwise it returns
			// false.
			@Override
			public boolean a() {
				if (searchView.h()) {
					searchView.e();
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void b() {
				searchResultAdapter.clearItems();
				if(searchResultList.getVisibility() == View.VISIBLE) {
					searchResultList.setVisibility(View.GONE);
				}
			}

			@Override
			public void b(String query) {
				searchResultList.setVisibility(View.VISIBLE);
				loadSearchResults(query);
			}

			@Override
			public void c() {
				searchTintView.animate().alpha(0).setDuration(300).setListener(new FadeAnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						searchTintView.setVisibility(View.GONE);
					}
				}).start();
			}

			@Override
			public void d() {
				searchTintView.setVisibility(View.VISIBLE);
				searchTintView.animate().alpha(1.0f).setDuration(300).setListener(new FadeAnimatorListener()).start();
			}
		});
	}
}
