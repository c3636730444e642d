/*
 * Runs the launch screen. It settles the content-language preference and chooses between a
 * first-run and a regular layout. A zero-delay posted task then sets up image loading, screen
 * size, push messaging and, for some users, an automatic login. Returning users, and first-time
 * users whose device language is not Chinese, are logged in and forwarded to MainActivity after
 * _splashTime; first-time Chinese users stay until they tap the first-run layout. The posted task
 * clears the stored first-time flag, so later launches take the regular path. Static helpers keep
 * the login result in memory and in the "secret_app" preferences.
 */
package secret.app.instruction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.instruction.login.LoginInstance;
import secret.app.instruction.login.OnLoginStatusChangedListener;
import secret.app.utils.Contants;
import secret.app.utils.SharePreferenceUtils;
import secret.app.utils.SystemUtils;

public class InstructionActivity extends DefaultActivity {


    public static final String TAG_IS_NEED_TO_SHOW_BG_SETTING = "tag_is_need_to_show_bg_setting";
    public static final String TAG_IS_FIRST_TIME = "tag_is_first_time3";
    public static final String EXTRA_FROM_UMEGN ="tag_from_umeng";
    /**************************************
     * 判断是否来自 360
     **************************************/
    public static final boolean is360Visibile =  false ;
	/**
	 * Login result codes stored under TAG_LOGIN_STATUS; 105 (trying) is also the default when
	 * nothing has been saved.
	 */
	public static int STATUS_SUCCEED         = 102 ;
	public static int STATUS_NOT_REGISTERED  = 103;
	public static int STATUS_FAILED          = 104 ;
	public static int STATUS_TRYING          = 105;
	public static int STATUS_NOT_INPUT_PASSWORD = 106;
	public static final String TAG_LOGIN_STATUS = "tag_login_status";
	/**
	 * In-memory copy of the login result; -1 means it has not been set in this process, so
	 * getLoginStatus falls back to preferences.
	 */
	public static int LOGIN_STATUS = -1;
	ImageView image_view_splash_screen;
	ImageView image_view_splash_screen1;
	View loading;
	View hint;
	View layoutFirstTime;
	View layoutNotFirstTime;
	private SsoHandler ssoHandler;

	// sina weibo
	private IWeiboShareAPI weibo;

