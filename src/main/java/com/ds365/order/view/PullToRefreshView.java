/*
 * A vertical LinearLayout that pulls its content to refresh or load more by moving the top margin
 * of the head bar. At rest the head sits at margin -mHeight and is hidden; pulling down raises the
 * margin toward 0, and pulling up lowers it toward -2·mHeight, which slides the footer into view.
 * onInterceptTouchEvent takes a move past the touch slop when pullFor finds the content at the
 * matching edge. onTouchEvent then follows the finger at half speed, and release starts a listener
 * call or springs back. The owner ends the work with onHeaderRefreshComplete or
 * onFooterRefreshComplete.
 */
package com.ds365.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器。布局里只放一个滚动的子控件(AdapterView 或 ScrollView),
 * 头部和尾部在代码里创建:头部放在内容上方(上边距为负而藏起),尾部放在内容下方。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2;
	private TextView mHeader, mFooter;
	private View mContent;
	/**
	 * mHeight is the bar height in px, mLastY the raw Y of the last handled event, and mPull the
	 * current drag direction.
	 */
	private int mHeight, mSlop, mLastY, mPull = IDLE;
	/**
	 * While either flag is set no new pull starts; the matching complete method clears it.
	 */
	private boolean mHeaderRefreshing, mFooterRefreshing;
	private boolean mEnablePullRefresh = true, mEnableLoadMore = true;
	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		// 60 dp per bar, for example 180 px at density 3.
		mHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mHeader = newBar("下拉刷新");
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeight);
		// The negative margin puts the head above the layout's top, so it is hidden until pulled.
		lp.topMargin = -mHeight;
		addView(mHeader, 0, lp);
	}

	private TextView newBar(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xFF666666);
		tv.setText(text);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Index 1 because init already added the head at index 0, before inflation added the
		// content.
		mContent = getChildAt(1);
		mFooter = newBar("上拉加载更多");
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mHeaderListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mFooterListener = l;
	}

	public void setEnablePullTorefresh(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		mEnableLoadMore = enable;
	}

	public void onHeaderRefreshComplete() {
		mHeaderRefreshing = false;
		mHeader.setText("下拉刷新");
		setTopMargin(-mHeight);
	}

	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
		mFooter.setText("上拉加载更多");
		// Both complete methods go back to the resting margin -mHeight.
		setTopMargin(-mHeight);
	}

	private int getTopMargin() {
		return ((LayoutParams) mHeader.getLayoutParams()).topMargin;
	}

	private void setTopMargin(int top) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = top;
		mHeader.setLayoutParams(lp);
	}

	/** 内容是否在顶部(dy>0,可下拉)或底部(dy<0,可上拉)。 */
	private int pullFor(int dy) {
		// Nothing new starts while a refresh or load runs, or when there is no content.
		if (mHeaderRefreshing || mFooterRefreshing || mContent == null) {
			return IDLE;
		}
		// A direction is offered only when it is enabled and has a listener, so release can call
		// the listener without a null check.
		if (dy > 0 && mEnablePullRefresh && mHeaderListener != null && atTop()) {
			return PULL_DOWN;
		}
		if (dy < 0 && mEnableLoadMore && mFooterListener != null && atBottom()) {
			return PULL_UP;
		}
		return IDLE;
	}

	private boolean atTop() {
		if (mContent instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) mContent;
			View first = av.getChildAt(0);
			// An adapter view with no children counts as at the top; otherwise the first item must
			// sit fully below the top padding.
			return first == null || (av.getFirstVisiblePosition() == 0 && first.getTop() >= av.getPaddingTop());
		}
		return mContent.getScrollY() <= 0;
	}

	private boolean atBottom() {
		if (mContent instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) mContent;
			View last = av.getChildAt(av.getChildCount() - 1);
			return last == null || (av.getLastVisiblePosition() == av.getCount() - 1
					&& last.getBottom() <= av.getHeight() - av.getPaddingBottom());
		}
		if (mContent instanceof ScrollView) {
			View child = ((ScrollView) mContent).getChildAt(0);
			// A ScrollView is at the bottom when its child's height fits within the scrolled
			// amount plus the visible height: a child of 1000 with height 600 scrolled by 400
			// qualifies.
			return child == null || child.getMeasuredHeight() <= mContent.getScrollY() + mContent.getHeight();
		}
		// Other content never allows pulling up.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Raw screen Y, the same measure onTouchEvent uses, so mLastY carries over between the two
		// methods.
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mPull = IDLE;
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = y - mLastY;
			// Moves within the touch slop, such as taps and slight jitter, still go to the
			// content.
			if (Math.abs(dy) > mSlop) {
				mPull = pullFor(dy);
				if (mPull != IDLE) {
					// Intercepting sends the rest of the gesture to onTouchEvent, measured from
					// this point.
					mLastY = y;
					return true;
				}
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mPull = IDLE;
			// Taking the press keeps later moves coming here when no child handled it.
			return true;
		case MotionEvent.ACTION_MOVE:
			int dy = y - mLastY;
			// A gesture that reaches here without a direction picks one now from the sign of the
			// move. While no direction applies, the move is consumed and nothing moves.
			if (mPull == IDLE) {
				mPull = pullFor(dy);
				if (mPull == IDLE) {
					return true;
				}
			}
			mLastY = y;
			// The margin follows half the finger distance, so a 40 px move adds 20 px.
			int top = getTopMargin() + dy / 2;
			if (mPull == PULL_DOWN) {
				// Clamped at the resting margin, so a pull-down cannot turn into a pull-up; the
				// label flips once the head is fully shown at margin 0.
				top = Math.max(top, -mHeight);
				mHeader.setText(top >= 0 ? "松开刷新" : "下拉刷新");
			} else {
				// A pull-up only lowers the margin; at -2·mHeight the content has risen by one bar
				// height and the footer is fully in view.
				top = Math.min(top, -mHeight);
				mFooter.setText(top <= -2 * mHeight ? "松开加载更多" : "上拉加载更多");
			}
			setTopMargin(top);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			return true;
		}
		return false;
	}

	private void release() {
		int top = getTopMargin();
		// A pull-down released with the head fully out, or a pull-up released with the footer
		// fully out, holds that margin and calls its listener. Anything shorter springs back,
		// unless a refresh is already running.
		if (mPull == PULL_DOWN && top >= 0) {
			mHeaderRefreshing = true;
			mHeader.setText("正在刷新...");
			setTopMargin(0);
			mHeaderListener.onHeaderRefresh(this);
		} else if (mPull == PULL_UP && top <= -2 * mHeight) {
			mFooterRefreshing = true;
			mFooter.setText("正在加载...");
			setTopMargin(-2 * mHeight);
			mFooterListener.onFooterRefresh(this);
		} else if (!mHeaderRefreshing && !mFooterRefreshing) {
			setTopMargin(-mHeight);
		}
		// Reset for the next gesture.
		mPull = IDLE;
	}
}
