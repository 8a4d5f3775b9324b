package com.galveno.meetyou.autolistview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galveno.meetyou.R;
import com.galveno.meetyou.autolistview.utils.Utils;

/**
 * ListView with pull-to-refresh and load-more. Row 0 is the header (other_pull_to_refresh_header),
 * the last row the footer (other_listview_footer), so item positions are one ahead of the data.
 * Pulling the header down and letting go calls onRefresh; reaching the footer while a full page
 * came last, or tapping its "more", calls onLoad. Neither is called by itself at start.
 */
public class AutoListView extends ListView implements OnScrollListener {

	// header states
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	// finger travel per pixel the header moves
	private static final int RATIO = 2;

	private View header;
	private ImageView arrow;
	private ProgressBar refreshing;
	private TextView tip;
	private TextView lastUpdate;
	private int headerHeight;
	private int state = NONE;
	private boolean isRecorded;
	private int startY;

	private View footer;
	private TextView loadFull;
	private TextView noData;
	private TextView more;
	private ProgressBar loading;
	private boolean isFooterVisible = true;
	private boolean isLoadEnable;
	private boolean isLoading;
	private int scrollState = SCROLL_STATE_IDLE;

	/**
	 * A page this long or longer means more rows can be loaded.
	 */
	protected int pageSize = 10;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.other_pull_to_refresh_header, null);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		footer = inflater.inflate(R.layout.other_listview_footer, null);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		noData = (TextView) footer.findViewById(R.id.noData);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (ProgressBar) footer.findViewById(R.id.loading);
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		// Neither row is an item: clicks on them reach no OnItemClickListener.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		// The footer shows nothing until the first page is in.
		showHeader();
		setOnScrollListener(this);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/**
	 * Shows the header as refreshing without calling onRefresh (for a load the screen starts).
	 */
	public void onRefreshing() {
		state = REFRESHING;
		showHeader();
	}

	public void onRefreshComplete() {
		lastUpdate.setText(getContext().getString(R.string.lastUpdateTime, Utils.getCurrentTime()));
		state = NONE;
		showHeader();
	}

	public void onLoadComplete() {
		isLoading = false;
		showFooter();
	}

	/**
	 * Size of the page just shown: a full page offers more, a shorter one ends the list, none on
	 * an empty list says there is no data.
	 */
	public void setResultSize(int resultSize) {
		isLoadEnable = resultSize >= pageSize;
		showFooter();
	}

	/**
	 * A hidden footer stays hidden, and loads nothing, until shown again.
	 */
	public void setFooterVisibility(boolean visible) {
		isFooterVisible = visible;
		showFooter();
	}

	private void load() {
		if (!isFooterVisible || !isLoadEnable || isLoading || state == REFRESHING
				|| onLoadListener == null) {
			return;
		}
		isLoading = true;
		showFooter();
		onLoadListener.onLoad();
	}

	private void showFooter() {
		// The adapter's count is current even before the screen calls notifyDataSetChanged.
		int rows = getAdapter() == null ? 0 : getAdapter().getCount() - getHeaderViewsCount()
				- getFooterViewsCount();
		loading.setVisibility(isFooterVisible && isLoading ? VISIBLE : GONE);
		more.setVisibility(isFooterVisible && !isLoading && isLoadEnable ? VISIBLE : GONE);
		loadFull.setVisibility(isFooterVisible && !isLoading && !isLoadEnable && rows > 0 ? VISIBLE
				: GONE);
		noData.setVisibility(isFooterVisible && !isLoading && !isLoadEnable && rows == 0 ? VISIBLE
				: GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Only a scroll by the user loads; laying out a short list does not.
		if (scrollState != SCROLL_STATE_IDLE
				&& firstVisibleItem + visibleItemCount == totalItemCount) {
			load();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isRecorded = getFirstVisiblePosition() == 0;
			startY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			pull((int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE) {
				state = REFRESHING;
				showHeader();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state == PULL) {
				state = NONE;
				showHeader();
			}
			isRecorded = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void pull(int y) {
		if (state == REFRESHING) {
			return;
		}
		if (!isRecorded) {
			// The pull starts where the list first stands at its top.
			isRecorded = getFirstVisiblePosition() == 0;
			startY = y;
			return;
		}
		int space = (y - startY) / RATIO;
		if (space <= 0) {
			if (state != NONE) {
				state = NONE;
				showHeader();
			}
			return;
		}
		state = space > headerHeight ? RELEASE : PULL;
		showHeader();
		header.setPadding(0, space - headerHeight, 0, 0);
	}

	private void showHeader() {
		switch (state) {
		case NONE:
			header.setPadding(0, -headerHeight, 0, 0);
			arrow.setVisibility(VISIBLE);
			arrow.setRotation(0);
			refreshing.setVisibility(GONE);
			tip.setText(R.string.pull_to_refresh);
			break;
		case PULL:
			arrow.setVisibility(VISIBLE);
			arrow.setRotation(0);
			refreshing.setVisibility(GONE);
			tip.setText(R.string.pull_to_refresh);
			break;
		case RELEASE:
			arrow.setVisibility(VISIBLE);
			arrow.setRotation(180);
			refreshing.setVisibility(GONE);
			tip.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			header.setPadding(0, 0, 0, 0);
			arrow.setVisibility(GONE);
			refreshing.setVisibility(VISIBLE);
			tip.setText(R.string.refreshing);
			break;
		}
	}
}
