/*
 * Drives the drift-bottle screen, where a user sends a bottle, fishes one up, and views, plays,
 * reports, drops or answers the bottle they received. Sending asks the server for permission and
 * then opens DriftbottleActivity for a result; a matching result plays a throw animation followed
 * by a chain of spray fades. Receiving is gated by a local count and a share flag, swings the aim
 * view while the request runs, and hands the parsed Bottle to doReceiveBottle, which fills the
 * card. The fields bottle, bottle_id, isPlaying, isReceiving and leftCount are shared between
 * click handlers, network callbacks, animation listeners and the repeating sound-wave runnable.
 * initAnimations runs before initViews in onCreate, and onDestroy stops the runnable and releases
 * the player.
 */
package secret.app.discover;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import io.rong.imkit.RCloudContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.IOException;

import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.driftbottle.DriftbottleActivity;
import secret.app.miyou.ConversationActivityForRongYun;
import secret.app.model.Bottle;
import secret.app.profile.ProfileActivity;
import secret.app.utils.SecretClient;
import secret.app.utils.ShareUtils;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.ui.DialogUtils;

/**
 * 漂流瓶主页
 * 
 */
public class BottleActivity extends DefaultActivity {

    /**
     * Shown whenever the bottle card (layout_drift_text) is hidden; every handler here toggles the
     * two views in opposite directions.
     */
    private View layout_back;

    /**
     * Static flag set true in onCreate and false in onDestroy, so other classes can tell whether
     * this screen is alive.
     */
    public static boolean isRunning = false;

    /**
     * Frames on this view are swapped every 300 ms by the soundWaveHandler loop in initViews.
     */
    ImageView image_view_sound_wave;

    /**
     * Faded in one after another by the sprayAlphaAnimation chain after a bottle has been sent.
     */
    private View image_view_spray1,image_view_spray2,image_view_spray3;
    /**
     * Throw animation that plays on the send button when DriftbottleActivity reports a sent
     * bottle.
     */
    private AnimationSet set;
    private AlphaAnimation sprayAlphaAnimation1,sprayAlphaAnimation2,sprayAlphaAnimation3;


    private ImageView image_view_bg;
    private ImageView image_view_button_bg;

    /**
     * Id of the bottle currently shown; onClickReplyDrift passes it to the conversation screen as
     * piaoId.
     */
    int bottle_id;

    private View image_view_send;
    private View image_view_receive;
    private View image_view_receive_aim;
    private View layout_spray;

    private ImageView image_view_image_text;
    private ImageView image_view_image_sound;
    /**
     * Used both as the request code and as the expected result code, so the send screen must
     * finish with result code 100 to trigger the throw animation.
     */
    public static final int REQUEST_CODE_SEND_BOTTLE = 100;
    /**
     * Preference key that shared() sets to true; onClickReceive refuses to fetch bottles until it
     * reads true.
     */
    public static final String TAG_SHARED_APP = "tag_shared_app_bottle";

    private View layout_text_and_image;
    private View layout_image_audio;



    /**
     * Swing animations for the aim view while a receive request is running; their listeners chain
     * them together in initAnimations.
     */
    private RotateAnimation rotate1, rotate2, rotate3, rotate4;
    private ImageView icon_back;

    private ImageView icon_setting;

    /**
     * Share handles passed to ShareUtils.showShareAppDialog; onActivityResult forwards results to
     * mTencent and ssoHandler so their flows can complete.
     */
    private IWeiboShareAPI weibo;

    private Tencent mTencent;

    private WeiboAuth mWeiboAuth;
    private SsoHandler ssoHandler;

    /**
     * Set only by doReceiveBottle and null until the first successful receive; the report, avatar,
     * audio, drop and reply handlers all read it.
     */
    Bottle bottle;
    /**
     * Stays at 1000 until the count request answers, and is decremented locally for each receive
     * attempt; receiving is blocked once it reaches exactly 0.
     */
    int leftCount = 1000;


