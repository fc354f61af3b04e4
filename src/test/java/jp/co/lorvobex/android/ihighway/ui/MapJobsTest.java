/*
 * Robolectric tests of the area traffic map, the live camera map and the MapDownloader that
 * fetches tile and weather icon zips. Private state such as mTileView, mAreaNear, mAreaId, the
 * path list and the weather list is read by name through ReflectionHelpers, so renaming those
 * fields breaks these tests only at run time. Map coordinates are turned into screen touches from
 * the TileView's current scale and scroll, and dialog contents are read by collecting all TextView
 * texts under the decor view. StubServer.set and StubServer.fail shape the responses before
 * launch, and the download tests wait on the SharedPreferences flags that MapDownloader writes.
 */
package jp.co.lorvobex.android.ihighway.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.lorvobex.android.ihighway.AppTestBase;
import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.tileview.MapDownloader;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.CameraInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.paths.DrawablePath;
import jp.co.lorvobex.android.ihighway.tileview.tileview.TileView;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/** The area traffic map, the live-camera map and the map data download. */
public class MapJobsTest extends AppTestBase {

	/** From the traffic top's area button to the drawn map of that area. */
	private TrafficInfoMapActivity openAreaMap(int areaButton) {
		launch();
		top().findViewById(areaButton).performClick();
		TrafficInfoMapActivity map = topOf(TrafficInfoMapActivity.class);
		// the first render of the area sets its neighbours and draws
		settleUntil(() -> ReflectionHelpers.getField(map, "mAreaNear") != null);
		return map;
	}

	private static TileView tileView(Activity map) {
		return ReflectionHelpers.getField(map, "mTileView");
	}

	private static List<DrawablePath> paths(Activity map) {
		TileView tv = tileView(map);
		// Before the map is built there is no TileView; an empty list lets callers poll with
		// settleUntil instead of failing.
		return tv == null ? new ArrayList<>() : ReflectionHelpers.getField(tv.pathScaleManager, "paths");
	}

	/** Bounds (map px) of the drawn paths in the colour of one restriction kind. */
	private static List<RectF> pathsOf(Activity map, IHighwayUtils.Restriction kind) {
		List<RectF> list = new ArrayList<>();
		for (DrawablePath p : paths(map)) {
			// A path is assigned to a kind only by its paint colour being equal to
			// kind.getColor().
			if (p.paint.getColor() == kind.getColor()) {
				RectF r = new RectF();
				// With exact set to true the bounds are those of the path's points; for the jam
				// (7060,6380), (7030,6400), (6990,6420) this gives RectF(6990, 6380, 7060, 6420).
				p.path.computeBounds(r, true);
				list.add(r);
			}
		}
		return list;
	}

