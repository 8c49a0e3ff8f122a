/*
 * Shows a swipeable pager of animated GIFs taken from the shared AppConfig.categories list,
 * opening at the index passed in the "pos" intent extra, with a bottom sheet of details and
 * actions for the current page. Each page change reloads the favourite state, rating, views,
 * resolution, size and tags from the list entry, then starts a GifDetailsTask that fetches the
 * download count, resolution and size and writes them back into the entry and into FavoritesStore.
 * Save, share and set-as clicks pass through checkStoragePermission and then
 * ActionHelper.handleItemClick, whose ErrorCallback starts a GifDownloadTask that stores the GIF
 * on external storage and finishes the action on the UI thread. Rating and reporting open dialogs
 * that post requests through SubmitRatingTask, RatingTask and ResultMessageTask. Most handlers
 * index AppConfig.categories with viewPager.getCurrentItem() at the moment they run, so list
 * indices must keep matching pager pages while this screen is open.
 */
package com.renrovik.universe.hdwallpaper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renrovik.universe.R;
import com.renrovik.universe.adapter.TagAdapter;
import com.renrovik.universe.callbacks.ErrorCallback;
import com.renrovik.universe.callbacks.ProgressCallback;
import com.renrovik.universe.callbacks.RateCallback;
import com.renrovik.universe.callbacks.TextCallback;
import com.renrovik.universe.tasks.RatingTask;
import com.renrovik.universe.tasks.ResultMessageTask;
import com.renrovik.universe.tasks.SubmitRatingTask;
import com.renrovik.universe.utils.ActionHelper;
import com.renrovik.universe.utils.AppConfig;
import com.renrovik.universe.utils.FavoritesStore;
import com.renrovik.universe.utils.HttpFetcher;
import com.renrovik.universe.utils.RecyclerItemClickHelper;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every per-GIF value shown here is read from, and some are written back to, the
 * AppConfig.categories entry at the current pager index. No per-screen copy of the list is kept.
 */
@SuppressWarnings("All")
public class GIFsDetailsActivity extends AppCompatActivity {

    /**
     * Two toggle hint icons that onCreate fades with staggered delays of 500 ms and 1000 ms.
     */
    ImageView optionToggle, optionToggle2;
    /**
     * Built again on each showRatingDialog call. rateGif's callback dismisses whichever instance
     * is held here.
     */
    private Dialog ratingDialog;
    /**
     * The rating bar in the details sheet. It shows the entry's average rate and is updated on
     * page change and after a successful rating.
     */
    private RatingBar ratingBar;
    /**
     * Horizontal list of the current GIF's tags. Tapping a tag starts a search.
     */
    private RecyclerView tagsRecycler;
    private TagAdapter tagsAdapter;
    /**
     * Shared with tagsAdapter. onPageSelected refills it in place rather than replacing it, so the
     * adapter keeps the same list.
     */
    private ArrayList<String> tags;
    /**
     * The report control. It is visible only while AppConfig.isReportEnabled is true, and this is
     * checked again in onResume.
     */
    private LikeButton favReportButton;
    private Toolbar toolbar;
    private ViewPager viewPager;
    /**
     * Starting page index from the intent. The pager listener and inner tasks declare their own
     * position variables that shadow this one.
     */
    private int position;
    private ActionHelper uiHelper;
    private LikeButton favButton;
    /**
     * The toggle layout that setupBottomSheet rotates as the sheet slides.
     */
    private LinearLayout optionsLayout, downloadLayout, shareLayout, setAsLayout, rateLayout;
    private RelativeLayout rootLayout;
    private FavoritesStore favManager;
    /**
     * Shared by reportGif: shown in onStart and dismissed on every response.
     */
    private ProgressDialog loadingDialog;
    private TextView viewsText, downloadsText, sizeText, resolutionText;
    /**
     * Held in a field so a successful report response can dismiss the sheet.
     */
    private BottomSheetDialog reportSheet;
    /**
     * The device's Settings.Secure.ANDROID_ID. It is sent as the rater identity in rateGif.
     */
    private String androidId;
    /**
     * Request code for the storage permission request. onRequestPermissionsResult matches replies
     * against it.
     */
    private final int permissionRequestCode = 102;

