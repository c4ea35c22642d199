/*
 * Plays one long path through the shop against the server started once for the class. Each step is
 * checked by comparing the product numbers on the grid's cards with the numbers read straight from
 * products.json under the same filter. Taps go through helpers that tap and then poll a condition,
 * so each step waits for the scene to settle before the next. Cards are found in the two-column
 * grid by product number, refine rows by a predicate over their RefineItem tags, and closet
 * contents by reading each FittingItemButton's private product field. The static catalogue,
 * numbers and card helpers are public so other tests can use them.
 */
package com.valmefen.fituin.scene.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.AppDriver;
import com.valmefen.fituin.R;
import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.scene.fitting.ClosetPanel;
import com.valmefen.fituin.scene.fitting.FittingItemButton;
import com.valmefen.fituin.scene.fitting.FittingRoomScene;
import com.valmefen.fituin.server.SharedStubServer;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.mcgraphics.view.DualListView;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TextButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * From the start: the fitting room opens the shop, which shows the stand-in server's catalogue
 * for the model's collection; a product is checked, the list is pulled down at its top (the
 * header comes back with it), the list is refined to one category and one brand, a second
 * product is checked, the list is refined to bags, and the check button brings both checked
 * products to the fitting room's closet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test, so the app's requests have a server to reach.
        SharedStubServer.ensure();
    }

    @Test
    public void checkedProductsReachTheFittingRoom() throws Exception {
        // Guards that the app's API URL points at the server named by the fituin.api.base system
        // property; the failure message shows the URL.
        assertTrue(AppConfig.apiV2Url, AppConfig.apiV2Url.startsWith(System.getProperty("fituin.api.base")));
        // Skipping the intro lets the first frames show the fitting room directly.
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putBoolean("settings_skip_intro", true);
        final AppDriver app = new AppDriver();
        app.frames(3);
        assertTrue(app.top() instanceof FittingRoomScene);

        // The "New" tab, left of the category tabs, opens the shop.
        tap(app, 54, 1220, () -> app.top() instanceof ShopScene && app.top().isInputEnabled());
        final ShopScene shop = (ShopScene) app.top();
        final DualListView grid = AppDriver.findVisible(shop, DualListView.class);
        final Set<Long> women = catalogue("AF", null, null);
        // Five products match the collection with no category or brand filter, and the grid must
        // show exactly that set.
        assertEquals(5, women.size());
        // app.report() is the failure message, so a timeout prints the app's state.
        assertTrue(app.report(), app.runUntil(() -> numbers(grid).equals(women), 10000));

        tap(app, card(grid, 1003).checkButton, () -> card(grid, 1003).checkButton.isChecked());

        // The header is searched on the popup layer, not inside the shop scene.
        final RefineScreen header = AppDriver.findVisible(app.renderer.getPopupLayer(), RefineScreen.class);
        assertNotNull(app.report(), header);
        final TextButton refine = header.getRefineButton();
        // Waits until the refine button is in state 0 and not animating, so the later tap lands on
        // a settled button.
        assertTrue(app.runUntil(() -> refine.getState() == 0 && !refine.isAnimating(), 3000));
        // A pull down at the top of the list: it bounces back, and the header with it.
        app.drag(360, 500, 360, 800);
        // 120 frames give the bounce time to finish before refine is tapped.
        app.frames(120);
        tap(app, refine, () -> popup(app) != null);
        assertTrue(app.runUntil(() -> popup(app).doneButton.getState() == 0 && !popup(app).doneButton.isAnimating(), 3000));
        final RefinePopup popup = popup(app);
        // The category row is matched by its code and the brand row by BRAND_NO 1; both must exist
        // before they are tapped.
        final BrandButton tops = row(popup, item -> "TOP".equals(item.code));
        final BrandButton northwind = row(popup, item -> item.brand != null && item.brand.BRAND_NO == 1);
        assertNotNull(app.report(), tops);
        assertNotNull(app.report(), northwind);
        // Each tap waits for its item's selected flag, and done waits until the popup has left the
        // popup list.
        tap(app, tops, () -> ((RefineItem) tops.getTag()).selected);
        tap(app, northwind, () -> ((RefineItem) northwind.getTag()).selected);
        tap(app, popup.doneButton, () -> popup(app) == null);

        final Set<Long> refined = catalogue("AF", "TOP", 1L);
        // Category TOP with brand 1 leaves a single product, whose number becomes the second
        // checked product.
        assertEquals(1, refined.size());
        assertTrue(app.report(), app.runUntil(() -> numbers(grid).equals(refined), 10000));
        final long shirt = refined.iterator().next();
        tap(app, card(grid, shirt).checkButton, () -> card(grid, shirt).checkButton.isChecked());

        // Refined again to bags. A quick drag (90 a frame) scrolls the categories to their end, and
        // row 3's button is bound again to row 9: only row 3 keeps the divider. Only bags show.
        tap(app, refine, () -> popup(app) != null && popup(app).doneButton.getState() == 0 && !popup(app).doneButton.isAnimating());
        final RefinePopup second = popup(app);
        app.drag(530, 1020, 530, 120);
        app.frames(60);
        final String bagsTitle = second.getContext().getString(R.string.menu_refine_bag);
        final BrandButton bags = row(second.categoryList, item -> bagsTitle.equals(item.title));
        assertNotNull(app.report(), bags);
        for (SpriteNode button : AppDriver.children(second.categoryList)) {
            // The cast assumes every child of the category list is a BrandButton; highlighted must
            // be true for layer 3 and false for every other row.
            assertEquals(button.getLayer() == 3, ((BrandButton) button).highlighted);
        }
        tap(app, bags, () -> ((RefineItem) bags.getTag()).selected);
        tap(app, second.doneButton, () -> popup(app) == null);
        // The brand filter is gone this time: category BAG with any brand, one product.
        final Set<Long> bagsOnly = catalogue("AF", "BAG", null);
        assertEquals(1, bagsOnly.size());
        assertTrue(app.report(), app.runUntil(() -> numbers(grid).equals(bagsOnly), 10000));

        // The top bar's check button closes the shop with both products.
        tap(app, 720 - 14 - 50, 50, () -> app.stack().size() == 1 && app.top() instanceof FittingRoomScene
                && app.top().isInputEnabled());
        final FittingRoomScene room = (FittingRoomScene) app.top();
        // Tab 0's closet must hold the refined shirt, and tab 2's the first checked product, 1003.
        assertTrue(app.report(), closet(app, room, 0).contains(shirt));
        assertTrue(app.report(), closet(app, room, 2).contains(1003L));
    }

    /** Taps and draws frames until done holds. */
    private static void tap(AppDriver app, float x, float y, BooleanSupplier done) {
        app.tap(x, y);
        // Fails with the app's report if done still does not hold after the 3000 limit.
        assertTrue(app.report(), app.runUntil(done, 3000));
    }

    /** The product numbers the stand-in holds for a collection, category and brand (null: any). */
    @SuppressWarnings("unchecked")
    public static Set<Long> catalogue(String collection, String category, Long brand) throws Exception {
        // Reads the JSON from the working directory on each call; "products" is a list of maps per
        // product.
        Map<String, List<Map<String, Object>>> data = new ObjectMapper().readValue(
                new File("stubs/com/valmefen/fituin/server/products.json"), Map.class);
        // Sets compare by content, so the order of cards in the grid doesn't matter and duplicates
        // collapse.
        Set<Long> numbers = new TreeSet<Long>();
        for (Map<String, Object> p : data.get("products")) {
            // A null category or brand skips that test; numbers go through Number because Jackson
            // gives Integer or Long depending on size.
            if (collection.equals(p.get("CATE")) && (category == null || category.equals(p.get("SUBCATE")))
                    && (brand == null || brand == ((Number) p.get("BRAND_NO")).longValue())) {
                numbers.add(((Number) p.get("FT_PRD_NO")).longValue());
            }
        }
        return numbers;
    }

    private static List<ProductItemView> cards(SpriteNode list) {
        List<ProductItemView> cards = new ArrayList<ProductItemView>();
        // Two levels: each column of the dual list, then the views in it; views with no product
        // bound are left out.
        for (SpriteNode column : AppDriver.children(list)) {
            for (SpriteNode view : AppDriver.children(column)) {
                if (view instanceof ProductItemView && ((ProductItemView) view).product != null) {
                    cards.add((ProductItemView) view);
                }
            }
        }
        return cards;
    }

    public static Set<Long> numbers(SpriteNode list) {
        Set<Long> numbers = new TreeSet<Long>();
        for (ProductItemView card : cards(list)) {
            numbers.add(card.product.FT_PRD_NO);
        }
        return numbers;
    }

    public static ProductItemView card(SpriteNode list, long number) {
        for (ProductItemView card : cards(list)) {
            if (card.product.FT_PRD_NO == number) {
                return card;
            }
        }
        // Throws instead of returning null, so a missing card fails at the lookup.
        throw new AssertionError("no card for product " + number);
    }

    private static RefinePopup popup(AppDriver app) {
        for (SpriteNode node : app.popups()) {
            if (node instanceof RefinePopup) {
                return (RefinePopup) node;
            }
        }
        // Null means no refine popup is showing, which the done checks use to tell open from
        // closed.
        return null;
    }

    private static BrandButton row(SpriteNode node, Predicate<RefineItem> test) {
        for (SpriteNode child : AppDriver.children(node)) {
            // The cast assumes any BrandButton's tag is a RefineItem.
            if (child instanceof BrandButton && test.test((RefineItem) child.getTag())) {
                return (BrandButton) child;
            }
            // Depth-first: a child that does not match is searched in turn, and the first match in
            // tree order wins.
            BrandButton found = row(child, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the middle of a node until done holds. */
    private static void tap(AppDriver app, SpriteNode node, BooleanSupplier done) {
        // Offsets by anchor and scale: a node 100 wide at scale 1 is tapped at screenX + 50 with
        // anchor 0, and at screenX + 0 with anchor 50.
        tap(app, node.getScreenX() + (node.getWidth() / 2 - node.getAnchorX()) * node.getScale(),
                node.getScreenY() + (node.getHeight() / 2 - node.getAnchorY()) * node.getScale(), done);
    }

    /** Opens the closet of a category tab and lists the products its items show. */
    private static Set<Long> closet(AppDriver app, FittingRoomScene room, int tab) throws Exception {
        // The panel showing before the tap is kept so the wait can tell when a different panel has
        // replaced it.
        final ClosetPanel open = AppDriver.findVisible(room, ClosetPanel.class);
        // Tabs sit 102 apart to the right of x 54, so tab 0 is tapped at 156 and tab 2 at 360.
        tap(app, 54 + 102 * (tab + 1), 1220, () -> {
            ClosetPanel panel = AppDriver.findVisible(room, ClosetPanel.class);
            return panel != null && panel != open;
        });
        // Thirty frames let the new panel bind its items before they are read.
        app.frames(30);
        Set<Long> numbers = new TreeSet<Long>();
        collect(AppDriver.findVisible(room, ClosetPanel.class), numbers);
        return numbers;
    }

    private static void collect(SpriteNode node, Set<Long> numbers) throws Exception {
        if (node == null) {
            return;
        }
        if (node instanceof FittingItemButton) {
            // product is a private field, so it is read by reflection; buttons with no product are
            // skipped.
            Field product = FittingItemButton.class.getDeclaredField("product");
            product.setAccessible(true);
            if (product.get(node) != null) {
                numbers.add(((Product) product.get(node)).FT_PRD_NO);
            }
        }
        // Every descendant is visited, so buttons nested at any depth are counted.
        for (SpriteNode child : AppDriver.children(node)) {
            collect(child, numbers);
        }
    }
}
