/*
 * Robolectric tests that place a button, a recycling list, a two-column list and a sprite stage on
 * a newly opened scene, then drive them with touches and check clicks, scrolling, row reuse, row
 * placement and pinch scaling. Before each test, openScene sets the preference, creates the
 * driver, opens the scene and waits until it takes input. Gestures come either from the driver's
 * tap and drag or from touch(), which builds multi-pointer MotionEvents and then runs one frame.
 * The button tests share the button and clicks fields that addButton fills.
 */
package com.valmefen.mcgraphics.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.valmefen.fituin.AppDriver;
import com.valmefen.fituin.util.Prefs;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Widgets driven by touches fed through SceneSurfaceView.dispatchTouchEvent, on a scene of their own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetTouchTest {
    private AppDriver app;
    private Scene scene;
    private long downTime;

    @Before
    public void openScene() {
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putBoolean("settings_skip_intro", true);
        app = new AppDriver();
        app.renderer.openScene(Scene.class, null);
        scene = app.top();
        // The test fails here if the scene does not take input within the 5000 passed to runUntil.
        assertTrue("the scene takes input", app.runUntil(() -> scene.isInputEnabled(), 5000));
    }

    /** One event with a pointer at each (x, y) pair, then a frame. */
    private void touch(int action, float... xy) {
        // downTime is kept between calls so that the MOVE and UP events of a gesture carry the
        // down time of its DOWN, so each gesture must start with ACTION_DOWN.
        if (action == MotionEvent.ACTION_DOWN)
            downTime = SystemClock.uptimeMillis();
        // Values come in (x, y) pairs and an odd trailing value is dropped, so (330, 500, 390,
        // 500) gives two pointers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Each pointer's id equals its index, so the pointer index 1 in the POINTER_DOWN and
            // POINTER_UP actions below means the second pair.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The trailing arguments give meta state 0, button state 0, x and y precision 1, device id
        // 0, edge flags 0, source 0 and flags 0.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        app.view.dispatchTouchEvent(e);
        // The event goes back to the pool once dispatch returns, so the view must not keep a
        // reference to it.
        e.recycle();
        app.frame();
    }

    private CgButton button;
    private final List<SpriteNode> clicks = new ArrayList<SpriteNode>();

    private void addButton() {
        button = new CgButton(scene.context, 7, 100, 100, 200, 100, 0, 0);
        // The listener receives the clicked node, so the tests can count clicks and check which
        // node was clicked.
        button.setClickListener(clicks::add);
        scene.addChild(button, true);
        app.frame();
    }

    @Test
    public void tapClicksTheButton() {
        addButton();
        app.tap(200, 150);
        assertEquals(1, clicks.size());
        assertSame(button, clicks.get(0));
    }

    @Test
    public void tapClicksAtOnceWithDoubleTapTurnedOff() {
        addButton();
        button.enableDoubleTap(true);
        // Turning double tap on and then off must leave a single tap delivered with no further
        // frames, which the count right after the tap checks.
        button.enableDoubleTap(false);
        app.tap(200, 150);
        assertEquals(1, clicks.size());
    }

    @Test
    public void pressMovedOffTheButtonDoesNotClick() {
        addButton();
        touch(MotionEvent.ACTION_DOWN, 200, 150);
        assertEquals(CgButton.ButtonState.PRESSED, button.buttonState);
        // Moving off the button while still pressed must drop it back to NORMAL, so releasing
        // there gives no click.
        touch(MotionEvent.ACTION_MOVE, 500, 600);
        assertEquals(CgButton.ButtonState.NORMAL, button.buttonState);
        touch(MotionEvent.ACTION_UP, 500, 600);
        assertEquals(0, clicks.size());
    }

    @Test
    public void dragScrollsTheListAndRecyclesRows() {
        // Identity keys count each row node once by reference, and the value records the order in
        // which the nodes were made.
        final IdentityHashMap<SpriteNode, Integer> made = new IdentityHashMap<SpriteNode, Integer>();
        final int[] reused = new int[1];
        CgListView list = new CgListView(scene.context, 0, 0, 100, 720, 600);
        list.setRowHeight(100);
        list.setAdapter(new SpriteAdapter() {
            public int getCount() { return 100; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public SpriteNode bindItem(int position, SpriteNode item) {
                // A null item means there was no cached row to rebind, so a new node is made; any
                // other item counts as a reuse.
                if (item == null)
                    made.put(item = new SpriteNode(scene.context, 0, 0, 720, 100), made.size());
                else
                    reused[0]++;
                item.setTag(position);
                return item;
            }
        });
        scene.addChild(list, true);
        app.frame();
        assertEquals("rows 0-6 fill the 600-unit viewport", 0, list.getChild(0).getTag());
        int before = made.size();

        // The finger goes down at 650 and moves up in 50-unit steps from 600 to 150, which is 500
        // units, or five 100-high rows.
        touch(MotionEvent.ACTION_DOWN, 360, 650);
        for (int y = 600; y >= 150; y -= 50)
            touch(MotionEvent.ACTION_MOVE, 360, y);
        touch(MotionEvent.ACTION_UP, 360, 150);
        app.frames(10);

        int first = (Integer) list.getChild(0).getTag();
        assertTrue("scrolled past row 3, first row " + first, first >= 4);
        assertTrue("rows were rebound from the cache", reused[0] >= 4);
        assertTrue("few new rows made: " + before + " then " + made.size(), made.size() <= before + 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            SpriteNode row = list.getChild(i);
            assertTrue(made.containsKey(row));
            // Rows sit back to back under the scroll offset: with first 5 and offset 520, row 0 is
            // at top -20 and row 1 at 80.
            assertEquals(100f * (first + i) - list.scroller.getCurrentOffset(), row.getTop(), 0.01f);
        }
    }

    /** A column of 100 rows 100 high, all of one view type. */
    private ItemAdapter column(final int viewType) {
        return new ItemAdapter() {
            public int getCount() { return 100; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            // Two view types are declared even though each column returns one, because column(0)
            // and column(1) return different types.
            public int getViewTypeCount() { return 2; }
            public int getItemViewType(int position) { return viewType; }
            public SpriteNode bindItem(int position, SpriteNode item) {
                return item != null ? item : new SpriteNode(scene.context, 0, 0, 350, 100);
            }
        };
    }

    @Test
    public void dualListKeepsItsPlaceAndEachRowInOneColumn() {
        DualListView list = new DualListView(scene.context, 2, 20, 100, 700, 600);
        list.setOverscan(100);
        list.setAdapters(new ItemAdapter[] { column(0), column(1) });
        scene.addChild(list, true);
        app.frame();
        assertEquals(100, list.getY(), 0);
        assertEquals("the right column starts half way", 370, list.getChild(1).getScreenX(), 0);
        // An overscan of 100 widens the 600-unit viewport to 700, which is seven 100-high rows.
        assertEquals("rows 0-6 reach 100 past the 600-unit viewport", 7, list.getChild(0).getChildCount());

        app.drag(360, 650, 360, 150);
        app.frames(10);
        // After the drag, every row listed under a column must still name that column as its
        // parent.
        for (int c = 0; c < 2; c++)
            for (SpriteNode row : AppDriver.children(list.getChild(c)))
                assertSame(list.getChild(c), row.getParent());
    }

    @Test
    public void pinchScalesTheStageChild() {
        // The stage sits 300 down, so its child at stage y 200 is at screen y 500.
        SpriteStage stage = new SpriteStage(scene.context, 0, 300, 720, 1000);
        SpriteNode child = new SpriteNode(scene.context, 360, 200, 200, 200, 100, 100);
        stage.getChildren().add(child);
        scene.addChild(stage, true);
        app.frame();

        touch(MotionEvent.ACTION_DOWN, 330, 500);
        // The second pointer goes down at 390, 60 units from the first; from there the moves
        // spread both pointers evenly about x 360.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 330, 500, 390, 500);
        for (int d = 40; d <= 90; d += 10)
            touch(MotionEvent.ACTION_MOVE, 360 - d, 500, 360 + d, 500);
        // The second pointer is lifted at a span of 180, while the first is still listed in the
        // event.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 270, 500, 450, 500);
        touch(MotionEvent.ACTION_UP, 270, 500);
        app.frames(20);

        assertEquals("span 60 -> 180 triples the scale", 3f, child.getScale(), 0.01f);
        // The two pointers' midpoint stays at 360 throughout, so the child's x must not move.
        assertEquals(360, child.getX(), 0.01f);
    }
}
