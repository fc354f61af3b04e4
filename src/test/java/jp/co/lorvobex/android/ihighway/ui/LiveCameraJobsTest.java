/*
 * Robolectric tests that drive the live camera tab through real activities: each test launches the
 * app, opens tab index 1 and waits with settleUntil for the asynchronous loads to land before
 * reading views. Responses come from the static StubServer, and a test that wants a failure calls
 * StubServer.fail before the screen that makes the request is opened. ThumbnailCache is also
 * static, so its entries are the signal that a thumbnail load has finished. The private helpers
 * navigate (openArea, openViewer), locate the thumbnail container of whichever tab is current,
 * read labels and backgrounds, and fake a flick gesture.
 */
package jp.co.lorvobex.android.ihighway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.lorvobex.android.ihighway.AppTestBase;
import jp.co.lorvobex.android.ihighway.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The live camera tab: areas, road and SA/PA thumbnails, live frames. */
public class LiveCameraJobsTest extends AppTestBase {

	/** Job 1: the stand-in's visible areas (四国 is hidden) and its message; a row opens that area. */
	@Test
	public void areaListShowsVisibleAreasAndOpensOne() {
		launch();
		tab(1);
		LiveCameraSelectAreaActivity list = topOf(LiveCameraSelectAreaActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.live_camera_area_list);
		// The area rows arrive asynchronously, so reading the adapter before this wait would
		// collect an empty list and fail the next assertion.
		settleUntil(() -> lv.getCount() > 0);
		List<Object> titles = new ArrayList<Object>();
		for (int i = 0; i < lv.getCount(); i++) {
			// Adapter items are compared as plain objects, so this equality holds only if each
			// item is a String with the same text.
			titles.add(lv.getItemAtPosition(i));
		}
		assertEquals(Arrays.asList("北海道", "東北", "北陸", "関東", "中部", "近畿", "中国", "九州"), titles);
		TextView message = (TextView) list.findViewById(R.id.live_camera_list_textview);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("ライブカメラの映像は5分ごとに更新されます。", message.getText().toString());

		// Position 3 is 関東 in the list just checked, and the intent extra below expects area id 4
		// for it.
		shadowOf(lv).performItemClick(3);
		LiveCameraTabActivity area = topOf(LiveCameraTabActivity.class);
		assertEquals(4, area.getIntent().getIntExtra("live_camera_area_id", -1));
		// The screen title lives in the hosting activity mMain, not in the area's tab activity.
		assertEquals("関東のライブカメラ", ((TextView) mMain.findViewById(R.id.text_titlename)).getText().toString());
		assertEquals(2, area.getTabWidget().getTabCount());
	}

	/** Jobs 2 and 3: road cameras grouped by road, congestion marked, thumbnails from the stand-in; SA/PA tab; reload. */
	@Test
	public void roadAndSapaTabsListTheAreasCameras() {
		LiveCameraTabActivity area = openArea("関東");
		ViewGroup road = thumbnails(area);
		// 4003 is not awaited here because it is the SA/PA camera checked at the end of this test.
		settleUntil(() -> ThumbnailCache.getRoadThumbnail("4001") != null && ThumbnailCache.getRoadThumbnail("4002") != null
				&& ThumbnailCache.getRoadThumbnail("4004") != null);
		// Children alternate between a road-name TextView and a row of that road's camera items,
		// so two roads give four children.
		assertEquals(4, road.getChildCount());
		assertEquals("東名道", ((TextView) road.getChildAt(0)).getText().toString());
		assertEquals(Arrays.asList("東名川崎付近", "横浜町田付近"), titles((ViewGroup) road.getChildAt(1)));
		assertEquals("環状線", ((TextView) road.getChildAt(2)).getText().toString());
		assertEquals(Arrays.asList("江戸橋付近"), titles((ViewGroup) road.getChildAt(3)));
		ViewGroup first = (ViewGroup) ((ViewGroup) road.getChildAt(1)).getChildAt(0);
		ViewGroup second = (ViewGroup) ((ViewGroup) road.getChildAt(1)).getChildAt(1);
		// Only the first camera's label carries the orange background and the second's stays
		// transparent, which tells the two states apart.
		assertEquals(area.getResources().getColor(R.color.iphone_orange), background(first));
		assertEquals(area.getResources().getColor(R.color.thumbnail_transparent), background(second));
		Bitmap shown = ((BitmapDrawable) ((ImageView) first.findViewById(R.id.thumbnail_imageview)).getDrawable()).getBitmap();
		assertEquals(160, shown.getWidth());
		// The hidden small progress bar shows that the thumbnail load for this item has finished.
		assertEquals(View.GONE, first.findViewById(R.id.ProgressBarSmall).getVisibility());

		// the reload icon asks for the camera list again and rebuilds the thumbnails
		View reload = mMain.findViewById(R.id.tab_reload_icon);
		assertEquals(View.VISIBLE, reload.getVisibility());
		reload.performClick();
		// Requiring a different container object proves the list was rebuilt rather than left in
		// place, and the cache check waits for its thumbnails.
		settleUntil(() -> thumbnails(area) != road && ThumbnailCache.getRoadThumbnail("4001") != null);
		assertEquals(4, thumbnails(area).getChildCount());
		// one that fails after good ones tells it once
		int toasts = ShadowToast.shownToastCount();
		StubServer.fail("/datas/json/cameraInfoApp.json", 500);
		reload.performClick();
		settleUntil(() -> ShadowToast.shownToastCount() > toasts);
		// The extra wait gives a second toast time to appear, so the equality checks that exactly
		// one was shown.
		settle(300);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// Restoring normal responses lets the next reload succeed, leaving the tab in a good state
		// before switching to SA/PA.
		StubServer.reset();
		reload.performClick();
		settleUntil(() -> ThumbnailCache.getRoadThumbnail("4001") != null);

		area.getTabHost().setCurrentTab(1);
		// Both conditions are needed: the tab's embedded activity must change type and its SA/PA
		// thumbnail must be cached.
		settleUntil(() -> area.getCurrentActivity() instanceof LiveCameraSapaThumbnailListActivity
				&& ThumbnailCache.getSapaThumbnail("4003") != null);
		ViewGroup sapa = thumbnails(area);
		// One road header plus one row of items.
		assertEquals(2, sapa.getChildCount());
		assertEquals(Arrays.asList("海老名SA"), titles((ViewGroup) sapa.getChildAt(1)));
	}

