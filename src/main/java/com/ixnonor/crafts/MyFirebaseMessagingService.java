/*
 * Receives Firebase Cloud Messaging pushes, saves each payload in the app's private preferences
 * and, for payloads that carry a "link" entry, posts a system notification that opens SplashScreen
 * with that link. onMessageReceived checks the "notification" preference and the
 * POST_NOTIFICATIONS grant, then passes the message to showNotification, which reads the title,
 * body, id, channel and image URL from the payload. When an image URL is present, the notification
 * is posted later from a Glide bitmap callback, either as a big-picture notification or, if the
 * load fails, as a plain one; otherwise it is posted at once. Every path reuses the same content
 * intent and default sound, and afterwards a "notificationShown" analytics event is logged with
 * the stored language. New registration tokens are logged and passed to sendTokenToServer.
 */
package com.ixnonor.crafts;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Holds the bitmap most recently delivered to the Glide callback. It is set and read only
     * inside onResourceReady, and it is an instance field rather than a local so the anonymous
     * target can assign it.
     */
    Bitmap largeImage = null;


    /**
     * Runs for every incoming message, with or without a link. The payload is always written to
     * preferences first, but a notification is shown only when the data map has a "link" key, the
     * "notification" preference is true and POST_NOTIFICATIONS is granted.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            // Defaults to true, so notifications stay enabled when the preference is missing or
            // reading it throws.
            boolean pushPermission = true;
            try {
                pushPermission = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE).getBoolean("notification", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try
            {
                // Keeps only the latest payload, as the map's toString form, under
                // "notifyreceive"; each message overwrites the previous one, including messages
                // without a link.
                getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE).edit().putString("notifyreceive", remoteMessage.getData().toString()).apply();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            // A data-only message without "link", or any message whose data lacks it, is recorded
            // above but never displayed.
            if (data.containsKey("link")) {
                if (pushPermission) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(MyFirebaseMessagingService.this,
                            Manifest.permission.POST_NOTIFICATIONS)
                            == PackageManager.PERMISSION_GRANTED) {
                        // Re-reads the same preference that pushPermission already holds, so both
                        // checks must pass before showNotification is called.
                        if (getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE).getBoolean("notification", true)) {
                            showNotification(remoteMessage);

                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and posts one notification from the message, swallowing every exception so that a bad
     * payload field falls back to a default instead of ending the service call. The image branch
     * is asynchronous: this method returns before Glide calls back, and the callbacks use only the
     * copied final locals plus the shared builder slot.
     */
    private void showNotification(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            try {
                Log.e("datanotify", data + " ");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both strings start empty so a missing data "title" or "body" (whose null get()
            // throws inside the try) leaves "" rather than null. A notification payload can still
            // set actualTitle to null, because getTitle() is not checked.
            String actualTitle = "", actualBody = "";
            // When getNotification() is non-null, the title and body come from it (a missing body
            // stays empty), and the data "body" entry is never read.
            if (remoteMessage.getNotification() != null) {
                actualTitle = remoteMessage.getNotification().getTitle();
                if (remoteMessage.getNotification().getBody() != null) {
                    actualBody = remoteMessage.getNotification().getBody();
                }
            } else {
                try {
                    actualTitle = data.get("title").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    actualBody = data.get("body").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Stays 0 when "id" is absent or unparsable, which sends it to the generator below.
            int notifyId = 0;

            String link = "";
            try {
                // If "link" decodes badly, for example a stray "%", decode throws after link
                // already holds the raw value, so the undecoded string is used. For input
                // "a%2Fb+c", decoding gives "a/b c".
                link = data.get("link").toString();
                link = URLDecoder.decode(link);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // An id such as "abc" throws and leaves 0, and "-5" parses to -5; both reach the
                // generator below, so only positive ids from the payload are kept.
                notifyId = data.containsKey("id") ? Integer.parseInt(data.get("id").toString()) : 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the generator itself fails it returns 0, so the notification is still posted
            // with id 0.
            if (notifyId <= 0) {
                try {
                    notifyId = generateNotificationId();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only the exact string "1" turns this on; "true" or "yes" leave it false.
            Boolean showTitle = false;

            try {
                if (data.get("displaytitle") != null) {
                    showTitle = data.get("displaytitle").toString().equals("1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Chooses the notification channel from the decoded link: any link containing
            // "article" goes to "BeautyTips", and all others, including an empty link, go to
            // "Others".
            String channelId = "Others";
            try {
                if (link.contains("article")) {
                    channelId = "BeautyTips";
                } else {
                    channelId = "Others";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // SplashScreen receives the decoded link and the final notification id as extras.
            // NEW_TASK is needed because a service has no activity task to start into.
            Intent contentintent = new Intent(this, SplashScreen.class);
            contentintent.putExtra("link", link);
            contentintent.putExtra("notifyID", notifyId);
            contentintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The request code is the low 28 bits of the current millisecond clock, so it is never
            // negative and usually differs between notifications. That keeps FLAG_UPDATE_CURRENT
            // from overwriting the extras of an earlier pending intent. For example, a clock value
            // of 0x18F2A3B4C5D gives 0x2A3B4C5D.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    MyFirebaseMessagingService.this, (int) (System.currentTimeMillis() & 0xfffffff),
                    contentintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // A one-element array lets the anonymous Glide callbacks assign the builder, since a
            // captured local variable itself cannot be reassigned.
            NotificationCompat.Builder[] notificationBuilder = new NotificationCompat.Builder[1];

            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.expanded_notification);

            if (showTitle) {
                contentView.setTextViewText(R.id.headtext, actualTitle);
                contentView.setViewVisibility(R.id.headtext, View.VISIBLE);
            }

            RemoteViews[] contentViewArray = new RemoteViews[]{new RemoteViews(getPackageName(), R.layout.expanded_notification_s)};
            contentViewArray[0].setTextViewText(R.id.shortcut_title, actualTitle);

            if (!actualBody.equals("")) {
                contentViewArray[0].setTextViewText(R.id.shortcut_description, actualBody);
            }
            // Stays empty when there is no "image" entry. In that case the else branch further
            // down posts a plain notification immediately.
            String bigimageurl = "";
            try {
                if (data.get("image") != null) {
                    bigimageurl = data.get("image").toString();
                    // strip the query part of the image URL
                    if (bigimageurl.contains("?")) {
                        // For "pic.jpg?w=600" the split gives ["pic.jpg", "w=600"], so "pic.jpg"
                        // is loaded. A value that starts with "?" yields an empty first part,
                        // which empties the URL and leads to the plain notification branch.
                        String[] links = bigimageurl.split("\\?");
                        if (links.length > 0) {
                            String linkurl = links[0];
                            if (linkurl != null) {
                                bigimageurl = linkurl;
                            }
                        }
                    }
                    Log.e("datanotify", bigimageurl + " ");
                    if (bigimageurl != null && !bigimageurl.equals("")) {
                        // The anonymous callback can only capture effectively final locals, and
                        // actualTitle, actualBody, channelId and notifyId are all reassigned above, so
                        // they are copied here first.
                        String finalTitle = actualTitle;
                        String finalBody = actualBody;
                        String finalChannelId = channelId;
                        int finalActualId = notifyId;
                        // Starts an asynchronous bitmap load using the application context.
                        // Exactly one of onResourceReady or onLoadFailed posts the notification
                        // later; nothing is posted on this path before then.
                        com.bumptech.glide.Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(bigimageurl)
                                .into(new CustomTarget<Bitmap>() {
                                    // Delivers the decoded bitmap and posts a big-picture
                                    // notification with it. The same id and channel as every other
                                    // path are used, so a later notification with that id replaces
                                    // this one.
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        try {
                                            Log.e("datanotify", "onResourceReady ");

                                            // Kept in the shared field because the null checks
                                            // further down test largeImage rather than resource.
                                            largeImage = resource;
                                            try {
                                                Log.e("datanotify", "after loading " );
                                                if (largeImage != null) {


                                                    contentView.setImageViewBitmap(R.id.bigPicture, largeImage);
                                                } else {
                                                    contentView.setViewVisibility(R.id.bigPicture, View.GONE);

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                Bitmap newBitmap = largeImage.copy(largeImage.getConfig(), true);
                                                if (largeImage != null) {
                                                    contentViewArray[0] = new RemoteViews(getPackageName(), R.layout.expanded_notification_s);


                                                    contentViewArray[0].setTextViewText(R.id.shortcut_title, finalTitle);
                                                    if (!finalBody.equals("")) {
                                                        contentViewArray[0].setTextViewText(R.id.shortcut_description, finalBody);
                                                        contentViewArray[0].setViewVisibility(R.id.shortcut_description, View.VISIBLE);

                                                    }
                                                } else {
                                                    Log.d("datanotify", "getCircleBitmap is null");

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Both branches post with the same id and channel; the
                                            // second adds BigPictureStyle using the delivered
                                            // bitmap.
                                            if (largeImage == null) {
                                                Log.d("datanotify", "3");

                                                String NOTIFICATION_CHANNEL_ID = finalChannelId;
                                                int notificationId = finalActualId;
                                                Bitmap largeIcon1 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                                                notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, NOTIFICATION_CHANNEL_ID)
                                                        .setSmallIcon(R.drawable.ic_stat_name)
                                                        .setContentTitle(finalTitle)
                                                        .setContentText(finalBody)
                                                        .setLargeIcon(largeIcon1)
                                                        .setAutoCancel(true)
                                                        .setSound(defaultSoundUri)
                                                        .setContentIntent(pendingIntent);

                                                NotificationManager notificationManager =
                                                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                                notificationManager.notify(notificationId, notificationBuilder[0].build());

                                            } else {
                                                // The first attempt decodes the launcher icon as the
                                                // large icon. If building or posting throws, the
                                                // catch below retries without it.
                                                try {

                                                    String NOTIFICATION_CHANNEL_ID = finalChannelId;
                                                    int notificationId = finalActualId;
                                                    Bitmap largeIcon1 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                                                    notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, NOTIFICATION_CHANNEL_ID)
                                                            .setSmallIcon(R.drawable.ic_stat_name)
                                                            .setContentTitle(finalTitle)
                                                            .setContentText(finalBody)
                                                            .setLargeIcon(largeIcon1)
                                                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource))
                                                            .setAutoCancel(true)
                                                            .setSound(defaultSoundUri)
                                                            .setContentIntent(pendingIntent);

                                                    NotificationManager notificationManager =
                                                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                                    notificationManager.notify(notificationId, notificationBuilder[0].build());

                                                } catch (Exception e) {
                                                    // The fallback keeps the big picture but leaves out
                                                    // setLargeIcon, so an error tied to decoding the
                                                    // launcher bitmap no longer stops the notification
                                                    // from being posted.
                                                    try {
                                                        Log.d("datanotify", "2: " + e.getMessage());
                                                        String NOTIFICATION_CHANNEL_ID = finalChannelId;
                                                        int notificationId = finalActualId;
                                                        // retry without the large icon
                                                        notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, NOTIFICATION_CHANNEL_ID)
                                                                .setSmallIcon(R.drawable.ic_stat_name)
                                                                .setContentTitle(finalTitle)
                                                                .setContentText(finalBody)
                                                                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource))
                                                                .setAutoCancel(true)
                                                                .setSound(defaultSoundUri)
                                                                .setContentIntent(pendingIntent);

                                                        NotificationManager notificationManager =
                                                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                                        notificationManager.notify(notificationId, notificationBuilder[0].build());

                                                    } catch (Exception ep) {
                                                        ep.printStackTrace();
                                                    }

                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Nothing here holds the bitmap beyond the callback above, so
                                    // there is nothing to release.
                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {

                                    }


                                    // Called when the URL cannot be loaded or decoded. It posts
                                    // the same text notification with the launcher icon and no
                                    // picture, so the push is still shown.
                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        try {
                                            Log.d("datanotify", "on load failed normal notifiation");
                                            String NOTIFICATION_CHANNEL_ID = finalChannelId;
                                            int notificationId = finalActualId;
                                            Bitmap largeIcon1 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                                            notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, NOTIFICATION_CHANNEL_ID)
                                                    .setSmallIcon(R.drawable.ic_stat_name)
                                                    .setContentTitle(finalTitle)
                                                    .setContentText(finalBody)
                                                    .setLargeIcon(largeIcon1)

                                                    .setAutoCancel(true)
                                                    .setSound(defaultSoundUri)
                                                    .setContentIntent(pendingIntent);

                                            NotificationManager notificationManager =
                                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                            notificationManager.notify(notificationId, notificationBuilder[0].build());
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }


                                });
                    } else {
                        // Reached when stripping the query left an empty URL; posts the plain
                        // notification synchronously.
                        Log.d("datanotify", "4");

                        String NOTIFICATION_CHANNEL_ID = channelId;
                        int notificationId = notifyId;
                        Bitmap largeIcon2 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                        notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, NOTIFICATION_CHANNEL_ID)
                                .setSmallIcon(R.drawable.ic_stat_name)
                                .setContentTitle(actualTitle)
                                .setContentText(actualBody)
                                .setLargeIcon(largeIcon2)

                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);

                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        notificationManager.notify(notificationId, notificationBuilder[0].build());

                    }
                } else {
                    // Reached when the payload has no "image" entry at all.
                    Log.d("datanotify", "5");

                    String NOTIFICATION_CHANNEL_ID = channelId;
                    int notificationId = notifyId;
                    Bitmap largeIcon3 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                    notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_stat_name)
                            .setContentTitle(actualTitle)
                            .setContentText(actualBody)
                            .setLargeIcon(largeIcon3)

                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    notificationManager.notify(notificationId, notificationBuilder[0].build());
                }
            } catch (Exception e) {
                // Catches anything thrown while preparing the image or starting the Glide request,
                // and posts the plain notification instead. If that fails too, both stack traces
                // are printed and nothing is shown.
                try {
                    Log.d("datanotify", "6");

                    String NOTIFICATION_CHANNEL_ID = channelId;
                    int notificationId = notifyId;
                    Bitmap largeIcon2 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                    notificationBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_stat_name)
                            .setContentTitle(actualTitle)
                            .setContentText(actualBody)
                            .setLargeIcon(largeIcon2)

                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    notificationManager.notify(notificationId, notificationBuilder[0].build());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();

            }

            // Runs right after the image request is started, without waiting for the Glide
            // callback, so the event is logged even if no notification is posted in the end. It is
            // skipped only when an earlier step throws outside its own catch.
            try {


                Bundle bundle = new Bundle();
                final FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

                // Falls back to "en" when no language has been stored.
                String lang = prefs.getString("languageset", "en");

                bundle.putString("language", lang);
                mFirebaseAnalytics.logEvent("notificationShown", bundle);

            } catch (Exception ex) {
                ex.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called with a new registration token; only the fact of the refresh is logged, not the token,
     * before the token is handed to sendTokenToServer.
     */
    @Override
    public void onNewToken(String token) {
        try {
            Log.d("MyFirebaseMsgService", "Refreshed token");
            sendTokenToServer(token);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendTokenToServer(String token) {
    }

    /**
     * Builds an id from the day of the month and the time of day, so two messages in the same
     * second get the same id and the later one replaces the earlier one. Returns 0 if formatting
     * or parsing throws.
     */
    public int generateNotificationId() {
        int id = 0;
        try {
            Date now = new Date();

            // Locale.US keeps the digits ASCII so parseInt always accepts them. Day 25 at 14:03:07
            // formats as "25140307".
            String datetime = new SimpleDateFormat(
                    "ddHHmmss", Locale.US).format(now);
            // The largest possible value, "31235959", fits in an int. A leading zero is dropped,
            // so "05140307" becomes 5140307, and the result is always positive for a real date.
            id = Integer.parseInt(datetime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;

    }
}
