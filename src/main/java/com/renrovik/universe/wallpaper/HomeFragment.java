/*
 * Builds a wallpaper home screen with a featured carousel and horizontal rows of recent, latest
 * and popular wallpapers and categories, all filtered by one wall type. onCreateView picks the
 * wall type from the AppConfig switches and the stored setting, then sizes the views. loadData
 * then fills the lists from a server task or from the local FavoritesStore, and setupRecyclers
 * binds them and shows or hides each section. Taps go through ActionHelper.handleItemClick with a
 * type string, which calls back into the ErrorCallback here to open details or a category. The
 * toggle button cycles the wall type, refreshes the icon and sizes, and reloads. State is shared
 * through static AppConfig fields and DashboardFragment.viewPager.
 */
package com.renrovik.universe.wallpaper;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renrovik.universe.R;
import com.renrovik.universe.adapter.CategoryGridAdapter;
import com.renrovik.universe.adapter.WallpaperAdapter;
import com.renrovik.universe.callbacks.CountCallback;
import com.renrovik.universe.callbacks.DataCallback;
import com.renrovik.universe.callbacks.ErrorCallback;
import com.renrovik.universe.hdwallpaper.MainActivity;
import com.renrovik.universe.hdwallpaper.SearchWallActivity;
import com.renrovik.universe.hdwallpaper.WallPaperDetailsActivity;
import com.renrovik.universe.model.Category;
import com.renrovik.universe.model.ColorItem;
import com.renrovik.universe.model.Wallpaper;
import com.renrovik.universe.tasks.HomeLoadTask;
import com.renrovik.universe.utils.ActionHelper;
import com.renrovik.universe.utils.AppConfig;
import com.renrovik.universe.utils.FavoritesStore;
import com.renrovik.universe.utils.OrientationHelper;
import com.renrovik.universe.utils.RecyclerItemClickHelper;
import com.like.LikeButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Runs inside a parent fragment. Navigation hides getParentFragment() and adds new fragments to
 * R.id.frame_layout through the parent's fragment manager. Titles go to the action bar of the host
 * activity, which is cast to MainActivity.
 */
public class HomeFragment extends Fragment {

    /**
     * Kept so dismissShowcase can hide the hint before navigating or toggling. It stays null until
     * the delayed hint in setupRecyclers builds one.
     */
    private ShowcaseView showcaseView;
    /**
     * Holds the current wall type string. Every load, size, icon and image URL reads it, so it
     * must be set before those run.
     */
    private OrientationHelper wallTypeSettings;
    /**
     * True when fewer than two wall types are enabled. In that case the toggle button is hidden
     * and no hint is scheduled.
     */
    private Boolean singleWallType = false;

    private FloatingActionButton wallTypeFab;
    private EnchantedViewPager featuredPager;
    private View viewPopularIndicator, viewLatestIndicator, viewRecentIndicator;
    private LinearLayout recentLayout, latestLayout, popularLayout, categoryLayout;
    private Button recentAllButton, latestAllButton, popularAllButton, categoryAllButton;
    private RecyclerView recentRecycler, latestRecycler, popularRecycler, categoryRecycler;
    private WallpaperAdapter recentAdapter, latestAdapter, popularAdapter;

    private HomePagerAdapter featuredPagerAdapter;
    private CategoryGridAdapter categoryAdapter;
    private LinearLayout mainLayout;
    private CircularProgressBar progressBar;
    /**
     * The online load clears and refills these list objects in place, while the offline load
     * replaces them with new objects. The pager adapter reads featuredList through this field on
     * every call.
     */
    private ArrayList<Wallpaper> recentList, latestList, popularList, featuredList;
    private ArrayList<Category> categoryList;
    private FavoritesStore dataManager;
    private ActionHelper navigator;
    /**
     * Only the online path assigns it. It is kept so a newer load can cancel the one still
     * running.
     */
    private AsyncTask<String, String, Boolean> homeTask;

