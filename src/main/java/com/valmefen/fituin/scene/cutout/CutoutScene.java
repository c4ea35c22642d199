/*
 * Runs the cutout editing screen. show builds a zoom view that holds the source image under an
 * offscreen cutout canvas, adds the mask editor, tool panel, confirm button and bottom panels, and
 * animates the image from its on-screen origin into the crop area. On each step, onStep redraws
 * the offscreen canvas: the source with the mask's stroke cut out and its fill drawn over, while
 * update keeps the editor's scale fixed against zoom. The confirm click opens a save preview, and
 * createProduct turns the masked bounds into a bitmap and a stored Product for the callback. close
 * either leaves the preview or hides the scene, and clearResources frees everything after hiding
 * or destroy.
 */
package com.valmefen.fituin.scene.cutout;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.analytics.tracking.EventTracker;
import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.bean.ImgUrl;
import com.valmefen.fituin.bean.NukkUrl;
import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.db.ScanDatabaseHelper;
import com.valmefen.fituin.edit.ABButton;
import com.valmefen.fituin.edit.PressListener;
import com.valmefen.fituin.fitting.BottomPanel;
import com.valmefen.fituin.fitting.PulseButton;
import com.valmefen.fituin.scene.photo.ThumbButton;
import com.valmefen.fituin.scene.photo.ThumbItem;
import com.valmefen.fituin.scene.profile.CircleSprite;
import com.valmefen.fituin.scene.tutorial.Tutorial;
import com.valmefen.fituin.scene.tutorial.Tutorial.TutorialType;
import com.valmefen.fituin.scene.tutorial.TutorialListener;
import com.valmefen.fituin.util.AppUtils;
import com.valmefen.imageprocessing.ImageProcessing;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.Tween;
import com.valmefen.mcgraphics.image.FileImageData;
import com.valmefen.mcgraphics.image.FrameListener;
import com.valmefen.mcgraphics.image.ImageLoadListener;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.CgImageView;
import com.valmefen.mcgraphics.view.CgImageView.ScaleType;
import com.valmefen.mcgraphics.view.CgZoomView;
import com.valmefen.mcgraphics.view.EndListener;
import com.valmefen.mcgraphics.view.FittingMenuView;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class CutoutScene extends SpriteNode implements PressListener, ViewEventListener, ScrollListener, ImageLoadListener, TutorialListener, FrameListener, SpriteClickListener {

    // 컷아웃 모드 설정
    private static final int MODE_CAMERA = 1;       // 카메라
    private static final int MODE_ALBUM = 2;        // 앨범

    /**
     * The popup layer holds the confirm button, which is not a child of this node, so
     * clearResources removes it separately.
     */
    private FittingMenuView overlayLayer;
    private SpriteBatch spriteManager;
    
    /**
     * These fields are package-visible so the canvas view, mask view and scale animation can reach
     * them; clearResources sets each of them to null.
     */
    CgZoomView zoomView;
    CutoutCanvasView canvasView;
    /**
     * This offscreen target is the size of the source in pixels. onStep composites into it, and
     * createProduct reads pixels back from it.
     */
    OffscreenBuffer cutoutCanvasSprite;
    MaskEditor maskEditor;
    Sprite sourceSprite;
    ToolPanel toolPanel;
    
    private PulseButton confirmButton;
    private CutoutView cutoutView;
    private ProductCallback callback;
    private ControlView controlView;
    private BottomPanel bottomPanel;

    /**
     * Set only when show loads the source from a thumbnail; it is null in camera mode and after
     * setSourceSprite.
     */
    ThumbItem selectedThumb;
    /**
     * Stays 0 until show stores MODE_CAMERA, MODE_ALBUM or another value. Any value other than
     * those two takes the thumbnail path.
     */
    private int mode = 0;
    private int categoryIndex;
    /**
     * The editing area in screen space: 5 px in from each side, starting 105 from the top, and 230
     * shorter than the scene (120 + 100 + 10). Both the preview and leaveSavePreview animate
     * relative to it.
     */
    private RectF cropRect;
    private float[] cropBounds;
    
    private ABButton editPanel;

    /**
     * The screen position where the last drag began; onRenderComplete draws the drag marker there
     * while dragging is set.
     */
    private float touchStartX, touchStartY;
    private boolean dragging = false;
    /**
     * True while the tinted overlay shows. onRelease and view events 3 and 4 set it; onPress, view
     * event 1 and show clear it.
     */
    boolean maskEnabled;
    /**
     * True during the save preview. It blocks mask touches and the tint, and stops a second
     * confirm from stacking another preview.
     */
    boolean saving = false;

    private boolean isCameraMode() {
        return (mode == MODE_CAMERA);
    }

    private boolean isGalleryMode() {
        return (mode == MODE_ALBUM);
    }
    
    /**
     * Places the node at 0,0 with the given size; the x and y arguments are not used. Every view
     * is built later, in show.
     */
    public CutoutScene(RenderContext renderContext, float x, float y, float w, float h) {
        super(renderContext, 0, 0, w, h);
    }

    // 터치 위치를 기준으로 캔버스에 튕김 애니메이션을 준다.
    void bounceCanvas(float x, float y) {
        // The pivot is converted to image coordinates before construction, because the animation's
        // constructor sets it on the canvas right away.
        CutoutScaleAnimation animation = new CutoutScaleAnimation(this, getRenderContext(), canvasView.toImageX(x), canvasView.toImageY(y));
        canvasView.playAnimation(animation, 500L, 50L);
    }
    
    /**
     * Tears down what show built while each owner still exists. The camera file is deleted while
     * sourceSprite still gives its path, and the canvas image data is released from the event
     * router before the zoom view is recycled. Then the sprites, mask editor and panels are
     * dropped. Every step checks for null, so it copes with parts already freed by createProduct
     * and runs from both onHideEnd and destroy.
     */
    private void clearResources() {
        // Only camera-mode sources have their backing file deleted; the cast expects a
        // FileImageData.
        if (isCameraMode() && sourceSprite != null && sourceSprite.getImageData() != null) {
            String path = ((FileImageData) sourceSprite.getImageData()).getPath();
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        if (zoomView != null) {
            SpriteNode content = zoomView.getContent();
            // Two children means the source view and canvas were installed. Child 1 is the canvas
            // view, whose image data is released here.
            if (content != null && content.getChildCount() == 2) {
                CgImageView view = (CgImageView) content.getChild(1);
                getRenderContext().getEventRouter().release(view.getSprite().getImageData());
            }
            zoomView.recycle();
            zoomView = null;
        }
        if (sourceSprite != null) {
            sourceSprite.release();
            sourceSprite = null;
        }
        if (cutoutCanvasSprite != null) {
            cutoutCanvasSprite.release();
            cutoutCanvasSprite = null;
        }
        if (maskEditor != null) {
            maskEditor.clear();
            maskEditor = null;
        }
        if (toolPanel != null) {
            toolPanel.removeAllChildren();
            toolPanel = null;
        }
        if (cutoutView != null) {
            cutoutView.reset();
            cutoutView = null;
        }
        this.canvasView = null;
        this.removeAllChildren();

        // removeAllChildren above does not reach the confirm button, because it sits on the popup
        // layer.
        if (overlayLayer != null) {
            overlayLayer.removeChild(confirmButton);
        }
    }
    
    @Override
    public int dispatchTouchEvent(MotionEvent e) {
        // 터치 위치를 컨트롤 뷰에 전달한다.
        this.controlView.setPosition(e.getX(), e.getY(), true);
        return super.dispatchTouchEvent(e);
    }

    @Override
    public SpriteNode getTutorialView(int layer, int state) {
        // Tutorial layer 0 points at the tool panel and layer 1 at the confirm button; other
        // layers get null.
        return layer == 0 ? toolPanel : (layer == 1 ? confirmButton : null);
    }

    @Override
    public void onTutorialDismissed() {
    }

    @Override
    public void onPress() {
        // Between onPress and onRelease, maskEnabled is off, so the canvas draws without the
        // source tint underneath.
        maskEnabled = false;
    }
    
    @Override
    protected void onStep(float delta) {
        // OFFSCREEN에 주기적으로 업데이트 한다.
        if (maskEditor != null) {
            maskEditor.update();

            if (cutoutCanvasSprite.bind(getRenderContext(), true)) {
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                getRenderContext().setColor(1, 1, 1, 1);
                sourceSprite.draw(0, 0);

                // The destination becomes dst × (1 − stroke alpha): a fully opaque stroke pixel
                // leaves 0, and half alpha leaves half the source.
                GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                this.maskEditor.drawStroke(0, 0);

                // Standard premultiplied "over" blending draws the fill layer on top of what the
                // stroke left.
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                maskEditor.drawFill(0, 0);
                // Unbinding returns drawing to the normal target.
                cutoutCanvasSprite.bind(getRenderContext(), false);
            }
        }
    }

    @Override
    public void onDrag(float x, float y, boolean down) {
        // On down, the drag marker starts at the screen position of the touched image point. On
        // up, the control view is shown again.
        if (down) {
            dragging = true;
            touchStartX = zoomView.toScreenX(x);
            touchStartY = zoomView.toScreenY(y);
        } else {
            controlView.show();
        }
    }
    
    /**
     * Cuts the masked region out of the offscreen canvas into a bitmap and estimates two shoulder
     * points on it. It builds a local Product with anchor points chosen by subcategory, stores it,
     * and starts ProductSaveTask. Finally it hands the bitmap to the callback and frees the
     * editing resources. Nothing happens when the mask's bound rect is empty.
     */
    @Override
    public void createProduct(int subCategory) {
        int[] bounds = new int[4];
        
        // bounds holds left, top, right and bottom in mask pixels. For example, {10, 20, 110, 220}
        // gives a 100 × 200 cut at (10, 20).
        ImageProcessing.getBoundRect(maskEditor.getMask(false), bounds);
        // A right or bottom edge at zero or below means there are no mask pixels, so it returns
        // before a bitmap is allocated.
        if (bounds[2] <= 0 || bounds[3] <= 0)
            return;

        int x = bounds[0];
        int y = bounds[1];
        int w = bounds[2] - bounds[0];
        int h = bounds[3] - bounds[1];

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Pixels are read back from the bound offscreen target; if binding fails, the bitmap stays
        // blank.
        if (cutoutCanvasSprite.bind(getRenderContext(), true)) {
            ImageProcessing.glGrabPixels(x, y, bitmap, true);
            cutoutCanvasSprite.bind(getRenderContext(), false);
        }
        
        // Points come back as x0, y0, x1, y1 in bitmap coordinates; the code below reads the first
        // four.
        int[] points = ImageProcessing.findShoulderPoint(bitmap);
        float[] fpoints = new float[points.length];
        for (int i = 0; i < points.length; i++) {
            fpoints[i] = points[i];
        }

        RectF rect = zoomView.getViewport();
        float scale = zoomView.getZoom();
        float ox = zoomView.getOffsetX();
        float oy = zoomView.getOffsetY();
        // The cut's centre in screen space is image pixel × zoom + offset + viewport origin. For
        // example, x 10, w 100, zoom 2, offset 30 and left 5 give 60 × 2 + 30 + 5 = 155.
        float cx = (x + w / 2f) * scale + ox + rect.left;
        float cy = (y + h / 2f) * scale + oy + rect.top;

        Product product = new Product();

        // The suffix is the current millis, "_" and a random number from 0 to 99. thumbName differs
        // from imageName by the "t_" prefix before conversion.
        String suffix = String.valueOf(System.currentTimeMillis()) + "_" + String.valueOf((int) (Math.random() * 100));
        String imageName = AppUtils.md5Key(suffix);
        String thumbName = AppUtils.md5Key("t_" + suffix);
        // The thumbnail fits inside 256 × 256 and keeps its aspect ratio. For example, 100 × 200
        // gives s = 1.28 and a 128 × 256 thumbnail.
        float s = Math.min(256f / w, 256f / h);
        int ow = (int) (w * s);
        int oh = (int) (h * s);
        
        product.FT_PRD_NO   = -System.currentTimeMillis();
        product.BRAND_NAME  = "";
        product.CH_NAME     = "";
        product.CATE        = ScanDatabaseHelper.getCategory(categoryIndex);
        product.SUBCATE     = ScanDatabaseHelper.getSubCategory(subCategory);
        product.BRAND_NO    = 0;
        product.CH_NO       = 0;
        product.CH_PRD_CODE = "";
        product.BR_PRD_CODE = ""; 
        product.BR_PRD_NAME = "";
        product.BR_PRD_NATION   = "";
        product.BR_PRD_LANG     = "";
        product.BR_PRD_CURRENCY = "";
        product.BR_PRD_PRICE    = "";
        product.BR_PRD_SALE_PRICE   = "";
        product.BR_PRD_RGB      = "";
        product.BR_PRD_LANDING  = "";
        product.BR_PRD_LIST_IMG = new ImgUrl("", 0, 0);
        product.BR_PRD_NUKD_IMG = new ImgUrl(thumbName, ow, oh);
        product.BR_PRD_NUKK_IMG = new NukkUrl[1];
        product.BR_PRD_NUKK_IMG[0] = new NukkUrl(imageName, w, h);
        product.REGDATE = System.currentTimeMillis();
        
        // 별도의 보정을 해보자.
        fpoints[1] = fpoints[3] = (fpoints[1] + fpoints[3]) / 2;
        // The two y values were just averaged so the shoulder line is level. Subcategory 1 widens
        // the pair by 2.5 % of their gap on each side, lowers both by 30 % of the gap, and sets
        // only points 2 and 3. For example, x 40 and 140 give a gap of 100, so x becomes 37.5 and
        // 142.5 and y rises by 30.
        if (subCategory == 1) {
            float delta = Math.abs(fpoints[2] - fpoints[0]);
            fpoints[0] -= 0.025f * delta;
            fpoints[2] += 0.025f * delta;
            fpoints[1] += 0.3f * delta;
            fpoints[3] += 0.3f * delta;
            
            product.setPoint(0, 2, fpoints[0], fpoints[1]);
            product.setPoint(0, 3, fpoints[2], fpoints[3]);
        } else {
            // Other subcategories order the pair left to right. A gap under half the width is
            // replaced by w/4 on either side of the centre in integer maths, so w 200 gives x 50
            // and 150. delta keeps the measured gap, and points 2 and 3 sit 1.5 × delta below
            // points 0 and 1.
            if (fpoints[0] > fpoints[2]) {
                float tmp = fpoints[0];
                fpoints[0] = fpoints[2];
                fpoints[2] = tmp;
            }
            float delta = fpoints[2] - fpoints[0];
            if (delta < w / 2) {
                fpoints[0] = w / 2 - w / 4;
                fpoints[2] = w / 2 + w / 4;
            }
            
            product.setPoint(0, 0, fpoints[0], fpoints[1]);
            product.setPoint(0, 1, fpoints[2], fpoints[3]);
            product.setPoint(0, 2, fpoints[0], fpoints[1] + 1.5f * delta);
            product.setPoint(0, 3, fpoints[2], fpoints[3] + 1.5f * delta);
        }

        // 로컬에 추가!!
        ScanDatabaseHelper helper = new ScanDatabaseHelper(getRenderContext().getContext());
        // The product is stored locally, with its generated file names, before the background save
        // starts.
        helper.insert(product);
        helper.close();

        // 백그라운드 작업 실행
        (new ProductSaveTask(this, getRenderContext(), bitmap, product)).execute();

        // 콜백 호출
        if (callback != null) {
            // The callback gets the cutout's screen centre and zoom. Afterwards the sprites and
            // mask editor are set to null, so clearResources skips them later.
            callback.onProductCreated(bitmap, cx, cy, scale, product);
            zoomView.recycle();
            if (sourceSprite != null) {
                sourceSprite.release();
                sourceSprite = null;
            }
            if (cutoutCanvasSprite != null) {
                cutoutCanvasSprite.release();
                cutoutCanvasSprite = null;
            }
            if (maskEditor != null) {
                maskEditor.clear();
                maskEditor = null;
            }
        } 
        
        // In the China region, analytics go to EventTracker; elsewhere they go to trackEvent.
        if (AppConfig.isChinaRegion) {

            Map<String, String> appParams = new HashMap<String, String>();
            appParams.put("Category", product.SUBCATE);
            EventTracker.onEvent(getContext(), "CutOut", appParams);
        } else {
            trackEvent("CutOut", "Category", product.SUBCATE, -1);
        }
    }
    
    @Override
    public void onBitmapLoaded(Bitmap bmp) {
        // The full image is in: the canvas takes over from the thumbnail, unless it closed.
        if (zoomView != null) {
            onAnimationEnd();
        }
    }
    
    public void setCallback(ProductCallback callback) {
        this.callback = callback;
    }
    
    /**
     * 정제된 이미지를 쓰는 경우에 사용합니다.
     */
    public void setSourceSprite(Sprite sprite) {
        // Builds the same canvas stack as show's non-album branch, but around a ready-made sprite;
        // zoomView must already exist from show. Because selectedThumb is cleared first, the
        // source view (child 0) gets state 4. cropBounds is left as it is.
        this.selectedThumb = null;
        this.sourceSprite = sprite;
        
        // The canvas and the mask editor below share the source's pixel size, so mask and image
        // coordinates match.
        this.cutoutCanvasSprite = OffscreenBuffer.create(getRenderContext(), (int) sourceSprite.getWidth(), (int) sourceSprite.getHeight(), "CUTOUT_CANVAS");
        this.canvasView = new CutoutCanvasView(this, getRenderContext(), cutoutCanvasSprite);

        CgImageView source = new CgImageView(getRenderContext(), canvasView.getX(), canvasView.getY(), canvasView.getWidth(), canvasView.getHeight(), canvasView.getAnchorX(), canvasView.getAnchorY());
        source.setImage(sourceSprite, false);
        source.setScaleType(ScaleType.FIT_CENTER);

        CutoutMaskView content = new CutoutMaskView(this, getRenderContext(), canvasView);
        content.addChild(source, true);
        content.addChild(canvasView, true);

        if (this.selectedThumb != null) {
            canvasView.setState(4);
        } else {
            content.getChild(0).setState(4);
        }

        zoomView.setScrollable(false);
        zoomView.setContent(content);
        zoomView.show();

        this.cropRect = new RectF(
                5f,
                105f,
                getWidth() + 5f - 10f,
                getHeight() + 105f - 120f - 100f - 10f
        );
        zoomView.animateBounds(cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), 200);

        this.maskEditor = new MaskEditor(getRenderContext(), (int) cutoutCanvasSprite.getWidth(), (int) cutoutCanvasSprite.getHeight());
        this.maskEditor.setListener(this);

        this.maskEditor.setEditable(true);
        this.maskEditor.setActive(true);
    }

    @Override
    public void onViewEvent(SpriteNode view) {
        // The layer picks the action. 0 clears the mask, 1 returns to active editing with the
        // overlay off, and 2 starts a CaptureTask. 3 and 4 deactivate the editor, turn the overlay
        // on and show the edit panel if a mask exists. 3 also makes the editor read-only while 4
        // keeps it editable, and the two set opposite tool-panel directions.
        switch (view.getLayer()) {
        case 0:
            // 초기화.
            maskEditor.reset();
            break;
        case 1:
            maskEditor.setActive(true);
            toolPanel.reset();
            maskEnabled = false;
            editPanel.hide();
            break;
        case 2:
            CaptureTask task = new CaptureTask(this, getRenderContext());
            task.execute();
            break;
        case 3: 
            maskEditor.setEditable(false);
            maskEditor.setActive(false);
            toolPanel.setDirection(true, false);
            maskEnabled = true;
            if (maskEditor.hasMask()) {
                editPanel.show();
            }
            break;
        case 4:
            maskEditor.setEditable(true);
            maskEditor.setActive(false);
            toolPanel.setDirection(false, true);
            maskEnabled = true;
            if (maskEditor.hasMask()) {
                editPanel.show();
            }
            break;
            
        default:
            break;
        }
    }
    
    /**
     * 현재 컷아웃뷰 / 사이즈 조절 / 레이아웃 설정
     * @param source : 모드에 따라 썸네일 뷰 또는 이미지뷰(MODE_CAMERA)
     * @param categoryIndex : 카테고리 인덱스
     * @param mode : 컷아웃 모드 (카메라 : MODE_CAMERA , 앨범 : MODE_ALBUM)
     * @return 소스 스프라이트를 만들지 못하면 false
     */
    public boolean show(SpriteNode source, int categoryIndex, int mode) {
        // mode must be stored first, because the checks below, clearResources and close all read
        // it.
        this.mode = mode;
        // Camera mode takes the full sprite from the given image view. Any mode other than camera
        // or album loads a sprite from the thumbnail's path and orientation, with this scene as
        // load listener, and fails if that returns null. Album mode sets no source here.
        if (isCameraMode()) {
            this.selectedThumb = null;
            sourceSprite = ((CgImageView) source).getSprite();
        } else if (!isGalleryMode()) {
            // 썸네일 경로와 url로 스프라이트를 만든다.
            selectedThumb = (ThumbItem) source.getTag();
            sourceSprite = CircleSprite.create(getRenderContext(), selectedThumb.getPath(), true, this, selectedThumb.getOrientation(), 1024);
            if (sourceSprite == null)
                return false;
        }
        trackScreen("CutOut");
        if (AppConfig.isChinaRegion) {

            EventTracker.onPageStart("CutOut");
        }

        // 1. 기본 변수 셋팅.
        this.categoryIndex = categoryIndex;
        this.overlayLayer = getRenderContext().getPopupLayer();
        this.spriteManager = getRenderContext().getTextureBank();
        
        // 2. 줌 뷰어 추가.
        dragging = false;
        // The zoom view covers the whole scene; its viewport is set further down from where the
        // source sits on screen.
        this.zoomView = new CgZoomView(getRenderContext(), 0, 0, getWidth(), getHeight());
        this.addChild(zoomView, true);
        this.zoomView.setState(4);

        // 3. 컨트롤 뷰 초기화.
        this.controlView = new ControlView(this, getRenderContext());
        this.controlView.setState(4);
        this.addChild(controlView, true);
        
        // 4. 툴패널을 추가하여 초기화.
        this.toolPanel = new ToolPanel(getRenderContext(), this);
        this.toolPanel.setListener(this);
        this.toolPanel.setState(4);
        this.addChild(toolPanel, true);
        this.toolPanel.setMode(0);

        // 5. 확인 버튼.
        this.confirmButton = new PulseButton(getRenderContext(), 1, this.getWidth() - 100f - 14f, 0, 100f, 100f);
        this.confirmButton.setImage(spriteManager.getSprite(44));
        this.confirmButton.setClickListener(this);
        this.confirmButton.setState(4);
        this.overlayLayer.addChild(confirmButton, true);
        this.setState(0);
        
        // ---------------------------------------------------------------------------------
        // 6. 앨범 모드가 아닌 경우에만 캔버스를 구성한다.
        if (!isGalleryMode()) {
            this.cutoutCanvasSprite = OffscreenBuffer.create(getRenderContext(), (int) sourceSprite.getWidth(), (int) sourceSprite.getHeight(), "CUTOUT_CANVAS");
            this.canvasView = new CutoutCanvasView(this, getRenderContext(), cutoutCanvasSprite);

            CgImageView sourceView = new CgImageView(getRenderContext(), 
                    canvasView.getX(), canvasView.getY(), canvasView.getWidth(), 
                    canvasView.getHeight(), canvasView.getAnchorX(), canvasView.getAnchorY());

            // With a thumbnail, the small thumbnail sprite shows while the full image loads and
            // the canvas waits at state 4. onBitmapLoaded then fades the canvas in over it.
            if (selectedThumb != null) {
                sourceView.setImage(((ThumbButton) source).getSprite(), false);
            } else {
                sourceView.setImage(sourceSprite, false);
            }

            sourceView.setScaleType(ScaleType.FIT_CENTER);

            CutoutMaskView content = new CutoutMaskView(this, getRenderContext(), canvasView);
            content.addChild(sourceView, true);
            content.addChild(canvasView, true);

            if (selectedThumb != null) {
                canvasView.setState(4);
            } else {
                content.getChild(0).setState(4);
            }

            zoomView.setScrollable(false);
            zoomView.setContent(content);
            zoomView.setState(0);

            float cx = source.getScreenX();
            float cy = source.getScreenY();
            float w = source.getWidth();
            float h = source.getHeight();

            // The start rect is the source's screen origin scaled to 230 px wide; camera mode
            // instead starts centred at 720 × 960. The longer side is then stretched by the
            // sprite's aspect ratio, so a 2000 × 1000 sprite turns 230 × 230 into 460 × 230.
            float scale = 230f / w;
            float expandedWidth = w * scale;
            float expandedHeight = h * scale;
            
            if (isCameraMode()) {
                cx = this.getWidth() / 2f;
                cy = this.getHeight() / 2f;
                expandedWidth = 720;
                expandedHeight = 960;
            }

            if (sourceSprite.getWidth() > sourceSprite.getHeight()) {
                expandedWidth *= sourceSprite.getWidth() / sourceSprite.getHeight();
            } else {
                expandedHeight *= sourceSprite.getHeight() / sourceSprite.getWidth();
            }
            
            // Converts the centre point into a top-left corner for the viewport.
            cx = cx - expandedWidth / 2;
            cy = cy - expandedHeight / 2;
            
            // close reads cropBounds to animate back to where the image came from; only this path
            // fills it, so album mode closes in place.
            if (cropBounds == null) {
                cropBounds = new float[4];
            }

            // Compute screen coordinate for save / restore
            cropBounds[0] = cx;
            cropBounds[1] = cy;
            cropBounds[2] = expandedWidth;
            cropBounds[3] = expandedHeight;

            // The image starts where the source was on screen, then grows into cropRect over 200.
            zoomView.setViewport(cx, cy, expandedWidth, expandedHeight);

            this.cropRect = new RectF(
                    5f,
                    105f,
                    5f + getWidth() - 10f,
                    105f + getHeight() - 120f - 100f - 10f
            );
            zoomView.animateBounds(this.cropRect.left, this.cropRect.top, this.cropRect.width(), this.cropRect.height(), 200);

            this.maskEditor = new MaskEditor(getRenderContext(), (int) cutoutCanvasSprite.getWidth(), (int) cutoutCanvasSprite.getHeight());
            this.maskEditor.setListener(this);

            this.maskEditor.setEditable(true);
            this.maskEditor.setActive(true);
        }
        // ---------------------------------------------------------------------------------

        this.setBackgroundColor(0, 0, 0, 0, true);
        // Fades from transparent to the editing background colour, which leaveSavePreview restores
        // later.
        this.animateBackgroundColor(1, 0.80784315f, 0.20392157f, 1, 400, 0);

        this.toolPanel.show();      // 툴패널 보이기.
        this.confirmButton.showAnimated(150, 100);
        
        // Popup mode is 3 while editing; the preview switches it to 8 and close switches it to 2.
        getRenderContext().getPopupLayer().setMode(3);

        this.toolPanel.reset();

        // 하단 버튼
        this.bottomPanel = new BottomPanel(getRenderContext(), 2, 60f, 160f);
        this.bottomPanel.setClickListener(this);
        this.addChild(bottomPanel, true);
        this.bottomPanel.setState(4);
        this.bottomPanel.show();

        this.editPanel = new ABButton(getRenderContext(), this.getWidth() - 70, 160f);
        this.editPanel.setListener(this);
        this.editPanel.setState(4);
        this.addChild(editPanel, true);

        // ---------------------------------------------------------------------------------

        maskEnabled = false;

        // 튜토리얼.
        Tutorial.show(getRenderContext(), TutorialType.Cutout, this, 500);
        return true;
    }
    
    @Override
    public void onScroll(int tag, int layer) {
        // The scroll tag becomes the tool panel's mode.
        toolPanel.setMode(tag);
    }
    
    @Override
    public void onClick(SpriteNode view) {

        // Layer 1 (the confirm button) opens the save preview unless one is already open; layer 2
        // replays the cutout tutorial.
        switch (view.getLayer()) {
        case 1:
            if (!saving) {

                if (AppConfig.isChinaRegion) {

                    if (isCameraMode()) {
                        Map<String, String> appParams = new HashMap<String, String>();
                        appParams.put("Save", "Camera");
                        EventTracker.onEvent(getContext(), "CutOut", appParams);
                    } else {
                        Map<String, String> appParams = new HashMap<String, String>();
                        appParams.put("Save", "Photo");
                        EventTracker.onEvent(getContext(), "CutOut", appParams);
                    }

                } else {
                    if (isCameraMode()) {
                        trackEvent("CutOut", "Save", "Camera", -1);
                    } else {
                        trackEvent("CutOut", "Save", "Photo", -1);
                    }
                }

                // The preview box is the crop rect inset 100 px at the sides and moved down 50. It
                // is 310 shorter so it clears the 310-high cutout view at the bottom.
                final RectF rect = new RectF(
                        cropRect.left + 100f,
                        cropRect.top + 50f,
                        cropRect.right - 100f,
                        cropRect.top + cropRect.height() - 310f + 50f
                        );
    
                int[] bounds = new int[4];
                ImageProcessing.getBoundRect(maskEditor.getMask(false), bounds);
                
                // An empty mask opens no preview and leaves saving false.
                if (bounds[2] <= 0 || bounds[3] <= 0)
                    return;
                saving = true;

                // The mask's centre, in image pixels.
                float sx = bounds[0] + (bounds[2] - bounds[0]) / 2f;
                float sy = bounds[1] + (bounds[3] - bounds[1]) / 2f;
    
                float z = zoomView.getZoom();
                float px = zoomView.getPanX();
                float py = zoomView.getPanY();

                // Shifts the zoom bounds so the mask centre lands at the origin, scales them, then
                // shifts them to the box centre. The cutout ends up centred in the box at the
                // largest size that fits.
                RectF prev = new RectF(cropRect);
                prev.offset(-(sx * z + cropRect.left + px), -(sy * z + cropRect.top + py));

                // This factor fits the mask's on-screen size into the box. For example, a 500 ×
                // 400 box and a 100 × 100 mask at zoom 2 give min(2.5, 2) = 2.
                float scale = Math.min(rect.width() / ((bounds[2] - bounds[0]) * z), rect.height() / ((bounds[3] - bounds[1]) * z));
                
                prev.left *= scale;
                prev.right *= scale;
                prev.top *= scale;
                prev.bottom *= scale;
                
                prev.offset(rect.left + rect.width() / 2, rect.top + rect.height() / 2);
    
                zoomView.animateBounds(prev.left, prev.top, prev.width(), prev.height(), 250);
    
                this.animateBackgroundColor(0.2f, 0.2f, 0.2f, 1, 250, 0);
    
                this.toolPanel.hide();
                this.confirmButton.hide();

                // 컷아웃 뷰 업종별 선택될 수 있게
                if (cutoutView == null) {
                    cutoutView = new CutoutView(getRenderContext(), 0, this.getHeight() - 310f, this.getWidth(), 310f, categoryIndex);
                    cutoutView.setListener(this);
                    this.addChild(cutoutView, true);
                }
    
                cutoutView.setState(4);
                cutoutView.show();
                getRenderContext().getPopupLayer().setMode(8);
                
                this.editPanel.hide();
                this.bottomPanel.hide();
            }
            break;
            
        case 2:     // 컷아웃 가이드 튜토리얼
            Tutorial.show(getRenderContext(), TutorialType.Cutout, this, 0, true);
            break;

        default:
            break;
        }
    }
    
    @Override
    public void onHideEnd() {
        // Resources are freed only after the hide animation ends, so they can still be drawn while
        // it runs.
        super.onHideEnd();
        clearResources();
    }

    @Override
    public void destroy() {
        super.destroy();
        clearResources();
    }
    
    @Override
    protected void onRenderComplete(float alpha) {
        // While a drag is active, draws a dot at the drag start and a rectangle that grows from it
        // and fades in and out, repeating every 500 units of the context's elapsed time.
        if (dragging) {

            float x = touchStartX;
            float y = touchStartY;
            float t = getRenderContext().getElapsedTime() % 500 / 500f;
            float w = (float) (40 * Math.sin(0.5 * Math.PI * t));
            float h = w - (float) (40 * (1 - Math.cos(0.5 * Math.PI * t)));
            // At t = 0 both sizes are zero, so nothing is drawn on that frame. For example, t 0.5
            // gives w ≈ 28.3 and h ≈ 16.6.
            if (w > 0 && h > 0) {
                getRenderContext().setColor(104f * alpha / 255f, 193f * alpha / 255f, 171f * alpha / 255f, alpha);
                getRenderContext().fillCircle(x, y, 8);
                alpha = (float) (alpha * Math.sin(t * Math.PI)) * 0.7f;
                getRenderContext().setColor(104f * alpha / 255f, 193f * alpha / 255f, 171f * alpha / 255f, alpha);
                getRenderContext().drawRect(x, y, w, h);
            }
        }
    }
    
    @Override
    public void onUpdate() {
        // Ends the drag marker, hides the control view if its state is 0, and brings back the edit
        // panel when the overlay is on and a mask exists.
        dragging = false;
        
        if (controlView.getState() == 0) {
            controlView.hide();
        }
        
        if (maskEnabled && maskEditor.hasMask()) {
            editPanel.show();
        }
    }
    
    public boolean leaveSavePreview() {
        // Undoes the confirm click's preview: bounds go back to cropRect, the colour, panels and
        // popup mode 3 are restored, and the cutout view is hidden. Without an open preview it
        // does nothing and returns false.
        boolean retval = false;
        if ( saving) {
            saving = false;        // 여기서 리턴되는 세이빙은 해제해줘야 함.
            zoomView.animateBounds(this.cropRect.left, this.cropRect.top, this.cropRect.width(), this.cropRect.height(), 250);
            this.animateBackgroundColor(1, 0.80784315f, 0.20392157f, 1, 400, 0);
            this.toolPanel.show();
            this.confirmButton.show();

            this.bottomPanel.show();
            this.cutoutView.hide();

            if (maskEnabled && maskEditor.hasMask()) {
                editPanel.show();
            }
            
            getRenderContext().getPopupLayer().setMode(3);
            retval = true;
        }
        return retval;
    }
    
    /**
     * Returns true when it only left the save preview. Otherwise it animates back to cropBounds
     * (when show filled them), hides the scene and returns false.
     */
    public boolean close() {
        if (AppConfig.isChinaRegion) {
            EventTracker.onPageEnd("CutOut");
        }

        boolean retval;
        if (leaveSavePreview()) {
            retval = true;
        } else {
            this.setHideAnimation(new Tween(getRenderContext(), 1, isCameraMode() ? 0 : 1));
            if (cropBounds != null) {
                zoomView.animateBounds(cropBounds[0], cropBounds[1], cropBounds[2], cropBounds[3], 200);
            }
            if (isCameraMode()) {
                this.animateBackgroundColor(0, 0, 0, 1, 350, 0);
            } else {
                this.animateBackgroundColor(0, 0, 0, 0, 350, 0);
                // Outside camera mode, the parent's alpha, which onShowEnd set to 0, is restored
                // before the scene fades out.
                this.getParent().setAlphaImmediate(1);
            }

            SpriteNode content = zoomView.getContent();
            // Brings the source view back while the canvas fades out, so the image travelling back
            // to its origin is the plain source.
            if (content != null && content.getChildCount() == 2) {
                SpriteNode source = content.getChild(0);
                SpriteNode canvas = content.getChild(1);

                source.showAnimated(80, 0);
                canvas.hideAnimated(100, 80);
            }

            this.hideAnimated(350, 0);

            this.bottomPanel.hide();
            this.editPanel.hide();
            
            this.toolPanel.hide();
            this.confirmButton.hide();
            this.getRenderContext().getPopupLayer().setMode(2);
            Tutorial.hide(getRenderContext());
            retval = false;
        }
        return retval;
    }

    @Override
    public void onAnimationEnd() {
        // The canvas is shown only when the content is complete and the canvas still has state 4.
        // Once its fade ends, the source view beneath it gets state 4 instead.
        final SpriteNode content = zoomView.getContent();

        if (content != null && content.getChildCount() == 2 && canvasView.getState() == 4) {
            canvasView.showAnimated(200, 0);
            canvasView.setEndListener(new EndListener() {
                @Override
                public void onEnd() {
                    SpriteNode source = content.getChild(0);
                    source.setState(4);
                }
            });
        }
    }

    @Override
    public void onRelease() {
        maskEnabled = true;
    }
    
    @Override
    public void onShowEnd() {
        super.onShowEnd();
        // Once the scene is fully shown, the parent's alpha drops to 0; close sets it back to 1
        // outside camera mode.
        this.getParent().setAlphaImmediate(0);
    }

    @Override
    public void update() {
        super.update();

        if (maskEditor != null) {
            // The editor's scale is 70 divided by the total display scale, so it stays fixed on
            // screen. For example, zoom 2 with canvas scale 0.5 gives 70, and zoom 4 gives 35.
            float scale = 70 / (zoomView.getZoom() * canvasView.getCanvasScale());
            maskEditor.setScale(scale);
        }
    }
}
