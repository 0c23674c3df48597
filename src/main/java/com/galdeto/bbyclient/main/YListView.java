/*
 * Adds a permanent footer and one internal scroll listener that drives every callback. The
 * listener forwards each event to the one given to setOnScrollListener, and reports the first row
 * entering or leaving view through IsHeadLisnter. It also asks OnLoadMoreListener for more data
 * when scrolling stops at the last row. setLoadMoreViewTextNoData blocks further requests until
 * setLoadMoreViewTextLoading or setLoadMoreViewTextError is called. The base class reports a pull
 * release through onPullRelease, which becomes LoadMoreFrash.refrash.
 */
package com.galdeto.bbyclient.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

import com.galdeto.bbyclient.sz.YLListView;

/**
 * 圈子列表：头部可下拉放大（下拉松手即刷新），底部为"加载更多"，
 * 头部滑出/滑回屏幕时通知 IsHeadLisnter。
 */
public class YListView extends YLListView {

	/**
	 * 头部是否还在屏幕上
	 */
	public interface IsHeadLisnter {
		void isHead(boolean is);
	}

	/**
	 * 滑到底部，加载更多
	 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private TextView footerView;
	private boolean hasFooter;
	private boolean noMoreData;
	/**
	 * Starts true because the list opens at the top. Only changes are reported, so scrolling while
	 * still at the top calls nothing.
	 */
	private boolean headShown = true;
	private IsHeadLisnter isHeadLisnter;
	private LoadMoreFrash loadMoreFrash;
	private OnLoadMoreListener onLoadMoreListener;
	private OnScrollListener clientScrollListener;

	public YListView(Context context) {
		this(context, null);
	}

	public YListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public YListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		footerView = new TextView(context);
		// Converts 15 dp to pixels; for example, 15 × 2.0 density gives 30 px, and the cast drops
		// any fraction.
		int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
		footerView.setPadding(padding, padding, padding, padding);
		footerView.setGravity(Gravity.CENTER);
		setLoadMoreViewTextLoading();
		setmFooterView(true);
		// 自己的滚动监听一直在，外面设的监听由它转发
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (clientScrollListener != null) {
					clientScrollListener.onScrollStateChanged(view, scrollState);
				}
				// Fires only when scrolling has settled, the footer is shown, more data is
				// expected, a listener is set, and the last visible position is the final adapter
				// position, which is the footer row.
				if (scrollState == SCROLL_STATE_IDLE && hasFooter && !noMoreData
						&& onLoadMoreListener != null
						&& getLastVisiblePosition() == getCount() - 1) {
					onLoadMoreListener.onLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (clientScrollListener != null) {
					clientScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				boolean shown = firstVisibleItem == 0;
				if (shown != headShown) {
					headShown = shown;
					if (isHeadLisnter != null) {
						isHeadLisnter.isHead(shown);
					}
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		clientScrollListener = l;
	}

	/**
	 * 显示或隐藏底部的"加载更多"；它一直是列表的最后一项（点击时调用方按此跳过最后一项）
	 */
	public void setmFooterView(boolean show) {
		// Adds the footer only once; later calls just toggle its visibility. A GONE footer is
		// still counted as the list's last item.
		if (getFooterViewsCount() == 0) {
			addFooterView(footerView, null, false);
		}
		footerView.setVisibility(show ? VISIBLE : GONE);
		hasFooter = show;
	}

	public void setIsHeadListen(IsHeadLisnter isHeadLisnter) {
		this.isHeadLisnter = isHeadLisnter;
	}

	public void setOnRefreashListen(LoadMoreFrash loadMoreFrash) {
		this.loadMoreFrash = loadMoreFrash;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public void setLoadMoreViewTextNoData() {
		noMoreData = true;
		footerView.setText("没有更多数据了");
	}

	public void setLoadMoreViewTextLoading() {
		noMoreData = false;
		footerView.setText("正在加载...");
	}

	public void setLoadMoreViewTextError() {
		noMoreData = false;
		footerView.setText("加载失败，上拉重试");
	}

	@Override
	protected void onPullRelease(boolean pulled) {
		if (pulled && loadMoreFrash != null) {
			loadMoreFrash.refrash(this);
		}
	}
}
