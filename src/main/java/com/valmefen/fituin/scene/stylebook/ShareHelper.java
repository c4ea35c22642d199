/*
 * Builds and handles the image share dialog and writes watermarked copies of an image to storage.
 * showShareDialog queries the activities that accept an image send, orders them into ShareItem
 * rows (save item, recently used apps, then the rest) and hands the list to a ShareDialogAdapter.
 * A click records the chosen activity in the "ShareRecentlyApps" preferences that loadRecentApps
 * reads. It then either saves through SaveImageTask or writes a copy to the app's upload folder
 * and starts an explicit send intent. saveImageToGallery uses decodeWatermarkedBitmap and falls
 * back to copying the source file unchanged.
 */
package com.valmefen.fituin.scene.stylebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.analytics.tracking.EventTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.FituinApplication;
import com.valmefen.fituin.R;
import com.valmefen.fituin.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ShareHelper {

    /**
     * Activity class names handled specially only when AppConfig.isChinaRegion is set: they are
     * listed right under the save item instead of in the main list, and a click on them is not
     * recorded as recent.
     */
    static final String[] SHARE_TARGET_CLASSES = new String[]{
        "com.tencent.mm.ui.tools.ShareToTimeLineUI",
        "com.tencent.mm.ui.tools.ShareImgUI",
        "com.tencent.mobileqq.activity.JumpActivity"
    };

    /**
     * Linear scan by activity class name; returns the first match, or null when no queried
     * activity has that name.
     */
    private static ResolveInfo findResolveInfo(List<ResolveInfo> resolveInfoList, String componentNameClass) {
        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (componentNameClass.equals(resolveInfo.activityInfo.name))
                return resolveInfo;
        }
        return null;
    }

    /**
     * Returns a mutable copy of the image with the region's watermark drawn in its lower right
     * corner, or null when either decode yields null or an exception or out-of-memory error is
     * thrown.
     */
    private static Bitmap decodeWatermarkedBitmap(Context context, String fileName) {
        Bitmap bmp = null;
        Bitmap bmpMark = null;
        boolean success = false;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            // The Canvas below needs a mutable bitmap; from Honeycomb on the decoder can produce
            // one directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                options.inMutable = true;
            }
            bmp = BitmapFactory.decodeFile(fileName, options);

            if (bmp == null)
                return null;

            // Before Honeycomb the decoded bitmap is converted to a mutable ARGB_8888 copy, and
            // the original is recycled only when copy returned a different object. inMutable is
            // then cleared because the same options decode the mark, which is only drawn from, not
            // drawn on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                Bitmap newbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                if (newbmp != bmp) { bmp.recycle(); bmp = newbmp; }
                options.inMutable = false;
            }
            bmpMark = BitmapFactory.decodeResource(context.getResources(),
                    AppConfig.isChinaRegion? R.raw.watermark_cn: R.raw.watermark,
                    options);

            if (bmpMark == null)
                return null;

            final int w = bmp.getWidth();
            final int h = bmp.getHeight();
            final int mw = bmpMark.getWidth();
            final int mh = bmpMark.getHeight();

            float fmw, fmh, fx, fy;
            // The mark is scaled so its width is 20% of the image's shorter side, keeping its
            // aspect ratio; both branches divide by the mark width.
            if (w <= h) {
                final float scale = (0.2f * w) / mw;
                fmw = scale * mw;
                fmh = scale * mh;
            }
            else {
                final float scale = (0.2f * h) / mw;
                fmw = scale * mw;
                fmh = scale * mh;
            }
            // The mark is inset from the right and bottom edges by half its scaled height.
            // Example: a 1000x1500 image and a 400x100 mark give scale 0.5, a 200x50 mark, fx =
            // 1000 - 200 - 25 = 775 and fy = 1500 - 50 - 25 = 1425.
            fx = w - fmw - 0.5f * fmh;
            fy = h - fmh - 0.5f * fmh;

            RectF markRect = new RectF(fx, fy, fx + fmw, fy + fmh);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // A null source rect stretches the whole mark into markRect. FILTER_BITMAP_FLAG smooths the
            // scaling.
            canvas.drawBitmap(bmpMark, null, markRect, paint);

            success = true;
        }
        catch (Exception ex) {
            success = false;
        }
        catch (OutOfMemoryError ex) {
            success = false;
        }

        // Only a failed result frees the image; on success the caller owns the bitmap and must
        // recycle it.
        if (!success) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }

        // The mark is needed only for drawing, so it is freed after success and failure alike.
        if (bmpMark != null && !bmpMark.isRecycled()) {
            bmpMark.recycle();
        }

        return success? bmp: null;
    }

    /**
     * Reads up to five activity class names from keys "0" to "4", newest first since the click
     * handler writes the latest choice at key 0. Missing or empty slots are skipped, so fewer than
     * five may come back.
     */
    static ArrayList<String> loadRecentApps(Context context) {
        SharedPreferences pref = context.getSharedPreferences("ShareRecentlyApps", Context.MODE_PRIVATE);
        ArrayList<String> recentlyApps = new ArrayList<String>();
        for (int i = 0; i < 5; ++i) {
            String appName = pref.getString(String.format("%d", i), null);
            if (appName != null && appName.length() > 0)
                recentlyApps.add(appName);
        }
        return recentlyApps;
    }

    /**
     * Does nothing when imagePath is null. A null shareUrl makes the shared text use a fixed link
     * after the app name instead.
     */
    public static void showShareDialog(final Activity activity, final String imagePath,
                                        final String shareUrl) {
        if (imagePath != null) {
            final ShareHelper helper = new ShareHelper();
            final Context applicationContext = activity.getApplicationContext();
            if (imagePath != null) {
                PackageManager pm = applicationContext.getPackageManager();

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/*");

                // All activities that accept an image send, this app's own included; entries are
                // removed from this list below as they are placed.
                List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(sendIntent, 0);
                final ArrayList<ShareItem> shareableApps = new ArrayList<ShareItem>();
                // The save item uses the header constructor for its label but is turned into a
                // clickable row. It has no ResolveInfo, so its activityName stays null and it is
                // never stored as recent.
                final ShareItem saveToDeviceButton = new ShareItem(
                    applicationContext.getString(R.string.btn_save_device)
                    );
                saveToDeviceButton.type = 1;
                saveToDeviceButton.saveAction = true;
                saveToDeviceButton.icon = applicationContext.getResources().getDrawable(R.mipmap.ic_fituin);
                shareableApps.add(saveToDeviceButton);

                // recently used apps
                boolean recentlyHeaderAdded = false;
                // Stored names whose activity no longer resolves are skipped, and the header is
                // added only before the first match, so an empty recent section gets no header.
                ArrayList<String> recentlyAppsList = loadRecentApps(applicationContext);
                for (String activityName : recentlyAppsList) {
                    ResolveInfo resolveInfo = findResolveInfo(resolveInfoList, activityName);
                    if (resolveInfo != null) {
                        if (!recentlyHeaderAdded) {
                            shareableApps.add(
                                new ShareItem(
                                    applicationContext.getString(R.string.share_dialog_recently)
                                    )
                                );
                            recentlyHeaderAdded = true;
                        }
                        shareableApps.add(new ShareItem(resolveInfo));
                        // Removing the match keeps the app from being listed a second time in the
                        // main section.
                        resolveInfoList.remove(resolveInfo);
                    }
                 }

                // WeChat/QQ targets, later moved right below the save item
                ArrayList<ShareItem> builtInTargets = new ArrayList<ShareItem>();

                // header for the remaining apps
                if (shareableApps.size() > 0) {
                    shareableApps.add(
                        new ShareItem(
                            applicationContext.getString(R.string.btn_share)
                            )
                        );
                }
                // Each remaining activity is added unless it belongs to this app's own package or,
                // in the region build, is one of SHARE_TARGET_CLASSES, which is collected
                // separately.
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    boolean addableItem = true;

                    if (AppConfig.isChinaRegion) {
                        // check if this pkg is WeChat, QQ, etc.
                        boolean builtInTarget = false;
                        for (int i = 0; i < SHARE_TARGET_CLASSES.length; ++i) {
                            if (resolveInfo.activityInfo.name.equals(SHARE_TARGET_CLASSES[i])) {
                                builtInTargets.add(new ShareItem(resolveInfo));
                                builtInTarget = true;
                                break;
                            }
                        }
                        if (builtInTarget)
                            addableItem = false;
                    }

                    if (addableItem && applicationContext.getPackageName().equals(resolveInfo.activityInfo.packageName))
                        addableItem = false;

                    if (addableItem)
                        shareableApps.add(new ShareItem(resolveInfo));
                }

                // Each target is inserted at index 1, so they land right after the save item in
                // reverse order of discovery: collecting X then Y gives save, Y, X.
                for (ShareItem item : builtInTargets) {
                    shareableApps.add(1, item);
                }

                AlertDialog.Builder shareAppDialog = new AlertDialog.Builder(activity);

                shareAppDialog.setTitle(R.string.btn_share);

                // The adapter gets the same list the click handler indexes by which, so adapter
                // positions and list indexes match.
                final ShareDialogAdapter adapter = new ShareDialogAdapter(
                    helper,
                    applicationContext,
                    shareableApps
                    );

                shareAppDialog.setAdapter(
                    adapter,
                    new DialogInterface.OnClickListener() {
                        // Headers are disabled in the adapter, so which points at the save item or
                        // an app row; an app row's packageName and activityName were filled when
                        // the adapter bound it.
                        public void onClick(DialogInterface dialog, int which) {
                            ShareItem listItem = shareableApps.get(which);
                            Uri uri = null;

                            // move the chosen app to the front of the recent list
                            final ArrayList<String> recentsList = loadRecentApps(applicationContext);
                            final String activityName = listItem.activityName;
                            if (activityName != null) {
                                boolean validItem = true;

                                if (AppConfig.isChinaRegion) {
                                    // if this is any of the exclusive items, then don't add to recently
                                    for (int i = 0; i < SHARE_TARGET_CLASSES.length; ++i) {
                                        if (SHARE_TARGET_CLASSES[i].equals(activityName)) {
                                            validItem = false;
                                            break;
                                        }
                                    }
                                }

                                if (validItem) {
                                    // Removing and then inserting at 0 moves an existing entry to
                                    // the front instead of listing it twice. Example: recents A,
                                    // B, C and a click on C give C, A, B.
                                    if (recentsList.contains(activityName))
                                        recentsList.remove(activityName);
                                    recentsList.add(0, activityName);

                                    // The preferences are written on a separate thread because
                                    // commit writes synchronously; only the first five names are
                                    // stored.
                                    Thread thread = new Thread(new Runnable() {
                                        public void run() {
                                            // push all onto shared pref
                                            SharedPreferences pref = applicationContext.getSharedPreferences(
                                                    "ShareRecentlyApps", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = pref.edit();
                                            for (int i = 0; i < 5 && i < recentsList.size(); ++i) {
                                                editor.putString(String.format("%d", i), recentsList.get(i));
                                            }
                                            editor.commit();
                                        }
                                    });

                                    thread.start();
                                }
                            }

                            if (listItem.saveAction) {
                                // The save runs in the background and toasts on success; no share
                                // intent is started.
                                new SaveImageTask(helper, applicationContext, imagePath, null, null).execute();
                            }
                            else {
                                // The copy to share is written synchronously on this thread into
                                // the "upload" folder of the app's external files directory, under
                                // a timestamped name, and is marked for deletion when the VM
                                // exits.
                                final File uploadDir = new File(applicationContext.getExternalFilesDir(null), "upload");
                                final String fileName = timestampFileName(applicationContext) + ".jpg";
                                final boolean deleteOnExit = true;
                                final boolean saved = saveImageToGallery(applicationContext, imagePath, uploadDir.getAbsolutePath(), fileName, deleteOnExit);

                                try {
                                    // A file Uri; if building it throws, no intent is sent.
                                    uri = Uri.fromFile(new File(uploadDir, fileName));
                                } catch (Exception ex) {
                                    uri = null;
                                }
                                if (saved && uri != null) {
                                    Intent share = new Intent();
                                    share.setType("image/*");
                                    if (shareUrl != null) {
                                        share.putExtra(android.content.Intent.EXTRA_TEXT, applicationContext.getString(R.string.app_name) + " " + shareUrl);
                                    } else {
                                        share.putExtra(android.content.Intent.EXTRA_TEXT, applicationContext.getString(R.string.app_name) + " " + "http://www.styleapp.example");
                                    }
                                    share.setAction(android.content.Intent.ACTION_SEND);
                                    // An explicit component, so the intent goes straight to the
                                    // chosen activity.
                                    share.setClassName(listItem.packageName, listItem.activityName);
                                    share.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                                    activity.startActivity(share);

                                    // The share is logged with the row's label, set when the
                                    // adapter bound the row; the region build uses EventTracker,
                                    // the others the analytics Tracker with value -1.
                                    if (AppConfig.isChinaRegion) {
                                        Map<String, String> dataSet = new HashMap<String, String>();
                                        dataSet.put("ShareService", listItem.label.toString());
                                        EventTracker.onEvent(applicationContext, "StyleBook", dataSet);
                                    }
                                    else {
                                        Tracker tracker = ((FituinApplication)activity.getApplication()).getTracker();
                                        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                                        eventBuilder.setCategory("StyleBook");
                                        eventBuilder.setAction("ShareService");
                                        eventBuilder.setLabel(listItem.label.toString());
                                        eventBuilder.setValue(-1L);
                                        tracker.send(eventBuilder.build());
                                    }
                                }
                            }
                            dialog.dismiss();
                        }
                    }
                );

                // The dialog is created before it is shown so the default dividers of its ListView
                // can be removed; rows draw their own separator instead.
                final AlertDialog dialog = shareAppDialog.create();

                // remove the seperators
                dialog.getListView().setDivider(null);
                dialog.show();
            }
        }
    }

    /**
     * Writes a watermarked JPEG of source to pathTo/fileName and asks the media scanner to index
     * it. A null pathTo means a folder named after the app in the public Pictures directory, and a
     * null fileName a timestamped .jpg. If the watermarked write fails, the source file is copied
     * unchanged, and false comes back only when that copy throws IOException as well.
     */
    static boolean saveImageToGallery(Context context, String source, String pathTo, String fileName, boolean deleteOnExit) {
        boolean success = false;
        if (pathTo == null) {
            pathTo = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .getAbsolutePath()
                    + "/" + context.getString(R.string.app_name);
        }
        if (fileName == null) {
            fileName = timestampFileName(context) + ".jpg";
        }

        File dest = new File(pathTo);
        if (!dest.exists())
            dest.mkdirs();
        dest = new File(dest, fileName);
        if (deleteOnExit)
            dest.deleteOnExit();

        Bitmap bmp = decodeWatermarkedBitmap(context, source);
        if (bmp != null) {
            try {
                FileOutputStream out = new FileOutputStream(dest);
                // Quality 95 of 100. An exception while opening the stream or compressing leaves
                // success false, which sends control to the fallback copy below.
                success = bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
                out.close();

                MediaScannerConnection.scanFile(context,
                        new String[]{dest.toString()}, null, null);
            } catch (Exception ex) {
            } finally {
                // The bitmap from decodeWatermarkedBitmap is owned here and freed whether or not
                // the write worked.
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }

        // fall back to copying the original file without a watermark
        if (!success) {
            try {
                AppUtils.copyFile(new File(source), dest);
                MediaScannerConnection.scanFile(context,
                        new String[]{dest.toString()}, null, null);
                success = true;
            }
            catch (IOException ex) {
            }
        }

        return success;
    }

    /**
     * The pattern comes from a string resource and is applied to the current time in the default
     * time zone.
     */
    static String timestampFileName(Context context) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.image_file_name_format));
        return format.format(date);
    }
}