	/** An area without cameras shows the no-camera text. */
	@Test
	public void areaWithoutCamerasShowsTheNoCameraText() {
		LiveCameraTabActivity area = openArea("北陸");
		// text returns null until the no-result view holds non-empty text, so this waits for it to
		// be filled.
		settleUntil(() -> text(area.getCurrentActivity()) != null);
		assertEquals("このエリアのカメラはありません。", text(area.getCurrentActivity()));
	}

	/** A thumbnail that fails to download shows camera_error. */
	@Test
	public void failedThumbnailShowsCameraError() {
		// Failing the request before the area opens makes the very first download of camera 9001's
		// thumbnail fail.
		StubServer.fail("/SPAP/camera/webthumcam9001.jpg", 0);
		LiveCameraTabActivity area = openArea("九州");
		// The cache entry for 9001 is used as the sign that the failed load has been handled.
		settleUntil(() -> ThumbnailCache.getRoadThumbnail("9001") != null);
		// findViewById returns the first thumbnail image in the container.
		ImageView shown = (ImageView) thumbnails(area).findViewById(R.id.thumbnail_imageview);
		Bitmap error = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		// The width and the pixel value together identify the camera_error image.
		assertEquals(40, error.getWidth());
		assertEquals(0xff6e6e78, error.getPixel(1, 1));
	}

