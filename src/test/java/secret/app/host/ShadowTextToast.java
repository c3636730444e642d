package secret.app.host;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Android gives an app that targets SDK 19 a text Toast with a view (a LinearLayout round the text); Robolectric's has none. */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		LinearLayout view = new LinearLayout(context);
		TextView textView = new TextView(context);
		textView.setText(text);
		view.addView(textView);
		toast.setView(view);
		return toast;
	}
}
