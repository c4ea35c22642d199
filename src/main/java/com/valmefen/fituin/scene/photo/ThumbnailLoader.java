/*
 * Starts thumbnail loads for list buttons. It serves a bitmap from the memory cache when it can,
 * and otherwise hands the work to a ThumbnailTask stored as the button's listener. That task reads
 * the package-visible context, resolver, decode options and cache. The listener slot ties each
 * button to its newest task, so loadThumbnail cancels a task for another path before starting
 * over.
 */
package com.valmefen.fituin.scene.photo;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valmefen.fituin.util.AppUtils;
import com.valmefen.mcgraphics.RenderContext;

/**
 * 썸네일 로더.
 */
public final class ThumbnailLoader {

    RenderContext context;
    ContentResolver resolver;
    BitmapFactory.Options decodeOptions;

    TwoLevelCache cache;

    /**
     * 생성자.
     *
     * @param context 컨텍스트
     */
    public ThumbnailLoader(RenderContext context) {
        this.context = context;
        this.resolver = context.getContext().getContentResolver();
        this.cache = new TwoLevelCache(context.getContext(), "thumbCache");
        this.decodeOptions = new BitmapFactory.Options();
        // The RGB_565 dithered options are used when the task asks the media store for a decoded
        // thumbnail.
        this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        this.decodeOptions.inDither = true;
    }

    /**
     * 경로와 크기로 캐시 키를 만든다.
     */
    static final String cacheKey(String path, int size) {
        // The key is the digest of the path, "_" and the size: "/a.jpg" at 200 hashes
        // "/a.jpg_200", so each size of an image is cached apart.
        return AppUtils.md5Key(path + "_" + String.valueOf(size));
    }

    /**
     * 리소스를 해제한다.
     */
    public final void release() {
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * 썸네일을 지정한 위치에 로딩한다.
     *
     * @param item 아이템
     * @param target 뷰
     * @param offset 목록 상 위치
     * @return 즉시 처리되었는지 여부
     */
    public final boolean loadThumbnail(ThumbItem item, ThumbButton target, int offset) {
        if (item == null || target == null) return false;

        String path = item.getPath();

        // When the button's task already loads this path, nothing more is done, and false says the
        // result is still pending.
        boolean loadNeeded = true;
        ThumbnailTask thumbTask = target.getListener();
        if (thumbTask != null) {
            String taskPath = thumbTask.getPath();
            if (taskPath == null || !taskPath.equals(path)) {
                thumbTask.cancelLoad();
            } else {
                loadNeeded = false;
            }
        }

        if (!loadNeeded) return false;

        target.setItem(item);

        thumbTask = target.getListener();
        if (thumbTask != null) {
            thumbTask.cancelLoad();
        }
        target.setListener(null);

        // An item marked failed by an earlier task gets an empty bitmap at once instead of another
        // attempt.
        if (item.isFailed()) {
            target.setBitmap(null, null);
        } else {
            String resKey = null;
            Bitmap bitmap = null;
            if (cache != null) {
                // The size is 200 here. A memory hit is shown synchronously and reported with
                // true.
                resKey = cacheKey(item.getPath(), 200);
                bitmap = cache.getFromMemory(resKey);
                if (bitmap != null) {
                    target.setBitmap(bitmap, resKey);
                    return true;
                }
            }
            // The listener is set before execute so onPostExecute can check the button still
            // belongs to this task. The bitmap is cleared so a reused button does not show an old
            // image meanwhile.
            thumbTask = new ThumbnailTask(this, context, item, target, 200);
            target.setListener(thumbTask);
            target.setBitmap(null, null);
            try {
                thumbTask.execute(new Void[0]);
            } catch (Exception e) {
                // 실행 실패는 무시한다.
            }
            return false;
        }

        return true;
    }
}
