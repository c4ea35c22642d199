package com.valmefen.fituin.scene.stylebook;

import com.valmefen.fituin.R;
import com.valmefen.fituin.bean.BasicStyleBookList;
import com.valmefen.fituin.bean.Brand;
import com.valmefen.fituin.bean.ErrData;
import com.valmefen.fituin.bean.StyleBook;
import com.valmefen.fituin.image.ImageCacheUtil;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.network.ListListener;
import com.valmefen.fituin.scene.shop.ShopScene;
import com.valmefen.fituin.util.AppUtils;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.ActionListener;
import com.valmefen.mcgraphics.view.CgListView;
import com.valmefen.mcgraphics.view.ListBase;
import com.valmefen.mcgraphics.view.Scene;
import com.valmefen.mcgraphics.view.SceneArgs;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.io.File;
import java.util.ArrayList;

/**
 * The style book: the looks saved for one model (SceneArgs "ModelItem"), newest first, a page at
 * a time from the server (list type 0, delete type 1). A cell's left button shares its look, the
 * right one deletes it.
 */
public class StyleBookScene extends Scene implements StyleBookListener, StyleBookItemListener, ListListener,
		ListBase.OnScrollListener, ActionListener {

	ArrayList<StyleBook> content = new ArrayList<StyleBook>();
	private final FittingModel model;
	private StyleBookListAdapter adapter;
	private ImageClickAnimation zoom;
	/** The next page to ask for, and the number of looks on the server (-1 before the first page). */
	private int page;
	private int total = -1;
	private boolean loading;

	public StyleBookScene(RenderContext context, SceneArgs args) {
		super(context, args);
		model = (FittingModel) args.get("ModelItem");
		setBackgroundColor(0.93f, 0.93f, 0.93f, 1f);
		setName("StyleBook");
	}

	@Override
	public void onInit() {
		super.onInit();
		getRenderContext().getPopupLayer().setMode(11);

		// The list starts below the 100 px top bar.
		CgListView listView = new CgListView(getRenderContext(), 0, 0, 100, getWidth(), getHeight() - 100);
		adapter = new StyleBookListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		addChild(listView, true);
		loadPage();
	}

	private void loadPage() {
		loading = true;
		StyleBookListRequest.create(getRenderContext(), 0, page, model, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The top bar's knob leads back while the style book is shown.
		getRenderContext().getPopupLayer().setListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		getRenderContext().getPopupLayer().removeListener(this);
	}

	@Override
	public void onAction() {
		onBackPressed();
	}

	/**
	 * Back first closes a full-screen image.
	 */
	@Override
	public void onBackPressed() {
		if (zoom != null && zoom.getParent() != null) {
			zoom.close();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onEndReached() {
		if (!loading && content.size() < total) {
			loadPage();
		}
	}

	@Override
	public void onScroll(float delta) {
	}

	@Override
	public void onImageClicked(ImageClickAnimation animation) {
		zoom = animation;
	}

	/**
	 * The cell of a deleted look has collapsed: the look leaves the list.
	 */
	@Override
	public void onStyleBookItemClick(SpriteNode node, StyleBook book) {
		content.remove(book);
		total--;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCloseRequested(SpriteNode node) {
		StyleBookCell cell = (StyleBookCell) node;
		StyleBookDeleteRequest.create(getRenderContext(), 1, cell.getStyleBook(), this);
		cell.animateClose();
	}

	/**
	 * Shares the look once its cell has the image on disk.
	 */
	@Override
	public void onStyleBookSelected(StyleBook book) {
		final String url = StyleBookCell.toJpegUrl(book.SL_IMG_URL.SRC);
		final String path = ImageCacheUtil.getCachePath(url);
		if (path != null && new File(path).exists()) {
			getRenderContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ShareHelper.showShareDialog(getRenderContext().getActivity(), path, url);
				}
			});
		}
	}

	/**
	 * Opens the shop refined to the brand.
	 */
	@Override
	public void onBrandSelected(Brand brand) {
		SceneArgs args = new SceneArgs();
		args.put("ModelItem", model);
		args.put("Brand", brand);
		getRenderContext().openScene(ShopScene.class, args);
	}

	@Override
	public void onNetworkRequestStart(int type) {
		if (type == 0) {
			getRenderContext().showSpinner(true, null);
		}
	}

	@Override
	public void onNetworkRequestResultSuccess(int type, Object result) {
		if (type == 0) {
			loading = false;
			getRenderContext().showSpinner(false, null);
			BasicStyleBookList.Page data = ((BasicStyleBookList) result).data;
			if (data != null && data.STYLEBOOK != null) {
				content.addAll(data.STYLEBOOK);
				total = data.TOTAL_CNT;
				page = data.PAGE + 1;
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A null error was shown to the user already.
	 */
	@Override
	public void onNetworkRequestResultError(int type, ErrData err) {
		if (type == 0) {
			loading = false;
			getRenderContext().showSpinner(false, null);
		}
		if (err != null) {
			final String message = getContext().getString(R.string.network_error);
			getRenderContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppUtils.showToast(getContext(), message);
				}
			});
		}
	}
}