	protected boolean _active = true;
    protected int _splashTime = 1000; // time to display the splash screen in ms
    boolean isFirstTime = false ;
    LoginInstance loginInstance = null;
    private int oldPage = 0;
    private int currentPage = 0;
    private int tryTimes = 0;
    

    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_instruction);

        // 同步评论回复
        FeedbackAgent agent = new FeedbackAgent(getContext());
        agent.sync();



        // Seeds the content language only when none is stored. The device language is lowercased,
        // and traditional Chinese is mapped to simplified, so "zh-Hants" is stored as "zh-hans".
        if(SharePreferenceUtils.getSharePreferencesValue(getContext(),"CONTENT_LANGUAGE_TAG", "CONTENT_LANGUAGE").equals("")){
            String content_language = SystemUtils.getLocalLanguage(getContext());
            if(content_language.toLowerCase().equals("zh-hants"))
            {
                content_language = "zh-hans";
            }
            SharePreferenceUtils.setSharePreferencesValue(getContext(), "CONTENT_LANGUAGE_TAG", "CONTENT_LANGUAGE", content_language.toLowerCase());
        }
        // A device language of exactly "zh-hans" overrides whatever was stored, on every launch.
        if(SystemUtils.getLocalLanguage(getContext()).equals("zh-hans"))
        {
            SharePreferenceUtils.setSharePreferencesValue(getContext(), "CONTENT_LANGUAGE_TAG", "CONTENT_LANGUAGE", "zh-hans");
        }

        loginInstance = LoginInstance.getInstance();

        // Read before initViews and initOther, which both decide on it; the deferred task below
        // clears the stored flag, so only the very first run sees true.
        isFirstTime = mSharedPreferences.getBoolean(TAG_IS_FIRST_TIME, true);
        initViews();
        Handler delayHandler = new Handler();

        // A zero delay still queues the task on this thread's message loop, so it runs after
        // onCreate returns and the chosen layout has been set up.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	initOther();
            	

                // ImageLoaderConfiguration
                DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisc(true)
                        .cacheInMemory(true)
                        .build();

                ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                        getApplicationContext())
                        .defaultDisplayImageOptions(defaultOptions);

                // Images default to RGB_565 bitmaps, exact scaling and memory plus disc caching;
                // this global init must happen before ImageLoader.getInstance() is used to display
                // anything.
                ImageLoader.getInstance().init(config.build());

            	// The screen size is stored in static fields of Contants.
            	Contants.SCREEN_WIDTH = InstructionActivity.this.getWindowManager().getDefaultDisplay().getWidth();
            	Contants.SCREEN_HEIGHT = InstructionActivity.this.getWindowManager().getDefaultDisplay().getHeight();
            		
                // commit() writes synchronously before continuing.
                editor.putBoolean(TAG_IS_FIRST_TIME, false);
                editor.commit();

				/***************************************
                 *  umeng
                 **************************************/
				initUmengMessage();
            }
        }, 0);
    }


    private void initUmengMessage() {
		// Push is enabled or disabled from the "is_notification_enabled" preference, which
		// defaults to enabled.
		final PushAgent mPushAgent = PushAgent.getInstance(this);

        if(mSharedPreferences.getBoolean("is_notification_enabled", true)){
            Log.d("new_message","notification enabled");
            mPushAgent.enable();
        }else{
            Log.d("new_message","notification disabled");
            mPushAgent.disable();
        }

		// Tag changes run on a new thread, off the UI thread. Each add and delete has its own try,
		// so one failure does not skip the other. Chinese devices end up tagged "chinese" without
		// "english", and all others the reverse.
		Thread mThread = new Thread(new Runnable(){

			@Override
			public void run() {
				// add tag
				if(SystemUtils.isChineseLanguage(getContext()))
				{
					try{
						mPushAgent.getTagManager().add("chinese");
					}catch(Exception e)
					{
						e.printStackTrace();
					}

					try{
						mPushAgent.getTagManager().delete("english");
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					try{
						mPushAgent.getTagManager().add("english");
					}catch(Exception e)
					{
						e.printStackTrace();
					}

					try{
						mPushAgent.getTagManager().delete("chinese");
					}catch(Exception e)
					{
						e.printStackTrace();
					}

				}
			}

		});

		mThread.start();
	}


    private void openMainActivity(){
    	 Intent main_i = new Intent(InstructionActivity.this,MainActivity.class);
    	 Bundle bundle_status = new Bundle();

    	/************************************************
    	 * 如果点击了通知栏的推送 通知，则传递相关状态
    	 ***********************************************/
		main_i.putExtra(EXTRA_FROM_UMEGN, getIntent().getBooleanExtra(EXTRA_FROM_UMEGN, false));


		bundle_status.putString("LoginStatus", "login");
    	main_i.putExtra("LoginStatus",bundle_status);
    	InstructionActivity.this.startActivity(main_i);

    	InstructionActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
        // finish() removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        InstructionActivity.this.finish();
    }
    
    
    private void initOther() {
        // Only first-time users on a Chinese-language device skip this branch; they go through the
        // first-run layout's click handler instead. The login result is ignored here: the listener
        // is empty, and the switch to MainActivity happens after _splashTime (1000 ms) either way.
        if( !isFirstTime || !SystemUtils.isChineseLanguage(this)){

        	  loginInstance.login(this, new OnLoginStatusChangedListener() {
				
				@Override
				public void onSucceed() {
					
				}
				
				@Override
				public void onFailed() {
					
				}
				
				@Override
				public void notRegistered() {
					
				}
			});
    	      Handler handler = new Handler();
    	      Runnable runnable = new Runnable() {
    	    	  @Override
    	    	  public void run() {
    	    		  // Same hand-off as openMainActivity, except the push-notification extra is
    	    		  // not forwarded.
    	    		  Intent main_i = new Intent(InstructionActivity.this,MainActivity.class);
    	    		  Bundle bundle_status = new Bundle();
    	    		  bundle_status.putString("LoginStatus", "login");
    	    		  main_i.putExtra("LoginStatus",bundle_status);
    	    		  InstructionActivity.this.startActivity(main_i);

    	    		  InstructionActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
    	    		  InstructionActivity.this.finish();
    	    	  }
    	      };
    	      handler.postDelayed(runnable,_splashTime);
        }

    }
    

    
 

    /***
     * init all the view
     */
    private void initViews() {
        loading = findViewById(R.id.loading);
        hint = findViewById(R.id.hint);
        layoutNotFirstTime = findViewById(R.id.not_first_time);
        layoutFirstTime = findViewById(R.id.first_time);
        String content_language = SharePreferenceUtils.getSharePreferencesValue(InstructionActivity.this, "CONTENT_LANGUAGE_TAG", "CONTENT_LANGUAGE");

		image_view_splash_screen = (ImageView) findViewById(R.id.image_view_splash_screen);
		image_view_splash_screen1 = (ImageView) findViewById(R.id.image_view_splash_screen1);

        // The first-run layout needs both the first-time flag and a stored content language of
        // "zh-hans"; every other case shows the regular layout.
        if(isFirstTime && content_language.equals("zh-hans")){
            layoutFirstTime.setVisibility(View.VISIBLE);
            layoutNotFirstTime.setVisibility(View.GONE);
        }else{
            layoutFirstTime.setVisibility(View.GONE);
            layoutNotFirstTime.setVisibility(View.VISIBLE);
        }






        // These locals shadow the hint and loading fields and look up the same views again, typed
        // for use in the click handler.
        final TextView hint = (TextView) findViewById(R.id.hint);
        final LinearLayout loading = (LinearLayout) findViewById(R.id.loading);

        layoutFirstTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hint.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);

				// login
				loginInstance.login(InstructionActivity.this, new OnLoginStatusChangedListener() {

					// A successful login is announced with the "action_login_over" broadcast;
					// failure and not-registered are ignored.
					@Override
					public void onSucceed() {
						Intent intent = new Intent("action_login_over");
						sendBroadcast(intent);
					}

					@Override
					public void onFailed() {

					}

					@Override
					public void notRegistered() {

					}
				});


                // MainActivity opens right away, without waiting for the login callback.
                openMainActivity();

            }
        });







    }

    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Uses the in-memory status when it is set, and otherwise the stored one (default 105). A
     * success (102) is downgraded to 106 when a user name exists but the password is empty; with
     * an empty user name, 102 is returned unchanged.
     */
    public static int getLoginStatus(Context context) {
        int loginStatus;
        if(LOGIN_STATUS == -1)
        {
            SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE) ;
            loginStatus = mSharedPreferences.getInt(TAG_LOGIN_STATUS, STATUS_TRYING);
        }
        else
        {
            loginStatus = LOGIN_STATUS;
        }
        //如果登陆成功 但用户名不为空 密码为空
        if(loginStatus == STATUS_SUCCEED)
        {
            if(SecretApp.getUserName(context).length()>0)
            {
                if(SecretApp.getPassword(context).length() == 0) loginStatus = STATUS_NOT_INPUT_PASSWORD;
            }
        }
        return loginStatus;
    }


    /**
     * 记录登陆结果
     * @param context
     * @param status
     */
    public static void setLoginStatus(Context context, int status) {
        // Updates the in-memory copy first so getLoginStatus sees it without reading preferences,
        // then persists it synchronously with commit().
        LOGIN_STATUS = status;
        SharedPreferences mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE) ;
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putInt(TAG_LOGIN_STATUS, status);
        editor.commit();
    }



}
