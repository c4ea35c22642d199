package com.valmefen.fituin.scene.fitting;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.bean.SaveItem;
import com.valmefen.fituin.bean.ScreenState;
import com.valmefen.fituin.edit.WarpSprite;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.scene.tutorial.Tutorial;
import com.valmefen.fituin.scene.tutorial.Tutorial.TutorialType;
import com.valmefen.fituin.util.AppUtils;
import com.valmefen.imageprocessing.ImageProcessing;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.CgImageView;
import com.valmefen.mcgraphics.view.CgImageView.ScaleType;
import com.valmefen.mcgraphics.view.CgZoomView;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.SpriteStage;
import com.valmefen.mcgraphics.view.StageListener;

import java.util.ArrayList;

/**
 * 피팅 화면에서 메인 컨텐츠를 담당하는 뷰.
 */
public final class FittingView extends CgZoomView implements StageListener {
	/**
	 * Indexed by item type, so it covers types 0 to 6 only.
	 */
	private static final Integer[] itemScaleTable = {8, 7, 8, 9, 10, 10, 11};
	private float targetX, targetY, targetScale;
	private Sprite currentSprite;
	private PointF[] anchorPoints;
	private FittingModel model;
	private FittingSprite selectedItem;
	private FittingTouchLayer touchLayer;
	private ProductListView productList;
	private FittingEffectView actionPanel;
	private int placementMode;
	private CgImageView backgroundImage;
	SpriteStage itemContainer;
	
	/**
	 * 인터랙션 차단 플래그.
	 */
	boolean interactionLocked = false;

	/**
	 * 생성자.
	 * @param g 렌더링 컨텍스트.
	 * @param x 출력 X좌표.
	 * @param y 출력 Y좌표.
	 * @param width 너비.
	 * @param height 높이.
	 */
	public FittingView(RenderContext g, float x, float y, float width, float height) {
		super(g, 0, 0, width, height);
		
		// 아이템 출력 영역을 설정한다.
		this.setViewport(0, 100, getWidth(), getHeight() - 120 - 100);

		RectF displayArea = getViewport();
		
		touchLayer = new FittingTouchLayer(this, g, 0, 100, displayArea.width(), displayArea.height());
		setContent(touchLayer);
		
		backgroundImage = new CgImageView(g, 0, 0, displayArea.width(), displayArea.height());
		backgroundImage.setScaleType(ScaleType.FIT_CENTER);
		touchLayer.addChild(backgroundImage, true);
		
		// 아이템은 backgroundImage 위에 그려진다.
		itemContainer = new SpriteStage(g, 0, 0, displayArea.width(), displayArea.height());
		itemContainer.setListener(this);
		touchLayer.addChild(itemContainer, true);
		
		productList = new ProductListView(g, 0, 0, displayArea.width(), displayArea.height() + 100);
		// Added to this view, not to touchLayer, so FittingTouchLayer's lock does not block it.
		addChild(productList, true);
		
		// 액션 패널.
		actionPanel = new FittingEffectView(g, itemContainer);
		// Added after itemContainer, the same ordering that puts items over the background.
		touchLayer.addChild(actionPanel, true);
		
		// PRODUCT 목록 뷰 설정.
		productList.bind(this, itemContainer);
	}
	
