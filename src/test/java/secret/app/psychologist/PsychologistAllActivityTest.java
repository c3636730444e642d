/*
 * Follows a help request to the psychologist who answered it. HelpActivityTest.askAndAnswer sets
 * up the request and its answer. The test then opens the help page, the psychologist list from its
 * header, the first psychologist's profile, and finally the requests that psychologist answered,
 * waiting for the expected text along the way.
 */
package secret.app.psychologist;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.discover.HelpActivity;
import secret.app.discover.HelpActivityTest;
import secret.app.host.Host;
import secret.app.host.HostRunner;
import secret.app.utils.ui.PullToRefreshListView;

@RunWith(HostRunner.class)
public class PsychologistAllActivityTest {

	/** J75: the help area's header lists the psychologists; one's profile leads to the requests they answered. */
	@Test
	public void browsesPsychologistsAndTheirAnsweredPosts() {
		MainActivity main = HelpActivityTest.askAndAnswer("device-j75", "和家人吵架了 j75");
		Activity help = Host.start(new Intent(main, HelpActivity.class));
		help.findViewById(R.id.layout_help_header).performClick();
		final Activity all = Host.next(help);
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return Host.text(all).contains("倾听你的烦恼");
			}
		}));
		// The pull-to-refresh view wraps the real ListView.
		ListView list = ((PullToRefreshListView) all.findViewById(R.id.list_view_psy)).getRefreshableView();
		// Position getHeaderViewsCount is the first data row of the header-wrapped adapter; with
		// one header that is position 1. The row is built through getView, so it does not need to
		// be on screen.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		final Activity profile = Host.next(all);
		assertTrue(Host.text(profile).contains("国家二级心理咨询师"));
		profile.findViewById(R.id.psy_take_help_layout).performClick();
		final Activity answered = Host.next(profile);
		assertTrue(Host.await(new Host.Condition() {
			@Override
			public boolean holds() {
				return Host.text(answered).contains("和家人吵架了 j75");
			}
		}));
	}
}
