/*
 * Runs the app once outside the tests. After StubServer starts, SelectIconActivity is built and
 * settle waits until its screen stops changing. Every activity of the app's own package that it
 * starts is then built in turn from its intent. From the last one, the top screen's class name and
 * every visible text, with those of a showing dialog, go to target/start.txt. The window, with the
 * dialog drawn centred on it, goes to target/start.png.
 */
package jp.co.lorvobex.android.ihighway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorvobex.android.ihighway.ui.SelectIconActivity;
import stub.StubServer;

/**
 * The start command (stubs/start): the host's part only. Starts the stand-in, launches
 * ui.SelectIconActivity under Robolectric, runs the main looper until the first screen settles,
 * prints the texts shown (also to target/start.txt) and writes target/start.png. Not a test (surefire
 * runs it only by name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.start();
		// As in the tests (AppTestBase): frames are due every 16 ms of the main looper's clock.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// Collects every output line; all of them are written to target/start.txt at the end.
		List<String> out = new ArrayList<>();
		Activity screen = Robolectric.buildActivity(SelectIconActivity.class).setup().get();
		settle(screen);
		// Like a device, open the app's own screens that it starts (e.g. the update screen).
		Intent next;
		// getNextStartedActivity takes each started intent off the queue, so the loop ends once no
		// screen starts another.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(screen.getPackageName())) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				settle(screen);
			} else {
				// Intents for other packages are only recorded in the output.
				out.add("started: " + next);
			}
		}
		Activity top = top(screen);
		out.add("screen: " + top.getLocalClassName());
		// screen is the last activity built, so the texts and the screenshot come from its window.
		View root = screen.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		texts(root, texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog, and only while it is showing, adds to the texts and the picture.
		View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
		if (dialogRoot != null) {
			texts(dialogRoot, texts);
		}
		for (String text : texts) {
			out.add("  " + text);
		}
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		root.draw(canvas);
		if (dialogRoot != null) {
			// Centres the dialog: for a 480 x 800 window and a 400 x 300 dialog, the canvas moves
			// by (40, 250).
			canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
			dialogRoot.draw(canvas);
		}
		// The path is relative to the working directory.
		File png = new File("target/start.png");
		try (FileOutputStream file = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		out.add("screenshot: " + png.getPath());
		try (FileOutputStream txt = new FileOutputStream("target/start.txt")) {
			txt.write((String.join("\n", out) + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Runs the main looper until the screen has not changed for 2 s (at most 30 s). */
	private static void settle(Activity screen) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		long stableSince = System.currentTimeMillis();
		String last = "";
		// Ends when the signature has stayed the same for 2 s of real time, or at the 30 s
		// deadline even if it never settles.
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - stableSince < 2000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The signature is the top screen's class name, the state of every view under the
			// window, and whether a dialog is showing.
			StringBuilder sb = new StringBuilder(top(screen).getLocalClassName());
			state(screen.getWindow().getDecorView(), sb);
			Dialog dialog = ShadowDialog.getLatestDialog();
			sb.append(dialog != null && dialog.isShowing());
			if (!sb.toString().equals(last)) {
				last = sb.toString();
				// Any change restarts the 2 s count.
				stableSince = System.currentTimeMillis();
			}
			// The looper clock moves 50 ms per round and real time about 50 ms as well, so
			// background work can progress too.
			Thread.sleep(50);
		}
	}

	/** The screen shown: the child on top of the current tab, or the activity itself. */
	private static Activity top(Activity screen) {
		Activity shown = screen;
		// Follows nested groups down until one has no current child.
		while (shown instanceof ActivityGroup && ((ActivityGroup) shown).getCurrentActivity() != null) {
			shown = ((ActivityGroup) shown).getCurrentActivity();
		}
		return shown;
	}

	private static void state(View v, StringBuilder sb) {
		sb.append(v.getClass().getSimpleName()).append(v.getVisibility()).append(v.getWidth()).append('x').append(v.getHeight());
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText());
		} else if (v instanceof ImageView) {
			// Uses the identity hash of the drawable, so swapping in a new drawable changes the
			// signature even at the same size.
			sb.append(System.identityHashCode(((ImageView) v).getDrawable()));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				state(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private static void texts(View v, List<String> out) {
		// A hidden view hides its whole subtree, so nothing under it is collected.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Newlines become spaces so that each text stays on one output line.
			out.add(((TextView) v).getText().toString().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
