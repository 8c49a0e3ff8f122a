/*
 * Shows one category of GIF wallpapers in a 3-column grid, picked by the "pos" argument, which
 * maps 0, 1 and 2 to the latest, most-viewed and most-rated requests. The first load runs once,
 * when the fragment is both visible and has a view. Later pages come from the endless scroll
 * listener after a 500 ms delay and are appended to the same lists. With a network, each page
 * comes from GifLoadTask; without one, favorites from FavoritesStore are shown and paging stops.
 * displayedItems backs the adapter and may hold null ad slots, while loadedWallpapers keeps the
 * page items and is copied into AppConfig.categories before the detail screen opens.
 */
package com.renrovik.universe.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renrovik.universe.R;
import com.renrovik.universe.adapter.ImageWallAdapter;
import com.renrovik.universe.callbacks.CountCallback;
import com.renrovik.universe.callbacks.ErrorCallback;
import com.renrovik.universe.callbacks.ItemsCallback;
import com.renrovik.universe.hdwallpaper.GIFsDetailsActivity;
import com.renrovik.universe.model.WallpaperItem;
import com.renrovik.universe.tasks.GifLoadTask;
import com.renrovik.universe.utils.ActionHelper;
import com.renrovik.universe.utils.AppConfig;
import com.renrovik.universe.utils.EndlessScrollListener;
import com.renrovik.universe.utils.FavoritesStore;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class WallpaperFragment2 extends Fragment {

    /**
     * Once true, endless loading stops for this list.
     */
    public Boolean endReached = false;
    /**
     * Built in onCreateView with the error callback, which opens the detail screen, so it must
     * exist before any load runs.
     */
    private ActionHelper api;
    private FavoritesStore localStore;
    /**
     * Gets each non-empty page's items after that page is placed in displayedItems, and gets the
     * favorites in offline mode.
     */
    private ArrayList<WallpaperItem> loadedWallpapers;
    /**
     * Backing list of the adapter; in online mode it mixes items with null entries used as ad
     * slots.
     */
    private ArrayList<WallpaperItem> displayedItems;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private GridLayoutManager layoutManager;
    private ImageWallAdapter adapter;
    /**
     * Read from the "pos" argument; values other than 0, 1 and 2 leave the request body null.
     */
    private int category;
    private TextView emptyView;
    /**
     * True while pages are being appended, so setupAdapter notifies instead of rebuilding.
     */
    private Boolean loadingMore = false;
    private FloatingActionButton scrollToTopButton;
    private RelativeLayout colorsLayout;
    private Boolean autoLoaded = false;
    /**
     * Kept so onCreateView can start the first load when the visibility hint arrived before the
     * view existed.
     */
    private Boolean visibleToUser = false;
    /**
     * Next page number to request; starts at 1 and rises by one only after a non-empty response.
     */
    private int page = 1;
    /**
     * Number of items between null ad slots; stays 0 unless a native ad flag is set, and the
     * modulo that reads it only runs under those flags.
     */
    private int spanCount = 0;




    @Override
    public void onDestroy() {
        // adapter is still null if no load ever built it.
        if (adapter != null) adapter.destroyAds();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container,
                false);

        // If both ad flags are set, the AdMob branch wins and pageSize is used.
        if (AppConfig.isAdmobNativeAd)
            spanCount = AppConfig.pageSize;
        else if (AppConfig.isFacebookNativeAd)
            spanCount = AppConfig.thumbnailSize;
        // getArguments() returns null when no arguments were set, so the fragment must be created
        // through newInstance.
        category = getArguments().getInt("pos");
        ErrorCallback errorCallback = new ErrorCallback() {
            @Override
            public void onError(int err_code, String err_msg) {
                // err_code is mapped through indexOfItem into loadedWallpapers, which holds no
                // null entries. AppConfig.categories is replaced with the whole loaded list before
                // the detail screen is started.
                int position = adapter.indexOfItem(err_code, loadedWallpapers);
                Intent videoIntent = new Intent(getActivity(), GIFsDetailsActivity.class);
                videoIntent.putExtra("pos", position);
                AppConfig.categories.clear();
                AppConfig.categories.addAll(loadedWallpapers);
                startActivity(videoIntent);
            }
        };
        localStore = new FavoritesStore(getActivity());
        api = new ActionHelper(getActivity(), errorCallback);
        displayedItems = new ArrayList<>();
        loadedWallpapers = new ArrayList<>();

        colorsLayout = view.findViewById(R.id.layout_colors);
        colorsLayout.setVisibility(View.GONE);

        progressBar = view.findViewById(R.id.pb_wall);
        emptyView = view.findViewById(R.id.tv_empty_wall);
        scrollToTopButton = (FloatingActionButton) view.findViewById(R.id.fab);
        recyclerView = view.findViewById(R.id.rv_wall);
        recyclerView.setHasFixedSize(true);
        // Three columns; the span lookup below lets the other view types fill a whole row.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions where adapter.getItemViewType is below 1000 and not full span take one of the 3
                // columns. All others take layoutManager.getSpanCount() columns.
                return adapter.getItemViewType(position) < 1000
                        && !adapter.isProgressPosition(position) ? 1 : layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // The listener's page argument is not used; loadWallpapers requests the field page
        // instead.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // loadingMore is set before loading so setupAdapter keeps the existing adapter and
                // calls adapter.notifyDataSetChanged() instead of building a new one. Only the offline
                // load sets loadingMore back to false.
                if (!endReached) {
                    // Created on the thread that runs the scroll callback, so the delayed load
                    // posts back to that thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            loadingMore = true;
                            loadWallpapers();
                        }
                    }, 500);
                } else
                    adapter.destroyAds();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The scroll-to-top button is shown when layoutManager.findFirstVisibleItemPosition() is above 6 and hidden
                // otherwise.
                if (layoutManager.findFirstVisibleItemPosition() > 6) {
                    scrollToTopButton.show();
                } else {
                    scrollToTopButton.hide();
                }
            }

        });
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the first item without a smooth scroll.
                recyclerView.scrollToPosition(0);
            }
        });
        // autoLoaded makes the first load run once, whether it starts here or in setUserVisibleHint().
        if(visibleToUser && !autoLoaded){
            loadWallpapers();
            autoLoaded = true;
        }
        return view;
    }

    public void setupAdapter() {
        // The adapter is built only on a first load. Later pages only notify the existing adapter
        // through adapter.notifyDataSetChanged().
        if (!loadingMore) {
            adapter = new ImageWallAdapter(getActivity(), displayedItems, new CountCallback() {
                @Override
                public void onCount(int count) {
                    // Each count reported by the adapter is forwarded to handleItemClick with an
                    // empty second argument.
                    api.handleItemClick(count, "");
                }
            });
            // Wraps the adapter so items fade in. setFirstOnly(true) animates each position only
            // the first time it is bound, over 500 ms with an overshoot tension of 0.9.
            jp.wasabeef.recyclerview.adapters.AnimationAdapter animAdapter = new jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(adapter);
            animAdapter.setFirstOnly(true);
            animAdapter.setDuration(500);
            animAdapter.setInterpolator(new OvershootInterpolator(.9f));
            recyclerView.setAdapter(animAdapter);
            // Only the first build refreshes the empty state; appended pages go through
            // notifyDataSetChanged alone.
            updateEmptyState();
        } else
            adapter.notifyDataSetChanged();
    }

    private void loadWallpapers() {
        // The network check picks between a paged request and the one-shot favorites list.
        if (api.isNetworkAvailable()) {
            RequestBody body = null;

            if (category == 0) {
                body = api
                        .buildRequest("get_latest_gif",
                                page,
                                "", "", "", "", "", "", "", "", "", "", "",
                                "");
            } else if (category == 1) {
                body = api
                        .buildRequest("get_gif_wallpaper_most_viewed",
                                page,
                                "", "", "", "", "", "", "", "", "", "", "",
                                "");

            } else if (category == 2) {
                body = api
                        .buildRequest("get_gif_wallpaper_most_rated",
                                page,
                                "", "", "", "", "", "", "", "", "", "", "",
                                "");

            }

            // The callback changes views and fields, so its results are applied only while the
            // fragment is still attached to an activity.
            GifLoadTask loadTask = new GifLoadTask(new ItemsCallback() {

                @Override
                public void onStart() {
                    // The spinner shows only for the first page; later pages load with items
                    // already on screen.
                    if (displayedItems.size() == 0)
                        progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResponse(String success, String err_code,
                                       String err_msg, ArrayList<WallpaperItem> jsonItems,
                                       int totalItems) {
                    // The response is ignored when getActivity() returns null.
                    if (getActivity() != null) {
                        // "1" marks a handled response; inside it, an err_code of "-1" shows the
                        // unauthorized message and adds nothing.
                        if (success.equals("1")) {
                            if (err_code.equals("-1")) {
                                api.showError(getString(R.string.error_unauth_access), err_msg);
                            } else {
                                if (jsonItems.size() != 0) {
                                    for (int i = 0; i < jsonItems.size(); i++) {
                                        displayedItems.add(jsonItems.get(i));
                                        if (AppConfig.isAdmobNativeAd || AppConfig.isFacebookNativeAd) {
                                            // Inserts a null entry after every spanCount real
                                            // items since the last null. With spanCount 6 and no
                                            // null yet, lastIndexOf gives -1, so 6 items give 6 %
                                            // 6 == 0 and a null follows the sixth item. spanCount
                                            // is only assigned when one of these two flags holds,
                                            // the same condition as this branch. The null is
                                            // skipped for the final item when loadedWallpapers,
                                            // which does not yet include this page, and this
                                            // page together make totalItems.
                                            int index = displayedItems.lastIndexOf(null);
                                            int separator = displayedItems.size()
                                                    - (index + 1);
                                            if (separator % spanCount == 0)
                                                if (!(jsonItems.size() - 1 == i && loadedWallpapers
                                                        .size() + jsonItems.size() == totalItems))
                                                    displayedItems.add(null);
                                        }
                                    }
                                    // Added only after the loop, so the totalItems check above
                                    // counts earlier pages plus this one without double counting
                                    // it.
                                    loadedWallpapers.addAll(jsonItems);
                                    // Advanced only when items arrived, so an empty or failed page
                                    // is asked for again with the same number.
                                    page++;
                                    setupAdapter();
                                }
                                else {
                                    // An empty page ends paging; onLoadMore then only calls
                                    // destroyAds.
                                    endReached = true;
                                    // No adapter yet when the first page is empty.
                                    if (adapter != null) adapter.destroyAds();
                                    updateEmptyState();
                                }
                            }
                        } else
                            updateEmptyState();
                        // Hidden after every response handled while attached, including errors.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, body);
            loadTask.execute();
        } else {
            // Replaces the list object, so an adapter built earlier still points at the old list.
            displayedItems = localStore.getFavorites();
            // Appended, not cleared, so items from pages loaded online stay in loadedWallpapers.
            loadedWallpapers.addAll(displayedItems);
            // The new list needs a new adapter.
            loadingMore = false;
            setupAdapter();
            // disable infinite scrolling for offline mode
            endReached = true;
            // INVISIBLE keeps the bar's layout space, unlike GONE in the online path.
            progressBar.setVisibility(View.INVISIBLE);
        }

    }

    private void updateEmptyState() {
        // The recycler and the empty text are always toggled as a pair, so only one of them shows.
        if (displayedItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visibleToUser = isVisibleToUser;
        // isAdded() keeps this from loading before the fragment is attached; in that case
        // onCreateView starts the load using visibleToUser.
        if(isVisibleToUser && isAdded() && !autoLoaded){
            loadWallpapers();
            autoLoaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Stores the category under "pos", the key onCreateView reads.
     */
    public static WallpaperFragment2 newInstance(int position) {
        WallpaperFragment2 f = new WallpaperFragment2();
        Bundle args = new Bundle();
        args.putInt("pos", position);
        f.setArguments(args);
        return f;
    }



}
