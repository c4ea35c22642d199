/*
 * A style book card that lays out the style book's picture in a panel, its products as swinging
 * item buttons, up to two rows of brand buttons and two header buttons. setStyleBook rebuilds all
 * of these from a StyleBook and starts the picture download through the inherited ProductSpriteSet
 * loading; setSprite mirrors whatever sprite the set holds into the panel. Taps on the header and
 * brand buttons reach the StyleBookListener through onClick, keyed on the node's layer, and a
 * product's onItemBound callback opens its landing link. onRenderComplete draws frames, lines and
 * an icon over the children, and destroy releases the dash line, the picture and the date text.
 */
package com.valmefen.fituin.scene.stylebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;

import com.analytics.tracking.EventTracker;
import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.bean.ImgUrl;
import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.bean.StyleBook;
import com.valmefen.fituin.image.ImageCacheUtil;
import com.valmefen.fituin.image.ProductSpriteSet;
import com.valmefen.fituin.scene.fitting.FittingItemButton;
import com.valmefen.fituin.scene.fitting.FittingListener;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.sprite.DashLine;
import com.valmefen.mcgraphics.sprite.OffscreenBuffer;
import com.valmefen.mcgraphics.sprite.QuadSprite;
import com.valmefen.mcgraphics.sprite.ShapeConstant;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public final class StyleBookCell extends ProductSpriteSet implements FittingListener, SpriteClickListener {

	/**
	 * Scratch point reused for each product position in setStyleBook.
	 */
	private final PointF point = new PointF();

	// 상단 버튼들
	private CgButton leftButton;
	private CgButton rightButton;

	// 이미지 로딩 중 깜빡이는 막대
	QuadSprite highlightBar;

	SpriteBatch resources;

	// style-book 이미지
	private StyleBookPanel content;
	private DashLine dashLine;

	// Brand 버튼들
	private BrandButton[] brandButtons;

	OffscreenBuffer dateText;

	// Scene의 소스 StyleBook
	StyleBook styleBook;

	// 버튼 클릭과 닫기 애니메이션 종료를 전달받는 리스너
	StyleBookListener listener;
	// 이미지 패널을 클릭했을 때 애니메이션을 전달받는 리스너
	StyleBookItemListener imageListener;

	public StyleBookCell(RenderContext renderer) {

		super(renderer);

		this.resources = renderer.getTextureBank();
		content = new StyleBookPanel(this, renderer, 29, 90, 326, 485);
		addChild(content, true);

		final ImageData dashLineImage = getRenderContext().getEventRouter().load(
				com.valmefen.fituin.R.raw.dash_line_2);
		dashLine = new DashLine(renderer, dashLineImage, 6, ShapeConstant.LineType.Dash);

		// Built with layer 2, which onClick turns into a close request to the listener.
		rightButton = new CgButton(renderer,
				2, 653, 45, 80, 80, 40, 40);
		rightButton.setStateColor(CgButton.ButtonState.NORMAL, 0.36078432f, 0.42745098f,
				0.61960787f, 1.0f);
		rightButton.setImage(resources.getSprite(101));
		rightButton.setEnabled(true);
		rightButton.setAlignment(5);
		rightButton.setClickListener(this);
		addChild(rightButton, true);

		// Built with layer 1, which onClick turns into onStyleBookSelected.
		leftButton = new CgButton(renderer, 1, 573,
				45, 80, 80, 40, 40);
		leftButton
				.setImage(resources.getSprite(102));
		leftButton.setStateColor(CgButton.ButtonState.NORMAL, 0.36078432f, 0.42745098f, 0.61960787f, 1.0f);
		leftButton.setEnabled(true);
		leftButton.setAlignment(5);
		leftButton.setClickListener(this);
		addChild(leftButton, true);

		highlightBar = new QuadSprite(renderer, 1, 1, 0.5f, 0.5f);

	}

	/**
	 * Swaps a trailing ".webp" for ".jpg", so "a/b.webp" becomes "a/b.jpg"; any other URL is
	 * returned unchanged. setStyleBook applies it to both the download URL and the cache path so
	 * the two agree.
	 */
	protected static String toJpegUrl(String url) {

		return url.endsWith(".webp") ? url.substring(0, url.length() - 5)
				+ ".jpg" : url;
	}

	private void releaseDateText() {

		if (dateText != null) {

			dateText.release();
			dateText = null;
		}
	}
	@Override
	public void onItemLongPressed() {
	}

	/**
	 * 상품 항목에서 호출되면 상품의 랜딩 링크로 이동하고 이벤트를 전송한다.
	 */
	@Override
	public void onItemBound(int itemId, SpriteNode node, final Product product,
			Sprite sprite) {

		// Starting an activity needs the UI thread, and the render context's Context is cast to
		// Activity for it.
		getRenderContext().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(product.BR_PRD_LANDING));
				((Activity)getRenderContext().getContext()).startActivity(intent);
				// The region flag picks the reporting path: a map sent through EventTracker, or
				// the inherited trackEvent call.
				if(AppConfig.isChinaRegion){
					Map<String, String> map = new HashMap<String, String>();
					map.put("Type", "StyleBook");
					map.put("Product", Product.getCheckMyClothes(product.FT_PRD_NO));
					EventTracker.onEvent(getContext(), "Landing", map);
				}else {
					trackEvent("Landing", "Type", "StyleBook", Product.getCheckMyClothesLong(product.FT_PRD_NO));
				}
			}
		});
	}
	/**
	 * 외부에서 Scene에 StyleBook 인스턴스를 주입한다.
	 */
	public void setStyleBook(StyleBook styleBook) {

		// 기존 데이터 삭제

		releaseDateText();

		// Walks the children from the end so removing one does not shift the children still to be
		// visited.
		int i = getChildCount() - 1;
		while (i >= 0) {

			SpriteNode child = getChild(i);
			if (child instanceof FittingItemButton
					|| child instanceof BrandButton) {

				removeChild(child);
			}
			i--;
		}
		content.showSprite(null);

		// 새로운 StyleBook 등록

		this.styleBook = styleBook;

		// Brand 버튼을 정렬한다. 최대 2 줄
		if (styleBook.BRAND != null && styleBook.BRAND.size() > 0) {

			brandButtons = new BrandButton[styleBook.BRAND.size()];

			int row = 0;

			// Brand buttons flow left to right from x 49 and wrap when a button would pass x 540.
			// For example, three buttons 200 wide sit at x 49 and 249 on row 0, and the third (449
			// + 200 > 540) wraps to x 49 on row 1, at y 39.
			float x = 49;
			float y = 0;
			for (int j = 0; j < styleBook.BRAND.size(); j++) {

				brandButtons[j] = new BrandButton(this, getRenderContext(),
						10);
				brandButtons[j].setText(styleBook.BRAND.get(j).BRAND_NAME, 22);
				float width = brandButtons[j].getTextSprite().getWidth();
				float height = brandButtons[j].getTextSprite().getHeight();
				brandButtons[j].setRect(0, 0, width + 20, height + 20);

				if (x + brandButtons[j].getWidth() > 590 - 50) {

					x = 49;
					row++;
				}

				// A button that would start a third row gets its text sprite released and is never
				// added. The loop stops there, so later array slots stay null.
				if (row < 2) {

					brandButtons[j].setBrand(styleBook.BRAND.get(j));
					brandButtons[j].setTextColor(0.4f, 0.4f, 0.4f, 1f);

					y = row * 39;
					brandButtons[j].setLocation(x, y);
					x += brandButtons[j].getWidth();

					brandButtons[j].setEnabled(true);
					brandButtons[j].setAlignment(4);
					brandButtons[j].setClickListener(this);
					addChild(brandButtons[j], true);

				} else {

					brandButtons[j].getTextSprite().release();
					break;
				}
			}
			// With a single row, every button is centred vertically at y 18. Otherwise both rows
			// move up by 3, giving y -3 and 36.
			if(row == 0){
				for (int j = 0; j < brandButtons.length; j++) {
					y = 18;
					brandButtons[j].setLocation(brandButtons[j].getX(),y);
				}
			}else{
				// 줄 수 제한으로 생성되지 않은 버튼은 건너뛴다.
				for (int j = 0; j < brandButtons.length && brandButtons[j] != null; j++) {
					y = brandButtons[j].getY();
					brandButtons[j].setLocation(brandButtons[j].getX(),y-3);
				}
			}
		}

		// SL_REGDATE is in seconds, so it is multiplied by 1000L for Date's milliseconds, then
		// formatted in the default locale and time zone.
		Date date = new Date(styleBook.SL_REGDATE * 1000L);
		DateFormat formatter = DateFormat.getDateInstance();

		formatter.setTimeZone(TimeZone.getDefault());
		String registeredTime = formatter.format(date);

		// Drops a trailing period that some locales' date formats end with.
		if (registeredTime.endsWith(".")) {
			registeredTime = registeredTime.substring(0,
					registeredTime.length() - 1);
		}

		dateText = OffscreenBuffer.create(getRenderContext(), registeredTime, 18f);

		// Style book 이미지를 업데이트한다.
		String localPath = ImageCacheUtil.getCachePath(toJpegUrl(styleBook.SL_IMG_URL.SRC));

		// Loads the style book picture; the loaded sprite reaches the panel through the overridden
		// setSprite.
		loadImage(2, toJpegUrl(styleBook.SL_IMG_URL.SRC),
				true, localPath, styleBook.SL_IMG_URL.WIDTH,
				styleBook.SL_IMG_URL.HEIGHT, 0);

		// 아이템 리스트를 구성한다.
		if (this.getSprite() != null) {

			this.getSprite().release();
			this.setSprite(null);
		}

		final int count = styleBook.PRODUCT.size();
		for (i = 0; i < count; i++) {

			Product product = styleBook.PRODUCT.get(i);

			// 이미지 데이터를 업데이트한다.
			ImgUrl thumbUrl = product.BR_PRD_NUKD_IMG;

			FittingItemButton button = new FittingItemButton(getRenderContext(),
					3, 158, 155);

			float x;
			float y;
			// The first six products fill two columns to the right of the panel (x 365 and 533,
			// rows 165 apart from y 30). Later ones go four per row from x 29 below the panel,
			// starting at y 525. For example, i = 3 gives (533, 195) and i = 7 gives (197, 525);
			// each is then shown 60 lower.
			if(i < 6){
				x = ((i % 2) * 168) + 365;
				y = ((i / 2) * 165) + 30;
			}else{
				x = ((i - 6) % 4) * 168 + 29;
				y = ((i - 6) / 4) * 165 + 525;
			}

			point.set(x, y);

			button.setLocation(point.x, point.y + 60);

			button.setListener(this);
			button.setProduct(product);
			button.setMode(4);
			addChild(button, true);

			// Each button loads its own thumbnail from the product's BR_PRD_NUKD_IMG into its
			// sprite set, using the cache path of the same URL.
			button.getSpriteSet().loadImage(2,
					thumbUrl.SRC, true,
					ImageCacheUtil.getCachePath(thumbUrl.SRC), thumbUrl.WIDTH,
					thumbUrl.HEIGHT, 0);
			button.setTint(1, 1, 1, 1);
			button.startSwing();

		}
		// Base height is 605, plus 165 for each row of four past the sixth product. For example, 9
		// products give 605 + 165 × (3 / 4 + 1) = 770.
		float height = 545 + 60;
		if (count > 6) {

			height += 165 * ((count - 6) / 4 + 1);
		}

		setRect(0, 0, 720, height);

	}

	protected void setImageListener(StyleBookItemListener listener) {

		imageListener = listener;
	}

	protected void setStyleBookListener(StyleBookListener listener) {

		this.listener = listener;
	}

	@Override
	public void setSprite(Sprite sprite) {

		super.setSprite(sprite);
		// 이미지 패널에도 같은 Sprite를 표시한다.
		content.showSprite(sprite);
	}

	@Override
	public void onItemTapped(SpriteNode item, Product product) {

	}

	@Override
	public void onItemSelected(SpriteNode item, Product product,
			Sprite thumbnail) {

	}

	/**
	 * No product counts as equipped on a style book card.
	 */
	@Override
	public boolean isItemEquipped(Product product) {

		return false;
	}

	@Override
	public void onClick(SpriteNode node) {

		if (listener != null) {

			// The layer identifies the button: 1 and 2 are the header buttons and 10 the brand
			// buttons, so only layer 10 nodes are cast to BrandButton. Nothing happens without a
			// listener.
			switch (node.getLayer()) {

			case 1:
				listener.onStyleBookSelected(styleBook);
				break;
			case 2: {

				listener.onCloseRequested(this);
				break;
			}

			case 10: {

				listener.onBrandSelected(((BrandButton) node).getBrand());
				break;
			}
			}
		}
	}

	@Override
	public void onItemReleased(SpriteNode item, Product product,
			Sprite thumbnail) {

	}

	@Override
	public void onItemRemoved(SpriteNode item) {

	}

	@Override
	public void destroy() {

		super.destroy();
		if (dashLine != null) {

			dashLine.release();
			dashLine = null;
		}

		// This empty loadImage call drops the style book picture along with the date text.
		loadImage(0, null, false, null, 0, 0, 0);
		releaseDateText();
	}

	@Override
	protected void onRenderComplete(float alpha) {

		float x = content.getX();
		float y = content.getY();

		// Channels given in 0–255 are scaled to 0–1 and multiplied by alpha, so 162 at full alpha
		// becomes about 0.635.
		getRenderContext().setColor(162 * alpha / 255, 166 * alpha / 255,
				207 * alpha / 255, alpha);
		// Frames the panel at the same 326 by 485 size it was created with.
		getRenderContext().drawStroke(x, y, 326, 485, 1.0f);

		getRenderContext().setColor(225 * alpha / 255, 225 * alpha / 255,
				225 * alpha / 255, alpha);
		// A separator 40 above the panel's bottom edge, spanning x 30 to 354.
		y = y + 485 - 40;
		getRenderContext().drawLine(30, y, 354, y, 1.0f);

		// bind된 FittingItemButton 영역 렌더링
		int count = getChildCount();
		SpriteNode node;
		for (int i = 0; i < count; i++) {
			node = getChild(i);
			if (node instanceof FittingItemButton) {
				getRenderContext().drawStroke(node.getX(), node.getY(), node.getWidth(),
						node.getHeight(), 1.0f);
			}
		}

		// 점선 렌더링
		getRenderContext().setColor(200 * alpha / 255, 200 * alpha / 255,
				200 * alpha / 255, alpha);
		// The dashed line runs along the card's bottom edge, separating it from the next card.
		dashLine.draw(0, getHeight(), getWidth(), getHeight());

		// 좌측 상단 아이콘 렌더링

		getRenderContext().setColor(0, 0, 0, alpha);
		resources.getSprite(103).draw(36.5f, 45);

	}

	public StyleBook getStyleBook() {
		return styleBook;
	}

	public void animateClose() {
		// Runs CloseAnimation on this card for 400 ms.
		playAnimation(new CloseAnimation(this, this.getRenderContext()), 400, 0);
	}

}
