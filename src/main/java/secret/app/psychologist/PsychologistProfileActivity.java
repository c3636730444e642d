/*
 * Shows one psychologist's profile. onCreate reads a Psychologist from the launching intent, binds
 * the layout's views, asks the server for the latest profile and fills the views. The psychologist
 * field is shared state: resetData draws whatever it holds at that moment, and the request's
 * success callback replaces it with the parsed server copy and redraws. initView must run before
 * resetData, because resetData writes into the views that initView looks up. Click handlers close
 * the screen, expand or collapse the description, and open PsychologistArticlesActivity for this
 * psychologist's user id.
 */
package secret.app.psychologist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.model.Psychologist;
import secret.app.utils.DataUtil;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.ui.CircleImageView;

public class PsychologistProfileActivity extends DefaultActivity{


    /**
     * Intent extra key under which callers pass a Serializable Psychologist; onCreate reads it
     * once.
     */
    public final static String EXTRA_PSYCHOLOGIST="extra_posychologist";

    /**
     * Psychologist profile
     */
    RelativeLayout psy_profile_layout,psy_profile_top_layout,layout_back_psy_profile,
            psy_info_layout,psy_avatar_layout,psy_nickname_age_layout,Layout_gender,psy_level_layout,
            psy_abstract_profile_layout,help_layout_psy,prise_layout_psy,
            psy_take_help_layout, psy_fold_layout, psy_fold_has_layout;
    LinearLayout psy_count_layout;
    ImageButton return_back_psy_profile;
    CircleImageView image_psy_avatar;
    TextView text_psy_abstract_profile,title,text_nickname,age_text,text_level_psy,
            help_text,help_text_count,prise_text,prise_text_count,psy_take_help_text;
    ImageView view_gender,image_help,image_prise,psy_take_help_more,image_fold,image_fold_has;
    View  view_top,view_01,view_02,view_03,view_04,view_05;
    /**
     * Profile being shown. It starts as the intent's copy or a placeholder, and each successful
     * server response replaces it whole.
     */
    Psychologist psychologist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psy_profile);
        psychologist = (Psychologist)getIntent().getSerializableExtra(EXTRA_PSYCHOLOGIST);
        // Without the extra, a blank Psychologist with user_id 0 keeps later code from
        // dereferencing null, and the server request is then made for id 0.
        if(psychologist == null){
            psychologist = new Psychologist();
            psychologist.user_id=0;
        }
        // Views are bound first because resetData and the request callback both write into them.
        initView();
        reloadNetData();
        // Fills the views from the intent's copy straight away; the response callback calls
        // resetData again with the server data.
        resetData();
    }

    public void initView(){
        // Night-mode flag from the base class's shared preferences, default false. Only the day
        // branch below restyles views, so when the flag is set the layout's own resources stay.
        boolean result = mSharedPreferences.getBoolean("tag_is_night_mode",false);
        psy_profile_layout = (RelativeLayout)findViewById(R.id.psy_profile_layout);
        psy_profile_top_layout = (RelativeLayout)findViewById(R.id.psy_profile_top_layout);
        layout_back_psy_profile = (RelativeLayout)findViewById(R.id.layout_back_psy_profile);
        return_back_psy_profile = (ImageButton)findViewById(R.id.return_back_psy_profile);
        text_psy_abstract_profile = (TextView)findViewById(R.id.text_psy_abstract_profile);
        title = (TextView)findViewById(R.id.title);
        view_top = findViewById(R.id.view_top);

        psy_info_layout = (RelativeLayout)findViewById(R.id.psy_info_layout);
        psy_avatar_layout = (RelativeLayout)findViewById(R.id.psy_avatar_layout);
        image_psy_avatar = (CircleImageView)findViewById(R.id.image_psy_avatar);
        psy_nickname_age_layout = (RelativeLayout)findViewById(R.id.psy_nickname_age_layout);
        text_nickname = (TextView)findViewById(R.id.text_nickname);
        Layout_gender = (RelativeLayout)findViewById(R.id.Layout_gender);
        view_gender = (ImageView)findViewById(R.id.view_gender);
        age_text = (TextView)findViewById(R.id.age_text);
        psy_level_layout = (RelativeLayout)findViewById(R.id.psy_level_layout);
        text_level_psy = (TextView)findViewById(R.id.text_level_psy);

        psy_abstract_profile_layout = (RelativeLayout)findViewById(R.id.psy_abstract_profile_layout);

        view_01= findViewById(R.id.view_01);
        view_02= findViewById(R.id.view_02);
        view_03= findViewById(R.id.view_03);
        view_04= findViewById(R.id.view_04);
        view_05= findViewById(R.id.view_05);

        psy_count_layout=(LinearLayout)findViewById(R.id.psy_count_layout);
        help_layout_psy=(RelativeLayout)findViewById(R.id.help_layout_psy);
        image_help=(ImageView)findViewById(R.id.image_help);
        help_text=(TextView)findViewById(R.id.help_text);
        help_text_count=(TextView)findViewById(R.id.help_text_count);
        prise_layout_psy=(RelativeLayout)findViewById(R.id.prise_layout_psy);
        image_prise=(ImageView)findViewById(R.id.image_prise);
        prise_text=(TextView)findViewById(R.id.prise_text);
        prise_text_count=(TextView)findViewById(R.id.prise_text_count);

        psy_take_help_layout=(RelativeLayout)findViewById(R.id.psy_take_help_layout);
        psy_take_help_text=(TextView)findViewById(R.id.psy_take_help_text);
        psy_take_help_more=(ImageView)findViewById(R.id.psy_take_help_more);

        psy_fold_layout=(RelativeLayout)findViewById(R.id.psy_fold_layout);
        psy_fold_has_layout=(RelativeLayout)findViewById(R.id.psy_fold_has_layout);
        image_fold=(ImageView)findViewById(R.id.image_fold);
        image_fold_has=(ImageView)findViewById(R.id.image_fold_has);

        // Day mode swaps backgrounds, icons and text colours for their day variants, including the
        // five numbered dividers and the top divider.
        if(!result) {
            psy_profile_layout.setBackgroundResource(R.drawable.bg_day);
            psy_profile_top_layout.setBackgroundResource(R.drawable.head_background_day);
            return_back_psy_profile.setBackgroundResource(R.drawable.back_day);
            title.setTextColor(getResources().getColor(R.color.comment_title_bg_day));

            psy_info_layout.setBackgroundResource(R.drawable.article_row_bg_day);
            image_psy_avatar.setBackgroundResource(R.drawable.avatar_day);
            text_nickname.setTextColor(getResources().getColor(R.color.psy_name_day));
            text_level_psy.setTextColor(getResources().getColor(R.color.psy_level_day));
            text_psy_abstract_profile.setTextColor(getResources().getColor(R.color.psy_abstract_day));

            image_fold.setImageResource(R.drawable.psy_fold_day);
            image_fold_has.setImageResource(R.drawable.psy_fold_yes_day);
            psy_count_layout.setBackgroundResource(R.drawable.article_row_bg_day);
            image_help.setImageResource(R.drawable.psy_help_day);
            help_text.setTextColor(getResources().getColor(R.color.psy_name_day));
            help_text_count.setTextColor(getResources().getColor(R.color.psy_name_day));
            image_prise.setImageResource(R.drawable.psy_prise_day);
            prise_text.setTextColor(getResources().getColor(R.color.psy_name_day));
            prise_text_count.setTextColor(getResources().getColor(R.color.psy_name_day));
            psy_take_help_layout.setBackgroundResource(R.drawable.article_row_bg_day);
            psy_take_help_text.setTextColor(getResources().getColor(R.color.psy_name_day));
            psy_take_help_more.setBackgroundResource(R.drawable.more_day);

            view_01.setBackgroundColor(getResources().getColor(R.color.cut_line_day));
            view_02.setBackgroundColor(getResources().getColor(R.color.cut_line_day));
            view_03.setBackgroundColor(getResources().getColor(R.color.cut_line_day));
            view_04.setBackgroundColor(getResources().getColor(R.color.cut_line_day));
            view_05.setBackgroundColor(getResources().getColor(R.color.cut_line_day));
            view_top.setBackgroundColor(getResources().getColor(R.color.cut_line_day));

        }

        layout_back_psy_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Expand: hide the fold button, show the unfold one and raise the description's line cap
        // to 1000. The next handler reverses this and sets a 2-line cap.
        psy_fold_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            psy_fold_layout.setVisibility(View.GONE);
            psy_fold_has_layout.setVisibility(View.VISIBLE);
            text_psy_abstract_profile.setMaxLines(1000);
            }
        });

        psy_fold_has_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                psy_fold_layout.setVisibility(View.VISIBLE);
                psy_fold_has_layout.setVisibility(View.GONE);
                text_psy_abstract_profile.setMaxLines(2);
            }
        });

        psy_take_help_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the psychologist held at click time, so after a server reload it passes the
                // reloaded user_id under the literal key "extra_uid".
                Intent intent = new Intent(getContext(),PsychologistArticlesActivity.class);
                intent.putExtra("extra_uid",psychologist.user_id);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a launch intent without the EXTRA_PSYCHOLOGIST extra, so a screen opened this way
     * starts from the user_id 0 placeholder.
     */
    public static Intent getIntent(Context context){
        Intent intent = new Intent(context,PsychologistProfileActivity.class);
        return intent;
    }

    /**
     * Copies fields of the current psychologist into the views; the avatar helper also receives
     * the user_id.
     */
    void resetData(){
        DataUtil.setImageViewAvatar(getContext(),image_psy_avatar,psychologist.avatar, psychologist.user_id);
        text_nickname.setText(psychologist.name);
        text_level_psy.setText(psychologist.qualification);
        text_psy_abstract_profile.setText(psychologist.desc);
        // Concatenation turns the count into text, so the CharSequence overload of setText is
        // chosen rather than the int resource-id one.
        help_text_count.setText(psychologist.helpd+"");
        prise_text_count.setText(psychologist.comment_vote_count+"");
    }


    void reloadNetData() {
        // Requests the profile for the current user_id. On success the JSON is logged, Gson parses
        // it into a new Psychologist that replaces the field, and the views are redrawn. Network
        // and logical failures do nothing, so the intent's data stays on screen.
        SecretClient.doctor_profile(getContext(),psychologist.user_id,new SimpleJSONResponseHandler() {
            @Override
            public void success(JSONObject object) {
                LogD(object.toString());
                Gson gson = new Gson();
                // The whole object is replaced, so fields missing from the response hold whatever
                // Gson leaves in a fresh Psychologist, not the intent's values.
                psychologist = gson.fromJson(object.toString(),Psychologist.class);
                resetData();
            }

            @Override
            public void networkFail() {

            }

            @Override
            public void logicalFail(int err_code) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

}
