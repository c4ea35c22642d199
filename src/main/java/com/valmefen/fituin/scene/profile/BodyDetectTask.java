/*
 * Finds body landmarks and eye positions in a photo and saves them as a body point set.
 * onPreExecute captures the photo sprite into a bitmap if none was given. doInBackground then runs
 * detectBodyPoints, which finds the face, detects body points relative to it, and places the eyes
 * inside an enlarged crop of the face. Estimated positions fill any step that fails. The points
 * are scaled into the scene's units, the waist pair is recomputed, and the set is saved to the
 * scan database. onPostExecute hands the result to the scene.
 */
package com.valmefen.fituin.scene.profile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.opengl.GLES20;

import com.valmefen.fituin.model.BodyPointSet;
import com.valmefen.fituin.db.ScanDatabaseHelper;
import com.valmefen.fituin.util.AppUtils;
import com.valmefen.imageprocessing.BodyDetection;
import com.valmefen.imageprocessing.FaceRect;
import com.valmefen.imageprocessing.ImageProcessing;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.view.CgAsyncTask;

/**
 * 포인트 랜드마크 감지
 */
final class BodyDetectTask extends CgAsyncTask {
	private BodyScanView scene;
	/**
	 * Captured in onPreExecute when null or already recycled, and recycled by detectBodyPoints
	 * when detection ends, so it is usable only between those two steps.
	 */
	private Bitmap bitmap = null;

	public BodyDetectTask(BodyScanView scene, RenderContext context, Bitmap bitmap) {
		super(context);
		this.scene = scene;
		this.bitmap = bitmap;
	}

