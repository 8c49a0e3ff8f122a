package com.renrovik.universe.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.i;

import com.renrovik.universe.R;
import com.renrovik.universe.hdwallpaper.SplashActivity;
import com.onesignal.af;
import com.onesignal.s;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NotificationExtenderExample extends s {
    private NotificationManager notificationManager;
    private String channelId = "hdwall_ch_1";

    String title;
    String message;
    String categoryId;
    String categoryName;
    String externalLink;
    String bigPictureUrl;

    private int chooseSmallIcon(i.d builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.e(accentColor());
            return R.drawable.ic_notification;
        }

        return R.mipmap.app_icon;
    }

    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(url);
            InputStream inputStream;
            if ("http://wallpapers.example/admin/".contains("https://")) {
                HttpsURLConnection conn = (HttpsURLConnection) imageUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();

                inputStream = conn.getInputStream();
            } else {
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();

                inputStream = conn.getInputStream();
            }

            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
        }

        return bitmap;
    }

    private void showNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        if (categoryId.equals("0") && !externalLink.equals("false") && !externalLink.trim().isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(externalLink));
        } else {
            intent = new Intent(this, SplashActivity.class);
            intent.putExtra("cid", categoryId);
            intent.putExtra("cname", categoryName);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(
                    channelId, "HDWall Channel", importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        i.d builder = new i.d(this)
                .b(true)
                .a(soundUri)
                .b(true)
                .b(channelId)
                .a(Color.RED, 800, 800);

        int icon = chooseSmallIcon(builder);
        builder.a(icon);

        builder.a((CharSequence) title);
        builder.c(message);

        if (bigPictureUrl != null) {
            i.b_2 bigStyle = new i.b_2()
                    .a(downloadBitmap(bigPictureUrl))
                    .a(message);
            builder.a(bigStyle);
        } else {
            builder.b((CharSequence) message);
        }

        builder.a(pendingIntent);
        notificationManager.notify(1, builder.b());
    }

    private int accentColor() {
        return 0x3F51B5;
    }

    @Override
    protected boolean a(af notification) {
        title = notification.c.d;
        message = notification.c.e;
        bigPictureUrl = notification.c.i;

        try {
            categoryId = notification.c.f.getString("cat_id");
            categoryName = notification.c.f.getString("cat_name");
            externalLink = notification.c.f.getString("external_link");
        } catch (Exception e) {
            e.printStackTrace();
        }

        showNotification();
        return true;
    }
}
