/*
 * The host's part for runs and tests under Robolectric (a stand-in for the device): starts the stub school
 * server, points the app's school.base_url at it, turns off the SDK-sandbox flag that LocalActivityManager
 * trips over on this host, and starts the app from SplashActivity as the launcher would.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.dradetro.school.app.ui.SplashActivity;
import com.dradetro.school.app.ui.TabManagerActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public final class Host {

	private static final long TIMEOUT_MILLIS = 30000;

	private Host() {
	}

	/** Starts the stub server once and applies the host setup; call before the first app class loads. */
	public static void setUp() {
		if (System.getProperty("school.base_url") == null) {
			System.setProperty("school.base_url", SchoolServer.start());
		}
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Builds SplashActivity and runs the main looper until it has started its next activity. */
	public static SplashActivity launchSplash() {
		setUp();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(splash).peekNextStartedActivity() != null
					|| splash.isFinishing();
		});
		return splash;
	}

	/** Starts the app from SplashActivity and builds the TabManagerActivity it opens. */
	public static TabManagerActivity startApp() {
		SplashActivity splash = launchSplash();
		Intent next = shadowOf(splash).getNextStartedActivity();
		TabManagerActivity tabs = Robolectric.buildActivity(TabManagerActivity.class, next).setup().get();
		idle();
		return tabs;
	}

	/** The child activity of the tab that is showing. */
	public static Activity page(TabManagerActivity tabs) {
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Answers the activity the page last started for a result, as the system would: the result goes to the
	 * group, for the child page that asked (the host records no child for it).
	 */
	public static void deliverResult(TabManagerActivity tabs, int resultCode, Intent data) {
		ReflectionHelpers.callInstanceMethod(Activity.class, tabs, "dispatchActivityResult",
				ClassParameter.from(String.class, tabs.getLocalActivityManager().getCurrentId()),
				ClassParameter.from(int.class, shadowOf(tabs).getNextStartedActivityForResult().requestCode),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
		idle();
	}

	/** Runs what is queued on the main looper, waiting a little for server replies on their way. */
	public static void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; fails after a while. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the app");
			}
			sleep(20);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
