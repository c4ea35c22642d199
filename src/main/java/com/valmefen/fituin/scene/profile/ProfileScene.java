/*
 * Runs the screen where a user names a model, attaches a body photo and picks a gender. onInit
 * builds the rows, a back button in the shared popup layer and eight text labels. When editing, it
 * fills them from the "ModelItem" and "ModelSprite" arguments. The photo row opens PhotoboxScene,
 * and its result comes back through onArguments, which animates the chosen photo from that scene's
 * view into the avatar circle. The confirm branch of onClick checks name and photo, fills a
 * FittingModel, sets it as the result and hides the scene. onDetached releases the label buffers,
 * and onRecycle also releases the edit text snapshot and the model sprite.
 */
package com.valmefen.fituin.scene.profile;

import android.graphics.Paint;
import android.view.MotionEvent;

import com.analytics.tracking.EventTracker;
import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.R;
import com.valmefen.fituin.fitting.PulseButton;
import com.valmefen.fituin.fitting.SnapshotEditText;
import com.valmefen.fituin.model.BodyPointSet;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.scene.photo.PhotoboxScene;
import com.valmefen.fituin.util.AppUtils;
import com.valmefen.fituin.util.GenderUtil;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.CgImageView;
import com.valmefen.mcgraphics.view.FittingMenuView;
import com.valmefen.mcgraphics.view.Scene;
import com.valmefen.mcgraphics.view.SceneArgs;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.util.HashMap;
import java.util.Map;

/**
 * 모델 프로필을 만드는 장면.
 */
public class ProfileScene extends Scene implements SpriteClickListener {

    private FittingMenuView overlay;
    SpriteBatch spriteSheet;
    private PulseButton backButton;
    private ProfileHeaderView nameRow;
    SnapshotEditText nameField;
    ProfileAvatarButton photoRow;
    private ProfileAnimatedButton genderRow;

    private Sprite modelSprite;

    CgImageView photoView;
    CircleSprite modelBody;
    private BodyPointSet scanItem;
    FittingModel modelItem;

    /**
     * Holds eight text buffers filled in onInit: 0-3 are section headings and 4-7 are gender
     * names. onUpdate draws only 0-2.
     */
    OffscreenBuffer[] labels = new OffscreenBuffer[8];

    private AnimationBuilder hideAnim;
    private AnimationBuilder showAnim;
    private AnimationBuilder modelHideAnim;
    private AnimationBuilder modelShowAnim;

    /**
     * 생성자.
     *
     * @param context 렌더 컨텍스트.
     * @param args 인수
     */
    public ProfileScene(RenderContext context, SceneArgs args) {
        super(context, args);

        // The pivot is the centre, so scaling and depth moves act around the middle of the scene.
        setPivot(getWidth() / 2.0f, getHeight() / 2.0f);

        // The default pair: hide slides the scene one width to the right over 400 ms. Show slides
        // it back from the right after 100 ms while alpha goes from 0.5 to 1.
        hideAnim = new AnimationBuilder(context);
        hideAnim.setTarget(this);
        hideAnim.move(0, getWidth(), 0, 0);
        hideAnim.setDuration(400);

        showAnim = new AnimationBuilder(context);
        showAnim.setTarget(this);
        showAnim.move(getWidth(), 0, 0, 0);
        showAnim.alpha(0.5f, 1.0f);
        showAnim.setDuration(400).setDelay(100);

        setHideAnimation(hideAnim);
        setShowAnimation(showAnim);

        // This pair is used only while PhotoboxScene is open; onClick layer 1 swaps it in and
        // onHide restores the defaults. It pushes the scene back in depth while fading it, and
        // brings it forward again.
        modelHideAnim = new AnimationBuilder(context);
        modelHideAnim.setTarget(this);
        modelHideAnim.moveTo(0, 50.0f, -200.0f);
        modelHideAnim.fadeTo(0);
        modelHideAnim.setDuration(400).setDelay(100);

        modelShowAnim = new AnimationBuilder(context);
        modelShowAnim.setTarget(this);
        modelShowAnim.translate3D(0, 0, 50.0f, 0, -200.0f, 0);
        modelShowAnim.alpha(0.0f, 1.0f);
        modelShowAnim.setDuration(250).setDelay(100);

        trackScreen("MakeModel");
    }

    private void showToast(final String msg) {
        // Toasts must be shown on the Android UI thread, so the message is posted there through
        // the render context.
        getRenderContext().runOnUiThread(new Runnable() {
            public void run() {
                AppUtils.showToast(getContext(), msg);
            }
        });
    }

