/*
 * Prepares and renders the expanded views of interactive push notifications. saveFilesInternally
 * runs first. It downloads and scales each slide image into a private per-campaign folder and
 * rewrites each slide's "image_url" to the local file, so the rendering methods read only from
 * disk. pushDiscovery and pushInteractive then build a RemoteViews from the payload in the intent.
 * They attach a deep-link PendingIntent to slides and a broadcast PendingIntent to arrows or
 * thumbnails, which sends the same extras back to InteractiveDirectionReceiver with another page.
 * Both return false when a stored image is missing, and the receiver then cancels the
 * notification.
 */
package com.pelteno.insider.interactive;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderActivity;
import com.pelteno.insider.R;
import com.pelteno.insider.StaticUtils;
import com.pelteno.insider.models.InteractivePush;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class InteractiveManager {
    /** Added to the time, so that no two pending intents of this process share a request code. */
    private static final AtomicInteger requestCodes = new AtomicInteger();

    /**
     * Clears earlier files of this campaign, then saves slide i as a PNG file named i. The list is
     * all or nothing: if any image fails to download, scale or save, the whole list is emptied and
     * stored back, so rendering sees no slides instead of a partial set. interactivePush is
     * changed in place.
     */
    public static void saveFilesInternally(final Context context, InteractivePush interactivePush, String campId) {
        try {
            int pushType = interactivePush.getInteractivePushType();
            ArrayList<HashMap<String, String>> bundleArray = interactivePush.getMapList();
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir("interactive_push-" + campId, Context.MODE_PRIVATE);

            if (directory.isDirectory()) {
                InteractiveUtils.emptyFolder(directory);
            }

            int bundleSize = bundleArray.size();
            for (int i = 0; i < bundleSize; i++) {
                HashMap<String, String> bundle = bundleArray.get(i);
                Bitmap bm = InteractiveUtils.scaleToFill(context, bundle.get("image_url"), pushType);
                if (bm != null) {
                    String localPath = InteractiveUtils.saveToInternalStorage(bm, directory, String.valueOf(i));
                    // An empty path is how saveToInternalStorage reports failure. The unsaved
                    // bitmap is recycled here because it will not be used.
                    if (localPath.equals("")) {
                        bm.recycle();
                        bundleArray.clear();
                        break;
                    } else {
                        // From here on the key holds a file path, which is what
                        // loadImageForCarousel expects.
                        bundle.put("image_url", localPath);
                    }
                } else {
                    bundleArray.clear();
                    break;
                }
            }

            interactivePush.setMapList(bundleArray);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }


    /**
     * Discovery layout: a large main image, title and button for the selected slide, plus a row of
     * thumbnails, where tapping thumbnail i reposts with slide i selected. Returns true unless a
     * stored image cannot be read. An exception is logged and the current flag is still returned.
     */
    public static boolean pushDiscovery(Context context, Notification notification, Intent intent, int pushNotificationIcon) {
        boolean isBitmapFound = true;
        try {
            InteractivePush interactivePush = (InteractivePush) intent.getSerializableExtra("interactivePush");
            // Used directly as a slide index with no wrapping, unlike in pushInteractive. A value
            // outside 0 to size-1 leaves the main image, title and button action unset.
            int selectedDiscovery = intent.getIntExtra("insCurrentPage", 0);
            ArrayList<HashMap<String, String>> bundleArray = interactivePush.getMapList();
            int bundleSize = bundleArray.size();
            notification.bigContentView = new RemoteViews(context.getPackageName(), StaticUtils.getLayoutById(context, "ins_lay_xcv_discovery"));

            HashMap<String, String> details = interactivePush.getDetails();
            notification.bigContentView.setTextViewText(StaticUtils.getIdByName(context, "ins_direction_bt"), details.get("button_text"));
            InteractiveUtils.setInt(context, notification, details, "setBackgroundColor", "ins_discovery_background", "background_color");
            InteractiveUtils.setInt(context, notification, details, "setBackgroundColor", "ins_direction_bt", "button_background_color");
            InteractiveUtils.setInt(context, notification, details, "setTextColor", "ins_direction_bt", "button_color");
            InteractiveUtils.setInt(context, notification, details, "setTextColor", "ins_dis_title", "text_color");

            for (int i = 0; i < bundleSize; i++) {
                // A copy, so the removals below leave the list entry untouched.
                HashMap<String, String> bundle = new HashMap<>(bundleArray.get(i));

                Bitmap bm = InteractiveUtils.loadImageForCarousel(bundle.remove("image_url"));
                if (bm != null) {
                    InteractiveUtils.setInt(context, notification, details, "setBackgroundColor", String.format("bord_%d", i), "background_color");
                    InteractiveUtils.setInt(context, notification, details, "setBackgroundColor", String.format("inner_color_%d", i), "background_color");
                    if (selectedDiscovery == i) {
                        notification.bigContentView.setImageViewBitmap(StaticUtils.getIdByName(context, "img_main"), bm);
                        notification.bigContentView.setTextViewText(StaticUtils.getIdByName(context, "ins_dis_title"), bundle.remove("headline"));
                        PendingIntent openIntent = createDeeplinking(context, intent, bundle, "discovery");
                        notification.bigContentView.setOnClickPendingIntent(StaticUtils.getIdByName(context, "img_main"), openIntent);
                        notification.bigContentView.setOnClickPendingIntent(StaticUtils.getIdByName(context, "ins_direction_bt"), openIntent);
                        // Runs after the plain border colour for the same index, so the selected
                        // thumbnail's border ends up in the highlight colour.
                        InteractiveUtils.setInt(context, notification, details, "setBackgroundColor", String.format("bord_%d", i), "highlight_color");
                    }
                    notification.bigContentView.setImageViewBitmap(StaticUtils.getIdByName(context, String.format("img_%d", i)), bm);
                    notification.bigContentView.setOnClickPendingIntent(StaticUtils.getIdByName(context, String.format("img_%d", i)), createArrow(context, intent, i));
                    notification.bigContentView.setImageViewResource(R.id.discoveryIconIv, pushNotificationIcon);
                } else {
                    // Ends the loop early. Views for later slides stay as the layout defines them.
                    i = bundleSize;
                    isBitmapFound = false;
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return isBitmapFound;
    }


    /**
     * Carousel and slider layouts. The slides are rotated so slot 0 shows the current page. Each
     * slot gets its image, headline, description and deep link, and the left and right buttons
     * repost one page back or one page forward.
     */
    public static boolean pushInteractive(Context context, Notification notification, Intent intent, int pushNotificationIcon) {
        boolean isBitmapFound = true;
        try {
            InteractivePush interactivePush = (InteractivePush) intent.getSerializableExtra("interactivePush");
            ArrayList<HashMap<String, String>> bundleArray = interactivePush.getMapList();
            int bundleSize = bundleArray.size();
            int currentPage = intent.getIntExtra("insCurrentPage", 0);
            // currentPage_b is the previous page plus one, and currentPage_f is the next page.
            // Example with 3 slides: page 0 gives b 3 and f 1, so left sends 2 and right sends 1.
            // Page 2 gives b 2 and f 3, and 3 wraps to 0 through this modulo on the next call.
            int currentPage_b = currentPage % bundleSize;
            int currentPage_f = currentPage_b + 1;
            if (currentPage_b == 0) {
                currentPage_b = bundleSize;
            }

            String layoutType;
            // a carousel, anything else is a slider
            if (interactivePush.getInteractivePushType() == InteractiveUtils.CAROUSEL_PUSH) {
                layoutType = "carousel";
            } else {
                layoutType = "slider";
            }
            notification.bigContentView = new RemoteViews(context.getPackageName(), StaticUtils.getLayoutById(context, String.format("ins_lay_xcv_%s", layoutType)));
            for (int i = 0; i < bundleSize; i++) {
                // With 3 slides and currentPage 1, slots 0, 1 and 2 show slides 1, 2 and 0.
                int pageId = (i + currentPage) % bundleSize;
                HashMap<String, String> bundle = new HashMap<>(bundleArray.get(pageId));

                Bitmap bm = InteractiveUtils.loadImageForCarousel(bundle.remove("image_url"));
                if (bm != null) {
                    int layoutId = StaticUtils.getIdByName(context, String.format("layout_%d", i));
                    notification.bigContentView.setViewVisibility(layoutId, View.VISIBLE);
                    notification.bigContentView.setImageViewBitmap(StaticUtils.getIdByName(context, String.format("img_%d", i)), bm);
                    notification.bigContentView.setTextViewText(StaticUtils.getIdByName(context, String.format("title_%d", i)), bundle.remove("headline"));
                    notification.bigContentView.setTextViewText(StaticUtils.getIdByName(context, String.format("content_%d", i)), bundle.remove("description"));
                    // Headline and description were removed above, so they are not copied into the
                    // deep-link intent's extras.
                    notification.bigContentView.setOnClickPendingIntent(layoutId, createDeeplinking(context, intent, bundle, layoutType));
                } else {
                    i = bundleSize;
                    isBitmapFound = false;
                }
            }
            notification.bigContentView.setOnClickPendingIntent(R.id.leftBt, createArrow(context, intent, currentPage_b - 1));
            notification.bigContentView.setOnClickPendingIntent(R.id.rightBt, createArrow(context, intent, currentPage_f));
            notification.bigContentView.setImageViewResource(R.id.carouselIconIv, pushNotificationIcon);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return isBitmapFound;
    }


    /**
     * Builds the tap action for one slide. It opens InsiderActivity with the slide's "id" under a
     * key named after the layout type, every extra of the triggering intent, and every remaining
     * slide entry, such as the deep-link keys. Later puts win, so slide entries override extras of
     * the same name. Consumes itemMap, and returns null if building fails.
     */
    private static PendingIntent createDeeplinking(Context context, Intent intent, HashMap<String, String> itemMap, String interactiveType) {
        PendingIntent pendingIntent = null;
        try {
            Intent carouselIntent = new Intent(context, InsiderActivity.class);
            carouselIntent.putExtra(interactiveType, itemMap.remove("id"));
            carouselIntent.putExtras(intent);
            if (itemMap.size() > 0) {
                for (String key : itemMap.keySet()) {
                    carouselIntent.putExtra(key, itemMap.get(key));
                }
            }
            // The int cast keeps only the low 32 bits of the time. Adding the counter separates
            // calls within one millisecond, so each slide or arrow normally gets its own
            // PendingIntent and FLAG_UPDATE_CURRENT does not rewrite another one's extras.
            int requestCode = (int) System.currentTimeMillis() + requestCodes.incrementAndGet();
            pendingIntent = PendingIntent.getActivity(context, requestCode, carouselIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return pendingIntent;
    }

    /**
     * Builds the tap action of an arrow or thumbnail. It is a broadcast to
     * InteractiveDirectionReceiver that carries every extra of the current intent with only
     * "insCurrentPage" replaced, so the receiver redraws the same notification at that page.
     */
    private static PendingIntent createArrow(Context context, Intent intent, int currentPage) {
        PendingIntent pendingIntent = null;
        try {
            Intent carouselIntent = new Intent("direction_clicked");
            carouselIntent.setClass(context, InteractiveDirectionReceiver.class);
            carouselIntent.putExtras(intent);
            // Must come after putExtras, which would otherwise overwrite it with the old page.
            carouselIntent.putExtra("insCurrentPage", currentPage);

            int requestCode = (int) System.currentTimeMillis() + requestCodes.incrementAndGet();
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, carouselIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return pendingIntent;
    }
}