    /**
     * The query travels in the static AppConfig.searchText, not as an intent extra. Returning true
     * marks the submit as handled.
     */
    private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            AppConfig.searchText = query;
            Intent intent = new Intent(getActivity(), SearchWallActivity.class);
            HomeFragment.this.startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling. Nothing is
            // searched until the query is submitted.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.renrovik.universe.R.layout.fragment_home, container, false);
        dataManager = new FavoritesStore(getActivity());
        // The store is loaded before any getRecent, getWallpapers or isFavorite call below reads
        // it.
        dataManager.load();
        // Must exist before the wall type block below reads and writes the stored orientation.
        wallTypeSettings = new OrientationHelper(getActivity());

        // Despite its name, this callback opens an item. The type strings must match the ones
        // passed to handleItemClick in this class: "featured", "recent", "latest", "popular" and
        // "cat".
        navigator = new ActionHelper(getActivity(), new ErrorCallback() {
            @Override
            public void onError(int position, String type) {
                // Any showing hint is hidden first so it does not stay over the next screen.
                dismissShowcase();
                Intent intent;
                switch (type) {
                    case "featured":
                        intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        // The details screen gets its list through the static
                        // AppConfig.wallpapers, not the intent. Clearing first leaves only the
                        // tapped row's list, and "pos" indexes into it. Example: tapping the third
                        // popular item passes pos 2 with AppConfig.wallpapers holding popularList.
                        // "page" is always 0 from this screen.
                        AppConfig.wallpapers.clear();
                        AppConfig.wallpapers.addAll(featuredList);
                        intent.putExtra("pos", position);
                        intent.putExtra("page", 0);
                        startActivity(intent);
                        break;
                    case "recent":
                        intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpapers.clear();
                        AppConfig.wallpapers.addAll(recentList);
                        intent.putExtra("pos", position);
                        intent.putExtra("page", 0);
                        startActivity(intent);
                        break;
                    case "latest":
                        intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpapers.clear();
                        AppConfig.wallpapers.addAll(latestList);
                        intent.putExtra("pos", position);
                        intent.putExtra("page", 0);
                        startActivity(intent);
                        break;
                    case "popular":
                        intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpapers.clear();
                        AppConfig.wallpapers.addAll(popularList);
                        intent.putExtra("pos", position);
                        intent.putExtra("page", 0);
                        startActivity(intent);
                        break;
                    case "cat":
                        Fragment catFragment = new CategoryListFragment();
                        final Bundle data = new Bundle();
                        // position indexes categoryList, the same list the category row's adapter
                        // was built from, so the two must stay in step.
                        data.putString("cid", categoryList.get(position).getId());
                        data.putString("cname", categoryList.get(position).getName());
                        data.putString("from", "");
                        catFragment.setArguments(data);
                        // The parent is hidden, not replaced, and the transaction goes on the back
                        // stack under the category name. Back therefore pops the category list and
                        // shows the parent again with its views intact.
                        FragmentTransaction ft = getParentFragment().getFragmentManager().beginTransaction();
                        ft.hide(getParentFragment());
                        ft.add(R.id.frame_layout, catFragment, categoryList.get(position).getName());
                        ft.addToBackStack(categoryList.get(position).getName());
                        ft.commit();
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(categoryList.get(position).getName());
                        break;
                }
            }
        });

