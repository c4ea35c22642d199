package com.valmefen.fituin.scene.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 외부 저장장치의 사진이나 비트맵을 원하는 크기로 적당히 디코딩 + 리사이징
 *
 */
public final class BitmapDecoder {
	/**
	 * 파일에서 비트맵 디코딩 (적당히 스케일)
	 * 경로로 부터 디코딩된 비트맵이 최대한 reqWidth, reqHeight에 가까운 스케일이 되도록 한다. 
	 * 중심이 일치되고 꽉 차도록 다시 한번 더 스케일링한다.
	 * @return 경로가 null이거나 디코딩에 실패한 경우 null
	 * @see decodeFileScaled
	 */
	public static Bitmap decodeScaled(Context context, String path, int rotateDegree, int reqWidth, int reqHeight) {
		return decodeFileScaled(path, rotateDegree, reqWidth, reqHeight);
	}

	public static Bitmap transformBitmap(Bitmap bm, int rotateDegree, int reqWidth, int reqHeight) {
		return scaleBitmap(bm, rotateDegree, reqWidth, reqHeight);
	}

	/**
	 * 비트맵을 돌린 뒤 지정된 크기에 꽉 차도록 디코딩한다.<br/>
	 * 
	 * @param filePath 원본 파일 경로
	 * @param rotateDegree 돌릴 각도
	 * @param reqWidth 컨테이너에 상응하는 폭
	 * @param reqHeight 컨테이너에 상응하는 높이
	 */
	private static Bitmap decodeFileScaled(String filePath, int rotateDegree, int reqWidth, int reqHeight) {
		Bitmap bm = null;
		
		if (filePath != null) {
			//원본의 width height를 조회한다
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A bounds-only pass fills outWidth and outHeight without allocating pixels, so the
			// sample size can be chosen before any real decode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			int rawWidth = opts.outWidth;
			int rawHeight = opts.outHeight;
			// For 90 or 270 degrees the stored width becomes the displayed height, so the sides
			// are swapped before they are compared with the container.
			if (rotateDegree == 90 || rotateDegree == 270) {
				rawWidth = opts.outHeight;
				rawHeight = opts.outWidth;
			}
			
			//출력될 크기를 계산한다
			opts.inJustDecodeBounds = false;
			// Integer division, so reqWidth and reqHeight must be positive. Example: 4000x3000
			// into 1000x1000 gives max(4, 3) = 4 and decodes 1000x750. A source smaller than the
			// request gives 0, which is clamped to 1.
			opts.inSampleSize = Math.max(1, Math.max(rawWidth / reqWidth, rawHeight / reqHeight));
			opts.inDither = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

			//지정된 스케일에 가까운 비트맵을 decode 하도록 한다 
			int decodeAttempt = 0;
			// At most five decodes. A null result is retried like an out-of-memory error, so an
			// unreadable file costs five calls before null is returned.
			while (bm == null && decodeAttempt < 5) {
				try {
					bm = BitmapFactory.decodeFile(filePath, opts);
					if (bm != null) {
						break;
					}
				} catch (OutOfMemoryError e) {
					System.gc();
				}
				++decodeAttempt;
				++opts.inSampleSize;//메모리 부족시 재시도 할때마다 작은 이미지를 디코드
			}

			//필요할경우 가로세로 비율을 유지하면서 지정된 크기로 늘리고 원하는 회전을 함께 적용해서 최종적으로 받아들일 비트맵을 만든다
			if (bm != null && (rotateDegree != 0 || bm.getWidth() * bm.getHeight() > reqWidth * reqHeight)) {
				Bitmap scaled = null;
				Matrix m = new Matrix();
				int bitmapWidth = bm.getWidth();
				int bitmapHeight = bm.getHeight();
				if (rotateDegree == 90 || rotateDegree == 270) {
					bitmapWidth = bm.getHeight();
					bitmapHeight = bm.getWidth();
				}
				
				// The larger ratio fills the container and crops the overflow. Example: 1000x750
				// into 500x500 gives max(0.5, 0.667), so 667x500 is drawn and the sides are cut.
				float scale = Math.max(reqWidth / (float) bitmapWidth, reqHeight / (float) bitmapHeight);

				float scaledWidth = reqWidth;
				float scaledHeight = reqHeight;
				int bitmapAllocAttempt = 0;
				while (scaled == null && bitmapAllocAttempt < 3) {
					try {
						scaled = Bitmap.createBitmap((int)scaledWidth, (int)scaledHeight, Bitmap.Config.ARGB_8888);
						if (scaled != null) {
							m.reset();
							// Each post call applies after the previous one. The bitmap is
							// centered on the origin, rotated about its own center, scaled, and
							// then moved to the middle of the target.
							m.postTranslate(-bm.getWidth() / 2.0f, -bm.getHeight() / 2.0f);//원점으로
							m.postRotate(rotateDegree);//회전
							m.postScale(
									scale, scale//객체를 이미지 크기 기준으로 돌리기 위해 미리적당히 리사이징해 놓음
									);
							m.postTranslate(scaledWidth / 2.0f, scaledHeight / 2.0f);//원래 위치로
							Canvas c = new Canvas(scaled);
							Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
							paint.setDither(true);
							c.drawBitmap(bm, m, paint);
							break;
						}
					} catch (OutOfMemoryError e) {
						System.gc();
					}
					++bitmapAllocAttempt;
					scaledWidth /= 2;
					scaledHeight /= 2;
					scale /= 2;
				}
				// The sampled bitmap is recycled only after a redraw succeeded. If all three
				// allocations fail, the unrotated decode is returned.
				if (scaled != null) {
					if (bm != null && !bm.isRecycled()) {
						bm.recycle();
					}
					bm = scaled;
				}
			}
			
		}
		
		return bm;
	}