	private BodyPointSet detectBodyPoints()
	{
		FaceRect face = null;
		// Index 0 holds a found flag and indices 1 to 4 hold the face rectangle as left, top,
		// right, bottom; the array stays as allocated if faceDetect throws.
		int [] faceInfos = new int[5];
		int [] results = null;
		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		boolean isFaceDetectSuccess = false;
		try {

			// 얼굴 검출 후 얼굴 영역을 기준으로 신체 포인트 검출
			faceInfos = BodyDetection.faceDetect(bitmap);
			// Body detection runs only when a face was found, and it uses the face rectangle as
			// its reference.
			if (faceInfos[0] != 0) 
			{
				results = BodyDetection.bodyDetect(bitmap, faceInfos[1], faceInfos[2], faceInfos[3], faceInfos[4]);
				face = new FaceRect();

				// 얼굴 영역에서 눈 위치 검출
				Rect faceRect = new Rect(faceInfos[1], faceInfos[2], faceInfos[3], faceInfos[4]);
				FaceRect eyeRect = null;
				if (bitmap != null && faceRect.width() > 0 && faceRect.height() >= 0) {
					eyeRect = new FaceRect();

					// 얼굴 영역을 1/3씩 넓혀 잘라낸 뒤 약 300px 크기로 맞춤
					int cropLeft = Math.max(0, faceRect.left - faceRect.width() / 3);
					int cropRight = Math.min(bitmap.getWidth(), faceRect.right + faceRect.width() / 3);
					int cropTop = Math.max(0, faceRect.top - faceRect.height() / 3);
					int cropBottom = Math.min(bitmap.getHeight(), faceRect.height() / 3 + faceRect.bottom);
					float cropScale = Math.max(300.0f / (cropRight - cropLeft), 300.0f / (cropBottom - cropTop));
					int cropWidth = (int) ((cropRight - cropLeft) * cropScale);
					int cropHeight = (int) ((cropBottom - cropTop) * cropScale);

					// FaceDetector는 짝수 너비의 이미지만 처리
					if (cropWidth % 2 != 0) {
						cropWidth++;
					}
					Bitmap cropped = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.RGB_565);
					new Canvas(cropped).drawBitmap(bitmap, new Rect(cropLeft, cropTop, cropRight, cropBottom),
							new RectF(0.0f, 0.0f, cropWidth, cropHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
					// At most one face is requested, so faces[0] stays null when the crop holds no
					// face.
					FaceDetector.Face[] faces = new FaceDetector.Face[1];
					new FaceDetector(cropWidth, cropHeight, 1).findFaces(cropped, faces);
					cropped.recycle();

					PointF midPoint = new PointF();
					float eyesDistance;
					if (faces[0] != null) {
						faces[0].getMidPoint(midPoint);
						eyesDistance = faces[0].eyesDistance();
					} else {
						// 얼굴을 찾지 못하면 잘라낸 영역 기준 추정 위치 사용
						midPoint.x = cropWidth / 2;
						midPoint.y = cropHeight * 0.4f;
						eyesDistance = cropWidth / 3;
					}
					eyeRect.points[0].x = midPoint.x - eyesDistance / 2.0f;
					eyeRect.points[0].y = midPoint.y;
					eyeRect.points[1].x = eyesDistance / 2.0f + midPoint.x;
					eyeRect.points[1].y = midPoint.y;

					// 원본 이미지 좌표로 변환
					eyeRect.points[0].x = cropLeft + eyeRect.points[0].x / cropScale;
					eyeRect.points[0].y = cropTop + eyeRect.points[0].y / cropScale;
					eyeRect.points[1].x = cropLeft + eyeRect.points[1].x / cropScale;
					eyeRect.points[1].y = cropTop + eyeRect.points[1].y / cropScale;
				}
				face = eyeRect;
				// Success depends only on the face flag, even when the eye step was skipped;
				// accuracy below is set from this flag.
				isFaceDetectSuccess = true;
			}
		} catch(Exception e) {
		} catch (Error e) {
		} finally {
			// Runs whether detection succeeded, threw or returned early, so the bitmap cannot be
			// reused after this task.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

		// 얼굴이 첫번째 인덱스가 0이면 신체 인식이 안되는 값
		if (results == null) {
			// 포인트 감지 실패시 추정 위치로 세팅
			results = new int[18];
			// Each point takes three entries: a value tested against zero below, then x and y. A
			// 600 by 800 image gives top points (200, 200) and (400, 200), middle points (200,
			// 400) and (400, 400), and legs (200, 600) and (400, 600).
			results[0] = 100;
			results[1] = imageWidth / 3;
			results[2] = imageHeight / 4;
			results[3] = 100;
			results[4] = (imageWidth * 2) / 3;
			results[5] = imageHeight / 4;
			results[6] = 100;
			results[7] = imageWidth / 3;
			results[8] = (imageHeight * 2) / 4;
			results[9] = 100;
			results[10] = (imageWidth * 2) / 3;
			results[11] = (imageHeight * 2) / 4;
			results[12] = 100;
			results[13] = imageWidth / 3;
			results[14] = (imageHeight * 3) / 4;
			results[15] = 100;
			results[16] = (imageWidth * 2) / 3;
			results[17] = (imageHeight * 3) / 4;

			// A found face keeps its eye points even when body detection failed; an estimate is
			// built only when no face was found.
			if(!isFaceDetectSuccess)
			{
				// 추정 얼굴
				BodyScanView.fillFaceRect(faceInfos, results[1], results[2], results[4], results[5]);
				Rect estimatedFace = new Rect(faceInfos[1], faceInfos[2], faceInfos[3], faceInfos[4]);

				face = AppUtils.eyesOfFace(estimatedFace, imageWidth, imageHeight);
			}
		}

		BodyPointSet result = new BodyPointSet();
		result.setType(0);
		result.setSource(1);
		result.setPath(scene.imagePath);
		result.setWidth(scene.imageWidth);
		result.setHeight(scene.imageHeight);
		result.setDegrees(scene.imageSource);
		// Dividing bitmap pixels by photoScale and displayScale gives the units the drag handles
		// write back into the point set; every point below is scaled the same way.
		result.setFace(faceInfos[1] / scene.photoScale / scene.displayScale, faceInfos[2] / scene.photoScale / scene.displayScale,
				faceInfos[3] / scene.photoScale / scene.displayScale, faceInfos[4] / scene.photoScale / scene.displayScale);

		String checkKey;
		// The parts are joined without separators before hashing. Camera images are keyed by path
		// and size, and others by thumbnail URL, size and id plus the image size.
		if(scene.isCameraMode())
		{
			checkKey = AppUtils.md5Key(scene.imagePath.hashCode() + "" + scene.imageWidth + "" + scene.imageHeight);

		}
		else
		{
			checkKey = AppUtils.md5Key(scene.thumbItem.getUrl().hashCode() + "" + scene.thumbItem.getWidth() + "" + scene.thumbItem.getHeight() + ""
					+ scene.thumbItem.getId() + "" + scene.imageWidth + "" + scene.imageHeight);

		}
		result.setCheckKey(checkKey);

		if (isFaceDetectSuccess) {
			result.setAccuracy(100);
		}
		else {
			result.setAccuracy(0);
		}

		// 다리 포인트가 유효하지 않으면 추정치로 연산
		if (results[12] == 0 || results[15] == 0) {
			if (results[12] != 0) {
				results[16] = results[4] /* right x */;
				results[17] = results[14] /* right y */;
			} else if (results[15] != 0) {
				results[13] = results[1] /* left x */;
				results[14] = results[17] /* left y */;
			} else {
				results[13] = results[1] /* left x */;
				results[16] = results[4] /* right x */;
				results[14] = results[17] = imageHeight-1 /* y */;
			}
		}

		// 중간 좌표가 유효하지 않으면 위/아래 좌표의 중간값으로 설정
		if (results[6] == 0 || results[9] == 0) {
			results[7] = results[1] /* left x */;
			results[10] = results[4] /* right x */;
			results[8] = results[11] = (((results[2] + results[5]) / 2) + ((results[14] + results[17]) / 2))/2;
		}

		// 결과 기록
		for(int j = 0; j < 6; j++) {
			result.setPoint(j, results[j * 3 + 1] / scene.photoScale / scene.displayScale, 
					results[j * 3 + 1 + 1] / scene.photoScale / scene.displayScale);
		}

		// 얼굴 좌표
		if(face != null)
		{
			result.setPoint(6, face.points[0].x / scene.photoScale / scene.displayScale, 
					face.points[0].y / scene.photoScale / scene.displayScale);
			result.setPoint(7, face.points[1].x / scene.photoScale / scene.displayScale, 
					face.points[1].y / scene.photoScale / scene.displayScale);
		}
		
		
		float leftTopX = result.getPoint(0).x;
		float leftTopY = result.getPoint(0).y;
		float rightTopX = result.getPoint(1).x;
		float rightTopY = result.getPoint(1).y;
		float leftBottomX = result.getPoint(2).x;
		float leftBottomY = result.getPoint(2).y;
		float rightBottomX = result.getPoint(3).x;
		float rightBottomY = result.getPoint(3).y;
		float leftLegX = result.getPoint(4).x;
		float leftLegY = result.getPoint(4).y;
		
		float rightLegX = result.getPoint(5).x;
		float rightLegY = result.getPoint(5).y;
		
		// With top x 200 and 400, top y 200 and leg y 600, the waist centre is x 300 and y 0.6*200
		// + 0.4*600 = 360. The waist keeps the top width of 200, giving points at 200 and 400.
		float midWaistX = ((leftBottomX + rightBottomX) / 2.0f +  (leftTopX + rightTopX) / 2.0f) / 2.0f;
		float midWaistY = ((leftTopY + rightTopY) / 2.0f) * 0.6f +  ((leftLegY + rightLegY) / 2.0f) * 0.4f;
		
		float widthValue = rightTopX - leftTopX;
		
		float waistLeftX = midWaistX - widthValue/2.0f;
		float waistRightX = midWaistX + widthValue/2.0f;
		
		result.setPoint(2, waistLeftX, midWaistY);
		result.setPoint(3, waistRightX, midWaistY);
		
		// 포인트 캐싱
		ScanDatabaseHelper dbHelper = new ScanDatabaseHelper(getRenderContext().getContext());
		// save returns the row id, which is stored on the result before the helper is closed.
		result.setId(dbHelper.save(result));
		dbHelper.close();

		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return detectBodyPoints();
	}

	@Override
	protected void onPreExecute() {
		// Draws the photo sprite into an offscreen buffer of the same size and reads its pixels
		// back, so detection works on what the sprite shows.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = Bitmap.createBitmap((int)scene.photoSprite.getWidth(), (int)scene.photoSprite.getHeight(), Bitmap.Config.ARGB_8888);

			// 포토 스프라이트를 오프스크린 버퍼에 다시 그려 픽셀을 capture
			OffscreenBuffer buffer = OffscreenBuffer.create(getRenderContext(), (int)scene.photoSprite.getWidth(), (int)scene.photoSprite.getHeight(), 
					"BODY_POINT_CANVAS");
			buffer.bind(getRenderContext(), true);
			// Premultiplied alpha blending, matching the colour set just after it.
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			getRenderContext().setColor(1.0f, 1.0f, 1.0f, 1.0f);
			scene.photoSprite.draw(0, 0);
			// Pixels are read while the buffer is still bound, before it is unbound and released.
			ImageProcessing.glGrabPixels(0, 0, bitmap, false);
			buffer.bind(getRenderContext(), false);
			buffer.release();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// The saved set, with its database id, goes to the scene after doInBackground ends.
		scene.pictureChanged((BodyPointSet)result);
	}
}
