/*
 * Declares three constants, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, in that ordinal
 * order.
 */
package com.brivibex.ui.pulltorefresh;

enum PullToRefreshListView$State
{
	PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING;
}