	/**
	 * 원본 비트맵을 스케일링한다.<br/>
	 * 메모리 때문에 2건을 각각 회수해야할수도 있으므로 받은 비트맵이 회수된 경우 새로운 리사이징된 비트맵을 반환하므로
	 * 반드시 아래처럼 사용해야 한다
	 * <pre><code>
	 * raw = BitmapDecoder.transformBitmap(raw, deg, width, height);
	 * </code></pre>
	 * @param raw 원본 비트맵
	 * @param rotateDegree 돌릴 각도
	 * @param reqWidth 컨테이너의 가로
	 * @param reqHeight 컨테이너의 세로
	 * @return 트랜스폼된 비트맵 (변환하지 못하거나 필요 없으면 원본)
	 */
	private static Bitmap scaleBitmap(Bitmap raw, int rotateDegree, int reqWidth, int reqHeight) {

		if (raw == null) {
			return null;
		}
		Bitmap res = raw;
		
		// A bitmap that needs no rotation and already fits the area is returned as the same
		// instance.
		if (raw != null && (rotateDegree != 0 || raw.getWidth() * raw.getHeight() > reqWidth * reqHeight)) {
			Bitmap scaled = null;
			Matrix m = new Matrix();
			int rawWidth = raw.getWidth();
			int rawHeight = raw.getHeight();
			if (rotateDegree == 90 || rotateDegree == 270) {
				rawWidth = raw.getHeight();
				rawHeight = raw.getWidth();
			}
			
			float scale = Math.max(reqWidth / (float) rawWidth, reqHeight / (float) rawHeight);

			float scaledWidth = reqWidth;
			float scaledHeight = reqHeight;
			int bitmapAllocAttempt = 0;
			while (scaled == null && bitmapAllocAttempt < 3) {
				try {
					scaled = Bitmap.createBitmap((int)scaledWidth, (int)scaledHeight, Bitmap.Config.ARGB_8888);
					if (scaled != null) {
						m.reset();
						m.postTranslate(-raw.getWidth() / 2.0f, -raw.getHeight() / 2.0f);//원점으로
						m.postRotate(rotateDegree);//회전
						m.postScale(
								scale, scale//객체를 이미지 크기 기준으로 돌리기 위해 미리적당히 리사이징해 놓음
								);
						m.postTranslate(scaledWidth / 2.0f, scaledHeight / 2.0f);//원래 위치로

						Canvas c = new Canvas(scaled);
						Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
						paint.setDither(true);
						c.drawBitmap(raw, m, paint);

						break;
					}
				} catch (OutOfMemoryError e) {
					System.gc();
				}
				++bitmapAllocAttempt;
				scaledWidth /= 2;
				scaledHeight /= 2;
				// Here the scale halves along with the canvas, so a fallback keeps the same
				// framing at lower resolution.
				scale /= 2;
			}
			if (scaled != null) {
				// The caller's bitmap is recycled whenever a new one was made, so the caller must
				// replace its reference with the return value.
				if (scaled != raw && raw != null && !raw.isRecycled()) {
					raw.recycle();
				}
				res = scaled;
			}
		}
		
		return res;
	}
}
