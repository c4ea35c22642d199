/*
 * Loads one thumbnail bitmap off the UI thread and delivers it to a button held by weak reference.
 * doInBackground tries the disk cache first. It then tries the media store's thumbnail file, the
 * store's decoded thumbnail and finally the original file, caching any result. onPostExecute
 * applies the bitmap only while the button's listener is still this task. cancelLoad sets a
 * volatile flag that the background steps check together with the task's own cancel state.
 */
package com.valmefen.fituin.scene.photo;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.CgAsyncTask;

import java.lang.ref.WeakReference;

/**
 * 썸네일 로딩 모듈.
 */
public final class ThumbnailTask extends CgAsyncTask {

    private ThumbnailLoader loader;

    private ThumbItem item;
    /**
     * The weak reference lets a discarded button be collected while its load is pending, and each
     * use checks it for null.
     */
    private final WeakReference<ThumbButton> targetRef;
    private volatile boolean cancelled;

    private int size;
    private long imageId;
    private String path;
    private int orientation;

    /**
     * 생성자.
     *
     * @param loader 로더
     * @param context 렌더 컨텍스트
     * @param item 데이터 아이템
     * @param target 객체
     * @param size 크기
     */
    public ThumbnailTask(ThumbnailLoader loader, RenderContext context,
                         ThumbItem item, ThumbButton target, int size) {
        super(context);

        this.loader = loader;
        this.item = item;
        this.targetRef = new WeakReference<>(target);
        this.cancelled = false;
        this.size = size;
        // Item values are read once here, so the background work uses these fields rather than the
        // item.
        this.imageId = item.getId();
        this.path = item.getPath();
        this.orientation = item.getOrientation();
    }

    /**
     * Returns the DATA column of the first row of the mini-thumbnail query. It returns null when
     * there is no row or any exception occurs, and the cursor is closed on every path.
     */
    private String queryThumbnailPath(long id) {
        Cursor cur = null;
        String result = null;

        try {
            cur = MediaStore.Images.Thumbnails.queryMiniThumbnail(loader.resolver, id, 1,
                    null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                final int dataIndex = cur.getColumnIndex(
                        MediaStore.MediaColumns.DATA);
                result = cur.getString(dataIndex);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final Object doInBackground(final Object[] params) {
        Bitmap bitmap = null;

        ThumbButton target = this.targetRef.get();

        // A disk hit is copied into the memory cache so the loader's next synchronous lookup finds
        // it.
        if (loader.cache != null && !isCancelled() && target != null) {
            bitmap = loader.cache.getFromDisk(ThumbnailLoader.cacheKey(path, size));
            if (bitmap != null) {
                loader.cache.putInMemory(ThumbnailLoader.cacheKey(path, size), bitmap);
                return bitmap;
            }
        }

        if (!cancelled && !isCancelled()) {
            if (!cancelled && !isCancelled()) {
                // The fallback chain goes: the thumbnail file decoded at size, then the store's
                // thumbnail rotated and scaled by transformBitmap, then the original image decoded
                // at size.
                final String thumbPath = queryThumbnailPath(imageId);
                if (thumbPath != null) {
                    bitmap = BitmapDecoder.decodeScaled(loader.context.getContext(),
                            thumbPath, orientation, size, size);
                }

                if (bitmap == null) {
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(loader.resolver, imageId,
                            MediaStore.Images.Thumbnails.MINI_KIND, loader.decodeOptions);
                    bitmap = BitmapDecoder.transformBitmap(bitmap, orientation, size, size);
                }

                if (bitmap == null && path != null) {
                    bitmap = BitmapDecoder.decodeScaled(loader.context.getContext(), path, orientation,
                            size, size);
                }

                // On cancellation during decoding, the bitmap is recycled and null is returned, so
                // its memory is freed and nothing is cached.
                if (cancelled || isCancelled()) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    bitmap = null;
                }
            }

            if (bitmap != null && loader.cache != null) {
                // The result is stored under the same key that loadThumbnail reads from memory.
                loader.cache.put(ThumbnailLoader.cacheKey(path, size), bitmap);
            }
        }

        return bitmap;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        Bitmap bitmap = (Bitmap) result;

        ThumbButton target = this.targetRef.get();

        // A reused button whose listener now points to a newer task is left alone, so a late
        // result never overwrites it.
        if (target != null && target.getListener() == this) {
            if (!cancelled && !isCancelled()) {
                if (bitmap != null) {
                    item.setFailed(false);
                    if (target != null) {
                        target.setListener(null);
                        target.setBitmap(bitmap, ThumbnailLoader.cacheKey(path, size));
                    }
                } else {
                    // Marks the item failed, so later loadThumbnail calls show an empty image
                    // without retrying.
                    item.setFailed(true);
                    if (target != null) {
                        target.setListener(null);
                        target.setBitmap(null, null);
                    }
                }
            }
            if (target != null) {
                target.setListener(null);
            }
        }
    }

    /**
     * 로드된 썸네일 경로를 반환한다.
     *
     * @return 썸네일 경로
     */
    public final String getPath() {
        return this.path;
    }

    /**
     * 태스크를 취소한다.
     */
    public final void cancelLoad() {
        ThumbButton target = this.targetRef.get();
        // Clearing the listener first makes onPostExecute skip this button. cancel(true) may
        // interrupt the background work.
        target.setListener(null);
        this.cancelled = true;
        cancel(true);
    }
}