	/** A finger tap on the map at a map point. */
	private static void tapAt(Activity map, int x, int y) {
		TileView tv = tileView(map);
		double scale = tv.detailManager.getScale();
		// Map px to screen px is point times scale minus scroll; at scale 1.0 with scrollX 6500, x
		// 6920 becomes 420.
		float sx = (float) (x * scale - tv.getScrollX());
		float sy = (float) (y * scale - tv.getScrollY());
		// DOWN and UP at the same spot 50 ms apart make a tap with no drag.
		tv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sx, sy, 0));
		tv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, sx, sy, 0));
		settle(200);
	}

	private static String texts(View v) {
		if (v instanceof TextView) {
			// A TextView, including subclasses such as buttons, contributes its text plus a
			// newline; groups are walked depth first in child order.
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static String latestDialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog must exist and still be showing, otherwise the helper fails the test.
		assertNotNull(d);
		assertTrue(d.isShowing());
		return texts(d.getWindow().getDecorView());
	}

	@Test
	public void areaMapDrawsTheRestrictionsAndATapOpensTheirDialog() {
		TrafficInfoMapActivity map = openAreaMap(R.id.traffic_kantou_button_image);
		// 東名道 jam 東京..横浜町田 (7060,6380)-(7030,6400)-(6990,6420), closed 横浜町田..厚木 (6990,6420)-(6930,6440)
		assertEquals(List.of(new RectF(6990, 6380, 7060, 6420)), pathsOf(map, IHighwayUtils.Restriction.JAM));
		assertTrue(pathsOf(map, IHighwayUtils.Restriction.CLOSED).contains(new RectF(6930, 6420, 6990, 6440)));
		// The ticker must be visible and the area's info text non-empty after the first render.
		assertEquals(View.VISIBLE, map.findViewById(R.id.telop_view).getVisibility());
		assertTrue(((TextView) map.findViewById(R.id.area_jartic_text)).getText().length() > 0);

		map.findViewById(R.id.hanrei_button).performClick();
		// Pressing the legend button fills the legend text, including the per-kind count.
		assertTrue(((TextView) map.findViewById(R.id.hanrei_list)).getText().toString().contains("通行止 1"));

		// zoomed to 1:1 the hit box is 24 px round the finger: only the closure, not the jam that ends 70 px away
		tileView(map).setScale(1.0);
		// The wait lets the new scale apply before tapAt reads it.
		settle(300);
		// The tap point is 10 px left of the closure's end at (6930,6440), well within the hit
		// box.
		tapAt(map, 6920, 6440);
		String text = latestDialogText();
		assertTrue(text, text.contains("横浜町田IC～厚木IC"));
		assertFalse(text, text.contains("東京IC～横浜町田IC"));
	}

	@Test
	public void moveButtonGoesToTheNeighbourAreaAndReloadDownloadsAgain() {
		TrafficInfoMapActivity map = openAreaMap(R.id.traffic_kantou_button_image);
		// 関東: north 東北, west 東海, no south or east
		assertEquals(View.VISIBLE, map.findViewById(R.id.move_north_button).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.move_west_button).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.move_south_button).getVisibility());
		// Only the north and west buttons are shown for 関東, and west leads to area 5.
		map.findViewById(R.id.move_west_button).performClick();
		settle(300);
		TileView tv = tileView(map);
		double scale = tv.detailManager.getScale();
		// The viewport centre in map px is (scrollX + width/2)/scale; it must be 5525 within 2
		// screen px, which is 2/scale in map px.
		assertEquals(5525, (tv.getScrollX() + tv.getWidth() / 2) / scale, 2 / scale);
		assertEquals(5, (int) ReflectionHelpers.getField(map, "mAreaId"));
		assertEquals(View.VISIBLE, map.findViewById(R.id.snow_map_button).getVisibility());

		// the reload icon: the map asks the stand-in again and follows its new mode
		StubServer.set("contentsMode", "0");
		mMain.findViewById(R.id.tab_reload_icon).performClick();
		// With mode 0 the regulation button is hidden and the rain regulation button shown, and
		// the snow map button disappears.
		settleUntil(() -> map.findViewById(R.id.kisei_button).getVisibility() != View.VISIBLE
				&& map.findViewById(R.id.rain_kisei_button).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, map.findViewById(R.id.snow_map_button).getVisibility());

		// a reload that fails after good ones completes once, as a failure
		int toasts = ShadowToast.shownToastCount();
		StubServer.fail("/datas/json/sapaInfoApp.json", 500);
		mMain.findViewById(R.id.tab_reload_icon).performClick();
		settleUntil(() -> ShadowToast.shownToastCount() > toasts);
		settle(300);
		// The static result kept by IHighwayUtils is read after the failed reload has settled.
		assertEquals(1, IHighwayUtils.getResultByTrafficInfo());
	}

	@Test
	public void theMapButtonsOpenTheirScreens() {
		TrafficInfoMapActivity map = openAreaMap(R.id.traffic_kantou_button_image);
		// slot 1: the area's road pages (linkList), slot 2: the lane map (proveMapPos 2)
		map.findViewById(R.id.link_to_other2_button).performClick();
		// getNextStartedActivity removes the intent it returns, so each check here consumes
		// exactly one started activity.
		assertEquals("https://traffic-portal.example/cgi/carprove.cgi?d=app&area=4",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		map.findViewById(R.id.link_to_other1_button).performClick();
		settle(200);
		// The first slot shows a list dialog of the area's road pages, and picking its first item
		// opens that road's page.
		AlertDialog links = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("東名道の交通情報", links.getListView().getAdapter().getItem(0));
		shadowOf(links).clickOnItem(0);
		assertEquals("https://traffic-info.example/SPAP/road/401.html",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		// 関東 has area news
		assertEquals(View.VISIBLE, map.findViewById(R.id.icon_important_news).getVisibility());
		map.findViewById(R.id.icon_important_news).performClick();
		// Each of these screens receives the 関東 area id, 4, in its AREA extra.
		assertEquals(4, topOf(ImportantNewsListActivity.class).getIntent().getIntExtra("AREA", 0));
		map.findViewById(R.id.kisei_button).performClick();
		assertEquals(4, topOf(TrafficTextInfoTabActivity.class).getIntent().getIntExtra("AREA", 0));
		// The radar button is pressed after switching to the snow map.
		map.findViewById(R.id.snow_map_button).performClick();
		map.findViewById(R.id.radar_info_button).performClick();
		assertTrue(topOf(WebViewActivity.class).getIntent().getStringExtra("help_web_string").endsWith("radar-snow.html?area=KANTO"));
	}

	@Test
	public void snowMapShowsTheForecastsAndATapOpensTheSnowForecast() {
		TrafficInfoMapActivity map = openAreaMap(R.id.traffic_hokkaido_button_image);
		// The weather icons come from the unpacked weather-icon.zip, so the download must be
		// complete before the snow map is opened.
		waitForMapData();
		map.findViewById(R.id.snow_map_button).performClick();
		settle(200);
		assertEquals(View.VISIBLE, map.findViewById(R.id.snow_button_layout).getVisibility());
		// label and weather icon of 札幌北 and 旭川鷹栖, from the unpacked weather-icon.zip
		assertEquals(4, ((List<?>) ReflectionHelpers.getField(tileView(map).weatherManager, "weathers")).size());
		// 札幌北 (7930,2330): forecast target from its point 60 wide, 61 high
		tapAt(map, 7960, 2360);
		String text = latestDialogText();
		assertTrue(text, text.contains("札幌北注意報"));

		// Going back restores the traffic map's button layout.
		map.findViewById(R.id.back_to_traffic_map_button).performClick();
		settle(200);
		assertEquals(View.VISIBLE, map.findViewById(R.id.button_layout).getVisibility());
	}

	@Test
	public void rainMapShowsTheRainCautionAndItsForecasts() {
		// Mode 2 is set before launch so the first download already carries it; the snow button is
		// hidden and no rain caution is drawn until the rain map is chosen.
		StubServer.set("contentsMode", "2");
		TrafficInfoMapActivity map = openAreaMap(R.id.traffic_kyusyu_button_image);
		waitForMapData();
		assertEquals(View.GONE, map.findViewById(R.id.snow_map_button).getVisibility());
		assertTrue(pathsOf(map, IHighwayUtils.Restriction.RAINCAUTION).isEmpty());
		map.findViewById(R.id.rain_map_button).performClick();
		settle(200);
		// 九州道 鳥栖..熊本 (1520,8120)-(1500,8220), forecast at 鳥栖
		assertEquals(List.of(new RectF(1500, 8120, 1520, 8220)), pathsOf(map, IHighwayUtils.Restriction.RAINCAUTION));
		assertEquals(2, ((List<?>) ReflectionHelpers.getField(tileView(map).weatherManager, "weathers")).size());
		// The scale is left unchanged here; tapAt converts with whatever scale the map has.
		tapAt(map, 1550, 8150);
		String text = latestDialogText();
		assertTrue(text, text.contains("鳥栖") && text.contains("今後の気象予測を確認しますか？"));
	}

	@Test
	public void aFailedDownloadShowsTheToastAndStillBuildsTheMap() {
		// The failure is set before launch; the map is still expected to draw its paths, only the
		// toast differs.
		StubServer.fail("/datas/json/sapaInfoApp.json", 500);
		launch();
		top().findViewById(R.id.traffic_kantou_button_image).performClick();
		TrafficInfoMapActivity map = topOf(TrafficInfoMapActivity.class);
		settleUntil(() -> ShadowToast.getLatestToast() != null && !paths(map).isEmpty());
		assertEquals(map.getString(R.string.ihighway_fail_download), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRoadWithoutItsNameLeavesOutOnlyItsKind() throws Exception {
		// area01's jam entry has no roadName and its accident has one, while area02's jam has one:
		// only area01's jam kind is dropped.
		TrafficInfoJSON json = new TrafficInfoJSON(new JSONObject("{\"rangePixel\":24,\"contentsMode\":0,"
				+ "\"area01\":{\"jam\":[{\"info\":[]}],\"accident\":[{\"roadName\":\"道央道\",\"info\":[]}]},"
				+ "\"area02\":{\"jam\":[{\"roadName\":\"東北道\",\"info\":[]}]}}"));
		assertFalse(json.getInAreaMap(1).containsKey("jam"));
		assertEquals("道央道", ((TrafficInfoJSON.Accident) json.getInAreaMap(1).get("accident")).roadList.get(0).getRoadName());
		assertEquals("東北道", ((TrafficInfoJSON.Jam) json.getInAreaMap(2).get("jam")).roadList.get(0).getRoadName());
	}

	@Test
	public void cameraMapShowsTheAreaCamerasAndAnIconOpensThatCamera() {
		launch();
		ListView areas = (ListView) tab(1).findViewById(R.id.live_camera_area_list);
		int kanto = 0;
		// The loop walks positions until an item contains 関東; it expects the list to already hold
		// that row.
		while (!areas.getItemAtPosition(kanto).toString().contains("関東")) {
			kanto++;
		}
		areas.performItemClick(null, kanto, kanto);
		topOf(LiveCameraTabActivity.class).findViewById(R.id.btn_map_display).performClick();
		LiveCameraMapActivity map = topOf(LiveCameraMapActivity.class);
		// Every child of the marker layer is a camera icon tagged with its CameraInfo.
		ViewGroup markers = tileView(map).scalingMarkerManager;
		settleUntil(() -> markers.getChildCount() > 0);
		TrafficCameraIconImageView icon = null;
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < markers.getChildCount(); i++) {
			TrafficCameraIconImageView v = (TrafficCameraIconImageView) markers.getChildAt(i);
			CameraInfoJSON.CameraInfo cam = (CameraInfoJSON.CameraInfo) v.getTag();
			ids.add(cam.id);
			if (cam.id.equals("4001")) {
				icon = v;
			}
		}
		// 関東's cameras 4001..4003, and none of the far areas
		assertTrue(ids.toString(), ids.containsAll(List.of("4001", "4002", "4003")) && !ids.contains("1001"));
		// The camera map draws the traffic closures as well as the icons.
		assertFalse(pathsOf(map, IHighwayUtils.Restriction.CLOSED).isEmpty());

		icon.performClick();
		settle(200);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(map.getString(R.string.traff_live_dlg_msg), shadowOf(confirm).getMessage().toString());
		// Confirming opens the viewer with that camera's id and title in its extras.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LiveCameraViewActivity viewer = topOf(LiveCameraViewActivity.class);
		assertEquals("4001", viewer.getIntent().getStringExtra("camera_id"));
		assertEquals("東名川崎付近", viewer.getIntent().getStringExtra("camera_title"));
	}

	private static File filesDir() {
		return RuntimeEnvironment.getApplication().getFilesDir();
	}

	private static SharedPreferences prefs() {
		// The same preferences file MapDownloader writes its version and init flags to.
		return RuntimeEnvironment.getApplication().getSharedPreferences(MapDownloader.IHIGHWAY_PREFS, Context.MODE_PRIVATE);
	}

	/** The bytes of one entry of an asset zip. */
	private static byte[] assetEntry(String zip, String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(zip);
				ZipInputStream z = new ZipInputStream(in)) {
			// The stream is walked entry by entry; readAllBytes after getNextEntry returns only
			// the current entry's data, and an absent entry ends in an AssertionError naming it.
			for (ZipEntry e; (e = z.getNextEntry()) != null;) {
				if (e.getName().equals(name)) {
					return z.readAllBytes();
				}
			}
		}
		throw new AssertionError(name);
	}

	private static void waitForMapData() {
		// Both the map and the icon init flags must be set before the unpacked files are read.
		settleUntil(() -> prefs().getBoolean(MapDownloader.MAP_INITIAL_KEY, false)
				&& prefs().getBoolean(MapDownloader.ICON_INITIAL_KEY, false));
		settle(300);
	}

	@Test
	public void mapDataComesFromTheStandInAndANewerVersionReplacesTheTiles() throws Exception {
		launch();
		waitForMapData();
		File tile = new File(filesDir(), "map-20_20.png");
		byte[] v1 = Files.readAllBytes(tile.toPath());
		assertTrue(new File(filesDir(), "lclid_10102.png").isFile());
		// After the first download, version 1 is stored and both tile and icon files exist.
		assertEquals(1, prefs().getInt(MapDownloader.MAP_VER_KEY, 0));

		// same version: nothing is fetched again
		MapDownloader same = new MapDownloader(mMain.getCurrentActivity());
		// With the stored version equal to the server's, neither update flag is set.
		same.getMapData();
		assertFalse(same.updateMapFlag || same.updateIconFlag);

		StubServer.set("map.ver", "2");
		MapDownloader newer = new MapDownloader(mMain.getCurrentActivity());
		newer.getMapData();
		// The download runs on the downloader's own thread; joining it makes the checks below see
		// the finished files.
		newer.thread.join();
		assertFalse(newer.updateIconFlag);
		assertEquals(2, prefs().getInt(MapDownloader.MAP_VER_KEY, 0));
		// The newer version must change the tile's bytes, while the icon flag stays false since
		// only the map version moved.
		assertFalse(java.util.Arrays.equals(v1, Files.readAllBytes(tile.toPath())));
	}

	@Test
	public void aFailedZipDownloadFallsBackToTheAssets() throws Exception {
		StubServer.fail("/datas/zip/tilemap.zip", 500);
		StubServer.fail("/datas/zip/weather-icon.zip", 0);
		launch();
		waitForMapData();
		// the whole grid, not only the area centres (東北's is 29_17)
		assertArrayEquals(assetEntry("tilemap.zip", "map-28_18.png"), Files.readAllBytes(new File(filesDir(), "map-28_18.png").toPath()));
		assertArrayEquals(assetEntry("weather-icon.zip", "400.png"), Files.readAllBytes(new File(filesDir(), "400.png").toPath()));
		// no version is kept for the asset copy, so the next start asks the server again
		assertEquals(0, prefs().getInt(MapDownloader.MAP_VER_KEY, 0));
	}
}
