/*
 * Builds a TileView in a 300 x 200 view and checks it through its listener, its scroll position,
 * its marker layout and its drawn pixels. Every test runs the main looper with idle after each
 * change. mEvents records the listener's callbacks in order, so a test can count renders and see
 * taps.
 */
package jp.co.lorvobex.android.ihighway.tileview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.lorvobex.android.ihighway.tileview.tileview.TileView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the maps rest on: taps in scaled content coordinates, centring, markers at map point
 * times scale, render-complete only after moves, tiles read from the unpacked files.
 */
@RunWith(RobolectricTestRunner.class)
public class TileViewTest {

	private Activity mActivity;
	private TileView mTileView;
	private final List<String> mEvents = new ArrayList<String>();

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mTileView = new TileView(mActivity);
		// as TileViewActivity.initTileView sets it up
		mTileView.setSize(10240, 10240);
		mTileView.addDetailLevel(1.0f, "map-%col%_%row%.png");
		mTileView.setCacheEnabled(true);
		// At scale 0.5 the 10240 px map is 5120 px of content, and the limits keep the scale
		// between 0.5 and 1.0.
		mTileView.setScale(0.5f);
		mTileView.setScaleLimits(0.5f, 1.0f);
		mTileView.defineRelativeBounds(0, 0, 10240, 10240);
		mTileView.addTileViewEventListener(new TileView.TileViewEventListenerImplementation() {
			@Override
			public void onRenderComplete() {
				mEvents.add("render");
			}

			@Override
			public void onTap(int x, int y) {
				mEvents.add("tap " + x + "," + y);
			}
		});
		mActivity.setContentView(mTileView, new ViewGroup.LayoutParams(300, 200));
		idle();
		// Drops the callbacks of the first layout so that each test counts from zero.
		mEvents.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float x, float y) {
		// Down time and event time are both 0 for every event.
		mTileView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void moveToAndCenterCentresTheMapPointAndRendersOnlyAfterMoves() {
		mTileView.moveToAndCenter(3000, 2000);
		idle();
		// Map point (3000, 2000) at scale 0.5 is content (1500, 1000). Centring it in the 300 x
		// 200 view gives a scroll of (1350, 900).
		assertEquals(1500, mTileView.getScrollX() + mTileView.getWidth() / 2);
		assertEquals(1000, mTileView.getScrollY() + mTileView.getHeight() / 2);
		assertEquals(Arrays.asList("render"), mEvents);
		// markers and paths change without a new render
		mTileView.scalingMarkerManager.addMarker(new View(mActivity), 10, 10);
		mTileView.pathScaleManager.clear();
		idle();
		assertEquals(1, mEvents.size());
		// a drag renders once the finger is lifted
		touch(MotionEvent.ACTION_DOWN, 200, 100);
		touch(MotionEvent.ACTION_MOVE, 150, 100);
		touch(MotionEvent.ACTION_MOVE, 100, 100);
		idle();
		// No render happens while the finger is still down.
		assertEquals(1, mEvents.size());
		touch(MotionEvent.ACTION_UP, 100, 100);
		idle();
		assertEquals(Arrays.asList("render", "render"), mEvents);
		// Dragging 100 px to the left scrolls the content 100 px to the right, to within 20 px.
		assertEquals(1500 + 100, mTileView.getScrollX() + mTileView.getWidth() / 2, 20);
	}

	@Test
	public void markerSitsAtItsMapPointTimesTheScaleAndTakesTouches() {
		mTileView.moveToAndCenter(3000, 2000);
		ImageView marker = new ImageView(mActivity);
		marker.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		final boolean[] clicked = {false};
		marker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked[0] = true;
			}
		});
		mTileView.scalingMarkerManager.addMarker(marker, 2800, 1900);
		idle();
		// Map point (2800, 1900) times 0.5 is (1400, 950), and the 40 px bitmap is laid out 20 px
		// wide.
		assertEquals(Arrays.asList(1400, 950, 20), Arrays.asList(marker.getLeft(), marker.getTop(), marker.getWidth()));

		// the tap is reported in scaled content coordinates and the marker under it is clicked
		mEvents.clear();
		// Content point (1405, 955) lies inside the marker's 1400..1420 x 950..970. Subtracting
		// the scroll turns it into a touch position.
		int x = 1405 - mTileView.getScrollX();
		int y = 955 - mTileView.getScrollY();
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle();
		assertEquals(Arrays.asList("tap 1405,955"), mEvents);
		assertEquals(true, clicked[0]);

		// zooming beyond the limit stops at 1.0
		mTileView.setScale(3.0);
		idle();
		assertEquals(1.0, mTileView.detailManager.getScale(), 0);
		// At the clamped scale of 1.0, the marker sits at its map point at full size.
		assertEquals(Arrays.asList(2800, 1900, 40), Arrays.asList(marker.getLeft(), marker.getTop(), marker.getWidth()));
	}

	private void writeTile(String name, int color) throws Exception {
		Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		tile.eraseColor(color);
		// The file goes to the activity's files directory, under the name the detail level's
		// pattern gives column 2, row 1.
		FileOutputStream out = new FileOutputStream(new File(mActivity.getFilesDir(), name));
		tile.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private Bitmap screen() {
		Bitmap bitmap = Bitmap.createBitmap(mTileView.getWidth(), mTileView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Shifting by the scroll makes the bitmap show what is on screen.
		canvas.translate(-mTileView.getScrollX(), -mTileView.getScrollY());
		mTileView.draw(canvas);
		return bitmap;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tilesComeFromTheUnpackedFiles() throws Exception {
		writeTile("map-2_1.png", Color.RED);
		mTileView.setScale(1.0);
		// tile 2_1 covers content 512..768 x 256..512; on screen from (50, 50)
		mTileView.scrollTo(462, 206);
		// Screen (100, 100) is content (562, 306), which is inside tile 2_1.
		assertEquals(Color.RED, screen().getPixel(100, 100));
		// tile 1_0 has no file: blank
		assertNotEquals(Color.RED, screen().getPixel(10, 10));
		// at scale 0.5 the same tile covers half the size
		mTileView.setScale(0.5);
		// At 0.5, tile 2_1 covers content 256..384 x 128..256, which this scroll puts at screen
		// 25..153 in both directions.
		mTileView.scrollTo(231, 103);
		assertEquals(Color.RED, screen().getPixel(30, 30));
		// Screen y 160 is content y 263, below the tile, so it is not red.
		assertNotEquals(Color.RED, screen().getPixel(30, 160));

		// a new map version replaces the file; clear() reads it again
		writeTile("map-2_1.png", Color.GREEN);
		// The cache still shows the red tile read earlier, because caching is on.
		assertEquals(Color.RED, screen().getPixel(30, 30));
		mTileView.clear();
		assertEquals(Color.GREEN, screen().getPixel(30, 30));
	}
}
