/*
 * Shows a paged grid of wallpapers for the list kind given by the "pos" argument: kinds 0, 1 and 2
 * request latest, most viewed and most rated pages from the server, and kind 3 reads recent items
 * from the local FavoritesStore. The first visible hint calls setupColors and then loadWallpapers
 * after a delay. loadWallpapers fills the shared wallpapers and allWallpapers lists and calls
 * setupAdapter, which builds a new adapter or refreshes the current one depending on loadMore. The
 * fields page, loadMore, reachedEnd and loading carry paging state between the scroll listener,
 * the colour button and the network callbacks. Without a network the lists come from the store,
 * which online kind-0 loads fill under "latest".
 */
package com.renrovik.universe.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renrovik.universe.R;
import com.renrovik.universe.adapter.ColorAdapter;
import com.renrovik.universe.adapter.WallpaperAdapter;
import com.renrovik.universe.callbacks.CountCallback;
import com.renrovik.universe.callbacks.ErrorCallback;
import com.renrovik.universe.callbacks.PagedCallback;
import com.renrovik.universe.hdwallpaper.SearchWallActivity;
import com.renrovik.universe.hdwallpaper.WallPaperDetailsActivity;
import com.renrovik.universe.model.Wallpaper;
import com.renrovik.universe.tasks.CategoryWallpaperTask;
import com.renrovik.universe.utils.ActionHelper;
import com.renrovik.universe.utils.AppConfig;
import com.renrovik.universe.utils.EndlessScrollListener;
import com.renrovik.universe.utils.FavoritesStore;
import com.renrovik.universe.utils.OrientationHelper;
import com.renrovik.universe.utils.RecyclerItemClickHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class WallpaperFragment3 extends Fragment {

    /**
     * Next server page to request. It starts at 1, grows by one after each non-empty response, and
     * goes back to 1 when the list is started again (except for kind 3).
     */
    private int page = 1;
    private GridLayoutManager gridLayoutManager;
    /**
     * Set after an empty server page, a kind 3 load or an offline load. While it is true, the
     * scroll listener only hides the footer progress.
     */
    private Boolean reachedEnd = false;
    /**
     * False makes the next setupAdapter build a new adapter. True makes it refresh the existing
     * adapter.
     */
    private Boolean loadMore = false;
    /**
     * True from the start of a load until its response or the offline load finishes. It stops a
     * second first-load and delayed page requests from overlapping.
     */
    private Boolean loading = false;

    /**
     * Selected colour filter from ColorAdapter.getSelectedColors, empty until the colour button is
     * pressed. It is sent with each request and passed to the details screen.
     */
    private String colorIds = "";
    /**
     * Real wallpapers between null placeholders. It is assigned only when a native ad flag is set,
     * and the placeholder code that divides by it runs only under the same flags.
     */
    private int columns=0;
    private FloatingActionButton fab;

    private RecyclerView wallRecycler,colorRecycler;
    /**
     * wallpapers is the adapter's list and may hold null placeholders. allWallpapers holds only
     * the real items, in the same order.
     */
    private ArrayList<Wallpaper> wallpapers,allWallpapers;
    private WallpaperAdapter wallAdapter;
    private CircularProgressBar progressBar;

    /**
     * List kind from the "pos" argument. It stays 0 (latest) when the fragment has no arguments.
     */
    private int positionType;
    private TextView emptyView;
    private FavoritesStore wallpaperStore;
    private ActionHelper wallpaperLoader;
    private String wallType;
    private OrientationHelper settings;
    private Button colorsButton;
    private RelativeLayout colorsLayout;
    private ColorAdapter colorAdapter;
    /**
     * Lets setUserVisibleHint start loading only once per fragment instance.
     */
    Boolean firstLoad = true;

    /**
     * Stores num under "pos", which onCreateView reads back into positionType.
     */
    static WallpaperFragment3 newInstance(int num) {
        
        WallpaperFragment3 f = new WallpaperFragment3();

        
        Bundle args = new Bundle();
        args.putInt("pos", num);
        f.setArguments(args);

       
        return f;
    }

    @Override
    public void onDestroy() {
       
        // The adapter exists only after a first load has reached setupAdapter, so it can still be
        // null here.
        if (wallAdapter != null) {
            wallAdapter.destroyAds();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View v = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        // With AdMob the placeholder interval is AppConfig.pageSize, with Facebook it is
        // AppConfig.thumbnailSize. With neither flag set, columns stays 0.
        if (AppConfig.isAdmobNativeAd)
              columns = AppConfig.pageSize;
        else if (AppConfig.isFacebookNativeAd)
              columns = AppConfig.thumbnailSize;
      
       
        settings = new OrientationHelper(getActivity());

        colorsButton = v.findViewById(R.id.button_colors_go);
        colorRecycler = v.findViewById(R.id.rv_wall_colors);

        // Three columns to start with. setUserVisibleHint switches to 2 for landscape before the
        // first load.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        
        if (getArguments() != null)
            positionType = getArguments().getInt("pos");

        
        ErrorCallback errorCallback = new ErrorCallback() {
            @Override
            public void onError(int position, final String categoryName) {
                Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                // The adapter list contains null placeholders, so the position is mapped through
                // findIndexInList against allWallpapers, which holds only real wallpapers.
                // AppConfig.wallpapers is refilled from the same list so the details screen
                // indexes the same items.
                intent.putExtra("pos", wallAdapter.findIndexInList(position, allWallpapers));
                intent.putExtra("pos_type", positionType);
                // This is the next page to request, because page has already advanced past the
                // pages shown.
                intent.putExtra("page", page);
                intent.putExtra("wallType", wallType);
                intent.putExtra("color_ids", colorIds);
                AppConfig.wallpapers.clear();
                AppConfig.wallpapers.addAll(allWallpapers);
                startActivity(intent);
            }
        };

       
        wallpaperStore = new FavoritesStore(getActivity());
        wallpaperLoader = new ActionHelper(getActivity(), errorCallback);

        wallpapers = new ArrayList<>();
        allWallpapers = new ArrayList<>();
        fab = v.findViewById(R.id.fab);
        progressBar = v.findViewById(R.id.pb_wall);
        emptyView = v.findViewById(R.id.tv_empty_wall);
        colorsLayout = v.findViewById(R.id.layout_colors);
        wallRecycler = v.findViewById(R.id.rv_wall);
        
        wallRecycler.setHasFixedSize(true);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Entries with wallAdapter.getItemViewType under 1000 that are not the footer take one cell.
                // Every other entry, including placeholders and the footer, takes
                // gridLayoutManager.getSpanCount() cells.
                return (wallAdapter.getItemViewType(position) < 1000 && !wallAdapter.isFooter(position)) ? 1 : gridLayoutManager.getSpanCount();
            }
        });

        wallRecycler.setLayoutManager(gridLayoutManager);
        wallRecycler.setNestedScrollingEnabled(false);
        // The page parameter here hides the field. loadWallpapers reads the fragment's own page
        // field, not the listener's count.
        wallRecycler.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!reachedEnd) {

                    // The next page is requested after 1000 ms. loadMore is set first so
                    // setupAdapter reuses the adapter instead of replacing it. A list started
                    // again meanwhile (colours, wall type) is loading its first page: skipped.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loading) return;
                            loadMore = true;
                            loadWallpapers();
                        }
                    }, 1000);
                } else {
                    // The end has been reached, so the footer spinner is removed instead of asking
                    // for another page.
                    wallAdapter.hideProgress();
                }
            }
        });

       
        wallRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The button appears once the first visible position is past 6, for example at 7,
                // and hides again near the top.
                if (gridLayoutManager.findFirstVisibleItemPosition() > 6)
                    fab.show();
                else
                    fab.hide();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to the top without animation.
                wallRecycler.scrollToPosition(0);
            }
        });

        setHasOptionsMenu(true);
        // Added by a fragment transaction instead of a pager, it gets no visibility hint, so it
        // starts its first load here.
        if (getUserVisibleHint()) setUserVisibleHint(true);
        return v;
    }

    public void setupAdapter() {
        // The first load builds a new adapter wrapped in the animated adapter. Later pages keep
        // the existing adapter, which reads the same wallpapers list mutated in place, and only
        // call wallAdapter.notifyDataSetChanged().
        if (loadMore==false) {
            wallAdapter = new WallpaperAdapter(getActivity(), wallType, wallpapers, new CountCallback() {
                @Override
                public void onCount(int size) {
                    wallpaperLoader.handleItemClick(size, "");
                }
            });
            // Items fade in once, on first appearance only, over 500 ms with a slight overshoot.
            jp.wasabeef.recyclerview.adapters.AnimationAdapter animatedAdapter = new jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(wallAdapter);
            animatedAdapter.setFirstOnly(true);
            animatedAdapter.setDuration(500);
            animatedAdapter.setInterpolator(new OvershootInterpolator(0.9f));
            wallRecycler.setAdapter(animatedAdapter);
            // Only a fresh adapter updates the empty view. Page appends just refresh the data.
            updateEmptyState();
        } else {
            wallAdapter.notifyDataSetChanged();
        }
    }

    private void setupColors() {
        // The color filter appears only when it is enabled and there are colors. Otherwise
        // the whole colors layout is hidden.
        if (AppConfig.isColorFilterEnabled && AppConfig.colors.size() > 0) {
            colorRecycler.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            colorRecycler.setLayoutManager(llm);
            colorRecycler.setNestedScrollingEnabled(false);

            colorAdapter = new ColorAdapter(getActivity(), AppConfig.colors);
            colorRecycler.setAdapter(colorAdapter);

            colorsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both lists are cleared so the filtered load starts from an empty grid. For
                    // kind 3, loadWallpapers appends to them, so clearing is required.
                    colorIds = colorAdapter.getSelectedColors();
                    wallpapers.clear();
                    allWallpapers.clear();
                    if (wallAdapter != null) {
                        wallAdapter.notifyDataSetChanged();
                    }

                    // Kind 3 keeps its flags: reachedEnd stays true and loadMore keeps its value,
                    // so no paging follows the local reload.
                    if (positionType != 3) {
                        page = 1;
                        loadMore = false;
                        reachedEnd = false;
                        loading = true;
                    }

                    loadWallpapers();
                }
            });

            colorRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new RecyclerItemClickHelper.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Selection alone does not reload anything; the filter applies when
                    // colorsButton is pressed.
                    colorAdapter.toggleSelection(position);
                }
            }));

        } else {
            colorsLayout.setVisibility(View.GONE);
        }
    }

    private void loadWallpapers() {
        // Type 3 appends to wallpapers and allWallpapers, so callers clear both first.
        if (positionType == 3) {

            wallpapers.addAll(wallpaperStore.getRecent(settings.getOrientation(), colorIds, "30"));
            allWallpapers.addAll(wallpapers);
            setupAdapter();
            // reachedEnd is set after the adapter exists, so later scrolls only hide the footer
            // and never ask for a page.
            reachedEnd = true;
            progressBar.setVisibility(View.INVISIBLE);

            try {
                // Exceptions thrown by hideProgress are printed and ignored so the load still
                // completes.
                wallAdapter.hideProgress();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        } else if (wallpaperLoader.isNetworkAvailable()) {

            
            // Only kinds 0 to 2 reach this branch, and each sets the request method name; page,
            // wallType and colorIds go into every request.
            RequestBody requestBody = null;

            if (positionType == 0) {
                requestBody = wallpaperLoader.buildRequest("get_latest", page, "", wallType, "", "", "", "",
                        "", "", "", "", colorIds, "");
            } else if (positionType == 1) {
                requestBody = wallpaperLoader.buildRequest("get_wallpaper_most_viewed", page, "", wallType, "", "", "", "",
                        "", "", "", "", colorIds, "");
            } else if (positionType == 2) {
                requestBody = wallpaperLoader.buildRequest("get_wallpaper_most_rated", page, "", wallType, "", "", "", "",
                        "", "", "", "", colorIds, "");
            }

            
            CategoryWallpaperTask categoryWallpaperTask = new CategoryWallpaperTask(new PagedCallback() {
                @Override
                public void onStart() {
                    // An empty list means a first page. For kind 0, stored "latest" items are
                    // removed here, and the loop below saves the new page under the same key.
                    if (wallpapers.size() == 0) {
                        if (positionType == 0)
                            wallpaperStore.removeWallpapers("latest");
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResponse(final String success, String successCode,
                                       String errorMsg, final ArrayList<Wallpaper> posts,
                                       final int totalRecords) {

                    // A response arriving while getActivity() is null is dropped entirely, including the
                    // loading reset.
                    if (getActivity() != null) {
                        
                        // success "1" with successCode "-1" shows the unauthorized-access message
                        // instead of adding items.
                        if (success.equals("1")) {
                            if (successCode.equals("-1"))
                                wallpaperLoader.showError(getString(R.string.error_unauth_access), errorMsg);
                            else {
                                // A non-empty page is appended on the UI thread. An empty page is
                                // treated as the end of the list.
                                if (posts.size() != 0) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            allWallpapers.addAll(posts);

                                            for (int i = 0; i < posts.size(); i++) {
                                                wallpaperStore.saveWallpaper(posts.get(i), "latest");
                                                wallpapers.add(posts.get(i));

                                                // a null entry is a placeholder inserted after every "columns" wallpapers
                                                if (AppConfig.isAdmobNativeAd || AppConfig.isFacebookNativeAd) {
                                                    // Worked example with columns 6: after six real
                                                    // items the list is 0..5, realWallSize 6, so a null
                                                    // goes at index 6. Six more give size 13,
                                                    // adHolderCount 7, realWallSize 6, so another null
                                                    // follows.
                                                    int adHolderCount = wallpapers.lastIndexOf(null) + 1;
                                                    int realWallSize = wallpapers.size() - adHolderCount;
                                                    // No placeholder is added after the last item of the
                                                    // last page, which is when allWallpapers reaches
                                                    // totalRecords.
                                                    if (realWallSize % columns == 0
                                                            && !((posts.size() - 1 == i) && (allWallpapers.size() == totalRecords))) {
                                                        wallpapers.add(null);
                                                    }
                                                }
                                            }

                                            // page advances only after a non-empty page, so a
                                            // failed or empty response does not skip a page.
                                            page = page + 1;
                                           
                                            setupAdapter();
                                        }
                                    });

                                }
                                else {
                                    // An empty page ends paging. The footer spinner is hidden and
                                    // the empty view is updated in case there are no items at all.
                                    reachedEnd = true;

                                    try {
                                        wallAdapter.hideProgress();
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                    updateEmptyState();
                                }
                            }
                        } else {
                            // When success is not "1", the grid keeps its items and only the
                            // empty-state views are updated.
                            updateEmptyState();
                        }

                        // Every handled response clears the main spinner and the loading flag,
                        // whether it succeeded or failed.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, requestBody);
            categoryWallpaperTask.execute();

        } else {
           
            if (positionType == 0) {
                // Offline, the list is rebuilt from stored "latest" items. The second argument
                // differs by kind ("", "views", "rate"), and wallType and colorIds filter the
                // result.
                wallpapers = wallpaperStore.getWallpapers("latest", "",
                        wallType, colorIds);
            } else if (positionType == 1) {
                wallpapers = wallpaperStore.getWallpapers("latest", "views",
                        wallType, colorIds);
            } else if (positionType == 2) {
                wallpapers = wallpaperStore.getWallpapers("latest", "rate",
                        wallType, colorIds);
            }
            // allWallpapers was cleared by the caller, so it ends up matching the new list.
            allWallpapers.addAll(wallpapers);
            // The new list needs a new adapter.
            loadMore = false;
            setupAdapter();
            reachedEnd = true;
            progressBar.setVisibility(View.INVISIBLE);
            loading = false;
        }
    }

    /**
     * Shows the empty message instead of the grid when wallpapers is empty. Placeholders count as
     * entries here.
     */
    private void updateEmptyState() {
        progressBar.setVisibility(View.INVISIBLE);
        if (wallpapers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            wallRecycler.setVisibility(View.GONE);
        } else {
            wallRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Existing menu items are removed, so only the search item from menu_search remains.
        menu.clear();
       
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        final SearchView sv = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Submitting a query opens the search screen; typing alone does nothing.
        sv.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to SearchView's own handling.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is handed to SearchWallActivity through AppConfig.searchText. Returning
            // true marks the submit as handled.
            AppConfig.searchText = query;
            Intent intent = new Intent(getActivity(), SearchWallActivity.class);
            WallpaperFragment3.this.startActivity(intent);
            return true;
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Loading runs once, the first time the fragment becomes visible. The loading flag blocks
        // a second start until a network response or the offline load resets it.
        if ( isVisibleToUser && firstLoad && !loading) {

            // The colour filter is set up on the first visible load, when the lists and adapter
            // state are reset.
            setupColors();
            loading = true;
            firstLoad = false;

            // Any earlier items are cleared, and the adapter, if it exists, is told so it stops
            // showing them.
            wallpapers.clear();
            allWallpapers.clear();
            if (wallAdapter != null) {
                wallAdapter.notifyDataSetChanged();
            }

            // Kind 3 skips the paging reset because its single local load sets reachedEnd itself.
            if (positionType != 3) {
                page = 1;
                loadMore = false;
                reachedEnd = false;
            }

            // The orientation setting is both the request's wallType and the switch between 2 and
            // 3 columns.
            wallType = settings.getOrientation();


            if (wallType.equals(getString(R.string.landscape))) {
                gridLayoutManager.setSpanCount(2);
            } else {
                gridLayoutManager.setSpanCount(3);
            }

           
            // loadWallpapers runs 500 ms later on this thread's Handler. loading is already true,
            // so neither a repeat hint nor a delayed page request starts a second load.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadWallpapers();
                }
            }, 500);

        }

        // The superclass call runs on every hint, whether or not loading started.
        super.setUserVisibleHint(isVisibleToUser);

    }
}