	/**
	 * 선택된 상품 아이템을 캐릭터에 등록 및 배치한다.
	 * @param index 인덱스.
	 * @param button 버튼.
	 * @param product 상품.
	 * @param sprite 리소스.
	 * @param mode 배치 연출 모드.
	 */
	public final void placeItem(int index, SpriteNode button,
			Product product, Sprite sprite, int mode) {
		// 없는 상품을 꽂으려한다.
		if (product == null || sprite == null) {
			// Nothing is removed or placed when there is no sprite, e.g. a button with no loaded
			// images.
			return;
		}
		
		// 모델 바인딩 포인트들 다시 찾아냄.
		anchorPoints = AppUtils.modelPoints(model, currentSprite);
		
		int itemType = Product.subCateToItemType(product.SUBCATE);
		Bounds s;
		
		if (product.FT_PRD_NO < 0L && itemType == 5) {
			// 특수한 경우. 아이템을 무조건 정중앙에 넣기 위해서 중심좌표
			// 및 최대크기 지정해줌.
			s = new Bounds();
			s.left = backgroundImage.toViewX(currentSprite.getWidth() / 2);
			s.top = backgroundImage.toViewY(currentSprite.getHeight() / 2);
			s.bottom = 0;
			float w = sprite.getWidth();
			float h = sprite.getHeight();
			float modelW = currentSprite.getWidth();
			float modelH = currentSprite.getHeight();
			
			// Scales the item diagonal to 30% of the model diagonal. For example, a 600x800 model
			// (1000) and a 300x400 item (500) give 300 / 500 = 0.6 before view scaling. Here right
			// carries the scale and bottom carries 0.
			s.right = backgroundImage.toViewScale((float) (Math.sqrt(modelW*modelW + modelH*modelH)*0.3 / Math.sqrt(w*w + h*h)));
		}
		else {
			s = AppUtils.tryOnBounds(backgroundImage, anchorPoints, index, product);
		}
		
		// A null result places nothing and removes nothing.
		if (s != null) {
			FittingSprite item = new FittingSprite(getRenderContext(), sprite, itemContainer, this);
			item.setProduct(product);
			item.setIndex(index);
			// Must be set before addSprite, because onChildAdded reads it to pick the entry
			// animation.
			placementMode = mode;
			
			if (mode == 0) {
				// 버튼 옆에서 시작하는 연출.
				targetX = button.getScreenX() + button.getWidth()/2 + 50;
				targetY = button.getScreenY() + button.getHeight()/2;
				// Starts 50 to the right of the button centre, scaled so the item is 100 wide.
				targetScale = 100 / sprite.getWidth();
			}
			else {
				// 버튼 위치에서 이동하는 연출.
				targetX = button.getScreenX();
				targetY = button.getScreenY();
				targetScale = button.getScale();
			}
			
			item.setBaseScale(itemScaleTable[itemType]);
			
			ArrayList<SpriteNode> children = itemContainer.getChildren();
			ArrayList<SpriteNode> dels = new ArrayList<SpriteNode>();
			
			String itemSubCate = product.SUBCATE_DESC;
			
			// 기타 아이템은 스테이지에 여러개 부착 가능하도록 함.
			boolean singlePlaceable = itemSubCate == null || !"ETC".equalsIgnoreCase(itemSubCate);
			boolean etc = product.FT_PRD_NO < 0L && itemType == 5;
			
			if (singlePlaceable && !etc) {
				if (children != null && children.size() > 0) {
					for (int i = 0; i < children.size(); i++) {
						SpriteNode node = children.get(i);
						
						// 같은 종류의 아이템은 교체.
						if (Product.isEqualType(product, ((FittingSprite)node).getProduct())) {
							dels.add(node);
							continue;
						}
						
						int placedType = Product.subCateToItemType(((FittingSprite)node).getProduct().SUBCATE);
						
						// 타입 2와 타입 0, 1은 함께 착용하지 않음.
						if (itemType == 2) {
							if (placedType == 0 || placedType == 1) {
								dels.add(node);
							}
							continue;
						}
						
						if (placedType == 2 && (itemType == 0 || itemType == 1)) {
							dels.add(node);
						}
					}
				}
			}
			
			// Removal waits until the scan ends so children is not changed while it is being
			// iterated.
			for (int i = 0; i < dels.size(); i++) {
				itemContainer.removeSprite(dels.get(i), false);				
			}
			
			itemContainer.addSprite(item, s.left, s.top, s.right, s.bottom);
		}
	}
	
