/*
 * Configures BasePullToRefreshActivity for a ranked article list whose range (day, week or month)
 * comes from the seleciton field. A broadcast carrying ACTION_REFRESH sets seleciton from the
 * extra_selection extra before the base class handles it. getURL then builds the page URL from
 * that range, FeaturedActivity.genderStatus and the SecretApp.getIsDoctor flag, and also updates
 * the adapter's source tag. Unlike the hot list, onCreate here starts no load of its own.
 */
package secret.app.featured;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.BasePullToRefreshActivity;
import secret.app.base.BottomStatus;
import secret.app.model.SecretAD;

public class HotDayActivity extends BasePullToRefreshActivity {
    public static final String ACTION_REFRESH = "ACTION_REFRESH_HOT_ARTICLE";
    public static final int SCREEN_IDENTIFER = 102;
    /**
     * Copied from FeaturedActivity.genderStatus after each processed response; URL building reads
     * FeaturedActivity's value instead.
     */
    public static int genderStatus = 102;

    /**
     * Range codes carried in EXTRA_SELECTION. Any value other than HOT_DAY or HOT_WEEK is treated
     * as the month range throughout this class.
     */
    public static String EXTRA_SELECTION = "extra_selection";
    public static int HOT_DAY = 100;
    public static int HOT_WEEK = 101;
    public static int HOT_MONTH = 102;
    public int seleciton = HOT_DAY;

    @Override
    public void onReceive(Context context, Intent intent) {
        // seleciton is set before super.onReceive, so URLs built while the base class handles the
        // broadcast already use the new range. A missing extra falls back to HOT_DAY.
        if (intent.getAction().equals(getRefreshArticleListAction())) {
            seleciton = intent.getIntExtra(EXTRA_SELECTION, HOT_DAY);
        }
        super.onReceive(context, intent);
    }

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
    public int getScreenIdentifer() {
        return SCREEN_IDENTIFER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    protected boolean isNeedToAddCache() {
        return true;
    }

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
        return 2;
    }

    @Override
    protected String getArticleEmpytHint() {
        return getString(R.string.secret_list_empty);
    }

    @Override
    protected String getFromTag() {
        // The day range is tagged "hour", and any selection other than day or week counts as
        // month; a psychologist's month range is the help list, tagged as HotMonthActivity tags it.
        if (seleciton != HOT_DAY && seleciton != HOT_WEEK && SecretApp.getIsDoctor(getContext()) == 1) {
            return HotMonthActivity.TAG_ZIXUN;
        }
        return (seleciton == HOT_DAY) ? "hour" : ((seleciton == HOT_WEEK) ? "week" : "month");
    }

    @Override
    protected String getURL(int page) {
        // fromTag is refreshed on every URL build so that row taps report the range being shown;
        // the step is skipped while the adapter does not yet exist.
        if (articleAdapter != null) {
            articleAdapter.fromTag = getFromTag();
        }

        // Example: week range, genderStatus 100, page 3 gives "article/week/20/page/3/male/". With
        // genderStatus 102 it gives "article/week/20/page/3" without a trailing slash, while the
        // day form keeps one.
        if (seleciton == HOT_DAY) {
            if (FeaturedActivity.genderStatus == 101) {
                return "article/day/20/page/" + page + "/female/";
            } else {
                if (FeaturedActivity.genderStatus == 100) {
                    return "article/day/20/page/" + page + "/male/";
                } else {
                    return "article/day/20/page/" + page + "/";
                }
            }
        } else {
            if (seleciton == HOT_WEEK) {
                if (FeaturedActivity.genderStatus == 101) {
                    return "article/week/20/page/" + page + "/female/";
                } else {
                    if (FeaturedActivity.genderStatus == 100) {
                        return "article/week/20/page/" + page + "/male/";
                    } else {
                        return "article/week/20/page/" + page;
                    }
                }
            } else {
                // When getIsDoctor returns 1, the month range switches to the help list and
                // ignores the gender filter, the same as HotMonthActivity.getURL.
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
