package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import shopserver.ShopServer;

/**
 * Launcher for the start command: does the device's part only. It starts the shop server replacement on
 * 127.0.0.1, points the app at it (system property glasses.host), starts the manifest's launcher activity
 * under Robolectric, lets time pass and starts each activity the app asks for, as a device would, then
 * prints the visible texts of the screen the app ends on.
 * Run: mvn test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	public static ShopServer startServer() {
		ShopServer server = ShopServer.start(0);
		System.setProperty("glasses.host", server.host());
		return server;
	}

	/** Runs the main looper (and passes clock time) for about the given milliseconds of app time. */
	public static void idle(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long t = 0; t < ms; t += 100) {
			looper.idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		looper.idle();
	}

	/** Starts the activity the app asked for last, as the device would; null if none was asked for. */
	public static Activity startNext() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Follows the app's own forwards from the given activity until it asks for no other screen. */
	public static Activity follow(Activity current, long ms) {
		ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (long t = 0, waits = 0; t < ms; t += 500) {
			idle(500);
			Activity next = startNext();
			if (next != null) {
				current = next;
				t = 0;
			} else if (background.getActiveCount() > 0 && waits++ < 100) {
				// the app's background work (its requests) still runs: the quiet time starts after it
				t = 0;
			}
		}
		return current;
	}

	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Runs each service the app started, as the device would. */
	private static void runStartedServices() {
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Robolectric.buildService(Class.forName(service.getComponent().getClassName())
						.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void print(Activity screen) {
		System.out.println("=== screen: " + screen.getClass().getSimpleName());
		for (String text : visibleTexts(screen.getWindow().getDecorView())) {
			System.out.println(text);
		}
	}

	@Test
	public void start() throws Exception {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
		ShopServer server = startServer();
		Activity first = Robolectric.buildActivity(
				Class.forName(RuntimeEnvironment.getApplication().getPackageManager()
						.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
						.getComponent().getClassName()).asSubclass(Activity.class)).setup().get();
		Activity screen = first;
		print(screen);
		for (int quiet = 0; quiet < 10; quiet++) {
			runStartedServices();
			Activity next = follow(screen, 1000);
			Thread.sleep(300);
			if (next != screen) {
				screen = next;
				quiet = 0;
				print(screen);
				// the start images wait for the new user's touch on "进入", as on a device
				View enter = screen.findViewById(screen.getResources().getIdentifier("forward_img", "id", screen.getPackageName()));
				if (enter != null) {
					System.out.println("(touch 进入)");
					enter.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
				}
			}
		}
		server.stop();
	}
}
