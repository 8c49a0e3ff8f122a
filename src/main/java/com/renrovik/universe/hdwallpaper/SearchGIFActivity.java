/*
 * Searches GIFs by the text in AppConfig.searchText and shows the results in a three-column grid.
 * onCreate wires the views and ActionHelper, then runs a first search. Later searches start when a
 * query is submitted in the toolbar SearchView, which first writes the shared
 * AppConfig.searchText. Each search goes through GifLoadTask, whose callback clears both result
 * lists, refills them and rebuilds the adapter, inserting null placeholders into the displayed
 * list when a native ad flag is set. Tapping an item copies the full result list into
 * AppConfig.categories and opens GIFsDetailsActivity at the matching index.
 */
package com.renrovik.universe.hdwallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import com.renrovik.universe.R;
import com.renrovik.universe.adapter.ImageWallAdapter;
import com.renrovik.universe.callbacks.CountCallback;
import com.renrovik.universe.callbacks.ErrorCallback;
import com.renrovik.universe.callbacks.ItemsCallback;
import com.renrovik.universe.model.WallpaperItem;
import com.renrovik.universe.tasks.GifLoadTask;
import com.renrovik.universe.utils.ActionHelper;
import com.renrovik.universe.utils.AppConfig;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class SearchGIFActivity extends AppCompatActivity {
    Toolbar toolbar;
    ProgressBar progressBar;
    TextView emptyView;
    /**
     * gifs is what the grid shows and may hold null placeholders between results. allGifs holds
     * the same results in the same order without them and is the list handed to the details
     * screen.
     */
    ArrayList<WallpaperItem> gifs, allGifs;
    ImageWallAdapter gifAdapter;
    RecyclerView recyclerView;
    RelativeLayout colorsLayout;
    ActionHelper adHelper;
    GridLayoutManager gridLayoutManager;
    /**
     * Passed to ActionHelper in onCreate; its onError opens the details screen for the given
     * position.
     */
    ErrorCallback itemClickListener;
    GifLoadTask searchTask;
    /**
     * Number of items between placeholders; stays 0 unless a native ad flag sets it in onCreate.
     */
    private int columnCount = 0;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that views inflated for this activity pass
        // through ViewPump's inflation hooks.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The submitted text is kept in AppConfig.searchText, which both the request and the search
     * field read back.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is stored before searching because searchGifs builds its request from
            // AppConfig.searchText, not from this argument.
            AppConfig.searchText = query;
            searchGifs();
            // Returning true tells the SearchView the submit was handled, so it takes no default
            // action of its own.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to the SearchView's default behaviour; no search runs
            // until a submit.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_by_cat);
        // If both ad flags are set, the AdMob branch wins and columnCount comes from pageSize.
        // With neither flag set it stays 0, and the placeholder loop that divides by it is
        // skipped.
        if (AppConfig.isAdmobNativeAd) {
            columnCount = AppConfig.pageSize;
        } else if (AppConfig.isFacebookNativeAd) {
            columnCount = AppConfig.thumbnailSize;
        }
        itemClickListener = new ErrorCallback() {

            @Override
            public void onError(int position, String msg) {
                // gifs may hold null placeholders that allGifs lacks, so a grid position can
                // differ from an index into allGifs. The adapter's indexOfItem receives both, and
                // its result is what is sent as "pos".
                int newpos = gifAdapter.indexOfItem(position, allGifs);
                Intent intent = new Intent(SearchGIFActivity.this, GIFsDetailsActivity.class);
                intent.putExtra("pos", newpos);
                // The details screen gets the list through the shared AppConfig.categories rather
                // than the intent, so the list is replaced with this search's full results just
                // before starting.
                AppConfig.categories.clear();
                AppConfig.categories.addAll(allGifs);
                startActivity(intent);
            }
        };
        // Must be created after itemClickListener, which it receives. It must also exist before
        // searchGifs at the end of onCreate, which calls isNetworkAvailable and buildRequest on
        // it.
        adHelper = new ActionHelper(this, itemClickListener);
        adHelper.configureWindow(getWindow());
        adHelper.decorateWindow(getWindow());
        toolbar = (Toolbar) findViewById(R.id.toolbar_wall_by_cat);
        toolbar.setTitle(getString(R.string.search));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.ll_ad_search);
        adHelper.loadBanner(bannerLayout);
        gifs = new ArrayList<>();
        allGifs = new ArrayList<>();
        progressBar = (ProgressBar) findViewById(R.id.pb_wallcat);
        emptyView = (TextView) findViewById(R.id.tv_empty_wallcat);
        colorsLayout = (RelativeLayout) findViewById(R.id.layout_colors);
        // The activity_wall_by_cat layout is shared with SearchWallActivity and carries a colour
        // panel that GIF search does not use.
        colorsLayout.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.rv_wall_by_cat);
        recyclerView.setHasFixedSize(true);
        // The column count is fixed at 3 here, whatever the orientation.
        gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i2) {
                // view types from 1000 up take the whole row
                if (gifAdapter.getItemViewType(i2) >= 1000)
                    return gridLayoutManager.getSpanCount();

                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // Runs last because the search callbacks touch the lists, progressBar, emptyView and
        // recyclerView, all assigned above. It searches whatever AppConfig.searchText already
        // holds.
        searchGifs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        // The search item stays in the toolbar as a collapsible view and is expanded straight
        // away, so the field is open when the screen appears.
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
        SearchView searchView = (SearchView) menuItem.getActionView();
        menuItem.expandActionView();
        // Shows the current query in the field; false means setting it does not submit a new
        // search.
        searchView.setQuery(AppConfig.searchText, false);
        searchView.setOnQueryTextListener(queryListener);

        return super.onCreateOptionsMenu(menu);
    }

    public void setupAdapter() {
        // Each call builds a new adapter over the same gifs list, replacing the previous one.
        // onCount forwards the count to ActionHelper.handleItemClick with an empty second
        // argument.
        gifAdapter = new ImageWallAdapter(this, gifs, new CountCallback() {
            @Override
            public void onCount(int count) {
                adHelper.handleItemClick(count, "");
            }
        });
        AlphaInAnimationAdapter animator = new AlphaInAnimationAdapter(gifAdapter);
        // Each item fades in only the first time it appears, over 500 ms with an overshoot tension
        // of 0.9.
        animator.setFirstOnly(true);
        animator.setDuration(500);
        animator.setInterpolator(new OvershootInterpolator(.9f));
        recyclerView.setAdapter(animator);
        // Called last so that the grid or the empty message is shown according to the list just
        // attached.
        updateEmptyView();
    }

    private void searchGifs() {
        if (adHelper.isNetworkAvailable()) {
            // The request asks for search_gif with the query text, in which spaces become %20 and
            // other characters are passed unchanged. The remaining arguments are empty strings or
            // 0.
            searchTask = new GifLoadTask(new ItemsCallback() {
                @Override
                public void onStart() {
                    // Both lists are cleared when a request starts, so results do not pile up
                    // across searches.
                    gifs.clear();
                    allGifs.clear();
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResponse(String res, String errCode, String errMsg, ArrayList<WallpaperItem> results, int totalPages) {
                    // A res of "1" with an errCode other than "-1" is a usable result. An errCode
                    // of "-1" shows the unauthorised-access error with errMsg, and any other res
                    // goes to updateEmptyView.
                    if (res.equals("1")) {
                        if (!errCode.equals("-1")) {
                            allGifs.addAll(results);
                            // columnCount is a divisor below, so it must be positive whenever
                            // isAdmobNativeAd or isFacebookNativeAd is set.
                            if (AppConfig.isAdmobNativeAd || AppConfig.isFacebookNativeAd) {
                                // a null placeholder follows every columnCount items
                                for (int x = 0; x < results.size(); x++) {
                                    gifs.add(results.get(x));
                                    // lastIndexOf(null) finds the last placeholder, or -1 if none,
                                    // so the modulo counts items since it. With columnCount 3 and
                                    // 7 results: a b c null d e f null g. No placeholder is added
                                    // after the last result.
                                    int pos = gifs.lastIndexOf(null);
                                    // With 3 results and columnCount 3, at x = 2 the count is (3 -
                                    // 0) % 3 == 0, but x + 1 == 3, so the list stays a b c with no
                                    // trailing null.
                                    if ((gifs.size() - (pos + 1)) % columnCount == 0 && (x + 1) != results.size()) {
                                        gifs.add(null);
                                    }
                                }
                            } else {
                                gifs.addAll(results);
                            }
                            setupAdapter();
                        } else {
                            adHelper.showError(getString(R.string.error_unauth_access), errMsg);
                        }
                    } else {
                        updateEmptyView();
                    }
                    // Hidden on every response path, including the error path.
                    progressBar.setVisibility(View.GONE);
                }
            }, adHelper.buildRequest(
                    "search_gif",
                    0,
                    "",
                    "",
                    "",
                    AppConfig.searchText.replace(" ", "%20"),
                    "", "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    ""));
            searchTask.execute();
        } else {
            // Without a network no request runs. The adapter is rebuilt over whatever gifs already
            // holds, which is empty before any successful search, so the empty message is shown.
            setupAdapter();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The home item is the up arrow enabled in onCreate; it behaves like Back and
                // returns to the previous screen.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateEmptyView() {
        // Placeholders are inserted only between results, so gifs is empty exactly when the last
        // result list was empty.
        if (gifs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        if (gifAdapter != null) {
            // Runs only if a search has built an adapter; its ads are released before
            // super.onDestroy.
            gifAdapter.destroyAds();
        }
        super.onDestroy();
    }
}
