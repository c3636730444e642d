/*
 * A screen with two swipeable pages in a MyViewPager. Page 0 shows SystemMessageActivity and page
 * 1 shows FriendListActivity, each started inside this activity by a LocalActivityManager whose
 * decor views become the pages. Two tab labels jump to their page when tapped, and a cursor image
 * slides between tab positions whenever the selected page changes. Day-mode styling is applied at
 * creation and again on an "action_night_mode_changed" broadcast, and text colours are reset on
 * every resume. onCreate must dispatch create to the manager before initViews starts the embedded
 * activities, and onDestroy unregisters the receiver and dispatches destroy.
 */
package secret.app.miyou;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.base.MyPagerAdapter;
import secret.app.settings.SettingActivity;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.MyViewPager;

/**
 * 小纸条界面
 */
public class MiyouActivity extends DefaultActivity {
    /**
     * Number of pages, matching the two views added in initPagerViewer.
     */
    private static final int PAGE_NUM = 2;
    /**
     * Left offset of the cursor in pixels. It is added to bitmapWidth to get the page-1 cursor
     * position.
     */
    private int bitmapOffset;
    private MyViewPager myTidingPager;
    private int bitmapWidth;
    /**
     * The page shown before the latest selection. It starts at 0 to match setCurrentItem(0) and
     * decides which way the cursor animates.
     */
    private int currentPageIndex;
    /**
     * Hosts the embedded page activities; it is created in onCreate.
     */
    LocalActivityManager manager = null;

    private ImageView cursor;
    MyPagerAdapter myPagerAdapter;
    TextView friend_text_view, message_text_view, textViewTitle;
    ImageButton button_setting;

    View layout_head, layout_pager_button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);

        // singleMode true keeps only one embedded activity resumed at a time. dispatchCreate
        // passes on the saved state and must run before initPagerViewer starts activities through
        // the manager.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
        initViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_night_mode_changed");
        // Registered here and unregistered in onDestroy, so it lives exactly as long as the
        // screen.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every return to the screen, so a colour change made elsewhere is applied when
        // the user comes back.
        resetTextColor();
    }
    /**
     * Only applies the day-mode look: white text and the day backgrounds. In night mode nothing is
     * changed here, so views keep whatever they already show.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ThemeSettingActivity.isNightMode(getContext())) {
                textViewTitle.setTextColor(Color.WHITE);
                friend_text_view.setTextColor(Color.WHITE);
                message_text_view.setTextColor(Color.WHITE);
                button_setting.setBackgroundResource(R.drawable.button_setting);
                layout_head.setBackgroundResource(R.drawable.head_background);
                layout_pager_button.setBackgroundResource(R.drawable.pager_button_bg);
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // The embedded pages end with this screen.
        manager.dispatchDestroy(isFinishing());
    }

    private void initViews() {
        layout_pager_button = findViewById(R.id.layout_pager_button);
        friend_text_view = (TextView) findViewById(R.id.friend_text_view);
        message_text_view = (TextView) findViewById(R.id.message_text_view);
        textViewTitle = (TextView) findViewById(R.id.title);
        layout_head = findViewById(R.id.layout_head);
        button_setting = (ImageButton) findViewById(R.id.button_setting);
        // Same day-mode styling as the receiver. In night mode the layout's own look stays.
        if (!ThemeSettingActivity.isNightMode(getContext())) {
            textViewTitle.setTextColor(Color.WHITE);
            friend_text_view.setTextColor(Color.WHITE);
            message_text_view.setTextColor(Color.WHITE);
            button_setting.setBackgroundResource(R.drawable.button_setting);
            layout_head.setBackgroundResource(R.drawable.head_background);
            layout_pager_button.setBackgroundResource(R.drawable.pager_button_bg);
        }
        friend_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls only when another page is showing, animating the move to page 0.
                if (myTidingPager.getCurrentItem() != 0) {
                    myTidingPager.setCurrentItem(0,true);
                }
            }
        });
        message_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myTidingPager.getCurrentItem() != 1) {
                    myTidingPager.setCurrentItem(1,true);
                }

            }
        });
        // initImageView must run first so bitmapWidth is set before initPagerViewer creates
        // MyOnPageChangeListener, which reads it into its field one at construction.
        initImageView();
        initPagerViewer();
    }

    //跳转至设置
    public void onSettingClicked(View view) {
        Intent intent = new Intent(this,SettingActivity.class);
        startActivity(intent);
    }

    /**
     * The order of the pagers list fixes the page indices: "message"/SystemMessageActivity is 0
     * and "comment"/FriendListActivity is 1. This matches the tab listeners and the cursor cases.
     */
    private void initPagerViewer() {
        ArrayList<View> pagers = new ArrayList<View>();
        Intent intent1 = new Intent(getApplicationContext(), SystemMessageActivity.class);
        View view1 = getView("message", intent1);
        pagers.add(view1);
        Intent intent2 = new Intent(getApplicationContext(), FriendListActivity.class);
        View view2 = getView("comment", intent2);
        pagers.add(view2);

        myTidingPager = (MyViewPager) findViewById(R.id.my_tiding_pager);
        myPagerAdapter = new MyPagerAdapter(pagers);
        myTidingPager.setAdapter(myPagerAdapter);
        myTidingPager.setCurrentItem(0);
        myTidingPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Starts the activity under the given id in the manager and returns its window's decor view
     * for use as a pager page.
     */
    private View getView(String id, Intent intent) {
        return manager.startActivity(id, intent).getDecorView();
    }

    /**
     * Reads the screen width in pixels from the default display.
     */
    private void initImageView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // The two tabs share the width equally, so the cursor moves half a screen per page.
        bitmapWidth = screenW / 2;
        // ImageView初始化
        cursor = (ImageView) findViewById(R.id.cursor);
    }

    /**
     * one is computed once, when the listener is created, from the values at that moment. For a
     * 1080-pixel-wide screen with offset 0, one is 540.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
        int one = bitmapOffset + bitmapWidth;

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
        /**
         * Animates only between the two known pages. Going from 1 to 0 slides the cursor from one
         * back to 0, and going from 0 to 1 slides it from bitmapOffset to one. setFillAfter keeps
         * the cursor at its end position after the 300 ms run; without it the cursor would jump
         * back to its layout position.
         */
        @Override
        public void onPageSelected(int arg0) {
            Animation animation = null;
            switch (arg0) {
                case 0:
                    if (currentPageIndex == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (currentPageIndex == 0) {
                        animation = new TranslateAnimation(bitmapOffset, one, 0, 0);
                    }
                    break;
                default:
                    break;
            }
            // Updated before the animation starts so the next selection compares against this
            // page.
            currentPageIndex = arg0;
            if (animation != null){
                animation.setFillAfter(true);
                animation.setDuration(300);
                cursor.startAnimation(animation);
            }
        }
    }
    /**
     * Passes the three labels to SystemUtils.resetTextColor with white as each one's colour; array
     * positions pair each view with its colour.
     */
    private void resetTextColor() {
        TextView[] changeColorTextViews = new TextView[]{
                textViewTitle,
                friend_text_view,
                message_text_view,
        };
        int[] oldColors = new int[]{
                (Color.WHITE),
                (Color.WHITE),
                (Color.WHITE),
        };
        SystemUtils.resetTextColor(this, changeColorTextViews, oldColors);
    }
}
