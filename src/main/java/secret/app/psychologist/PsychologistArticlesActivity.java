/*
 * Configures the shared pull-to-refresh article list to show the articles a psychologist has
 * replied to. The psychologist is chosen by a user id passed in the intent. Page URLs come from
 * Contants.doctor_helped_articles with that id and the page number. The other overrides supply
 * fixed tags, caching on, analytics off, and navigation with a title.
 */
package secret.app.psychologist;

import android.os.Bundle;

import secret.app.R;
import secret.app.base.BasePullToRefreshActivity;
import secret.app.base.BottomStatus;
import secret.app.utils.Contants;

public class PsychologistArticlesActivity extends BasePullToRefreshActivity {

	public static final String EXTRA_UID = "extra_uid";
	 int uid ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The id is read before super.onCreate, so it is already set if the base setup calls
		// getURL; it is 0 when the extra is absent.
		uid = getIntent().getIntExtra(EXTRA_UID, 0);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected String getArticleEmpytHint() {
		return "暂时没有回复过求助帖";
	}

	@Override
	protected String getRefreshTag() {
		return "dsss";
	}

	@Override
	protected void resetUniqueId(String unique_id) {

	}

	@Override
	protected boolean isNeedBaiduAnalysis() {
		return false;
	}

	@Override
	public BottomStatus getBottomStatus() {
		return BottomStatus.OTHER;
	}

	@Override
	protected String getURL(int page) {
		return Contants.doctor_helped_articles(uid, page);
	}

	@Override
	protected boolean isNeedToAddCache() {
		return true;
	}

	@Override
	protected String getUniqueId() {
		return "ddess";
	}

	@Override
	protected String getRefreshArticleListAction() {
		return null;
	}

	@Override
	protected String getFromTag() {
		return "";
	}

	@Override
	public boolean hasNavigation() {
		return true;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.participated_qiuzhu);
	}

}
