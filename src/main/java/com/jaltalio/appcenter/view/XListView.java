/*
 * Shows a list whose row 0 is a header that grows as the user drags down at the top, and whose
 * last row is a footer for loading more. onTouchEvent turns finger movement into header height; on
 * release it either starts a refresh, holding the header at the threshold height, or collapses the
 * header. A footer click, or the list coming to rest with the footer as its last visible row,
 * calls startLoadMore. The owner ends these with stopRefresh and stopLoadMore, and until then
 * mRefreshing and mLoading block repeats.
 */
package com.jaltalio.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.utils.ImageLoader;

/**
 * 下拉刷新、上拉加载更多的ListView. 第0行是头部, 下拉时长高, 松开时够高就刷新(onRefresh);
 * 尾部在可加载更多时显示, 点它或停在列表底部时加载更多(onLoadMore).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		/** 列表开始滑动 */
		void onListScroll();

		/** 列表停止滑动 */
		void onListIdle();
	}

	private static final float PULL_RATIO = 1.8f;// 手指移动距离与头部长高的比例

	private IXListViewListener mListener;
	private View mHeaderContent, mFooterContent;
	private TextView mHeaderHint, mFooterHint;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private int mRefreshHeight;// 头部超过此高度松开即刷新
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	/**
	 * A load cannot start during a refresh, and the header does not grow during either.
	 */
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	/**
	 * -1 means no touch has been seen since the last release, so a move that arrives without a
	 * DOWN counts as zero distance.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progress);
		// Not selectable, and it sits at adapter position 0, so app rows start at position 1.
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progress);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// Release threshold of 60dp in pixels, for example 120 px at density 2.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		setHeaderHeight(0);
		setPullLoadEnable(false);
		super.setOnScrollListener(this);
	}

	/** 行的图片由适配器自己加载, 这里不用 */
	public void setImageLoader(ImageLoader imageLoader) {
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			stopLoadMore();
		}
	}

	public boolean ismEnablePullLoad() {
		return mEnablePullLoad;
	}

	public void stopRefresh() {
		// The flag is cleared first so that setHeaderHeight hides the spinner and shows the normal
		// hint.
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterProgress.setVisibility(View.GONE);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		height = Math.max(0, height);
		mHeaderContent.getLayoutParams().height = height;
		mHeaderContent.requestLayout();
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
		mHeaderHint.setText(mRefreshing ? R.string.xlistview_loading
				: height >= mRefreshHeight ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void startLoadMore() {
		// mLoading is set before calling out, so a repeated click or idle does nothing until
		// stopLoadMore or setPullLoadEnable(false).
		if (mEnablePullLoad && !mLoading && !mRefreshing && mListener != null) {
			mLoading = true;
			mFooterHint.setText(R.string.xlistview_loading);
			mFooterProgress.setVisibility(View.VISIBLE);
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only at the top, and only when it is already open or the finger
			// moves down, so an upward drag shrinks an open header but never opens a closed one.
			// For example, 200dp of movement adds 111dp, which is past the threshold. The event is
			// consumed so the list does not scroll.
			if (mEnablePullRefresh && !mRefreshing && !mLoading && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
				return true;
			}
			break;
		default:// 松开或取消
			mLastY = -1;
			// Any action other than down and move settles an open header: at or above
			// mRefreshHeight with a listener it refreshes, and anything shorter collapses to 0.
			if (!mRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() >= mRefreshHeight && mListener != null) {
					mRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mListener == null) {
			return;
		}
		if (scrollState == SCROLL_STATE_IDLE) {
			mListener.onListIdle();
			// getCount includes the header and footer rows, so this holds when the footer is the
			// last visible row. startLoadMore still checks that loading is on.
			if (getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
		} else {
			mListener.onListScroll();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
