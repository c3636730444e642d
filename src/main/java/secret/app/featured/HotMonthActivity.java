/*
 * Configures BasePullToRefreshActivity for the month article list, or for the help list tagged
 * TAG_ZIXUN when SecretApp.getIsDoctor returns 1. It supplies the shared featured refresh actions,
 * screen identifier 103 and index 4, the empty-list hint, an ad list, and per-page URLs built from
 * FeaturedActivity.genderStatus. Each processed response copies that status into this class's
 * static genderStatus.
 */
package secret.app.featured;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.BasePullToRefreshActivity;
import secret.app.base.BottomStatus;
import secret.app.model.SecretAD;

public class HotMonthActivity extends BasePullToRefreshActivity {

    public static final String ACTION_REFRESH = "ACTION_REFRESH_MONTH_ARTICLE";
    public static final int SCREEN_IDENTIFER = 103;
    /**
     * The source tag for the help list, also returned by HotDayActivity.getFromTag.
     */
    public static final String TAG_ZIXUN = "zixun";
    public static int genderStatus = 102;

    @Override
    public String getRefreshAction() {
        return "action_start_refresh_featured";
    }

    @Override
    public String getRefreshOverAction() {
        return "action_refresh_featured_over";
    }

    @Override
    protected void onProcessJSONData(JSONObject response) {
        super.onProcessJSONData(response);
        genderStatus = FeaturedActivity.genderStatus;
    }

    @Override
    public boolean isNeedBaiduAnalysis() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("screen_debug", "onCreate month article");
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public int getScreenIdentifer() {
        return SCREEN_IDENTIFER;
    }

    @Override
    public boolean hasAd() {
        return true;
    }

    @Override
    protected boolean isNeedToAddCache() {
        return true;
    }

    @Override
    protected String getArticleEmpytHint() {
        return getString(R.string.secret_list_empty);
    }

    @Override
    protected String getFromTag() {
        // The getIsDoctor check runs on every call, so getFromTag and getURL follow the stored
        // flag together.
        if (SecretApp.getIsDoctor(getContext()) == 1) {
            return TAG_ZIXUN;
        } else {
            return "month";
        }
    }

    /**
     * Starts empty, and getAds returns this same list.
     */
    public ArrayList<SecretAD> AD = new ArrayList<SecretAD>();

    @Override
    protected String getUniqueId() {
        return "";
    }

    @Override
    protected void resetUniqueId(String previousFirstArticleOfBottle) {

    }

    @Override
    public BottomStatus getBottomStatus() {

        return BottomStatus.TOP;
    }

    @Override
    public int getScreenIndex() {
        return 4;
    }

    @Override
    protected String getURL(int page) {
        // Example for page 2: "article/help/20/page/2" when getIsDoctor is 1. Otherwise
        // "article/month/20/page/2/female/" for genderStatus 101, the "/male/" form for 100, and
        // "article/month/20/page/2" for any other value.
        if (SecretApp.getIsDoctor(getContext()) == 1) {
            return "article/help/20/page/" + page;
        } else {
            if (FeaturedActivity.genderStatus == 101) {
                return "article/month/20/page/" + page + "/female/";
            } else {
                if (FeaturedActivity.genderStatus == 100) {
                    return "article/month/20/page/" + page + "/male/";
                } else {
                    return "article/month/20/page/" + page;
                }
            }
        }
    }

    @Override
    public String getRefreshTag() {
        return "";
    }

    @Override
    protected String getRefreshArticleListAction() {

        return ACTION_REFRESH;
    }

    @Override
    public ArrayList<SecretAD> getAds() {

        return AD;
    }

}
