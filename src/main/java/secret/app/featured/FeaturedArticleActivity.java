/*
 * Configures BasePullToRefreshActivity for the hot article list. It supplies the refresh broadcast
 * action names, screen identifier 100 and index 0, the empty-list hint, the "hot" source tag and
 * an ad list, and builds each page URL from the shared gender filter. Loading starts in onCreate
 * with LoadNetData(true). After each processed JSON response, FeaturedActivity.genderStatus is
 * copied into this class's static genderStatus.
 */
package secret.app.featured;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import secret.app.R;
import secret.app.base.BasePullToRefreshActivity;
import secret.app.base.BottomStatus;
import secret.app.model.SecretAD;

public class FeaturedArticleActivity extends BasePullToRefreshActivity {
    TextView hot_text_view;
    ImageView image_view_near_topic;
    ImageView image_view_more;
    RelativeLayout layout_topic;
    public static final int SCREEN_IDENTIFER = 100;
    public static final String ACTION_REFRESH = "ACTION_REFRESH_FEATURED_ARTICLE";
    /**
     * Holds FeaturedActivity.genderStatus as of the last processed response; getURL reads
     * FeaturedActivity's value directly, not this copy.
     */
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
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoadNetData(true);
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    protected boolean isNeedToAddCache() {
        return true;
    }

    @Override
    public int getScreenIdentifer() {
        return SCREEN_IDENTIFER;
    }

    @Override
    protected String getArticleEmpytHint() {
        return getString(R.string.secret_list_empty);
    }

    @Override
    protected String getFromTag() {
        return "hot";
    }

    /**
     * Returned by getAds. It starts empty and nothing here adds to it.
     */
    public ArrayList<SecretAD> AD = new ArrayList<SecretAD>();

    @Override
    public boolean hasAd() {
        return true;
    }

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
        return 0;
    }


    @Override
    protected String getURL(int page) {
        String url;
        // 100 selects the male path and 101 the female path; any other value, such as the initial
        // 102, requests the unfiltered list. Example: page 2 with status 102 gives
        // "article/hot/20/page/2/".
        if (FeaturedActivity.genderStatus == 100) {
            url = "article/hot/20/page/" + page + "/male";
        } else if (FeaturedActivity.genderStatus == 101) {
            url = "article/hot/20/page/" + page + "/female";
        } else {
            url = "article/hot/20/page/" + page + "/";
        }
        return url;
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
