/*
 * A container that lets its single content child be dragged down to refresh or up to load more,
 * with text tips laid out above and below it. dispatchTouchEvent turns finger movement into a
 * halved offset. setOffset recomputes the state from that offset against the tip heights, and
 * onLayout shifts all three views by the offset. On release a ready state becomes REFRESHING or
 * LOADING and calls the listener. The owner must then call refreshFinish or loadmoreFinish, which
 * shows the result and returns to INIT after 500 ms.
 */
package com.ds365.order.util.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的布局：唯一的子View是内容（如PullableGridView），头部和尾部的提示在代码中加入
 */
public class PullToRefreshLayout extends ViewGroup {

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;
	/**
	 * INIT shares the value 0 with SUCCEED, but results and states are never compared with each
	 * other.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	private int state = INIT;
	private OnRefreshListener mListener;
	private TextView headView;
	private TextView footView;
	private View contentView;
	// 拉动的距离：下拉为正，上拉为负
	private float offset = 0;
	/**
	 * Y of the previous touch event, so each move adds only its own step.
	 */
	private float lastY;
	// 本次手势拉动过，内容不再处理
	private boolean pulled;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = createTip(context);
		footView = createTip(context);
		showTips();
	}

	private TextView createTip(Context context) {
		TextView tv = new TextView(context);
		// 15 dp of vertical padding, for example 30 px on a density-2 screen.
		int pad = (int) (15 * getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xFF666666);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the tips are added, so the inflated child is at index 0 and the tips come
		// after it.
		contentView = getChildAt(0);
		addView(headView);
		addView(footView);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** 刷新结束，result为SUCCEED或FAIL */
	public void refreshFinish(int result) {
		// Ignored unless a refresh is running, so a late or repeated call does nothing.
		if (state == REFRESHING) {
			finish(headView, result == SUCCEED ? "刷新成功" : "刷新失败");
		}
	}

	/** 加载结束，result为SUCCEED或FAIL */
	public void loadmoreFinish(int result) {
		if (state == LOADING) {
			finish(footView, result == SUCCEED ? "加载成功" : "加载失败");
		}
	}

	// 显示结果，稍后收起
	private void finish(TextView tip, String text) {
		// DONE blocks dragging and keeps setOffset from overwriting the result text until the
		// delayed reset.
		state = DONE;
		tip.setText(text);
		postDelayed(new Runnable() {
			public void run() {
				// Back to INIT before setOffset(0), so the tips show their idle texts again.
				state = INIT;
				setOffset(0);
			}
		}, 500);
	}

	private void showTips() {
		headView.setText(state == REFRESHING ? "正在刷新..." : state == RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉刷新");
		footView.setText(state == LOADING ? "正在加载..." : state == RELEASE_TO_LOAD ? "释放立即加载" : "上拉加载更多");
	}

	private void setOffset(float value) {
		offset = value;
		// Only the idle and ready states follow the offset; REFRESHING, LOADING and DONE keep
		// their state while the offset moves. With a 60 px head tip, an offset of 59 stays INIT
		// and 60 becomes RELEASE_TO_REFRESH.
		if (state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
			if (offset > 0 && offset >= headView.getMeasuredHeight()) {
				state = RELEASE_TO_REFRESH;
			} else if (offset < 0 && -offset >= footView.getMeasuredHeight()) {
				state = RELEASE_TO_LOAD;
			} else {
				state = INIT;
			}
		}
		if (state != DONE) {
			showTips();
		}
		// The new offset takes effect through onLayout.
		requestLayout();
	}

	// 内容能否下拉（down）或上拉
	private boolean canPull(boolean down) {
		if (contentView instanceof Pullable) {
			return down ? ((Pullable) contentView).canPullDown() : ((Pullable) contentView).canPullUp();
		}
		// Other content can be pulled down when it cannot scroll up any further (direction -1),
		// and pulled up when it cannot scroll down; with no content nothing can be pulled.
		return contentView != null && !contentView.canScrollVertically(down ? -1 : 1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 拉动有阻力：移动距离的一半
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			// The layout moves only in the idle or ready states; during refreshing, loading or the
			// result delay the move just passes through.
			if (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD) {
				break;
			}
			// A pull that has started keeps its direction: while the offset is positive only the
			// head side moves, and it is clamped at 0 so dragging back cannot cross into a load. A
			// new pull needs offset 0, a move in that direction and content at that edge.
			if (offset > 0 || (offset == 0 && dy > 0 && canPull(true))) {
				pulled = true;
				setOffset(Math.max(0, offset + dy));
			} else if (offset < 0 || (offset == 0 && dy < 0 && canPull(false))) {
				pulled = true;
				setOffset(Math.min(0, offset + dy));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release a ready state starts its work and parks the offset at the tip height so
			// the tip stays visible; a short pull just springs back to 0.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				setOffset(headView.getMeasuredHeight());
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				state = LOADING;
				setOffset(-footView.getMeasuredHeight());
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state == INIT && offset != 0) {
				setOffset(0);
			}
			break;
		}
		// Once this gesture has pulled, the content gets a cancel instead of the event, so it
		// neither scrolls nor registers a click at the same time.
		if (pulled) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		} else {
			super.dispatchTouchEvent(ev);
		}
		// Always consumes the event, so the whole gesture keeps coming here.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// The tips get the full width and their natural height, while the content gets exactly
		// this view's size.
		headView.measure(width, free);
		footView.measure(width, free);
		if (contentView != null) {
			contentView.measure(width, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Everything shifts down by the offset: the head tip sits just above the content and the
		// foot tip just below it, both out of sight at offset 0. An offset of -60 raises the
		// content by 60 px and shows a 60 px foot tip at the bottom.
		int top = (int) offset;
		int w = r - l;
		int h = b - t;
		headView.layout(0, top - headView.getMeasuredHeight(), w, top);
		if (contentView != null) {
			contentView.layout(0, top, w, top + h);
		}
		footView.layout(0, top + h, w, top + h + footView.getMeasuredHeight());
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