        // The lists start empty here so the adapters and the onStart callback have objects to
        // clear and fill before any data arrives.
        featuredList = new ArrayList<>();
        recentList = new ArrayList<>();
        latestList = new ArrayList<>();
        popularList = new ArrayList<>();
        categoryList = new ArrayList<>();
        wallTypeFab = v.findViewById(com.renrovik.universe.R.id.fab_wallType);
        // Pick the wall type from the enabled orientations; with only one enabled the toggle is hidden
        String wallType = "";
        // With two or more wall types enabled, the stored type is kept. The
        // one exception is Landscape plus Square, where a stored Portrait is moved to Landscape.
        if (AppConfig.isPortraitEnabled && AppConfig.isLandscapeEnabled && AppConfig.isSquareEnabled) {
            singleWallType = false;
            wallType = wallTypeSettings.getOrientation();
        } else if (AppConfig.isPortraitEnabled && AppConfig.isLandscapeEnabled) {
            singleWallType = false;
            wallType = wallTypeSettings.getOrientation();
        } else if (AppConfig.isPortraitEnabled && AppConfig.isSquareEnabled) {
            singleWallType = false;
            wallType = wallTypeSettings.getOrientation();
        } else if (AppConfig.isSquareEnabled && AppConfig.isLandscapeEnabled) {
            singleWallType = false;
            if (wallTypeSettings.getOrientation().equals("Portrait")) {
                wallType = "Landscape";
            } else {
                wallType = wallTypeSettings.getOrientation();
            }
        } else {
            // Fewer than two types are enabled, so the single enabled type is forced. If none is
            // enabled, wallType stays "" and is stored as such. The icon switch then matches
            // nothing and updateLayoutSizes falls back to its default sizes.
            singleWallType = true;
            if (AppConfig.isPortraitEnabled) {
                wallType = "Portrait";
            } else if (AppConfig.isLandscapeEnabled) {
                wallType = "Landscape";
            } else if (AppConfig.isSquareEnabled) {
                wallType = "Square";
            }
            wallTypeFab.setVisibility(View.GONE);
        }
        // The chosen type is written back so later reads here and in the adapters see the same
        // value.
        wallTypeSettings.setOrientation(wallType);
        updateWallTypeIcon();
        wallTypeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Calling instantiateItem on the dashboard's adapter reaches the tab fragments
                    // at positions 1, 3, 4 and 2 and sets their load flags for the new wall type.
                    // Any failure, such as a null pager or a position holding another fragment
                    // type, is printed and the toggle carries on.
                    WallpaperFragment3 lf = (WallpaperFragment3) DashboardFragment.viewPager.getAdapter().instantiateItem(DashboardFragment.viewPager, 1);
                    lf.firstLoad = true;
                    WallpaperFragment3 pf = (WallpaperFragment3) DashboardFragment.viewPager.getAdapter().instantiateItem(DashboardFragment.viewPager, 3);
                    pf.firstLoad = true;
                    WallpaperFragment3 featuredFragment = (WallpaperFragment3) DashboardFragment.viewPager.getAdapter().instantiateItem(DashboardFragment.viewPager, 4);
                    featuredFragment.firstLoad = true;
                    CategoriesFragment cf = (CategoriesFragment) DashboardFragment.viewPager.getAdapter().instantiateItem(DashboardFragment.viewPager, 2);
                    cf.needsLoad = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissShowcase();
                // Switch to the next enabled wall type
                switch (wallTypeSettings.getOrientation()) {
                    // The cycle runs Portrait, Landscape, Square, then back to Portrait, skipping
                    // disabled types. Example with only Portrait and Square enabled: Portrait
                    // skips Landscape and becomes Square, and Square becomes Portrait. A stored
                    // value outside these three cases is left unchanged.
                    case "Portrait":
                        if (AppConfig.isLandscapeEnabled) {
                            wallTypeSettings.setOrientation("Landscape");
                        } else if (AppConfig.isSquareEnabled) {
                            wallTypeSettings.setOrientation("Square");
                        }
                        break;
                    case "Landscape":
                        if (AppConfig.isSquareEnabled) {
                            wallTypeSettings.setOrientation("Square");
                        } else if (AppConfig.isPortraitEnabled) {
                            wallTypeSettings.setOrientation("Portrait");
                        }
                        break;
                    case "Square":
                        if (AppConfig.isPortraitEnabled) {
                            wallTypeSettings.setOrientation("Portrait");
                        } else if (AppConfig.isLandscapeEnabled) {
                            wallTypeSettings.setOrientation("Landscape");
                        }
                        break;
                }

