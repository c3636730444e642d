/*
 * Hosts four child activities as swipeable pages and keeps a tab row, title bar and loading
 * spinner in step with the visible page and the day/night theme. Tab clicks and swipes end in
 * onScreenSelected. It broadcasts a page code, records currentPageIndex, broadcasts a refresh when
 * a child's static genderStatus differs from this screen's, and repaints the tabs. Incoming
 * broadcasts start or stop the spinner, or jump to a page. The gender dialog and the dropdown
 * labels update shared state and broadcast ACTION_REFRESH_GENDER with the current page index.
 * onCreate must build the LocalActivityManager before initViews, because initPagerViewer starts
 * the child activities through it.
 */
package secret.app.featured;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.base.MyPagerAdapter;
import secret.app.latest.LatestArticleActivity;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.ui.DialogUtils;
import secret.app.utils.ui.GenderSelectionListener;
import secret.app.utils.ui.MyViewPager;

/**
 * Holds two pieces of selection state. currentPageIndex is the pager position and picks the
 * highlighted tab. currentSelection picks the highlighted dropdown label. Every repaint method
 * reads one of them, so set it before calling the repaint.
 */
public class FeaturedActivity extends DefaultActivity {


    public static final String EXTRA_GENDER = "extra_gender";


    /**
     * Sent by onScreenSelected. Its EXTRA_PAGE_INDEX holds a page code of 100 to 104, not the raw
     * pager position.
     */
    public static String ACTION_PAGE_CHANGED = "action_featured_page_changed";

    /**
     * The meaning depends on the action. With ACTION_PAGE_CHANGED it carries the page code; with
     * ACTION_REFRESH_GENDER it carries the raw pager position, 0 to 3.
     */
    public static String EXTRA_PAGE_INDEX = "extra_page_index";

    /**
     * 重新刷新发现
     */
    public static final String ACTION_DISCOVERY_REFRESH = "action_discovery_refresh";


    /**
     * The receiver passes these values straight to featured_pager.setCurrentItem, so they act as
     * pager positions.
     */
    public static final int TOP_SELECTION_HOT = 0;
    public static final int TOP_SELECTION_DAY = 1;
    public static final int TOP_SELECTION_WEEK = 2;
    public static final int TOP_SELECTION_MONTH = 3;

    public static final int TOP_SELECTION_LATEST = 4;

    /**
     * Read by the receiver on ACTION_DISCOVERY_REFRESH. When the extra is absent, the last stored
     * topSelection is used again.
     */
    public static final String EXTRA_TOP_SELECTION = "extra_top_selection";

    /**
     * Makes the receiver call loading(), which shows the spinner and starts spinning the refresh
     * button.
     */
    public static final String ACTION_START_REFRESH = "action_start_refresh_featured";

    /**
     * Makes the receiver call afterLoading(), which stops the spin and restores the refresh
     * button.
     */
    public static final String ACTION_REFRESH_OVER = "action_refresh_featured_over";

    /**
     * 刷新性别状态
     */
    public static final String ACTION_REFRESH_GENDER ="action_refresh_gender";


    //性别选择
    public static int genderStatus = 102;

    /**
     * Owns the embedded child activities. It is created in onCreate, given the saved state there,
     * and destroyed in onDestroy together with this screen.
     */
    LocalActivityManager manager = null;

    /**
     * Pager position last requested by a discovery-refresh broadcast. It is kept as the default
     * for the next broadcast that has no EXTRA_TOP_SELECTION.
     */
    private int topSelection = 0;


    Button check_gender_button ;
    Button action_next_edit;
    TextView title_text_view;

    ImageButton refresh_button;
    TextView text_view_featured_title;

    /**
     * Holds four pages in fixed order, 0 to 3, as built by initPagerViewer. The tab row and
     * currentPageIndex use the same indices.
     */
    MyViewPager featured_pager;


    RelativeLayout layout_main_top;
    RelativeLayout check_gender_layout;
    LinearLayout layout_tab;

    /**
     * The four tab views per kind (layout, text, image) map to pager positions 0, 1, 2 and 3 in
     * declaration order. resetTitle colours them from currentPageIndex.
     */
    RelativeLayout layout_recommend_article;
    RelativeLayout layout_new_article;
    RelativeLayout layout_24_article;
    RelativeLayout layout_attention_article;