    /**
     * Posts the chosen rating for the page that is current when called. The callback reads the
     * current page again when the reply arrives, so it updates whichever page is shown at that
     * moment.
     */
    private void rateGif(String ratingValue) {
        final ProgressDialog progress = new ProgressDialog(GIFsDetailsActivity.this);
        progress.setMessage(getResources().getString(R.string.loading));
        // Positional arguments: action "gif_rate", the device id, the current GIF's id and the
        // rating text (for example "4.0"). All other slots are empty.
        RequestBody request = uiHelper.buildRequest("gif_rate", 0, androidId,
                "", "", "",
                AppConfig.categories.get(viewPager.getCurrentItem()).getId(),
                ratingValue, "", "", "", "", "", "");
        new SubmitRatingTask(new RateCallback() {
            @Override
            public void onStart() {
                progress.show();
            }

            @Override
            public void onProgress(String success, String message, float ratingVal) {
                // Only the exact string "true" counts as success. Any other value shows the
                // no-connection message.
                if (success.equals("true")) {
                    uiHelper.showMessage(rootLayout, message);
                    // A success message containing "already" is shown but leaves the stored rates
                    // and the bar unchanged.
                    if (!message.contains("already")) {
                        // After this the user rate is no longer "0", so showRatingDialog for this
                        // page shows the stored value instead of asking the server again.
                        AppConfig.categories.get(viewPager.getCurrentItem()).setUserRate(String.valueOf(ratingVal));
                        AppConfig.categories.get(viewPager.getCurrentItem()).setAverageRate(String.valueOf(ratingVal));
                        ratingBar.setRating(ratingVal);
                    }
                } else {
                    uiHelper.showMessage(rootLayout, getResources().getString(R.string.server_no_conn));
                }
                // The rating dialog closes on every outcome. The progress dialog is dismissed only
                // if it is still showing.
                ratingDialog.dismiss();
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        }, request).execute(new String[0]);
    }

    /**
     * Requests fresh details for the entry at index. Without a network connection nothing is sent
     * and the list entry keeps its values. The empty action makes GifDetailsTask count this as a
     * view.
     */
    private void loadGifInfo(int index) {
        RequestBody auxRequest;
        try {
            if (uiHelper.isNetworkAvailable()) {
                auxRequest = uiHelper.buildRequest("get_single_gif", 0, "",
                        "", "", "",
                        AppConfig.categories.get(index).getId(),
                        "", "", "", "", "", "", "");
                // An empty String array is passed because the request body already holds all
                // parameters.
                new GifDetailsTask("", index, auxRequest).execute(new String[0]);
            }

        } catch (Exception e) {
            // Exceptions such as an out-of-range index are only logged, so a failed lookup leaves
            // the screen as it was.
            e.printStackTrace();
        }
    }

    /**
     * Parses the count as a double before formatting, so "1200" and "1200.0" both work.
     * Non-numeric text is logged and the view keeps its previous text.
     */
    private void setViewsCount(String number) {
        try {
            double num = Double.parseDouble(number);
            viewsText.setText(uiHelper.formatNumber(num));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as setViewsCount, applied to the downloads label. GifDetailsTask calls it only
     * for the page currently shown.
     */
    private void setDownloadsCount(String number) {
        try {
            double num = Double.parseDouble(number);
            downloadsText.setText(uiHelper.formatNumber(num));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored user rate of "0" means this device has not rated the GIF locally, so the server is
     * asked for an existing rating. Otherwise the stored value is shown at once with the thanks
     * text.
     */
    private void showRatingDialog() {
        ratingDialog = new Dialog(GIFsDetailsActivity.this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_rating);
        ImageView ratingCloseButton = ratingDialog.findViewById(R.id.iv_rate_close);
        final RatingBar dialogRatingBar = ratingDialog.findViewById(R.id.rating_add);
        // Starts at 1 so that an immediate submit sends a non-zero value. RatingTask may later
        // replace it.
        dialogRatingBar.setRating(1);
        Button submitButton = ratingDialog.findViewById(R.id.button_submit_rating);
        final TextView dialogLabel = ratingDialog.findViewById(R.id.tv_rate_dialog);
        String deviceId = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        if (AppConfig.categories.get(viewPager.getCurrentItem()).getUserRate().equals("0")) {
            ProgressCallback callback = new ProgressCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(String success, String errorCode, float ratingVal) {
                    // A zero rating or any reply other than "true" means not yet rated, so the
                    // prompt text is shown and the bar keeps its value.
                    if (ratingVal != 0 && success.equals("true")) {
                        dialogRatingBar.setRating(ratingVal);
                        dialogLabel.setText(getString(R.string.thanks_for_rating));
                    } else {
                        dialogLabel.setText(getString(R.string.rate_this_gif));
                    }
                }
            };
            RequestBody request = uiHelper.buildRequest("get_gif_rate", 0,
                    deviceId, "", "", "",
                    AppConfig.categories.get(viewPager.getCurrentItem()).getId(),
                    "", "", "", "", "", "", "");
            new RatingTask(callback, request).execute(new String[0]);
        } else {
            dialogLabel.setText(getString(R.string.thanks_for_rating));
            // The stored user rate must be numeric text. For example "3.5" puts three and a half
            // stars on the bar.
            dialogRatingBar.setRating(Float.parseFloat(AppConfig.categories.get(viewPager.getCurrentItem()).getUserRate()));
        }
        ratingCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog.dismiss();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero rating is rejected with a toast. Non-zero values go to rateGif only when
                // a network is available.
                if (dialogRatingBar.getRating() != 0) {
                    if (uiHelper.isNetworkAvailable()) {
                        rateGif(String.valueOf(dialogRatingBar.getRating()));
                    } else {
                        uiHelper.showMessage(rootLayout, getResources().getString(R.string.internet_not_connected));
                    }
                } else {
                    Toast.makeText(GIFsDetailsActivity.this, getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A transparent window background lets the layout's own shape show. The width is set to
        // match parent after show().
        ratingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ratingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ratingDialog.show();
        ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds a new bottom sheet on each call and keeps it in reportSheet so reportGif's callback
     * can close it.
     */
    private void showReportDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View reportView = inflater.inflate(R.layout.layout_report, null);
        reportSheet = new BottomSheetDialog(this);
        reportSheet.setContentView(reportView);
        // Clears the background of the sheet's design_bottom_sheet container so the inflated
        // layout's background shows.
        reportSheet.getWindow().findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        reportSheet.show();
        Button submitReportButton = reportSheet.findViewById(R.id.button_report_submit);
        final EditText reportField = reportSheet.findViewById(R.id.et_report);
        TextView reportTitle = reportSheet.findViewById(R.id.tv_report);
        reportTitle.setText(getString(R.string.report_gif_));
        submitReportButton.setBackground(uiHelper.createBackground(getResources().getColor(R.color.colorPrimary)));
        submitReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty or only whitespace is rejected. Otherwise the untrimmed text
                // is sent.
                if (reportField.getText().toString().trim().isEmpty()) {
                    Toast.makeText(GIFsDetailsActivity.this,
                            getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                } else {
                    // Only logged-in users send reports, because reportGif reads
                    // AppConfig.loggedInUser's id. Other users get the login dialog and the sheet
                    // stays open.
                    if (AppConfig.isLoggedIn) {
                        reportGif(reportField.getText().toString());
                    } else {
                        uiHelper.showLoginDialog();
                    }

                }
            }
        });
    }

    /**
     * Links the options sheet's slide to the toggle rotation. For example, collapsed (offset 0)
     * gives 0°, halfway (0.5) gives 90° and expanded (1) gives 180°.
     */
    private void setupBottomSheet() {
        LinearLayout layoutBottom = findViewById(R.id.ll_hideshow);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(layoutBottom);
        BottomSheetBehavior.BottomSheetCallback callback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float slideOffset) {
                // Turn the toggle arrow along with the sheet
                optionsLayout.setRotation(slideOffset * 180);
            }

            @Override
            public void onStateChanged(View view, int newState) {

            }
        };
        // The sheet's state changes are not handled. Only the slide offset is used.
        behavior.setBottomSheetCallback(callback);
    }

    /**
     * GONE removes the report control from the layout entirely rather than leaving an empty gap.
     */
    private void updateFavVisibility() {
        if (AppConfig.isReportEnabled) {
            favReportButton.setVisibility(View.VISIBLE);
        } else {
            favReportButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a report for the current GIF. The arguments are action "user_report", the message
     * text, the GIF id, the logged-in user's id and the type "gif". The caller must make sure a
     * user is logged in.
     */
    public void reportGif(String message) {
        if (uiHelper.isNetworkAvailable()) {
            RequestBody request = uiHelper.buildRequest("user_report", 0,
                    "", "", "", message,
                    AppConfig.categories.get(viewPager.getCurrentItem()).getId(),
                    "", "", "", "", "", AppConfig.loggedInUser.getId(), "gif");
            TextCallback textCallback = new TextCallback() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onResponse(String success, String status, String response) {
                    loadingDialog.dismiss();
                    // The sheet closes and the server's text is shown only when both success and
                    // status are "1". With success "1" and any other status nothing is shown and
                    // the sheet stays open.
                    if (success.equals("1")) {
                        if (status.equals("1")) {
                            reportSheet.dismiss();
                            Toast.makeText(GIFsDetailsActivity.this, response, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(GIFsDetailsActivity.this,
                                getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            new ResultMessageTask(textCallback, request).execute(new String[0]);
        } else {
            Toast.makeText(this,
                    getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so views inflated by this activity pass through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Sets the heart from FavoritesStore by the id of the current page. It is called once after
     * the pager is set up and again on each page change.
     */
    public void updateFavState() {
        favButton.setLiked(favManager.isFavourite(AppConfig.categories.get(viewPager.getCurrentItem()).getId()));
    }

    /**
     * Returns true when writing to external storage is allowed. A result of 0 is
     * PackageManager.PERMISSION_GRANTED. On API 23 and later a missing grant starts a request and
     * returns false, so the click does nothing and needs another tap after the user allows it.
     * Below API 23 it returns true.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_details);

        // Read once here and reused by rateGif. showRatingDialog reads the same setting again for
        // its own request.
        androidId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));

        favManager = new FavoritesStore(this);

        // The action keys match those passed to handleItemClick from the buttons below, with "setas"
        // mapped to the task action "set". Any other message does nothing.
        uiHelper = new ActionHelper(this, new ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // Each case reads the URL of the page current when the callback runs. Unlisted
                // keys do nothing and errorCode is not used.
                GifDownloadTask task;
                switch (errorMessage) {
                    // The click key "setas" maps to the download action "set", which
                    // onDownloadDone turns into a wallpaper request.
                    case "setas":
                        task = new GifDownloadTask("set");
                        task.execute(new String[]{AppConfig.categories.get(viewPager.getCurrentItem()).getUrl()});
                        break;
                    case "save":
                        task = new GifDownloadTask("save");
                        task.execute(new String[]{AppConfig.categories.get(viewPager.getCurrentItem()).getUrl()});
                        break;
                    case "share":
                        task = new GifDownloadTask("share");
                        task.execute(new String[]{AppConfig.categories.get(viewPager.getCurrentItem()).getUrl()});
                        break;
                }
            }
        });
        uiHelper.decorateWindow(getWindow());
        toolbar = findViewById(R.id.toolbar_wall_details);
        // From Lollipop on, content is laid out under a transparent status bar. The toolbar's top
        // margin is a raw pixel value, so 55 is not scaled by screen density.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = 55;
            toolbar.setLayoutParams(lp);
        }
        // An empty title keeps only the up arrow and menu on the toolbar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // With no "pos" extra the pager opens at index 0.
        position = intent.getIntExtra("pos", 0);
        LinearLayout adContainer = findViewById(R.id.ll_adView);
        optionsLayout = findViewById(R.id.ll_option_toggle);
        favReportButton = findViewById(R.id.fav_report);
        rootLayout = findViewById(R.id.rl);
        favButton = findViewById(R.id.button_wall_fav);
        downloadLayout = findViewById(R.id.ll_download);
        shareLayout = findViewById(R.id.ll_share);
        rateLayout = findViewById(R.id.ll_rate);
        setAsLayout = findViewById(R.id.ll_setas);
        viewsText = findViewById(R.id.tv_wall_details_views);
        resolutionText = findViewById(R.id.tv_details_resolution);
        sizeText = findViewById(R.id.tv_details_size);
        downloadsText = findViewById(R.id.tv_wall_details_downloads);
        ratingBar = findViewById(R.id.rating_wall_details);
        optionToggle = findViewById(R.id.iv_option_toggle);
        optionToggle2 = findViewById(R.id.iv_option_toggle2);
        // viewPager is still null here. GifDetailsTask reads it only in onPostExecute, which runs
        // on the main thread after onCreate has returned.
        loadGifInfo(position);
        uiHelper.loadBanner(adContainer);
        tagsRecycler = findViewById(R.id.rv_tags);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tagsRecycler.setLayoutManager(layoutManager);
        tagsRecycler.setItemAnimator(new DefaultItemAnimator());
        // Tags are split on commas with spaces kept. For example "space,stars" gives two tags, and
        // an empty tags string gives one empty tag. The ArrayList copy matters because
        // Arrays.asList is fixed-size and onPageSelected clears this list.
        tags = new ArrayList<>(Arrays.asList(AppConfig.categories.get(position).getTags().split(",")));
        tagsAdapter = new TagAdapter(tags);
        tagsRecycler.setAdapter(tagsAdapter);
        setViewsCount(AppConfig.categories.get(position).getViews());
        // The entry's average rate must be numeric text, or parseFloat throws during onCreate.
        ratingBar.setRating(Float.parseFloat(AppConfig.categories.get(position).getAverageRate()));
        GifPagerAdapter pagerAdapter = new GifPagerAdapter();
        viewPager = findViewById(R.id.vp_wall_details);
        viewPager.setAdapter(pagerAdapter);
        // The page change listener is added only below, so no onPageSelected runs for the first
        // page. That is why the views, rating and tags above are filled directly.
        viewPager.setCurrentItem(position);

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is missing the request is shown and this tap is dropped. The
                // "save" key reaches the ErrorCallback registered above.
                if (checkStoragePermission()) {
                    uiHelper.handleItemClick(0, "save");
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    uiHelper.handleItemClick(0, "share");
                }
            }
        });

        setAsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    uiHelper.handleItemClick(0, "setas");
                }
            }
        });

        // Adding stores the whole entry and removing uses only its id, both for the page current
        // at the moment of the tap.
        favButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                favManager.addToFavourite(AppConfig.categories.get(viewPager.getCurrentItem()));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                favManager.removeFromFavourite(AppConfig.categories.get(viewPager.getCurrentItem()).getId());
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog();
            }
        });
        // Runs after viewPager is assigned, because it reads the current item.
        updateFavState();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reads the pager's current item, which is the same index as the callback
                // argument, and refreshes every detail view from that entry before fetching new
                // details.
                int pos = viewPager.getCurrentItem();
                updateFavState();
                ratingBar.setRating(Float.parseFloat(AppConfig.categories.get(pos).getAverageRate()));
                setViewsCount(AppConfig.categories.get(pos).getViews());
                resolutionText.setText(AppConfig.categories.get(pos).getResolution());
                sizeText.setText(AppConfig.categories.get(pos).getSize());
                // Starts a view-counting fetch for the newly shown page. Its result updates the
                // labels only if the page is still current when the reply arrives.
                loadGifInfo(pos);
                // Refills the shared list in place and notifies the adapter, so the RecyclerView
                // keeps the same adapter.
                tags.clear();
                tags.addAll(Arrays.asList(AppConfig.categories.get(pos).getTags().split(",")));
                tagsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tagsRecycler.addOnItemTouchListener(new RecyclerItemClickHelper(this, new RecyclerItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped tag is left in AppConfig.searchText before the search screen opens.
                AppConfig.searchText = tags.get(position);
                Intent intent = new Intent(GIFsDetailsActivity.this, SearchGIFActivity.class);
                startActivity(intent);
            }
        }));

        favReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });
        updateFavVisibility();
        setupBottomSheet();

        // fillAfter keeps each icon in the animation's final state. The two fades start 500 ms and
        // 1000 ms after onCreate via main-thread Handlers.
        Animation animFade = AnimationUtils.loadAnimation(this, R.anim.fade);
        animFade.setFillAfter(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                optionToggle.startAnimation(animFade);
            }
        }, 500);

        Animation animFade2 = AnimationUtils.loadAnimation(this, R.anim.fade);
        animFade2.setFillAfter(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                optionToggle2.startAnimation(animFade2);
            }
        }, 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the shared wallpaper menu but hides its set-wallpaper item. Set-as is offered from
        // the bottom sheet instead.
        getMenuInflater().inflate(R.menu.menu_wallpaper, menu);
        menu.findItem(R.id.menu_setwall).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            int firstGrant = grantResults[0];
        }
    }

    /**
     * Creates one page per entry in AppConfig.categories. Each page first works out the GIF's
     * aspect ratio off the main thread, then sizes its drawee view and lets Fresco load and play
     * the GIF.
     */
    private class GifPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        /**
         * Starts the animation once Fresco has set the final image, as well as enabling auto-play
         * on the controller.
         */
        ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String s, ImageInfo imageInfo, Animatable anim) {
                if (anim != null) {
                    anim.start();
                }
            }
        };

        GifPagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int pos) {
            View layout = inflater.inflate(R.layout.layout_vp_gif, container, false);
            assert layout != null;
            final SimpleDraweeView imageView = layout.findViewById(R.id.imagegif);
            new AsyncTask() {

                // Written in loadAspectRatio on the background thread and read in applyImage after
                // it. It stays 0.0f if measuring fails.
                float aspectRatio;

                protected String loadAspectRatio(String... params) {
                    // With no stored resolution the image is fetched with Picasso and measured.
                    // Picasso's synchronous get() is allowed here because this runs in
                    // doInBackground. Spaces in the URL are encoded as %20.
                    if (AppConfig.categories.get(Integer.parseInt(params[0])).getResolution().equals("")) {
                        try {
                            Bitmap image = Picasso.get().load(AppConfig.categories.get(Integer.parseInt(params[0])).getUrl().replace(" ", "%20")).get();
                            int width = image.getWidth();
                            int height = image.getHeight();
                            aspectRatio = (float) width / height;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A stored resolution must be width and height separated by an uppercase
                        // X. For example "480X270" gives 480 / 270 ≈ 1.78.
                        String[] size = AppConfig.categories.get(Integer.parseInt(params[0])).getResolution().split("X");
                        aspectRatio = Float.parseFloat(size[0]) / Float.parseFloat(size[1]);
                    }
                    return params[0];
                }

                protected void applyImage(String string) {
                    RelativeLayout.LayoutParams rvParams;
                    // A landscape ratio such as 1.78 fills the width and wraps the height. A ratio
                    // of 1 or less, for example "270X480" ≈ 0.56, fills the height and wraps the
                    // width. In both cases the view is centred.
                    if (aspectRatio > 1) {

                        rvParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        rvParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                    }

                    rvParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    imageView.setLayoutParams(rvParams);
                    // The drawee view derives its wrapped side from the matched side and this
                    // ratio.
                    imageView.setAspectRatio(aspectRatio);

                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(AppConfig.categories.get(Integer.parseInt(string))
                                    .getUrl()
                                    .replace(" ", "%20")))
                            .build();
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(request.getSourceUri())
                            .setControllerListener(controllerListener)
                            .setAutoPlayAnimations(true)
                            .build();
                    imageView.setController(controller);

                    super.onPostExecute(string);
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    return loadAspectRatio((String[]) params);
                }

                @Override
                protected void onPostExecute(Object o) {
                    applyImage((String) o);
                }
            }.execute(new String[]{String.valueOf(pos)});
            // The page view itself is returned as the page key, which is why isViewFromObject
            // compares the view with that object.
            container.addView(layout, 0);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0.equals(arg1);
        }

        @Override
        public int getCount() {
            // The page count follows the shared list's current size.
            return AppConfig.categories.size();
        }
    }

    /**
     * Downloads the GIF at the given URL into the app's GIFs folder, then finishes one action on
     * the UI thread. "save" keeps the file and counts the download, "set" applies it as wallpaper,
     * and any other action shares it.
     */
    public class GifDownloadTask extends AsyncTask {
        Bitmap bitmap = null;
        /**
         * Set in downloadGif on the background thread and read in onDownloadDone afterwards.
         * AsyncTask makes the background write visible to onPostExecute.
         */
        File outputFileFinal;
        String action;
        private ProgressDialog progressDialog;
        URL url;
        // The page whose GIF this task fetches, kept for its download count.
        int position = viewPager.getCurrentItem();

        GifDownloadTask(String action) {
            this.action = action;
        }

        /**
         * Returns "1" after a fresh download, "2" when the file already exists, and "0" on any
         * failure. The file name is the last URL path segment, for example ".../gifs/nebula.gif"
         * saved as GIFs/nebula.gif. Two URLs ending in the same name therefore share one file.
         */
        protected String downloadGif(String... params) {
            try {
                String gifUrl = params[0];
                url = new URL(gifUrl);
                String destination = url.getPath();
                String fileName = destination.substring(destination.lastIndexOf('/') + 1);
                File path = new File(android.os.Environment.getExternalStorageDirectory() + "/"
                        + getString(R.string.app_name) + "/GIFs");
                path.mkdirs();
                outputFileFinal = new File(path, fileName);
                // An existing file is reused as it is and nothing is fetched again.
                if (!outputFileFinal.exists()) {
                    try {
                        InputStream inputStream;
                        HttpURLConnection connection;

                        // The connection type follows the scheme of the server address
                        if ("http://wallpapers.example/admin/".contains("https://")) {
                            connection = (HttpsURLConnection) url.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            inputStream = connection.getInputStream();
                        } else {
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setDoInput(true);

                            connection.connect();
                            inputStream = connection.getInputStream();
                        }
                        FileOutputStream out = new FileOutputStream(outputFileFinal);
                        // Copies in 4096-byte chunks until read returns -1, checking for
                        // cancellation before each write.
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            // A cancelled copy deletes the partial file. AsyncTask calls
                            // onCancelled instead of onPostExecute after cancellation, so this
                            // null never reaches onDownloadDone.
                            if (isCancelled()) {
                                inputStream.close();
                                out.close();
                                outputFileFinal.delete();
                                return null;
                            }
                            out.write(buffer, 0, bytesRead);
                        }
                        out.flush();
                        out.close();
                        inputStream.close();
                        // Only saved files are passed to the media scanner so they appear in media
                        // apps. Files fetched for set or share are not scanned.
                        if (action.equals("save")) {
                            MediaScannerConnection.scanFile(GIFsDetailsActivity.this, new String[]{outputFileFinal.getAbsolutePath()},
                                    null, new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });
                        }
                        return "1";
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A part written before the failure would be taken as the whole GIF later.
                        outputFileFinal.delete();
                        return "0";
                    }
                } else {
                    return "2";
                }

            } catch (Exception e) {
                // The outer catch covers failures before the copy, such as a malformed URL. It
                // returns "0" without touching any file.
                e.printStackTrace();
            }
            return "0";
        }

        /**
         * Both "1" and "2" mean a usable file is on disk. Only a fresh save ("1") reports a
         * download to the server, using the page index captured when the task was created, with
         * action "download" so that GifDetailsTask does not also add a view.
         */
        protected void onDownloadDone(String no) {
            if (no.equals("1") || no.equals("2")) {
                switch (action) {
                    case "save":
                        if (no.equals("2")) {
                            uiHelper.showMessage(rootLayout,
                                    getResources().getString(R.string.gif_already_saved));
                        } else {
                            // Without a network connection the download is not counted, but the
                            // saved message is still shown.
                            if (uiHelper.isNetworkAvailable()) {
                                RequestBody auxRequest = uiHelper.buildRequest("download_gif", 0, "", "",
                                        "", "", AppConfig.categories.get(position).getId(),
                                        "", "", "", "", "", "", "");
                                new GifDetailsTask("download", position, auxRequest).execute(new String[0]);

                            }
                            uiHelper.showMessage(rootLayout,
                                    getResources().getString(R.string.gif_saved));
                        }
                        break;
                    case "set":
                        // The folder and file name given to the wallpaper service match the path
                        // that downloadGif wrote to.
                        bitmap = BitmapFactory.decodeFile(outputFileFinal.getAbsolutePath());
                        // The folder and file name are left in AppConfig.gifFolder and
                        // AppConfig.gifFileName before SetGIFAsWallpaperService.setToWallPaper is
                        // called.
                        AppConfig.gifFolder = android.os.Environment.getExternalStorageDirectory() + "/"
                                + getString(R.string.app_name)
                                + "/GIFs";
                        AppConfig.gifFileName = outputFileFinal.getName();
                        SetGIFAsWallpaperService.setToWallPaper(GIFsDetailsActivity.this);
                        break;
                    default:
                        // Shares the file through a chooser as an image/gif stream. The text holds
                        // a store link built from this app's package name.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/gif");
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse("file://" + outputFileFinal.getAbsolutePath()));
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                GIFsDetailsActivity.this.getString(R.string.get_more_gif)
                                        + "\n" + GIFsDetailsActivity.this.getString(R.string.app_name)
                                        + " - " + "https://play.google.com/store/apps/details?id="
                                        + GIFsDetailsActivity.this.getPackageName());
                        GIFsDetailsActivity.this.startActivity(Intent.createChooser(shareIntent,
                                getResources().getString(R.string.share_wallpaper)));
                        progressDialog.dismiss();
                        break;
                }
            } else {
                // A result of "0" shows a retry message and carries out no action.
                uiHelper.showMessage(rootLayout,
                        getResources().getString(R.string.please_try_again));
            }
            progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadGif((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onDownloadDone((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is created and shown on the UI thread before the download
            // starts. Only "save" gets the downloading text.
            progressDialog = new ProgressDialog(GIFsDetailsActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            if (action.equals("save")) {
                progressDialog.setMessage(getResources().getString(R.string.downloading_gif));
            } else {
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
            }
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }

    /**
     * Fetches one GIF's download count, resolution and size and stores them on its list entry. The
     * action "download" marks a counted download. Any other action, such as the empty one from
     * loadGifInfo, also adds one view.
     */
    private class GifDetailsTask extends AsyncTask {
        int position;
        RequestBody request;
        /**
         * The fields start as empty strings, and these empty values are what get stored if the
         * request or parsing fails.
         */
        String downloads = "", action = "", resolution = "", size = "";

        GifDetailsTask(String action, int position, RequestBody request) {
            this.action = action;
            this.position = position;
            this.request = request;
        }

        /**
         * Posts the request to AppConfig.apiUrl and reads the "HD_WALLPAPER" array. If the array
         * holds several items, the last item's values are kept.
         */
        protected String fetchDetails(String... params) {
            String url = AppConfig.apiUrl;
            String fetchedData = HttpFetcher.sendRequest(url, request);
            try {
                JSONObject obj = new JSONObject(fetchedData);
                JSONArray jsonArray = obj.getJSONArray("HD_WALLPAPER");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject gifObj = jsonArray.getJSONObject(i);
                    downloads = gifObj.getString("total_download");
                    resolution = gifObj.getString("resolution");
                    size = gifObj.getString("size");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the index as text so applyDetails can find the entry again on the UI thread.
            return String.valueOf(position);
        }

        protected void applyDetails(String position) {
            super.onPostExecute(position);
            int pos = Integer.parseInt(position);
            // Downloads are written to the entry even when empty, so a failed fetch clears the
            // stored count.
            AppConfig.categories.get(pos).setDownloads(downloads);
            if (!action.equals("download")) {
                // Views must be integer text. For example "41" becomes "42" for a page view. A
                // download request leaves views unchanged.
                int views = Integer.parseInt(AppConfig.categories.get(pos).getViews());
                AppConfig.categories.get(pos).setViews("" + (views + 1));
            }
            // The labels change only if the user is still on the fetched page. The list entry
            // below is updated either way.
            if (pos == viewPager.getCurrentItem()) {
                setDownloadsCount(downloads);
                resolutionText.setText(resolution);
                sizeText.setText(size);
            }
            // A stored resolution lets the pager use the split-on-X path the next time this page
            // is created, instead of measuring the image.
            AppConfig.categories.get(pos).setResolution(resolution);
            AppConfig.categories.get(pos).setSize(size);
            // Passes the updated counts and details to FavoritesStore under the entry's id.
            favManager.updateGif(AppConfig.categories.get(pos).getId(),
                    AppConfig.categories.get(pos).getViews(),
                    AppConfig.categories.get(pos).getDownloads(),
                    AppConfig.categories.get(pos).getResolution(),
                    AppConfig.categories.get(pos).getSize());
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchDetails((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyDetails((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the report control's visibility each time the screen returns to the front, in
        // case the report setting changed while it was away.
        if (favReportButton != null) {
            updateFavVisibility();
        }
        super.onResume();
    }
}
