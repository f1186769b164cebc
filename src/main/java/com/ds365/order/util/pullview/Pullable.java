/*
 * Content tells the layout whether it stands at its top or bottom edge.
 */
package com.ds365.order.util.pullview;

/**
 * PullToRefreshLayout的内容：能否下拉、上拉
 */
public interface Pullable {
	boolean canPullDown();

	boolean canPullUp();
}
