package secret.app.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener when its size changes (e.g. when the soft keyboard
 * opens or closes).
 */
public class ResizeRelativeLayout extends RelativeLayout {
	public OnSizeChangedListener onSizeChangedListener;

	public ResizeRelativeLayout(Context context) {
		super(context);
	}

	public ResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onSizeChangedListener != null) {
			onSizeChangedListener.onSizeChanged();
		}
	}

	public interface OnSizeChangedListener {
		public void onSizeChanged();
	}
}