	/**
	 * 새로운 모델을 설정한다.
	 */
	public final void loadModel(FittingModel model, Sprite sprite) {
		if (model == null || sprite == null) {
			return;
		}
		
		this.model = model;
		setCurrentSprite(sprite);
		
		// 바인딩 포인트들 찾아냄.
		anchorPoints = AppUtils.modelPoints(model, sprite);
		
		// 배치된 아이템 초기화.
		itemContainer.clearChildren();
	}
	
	/**
	 * 코디 정보를 읽어들여 캐릭터에 아이템을 얹는다.
	 * @param metadata 아이템 메타데이터.
	 * @param logData 코디 정보.
	 */
	public final void restoreItem(Product metadata, SaveItem logData) {
		if (metadata == null || logData == null) {
			return;
		}
		
		// The saved INDEX must point to an existing image, otherwise nothing is restored.
		if (metadata.BR_PRD_NUKK_IMG != null && 
				metadata.BR_PRD_NUKK_IMG.length > logData.INDEX &&
				metadata.BR_PRD_NUKK_IMG[logData.INDEX] != null) {
			// 인덱스 안의 이미지 정보가 있음.
		}
		else {
			return;
		}
		
		FittingSprite item = new FittingSprite(getRenderContext(), metadata, logData, itemContainer, this);
		item.setProduct(metadata);
		item.setLocation(logData.X, logData.Y);
		item.setScaleImmediate(logData.SCALE);
		item.setRotationZImmediate(logData.ANGLE);

		int itemType = Product.subCateToItemType(metadata.SUBCATE);
		
		// The saved SUBCATE must map to types 0 to 6 for this lookup.
		item.setBaseScale(itemScaleTable[itemType]);
		
		// 아이템 얹음.
		itemContainer.appendChild(item);
	}
	
	/**
	 * 저장된 화면 상태(줌, 체형 및 색 보정)를 적용한다.
	 */
	public final void applyScreenState(ScreenState state) {
		setZoom(state.ZOOM, state.PANX, state.PANY);
		// The warp is applied only when some value is non-zero. If all are zero, an existing
		// WarpSprite keeps its earlier settings.
		if (state.TR_HEAD != 0 || state.TR_LEG != 0 || state.TR_WAIST != 0 || state.TR_SLIM != 0 ||
				state.FA_EYE != 0 || state.FA_CHIN != 0 ||
				state.CL_BRIG != 0 || state.CL_CONT != 0 || state.CL_SATU != 0 || state.CL_TEMP != 0) {
			if (!(currentSprite instanceof WarpSprite)) {
				// Retained first because setCurrentSprite releases the old sprite, and the new
				// WarpSprite uses the same texture.
				currentSprite.getImageData().retain();
				setCurrentSprite(new WarpSprite(getRenderContext(), currentSprite.getImageData(), 0, 0, 10));
			}

			WarpSprite warp = (WarpSprite)currentSprite;
			
			warp.setPart(model);
			warp.setShape(state.TR_HEAD, state.TR_LEG, state.TR_WAIST, state.TR_SLIM);
			warp.setColorAdjust(state.CL_BRIG, state.CL_CONT, state.CL_SATU, state.CL_TEMP);
			warp.setFace(
					state.FA_EYE,
					state.FA_CHIN);
			
			warp.updateMesh();
		
			backgroundImage.onRefresh();
		}
	}
	
	/**
	 * 현재 모델을 설정한다.
	 * @param s Sprite.
	 */
	public final void setCurrentSprite(Sprite s) {
		if (currentSprite != null) {
			// This view owns currentSprite and releases it when it is replaced.
			currentSprite.release();
		}
		currentSprite = s;
		backgroundImage.setImage(s, false);
		backgroundImage.setScaleType(ScaleType.FIT_CENTER);
	}
	
