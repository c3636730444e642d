/*
 * Turns the activity's list of Profile entries into rows showing comment type, title, content,
 * score and avatar. Day colours are applied unless the night-mode flag in the "secret_app"
 * preferences is set. Tapping a row puts a new Article carrying the entry's article id into
 * SecretApp.currentSecret, then opens SpecificArticleActivity for result with request code 101,
 * passing the comment id and the source tag from getFromTag.
 */
package secret.app.featured;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.SpecificArticleActivity;
import secret.app.base.DefaultActivity;
import secret.app.model.Article;
import secret.app.model.Profile;

public class AttentionAnswerAdapter extends BaseAdapter {
    DefaultActivity context;
    /**
     * This is the same list object the activity fills, so getCount reflects the activity's changes
     * once notifyDataSetChanged is called.
     */
    private List<Profile> data;
    /**
     * These view fields are overwritten on each getView call and point only at the most recently
     * built row. Each row's click listener uses its own captured profile_item instead.
     */
    LinearLayout attention_adapter_layout;
    SimpleDraweeView image_attention_avatar;
    TextView text_type;
    TextView text_title;
    TextView text_content;
    TextView text_content_score;
    RelativeLayout layout_profile_answer;
    RelativeLayout layout_content_score;
    View view_cut;
    View view_cut_01;
    SharedPreferences mSharedPreferences;

    public AttentionAnswerAdapter(DefaultActivity context, List<Profile> data) {
        super();
        this.context = context;
        this.data = data;
        mSharedPreferences = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
    }

    public DefaultActivity getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot rather than a particular entry
        // after a reload.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each row is built
        // from scratch.
        View view = inflater.inflate(R.layout.list_item_attention_answer, null);
        attention_adapter_layout = (LinearLayout) view.findViewById(R.id.attention_adapter_layout);
        layout_profile_answer = (RelativeLayout) view.findViewById(R.id.layout_profile_answer);
        layout_content_score = (RelativeLayout) view.findViewById(R.id.layout_content_score);
        text_type = (TextView) view.findViewById(R.id.text_type);
        image_attention_avatar = (SimpleDraweeView) view.findViewById(R.id.image_attention_avatar);
        text_title = (TextView) view.findViewById(R.id.text_title);
        text_content = (TextView) view.findViewById(R.id.text_content);
        text_content_score = (TextView) view.findViewById(R.id.text_content_score);
        view_cut = view.findViewById(R.id.view_cut);
        view_cut_01 = view.findViewById(R.id.view_cut_01);
        // The flag is read for each row, so a changed preference applies to rows built afterwards.
        // In night mode only the outer background is set, and the other views keep their layout
        // defaults.
        boolean is_night_mode = mSharedPreferences.getBoolean("tag_is_night_mode", false);
        if (is_night_mode) {
            attention_adapter_layout.setBackgroundResource(R.drawable.bg);
        } else {
            attention_adapter_layout.setBackgroundResource(R.drawable.bg_day);
            layout_profile_answer.setBackgroundResource(R.drawable.article_row_bg_day);
            text_type.setTextColor(getContext().getResources().getColor(R.color.comment_type_attention_day));
            text_title.setTextColor(getContext().getResources().getColor(R.color.profile_title_day));
            text_content.setTextColor(getContext().getResources().getColor(R.color.profile_content_day));
            text_content_score.setTextColor(getContext().getResources().getColor(R.color.profile_item_score_day));
            layout_content_score.setBackgroundResource(R.drawable.button_score_day);
            view_cut.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
            view_cut_01.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
        }

        final Profile profile_item = (Profile) getItem(position);

        // Avatars that are null or don't start with "http" are skipped, leaving the view's default
        // image.
        if (profile_item.avatar != null && profile_item.avatar.startsWith("http")) {
            Uri myUri = Uri.parse(profile_item.avatar);
            image_attention_avatar.setImageURI(myUri);
        }

        // trim is called on comment_type, desc and comment_content, so each of these must be
        // non-null for the row to build.
        text_type.setText(profile_item.comment_type.trim());
        text_title.setText(profile_item.desc.trim());
        text_content.setText(profile_item.comment_content.trim());
        text_content_score.setText(profile_item.score);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The article id is passed through the static SecretApp.currentSecret rather than
                // the intent, so it is set before the activity starts.
                SecretApp.currentSecret = new Article();
                SecretApp.currentSecret.id = profile_item.article_id;
                Intent comment_i = new Intent(context, SpecificArticleActivity.class);
                comment_i.putExtra("extra_from", getFromTag());
                comment_i.putExtra("is_launch_from_message", true);
                comment_i.putExtra(SpecificArticleActivity.EXTRA_COMMENT_ID, profile_item.comment_id);
                context.startActivityForResult(comment_i, 101);
            }
        });
        return view;
    }

    /**
     * Sent as the extra_from value of each row tap.
     */
    public String getFromTag() {
        return "hot_attention_comment";
    }
}
