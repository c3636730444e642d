/*
 * Configures the shared pull-to-refresh list base to show the current user's own posts. Pages come
 * from Contants.getUserArticleUrl with the user id taken from SecretApp, loading starts in
 * onCreate right after the base setup, and results are cached. The list is shown as anonymous,
 * with its own title and empty-list text.
 */
package secret.app.mine;

import android.os.Bundle;

import secret.app.SecretApp;
import secret.app.base.BasePullToRefreshActivity;
import secret.app.base.BottomStatus;
import secret.app.utils.Contants;

/**
 * 显示我的文章
 */
public class MyAllArticlesActivity extends BasePullToRefreshActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoadNetData(true);
    }

    @Override
    public boolean needLoadNetDataFirst() {
        return true;
    }

    @Override
    public boolean hasNavigation() {
        return true;
    }

    @Override
    protected String getArticleEmpytHint() {
        return "倾诉列表为空";
    }

    @Override
    protected String getRefreshTag() {
        return "";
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
        // The user id is read again for every page request, so each page uses the currently stored
        // id.
        return Contants.getUserArticleUrl(SecretApp.getUserId(getContext() ), page);
    }

    @Override
    protected boolean isNeedToAddCache() {
        return true;
    }

    @Override
    protected String getUniqueId() {
        // Returns null here, while the sibling list screens return an empty string.
        return null;
    }

    @Override
    protected String getRefreshArticleListAction() {
        return null;
    }

    @Override
    protected String getFromTag() {
        return "other_profile_anonymous";
    }


    public boolean isAnonymous() {
        return true;
    }

    @Override
    public String getTitleText(){
        return "我的倾诉";
    }
}