    @Override
    public final int onSelfTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float px = event.getX();
            float py = event.getY();
            float rowX = nameRow.getLeft();
            float rowY = nameRow.getTop();
            float rowWidth = nameRow.getWidth();
            float rowHeight = nameRow.getHeight();
            // A press anywhere outside the name row's box closes the keyboard, with the box edges
            // counting as inside. The event still goes on to the base class.
            if (px < rowX || px > rowX + rowWidth || py < rowY || py > rowY + rowHeight) {
                nameField.dismissKeyboard();
            }
        }
        return super.onSelfTouch(event);
    }

    @Override
    protected final void onUpdate(float elapsed) {
        getRenderContext().setClearColor(0, 0, 0, elapsed);

        // labels[0] is centred at 46 plus half its width, so its left edge lines up with the name
        // row's left edge at 46. The photo and gender headings are drawn at y 370, each centred on
        // its button's x.
        labels[0].draw(46.0f + labels[0].getWidth() / 2.0f, 170);
        labels[1].draw(photoRow.getX(), 370);
        labels[2].draw(genderRow.getX(), 370);
    }

    @Override
    protected final void onDetached(SpriteNode parent) {
        super.onDetached(parent);

        // The back button lives in the shared popup layer, not in this scene, so it is removed by
        // hand when the scene detaches.
        overlay.removeChild(backButton);

        for (int i = 0; i < labels.length; i++) {
            labels[i].release();
        }
    }

    @Override
    public final void onClick(SpriteNode target) {
        // Layer 0 runs the confirm path and layer 1 the photo path. Any other layer does nothing
        // here.
        switch (target.getLayer()) {
            case 0: // 확인
                String modelName = nameField.getText().toString();

                // Checks run in order. An empty name bounces a tile over the name row, and a
                // missing scan bounces a shadow over the photo row, each with a toast. The model
                // is built only when both are present.
                if (modelName.length() <= 0) {
                    float rowWidth = nameRow.getWidth();
                    float rowHeight = nameRow.getHeight();

                    ProfileTileView tileView = new ProfileTileView(this,
                            getRenderContext(), nameRow.getX() + rowWidth / 2.0f,
                            nameRow.getY() + rowHeight / 2.0f, rowWidth, rowHeight, rowWidth / 2.0f,
                            rowHeight / 2.0f);

                    addChild(tileView, true);
                    tileView.playAnimation(new ProfileBounceAnimation(this,
                            getRenderContext()), 1000, 0);

                    showToast(getContext().getString(R.string.alert_model_name_required));
                } else if (scanItem == null) {
                    ProfileShadowView view = new ProfileShadowView(this, getRenderContext(),
                            photoRow.getX(), photoRow.getY(), 103.0f);
                    addChild(view, true);
                    view.playAnimation(new ProfileBounceAnimation(this,
                            getRenderContext()), 1000, 0);
                    showToast(getContext().getString(R.string.alert_photo_required));
                } else {
                    // The serial is the current milliseconds, "_" and a random number from 0 to
                    // 99, for example "123_45". Its digest names the photo, and the digest of
                    // "facethumb_" plus the serial names the file, so each save gets fresh names.
                    String serial = String.valueOf(System.currentTimeMillis()) + "_"
                            + String.valueOf((int) (Math.random() * 100.0));
                    String photoPath = AppUtils.md5Key(serial);
                    String thumbPath = AppUtils.md5Key("facethumb_" + serial);
                    // An edited model is updated in place, and otherwise a new one is made. The
                    // gender comes from the gender row's current frame.
                    FittingModel model = (modelItem != null ? modelItem : new FittingModel());
                    model.setStorageType(1);
                    model.setName(modelName);
                    model.setGender(genderRow.getFrame());
                    model.setPoints(scanItem.getPoints());
                    model.setScanItem(scanItem);
                    model.setPhotoKey(photoPath);
                    model.setFileName(thumbPath);
                    // The result carries the model and its sprite under fixed keys, and onHide
                    // then closes the scene.
                    SceneArgs args = new SceneArgs();
                    args.put("ModelItem", model);
                    args.put("ModelSprite", modelSprite);
                    setResult(args);

                    // The region flag picks which tracking call records the new model's gender
                    // name.
                    if (AppConfig.isChinaRegion) {
                        Map<String, String> props = new HashMap<>();
                        props.put("Gender", GenderUtil.getGenderName(getContext(), genderRow.getFrame()));
                        EventTracker.onEvent(getContext(), "ModelMake", props);
                    } else {
                        trackEvent("ModelMake", "Gender",
                                GenderUtil.getGenderName(getContext(), genderRow.getFrame()), -1);
                    }

                    onHide();
                }
                break;
            case 1: // 촬영하러 가기
                // Swapping in the model animations makes this scene recede in depth while
                // PhotoboxScene opens with "From" set to 6.
                backButton.hideAnimated(150, 0);
                setHideAnimation(modelHideAnim);
                setShowAnimation(modelShowAnim);
                SceneArgs args = new SceneArgs();
                args.put("From", 6);
                getRenderContext().openScene(PhotoboxScene.class, args);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onRecycle() {
        super.onRecycle();
        // The labels array is nulled after release, so a repeated call skips the loop.
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                labels[i].release();
                labels[i] = null;
            }
            labels = null;
        }
        // nameField is the render context's shared edit text, so only its snapshot is released and
        // the reference dropped.
        if (nameField != null) {
            nameField.releaseSnapshot();
            nameField = null;
        }
        if (modelSprite != null) {
            modelSprite.release();
            modelSprite = null;
        }
    }

    @Override
    public final void onInit() {
        super.onInit();

        overlay = getRenderContext().getPopupLayer();
        overlay.setMode(6);
        spriteSheet = getRenderContext().getTextureBank();

        // The back button is 100x100 at x = width - 114, which leaves a 14 px margin on the right.
        // It appears after 700 ms.
        backButton = new PulseButton(getRenderContext(), 0, getWidth() - 100.0f - 14.0f,
                0, 100, 100);
        backButton.setImage(spriteSheet.getSprite(61));
        backButton.setClickListener(this);
        backButton.setStyle(4);
        backButton.showAnimated(150, 700);
        overlay.addChild(backButton, true);

        nameField = getRenderContext().getEditText();
        nameField.showInput();

        nameRow = new ProfileHeaderView(this, getRenderContext(), 46.0f, 200.0f, 628.0f, 120.0f);
        addChild(nameRow, true);

        genderRow = new ProfileAnimatedButton(this, getRenderContext(), 2, 520, 500, 200, 200);
        genderRow.setImage(spriteSheet.getSprite(57));
        addChild(genderRow, true);

        photoRow = new ProfileAvatarButton(this, getRenderContext(), 1, 200, 500, 200, 200);
        photoRow.setImage(spriteSheet.getSprite(62));
        photoRow.setClickListener(this);
        addChild(photoRow, true);

        // Headings use size 30 and the remaining labels size 28.
        labels[0] = OffscreenBuffer.create(getRenderContext(), getContext().getString(R.string.menu_profile_name),
                30, Paint.Align.LEFT, false, false, false);
        labels[1] = OffscreenBuffer.create(getRenderContext(), getContext().getString(R.string.menu_profile_photo),
                30, Paint.Align.LEFT, false, false, false);
        labels[2] = OffscreenBuffer.create(getRenderContext(), getContext().getString(R.string.menu_profile_gender),
                30, Paint.Align.LEFT, false, false, false);
        labels[3] = OffscreenBuffer.create(getRenderContext(), getContext().getString(R.string.menu_profile_full_body),
                28, Paint.Align.LEFT, false, false, false);

        labels[4] = OffscreenBuffer.create(getRenderContext(), getContext().getString(R.string.menu_gender_women),
                28, Paint.Align.LEFT, false, false, false);
        labels[5] = OffscreenBuffer.create(getRenderContext(), getContext().getString(R.string.menu_gender_men),
                28, Paint.Align.LEFT, false, false, false);
        labels[6] = OffscreenBuffer.create(getRenderContext(), getContext().getString(R.string.menu_gender_girl),
                28, Paint.Align.LEFT, false, false, false);
        labels[7] = OffscreenBuffer.create(getRenderContext(), getContext().getString(R.string.menu_gender_boy),
                28, Paint.Align.LEFT, false, false, false);

        // Edit mode: when the arguments carry a model, the name, photo and gender are taken from
        // it.
        if (getArguments() != null && getArguments().get("ModelItem") != null) {
            modelItem = (FittingModel) getArguments().get("ModelItem");
            // The edit text is an Android view, so its text is set on the UI thread.
            getRenderContext().runOnUiThread(new Runnable() {
                public void run() {
                    nameField.setText(modelItem.getName());
                }
            });
            scanItem = modelItem.getScanItem();

            modelSprite = (Sprite) getArguments().get("ModelSprite");
            // With no sprite passed in, one is built from the scan's image path. A passed sprite
            // has its image data loaded again.
            if (modelSprite == null) {
                modelSprite = CircleSprite.create(getRenderContext(), scanItem.getPath(), true, null, 0);
            } else {
                modelSprite.getImageData().load();
            }
            modelBody = new CircleSprite(getRenderContext(), modelSprite.getImageData());
            ImageData image = modelSprite.getImageData();
            // scale maps source pixels to loaded pixels, and the circle's radius is half the scan
            // bounds' diagonal. For example, bounds of 120x160 at scale 0.5 become 60x80, giving
            // radius sqrt(900+1600) = 50. The avatar scale is then 100/50 = 2, a 100 px radius.
            float scale = (float) image.getWidth() / image.getSourceWidth();
            float sourceSpriteWidth = scanItem.getBounds().width() * scale;
            float sourceSpriteHeight = scanItem.getBounds().height() * scale;
            float sourceSpriteRadius = (float) Math.sqrt(0.25f * sourceSpriteWidth * sourceSpriteWidth
                    + 0.25f * sourceSpriteHeight * sourceSpriteHeight);
            modelBody.setCircle(scanItem.getBounds().centerX() * scale,
                    scanItem.getBounds().centerY() * scale, sourceSpriteRadius);
            photoRow.setImage(modelBody, 100.0f / sourceSpriteRadius);
            genderRow.setFrame(modelItem.getGender());
        }
    }

    @Override
    public final boolean onHide() {
        // Restores the default animations in case a photo click swapped them, hides the back
        // button and keyboard, and fades the background to transparent over 300 ms.
        setHideAnimation(hideAnim);
        setShowAnimation(showAnim);
        backButton.hideAnimated(150, 0);
        nameField.hideInput();
        animateBackgroundColor(0, 0, 0, 0, 300, 0);
        return super.onHide();
    }

    @Override
    public final void onArguments(SceneArgs args) {
        // Runs on return from another scene. The popup mode and back button are restored each
        // time, with the button appearing after 500 ms.
        overlay.setMode(6);
        backButton.showAnimated(150, 500);

        if (args != null) {
            // The previous sprite is released before the one in the arguments replaces it.
            if (modelSprite != null) {
                modelSprite.release();
            }
            scanItem = (BodyPointSet) args.get("ModelScanItem");
            modelSprite = (Sprite) args.get("ModelSprite");

            // The photo view is read as child 0 of layer 1, and its sprite is cast to
            // CircleSprite.
            photoView = (CgImageView) getRenderContext().getLayer(1).getChild(0);
            modelBody = (CircleSprite) photoView.getSprite();

            float sourceX = photoView.getX();
            float sourceY = photoView.getY();
            float sourceScale = photoView.getScale();
            ImageData image = modelBody.getImageData();
            float bitmapWidth = image.getWidth();
            float bitmapHeight = image.getHeight();
            // sourceRadius is half the whole bitmap's diagonal and sourceSpriteRadius half the
            // scan bounds' diagonal. The move shrinks the circle from one to the other, and
            // targetScale makes the bounds circle end at radius 100 on the photo row.
            float sourceRadius = (float) Math.sqrt(0.25f * bitmapWidth * bitmapWidth
                    + 0.25f * bitmapHeight * bitmapHeight);
            float scale = (float) image.getWidth() / image.getSourceWidth();
            float sourceSpriteWidth = scanItem.getBounds().width() * scale;
            float sourceSpriteHeight = scanItem.getBounds().height() * scale;
            float sourceSpriteRadius = (float) Math.sqrt(0.25f * sourceSpriteWidth * sourceSpriteWidth
                    + 0.25f * sourceSpriteHeight * sourceSpriteHeight);
            float targetX = photoRow.getX();
            float targetY = photoRow.getY();
            float targetRadius = 100;
            float targetScale = targetRadius / sourceSpriteRadius;

            ProfileMoveAnimation moveAnimation = new ProfileMoveAnimation(this,
                    getRenderContext(), modelBody, bitmapWidth / 2.0f,
                    scanItem.getBounds().centerX() * scale,
                    bitmapHeight / 2.0f, scanItem.getBounds().centerY() * scale,
                    sourceRadius, sourceSpriteRadius, targetScale);
            moveAnimation.move(sourceX, targetX, sourceY, targetY).scale(sourceScale, targetScale);
            // Auto-remove is off, so the view stays in place after the 750 ms move that starts
            // after 50 ms.
            moveAnimation.setAutoRemove(false);
            photoView.playAnimation(moveAnimation, 750, 50);

            // The pulse starts at 790 ms, just before the move ends at 800 ms.
            playAnimation(new PulseAnimation(this, getRenderContext()), 500, 790);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back hides the scene without setting a result.
        onHide();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Page tracking runs only under the region flag, paired with the same calls in onPause.
        if (AppConfig.isChinaRegion) {
            EventTracker.onPageStart("MakeModel");
            EventTracker.onResume(getContext());
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (AppConfig.isChinaRegion) {
            EventTracker.onPageEnd("MakeModel");
            EventTracker.onPause(getContext());
        }
    }
}
