/*
 * Picks camera preview and picture sizes from Camera.Parameters, turns a captured JPEG into a
 * rotated, 960-pixel-short-side bitmap, works out the preview display rotation, and opens cameras.
 * The static helpers work only on their arguments, while the instance methods delegate to one
 * CameraManager and gate focus and zoom settings on flags in one shared CameraFeatures object.
 * choosePictureSize takes the preview size as input, so it runs after the preview size is picked.
 * openCamera passes the same CameraFeatures to configure after each successful open.
 */
package com.valmefen.fituin.scene.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

import com.valmefen.fituin.exif.ExifReader;
import com.valmefen.fituin.exif.ExifTag;
import com.valmefen.fituin.util.AppUtils;
import com.valmefen.mcgraphics.RenderContext;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/* 
 * 카메라 제어 관련
 * 
 * 각 카메라 기능 지원 여부, 카메라 설정 상태 등을 관리 하기 위한 클래스
 */
class CameraController 
{		
	/**
	 * Every setter and is*Supported query below reads its flags from cameraFeatures, which is
	 * built with a reference back to this controller.
	 */
	private final CameraManager cameraManager = 	new CameraManager();
	private final CameraFeatures cameraFeatures = 	new CameraFeatures(this);

	public CameraController() 
	{
	}

