/*
 * Searches wallpapers by AppConfig.searchText, filtered by device orientation and optionally by
 * colours picked in a horizontal colour list. Results appear in a grid of two columns in landscape
 * or three otherwise. onCreate sets up the grid, the item-click handler, ActionHelper and the
 * colour filter, then runs a first search; later searches come from a submitted query or the
 * colours button. CategoryWallpaperTask's callback clears and refills allWalls and displayedWalls,
 * adding null placeholders to the displayed list when a native ad flag is set. The adapter is
 * created once over displayedWalls and afterwards only notified. A tap copies allWalls into
 * AppConfig.wallpapers and opens WallPaperDetailsActivity.
 */
package com.renrovik.universe.hdwallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import com.renrovik.universe.R;
import com.renrovik.universe.adapter.ColorAdapter;
import com.renrovik.universe.adapter.WallpaperAdapter;
import com.renrovik.universe.callbacks.CountCallback;
import com.renrovik.universe.callbacks.ErrorCallback;
import com.renrovik.universe.callbacks.PagedCallback;
import com.renrovik.universe.model.ColorItem;
import com.renrovik.universe.model.Wallpaper;
import com.renrovik.universe.tasks.CategoryWallpaperTask;
import com.renrovik.universe.utils.ActionHelper;
import com.renrovik.universe.utils.AppConfig;
import com.renrovik.universe.utils.RecyclerItemClickHelper;
import com.renrovik.universe.utils.OrientationHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class SearchWallActivity extends AppCompatActivity {
    ActionHelper adHelper;
    TextView emptyView;
    Toolbar toolbar;
    ProgressBar progressBar;
    RecyclerView recyclerView, colorsRecyclerView;
    /**
     * displayedWalls backs the grid and may hold null placeholders. allWalls holds the same
     * results without them and is the list the details screen receives.
     */
    ArrayList<Wallpaper> allWalls, displayedWalls;
    WallpaperAdapter wallAdapter;
    GridLayoutManager gridLayoutManager;
    ErrorCallback itemClickListener;
    RelativeLayout colorsLayout;
    Button colorsButton;
    ColorAdapter colorAdapter;
    ArrayList<ColorItem> colorItems;
    OrientationHelper orientationHelper;
    /**
     * orientation is read once in onCreate and used for the span count, the adapter and every
     * request. selectedColor starts empty and changes only when the colours button is pressed.
     */
    String orientation, selectedColor = "";
    /**
     * Number of items between placeholders; stays 0 unless a native ad flag sets it below.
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
            // Stored first because searchWalls reads the query from AppConfig.searchText when it
            // builds the request.
            AppConfig.searchText = query;
            searchWalls();
            // Returning true marks the submit as handled, so the SearchView takes no default
            // action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Typing alone starts no search; only a submit does.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_by_cat);
        // If both ad flags are set, AdMob wins and columnCount comes from pageSize. With neither
        // set it stays 0, and the placeholder loop that divides by it is skipped.
        if (AppConfig.isAdmobNativeAd) {
            columnCount = AppConfig.pageSize;
        } else if (AppConfig.isFacebookNativeAd) {
            columnCount = AppConfig.thumbnailSize;
        }
        orientationHelper = new OrientationHelper(this);
        orientation = orientationHelper.getOrientation();
        gridLayoutManager = new GridLayoutManager(SearchWallActivity.this, 3);
        // The value from OrientationHelper is compared with the landscape string resource:
        // landscape gives 2 spans and anything else gives 3. The 3 passed to the constructor
        // matters only until this check.
        if (orientation.equals(getString(R.string.landscape))) {
            gridLayoutManager.setSpanCount(2);
        } else {
            gridLayoutManager.setSpanCount(3);
        }
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i2) {
                // view types from 1000 up take the whole row
                if (wallAdapter.getItemViewType(i2) >= 1000)
                    return gridLayoutManager.getSpanCount();

                return 1;
            }

        });
        itemClickListener = new ErrorCallback() {
            @Override
            public void onError(int position, String msg) {
                // displayedWalls may hold null placeholders that allWalls lacks, so the adapter's
                // findIndexInList is given the grid position and allWalls. Its result is sent as
                // "pos".
                int newpos = wallAdapter.findIndexInList(position, allWalls);
                Intent intent = new Intent(SearchWallActivity.this, WallPaperDetailsActivity.class);
                intent.putExtra("pos", newpos);
                // Search results are sent to the details screen with page 0.
                intent.putExtra("page", 0);
                // The details screen reads its list from the shared AppConfig.wallpapers, so the
                // list is replaced with this search's full results before starting.
                AppConfig.wallpapers.clear();
                AppConfig.wallpapers.addAll(allWalls);
                startActivity(intent);
            }
        };
        // Needs itemClickListener, created above, and must exist before searchWalls, which calls
        // isNetworkAvailable and buildRequest on it.
        adHelper = new ActionHelper(this, itemClickListener);
        adHelper.configureWindow(getWindow());
        adHelper.decorateWindow(getWindow());
        toolbar = (Toolbar) findViewById(R.id.toolbar_wall_by_cat);
        toolbar.setTitle(getString(R.string.search));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.ll_ad_search);
        adHelper.loadBanner(bannerLayout);
        displayedWalls = new ArrayList<>();
        allWalls = new ArrayList<>();
        colorsLayout = (RelativeLayout) findViewById(R.id.layout_colors);
        // The colour filter is shown only when isColorFilterEnabled is set and colors is non-empty;
        // otherwise colorAdapter, colorsRecyclerView and colorsButton stay null and selectedColor
        // stays "".
        if (!AppConfig.isColorFilterEnabled || AppConfig.colors.size() <= 0) {
            colorsLayout.setVisibility(View.GONE);
        } else {
            colorItems = new ArrayList<>();
            colorsRecyclerView = (RecyclerView) findViewById(R.id.rv_wall_colors);
            colorsRecyclerView.setHasFixedSize(true);
            // A horizontal row of colours that does not take part in nested scrolling with its
            // parent.
            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(SearchWallActivity.this, RecyclerView.HORIZONTAL, false);
            colorsRecyclerView.setLayoutManager(horizontalLayoutManagaer);
            colorsRecyclerView.setNestedScrollingEnabled(false);
            colorAdapter = new ColorAdapter(this, AppConfig.colors);
            colorsRecyclerView.setAdapter(colorAdapter);

            colorsButton = (Button) findViewById(R.id.button_colors_go);
            colorsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the colours toggled so far. Both lists are cleared and any existing
                    // adapter is notified before the new request, so the grid drops the old rows
                    // at once.
                    selectedColor = colorAdapter.getSelectedColors();
                    displayedWalls.clear();
                    allWalls.clear();
                    if (wallAdapter != null) {
                        wallAdapter.notifyDataSetChanged();
                    }
                    searchWalls();
                }
            });

            colorsRecyclerView.addOnItemTouchListener(new RecyclerItemClickHelper(this, new RecyclerItemClickHelper.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A tap only toggles a colour; no search runs until the colours button is
                    // pressed.
                    colorAdapter.toggleSelection(position);
                }
            }));
        }
        progressBar = (ProgressBar) findViewById(R.id.pb_wallcat);
        emptyView = (TextView) findViewById(R.id.tv_empty_wallcat);
        recyclerView = (RecyclerView) findViewById(R.id.rv_wall_by_cat);
        recyclerView.setHasFixedSize(true);
        // The grid gets its layout manager before searchWalls, so results have a layout to go
        // into.
        recyclerView.setLayoutManager(gridLayoutManager);
        // Runs last because the callbacks use the lists and views assigned above; it searches with
        // the current AppConfig.searchText and an empty colour filter.
        searchWalls();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Removes any items already in the menu so that inflating does not add a second copy.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
        SearchView searchView = (SearchView) menuItem.getActionView();
        // Expanded at once so the search field is open on arrival; setting the query with false
        // fills it without submitting.
        menuItem.expandActionView();
        searchView.setQuery(AppConfig.searchText, false);
        searchView.setOnQueryTextListener(queryListener);

        return super.onCreateOptionsMenu(menu);
    }

    public void setupAdapter() {
        // The adapter is built once around displayedWalls. That list object is only cleared and
        // refilled, never replaced, so later calls just notify it. The fade-in wrapper is attached
        // only that once.
        if (wallAdapter == null) {
            wallAdapter = new WallpaperAdapter(this, orientation, displayedWalls, new CountCallback() {
                @Override
                public void onCount(int count) {
                    adHelper.handleItemClick(count, "");
                }
            });
            AlphaInAnimationAdapter animator = new AlphaInAnimationAdapter(wallAdapter);
            // Each item fades in only the first time it appears, over 500 ms with an overshoot
            // tension of 0.9.
            animator.setFirstOnly(true);
            animator.setDuration(500);
            animator.setInterpolator(new OvershootInterpolator(.9f));
            recyclerView.setAdapter(animator);
        } else {
            wallAdapter.notifyDataSetChanged();
        }
        // Chooses between the grid and the empty message from the list as it now stands.
        updateEmptyView();
    }

    private void searchWalls() {
        if (adHelper.isNetworkAvailable()) {
            // The request asks for search_wallpaper with the orientation, the query with spaces
            // encoded as %20, and selectedColor, which is empty unless colours were applied.
            CategoryWallpaperTask task = new CategoryWallpaperTask(new PagedCallback() {
                @Override
                public void onStart() {
                    // Clearing at the start means each response replaces the previous results
                    // instead of adding to them.
                    displayedWalls.clear();
                    allWalls.clear();
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResponse(String res, String errCode, String errMsg, ArrayList<Wallpaper> results, int totalPages) {
                    // A res of "1" with an errCode other than "-1" is a usable result. An errCode
                    // of "-1" shows the unauthorised-access error with errMsg, and any other res
                    // shows the empty state.
                    if (res.equals("1")) {
                        if (!errCode.equals("-1")) {
                            allWalls.addAll(results);
                            // columnCount is a divisor below, so it must be positive whenever
                            // isAdmobNativeAd or isFacebookNativeAd is set.
                            if (AppConfig.isAdmobNativeAd || AppConfig.isFacebookNativeAd) {
                                // a null placeholder follows every columnCount items
                                for (int x = 0; x < results.size(); x++) {
                                    displayedWalls.add(results.get(x));
                                    // lastIndexOf(null) finds the last placeholder, or -1 if none,
                                    // so the modulo counts items since it. With columnCount 3 and
                                    // 7 results: a b c null d e f null g. No placeholder is added
                                    // after the last result.
                                    int pos = displayedWalls.lastIndexOf(null);
                                    // With 3 results and columnCount 3, at x = 2 the count is (3 -
                                    // 0) % 3 == 0, but x + 1 == 3, so no trailing null is added
                                    // and the list stays a b c.
                                    if ((displayedWalls.size() - (pos + 1)) % columnCount == 0 && (x + 1) != results.size()) {
                                        displayedWalls.add(null);
                                    }
                                }
                            } else {
                                displayedWalls.addAll(results);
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
                    "search_wallpaper",
                    0,
                    "",
                    orientation,
                    "",
                    AppConfig.searchText.replace(" ", "%20"),
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    selectedColor,
                    ""));
            task.execute();
        } else {
            // Without a network no request runs. The adapter is created or notified over the
            // current displayedWalls, which is empty before any successful search or after the
            // colours button clears it, so the empty message shows.
            setupAdapter();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The up arrow enabled in onCreate acts like Back and returns to the previous
                // screen.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateEmptyView() {
        // Placeholders are inserted only between results, so displayedWalls is empty exactly when
        // the last result list was empty.
        if (displayedWalls.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        if (wallAdapter != null) {
            // Runs only once an adapter exists; its ads are released before super.onDestroy.
            wallAdapter.destroyAds();
        }
        super.onDestroy();
    }

}