	/**
	 * 아이템 컨테이너를 페이드 인/아웃으로 숨기거나 보이게 설정한다.
	 * @param visible true면 표시됨, false면 숨김.
	 * @param duration 애니메이션 시간.
	 * @param latency 지연.
	 */
	public final void fadeItemContainer(boolean visible, long duration, long latency) {
		if (visible) {
			// Immediate only when both duration and latency are zero.
			if ((duration | latency) == 0) {
				itemContainer.setState(0);
			}
			else {
				itemContainer.showAnimated(duration, latency);
			}
		}
		else {
			if ((duration | latency) == 0) {
				itemContainer.setState(4);
			}
			else {
				itemContainer.hideAnimated(duration, latency);
			}
		}
	}

	@Override
	public final void onChildRemoved(SpriteNode view, boolean detached) {
		// 아이템이 삭제되었다. 자원 해제.
		Sprite s = (Sprite) ((CgImageView)view).getSprite();
		
		if (s != null) {
			s.release();
		}
		
		if (detached && getScene() != null && getScene() instanceof FittingRoomScene) {
			// 아이템이 모두 삭제 되었음을 FittingRoomScene에게 알림.
			if (itemContainer.getChildCount2() <= 0) {
				((FittingRoomScene)getScene()).onItemsCleared();
			}
			
			SpriteNode accum = itemContainer.getTopChild();
			
			if (accum != null && accum instanceof FittingSprite && getScene() != null && getScene() instanceof FittingRoomScene) {
				((FittingRoomScene)getScene()).onProductSelected(((FittingSprite)accum).getProduct());
			}
		}
	}

	@Override
	public final void onChildAdded(SpriteNode view) {
		((CgImageView)view).getSprite().getImageData().retain();

		switch (placementMode) {
		// Placement modes other than 0 and 1 get no entry animation.
		case 0:
			actionPanel.playAnimation((CgImageView)view, 2,
					toContentX(targetX), toContentY(targetY),
					toContentScale(targetScale), getZoom());
			break;
		case 1:
			actionPanel.playAnimation((CgImageView)view, 5,
					toContentX(targetX), toContentY(targetY),
					toContentScale(targetScale), getZoom());
			break;
		}
		
		if (!Tutorial.isCompleted(TutorialType.Fitting)) {
			Tutorial.show(getRenderContext(), TutorialType.Fitting, null, 700);
		}
	}

	@Override
	public final void onChildSelected(SpriteNode view,
			boolean showNavigationButtons) {
		productList.onSelectionChanged(view, showNavigationButtons);
		
		if (showNavigationButtons) {
			selectedItem = (FittingSprite)view;
			
			if (getScene() != null && getScene() instanceof FittingRoomScene) {
				((FittingRoomScene)getScene()).onProductSelected(selectedItem.getProduct());
			}
		}
		else {
			selectedItem = null;
		}
	}

	/**
	 * 패널들의 인터랙션 활성/비활성.
	 * @param show true이면 활성화됨.
	 * @param duration 애니메이션 시간.
	 * @param latency 애니메이션 지연.
	 */
	public final void fadePanels(boolean show, long duration, long latency) {
		if (show) {
			// The lock is set or cleared at once, so touches on items stop while the panels are
			// still fading out.
			interactionLocked = false;
			actionPanel.showAnimated(duration, latency);
			productList.showAnimated(duration, latency);
		}
		else {
			interactionLocked = true;
			actionPanel.hideAnimated(duration, latency);
			productList.hideAnimated(duration, latency);
		}
	}

	@Override
	protected final void renderChildren(float alpha) {
		super.renderChildren(alpha);
	}
	
	/**
	 * 선택 아이템 해제.
	 */
	public final void deselectItem() {
		if (selectedItem != null) {
			itemContainer.deselect();
		}
	}
	
	/**
	 * 현재 모델 리소스를 반환한다.
	 * @return Sprite.
	 */
	public final Sprite getCurrentSprite() {
		return currentSprite;
	}

