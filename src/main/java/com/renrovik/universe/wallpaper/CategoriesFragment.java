package com.renrovik.universe.wallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.d;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovik.universe.R;
import com.renrovik.universe.adapter.CategoryAdapter;
import com.renrovik.universe.callbacks.ErrorCallback;
import com.renrovik.universe.callbacks.ListCallback;
import com.renrovik.universe.hdwallpaper.MainActivity;
import com.renrovik.universe.model.Category;
import com.renrovik.universe.tasks.CategoryTask;
import com.renrovik.universe.utils.ActionHelper;
import com.renrovik.universe.utils.FavoritesStore;
import com.renrovik.universe.utils.OrientationHelper;
import com.renrovik.universe.utils.RecyclerItemClickHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Grid of categories, loaded when the page first becomes visible. Online it requests
 * "get_category" for the current user; offline it shows the cached categories. Search text filters
 * the adapter.
 */
public class CategoriesFragment extends d {
    private android.widget.TextView emptyView;
    private SearchView searchView;
    private CircularProgressBar progressBar;
    private FavoritesStore cacheHelper;
    private OrientationHelper userInfo;
    private ActionHelper errorHandler;
    private CategoryAdapter adapter;
    private RecyclerView recyclerView;
    private ArrayList<Category> categories;
    /**
     * Set while a request is in flight, so overlapping visibility calls don't start a second load.
     */
    private Boolean loading = false;
    /**
     * Cleared once a load starts, so the list loads only once. Setting it back to true from this
     * package forces a reload the next time the page becomes visible.
     */
    Boolean needsLoad = true;
    private SearchView.c_2 queryListener = new SearchView.c_2() {
        @Override
        public boolean a(String query) {
            return true;
        }

        @Override
        public boolean b(String newText) {
            // Filtering needs an adapter; before the first reply arrives there is nothing to
            // filter.
            if (!searchView.c() && adapter != null) {
                adapter.getFilter().filter(newText);
                adapter.c();
            }
            return false;
        }
    };

    /**
     * Online replies append to categories, which e() clears just before calling this. Offline, the
     * list is replaced by the cached one, which may be null; the adapter is built only when it is
     * not.
     */
    private void loadCategories() {
        if (errorHandler.isOnline()) {
            new CategoryTask(p(), new ListCallback() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResponse(String result, String code, String msg, ArrayList<Category> items) {
                    // A reply with p() null changes nothing, including the loading flag.
                    if (p() != null) {
                        // Result "1" with code "-1" shows the unauthorized-access error. Any other
                        // code appends the items. Any other result only refreshes the empty view.
                        if (result.equals("1")) {
                            if (!code.equals("-1")) {
                                categories.addAll(items);
                                setupAdapter();
                            } else {
                                errorHandler.showError(a(R.string.error_unauth_access), msg);
                            }
                        } else {
                            updateEmptyState();
                        }
                        // Reached for every handled reply, so the spinner and loading flag are
                        // reset whatever the outcome.
                        progressBar.setVisibility(android.view.View.GONE);
                        loading = false;
                    }
                }
            },
                    errorHandler.buildRequest("get_category", 0, "", userInfo.getUserEmail(), "", "", "", "", "", "", "", "", "", "")).execute();
        } else {
            categories = cacheHelper.getCachedCategories();
            if (categories != null) {
                setupAdapter();
            }
            progressBar.setVisibility(android.view.View.GONE);
        }
    }

    private void updateEmptyState() {
        if (categories.size() == 0) {
            emptyView.setVisibility(android.view.View.VISIBLE);
            recyclerView.setVisibility(android.view.View.GONE);
        } else {
            recyclerView.setVisibility(android.view.View.VISIBLE);
            emptyView.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Linear search by id. Returns 0 when no category matches, so an unknown id falls back to the
     * first entry.
     */
    private int indexOfCategory(String id) {
        int index = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (id.equals(categories.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        // Opens the list for a tapped category. The position comes from the adapter, which may be
        // filtered, so it is mapped back through the category id to an index in the full list.
        ErrorCallback onErrorListener = new ErrorCallback() {
            @Override
            public void onError(int position, String msg) {
                int pos = indexOfCategory(adapter.getCategoryId(position));
                CategoryListFragment fragment = new CategoryListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("cid", categories.get(pos).getId());
                bundle.putString("cname", categories.get(pos).getName());
                // "from" is always empty from this screen.
                bundle.putString("from", "");
                fragment.g(bundle);
                androidx.fragment.app.p ft = w().t().a();
                ft.b(CategoriesFragment.this.w());
                ft.a(R.id.frame_layout, fragment, categories.get(pos).getName());
                ft.a(categories.get(pos).getName());
                ft.c();
                ((MainActivity) p()).f().a(categories.get(pos).getName());
            }
        };
        userInfo = new OrientationHelper(p());
        cacheHelper = new FavoritesStore(p());
        errorHandler = new ActionHelper(p(), onErrorListener);
        categories = new ArrayList<>();
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);
        emptyView = (android.widget.TextView) rootView.findViewById(R.id.tv_empty_cat);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_cat);
        // Three columns.
        GridLayoutManager layoutManager = new GridLayoutManager(p(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.a(new RecyclerItemClickHelper(p(), new RecyclerItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(android.view.View view, int i) {
                errorHandler.openItem(i, "");
            }
        }));

        c(true);
        return rootView;
    }

    /**
     * Builds a new adapter over the shared categories list on every call, replacing any previous
     * one. The wrapper uses a 500 value and an overshoot tension of 0.9.
     */
    public void setupAdapter() {
        adapter = new CategoryAdapter(p(), categories);
        b.a.a.a.a_2 animationAdapter = new b.a.a.a.b_2(adapter);
        animationAdapter.a(true);
        animationAdapter.d(500);
        animationAdapter.a(new OvershootInterpolator(0.9f));
        recyclerView.setAdapter(animationAdapter);
        updateEmptyState();
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        // Cleared first so that only the search item from menu_search remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.a(menu, inflater);
    }

    @Override
    public void e(boolean isVisibleToUser) {
        if (isVisibleToUser && needsLoad) {
            if (!loading) {
                loading = true;
                needsLoad = false;
                categories.clear();
                if (adapter != null) {
                    adapter.c();
                }
                loadCategories();
            }
        }
        super.e(isVisibleToUser);
    }
}