    /**
     * Builds the SDK handles, marks the screen running, prepares the animations, starts the
     * asynchronous count request and only then wires the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottle);

        mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", getApplicationContext());

        // 获取微博的sdk并注册
        weibo = WeiboShareSDK.createWeiboAPI(getContext(), "YOUR_WEIBO_APP_KEY");
        // The auth object carries the redirect address and permission scope, and ssoHandler wraps
        // it for single sign-on during sharing.
        mWeiboAuth = new WeiboAuth(getContext(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write," +
                "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                "follow_app_official_microblog," +
                "invitation_write");

        ssoHandler = new SsoHandler(getContext(), mWeiboAuth);



        isRunning = true;
        initAnimations();
        // Failures are ignored, so leftCount keeps its starting value of 1000 and receiving stays
        // allowed.
        SecretClient.get_drift_bottle_count(getContext(),
                new SimpleJSONResponseHandler() {
                    @Override
                    public void success(JSONObject response) {
                        // optInt returns 0 when "residual" is missing, which blocks receiving; for
                        // example, a residual of 2 allows two receives, and the third shows the
                        // toast.
                        leftCount = response.optInt("residual");
                    }

                    @Override
                    public void networkFail() {
                    }

                    @Override
                    public void logicalFail(int errCode) {
                    }

                    @Override
                    public void onFinish() {
                    }
                });

        initViews();
    }

    @Override
    protected void resetNightMode(boolean isNightMode) {
        super.resetNightMode(isNightMode);


    }

    /**
     * Looks up every view, attaches the click handlers and starts the sound-wave loop; it must run
     * after setContentView, because findViewById depends on the inflated layout.
     */
    void initViews() {

        layout_image_audio = findViewById(R.id.layout_image_audio);

        image_view_image_text = (ImageView) findViewById(R.id.image_view_image_text);
        image_view_image_sound = (ImageView) findViewById(R.id.image_view_image_audio);

        layout_text_and_image = findViewById(R.id.layout_text_and_image);

        View layout_report = findViewById(R.id.layout_report);
        layout_report.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Confirmation dialog; the second listener is the cancel action and does nothing.
                DialogUtils.showAlertDialog(getContext(), getString(R.string.report_user_alert), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // waitingDialog comes from the base activity and is dismissed in onFinish,
                        // whatever the outcome.
                        waitingDialog.show();
                        SecretClient.reportUser(getContext(), bottle.user_id, "conversation", new SimpleJSONResponseHandler() {
                            @Override
                            public void success(JSONObject response) {
                                Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
                                // After a successful report, the card closes and the private
                                // conversation keyed by the sender's id string is removed.
                                layout_drift_text.setVisibility(View.GONE);
                                layout_back.setVisibility(View.VISIBLE);
                                // RongIM.getInstance() is null-checked before use, and the same
                                // check appears in onClickDropDrift.
                                if(RongIM.getInstance() != null) {
                                    RongIM.getInstance().removeConversation(getContext(), RongIMClient.ConversationType.PRIVATE, "" + bottle.user_id);
                                }
                            }
                            @Override
                            public void networkFail() {
                                Toast.makeText(getApplicationContext(), "举报失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void logicalFail(int errCode) {
                                Toast.makeText(getApplicationContext(), "举报失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFinish() {
                                waitingDialog.dismiss();
                            }
                        });
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        });

        image_view_sound_wave = (ImageView) findViewById(R.id.image_view_sound_wave);

        image_view_bg = (ImageView) findViewById(R.id.image_view_bg);
        image_view_button_bg = (ImageView) findViewById(R.id.image_view_button_bg);

        layout_back = findViewById(R.id.layout_back);
        icon_back = (ImageView) findViewById(R.id.icon_back);
        icon_setting = (ImageView) findViewById(R.id.icon_setting);


        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        icon_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottleSettingActivity.startInstance(getContext());
            }
        });

        sea2 = (ImageView) findViewById(R.id.sea2);
        sea1 = (ImageView) findViewById(R.id.sea1);

        image_view_spray1 = findViewById(R.id.image_view_spray1);
        image_view_spray2 = findViewById(R.id.image_view_spray2);
        image_view_spray3 = findViewById(R.id.image_view_spray3);

        image_view_send = findViewById(R.id.image_view_send);

        image_view_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handlers pass null because onClickSend and onClickReceive never read
                // their View argument.
                onClickSend(null);
            }
        });
        image_view_receive = findViewById(R.id.image_view_receive);
        image_view_receive_aim = findViewById(R.id.image_view_receive_aim);

        image_view_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickReceive(null);

            }
        });
        layout_spray = findViewById(R.id.layout_spray);

        // Hidden until a receive starts; onFinish hides it again.
        image_view_receive_aim.setVisibility(View.INVISIBLE);
        layout_drift_text = findViewById(R.id.layout_drift_text);

        image_view_avatar = (ImageView) findViewById(R.id.image_view_avatar);

        text_view_name = (TextView) findViewById(R.id.text_view_name);
        text_view_location = (TextView) findViewById(R.id.text_view_location);
        age_text = (TextView) findViewById(R.id.age_text);
        text_view_drift_text = (TextView) findViewById(R.id.text_view_drift_text);

        view_gender = (ImageView) findViewById(R.id.view_gender);
        layout_gender = (RelativeLayout) findViewById(R.id.Layout_gender);
        icon_close = findViewById(R.id.icon_close);
        icon_close.setOnClickListener(new View.OnClickListener() {

            // 关闭漂流瓶内容
            @Override
            public void onClick(View v) {
                layout_drift_text.setVisibility(View.GONE);
                layout_back.setVisibility(View.VISIBLE);
            }
        });
        // The screen opens with the card hidden and the back layout shown.
        layout_drift_text.setVisibility(View.GONE);
        layout_back.setVisibility(View.VISIBLE);

        image_view_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sender's profile using the fields of the bottle currently shown.
                startActivity(ProfileActivity.getIntent(getContext(), bottle.user_id,
                        bottle.login, bottle.avatar, bottle.gender, 1, ""));
            }
        });



        layout_audio = findViewById(R.id.layout_audio);
        layout_audio_content = findViewById(R.id.layout_audio_content);
        text_view_audio_duration = (TextView) findViewById(R.id.text_view_audio_duration);

        // A tap starts playback only when nothing is playing; each start releases the previous
        // MediaPlayer and builds a new one.
        layout_audio_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying == false) {
                    isPlaying = true;
                    try {
                        if (player != null) {
                            player.release();
                        }
                        player = new MediaPlayer();
                        // The audio source is the URI returned by bottle.getSound().
                        player.setDataSource(getContext(),
                                Uri.parse(bottle.getSound()));
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                Log.d("bottle_audio_debug", "prepared");
                                // Playback begins only in onPrepared, because prepareAsync returns
                                // before the player is ready.
                                player.start();
                            }
                        });
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                Log.d("bottle_audio_debug", "complete");
                                // Clearing the flag lets the wave loop fall back to its idle frame
                                // and lets the next tap replay the audio.
                                isPlaying = false;
                            }
                        });
                        player.prepareAsync();
                    } catch (IOException e) {
                        Log.d("bottle_audio_debug", "error: " + e.getMessage());
                        isPlaying = false;
                        e.printStackTrace();
                    }
                }
            }
        });

        // 播放时循环切换声波图片
        soundWaveHandler = new Handler();
        // Reposts itself every 300 ms until onDestroy removes all callbacks; while audio plays it
        // cycles through frames 0 to 3, and otherwise it shows frame 3.
        soundWaveHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(isPlaying) {
                    if(animIndex == 0) {
                        image_view_sound_wave.setImageResource(R.drawable.sound_wave0);
                    } else if(animIndex == 1) {
                        image_view_sound_wave.setImageResource(R.drawable.sound_wave1);
                    } else if(animIndex == 2) {
                        image_view_sound_wave.setImageResource(R.drawable.sound_wave2);
                    } else if(animIndex == 3) {
                        image_view_sound_wave.setImageResource(R.drawable.sound_wave3);
                    }
                    animIndex ++;

                    // The modulo wraps the index; for example, after showing sound_wave3 the index
                    // goes from 3 to 4, and 4 % 4 gives 0.
                    animIndex = animIndex % 4;
                } else {
                    image_view_sound_wave.setImageResource(R.drawable.sound_wave3);
                }
                soundWaveHandler.postDelayed(this, 300);
            }
        }, 300);

    }

    private MediaPlayer player;
    private Handler soundWaveHandler;
    /**
     * Shared by the audio tap handler, the completion listener, the wave loop, onPause, the back
     * key, drop and reply.
     */
    boolean isPlaying = false;
    int animIndex = 0;
    /**
     * The swing animations restart only while this is true; onFinish clears it, so the chain stops
     * after the current swing ends.
     */
    boolean isReceiving = false;
    /**
     * While the card is visible, Back stops any playing audio, closes the card and consumes the
     * event; otherwise the default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && layout_drift_text.getVisibility() == View.VISIBLE) {

            if(player != null) {
                if(player.isPlaying()) {
                    player.stop();
                    isPlaying = false;
                }
            }

            layout_back.setVisibility(View.VISIBLE);
            layout_drift_text.setVisibility(View.GONE);


            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private ImageView sea2;
    private ImageView sea1;
    private View layout_audio;
    private View layout_audio_content;
    private TextView text_view_audio_duration;


    /**
     * The player is reset rather than released, so the object survives until the next tap releases
     * it or onDestroy does.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(player != null) {
            player.reset();
            isPlaying = false;
        }
    }

    /**
     * Opens the send screen only when the permission request succeeds; on failure nothing happens
     * except dismissing the dialog in onFinish.
     */
    public void onClickSend(View v) {
        waitingDialog.show();
        SecretClient.get_drift_permission(getContext(),
                new secret.app.utils.SimpleJSONResponseHandler() {
                    @Override
                    public void success(JSONObject response) {
                        Intent intent = new Intent(getContext(), DriftbottleActivity.class);
                        // Passes has_toast as false to DriftbottleActivity, because this screen
                        // shows its own success toast at the end of the spray chain.
                        intent.putExtra("has_toast", false);
                        startActivityForResult(intent, REQUEST_CODE_SEND_BOTTLE);
                    }

                    @Override
                    public void networkFail() {

                    }

                    @Override
                    public void logicalFail(int errCode) {

                    }

                    @Override
                    public void onFinish() {
                        waitingDialog.dismiss();
                    }
                });
    }

    /**
     * Static helper that writes the share flag as true into the "secret_app" preferences; commit
     * writes synchronously.
     */
    public static void shared(Context mContext) {
        SharedPreferences mSharedPreference = mContext
                .getSharedPreferences("secret_app", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putBoolean(TAG_SHARED_APP, true);
        editor.commit();
    }

    // 捞漂流瓶
    public void onClickReceive(View v) {
        // The count check comes before the share check, so a user with no fetches left sees the
        // limit toast, not the share prompt.
        if(leftCount == 0) {
            showShortToast("你今天没有捞漂流瓶的权限了");
            return;
        }
        if (!mSharedPreferences.getBoolean(TAG_SHARED_APP, false)) {
            // The titles and listeners arrays run in parallel: the first entry is a message with
            // an empty listener, and the second opens the share dialog.
            String titles[] = {"该功能需要分享APP给好友后方能解锁", "点我分享"};
            View.OnClickListener[] listeners = {new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareUtils.showShareAppDialog(getContext(), mTencent, weibo, ssoHandler);
                }
            }};
            DialogUtils.showDialog(getContext(), titles, listeners);
            return;
        }


        // The decrement happens before the request, so a failed request still uses up one local
        // attempt.
        leftCount--;
        isReceiving = true;


        image_view_receive.setVisibility(View.INVISIBLE);

        image_view_receive_aim.startAnimation(rotate1);
        SecretClient.drag_for_drift_bottle(getContext(),
                new SimpleJSONResponseHandler() {
                    @Override
                    public void success(JSONObject response) {
                        // Gson maps the response JSON directly onto Bottle's fields.
                        Gson gson = new Gson();
                        Bottle bottle = gson.fromJson(response.toString(),
                                Bottle.class);
                        doReceiveBottle(bottle);
                    }

                    @Override
                    public void networkFail() {
                    }

                    @Override
                    public void logicalFail(int errCode) {
                    }

                    // onFinish runs after both success and failure, and restores the button and
                    // stops the swing in either case.
                    @Override
                    public void onFinish() {
                        image_view_receive_aim.clearAnimation();
                        image_view_receive.setVisibility(View.VISIBLE);
                        image_view_receive_aim.setVisibility(View.INVISIBLE);
                        isReceiving = false;
                    }
                });
    }

    /**
     * Forwards every result to the Tencent and Weibo SSO handlers first, so share and login flows
     * started from the share dialog can finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mTencent.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE_SEND_BOTTLE
                && resultCode == REQUEST_CODE_SEND_BOTTLE) {
            // The throw animation starts at once, and the spray chain begins 1500 ms later; with
            // three 1000 ms fades, the toast appears about 4.5 s after the result arrives.
            image_view_send.startAnimation(set);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    image_view_spray1.startAnimation(sprayAlphaAnimation1);
                }
            }, 1500);
        }
    }

    /**
     * All four rotations pivot on the view's top centre (x at half the width, y at 0). While
     * receiving, the chain runs rotate1 (0 to 15 degrees, 500 ms), then rotate2 (15 to -15, 1000
     * ms), then rotate4 (-15 to 15), then rotate2 again. rotate3 goes from -15 back to 0 and hands
     * over to rotate1.
     */
    void initAnimations() {

        rotate1 = new RotateAnimation(0, 15, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        rotate1.setDuration(500);
        rotate1.setInterpolator(new AccelerateDecelerateInterpolator());
        // fillAfter holds the end angle, so the next rotation starts from where this one stopped
        // without a jump.
        rotate1.setFillAfter(true);
        rotate2 = new RotateAnimation(15, -15, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        rotate2.setDuration(1000);
        rotate2.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate2.setFillAfter(true);

        rotate3 = new RotateAnimation(-15, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        rotate3.setDuration(500);
        rotate3.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate3.setFillAfter(true);
        rotate4 = new RotateAnimation(-15, 15, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        rotate4.setDuration(1000);
        rotate4.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate4.setFillAfter(true);

        rotate1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each listener checks isReceiving before starting the next swing, which is how
                // clearing the flag ends the loop.
                if(isReceiving)
                image_view_receive_aim.startAnimation(rotate2);
            }
        });
        rotate2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(isReceiving)
                image_view_receive_aim.startAnimation(rotate4);
            }
        });
        rotate3.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(isReceiving)
                image_view_receive_aim.startAnimation(rotate1);
            }
        });

        rotate4.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(isReceiving)
                image_view_receive_aim.startAnimation(rotate2);
            }
        });



        Animation animationR = AnimationUtils.loadAnimation(this, R.anim.anim_set);
        Animation animationS = AnimationUtils.loadAnimation(this, R.anim.anim_set);
        Animation animationT = AnimationUtils.loadAnimation(this,R.anim.chuck_bottle_translate);
        // Passing false to AnimationSet lets each child keep its own interpolator rather than
        // sharing the set's interpolator.
        set = new AnimationSet(false);
        set.addAnimation(animationR);
        set.addAnimation(animationS);
        set.addAnimation(animationT);
        set.setFillAfter(true);
        // Each fade runs from transparent to opaque in 1000 ms and starts the next spray when it
        // ends.
        sprayAlphaAnimation1 = new AlphaAnimation(0.0f,1.0f);
        sprayAlphaAnimation1.setDuration(1000);
        sprayAlphaAnimation1.setFillAfter(true);
        sprayAlphaAnimation1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                image_view_spray2.startAnimation(sprayAlphaAnimation2);
            }
        });

        sprayAlphaAnimation2 = new AlphaAnimation(0.0f,1.0f);
        sprayAlphaAnimation2.setDuration(1000);
        sprayAlphaAnimation2.setFillAfter(true);
        sprayAlphaAnimation2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                image_view_spray3.startAnimation(sprayAlphaAnimation3);
            }
        });

        sprayAlphaAnimation3 = new AlphaAnimation(0.0f,1.0f);
        sprayAlphaAnimation3.setDuration(1000);
        sprayAlphaAnimation3.setFillAfter(true);
        sprayAlphaAnimation3.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animations drops the held fillAfter state, so the sprays and the
                // send button return to their layout appearance before the toast shows.
                image_view_spray1.clearAnimation();
                image_view_spray2.clearAnimation();
                image_view_spray3.clearAnimation();
                image_view_send.clearAnimation();
                // 成功
                Toast.makeText(getContext(), getString(R.string.bottle_success),
                        Toast.LENGTH_SHORT).show();

            }
        });


        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {


            }
        });

        Animation fakeAnimationT = AnimationUtils.loadAnimation(this,R.anim.chuck_bottle_translate);
        fakeAnimationT.setDuration(0);
        fakeAnimationT.setFillAfter(true);
        fakeAnimationT.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {

            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {

            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {

            }
        });
    }


    private ImageView view_gender;
    private ImageView image_view_avatar;
    private RelativeLayout layout_gender;
    private TextView age_text;
    private TextView text_view_name;
    private TextView text_view_drift_text;
    private TextView text_view_location;
    private View icon_close;

    private View layout_drift_text;

    /**
     * Passing null to removeCallbacksAndMessages removes every pending post, which stops the 300
     * ms wave loop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundWaveHandler.removeCallbacksAndMessages(null);
        if(player != null) {
            player.release();
            player = null;
        }
        // Undoes the target id that doReceiveBottle sets for the sender.
        RCloudContext.getInstance().setCurrentTargetId(null);
        isRunning = false;
    }

    /**
     * Switches from the back layout to the card, records the bottle and its sender as the current
     * target, and fills in the text fields. The image loads into both image views, and the bottle
     * type then decides which layout is visible.
     */
    private void doReceiveBottle(Bottle bottle) {
        layout_back.setVisibility(View.GONE);
        RCloudContext.getInstance().setCurrentTargetId("" + bottle.user_id);
        this.bottle = bottle;
        layout_drift_text.setVisibility(View.VISIBLE);
        text_view_drift_text.setText(bottle.content);
        text_view_location.setText(bottle.getLocation());
        bottle_id = bottle.id;
        text_view_name.setText(bottle.login);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(bottle.image, image_view_image_sound);
        imageLoader.displayImage(bottle.image, image_view_image_text);

        // 101: 语音漂流瓶
        if(bottle.getType() == 101) {
            layout_audio.setVisibility(View.VISIBLE);
            text_view_drift_text.setVisibility(View.GONE);
            layout_text_and_image.setVisibility(View.GONE);
            if(bottle.image != null && bottle.image.length() > 0) {
                layout_image_audio.setVisibility(View.VISIBLE);
            } else {
                layout_image_audio.setVisibility(View.GONE);
            }

        } else {
            layout_audio.setVisibility(View.GONE);
            text_view_drift_text.setVisibility(View.VISIBLE);
            layout_text_and_image.setVisibility(View.VISIBLE);
            if(bottle.image != null && bottle.image.length() > 0) {
                image_view_image_text.setVisibility(View.VISIBLE);
            } else {
                image_view_image_text.setVisibility(View.GONE);
            }
        }
        // The duration is written for every type with an "s" suffix; for example, a duration of 12
        // becomes "12s".
        text_view_audio_duration.setText(bottle.duration + "s");
    }

    /**
     * Removes the sender's private conversation, closes the card and resets the player so the wave
     * loop returns to its idle frame.
     */
    public void onClickDropDrift(View v) {

        if(RongIM.getInstance() != null) {
            RongIM.getInstance().removeConversation(getContext(), RongIMClient.ConversationType.PRIVATE, "" + bottle.user_id);
        }
        layout_drift_text.setVisibility(View.GONE);
        layout_back.setVisibility(View.VISIBLE);

        if(player != null) {
            player.reset();
            isPlaying = false;
        }

    }

    /**
     * Opens a conversation with the sender, closes the card, sets the static isPiao and piaoId on
     * the conversation class, and stops any playback.
     */
    public void onClickReplyDrift(View v) {
        ConversationActivityForRongYun.startInstance(getContext(),
                100,
                bottle.login, bottle.login, bottle.user_id,
                bottle.birthday, bottle.gender, "", "",
                ConversationActivityForRongYun.MESSAGE_TYPE_NONE, "");
        layout_drift_text.setVisibility(View.GONE);
        layout_back.setVisibility(View.VISIBLE);
        ConversationActivityForRongYun.isPiao = true;
        ConversationActivityForRongYun.piaoId = bottle_id;

        if(player != null) {
            player.reset();
            isPlaying = false;
        }
    }
}