	/**
	 * 캐릭터를 그리는 이미지 뷰를 반환한다.
	 * @return CgImageView.
	 */
	public final CgImageView getImageView() {
		return backgroundImage;
	}
	
	/**
	 * 착용된 상품 리스트를 반환한다.
	 * @return ArrayList.
	 */
	public final ArrayList<Product> getPlacedProducts() {
		ArrayList<Product> v = new ArrayList<Product>();
		ArrayList<SpriteNode> arr = itemContainer.getChildren();
		
		for (SpriteNode img : arr) {
			if (img instanceof FittingSprite) {
				Product prd = ((FittingSprite)img).getProduct();
				
				// Only products with a positive FT_PRD_NO are listed. getPlacedItems keeps every
				// item that has a product.
				if (prd != null && prd.FT_PRD_NO > 0L) {
					v.add(prd);
				}
			}
		}
		
		return v;
	}
	

	/**
	 * 착용된 상품 아이템 리스트를 반환한다.
	 * @return ArrayList.
	 */
	public final ArrayList<FittingSprite> getPlacedItems() {
		ArrayList<FittingSprite> v = new ArrayList<FittingSprite>();
		ArrayList<SpriteNode> arr = itemContainer.getChildren();
		
		for (SpriteNode img : arr) {
			if (img instanceof FittingSprite && ((FittingSprite)img).getProduct() != null) {
				v.add((FittingSprite)img);
			}
		}
		
		return v;
	}

	/**
	 * Product List Active 상태 리턴.
	 * @return true면 Product가 표시되어 있는 상태.
	 */
	public final boolean isProductListActive() {
		return productList.isActive();
	}

	/**
	 * 화면을 렌더링하여 캡쳐한다.
	 * 주의 : GL Thread에서만 호출할것.
	 */
	public final Bitmap captureScreen() {
		Bitmap bitmap = null;
		int width = (int) getWidth();
		// Excludes the 100 top and 120 bottom bands. A 720x1280 view captures 720x1060, which
		// becomes a 960x1413 buffer.
		int height = (int) (getHeight() - 100 - 120);
		
		// 4/3 배율로 캡쳐.
		OffscreenBuffer buffer = OffscreenBuffer.create(getRenderContext(), (int) (width * 1.3333334f),
				(int) (height * 1.3333334f), "_CAPTURE_SCREEN_");
		
		// 버튼들 숨김.
		productList.setState(4);
		actionPanel.setState(4);
		
		getRenderContext().setColor(1, 1, 1, 1);
		
		if (buffer.bind(getRenderContext(), true)) {
			GLES20.glClearColor(1, 1, 1, 1);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			GLES20.glEnable(GLES20.GL_BLEND);
			// Premultiplied alpha blending, matching the colors set when drawing.
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
			// Shifts the view up by 100 so the viewport top lands at the top of the buffer.
			setLocation(0, -100);
			setPivot(0, 100);
			setScaleImmediate(1.3333334f);
			
			applyTransform(getRenderContext().getViewMatrix());
			
			render(1);
			
			setScaleImmediate(1);
			setLocation(0, 0);
			
			bitmap = Bitmap.createBitmap((int) buffer.getWidth(), (int) buffer.getHeight(), Bitmap.Config.ARGB_8888);
			ImageProcessing.glGrabPixels(0, 0, bitmap, false);
			buffer.bind(getRenderContext(), false);
		}
		
		// The panels are shown again even if bind failed, in which case null is returned.
		productList.setState(0);
		actionPanel.setState(0);
		
		return bitmap;
	}

	/**
	 * 액션 패널을 초기화한다.
	 */
	public final void resetActionPanel() {
		actionPanel.reset();
	}

	/**
	 * 배치된 아이템 뷰 목록을 반환한다.
	 * @return ArrayList.
	 */
	public final ArrayList<SpriteNode> getItemViews() {
		return itemContainer.getChildren();
	}
}