    TextView text_recommend_article;
    TextView text_new_article;
    TextView text_24_article;
    TextView text_attention_article;

    ImageView image_view_recommend_article;
    ImageView image_view_new_article;
    ImageView image_view_24_article;
    ImageView image_attention_article;

    ImageView image_view_active_bar;

    //当前界面
    private int currentPageIndex;
    private int bitmapOffset;// 动画图片偏移量
    private int bitmapWidth;// 动画图片宽度

    /**
     * The left title area sends a refresh broadcast when tapped. The right one opens or closes the
     * dropdown and is visible only while page 2 is selected.
     */
    View layout_title_left ;
    View layout_title_right;
    private View layout_root;

    ProgressBar loading_progressbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_featured);

        // genderStatus is static, so it outlives any one instance. Resetting it here makes each
        // new screen start from 102. The children's own static genderStatus values are compared
        // against it on page changes.
        genderStatus = 102;

        // The second argument is singleMode, which keeps at most one child activity resumed at a
        // time.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);//activity的恢复会在这里进行

        initViews();
        IntentFilter filter = new IntentFilter();

        filter.addAction(ACTION_DISCOVERY_REFRESH);
        filter.addAction(ACTION_START_REFRESH);
        filter.addAction(ACTION_REFRESH_OVER);

        // Paired with unregisterReceiver in onDestroy. Only the three actions added above reach
        // onReceive.
        registerReceiver(receiver, filter);

        resetTitle();

        // Starts with the day-style spinner drawable. resetNightMode swaps it for the night
        // variant.
        loading_progressbar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_rotate_title_day));
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and then destroys the children. isFinishing() tells the manager
        // whether the children are finishing for good.
        super.onDestroy();
        unregisterReceiver(receiver);
        // The embedded pages end with this screen.
        manager.dispatchDestroy(isFinishing());
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks and scrolls to page 0 first, then scrolls to the requested position, then
            // repeats the selection after one second. Example: with extra 2, onScreenSelected(0)
            // runs, the pager scrolls to 0 and then 2, and the pager listener fires for 2. About
            // 1000 ms later onScreenSelected(2) runs again. The delayed task reads topSelection
            // only when it runs, so a second broadcast inside that second changes which page it
            // selects.
            if (intent.getAction().equals(ACTION_DISCOVERY_REFRESH)) {
                onScreenSelected(TOP_SELECTION_HOT);
                featured_pager.setCurrentItem(TOP_SELECTION_HOT, true);
                topSelection = intent.getIntExtra(EXTRA_TOP_SELECTION, topSelection);
                featured_pager.setCurrentItem(topSelection, true);
                Handler handler = new Handler();
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                onScreenSelected(topSelection);
                            }
                        }, 1000
                );

            } else if (intent.getAction().equals(EXTRA_GENDER)) {
            } else if (intent.getAction().equals(ACTION_REFRESH_OVER)) {
                afterLoading();
            } else if (intent.getAction().equals(ACTION_START_REFRESH)) {
                loading();
            }
        }
    };

    @Override
    protected void resetNightMode(boolean isNightMode) {
        super.resetNightMode(isNightMode);
        resetTitleSelection();
        if (isNightMode) {
            layout_title_selection.setBackgroundColor(getResources().getColor(R.color.bg_transparent));
            loading_progressbar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_rotate_title));
            //title
            layout_main_top.setBackgroundResource(R.drawable.head_background);

            // The "after" check drawable is used only when genderStatus is 100 or 101. Any other
            // value, including the default 102, gets the plain one. showGenderCheck applies the
            // same rule.
            if(genderStatus== 100||genderStatus==101){
                check_gender_button.setBackgroundResource(R.drawable.check_after_night);
            }else{
                check_gender_button.setBackgroundResource(R.drawable.check_night);
            }


            title_text_view.setTextColor(getResources().getColor(R.color.text_tittle));

            action_next_edit.setBackgroundResource(R.drawable.article_selection_night);
            refresh_button.setBackgroundResource(R.drawable.button_refresh);
            layout_tab.setBackgroundResource(R.drawable.tab_background);

        } else {

            layout_title_selection.setBackgroundColor(getResources().getColor(R.color.bg_day_transparent));
            loading_progressbar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_rotate_title_day));

            //title
            layout_main_top.setBackgroundResource(R.drawable.head_background_day);

            if(genderStatus== 100||genderStatus==101){
                check_gender_button.setBackgroundResource(R.drawable.check_after_day);
            }else{
                check_gender_button.setBackgroundResource(R.drawable.check_day);
            }

            title_text_view.setTextColor(getResources().getColor(R.color.text_color_title_day));

            action_next_edit.setBackgroundResource(R.drawable.article_selection_day);
            refresh_button.setBackgroundResource(R.drawable.button_refresh_day);
            layout_tab.setBackgroundResource(R.drawable.tab_background_day);
        }

        resetTitle();
    }

    /**
     * 重新设置切换的样式
     */
    private void resetTitleSelection() {

        // Resets all three labels to the unselected colour, then highlights the one named by
        // currentSelection. A value outside 0 to 2 leaves all three unselected. The theme is read
        // from ThemeSettingActivity here rather than through isNightMode().
        if (ThemeSettingActivity.isNightMode(getContext())) {
            text_view_24_hot_day.setTextColor(getResources().getColor(R.color.title_not_selected_night));
            text_view_24_hot_week.setTextColor(getResources().getColor(R.color.title_not_selected_night));
            text_view_24_hot_month.setTextColor(getResources().getColor(R.color.title_not_selected_night));
            if (currentSelection == 0)
                text_view_24_hot_day.setTextColor(getResources().getColor(R.color.title_selected_night));
            else if (currentSelection == 1)
                text_view_24_hot_week.setTextColor(getResources().getColor(R.color.title_selected_night));
            else if (currentSelection == 2)
                text_view_24_hot_month.setTextColor(getResources().getColor(R.color.title_selected_night));
        } else {
            text_view_24_hot_day.setTextColor(getResources().getColor(R.color.title_not_selected_day));
            text_view_24_hot_week.setTextColor(getResources().getColor(R.color.title_not_selected_day));
            text_view_24_hot_month.setTextColor(getResources().getColor(R.color.title_not_selected_day));
            if (currentSelection == 0)
                text_view_24_hot_day.setTextColor(getResources().getColor(R.color.title_selected_day));
            else if (currentSelection == 1)
                text_view_24_hot_week.setTextColor(getResources().getColor(R.color.title_selected_day));
            else if (currentSelection == 2)
                text_view_24_hot_month.setTextColor(getResources().getColor(R.color.title_selected_day));
        }
    }


    /**
     * Dropdown labels for indices 0, 1 and 2 of currentSelection and of titleSelectionListeners.
     */
    private TextView text_view_24_hot_day;
    private TextView text_view_24_hot_week;
    private TextView text_view_24_hot_month;

    /**
     * layout_title_selection takes the theme background. layout_title_selection_bg is the dropdown
     * container: it is shown or hidden from the right title area, and hidden again when tapped or
     * when an option is chosen.
     */
    private View layout_title_selection;
    private View layout_title_selection_bg;

    /**
     * Entry i broadcasts the matching HotDayActivity selection and sets currentSelection to i
     * before repainting, so the new choice is highlighted. It then closes the dropdown and calls
     * onClickRefresh. The action is a string literal, so receivers must match it exactly.
     */
    View.OnClickListener[] titleSelectionListeners = {

            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("ACTION_REFRESH_HOT_ARTICLE");
                    intent.putExtra(HotDayActivity.EXTRA_SELECTION, HotDayActivity.HOT_DAY);
                    sendBroadcast(intent);
                    currentSelection = 0;
                    resetTitleSelection();
                    layout_title_selection_bg.setVisibility(View.GONE);
                    onClickRefresh();
                }
            },
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("ACTION_REFRESH_HOT_ARTICLE");
                    intent.putExtra(HotDayActivity.EXTRA_SELECTION, HotDayActivity.HOT_WEEK);
                    sendBroadcast(intent);
                    currentSelection = 1;
                    resetTitleSelection();
                    layout_title_selection_bg.setVisibility(View.GONE);
                    onClickRefresh();
                }
            },
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("ACTION_REFRESH_HOT_ARTICLE");
                    intent.putExtra(HotDayActivity.EXTRA_SELECTION, HotDayActivity.HOT_MONTH);
                    sendBroadcast(intent);
                    currentSelection = 2;
                    resetTitleSelection();
                    layout_title_selection_bg.setVisibility(View.GONE);
                    onClickRefresh();
                }
            }
    };

    /**
     * Starts at 0, so the first dropdown label is highlighted until another is chosen.
     */
    int currentSelection = 0;

    /**
     * 初始化视图
     */
    void initViews() {
        layout_root = findViewById(R.id.layout_root);

        View title_layout=findViewById(R.id.title_layout);
        title_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRefresh();
            }
        });
        text_view_24_hot_day = (TextView) findViewById(R.id.text_view_24_hot_day);
        text_view_24_hot_week = (TextView) findViewById(R.id.text_view_24_hot_week);
        text_view_24_hot_month = (TextView) findViewById(R.id.text_view_24_hot_month);

        layout_title_selection = findViewById(R.id.layout_title_selection);
        layout_title_selection_bg = findViewById(R.id.layout_title_selection_bg);



        // When SecretApp.getIsDoctor returns 1, the third dropdown option gets fixed replacement
        // text. Its click behaviour is unchanged.
        if (SecretApp.getIsDoctor(getContext()) == 1){
            text_view_24_hot_month.setText("待咨询");
        }


        layout_title_selection_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_title_selection_bg.setVisibility(View.GONE);
            }
        });

        // The dropdown starts hidden and opens only from the right title area.
        layout_title_selection_bg.setVisibility(View.GONE);

        text_view_24_hot_day.setOnClickListener(titleSelectionListeners[0]);
        text_view_24_hot_week.setOnClickListener(titleSelectionListeners[1]);
        text_view_24_hot_month.setOnClickListener(titleSelectionListeners[2]);

        layout_main_top = (RelativeLayout) findViewById(R.id.layout_main_top);
        check_gender_layout=(RelativeLayout) findViewById(R.id.check_gender_layout);
        check_gender_button = (Button) findViewById(R.id.check_gender_button);
        title_text_view = (TextView) findViewById(R.id.title_text_view);
        refresh_button = (ImageButton) findViewById(R.id.refresh_button);
        text_view_featured_title = (TextView) findViewById(R.id.text_view_featured_title);

        action_next_edit = (Button)findViewById(R.id.action_next_edit);

        featured_pager = (MyViewPager) findViewById(R.id.featured_pager);

        layout_tab = (LinearLayout) findViewById(R.id.layout_tab);

        layout_recommend_article = (RelativeLayout) findViewById(R.id.layout_recommend_article);
        layout_new_article = (RelativeLayout) findViewById(R.id.layout_new_article);
        layout_24_article = (RelativeLayout) findViewById(R.id.layout_24_article);
        layout_attention_article = (RelativeLayout) findViewById(R.id.layout_attention_article);

        text_recommend_article = (TextView) findViewById(R.id.text_recommend_article);
        text_new_article = (TextView) findViewById(R.id.text_new_article);
        text_24_article = (TextView) findViewById(R.id.text_24_article);
        text_attention_article = (TextView) findViewById(R.id.text_attention_article);

        image_view_recommend_article = (ImageView) findViewById(R.id.image_view_recommend_article);
        image_view_new_article = (ImageView) findViewById(R.id.image_view_new_article);
        image_view_24_article = (ImageView) findViewById(R.id.image_24_new_article);
        image_attention_article = (ImageView) findViewById(R.id.image_attention_article);

        layout_title_right=findViewById(R.id.layout_title_right);
        loading_progressbar=(ProgressBar)findViewById(R.id.loading_progressbar);
        layout_title_left=findViewById(R.id.layout_title_left);

        check_gender_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderCheck();
            }
        });


        layout_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRefresh();
            }
        });

        // The spinner stays hidden until loading() runs on ACTION_START_REFRESH.
        loading_progressbar.setVisibility(View.GONE);
        layout_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the dropdown: a visible one is hidden, and a hidden or gone one is
                // shown.
                if (layout_title_selection_bg.getVisibility() == View.VISIBLE){
                    layout_title_selection_bg.setVisibility(View.GONE);
                }else{
                    layout_title_selection_bg.setVisibility(View.VISIBLE);
                }
            }
        });


        //初始化页面
        initPagerViewer();

        layout_recommend_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Smooth-scrolls to page 0. onPageSelected then calls onScreenSelected, which
                // repaints the tabs.
                featured_pager.setCurrentItem(0, true);
            }
        });

        layout_new_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                featured_pager.setCurrentItem(1, true);
            }
        });

        layout_24_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                featured_pager.setCurrentItem(2, true);
            }
        });

        layout_attention_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                featured_pager.setCurrentItem(3, true);
            }
        });
    }

    private void onClickRefresh() {
        //发送刷新广播给当前页面
        Intent intent = new Intent();
        intent.setAction(ACTION_REFRESH_GENDER);
        intent.putExtra(EXTRA_PAGE_INDEX, currentPageIndex);
        sendBroadcast(intent);
        resetTitle();
    }


    private void resetTitle() {
        // Exactly one of four tabs gets the "yes" text colour and image for currentPageIndex 0 to
        // 3; the other three get "no". Example: index 2 in day mode gives text_24_article
        // tab_yes_color_day and tab_day_yes, and the rest tab_no_color_day and tab_day_no. Any
        // index outside 0 to 4 changes nothing.
        if (currentPageIndex == 0) {
            if (isNightMode()) {
                text_recommend_article.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_night));
                text_new_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));
                text_24_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));
                text_attention_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));

                image_view_recommend_article.setBackgroundResource(R.drawable.tab_night_yes);
                image_view_new_article.setBackgroundResource(R.drawable.tab_night_no);
                image_view_24_article.setBackgroundResource(R.drawable.tab_night_no);
                image_attention_article.setBackgroundResource(R.drawable.tab_night_no);
            } else {
                text_recommend_article.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_day));
                text_new_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
                text_24_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
                text_attention_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));


                image_view_recommend_article.setBackgroundResource(R.drawable.tab_day_yes);
                image_view_new_article.setBackgroundResource(R.drawable.tab_day_no);
                image_view_24_article.setBackgroundResource(R.drawable.tab_day_no);
                image_attention_article.setBackgroundResource(R.drawable.tab_day_no);
            }
        } else if (currentPageIndex == 1) {
            if (isNightMode()) {
                text_recommend_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));
                text_new_article.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_night));
                text_24_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));
                text_attention_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));

                image_view_recommend_article.setBackgroundResource(R.drawable.tab_night_no);
                image_view_new_article.setBackgroundResource(R.drawable.tab_night_yes);
                image_view_24_article.setBackgroundResource(R.drawable.tab_night_no);
                image_attention_article.setBackgroundResource(R.drawable.tab_night_no);
            } else {
                text_recommend_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
                text_new_article.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_day));
                text_24_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
                text_attention_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));

                image_view_recommend_article.setBackgroundResource(R.drawable.tab_day_no);
                image_view_new_article.setBackgroundResource(R.drawable.tab_day_yes);
                image_view_24_article.setBackgroundResource(R.drawable.tab_day_no);
                image_attention_article.setBackgroundResource(R.drawable.tab_day_no);
            }
        } else if (currentPageIndex == 2) {
            if (isNightMode()) {
                text_recommend_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));
                text_new_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));
                text_24_article.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_night));
                text_attention_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));

                image_view_recommend_article.setBackgroundResource(R.drawable.tab_night_no);
                image_view_new_article.setBackgroundResource(R.drawable.tab_night_no);
                image_view_24_article.setBackgroundResource(R.drawable.tab_night_yes);
                image_attention_article.setBackgroundResource(R.drawable.tab_night_no);
            } else {
                text_recommend_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
                text_new_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
                text_24_article.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_day));
                text_attention_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));

                image_view_recommend_article.setBackgroundResource(R.drawable.tab_day_no);
                image_view_new_article.setBackgroundResource(R.drawable.tab_day_no);
                image_view_24_article.setBackgroundResource(R.drawable.tab_day_yes);
                image_attention_article.setBackgroundResource(R.drawable.tab_day_no);
            }
        }else if (currentPageIndex == 3) {
            if (isNightMode()) {
                text_recommend_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));
                text_new_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));
                text_24_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));
                text_attention_article.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_night));

                image_view_recommend_article.setBackgroundResource(R.drawable.tab_night_no);
                image_view_new_article.setBackgroundResource(R.drawable.tab_night_no);
                image_view_24_article.setBackgroundResource(R.drawable.tab_night_no);
                image_attention_article.setBackgroundResource(R.drawable.tab_night_yes);
            } else {
                text_recommend_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
                text_new_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
                text_24_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
                text_attention_article.setTextColor(getContext().getResources().getColor(R.color.tab_yes_color_day));

                image_view_recommend_article.setBackgroundResource(R.drawable.tab_day_no);
                image_view_new_article.setBackgroundResource(R.drawable.tab_day_no);
                image_view_24_article.setBackgroundResource(R.drawable.tab_day_no);
                image_attention_article.setBackgroundResource(R.drawable.tab_day_yes);
            }
        } else if (currentPageIndex == 4) {
            // Index 4 sets the first three tabs to "no" and leaves the fourth tab as it was.
            if (isNightMode()) {
                text_recommend_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));
                text_new_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));
                text_24_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_night));
                image_view_recommend_article.setBackgroundResource(R.drawable.tab_night_no);
                image_view_new_article.setBackgroundResource(R.drawable.tab_night_no);
                image_view_24_article.setBackgroundResource(R.drawable.tab_night_no);
            } else {
                text_recommend_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
                text_new_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
                text_24_article.setTextColor(getContext().getResources().getColor(R.color.tab_no_color_day));
                image_view_recommend_article.setBackgroundResource(R.drawable.tab_day_no);
                image_view_new_article.setBackgroundResource(R.drawable.tab_day_no);
                image_view_24_article.setBackgroundResource(R.drawable.tab_day_no);
            }
        }
    }

    /**
     * 初始化分页器
     */
    private void initPagerViewer() {
        // Starts the four children under the keys "featured", "latest", "day" and "attention".
        // Their decor views become pages 0 to 3 in that order, so this order fixes every position
        // mapping in the class.
        ArrayList<View> list = new ArrayList<View>();
        Intent intent = new Intent(getApplicationContext(), FeaturedArticleActivity.class);
        list.add(getView("featured", intent));
        Intent intentLatest = new Intent(getApplicationContext(), LatestArticleActivity.class);
        list.add(getView("latest", intentLatest));
        Intent intent2 = new Intent(getApplicationContext(), HotDayActivity.class);
        list.add(getView("day", intent2));
        Intent intent3 = new Intent(getApplicationContext(), AttentionActivity.class);
        list.add(getView("attention", intent3));

        featured_pager.setAdapter(new MyPagerAdapter(list));
        // Runs before the listener is attached, so selecting page 0 here does not call
        // onScreenSelected. onCreate calls resetTitle itself instead.
        featured_pager.setCurrentItem(0);
        featured_pager.setOnPageChangeListener(new MyOnPageChangeListener());
    }


    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            onScreenSelected(position);
        }
    }


    /**
     * 屏幕切换
     *
     * @param position
     */
    private void onScreenSelected(int position) {
        // Shows the right title area only on page 2 and hides the gender selector only on page 3.
        if (position == 2) {
            layout_title_right.setVisibility(View.VISIBLE);
        } else {
            layout_title_right.setVisibility(View.GONE);
        }

        if(position==3){
            check_gender_layout.setVisibility(View.GONE);
        }else{
            check_gender_layout.setVisibility(View.VISIBLE);
        }
        layout_recommend_article = (RelativeLayout) findViewById(R.id.layout_24_article);
        bitmapWidth = layout_recommend_article.getWidth();// 获取动画设置宽度
        Intent intent = new Intent(ACTION_PAGE_CHANGED);

        // Maps positions to page codes: 0 to 100, 1 to 101, 2 to 102, 3 to 104 and 4 to 103. Any
        // other position sends the broadcast with no EXTRA_PAGE_INDEX.
        if (position == 0) {
            intent.putExtra(EXTRA_PAGE_INDEX, 100);
        } else if (position == 1) {
            intent.putExtra(EXTRA_PAGE_INDEX, 101);
        } else if (position == 2) {
            intent.putExtra(EXTRA_PAGE_INDEX, 102);
        }else if (position == 3) {
            intent.putExtra(EXTRA_PAGE_INDEX, 104);
        } else if (position == 4) {
            intent.putExtra(EXTRA_PAGE_INDEX, 103);
        }
        sendBroadcast(intent);

        // Stored before the checks below, so onClickRefresh broadcasts the new position and
        // resetTitle highlights the new tab.
        currentPageIndex = position;
        if (currentPageIndex == 0) {
            // For each index, compares this screen's genderStatus with the static genderStatus of
            // the class named in that branch. A refresh is broadcast only when they differ; equal
            // values skip it.
            if(FeaturedArticleActivity.genderStatus!=genderStatus){
                onClickRefresh();
            }
        } else if (currentPageIndex == 1) {
            if(LatestArticleActivity.genderStatus!=genderStatus){
                onClickRefresh();
            }
        } else if (currentPageIndex == 2) {
            if(HotDayActivity.genderStatus!=genderStatus){
                onClickRefresh();
            }
        } else if (currentPageIndex == 3) {
            if(HotWeekActivity.genderStatus!=genderStatus){
                onClickRefresh();
            }
        } else if (currentPageIndex == 4) {
            if(HotMonthActivity.genderStatus!=genderStatus){
                onClickRefresh();
            }
        }

        resetTitle();
    }


    /**
     * 显示对应的activity
     */
    private View getView(String id, Intent intent) {
        // The id is the key under which the manager tracks the child. The page view is the root
        // view of the child's window.
        return manager.startActivity(id, intent).getDecorView();
    }


    public void loading() {
        // Uses INVISIBLE rather than GONE, so the refresh button keeps its layout space while the
        // spinner shows.
        loading_progressbar.setVisibility(View.VISIBLE);
        refresh_button.setVisibility(View.INVISIBLE);
        startRotateRefreshButton();
    }

    private void startRotateRefreshButton() {

        // Cancels any running spin first, so repeated start broadcasts restart the animation
        // instead of stacking.
        if (refresh_button.getAnimation() != null) {
            refresh_button.getAnimation().cancel();
        }

        // Spins a full 360 degrees around the button's centre, 1500 ms per turn with a linear
        // interpolator for constant speed. A repeat count of 100 means 101 turns, about 151.5
        // seconds, unless afterLoading cancels it first.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration((long) 1500);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        rotateAnimation.setRepeatCount(100);
        refresh_button.startAnimation(rotateAnimation);
    }

    public void afterLoading() {
        // The null check makes this safe to call when loading() never ran. Unlike loading(), the
        // spinner is hidden with INVISIBLE.
        if (refresh_button.getAnimation() != null) {
            refresh_button.getAnimation().cancel();
        }
        loading_progressbar.setVisibility(View.INVISIBLE);
        refresh_button.setVisibility(View.VISIBLE);
    }

    public void showGenderCheck(){
        // The dialog gets the current genderStatus. On select, the static value is updated and
        // ACTION_REFRESH_GENDER is broadcast for the current pager position. The selector button
        // is then repainted with the same 100/101 rule as resetNightMode. Cancelling changes
        // nothing.
        DialogUtils.showGenderSelection(getContext(),genderStatus, new GenderSelectionListener() {
            @Override
            public void onSelect(int gender) {
                genderStatus = gender;
                Intent intent = new Intent();
                intent.setAction(ACTION_REFRESH_GENDER);
                intent.putExtra(EXTRA_PAGE_INDEX, currentPageIndex);
                sendBroadcast(intent);

                if (isNightMode()) {
                    if (genderStatus == 100 || genderStatus == 101) {
                        check_gender_button.setBackgroundResource(R.drawable.check_after_night);
                    } else {
                        check_gender_button.setBackgroundResource(R.drawable.check_night);
                    }
                } else {
                    if (genderStatus == 100 || genderStatus == 101) {
                        check_gender_button.setBackgroundResource(R.drawable.check_after_day);
                    } else {
                        check_gender_button.setBackgroundResource(R.drawable.check_day);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

}