	/** Job 4: the 13 frames download, the newest shows; a flick steps back, the seek bar jumps, play wraps round. */
	@Test
	public void viewerLoadsThirteenFramesAndPlays() {
		LiveCameraViewActivity viewer = openViewer();
		// The live layout becomes visible only once the frames have loaded.
		settleUntil(() -> viewer.findViewById(R.id.liveLayout).getVisibility() == View.VISIBLE);
		ViewFlipper flipper = (ViewFlipper) viewer.findViewById(R.id.flipper);
		SeekBar seek = (SeekBar) viewer.findViewById(R.id.seekbar);
		assertEquals(13, flipper.getChildCount());
		// One pixel per frame goes into a set; thirteen distinct values mean each child shows a
		// different image rather than one repeated bitmap.
		Set<Integer> colours = new HashSet<Integer>();
		for (int i = 0; i < 13; i++) {
			Bitmap b = ((BitmapDrawable) ((ImageView) flipper.getChildAt(i)).getDrawable()).getBitmap();
			assertEquals(320, b.getWidth());
			colours.add(b.getPixel(10, 10));
		}
		assertEquals(13, colours.size());
		// Frames are indexed 0 to 12, so the newest is the last child and the seek bar is expected
		// to mirror it.
		assertEquals(12, flipper.getDisplayedChild());
		assertEquals(12, seek.getProgress());
		// No dialog shown along the way may still be open once loading has ended.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertEquals("横浜市緑区", ((TextView) viewer.findViewById(R.id.highway_place)).getText().toString());
		assertEquals("東京方面", ((TextView) viewer.findViewById(R.id.highway_directionup)).getText().toString());
		assertEquals("名古屋方面", ((TextView) viewer.findViewById(R.id.highway_directiondown)).getText().toString());

		// A drag from x 100 to x 200 steps back one frame, 12 to 11, and the seek bar follows.
		flick(flipper, 100, 200);
		assertEquals(11, flipper.getDisplayedChild());
		assertEquals(11, seek.getProgress());
		seek.setProgress(4);
		assertEquals(4, flipper.getDisplayedChild());
		// Starting play from the last frame makes it wrap: 12 goes to 0, then to 1, which is what
		// the wait below looks for.
		seek.setProgress(12);
		viewer.findViewById(R.id.play_btn).performClick();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.stop_btn).getVisibility());
		settleUntil(() -> flipper.getDisplayedChild() == 1);
		assertEquals(1, seek.getProgress());
		viewer.findViewById(R.id.stop_btn).performClick();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.play_btn).getVisibility());
	}

	/** A frame that fails to download shows the network toast and closes the viewer. */
	@Test
	public void failedFrameDownloadClosesTheViewer() {
		// Failing one frame of camera 4002 before the viewer opens makes its frame download fail.
		StubServer.fail("/SPAP/camera/webcam4002-30.jpg", 0);
		LiveCameraViewActivity viewer = openViewer();
		settleUntil(() -> viewer.isFinishing());
		assertEquals(viewer.getString(R.string.ihighway_fail_download_network), ShadowToast.getTextOfLatestToast());
		// The live layout stays hidden because the frames never finished loading.
		assertEquals(View.GONE, viewer.findViewById(R.id.liveLayout).getVisibility());
	}

	/**
	 * Launches afresh and clicks every row whose item equals title; if none match no click
	 * happens, and the loop does not stop at the first match.
	 */
	private LiveCameraTabActivity openArea(String title) {
		launch();
		tab(1);
		ListView lv = (ListView) topOf(LiveCameraSelectAreaActivity.class).findViewById(R.id.live_camera_area_list);
		settleUntil(() -> lv.getCount() > 0);
		for (int i = 0; i < lv.getCount(); i++) {
			if (title.equals(lv.getItemAtPosition(i))) {
				shadowOf(lv).performItemClick(i);
			}
		}
		return topOf(LiveCameraTabActivity.class);
	}

	/** Opens 横浜町田付近 (Kanto, road tab). */
	private LiveCameraViewActivity openViewer() {
		LiveCameraTabActivity area = openArea("関東");
		// Called only for its wait, so the road tab's container exists before the thumbnail check.
		thumbnails(area);
		settleUntil(() -> ThumbnailCache.getRoadThumbnail("4002") != null);
		// Child 1 is the 東名道 row and its item 1 is 横浜町田付近, as the road tab test shows.
		ViewGroup item = (ViewGroup) ((ViewGroup) thumbnails(area).getChildAt(1)).getChildAt(1);
		item.findViewById(R.id.thumbnail_imageview).performClick();
		return topOf(LiveCameraViewActivity.class);
	}

	/**
	 * The current tab activity is read again on every call, so after a tab switch this returns the
	 * new tab's container.
	 */
	private static ViewGroup thumbnails(LiveCameraTabActivity area) {
		settleUntil(() -> area.getCurrentActivity().findViewById(R.id.live_camera_thumbnail) != null);
		return (ViewGroup) area.getCurrentActivity().findViewById(R.id.live_camera_thumbnail);
	}

	private static List<String> titles(ViewGroup row) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			// Each child of the row is one camera item, and its label is looked up inside it.
			titles.add(((TextView) row.getChildAt(i).findViewById(R.id.thumbnail_textview)).getText().toString());
		}
		return titles;
	}

	private static int background(ViewGroup item) {
		// The label background must be a ColorDrawable, otherwise the cast throws.
		return ((ColorDrawable) item.findViewById(R.id.thumbnail_textview).getBackground()).getColor();
	}

	/** The text of the no-result view (a LinearLayout holding one TextView), or null. */
	private static String text(Activity list) {
		// The first child of the content frame is the root view that setContentView installed.
		View content = ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		// Anything other than a group holding exactly one TextView counts as no result.
		if (!(content instanceof ViewGroup) || ((ViewGroup) content).getChildCount() != 1
				|| !(((ViewGroup) content).getChildAt(0) instanceof TextView)) {
			return null;
		}
		String s = ((TextView) ((ViewGroup) content).getChildAt(0)).getText().toString();
		// Empty text is treated as not yet shown, so settleUntil keeps polling until the text is
		// set.
		return s.isEmpty() ? null : s;
	}

	private static void flick(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// DOWN and UP share the down time t and are 50 ms apart at y 50, with no MOVE in between,
		// so only the x change from from to to defines the flick.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 50, 0));
		settle(50);
	}
}
