/*
 * The start of the app on this host (a stand-in for the device's launcher): starts the stub school server,
 * opens SplashActivity, lets the version check answer, builds the TabManagerActivity it opens and prints
 * what the screen shows. Run it with the README's start command.
 */
package stubserver;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.dradetro.school.app.R;
import com.dradetro.school.app.ui.TabManagerActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	private static final int[] TAB_LABELS = { R.id.tabmanager_tv0, R.id.tabmanager_tv1, R.id.tabmanager_tv2,
			R.id.tabmanager_tv3, R.id.tabmanager_tv4, R.id.tabmanager_tv5 };

	@Test
	public void start() {
		TabManagerActivity tabs = Host.startApp();
		StringBuilder out = new StringBuilder("\n=== School app: home screen ===\n");
		out.append("Header: ").append(((TextView) tabs.findViewById(R.id.tab0_title)).getText()).append('\n');
		out.append("Tabs:");
		for (int id : TAB_LABELS) {
			out.append(" [").append(((TextView) tabs.findViewById(id)).getText()).append(']');
		}
		out.append("\nHome grid:");
		Activity home = Host.page(tabs);
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.append(" [").append(((Map<?, ?>) grid.getAdapter().getItem(i)).get("ItemText")).append(']');
		}
		System.out.println(out.append('\n'));
	}
}
