/*
 * Shows a screen asking whether to bind an account, with bind and skip buttons. Tapping bind opens
 * BindAccountActivity. Tapping skip, or pressing the back key, first asks for confirmation;
 * confirming opens MainActivity and closes this screen. Views are themed for day or night mode,
 * and the user's saved background is reapplied from shared preferences on every resume.
 */
package secret.app.instruction.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.DialogUtils;

public class BindAccountInstruction extends DefaultActivity {
    Button button_bind;
    Button button_not_bind;
    private ImageButton return_back;
    TextView title;
    View action_next, loading_progressbar;
    private View layout_top;
    private View root_layout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account_instruction);
        // initViews must run after setContentView, because every findViewById in it needs the
        // inflated layout.
        initViews();
    }

    /**
     * Night mode only swaps the header background. Day mode also recolours the title, back icon,
     * root background and both buttons, so every view touched here has to be found in initViews
     * first.
     */
    @Override
    protected void resetNightMode(boolean isNightMode) {
        super.resetNightMode(isNightMode);
        if (isNightMode) {
            // 切换到夜间模式
            layout_top.setBackgroundResource(R.drawable.head_background);
        } else {
            // 切换到日间模式
            layout_top.setBackgroundResource(R.drawable.head_background_day);
            title.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));
            return_back.setBackgroundResource(R.drawable.back_day);
            root_layout.setBackgroundResource(R.drawable.bg_day);
            button_bind.setBackgroundResource(R.drawable.head_background_day);
            button_not_bind.setBackgroundResource(R.drawable.head_background_day);
            button_bind.setTextColor(Color.WHITE);
            button_not_bind.setTextColor(Color.WHITE);
            button_not_bind.setBackgroundResource(R.drawable.head_background_day);
        }
    }

    private void initViews() {
        // The back area is hidden, so the only ways off this screen are the two buttons and the
        // back key, which onKeyDown intercepts.
        findViewById(R.id.layout_back).setVisibility(View.GONE);
        root_layout = findViewById(R.id.root_layout);
        layout_top = findViewById(R.id.layout_top);
        return_back = (ImageButton) findViewById(R.id.return_back);
        button_bind = (Button) findViewById(R.id.button_bind);
        button_not_bind = (Button) findViewById(R.id.button_not_bind);
        title = (TextView) findViewById(R.id.title);
        action_next = findViewById(R.id.action_next);
        loading_progressbar = findViewById(R.id.loading_progressbar);
        // The progress bar and next action are hidden because this screen has no submit step of
        // its own.
        loading_progressbar.setVisibility(View.GONE);
        action_next.setVisibility(View.GONE);
        title.setText(R.string.please_select_bind_or_not);
        button_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished here, so leaving BindAccountActivity returns to
                // this choice screen.
                Intent intent = new Intent(BindAccountInstruction.this, BindAccountActivity.class);
                startActivity(intent);
            }
        });

        button_not_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping asks for confirmation with the alarm_not_bind text. The confirm
                // listener opens MainActivity and finishes this activity, so backing out of the
                // main screen does not land here again. The cancel listener does nothing.
                DialogUtils.showAlertDialog(getContext(), R.string.alarm_not_bind,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(BindAccountInstruction.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                return;
                            }
                        });
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back-key presses set done to true, so the event is consumed and the default back
        // handling never closes the activity. The dialog's confirm button then opens the main
        // screen and finishes this one, just as the skip button does. Other keys fall through to
        // the superclass result.
        boolean done = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                done = true;
                new AlertDialog.Builder(this)
                        .setTitle(R.string.please_select)
                        .setMessage(getString(R.string.alarm_not_bind))
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(BindAccountInstruction.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        })
                        .create()
                        .show();
                break;
            default:
                done = super.onKeyDown(keyCode, event);
        }
        return done;
    }

    /**
     * Resuming reapplies the user-chosen background from mSharedPreferences, so it is refreshed
     * after returning from BindAccountActivity as well.
     */
    public void onResume() {
        super.onResume();
        ImageView image_view_bg = (ImageView) findViewById(R.id.image_view_bg);
        SystemUtils.resetBackground(this, mSharedPreferences, image_view_bg);
    }
}
