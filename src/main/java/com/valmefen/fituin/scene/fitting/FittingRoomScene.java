package com.valmefen.fituin.scene.fitting;

import android.graphics.Bitmap;

import com.valmefen.fituin.R;
import com.valmefen.fituin.bean.BasicStyleBookUpload;
import com.valmefen.fituin.bean.ErrData;
import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.bean.StyleBookDetail;
import com.valmefen.fituin.db.ScanDatabaseHelper;
import com.valmefen.fituin.edit.ModelEditor;
import com.valmefen.fituin.fitting.ModelMenuListener;
import com.valmefen.fituin.fitting.ModelPanel;
import com.valmefen.fituin.fitting.PulseButton;
import com.valmefen.fituin.model.FittingModel;
import com.valmefen.fituin.network.ListListener;
import com.valmefen.fituin.scene.login.LoginPage;
import com.valmefen.fituin.scene.photo.PhotoboxScene;
import com.valmefen.fituin.scene.profile.ProfileScene;
import com.valmefen.fituin.scene.settings.SettingScene;
import com.valmefen.fituin.scene.shop.ShopScene;
import com.valmefen.fituin.scene.stylebook.StyleBookScene;
import com.valmefen.fituin.util.AppUtils;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.ActionListener;
import com.valmefen.mcgraphics.view.FittingMenuView;
import com.valmefen.mcgraphics.view.Scene;
import com.valmefen.mcgraphics.view.SceneArgs;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TextButton;

import java.io.File;
import java.util.ArrayList;

/**
 * The fitting room, the app's root scene: the model on the fitting view with the category tabs
 * below. The intro plays over it first unless the "skip intro" setting is on. A look is saved in
 * two requests, the image upload (type 0) and the post of the look (type 1).
 */
