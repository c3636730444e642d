package secret.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import secret.app.utils.lib.HeadLoadingLayout;

/**
 * A header (HeadLoadingLayout) above a refreshable view. The header sits above the top edge;
 * pulling the view down from its top brings it in, and letting go once it is fully in view starts
 * a refresh (onPreRefresh, then onRefresh), which onRefreshComplete ends.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	// the header moves half as far as the finger
	static final float FRICTION = 2.0f;
	static final int PULL_TO_REFRESH = 0x0;
	static final int RELEASE_TO_REFRESH = 0x1;
	static final int REFRESHING = 0x2;

	private int touchSlop;
	private float initialMotionY;
	private float lastMotionY;
	private boolean isBeingDragged = false;
	private int state = PULL_TO_REFRESH;
	private boolean isPullToRefreshEnabled = true;
	private HeadLoadingLayout headerLayout;
	private int headerHeight;
	private T refreshableView;
	private OnRefreshListener onRefreshListener;
	protected OnLoadMoreListener onLoadMoreListener;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayout = new HeadLoadingLayout(context, MODE_PULL_DOWN_TO_REFRESH, "松开刷新", "下拉刷新", "正在刷新...");
		addView(headerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/**
	 * The negative top padding keeps the header above the top edge; it follows the header's
	 * height, which changes when a caller hides the update time.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(headerLayout, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		if (headerLayout.getMeasuredHeight() != headerHeight) {
			headerHeight = headerLayout.getMeasuredHeight();
			setPadding(0, -headerHeight, 0, 0);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Makes the view that scrolls below the header.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the refreshable view shows its top, so a pull down brings in the header.
	 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final HeadLoadingLayout getHeaderLayout() {
		return headerLayout;
	}

	public final boolean isRefreshing() {
		return state == REFRESHING;
	}

	public final void setPullToRefreshEnabled(boolean enable) {
		isPullToRefreshEnabled = enable;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public final void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	/**
	 * Shows the header's refreshing state; doScroll also brings the header into view. The
	 * listener is not called: the caller has started the load itself.
	 */
	public void setRefreshingInternal(boolean doScroll) {
		state = REFRESHING;
		headerLayout.refreshing();
		if (doScroll) {
			scrollTo(0, -headerHeight);
		}
	}

	public final void onRefreshComplete() {
		if (state != PULL_TO_REFRESH) {
			resetHeader();
		}
	}

	private void resetHeader() {
		state = PULL_TO_REFRESH;
		isBeingDragged = false;
		headerLayout.reset();
		scrollTo(0, 0);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled || state == REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionY = event.getY();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			break;
		}
		return isBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled || state == REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!isBeingDragged) {
				startDragIfPulled(event);
			} else {
				lastMotionY = event.getY();
				pullEvent();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!isBeingDragged) {
				return false;
			}
			isBeingDragged = false;
			if (state == RELEASE_TO_REFRESH) {
				setRefreshingInternal(true);
				if (onRefreshListener != null) {
					onRefreshListener.onPreRefresh();
					onRefreshListener.onRefresh();
				}
			} else {
				resetHeader();
			}
			return true;
		}
		return false;
	}

	/**
	 * A move down by more than the touch slop while the view shows its top starts a pull; the pull
	 * is measured from there.
	 */
	private void startDragIfPulled(MotionEvent event) {
		if (!isReadyForPull()) {
			lastMotionY = event.getY();
		} else if (event.getY() - lastMotionY > touchSlop) {
			initialMotionY = lastMotionY = event.getY();
			isBeingDragged = true;
		}
	}

	private void pullEvent() {
		int newHeight = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
		scrollTo(0, newHeight);
		if (state == PULL_TO_REFRESH && -newHeight > headerHeight) {
			state = RELEASE_TO_REFRESH;
			headerLayout.releaseToRefresh();
		} else if (state == RELEASE_TO_REFRESH && -newHeight <= headerHeight) {
			state = PULL_TO_REFRESH;
			headerLayout.pullToRefresh();
		}
	}

	public static interface OnRefreshListener {
		public void onRefresh();

		public void onPreRefresh();
	}

	public static interface OnLoadMoreListener {
		public void onLoadMore();
	}
}
