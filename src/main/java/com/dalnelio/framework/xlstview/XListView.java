/*
 * Extends ListView with a collapsible pull-down header and a tappable footer, and drives an
 * IXListViewListener through three request kinds recorded in state. Dragging down at the top grows
 * the header, and releasing past its content height starts a refresh. Scrolling to the end and
 * stopping, or tapping the footer, starts a load more. The caller reports each outcome through
 * stopInit, stopRefresh, stopLoadMore, loadEmpty, loadFull or onError. These set the footer text
 * and footerState, and only FOOTER_NORMAL lets another load more start.
 */
package com.dalnelio.framework.xlstview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelio.me.R;

/**
 * 下拉刷新、上拉（点击）加载更多的 ListView。头部是第 0 项。
 * state：0 初始化加载，1 加载更多，2 刷新；设置监听器后（控件挂到窗口时）触发一次 onInit。
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();

        void onInit();
    }

    /**
     * Finger travel is divided by this rate, so dragging 90 px grows the header by 50 px.
     */
    private static final float PULL_RATE = 1.8f;
    /**
     * Besides FOOTER_NORMAL, a footer tap acts only in FOOTER_ERROR, where it retries as a
     * refresh; the other states ignore taps and scrolling.
     */
    private static final int FOOTER_NORMAL = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_FULL = 2;
    private static final int FOOTER_EMPTY = 3;
    private static final int FOOTER_ERROR = 4;

    private IXListViewListener mListener;
    private int state = 0;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private int footerState = FOOTER_NORMAL;
    /**
     * -1 means there is no drag baseline yet. Raw screen Y is used so list scrolling does not
     * shift the baseline.
     */
    private float lastY = -1;

    private View headerView;
    private TextView tvHeaderHint;
    private TextView tvHeaderTime;
    /**
     * 60 dp in pixels (120 px at density 2). It is the release-to-refresh threshold and also the
     * height the header holds while refreshing.
     */
    private int headerContentHeight;
    private TextView tvFooterHint;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // ListView 把高度 0 的头部当作 wrap_content，所以头部内容放在一个外层里，由外层按内容的高度 0 收起
        LinearLayout headerWrapper = new LinearLayout(context);
        headerView = inflater.inflate(R.layout.xlistview_header, headerWrapper, false);
        tvHeaderHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint);
        tvHeaderTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        headerContentHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // The content starts at height 0, which hides the header; setHeaderHeight later resizes
        // this inner view.
        headerWrapper.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header, it is position 0 and is counted in getCount.
        addHeaderView(headerWrapper, null, false);

        // Inflating against this list without attaching only supplies the right layout params.
        View footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
        tvFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint);
        tvFooterHint.setOnClickListener(v -> {
            if (footerState == FOOTER_NORMAL) {
                startLoadMore();
            } else if (footerState == FOOTER_ERROR && mListener != null) {
                // 重试从第一页重新加载
                setFooterState(FOOTER_LOADING);
                // Unlike a pull refresh, this retry leaves refreshing false and the header
                // collapsed; only the footer shows loading.
                state = 2;
                mListener.onRefresh();
            }
        });
        addFooterView(footerView, null, false);

        // Set on super directly; a later setOnScrollListener call from outside replaces this
        // listener and removes the automatic load more.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && footerState == FOOTER_NORMAL
                        && getLastVisiblePosition() >= getCount() - 1) {
                    startLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
        state = 0;
        // The footer shows loading until the caller ends the first load, for example with
        // stopInit, loadEmpty or onError.
        setFooterState(FOOTER_LOADING);
        // onInit runs later from the message queue, not inside this call, and is skipped if the
        // listener has been set to null by then.
        post(() -> {
            if (mListener != null) {
                mListener.onInit();
            }
        });
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // This only records the value; header and footer are not touched.
        this.state = state;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            // Disabling collapses the header but does not reset refreshing; stopRefresh still ends
            // a refresh already running.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Hiding the text removes the tap target, and startLoadMore also refuses while this is
        // disabled.
        tvFooterHint.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        tvHeaderTime.setText("最近更新：" + time);
    }

    public void stopInit() {
        // stopInit and stopLoadMore only reset the footer; header height and refreshing are left
        // alone.
        setFooterState(FOOTER_NORMAL);
    }

    public void stopLoadMore() {
        setFooterState(FOOTER_NORMAL);
    }

    public void stopRefresh() {
        // Ends either kind of refresh, pulled or footer retry, and reopens load more by returning
        // the footer to normal.
        refreshing = false;
        setHeaderHeight(0);
        tvHeaderHint.setText("下拉刷新");
        setFooterState(FOOTER_NORMAL);
    }

    public void loadEmpty() {
        setFooterState(FOOTER_EMPTY);
    }

    public void loadFull() {
        setFooterState(FOOTER_FULL);
    }

    public void onError() {
        setFooterState(FOOTER_ERROR);
    }

    private void startLoadMore() {
        // When refused, footerState stays unchanged, so a later tap or scroll can try again.
        if (!pullLoadEnable || refreshing || mListener == null) {
            return;
        }
        state = 1;
        setFooterState(FOOTER_LOADING);
        mListener.onLoadMore();
    }

    private void setFooterState(int footerState) {
        this.footerState = footerState;
        switch (footerState) {
            case FOOTER_LOADING:
                tvFooterHint.setText("正在加载...");
                break;
            case FOOTER_FULL:
                tvFooterHint.setText("已全部加载");
                break;
            case FOOTER_EMPTY:
                tvFooterHint.setText("暂无数据");
                break;
            case FOOTER_ERROR:
                tvFooterHint.setText("加载失败,点击重试");
                break;
            default:
                tvFooterHint.setText("点击加载更多");
                break;
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        // Negative heights, from dragging up past collapsed, are clamped to 0.
        lp.height = Math.max(0, height);
        headerView.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // If no DOWN set a baseline, the first MOVE becomes the baseline and changes
                // nothing.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = headerView.getLayoutParams().height;
                // The header responds only at the top of the list, and only if it is already open
                // or the finger is moving down, so moving up shrinks an open header but never
                // scrolls it closed past 0.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    // From height 100, a move of dy=36 gives 100 + 36/1.8 = 120.
                    setHeaderHeight((int) (height + dy / PULL_RATE));
                    tvHeaderHint.setText(headerView.getLayoutParams().height > headerContentHeight ? "松开刷新" : "下拉刷新");
                    // Pinning to the top and consuming the event keep the list from scrolling
                    // while the header resizes.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // A release past the threshold starts a refresh and settles the header at its
                // content height. Without a listener the header falls back to collapsing.
                if (pullRefreshEnable && !refreshing && headerView.getLayoutParams().height > headerContentHeight
                        && mListener != null) {
                    refreshing = true;
                    state = 2;
                    setHeaderHeight(headerContentHeight);
                    tvHeaderHint.setText("正在刷新...");
                    mListener.onRefresh();
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        // DOWN, UP and CANCEL, and moves not used for the header, still reach ListView's own
        // handling.
        return super.onTouchEvent(ev);
    }
}