public class FittingRoomScene extends Scene
		implements ListListener, ModelMenuListener, CategorySelectListener, FittingListener, ActionListener,
		SpriteClickListener {
	RenderContext renderContext;
	/** The JPEG of the look being saved, and its upload (set by SaveBitmapTask). */
	String imagePath;
	StyleBookUploadRequest uploadRequest;
	/** The model on the fitting view; looks are saved for it. */
	FittingModel styleBook;
	private StyleBookDetail uploaded;
	private FittingView fittingView;
	/** The file name and photo key of the model being modified in the profile scene. */
	private String[] modifiedKeys;
	private CategoryTabView tabView;
	/** The fitting room's group in the top bar: the buttons that open the editor and save the look. */
	private FittingScene topBarGroup;
	/** The closet by category tab: item types 0 to 5, and tab 6 with every garment. */
	private final ArrayList<Product>[] closet = newCloset();
	private final ClosetPanel[] panels = new ClosetPanel[7];
	private ClosetPanel openPanel;
	/** The brand and price of the selected garment; a tap lists the garments worn. */
	private FittingItem productLabel;
	/** The bar of the closet's multi-select mode, over the tab bar. */
	private FittingBottomPanel tryOnBar;
	/** Colour, body and face of the model, opened by the top bar's edit button. */
	private ModelEditor editor;

	public FittingRoomScene(RenderContext context, SceneArgs args) {
		super(context, args);
		renderContext = context;
		setName("Fitting");
	}

	@Override
	public void onInit() {
		super.onInit();
		// The root scene is built before the surface size is known.
		setRect(0, 0, renderContext.getDesignWidth(), renderContext.getDesignHeight());

		fittingView = new FittingView(renderContext, 0, 0, getWidth(), getHeight());
		addChild(fittingView, true);

		PulseButton saveButton = new PulseButton(renderContext, 0, 120, 0, 100, 100);
		saveButton.setImage(renderContext.getTextureBank().getSprite(52));
		saveButton.setClickListener(new SpriteClickListener() {
			@Override
			public void onClick(SpriteNode node) {
				if (signedIn()) {
					saveLook();
				}
			}
		});
		TextButton editButton = new TextButton(renderContext, 0, 0, 0, 100, 100);
		editButton.setText(getContext().getString(R.string.editor_edit), 30);
		editButton.setTextColor(0.2f, 0.2f, 0.2f, 1f);
		editButton.setPressEffect(true);
		editButton.setClickListener(new SpriteClickListener() {
			@Override
			public void onClick(SpriteNode node) {
				openEditor();
			}
		});
		topBarGroup = new FittingScene(renderContext);
		topBarGroup.setRect(getWidth() - 234, 0, 220, 100);
		topBarGroup.addChild(editButton, true);
		topBarGroup.addChild(saveButton, true);
		renderContext.getPopupLayer().setFittingScene(topBarGroup);

		styleBook = renderContext.getDialogLayer().getModels().get(0);
		ImageData image = renderContext.getEventRouter().load("model_source/" + styleBook.getFileName(), true, null);
		fittingView.loadModel(styleBook, new Sprite(renderContext, image, 0, 0));
		renderContext.getDialogLayer().setEndListener(this);

		tabView = new CategoryTabView(renderContext);
		tabView.updateSuitVisibility(styleBook.getGender());
		tabView.setListener(this);
		loadCloset();
		productLabel = new FittingItem(renderContext, 0, 20, 110, false);
		productLabel.setState(4);
		productLabel.setClickListener(this);
		addChild(productLabel, true);
		tryOnBar = new FittingBottomPanel(renderContext, this);
		tryOnBar.setState(4);
		if (Prefs.getInstance(getContext()).getBoolean("settings_skip_intro")) {
			addChild(tabView, true);
			onIntroFinished();
		} else {
			// The tab bar rides on the intro, which hands it to this scene as it leaves.
			IntroView.create(renderContext, this).addChild(tabView, true);
		}
	}

	/**
	 * The fitting room is on screen: its page view is reported.
	 */
	void onIntroFinished() {
		trackScreen("Fitting");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Scenes opened over this one change the top bar; it goes back to the fitting room's. The
		// bar doesn't exist yet when the activity pushes this scene.
		FittingMenuView topBar = renderContext.getPopupLayer();
		if (topBar != null) {
			topBar.setMode(0);
			topBar.setListener(this);
			// The drawer may have finished closing under a scene opened from it.
			if (!renderContext.getDialogLayer().isMenuOpen()) {
				topBar.collapse();
			}
		}
		if (topBarGroup != null) {
			topBarGroup.showAnimated(150, 0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The save button is the fitting room's; scenes opened over it hide it.
		topBarGroup.hideAnimated(150, 0);
		renderContext.getPopupLayer().removeListener(this);
	}

	/** The drawer's slide turns the top bar's knob; its open state makes the knob close it. */
	@Override
	public void setMenuProgress(float progress, boolean opening) {
		renderContext.getPopupLayer().setBlend(progress, true);
	}

	@Override
	public void onMenuOpened() {
		renderContext.getPopupLayer().open();
	}

	@Override
	public void onMenuHidden() {
		renderContext.getPopupLayer().collapse();
	}

	/**
	 * Saves the look on the model to the style book (GL thread): a flash, the capture, then
	 * SaveBitmapTask, whose file is uploaded and posted.
	 */
	void saveLook() {
		fittingView.resetActionPanel();
		Bitmap bitmap = fittingView.captureScreen();
		if (bitmap == null) {
			onSaveFailed();
		} else {
			new SaveBitmapTask(this, renderContext, bitmap).execute();
		}
	}

	/**
	 * The last garment was taken off the model.
	 */
	void onItemsCleared() {
		productLabel.updateProduct(null, false);
	}

	/**
	 * A garment on the model was selected.
	 */
	void onProductSelected(Product product) {
		productLabel.updateProduct(product, true);
	}

	/**
	 * The brand label (it lists the garments worn), the multi-select bar (layer 10, its X 11), or
	 * the camera (layer 1) or album (layer 2) button of an empty closet.
	 */
	@Override
	public void onClick(SpriteNode node) {
		if (node == productLabel) {
			if (productLabel.getProduct() != null) {
				renderContext.showPopup(new TrackLayerEditView(renderContext, productLabel, fittingView.getItemViews()), 0f);
			}
		} else if (node.getLayer() == 10 || node.getLayer() == 11) {
			endMultiSelect();
		} else if (openPanel != null && (node.getLayer() == 1 || node.getLayer() == 2)) {
			openPhotobox(node.getLayer(), openPanel.tag);
		}
	}

	@Override
	public void onNetworkRequestStart(int type) {
		renderContext.showSpinner(true, null);
	}

	@Override
	public void onNetworkRequestResultSuccess(int type, Object result) {
		if (type == 0) {
			// The image is on the server; the look is posted with the products worn.
			uploaded = ((BasicStyleBookUpload) result).data;
			if (uploaded == null) {
				onSaveFailed();
			} else {
				StyleBookPostRequest.create(renderContext, 1, styleBook, uploaded, fittingView.getPlacedProducts(), this);
			}
		} else {
			renderContext.showSpinner(false, null);
			new DeleteFileTask(this, renderContext, uploaded, imagePath).execute();
			showToast(R.string.alert_stylebook_save);
		}
	}

	/**
	 * A null error was shown to the user already.
	 */
	@Override
	public void onNetworkRequestResultError(int type, ErrData err) {
		if (err == null) {
			renderContext.showSpinner(false, null);
		} else {
			onSaveFailed();
		}
	}

	void onSaveFailed() {
		renderContext.showSpinner(false, null);
		showToast(R.string.network_error);
	}

	private void showToast(int resId) {
		final String message = getContext().getString(resId);
		renderContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppUtils.showToast(getContext(), message);
			}
		});
	}

	/**
	 * Back from the profile scene with a model made or edited: it is stored, then listed and put
	 * on the fitting view.
	 */
	@Override
	public void onArguments(SceneArgs args) {
		super.onArguments(args);
		onClosetResult(args);
		Object model = args == null ? null : args.get("ModelItem");
		if (model != null) {
			boolean added = !renderContext.getDialogLayer().getModels().contains(model);
			new ModelSaveTask(this, renderContext, (FittingModel) model, added ? null : modifiedKeys).execute();
		}
		modifiedKeys = null;
	}

	void onModelSaved(FittingModel model, boolean added) {
		if (added) {
			renderContext.getDialogLayer().addModel(model);
		} else {
			renderContext.getDialogLayer().setModelState(model, ModelPanel.LOAD_ALL);
			showModel(model);
		}
	}

	/**
	 * Puts the model on the fitting view: a bundled image, or a user model's photo.
	 */
	private void showModel(FittingModel model) {
		if (editor != null && editor.isOpen()) {
			editor.close();
		}
		styleBook = model;
		String path = model.getStorageType() == 0 ? "model_source/" + model.getFileName()
				: new File(getContext().getExternalFilesDir(null), "model/" + model.getPhotoKey()).getPath();
		ImageData image = renderContext.getEventRouter().load(path, true, null);
		fittingView.loadModel(model, new Sprite(renderContext, image, 0, 0));
		tabView.updateSuitVisibility(model.getGender());
		// The garments worn are cleared off with the old model.
		onItemsCleared();
	}

	@Override
	public void onAdd() {
		renderContext.getDialogLayer().closeMenu();
		renderContext.openScene(ProfileScene.class, null);
	}

	/**
	 * The profile scene edits the model; its sprite goes along when it is on the fitting view.
	 */
	@Override
	public void onModelModify(ModelPanel panel) {
		renderContext.getDialogLayer().closeMenu();
		FittingModel model = panel.getModel();
		modifiedKeys = new String[] { model.getFileName(), model.getPhotoKey() };
		SceneArgs args = new SceneArgs();
		args.put("ModelItem", model);
		if (model == styleBook) {
			args.put("ModelSprite", fittingView.getCurrentSprite());
		}
		renderContext.openScene(ProfileScene.class, args);
	}

	/**
	 * The top bar's edit button: the editor opens on the model on the fitting view.
	 */
	private void openEditor() {
		closeCloset();
		if (editor == null) {
			editor = new ModelEditor(renderContext, fittingView);
			addChild(editor, true);
		}
		editor.open(styleBook);
	}

	@Override
	public void onModelAdded(FittingModel model) {
		showModel(model);
	}

	@Override
	public void onModelTap(ModelPanel panel) {
		showModel(panel.getModel());
	}

	/**
	 * The drawer already dropped the row; the model's rows and files go, and the first model
	 * replaces it on the fitting view.
	 */
	@Override
	public void onModelDelete(ModelPanel panel) {
		FittingModel model = panel.getModel();
		ScanDatabaseHelper helper = new ScanDatabaseHelper(getContext());
		helper.deleteModel(model);
		helper.close();
		File dir = new File(getContext().getExternalFilesDir(null), "model");
		new File(dir, model.getFileName()).delete();
		new File(dir, model.getPhotoKey()).delete();
		if (model == styleBook) {
			showModel(renderContext.getDialogLayer().getModels().get(0));
		}
	}

	/**
	 * Whether a member is signed in; if not, the sign-in page opens.
	 */
	private boolean signedIn() {
		if (Prefs.getInstance(getContext()).hasMemNo()) {
			return true;
		}
		renderContext.openScene(LoginPage.class, null);
		return false;
	}

	@Override
	public void onStylebook() {
		renderContext.getDialogLayer().closeMenu();
		if (!signedIn()) {
			return;
		}
		SceneArgs args = new SceneArgs();
		args.put("ModelItem", styleBook);
		renderContext.openScene(StyleBookScene.class, args);
	}

	@Override
	public void onClose() {
		renderContext.getDialogLayer().closeMenu();
		renderContext.openScene(SettingScene.class, new SceneArgs());
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<Product>[] newCloset() {
		ArrayList<Product>[] lists = new ArrayList[7];
		for (int i = 0; i < lists.length; i++) {
			lists[i] = new ArrayList<Product>();
		}
		return lists;
	}

	/**
	 * Reads the closet from the database into the tabs' lists (the panels keep the same lists).
	 */
	private void loadCloset() {
		ScanDatabaseHelper helper = new ScanDatabaseHelper(getContext());
		ArrayList<Product> products = helper.loadProducts();
		helper.close();
		for (ArrayList<Product> list : closet) {
			list.clear();
		}
		for (Product product : products) {
			int type = Product.subCateToItemType(product.SUBCATE);
			if (type < 6) {
				closet[type].add(product);
			}
			closet[6].add(product);
		}
		for (ClosetPanel panel : panels) {
			if (panel != null) {
				panel.toggleOverlay(false, true);
				panel.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A garment cut out in the photo box ("Product"), or the garments chosen in the shop
	 * ("Products"), which join the closet marked new on their tabs.
	 */
	@SuppressWarnings("unchecked")
	private void onClosetResult(SceneArgs args) {
		ArrayList<Product> bought = args == null ? null : (ArrayList<Product>) args.get("Products");
		if (args == null || (args.get("Product") == null && bought == null)) {
			return;
		}
		int[] counts = new int[7];
		if (bought != null) {
			ScanDatabaseHelper helper = new ScanDatabaseHelper(getContext());
			for (Product product : bought) {
				helper.insert(product);
				counts[Math.min(Product.subCateToItemType(product.SUBCATE), 5)]++;
			}
			helper.close();
		}
		loadCloset();
		for (int i = 0; i < 6; i++) {
			if (panels[i] != null) {
				panels[i].setNewCount(counts[i]);
			}
		}
		tabView.setBadgeCounts(counts);
	}

	/**
	 * Opens the closet of the tab, or the shop for tab 6 ("new").
	 */
	@Override
	public void onCategorySelected(int tab) {
		closeCloset();
		if (tab == 6) {
			// The tab bar disables the clicked tab after this call; the shop keeps no tab.
			renderContext.postToGl(new Runnable() {
				@Override
				public void run() {
					tabView.enableAllTabs();
				}
			});
			SceneArgs args = new SceneArgs();
			args.put("ModelItem", styleBook);
			args.put("ModelSprite", fittingView.getCurrentSprite());
			renderContext.openScene(ShopScene.class, args);
			return;
		}
		if (panels[tab] == null) {
			panels[tab] = new ClosetPanel(renderContext, this, 0, ScanDatabaseHelper.getSubCategory(tab), closet[tab]);
			panels[tab].setListener(this);
			insertChild(1, panels[tab]);
		}
		openPanel = panels[tab];
		tabView.setBadgeCount(tab, 0);
		openPanel.setState(4);
		openPanel.showAnimated(150, 0);
	}

	private void closeCloset() {
		if (openPanel != null) {
			endMultiSelect();
			openPanel.hideAnimated(150, 0);
			openPanel = null;
		}
	}

	/**
	 * The top bar's knob: the closet closes and the garment is let go.
	 */
	@Override
	public void onAction() {
		if (editor != null && editor.isOpen()) {
			editor.onAction();
			return;
		}
		closeCloset();
		tabView.enableAllTabs();
		fittingView.deselectItem();
	}

	/**
	 * The photo box makes a garment of the closet's category from the camera (layer 1) or the
	 * album (layer 2).
	 */
	private void openPhotobox(int from, String category) {
		SceneArgs args = new SceneArgs();
		args.put("From", from);
		// The cut-out asks for the kind itself; its category is the model's collection (CATE).
		args.put("Category", styleBook.getGender());
		renderContext.openScene(PhotoboxScene.class, args);
	}

	/**
	 * A long press on a closet garment starts the multi-select mode: every garment glows and a
	 * tap on its glow puts it on, until the bar over the tabs ends the mode.
	 */
	@Override
	public void onItemLongPressed() {
		if (openPanel != null && !openPanel.isMultiSelect()) {
			openPanel.setHighlight(true);
			removeChild(tryOnBar);
			addChild(tryOnBar, true);
			tryOnBar.setState(0);
		}
	}

	private void endMultiSelect() {
		if (openPanel != null) {
			openPanel.setHighlight(false);
		}
		tryOnBar.hideAnimated(150, 0);
	}

	/**
	 * A closet garment worn already is not offered; another one goes on at try-on image 0.
	 */
	@Override
	public void onItemTapped(SpriteNode button, Product product) {
		onItemSelected(button, product, ((FittingItemButton) button).getSpriteSet().getSprite(0));
	}

	/**
	 * The garment's try-on image flies onto the model from its closet button.
	 */
	@Override
	public void onItemSelected(SpriteNode button, Product product, Sprite sprite) {
		Sprite image = ((FittingItemButton) button).getSpriteSet().getSprite(0);
		fittingView.placeItem(0, button, product, image != null ? image : sprite, 0);
	}

	/**
	 * Try-on image index of a tapped closet garment goes on the model; a closet panel that hides
	 * reports with no button.
	 */
	@Override
	public void onItemBound(int index, SpriteNode button, Product product, Sprite sprite) {
		if (button != null) {
			fittingView.placeItem(index, button, product, sprite, 1);
		}
	}

	@Override
	public void onItemReleased(SpriteNode button, Product product, Sprite sprite) {
	}

	/**
	 * The closet's "add" button: the photo box's album for the closet's category.
	 */
	@Override
	public void onItemRemoved(SpriteNode button) {
		openPhotobox(2, ((FittingItemButton) button).getExtra());
	}

	@Override
	public boolean isItemEquipped(Product product) {
		for (FittingSprite item : fittingView.getPlacedItems()) {
			if (item.getProduct().equals(product)) {
				return true;
			}
		}
		return false;
	}
}
