/*
 * Header view for a pull-to-refresh list. It shows an arrow, prompt texts, a progress spinner and
 * an update-time line. The owner calls the state methods as the gesture moves: pullToRefresh and
 * releaseToRefresh flip the arrow with a 180° rotation, refreshing swaps the arrow for the
 * spinner, and reset or disappear return to idle or blank. Each state method sets the visibility
 * of the views it touches. resetNightMode and setTextColor recolour the texts.
 */
package secret.app.utils.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import secret.app.R;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.SystemUtils;

public class HeadLoadingLayout extends FrameLayout{
    Context context;
    private final TextView headerPullToRefreshText;
    private final ImageView headerImage;
    private final ProgressBar headerProgress;
    private final TextView headerReleaseToRefreshText;
    private final TextView text_view_loading; //正在刷新
    public TextView textViewUpdateTime;

    /**
     * When false, the state methods leave the update-time view's visibility alone. They never hide
     * it; they only set it VISIBLE while this is true.
     */
    public boolean hasUpdateTime = true;

    private final Animation rotateAnimation;
    private final Animation resetRotateAnimation;

    private String releaseLabel;
    private String pullLabel;
    private String refreshingLabel;

    /**
     * In milliseconds, shared by both arrow rotations.
     */
    static final int DEFAULT_ROTATION_ANIMATION_DURATION = 200;

    public HeadLoadingLayout(Context context, int mode, String releaseLabel, String pullLabel ,String refreshingLabel) {
        super(context);

        this.context = context;

        // Passing this as root attaches the inflated layout into this FrameLayout. The return
        // value is this view, which is why the lookups below find the children.
        ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.pull_to_refresh_header, this);
        headerPullToRefreshText = (TextView) header
                .findViewById(R.id.pull_to_refresh_text);
        headerImage = (ImageView) header
                .findViewById(R.id.pull_to_refresh_image);
        headerProgress = (ProgressBar) header
                .findViewById(R.id.pull_to_refresh_progress);
        headerReleaseToRefreshText = (TextView) header
                .findViewById(R.id.release_to_refresh_text);
        text_view_loading = (TextView) header
                .findViewById(R.id.text_view_loading);
        textViewUpdateTime = (TextView) header
                .findViewById(R.id.text_view_update_time);

        final Interpolator interpolator = new LinearInterpolator();
        // Rotates the arrow about its centre from 0 to -180 degrees. fillAfter keeps it flipped
        // after the animation ends, until resetRotateAnimation runs or the animation is cleared.
        rotateAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(interpolator);
        rotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
        rotateAnimation.setFillAfter(true);

        resetRotateAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        resetRotateAnimation.setInterpolator(interpolator);
        resetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
        resetRotateAnimation.setFillAfter(true);

        this.releaseLabel = releaseLabel;
        this.pullLabel = pullLabel;
        this.refreshingLabel = refreshingLabel;

        // Mode 2 uses the bottom arrow drawable; every other value uses the default arrow.
        switch (mode) {
            case 2:
                headerImage.setImageResource(R.drawable.pull2refresh_bottom);
                break;
            default:
                headerImage.setImageResource(R.drawable.pull2refresh);
                break;
        }

        // Colours are applied before reset() sets the first visible state.
        resetTextViewColors();

        // Set the initial visibilities so something is shown
        reset();
    }

    private void resetTextViewColors() {
        TextView[] changeColorTextViews = { headerPullToRefreshText, headerReleaseToRefreshText, text_view_loading,
                textViewUpdateTime };
        int[] colors = {Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY};
        SystemUtils.resetTextColor(context, changeColorTextViews, colors);
    }
    /**
     * Night mode is read through this view's own context, but the day colour resource comes from
     * ctx. Night mode uses a fixed grey, 0xff868686.
     */
    public void resetNightMode(Context ctx) {
        ctx.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
        if (ThemeSettingActivity.isNightMode(getContext())) {
            headerPullToRefreshText.setTextColor(0xff868686);
            headerReleaseToRefreshText.setTextColor(0xff868686);
            text_view_loading.setTextColor(0xff868686);
            textViewUpdateTime.setTextColor(0xff868686);
        } else {
            headerPullToRefreshText.setTextColor(ctx.getResources().getColor(R.color.text_color));
            headerReleaseToRefreshText.setTextColor(ctx.getResources().getColor(R.color.text_color));
            text_view_loading.setTextColor(ctx.getResources().getColor(R.color.text_color));
            textViewUpdateTime.setTextColor(ctx.getResources().getColor(R.color.text_color));
        }
    }
    /**
     * Idle state: the arrow and pull prompt are shown, and the spinner and loading text are
     * hidden. The arrow's animation is not cleared here, so a held -180 rotation persists.
     */
    public void reset() {
        headerPullToRefreshText.setVisibility(View.VISIBLE);
        headerImage.setVisibility(View.VISIBLE);
        headerProgress.setVisibility(View.INVISIBLE);
        text_view_loading.setVisibility(View.INVISIBLE);
        if(hasUpdateTime)
            textViewUpdateTime.setVisibility(View.VISIBLE);
        headerReleaseToRefreshText.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides every element except the update time, which is still forced visible when hasUpdateTime
     * is true.
     */
    public void disappear(){
        headerPullToRefreshText.setVisibility(View.INVISIBLE);
        headerReleaseToRefreshText.setVisibility(View.INVISIBLE);
        text_view_loading.setVisibility(View.INVISIBLE);
        headerImage.setVisibility(View.INVISIBLE);
        headerProgress.setVisibility(View.INVISIBLE);
        if(hasUpdateTime)
            textViewUpdateTime.setVisibility(View.VISIBLE);
    }

    public void setPullLabel(String pullLabel) {
        this.pullLabel = pullLabel;
    }

    /**
     * clearAnimation drops the fillAfter rotation, so the arrow is upright again when it is next
     * shown.
     */
    public void refreshing() {
        headerPullToRefreshText.setVisibility(View.INVISIBLE);
        headerImage.clearAnimation();
        headerImage.setVisibility(View.INVISIBLE);
        headerReleaseToRefreshText.setVisibility(View.INVISIBLE);
        text_view_loading.setVisibility(View.VISIBLE);
        headerProgress.setVisibility(View.VISIBLE);
        if(hasUpdateTime)
            textViewUpdateTime.setVisibility(View.VISIBLE);
    }

    public void setRefreshingLabel(String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    public void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    /**
     * Plays the arrow back from -180 to 0. This does not make the arrow visible, so after
     * refreshing() it stays hidden until reset().
     */
    public void pullToRefresh() {
        if(hasUpdateTime)
            textViewUpdateTime.setVisibility(View.VISIBLE);
        headerPullToRefreshText.setVisibility(View.VISIBLE);
        headerReleaseToRefreshText.setVisibility(View.INVISIBLE);
        text_view_loading.setVisibility(View.INVISIBLE);
        headerImage.startAnimation(resetRotateAnimation);
    }

    /**
     * Flips the arrow to -180 degrees and swaps the pull prompt for the release prompt.
     */
    public void releaseToRefresh() {
        if(hasUpdateTime)
            textViewUpdateTime.setVisibility(View.VISIBLE);
        headerPullToRefreshText.setVisibility(View.INVISIBLE);
        headerReleaseToRefreshText.setVisibility(View.VISIBLE);
        text_view_loading.setVisibility(View.INVISIBLE);
        headerImage.startAnimation(rotateAnimation);
    }

    /**
     * Recolours only the pull prompt; the other three texts keep their colours.
     */
    public void setTextColor(int color) {
        headerPullToRefreshText.setTextColor(color);
    }
}