                // The icon, sizes and data all read the new setting, so they run only after it is
                // stored.
                updateWallTypeIcon();
                updateLayoutSizes();
                loadData();
            }
        });

        recentLayout = v.findViewById(R.id.ll_recent);
        latestLayout = v.findViewById(R.id.ll_latest);
        popularLayout = v.findViewById(R.id.ll_popular);
        categoryLayout = v.findViewById(R.id.ll_cat);
        categoryAllButton = v.findViewById(R.id.button_cat_all);
        recentAllButton = v.findViewById(R.id.button_recent_all);
        latestAllButton = v.findViewById(R.id.button_latest_all);
        popularAllButton = v.findViewById(R.id.button_popular_all);
        viewRecentIndicator = v.findViewById(R.id.view_recent);
        viewLatestIndicator = v.findViewById(R.id.view_latest);
        viewPopularIndicator = v.findViewById(R.id.view_popular);

        LinearLayout adContainer = v.findViewById(R.id.ll_adView1);
        // ActionHelper puts the banner into the ll_adView1 container.
        navigator.loadBanner(adContainer);

        recentRecycler = v.findViewById(R.id.rv_home_recent);
        recentRecycler.setHasFixedSize(true);
        // Each row gets its own LinearLayoutManager, because a RecyclerView layout manager cannot
        // be shared between two RecyclerViews.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recentRecycler.setLayoutManager(layoutManager);

        latestRecycler = v.findViewById(R.id.rv_home_latest);
        latestRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        latestRecycler.setLayoutManager(layoutManager1);

        popularRecycler = v.findViewById(R.id.rv_home_popular);
        popularRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        popularRecycler.setLayoutManager(layoutManager2);

        categoryRecycler = v.findViewById(R.id.rv_home_cat);
        categoryRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(layoutManager3);

        mainLayout = v.findViewById(R.id.ll_main_home);
        progressBar = v.findViewById(R.id.pb_home);

        // Resets the shared AppConfig.isLoading flag each time this view is created.
        AppConfig.isLoading = false;

        recentAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recent row opens a new WallpaperFragment3 over the parent with "pos" 3. The
                // latest, popular and category rows only switch dashboard tabs.
                Fragment wallFragment = new WallpaperFragment3();
                final Bundle data = new Bundle();
                data.putInt("pos", 3);
                wallFragment.setArguments(data);
                FragmentTransaction ft = getParentFragment().getFragmentManager().beginTransaction();
                ft.hide(getParentFragment());
                ft.add(R.id.frame_layout, wallFragment, getString(R.string.recent_wallpaper));
                ft.addToBackStack(getString(R.string.recent_wallpaper));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.recent_wallpaper));
            }
        });

        latestAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Switching tabs needs the static DashboardFragment.viewPager. When it is null
                    // the tap does nothing, and other errors are printed.
                    if (DashboardFragment.viewPager != null) {
                        DashboardFragment.viewPager.setCurrentItem(1);
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        popularAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (DashboardFragment.viewPager != null) {
                        // Popular is tab 3, categories tab 2 and latest tab 1, the same positions
                        // flagged by the wall type toggle.
                        DashboardFragment.viewPager.setCurrentItem(3);
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        categoryAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (DashboardFragment.viewPager != null) {
                        DashboardFragment.viewPager.setCurrentItem(2);
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.categories));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Category taps come through a touch listener on the RecyclerView. The wallpaper rows
        // instead route taps through a CountCallback given to their adapters.
        categoryRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(getActivity(), new RecyclerItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                navigator.handleItemClick(position, "cat");
            }
        }));
        featuredPager = v.findViewById(R.id.infinitViewPager);
        featuredPager.useAlpha();
        featuredPager.useScale();
        // The pager and the three indicators must be found before this call, and it runs before
        // loadData makes them visible.
        updateLayoutSizes();

        loadData();
        // Lets onCreateOptionsMenu add the search item to the menu.
        setHasOptionsMenu(true);

        return v;
    }

    /**
     * Sizes the featured pager from the screen and the indicator bars from fixed dp values, per
     * wall type. Example on a screen 2000 px high and 1080 px wide: Portrait gives a 1100 px
     * pager, Landscape 600 px, and Square 1080 − 200 = 880 px. Indicator heights are 230, 120 or
     * 160 dp converted to pixels, e.g. 230 dp becomes 460 px at density 2.0. Any other type gets
     * the Portrait sizes.
     */
    private void updateLayoutSizes() {
        Resources r = getResources();
        Double x;
        LinearLayout.LayoutParams layoutparams;
        RelativeLayout.LayoutParams layoutparams1;
        int px2;
        // Compares against string resources, while the other methods compare against the literals
        // "Portrait", "Landscape" and "Square".
        if (wallTypeSettings.getOrientation().equals(getString(R.string.portrait))) {
            x = navigator.getScreenHeight() * 0.55;
            px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, r.getDisplayMetrics());
            layoutparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    x.intValue()
            );
        } else if (wallTypeSettings.getOrientation().equals(getString(R.string.landscape))) {
            x = navigator.getScreenHeight() * 0.3;
            px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, r.getDisplayMetrics());
            layoutparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    x.intValue()
            );
        } else if (wallTypeSettings.getOrientation().equals(getString(R.string.square))) {
            x = Double.valueOf(navigator.getScreenWidth());
            px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, r.getDisplayMetrics());
            layoutparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    x.intValue() - 200
            );
        } else {
            x = navigator.getScreenHeight() * 0.55;
            px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, r.getDisplayMetrics());
            layoutparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    x.intValue()
            );
        }
        // The margins are 50 raw pixels above and below, not dp.
        layoutparams.setMargins(0, 50, 0, 50);
        featuredPager.setLayoutParams(layoutparams);

        // One params object, 90 px wide and aligned to the parent's right and end, is shared by
        // all three indicators, so they always get the same size and placement.
        layoutparams1 = new RelativeLayout.LayoutParams(90, px2);
        layoutparams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutparams1.addRule(RelativeLayout.ALIGN_PARENT_END);
        viewPopularIndicator.setLayoutParams(layoutparams1);
        viewLatestIndicator.setLayoutParams(layoutparams1);
        viewRecentIndicator.setLayoutParams(layoutparams1);
    }

    private void loadData() {
        // Online, the server supplies featured, latest, popular, categories and colors. Offline,
        // every list comes from the local store.
        if (navigator.isNetworkAvailable()) {
            // A load still running is for the wall type before, so its reply is dropped.
            if (homeTask != null) homeTask.cancel(true);
            // The request asks "get_home" for the current wall type. Its results arrive through
            // onStart and onResponse of this DataCallback.
            homeTask = new HomeLoadTask(getActivity(), new DataCallback() {
                @Override
                public void onStart() {
                    // onStart empties every list and the shared colors before the reply, so new
                    // data is never appended to the previous wall type's items. The pager is
                    // notified so its old pages are dropped.
                    AppConfig.colors.clear();
                    featuredList.clear();
                    recentList.clear();
                    latestList.clear();
                    popularList.clear();
                    categoryList.clear();
                    if (featuredPagerAdapter != null) {
                        featuredPagerAdapter.notifyDataSetChanged();
                    }
                    // Content stays hidden behind the progress bar until updateSectionVisibility
                    // runs from setupRecyclers.
                    mainLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResponse(String out, ArrayList<Wallpaper> featuredList_, ArrayList<Wallpaper> latestList_, ArrayList<Wallpaper> popularList_,
                                       ArrayList<Category> categoryList_, ArrayList<ColorItem> sliderList_) {
                    // When getActivity() is null nothing is filled and setupRecyclers is not called. The
                    // progress bar then stays visible and the content stays hidden.
                    if (getActivity() != null) {
                        // Items are added into the existing list objects instead of replacing
                        // them, so the pager adapter and the click handler keep reading the same
                        // lists.
                        featuredList.addAll(featuredList_);
                        latestList.addAll(latestList_);
                        popularList.addAll(popularList_);
                        categoryList.addAll(categoryList_);
                        try {
                            // Recent items come from the local store even when online. If reading
                            // fails, the error is printed and recentList stays empty, which hides
                            // the recent section.
                            recentList.addAll(dataManager.getRecent(wallTypeSettings.getOrientation(), "", "10"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AppConfig.colors.addAll(sliderList_);
                        setupRecyclers();
                    }
                }
            }, navigator.buildRequest("get_home",
                    0, "", wallTypeSettings.getOrientation(), "",
                    "", "", "", "", "", "", "",
                    "", "")).execute();
        } else {
            // Offline, new list objects replace the fields, and AppConfig.colors is left as it
            // was.
            recentList = dataManager.getRecent(wallTypeSettings.getOrientation(), "", "10");
            featuredList = dataManager.getWallpapers("featured", "", wallTypeSettings.getOrientation(), "");
            latestList = dataManager.getWallpapers("latest", "", wallTypeSettings.getOrientation(), "");
            popularList = dataManager.getWallpapers("popular", "views", wallTypeSettings.getOrientation(), "");
            categoryList = dataManager.getCategories();
            // This path is synchronous, so the content shows within this same call.
            setupRecyclers();

        }
    }

    /**
     * Builds new adapters on every call instead of updating the old ones, so each load replaces
     * all rows. Each wallpaper adapter gets a CountCallback that passes taps to handleItemClick
     * with its row's type string.
     */
    private void setupRecyclers() {
        recentAdapter = new WallpaperAdapter(getActivity(), wallTypeSettings.getOrientation(), recentList,
                new CountCallback() {
                    @Override
                    public void onCount(int position) {
                        navigator.handleItemClick(position, "recent");
                    }
                });
        ScaleInAnimationAdapter alphaAdapter = new ScaleInAnimationAdapter(recentAdapter);
        // Each row is wrapped in a scale-in animation of 500 ms with overshoot tension 0.9.
        // setFirstOnly(true) limits the animation to each item's first appearance.
        alphaAdapter.setFirstOnly(true);
        alphaAdapter.setDuration(500);
        alphaAdapter.setInterpolator(new OvershootInterpolator(.9f));
        recentRecycler.setAdapter(alphaAdapter);

        latestAdapter = new WallpaperAdapter(getActivity(), wallTypeSettings.getOrientation(), latestList,
                new CountCallback() {
                    @Override
                    public void onCount(int position) {
                        navigator.handleItemClick(position, "latest");
                    }
                });
        ScaleInAnimationAdapter alphaAdapter1 = new ScaleInAnimationAdapter(latestAdapter);
        alphaAdapter1.setFirstOnly(true);
        alphaAdapter1.setDuration(500);
        alphaAdapter1.setInterpolator(new OvershootInterpolator(.9f));
        latestRecycler.setAdapter(alphaAdapter1);

        popularAdapter = new WallpaperAdapter(getActivity(), wallTypeSettings.getOrientation(), popularList,
                new CountCallback() {
                    @Override
                    public void onCount(int position) {
                        navigator.handleItemClick(position, "popular");
                    }
                });
        ScaleInAnimationAdapter alphaAdapter2 = new ScaleInAnimationAdapter(popularAdapter);
        alphaAdapter2.setFirstOnly(true);
        alphaAdapter2.setDuration(500);
        alphaAdapter2.setInterpolator(new OvershootInterpolator(.9f));
        popularRecycler.setAdapter(alphaAdapter2);

        // The category adapter gets no click callback, because categoryRecycler's touch listener
        // handles those taps.
        categoryAdapter = new CategoryGridAdapter(getActivity(), categoryList);
        ScaleInAnimationAdapter alphaAdapter3 = new ScaleInAnimationAdapter(categoryAdapter);
        alphaAdapter3.setFirstOnly(true);
        alphaAdapter3.setDuration(500);
        alphaAdapter3.setInterpolator(new OvershootInterpolator(.9f));
        categoryRecycler.setAdapter(alphaAdapter3);

        // The pager adapter is built only once. Later loads notify it, and because getItemPosition
        // returns POSITION_NONE every page is rebuilt, after which the pager jumps back to the
        // first page.
        if (featuredPagerAdapter == null) {
            featuredPagerAdapter = new HomePagerAdapter();
            featuredPagerAdapter.enableCarrousel();
            featuredPager.setAdapter(featuredPagerAdapter);
        } else {
            featuredPagerAdapter.notifyDataSetChanged();
            featuredPager.setCurrentItem(0);
        }
        updateSectionVisibility();
        // The hint is shown only when the toggle button is visible.
        if (!singleWallType) {

            // Show the wall type toggle hint once the content is laid out
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    // The hint names the type the next tap switches to, following the same order
                    // and skips as the toggle.
                    String hint = "";
                    switch (wallTypeSettings.getOrientation()) {
                        case "Portrait":
                            if (AppConfig.isLandscapeEnabled) {
                                hint = getString(R.string.click_chage_landscape);
                            } else if (AppConfig.isSquareEnabled) {
                                hint = getString(R.string.click_chage_square);
                            }
                            // Each wall type uses its own ShowcaseView single-shot id (111, 222,
                            // 333), so each type's hint is tracked separately from the others.
                            showcaseView = new ShowcaseView.Builder(getActivity())
                                    .withMaterialShowcase()
                                    .setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(wallTypeFab))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(hint)
                                    .hideOnTouchOutside()
                                    .singleShot(111L)
                                    .build();
                            // With the button hidden, the hint closes through a touch outside it
                            // or through dismissShowcase.
                            showcaseView.hideButton();
                            showcaseView.forceTextPosition(1);


                            break;
                        case "Landscape":
                            if (AppConfig.isSquareEnabled) {
                                hint = getString(R.string.click_chage_square);
                            } else if (AppConfig.isPortraitEnabled) {
                                hint = getString(R.string.click_chage_portrait);
                            }
                            showcaseView = new ShowcaseView.Builder(getActivity())
                                    .withMaterialShowcase()
                                    .setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(wallTypeFab))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(hint)
                                    .hideOnTouchOutside()
                                    .singleShot(222L)
                                    .build();
                            showcaseView.hideButton();
                            showcaseView.forceTextPosition(1);

                            break;
                        case "Square":
                            if (AppConfig.isPortraitEnabled) {
                                hint = getString(R.string.click_chage_portrait);
                            } else if (AppConfig.isLandscapeEnabled) {
                                hint = getString(R.string.click_chage_landscape);
                            }
                            showcaseView = new ShowcaseView.Builder(getActivity())
                                    .withMaterialShowcase()
                                    .setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(wallTypeFab))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(hint)
                                    .hideOnTouchOutside()
                                    .singleShot(333L)
                                    .build();
                            showcaseView.hideButton();
                            showcaseView.forceTextPosition(1);
                            break;
                    }
                }
            }, 2000);
        }
    }

    /**
     * Any other value, including "", leaves the current icon as it is.
     */
    private void updateWallTypeIcon() {
        switch (wallTypeSettings.getOrientation()) {
            case "Portrait":
                wallTypeFab.setImageDrawable(getResources().getDrawable(R.drawable.portrait));
                break;
            case "Landscape":
                wallTypeFab.setImageDrawable(getResources().getDrawable(R.drawable.landscape));
                break;
            case "Square":
                wallTypeFab.setImageDrawable(getResources().getDrawable(R.drawable.square));
                break;
        }
    }

    /**
     * Called after every load to show the content and hide the progress bar. The recent row needs
     * at least two items, so a single recent wallpaper hides it, while the other sections hide
     * only when empty. Example: an empty featuredList hides the carousel.
     */
    private void updateSectionVisibility() {
        mainLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (recentList.size() < 2) {
            recentLayout.setVisibility(View.GONE);
        } else {
            recentLayout.setVisibility(View.VISIBLE);
        }
        if (latestList.size() == 0) {
            latestLayout.setVisibility(View.GONE);
        } else {
            latestLayout.setVisibility(View.VISIBLE);
        }

        if (popularList.size() == 0) {
            popularLayout.setVisibility(View.GONE);
        } else {
            popularLayout.setVisibility(View.VISIBLE);
        }

        if (categoryList.size() == 0) {
            categoryLayout.setVisibility(View.GONE);
        } else {
            categoryLayout.setVisibility(View.VISIBLE);
        }
        if (featuredList.size() == 0) {
            featuredPager.setVisibility(View.GONE);
        } else {
            featuredPager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items from the activity or other fragments do not sit next
        // to this search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The item shows in the bar if there is room, and its SearchView collapses back to an
        // icon.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView sv = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        sv.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Adapter for the featured carousel over featuredList. Each method reads the field at call
     * time, so the page count and pages follow whichever list object the field holds.
     */
    private class HomePagerAdapter extends com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter {
        private LayoutInflater inflater;

        private HomePagerAdapter() {
            super(featuredList);
            inflater = HomeFragment.this.getLayoutInflater();
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE. Every page counts as changed on
            // notifyDataSetChanged and is destroyed and rebuilt, so a new wall type's items
            // replace the old pages.
            return -2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflater.inflate(com.renrovik.universe.R.layout.layout_viewpager_home, container, false);
            RoundedImageView imageView = view.findViewById(R.id.iv_vp_home);
            LikeButton actionBut = view.findViewById(R.id.button_pager_fav);
            TextView tvFeaturedCat = view.findViewById(R.id.tv_pager_cat);
            final RelativeLayout row = view.findViewById(R.id.rl);
            // The heart's state comes from the favorites store by wallpaper id. Liking adds the
            // whole Wallpaper and unliking removes it by id, and each shows a message on the row
            // through showMessage.
            actionBut.setLiked(dataManager.isFavorite(featuredList.get(position).getId()));
            actionBut.setOnLikeListener(new com.like.OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    dataManager.addFavorite(featuredList.get(position));
                    navigator.showMessage(row, getActivity().getString(R.string.added_to_fav));
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    dataManager.removeFavorite(featuredList.get(position).getId());
                    navigator.showMessage(row, getActivity().getString(R.string.removed_from_fav));
                }
            });
            tvFeaturedCat.setText(featuredList.get(position).getCategoryName());
            // getImageUrl receives the thumbnail and a key made of the R.string.home text followed
            // by the wall type. The placeholder shows until Picasso finishes loading.
            Picasso.get().load(
                    navigator.getImageUrl(
                            featuredList.get(position).getThumbnail(),
                            HomeFragment.this.getString(
                                    R.string.home
                            ).concat(
                                    wallTypeSettings.getOrientation()
                            )
                    )
            ).placeholder(
                    R.drawable.placeholder_wall
            ).into(
                    imageView
            );
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the page the pager currently shows, not the position captured when
                    // this page was built.
                    navigator.handleItemClick(featuredPager.getCurrentItem(), "featured");
                }
            });
            // The tag joins a fixed prefix with the position, e.g. page 2 gets
            // "ENCHANTED_VIEWPAGER_POSITION2".
            view.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
            // The view itself is the key object returned here. destroyItem removes that same view,
            // and isViewFromObject matches by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return featuredList.size();
        }
    }

    /**
     * Called before every navigation and toggle. Errors from hiding are printed rather than
     * thrown, so the caller always proceeds.
     */
    private void dismissShowcase() {
        try {
            if (showcaseView != null && showcaseView.isShowing()) {
                showcaseView.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