	/**
	 * Result is always 1280x960 or 960x1280: EXIF orientation is added to aRotation, the image is
	 * scaled so its short side becomes 960, then it is centred and cropped onto that canvas.
	 * aIsVertical mirrors it horizontally. A null input, or an exception before the output bitmap
	 * exists, gives null.
	 */
	public static Bitmap decodeRotatedBitmap(byte[] aRawJpegBitmap, int aRotation, boolean aIsVertical) 
	{
		final int kCameraDimension = 960;
		Bitmap output = null;
		ExifReader exifReader;
		Integer orientation;
		int offsetDegrees = 0;
		ByteArrayInputStream byteArrayInputStream = null;
		// aRawJpegBitmap: Exif 을 포함하고 있는 JPEG 포맷.

		if (aRawJpegBitmap != null) 
		{
			exifReader = AppUtils.readExif(aRawJpegBitmap);
			final ExifTag orientationTag = exifReader.getTag(ExifReader.orientationTag, 
					exifReader.getDefaultIfd(ExifReader.orientationTag));
			final int[] orientations = orientationTag == null ? null : orientationTag.getValues();
			// With no orientation tag or no values, offsetDegrees stays 0 and only aRotation
			// applies.
			orientation = orientations != null && orientations.length > 0 ? new Integer(orientations[0]) : null;

			if (orientation != null) 
			{
				offsetDegrees = ExifReader.orientationToDegrees(orientation.shortValue());
			}
		}

		// Example: EXIF 90 plus aRotation 270 gives 0. The width/height swap below only happens
		// for exactly 90 or 270.
		aRotation = (offsetDegrees + aRotation) % 360;

		try 
		{
			byteArrayInputStream = new ByteArrayInputStream(aRawJpegBitmap);
			final BitmapFactory.Options rawOptions = new BitmapFactory.Options();
			rawOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(byteArrayInputStream, null, rawOptions);
			byteArrayInputStream.close();

			final int rawOutputWidth = rawOptions.outWidth;
			final int rawOutputHeight = rawOptions.outHeight;
			int rawOutputScale = 1;

			// The short side decides the sample factor, since that side is the one later scaled to
			// 960.
			if (rawOutputWidth < rawOutputHeight) 
			{
				while (rawOutputWidth / rawOutputScale > kCameraDimension) 
				{
					rawOutputScale++;
				}
			} 
			else 
			{
				while (rawOutputHeight / rawOutputScale > kCameraDimension) 
				{
					rawOutputScale++;
				}
			}

			// Stepping back one keeps the sampled short side at 960 or above, so the later resize
			// shrinks rather than enlarges. Example: width 3000 stops at scale 4 (750), then drops
			// to 3 (1000).
			if (rawOutputScale > 1) 
			{
				rawOutputScale--;
			}

			final BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
			sampledOptions.inJustDecodeBounds = false;
			sampledOptions.inSampleSize = rawOutputScale;
			sampledOptions.inScaled = false;
			sampledOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			sampledOptions.inDither = true;
			byteArrayInputStream = new ByteArrayInputStream(aRawJpegBitmap);
			Bitmap sampledBitmap = BitmapFactory.decodeStream(byteArrayInputStream, null, sampledOptions);
			byteArrayInputStream.close();

			final int sampledWidth = sampledBitmap.getWidth();
			final int sampledHeight = sampledBitmap.getHeight();

			int outputWidth;
			int outputHeight;
			float resizeFactor;

			// The short side maps to exactly 960 and the long side keeps its ratio, so anything
			// other than 4:3 is cropped or padded. Example: 1000x1500 at rotation 90 scales by
			// 0.96 to 1440x960 on a 1280x960 canvas, cropping 80 pixels per side.
			if (sampledWidth < sampledHeight) 
			{
				resizeFactor = kCameraDimension / (float)sampledWidth;

				if (aRotation == 90 || aRotation == 270) 
				{
					outputWidth = 1280;
					outputHeight = kCameraDimension;
				} 
				else 
				{
					outputWidth = kCameraDimension;
					outputHeight = 1280;
				}
			} 
			else 
			{
				resizeFactor = kCameraDimension / (float)sampledHeight;

				if (aRotation == 90 || aRotation == 270) 
				{
					outputWidth = kCameraDimension;
					outputHeight = 1280;
				} 
				else 
				{
					outputWidth = 1280;
					outputHeight = kCameraDimension;
				}
			}

			// Moving the centre to the origin first makes rotation and mirroring pivot on the
			// image centre. Without this step it would turn about the top-left corner and leave
			// the canvas.
			final Matrix matrix = new Matrix();
			matrix.postTranslate(-0.5f * sampledWidth, -0.5f * sampledHeight);
			matrix.postRotate(aRotation);
			matrix.postScale(aIsVertical ? -resizeFactor : resizeFactor, resizeFactor);
			matrix.postTranslate(0.5f * outputWidth, 0.5f * outputHeight);
			output = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			canvas.drawBitmap(sampledBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
			// The canvas has already copied the pixels into output, so the sampled bitmap can be
			// freed.
			sampledBitmap.recycle();
		} 
		catch (Exception e) 
		{
		} 
		finally 
		{					
			AppUtils.closeQuietly(byteArrayInputStream);
		}

		return output;
	}

	/**
	 * Height comes before width in the parameter list. The stages run in order: exact match, same
	 * height, ratio within 0.25 with nearest width, then any size with nearest width. Each later
	 * stage runs only if the earlier ones found nothing.
	 */
	public static Camera.Size choosePreviewSize(Camera.Parameters aParameters, int aHeight, int aWidth) 
	{
		// If user choosed same size with supported preview-size, that case will be chosen.
		final List<Camera.Size> previewSupportedSizes = aParameters.getSupportedPreviewSizes();
		Camera.Size choosedPreviewSize = null;

		for (Camera.Size size : previewSupportedSizes) 
		{
			if (size.width == aWidth && size.height == aHeight) 
			{
				choosedPreviewSize = size;
				break;
			}
		}
		
		Camera.Size matchedPreviewSize =  choosedPreviewSize;
		// Stage 2 only runs when stage 1 matched nothing, so mindiff is still MAX_VALUE when stage
		// 2 starts.
		double mindiff = java.lang.Double.MAX_VALUE;
		
		// same height: the last size with a finite aspect ratio difference is taken
		if( matchedPreviewSize == null ){
			final double targetRatio = (double) aWidth / aHeight;
			for(Camera.Size s : previewSupportedSizes){
				if(s.height != aHeight) continue;
				// diff is signed and never compared with mindiff, so ordering in the list, not
				// closeness, decides this stage.
				double diff = Math.min(java.lang.Double.MAX_VALUE, targetRatio - (double)s.width/s.height);
				if(diff < java.lang.Double.MAX_VALUE){
					mindiff = diff;
					matchedPreviewSize = s; 
				}
			}
		}
		
		// similar aspect ratio: nearest width
		if(matchedPreviewSize == null){
			final double targetRatio = (double) aWidth / aHeight;
			for (Camera.Size size : previewSupportedSizes) { 
				double aspectratio = (double)size.width/size.height - targetRatio;

				if(Math.abs(aspectratio) > 0.25){
					continue;
				}
				// Example: a 1280x720 target with candidates 1280x768 (ratio off by 0.11) and
				// 1920x1080 picks 1280x768, width difference 0.
				if(Math.abs(size.width - aWidth) < mindiff){
					mindiff = Math.abs(size.width - aWidth);
					matchedPreviewSize = size;	
				}
			}
		}	
		
		// any size: nearest width
		if(matchedPreviewSize == null ){
			// Resetting here makes this pass ignore the previous stage's mindiff.
			mindiff = java.lang.Double.MAX_VALUE;	
			for (Camera.Size size : previewSupportedSizes) { 
				if(Math.abs(size.width - aWidth) < mindiff){
					mindiff = Math.abs(size.width - aWidth);
					matchedPreviewSize = size;	
				}
			}
		}

		// * 근사치로 선택된 camera size 선택한 resolution 과 너무 차이가 나는 경우(아래쪽으로) 선택.		
		if(matchedPreviewSize.width > 1000 && matchedPreviewSize.height > 1000){
			Camera.Size bigsize = null;
			double defaultaspectratio = (double)matchedPreviewSize.width/matchedPreviewSize.height;

			for (Camera.Size size : previewSupportedSizes) { 
				if(size.width < 1000 || size.height < 1000){
					if(Math.abs((double)size.width/size.height - defaultaspectratio) < 0.01){				
						if(bigsize == null || size.width > bigsize.width){
							bigsize = size;		
						}
					}
				}
			}
			if(bigsize != null) {
				matchedPreviewSize = bigsize;
			}
		}

		return matchedPreviewSize;
	}

	/**
	 * Returns a picture size near the preview's aspect ratio, preferring one of the preview's
	 * exact width when that width is over 1024, otherwise the nearest wider size. It then moves to
	 * a size of at least 1024x768 when possible, and finally falls back to a near-4:3 size. It
	 * removes entries from the list returned by getSupportedPictureSizes.
	 */
	public static Camera.Size choosePictureSize(Camera.Parameters aParameters, Camera.Size aCameraPreviewSize) 
	{
		List<Camera.Size> pictureSupportedSizes = aParameters.getSupportedPictureSizes();
		final List<Camera.Size> previewSupportedSizes = aParameters.getSupportedPreviewSizes();
		// Walking the indexes downward means a removal never shifts an entry that has not been
		// visited yet.
		int sizeIndex = pictureSupportedSizes.size();

		// drop picture sizes whose aspect ratio matches no preview size
		while(--sizeIndex >= 0){
			Camera.Size pictureSize = pictureSupportedSizes.get(sizeIndex);
			final double ratioOfPicture = (double)pictureSize.width/pictureSize.height;

			boolean validPicture = false;
			int previewIndex = previewSupportedSizes.size();

			while(--previewIndex >= 0){
				final Camera.Size previewSize = previewSupportedSizes.get(previewIndex);
				final double ratioOfPreview = (double)previewSize.width/previewSize.height;
				final double ratioDiff = Math.abs(ratioOfPicture - ratioOfPreview);
				if(ratioDiff < 0.05){
					validPicture = true;
					break;
				}
			}

			if(validPicture == false){
				pictureSupportedSizes.remove(sizeIndex);
			}
		}

		final int startWidth = aCameraPreviewSize.width;
		final int startHeight = aCameraPreviewSize.height;	
		Camera.Size finalPictureSize = null;	

		Camera.Size bestPictureSize;
		Camera.Size nearestPictureSize;
		Camera.Size approximatedPictureSize;

		bestPictureSize = null;
		nearestPictureSize = null;

		// The 0.25 ratio window is looser than the 0.05 filter above, so 16:10 sizes stay when the
		// preview is 16:9.
		List<Camera.Size> sufficientpicturesizes = new ArrayList<Camera.Size>();
		final double ratioParam =  (double)startWidth / startHeight;

		// picture sizes with an aspect ratio close to the preview
		for(Camera.Size size : pictureSupportedSizes) { 
			final double aspectratio = (double)size.width/size.height;
			final double ratiodiff = Math.abs(aspectratio - ratioParam);

			if(ratiodiff > 0.25) {
				continue;
			}

			sufficientpicturesizes.add(size);
		}

		double mindiff = java.lang.Double.MAX_VALUE;

		/////////////////////////CHOICE BEST PICTURE 
		for(Camera.Size size : sufficientpicturesizes) {
			// Only sizes at least as wide as the preview and at least 1024 wide qualify in this
			// first pass.
			if(size.width < startWidth || size.width < 1024) {
				continue;
			}

			// Among equal-width sizes, an exact height match replaces the current best, otherwise
			// the first one found is kept.
			if(size.width == startWidth) {						

				if(size.height == startHeight){
					bestPictureSize = size;
					continue;
				}

				if(bestPictureSize == null){
					bestPictureSize = size;
					continue;
				}

				continue;					
			}

			if(Math.abs(size.width - startWidth) < mindiff){
				mindiff = Math.abs(startWidth - size.width);
				nearestPictureSize = size;
			}			
		}

		// bestPictureSize always has the preview's width, so it only wins here when the preview is
		// wider than 1024.
		if(bestPictureSize != null && bestPictureSize.width > 1024){
			nearestPictureSize = bestPictureSize;
		}

		// This pass drops the 1024 floor. Each equal-width size now overwrites bestPictureSize, so
		// the last one wins.
		if(nearestPictureSize == null){
			mindiff = java.lang.Double.MAX_VALUE;
			for(Camera.Size size : sufficientpicturesizes) {
				if(size.width < startWidth) {
					continue;
				}

				if(size.width == startWidth) {						
					bestPictureSize = size;
					continue;
				}

				if(Math.abs(size.width - startWidth) < mindiff){ //최대한 근사치 picture의 해상도 저장.
					mindiff = Math.abs(startWidth - size.width);
					nearestPictureSize = size;
				}
			}
		}

		approximatedPictureSize = nearestPictureSize;

		// 1024*768 이하일 경우 재 탐색 수행.
		if(approximatedPictureSize != null){
			// Example: preview 800x480 with only 800x480 and 1600x960 available at that ratio
			// gives 800x480 from the pass above, and this search then moves to 1600x960.
			if(approximatedPictureSize.width < 1024 || approximatedPictureSize.height < 768){
				mindiff = java.lang.Double.MAX_VALUE;
				Camera.Size preApproxSize = approximatedPictureSize;
				approximatedPictureSize = null;

				for(Camera.Size size : sufficientpicturesizes) {
					if(size.width < 1024 || size.height < 768) continue;						

					if(size.width == startWidth){
						bestPictureSize = size;
						continue;
					}

					if(Math.abs(size.width - startWidth) < mindiff){ 
						mindiff = Math.abs(startWidth - size.width);
						approximatedPictureSize = size;
					}
				}

				// if no size of at least 1024*768 was found, keep the previous one.
				if(approximatedPictureSize == null){
					approximatedPictureSize = preApproxSize;
				}
			}
		}		

		// Reached only when no ratio-matched size is wider than the preview. The pass above never
		// leaves the value null once it was set.
		if(approximatedPictureSize == null){ 
			// smallest width among sizes near 4:3 larger than 1024*1024
			for(Camera.Size size : pictureSupportedSizes) {
				double aspectratio = (double)size.width/size.height;
				double ratiodiff = Math.abs(aspectratio - 4/3.0f);
				if(ratiodiff > 0.25) continue;
				if(size.width > 1024 && size.height > 1024){
					if(finalPictureSize == null || size.width < finalPictureSize.width){
						finalPictureSize = size;
					}
				}
			}

			// An equal-width bestPictureSize is preferred unless it is under 1024 wide and a 4:3
			// candidate exists.
			if(bestPictureSize != null && (finalPictureSize == null || bestPictureSize.width >= 1024)){
				finalPictureSize = bestPictureSize;
			}
		}
		else {	
			finalPictureSize = approximatedPictureSize;
		}

		// The first remaining supported size is the last resort.
		if(finalPictureSize == null)
			return pictureSupportedSizes.get(0);
		else return finalPictureSize;	
	}

	public final int getCameraCount() 
	{
		return cameraManager.getCameraCount();
	}

	/**
	 * renderContext.getContext() must be an Activity. Example: back camera with sensor 90 and
	 * display ROTATION_90 gives (90-90+360)%360 = 0. Front camera with sensor 270 and ROTATION_0
	 * gives 270.
	 */
	public final int getDisplayOrientation(RenderContext renderContext, int cameraID) 
	{		
		int degrees = 0;
		final Activity activity = (Activity) renderContext.getContext();        
		final android.view.Display display = activity.getWindowManager().getDefaultDisplay();

		switch (display.getRotation()) 
		{
			default:
				degrees = 0;
				break;
			case android.view.Surface.ROTATION_0:
				degrees = 0;
				break;							
			case android.view.Surface.ROTATION_90:
				degrees = 90;
				break;
			case android.view.Surface.ROTATION_180:
				degrees = 180;
				break;
			case android.view.Surface.ROTATION_270:
				degrees = 270;
				break;
		}

		final CameraInfo cameraInfo = new CameraInfo();
		readCameraInfo(cameraID, cameraInfo);

		// 1: front-facing
		if (cameraInfo.facing == 1) 
		{
			degrees = (degrees + cameraInfo.orientation) % 360;
		} 
		else 
		{
			// back-facing
			degrees = (cameraInfo.orientation - degrees + 360) % 360;
		}

		return degrees;
	}

	/**
	 * When opening fails, configure is skipped and the null goes back to the caller.
	 */
	public final android.hardware.Camera openCamera(int cameraId) 
	{
		final android.hardware.Camera camera = cameraManager.openCamera(cameraId);

		if (camera != null) 
		{
			cameraManager.configure(camera, cameraFeatures);
		}

		return camera;
	}

	public final void readCameraInfo(int aCameraId, CameraInfo aCameraInfo) {cameraManager.readCameraInfo(aCameraId, aCameraInfo);}
	/**
	 * Continuous-picture mode wins over continuous-video. With neither supported, the focus mode
	 * is left unchanged.
	 */
	public final void setContinuousFocus(android.hardware.Camera.Parameters aParameters)
	{
		if (cameraFeatures.continuousPicture) 
		{
			aParameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} 
		else if (cameraFeatures.continuousVideo) 
		{
			aParameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
	}

	public final void applyZoom(android.hardware.Camera.Parameters aParameters, int aZoom) 
	{
		// A negative currentZoom suppresses the call even when zoom is supported, and aZoom is
		// passed through as given.
		if (cameraFeatures.zoom && cameraFeatures.currentZoom >= 0) 
		{
			aParameters.setZoom(aZoom);
		}
	}  

	public final void setAutoFocus(android.hardware.Camera.Parameters aParameters) 
	{
		if (cameraFeatures.autoFocus) 
		{
			aParameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
		} 
	}

	public final boolean isAutoFocusSupported() { return cameraFeatures.autoFocus;}

	/**
	 * True if either continuous focus mode is available, matching the choices setContinuousFocus
	 * can make.
	 */
	public final boolean isContinuousFocusSupported() { return cameraFeatures.continuousPicture || cameraFeatures.continuousVideo;}	
	public final boolean isFaceDetectionSupported() {return cameraFeatures.faceDetection;}
	public final boolean isZoomSupported() {return cameraFeatures.zoom;}
	public final boolean isFocusAreasSupported() {return cameraFeatures.focusAreas;}
	public final boolean isMeteringAreasSupported() {return cameraFeatures.meteringAreas;}
	public final boolean isAutoWhiteBalanceSupported() {return cameraFeatures.autoWhiteBalance;}
	public final boolean isAutoSceneModeSupported() {return cameraFeatures.autoSceneMode;}
}
