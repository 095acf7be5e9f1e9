/*
 * Shows the user's gift books as a one-column list, filled from a GET to the book stats endpoint,
 * with a trailing card for adding a new book. loadData replaces the contents of listBook and
 * appends an empty BookStatsModel; because that entry has no book id, the adapter draws the add
 * card for it. Tapping a book opens its gift records, long-pressing it opens the editor, and the
 * add card opens the add screen. A RESULT_OK from the editor or add screen, a pull-to-refresh, and
 * onRefresh all call loadData again. The swipe spinner turns on when a request starts and off when
 * it ends.
 */
package com.dalnelio.me.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.dalnelio.database.domain.AccountBook;
import com.dalnelio.framework.adapter.recycler.RecyclerAdapter;
import com.dalnelio.framework.adapter.recycler.RecyclerViewHolder;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.bizs.LunarCalendar;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.listener.OnTabActivityResultListener;
import com.dalnelio.me.model.BookModel;
import com.dalnelio.me.model.BookStatsModel;
import com.dalnelio.me.view.FriendTypeStatsView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 礼簿
 */
public class AccountBookActivity extends BaseActivity implements OnTabActivityResultListener {
    private static final String TAG = "AccountBookActivity";

    /**
     * These request codes are passed to startActivityForResult, and onActivityResult reloads the
     * books only for these two codes.
     */
    private final int BOOK_ADD_REQUEST_CODE = 1;
    private final int BOOK_EDIT_REQUEST_CODE = 2;
    // 下拉刷新
    private SwipeRefreshLayout srl_book;
    // 账簿
    private RecyclerView rv_book;
    /**
     * The adapter holds listBook by reference, so loadData changes the list in place and then only
     * notifies the adapter.
     */
    private RecyclerAdapter<BookStatsModel> adapter;
    private List<BookStatsModel> listBook = new ArrayList<>();

    /**
     * Formats totals with exactly two decimals, so 1200 becomes "1200.00" and 88.5 becomes
     * "88.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    @Override
    public void initView() {
        setContentView(R.layout.activity_account_book);
        srl_book = (SwipeRefreshLayout) findViewById(R.id.srl_book);
        rv_book = (RecyclerView) findViewById(R.id.rv_book);
    }

    @Override
    public void initData() {
        // 下拉刷新
        srl_book.setColorSchemeResources(R.color.app_color, android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    @Override
    public void fillView() {
        tv_head_title.setText("礼簿");
        // setCompoundDrawables draws nothing for a drawable without bounds, so each icon is given
        // bounds at its minimum size first.
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_setting);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_head_left.setCompoundDrawables(drawable, null, null, null);
        tv_head_right.setVisibility(View.VISIBLE);
        // The right header shows only the search icon, with its text cleared.
        tv_head_right.setText("");
        Drawable drawable_right = getResources().getDrawable(R.mipmap.ic_search);
        drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(), drawable_right.getMinimumHeight());
        tv_head_right.setCompoundDrawables(null, null, drawable_right, null);

        adapter = new RecyclerAdapter<BookStatsModel>(mContext, listBook, R.layout.item_account_book) {
            @Override
            public void convert(RecyclerViewHolder helper, final BookStatsModel stats, int position) {
                // For the placeholder that loadData appends, the book is null or has no id, so the
                // add-card branch below is taken.
                final BookModel model = stats.getBook();
                // 重复利用view，注意还原数据
                final LinearLayout ll_book = (LinearLayout) helper.getView(R.id.ll_book);
                final LinearLayout ll_add_book = (LinearLayout) helper.getView(R.id.ll_add_book);
                // A recycled holder may still show the layout from an earlier position, so both
                // layouts are hidden before the right one is shown.
                ll_book.setVisibility(View.GONE);
                ll_add_book.setVisibility(View.GONE);
                // 列表
                if (model != null && !TextUtils.isEmpty(model.getBookId())) {
                    ll_book.setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_book_name, model.getBookName());
                    // The date line shows the date in YYYYMMDD-pattern form, followed by the
                    // LunarCalendar text in full-width brackets.
                    helper.setText(R.id.tv_book_date, MessageFormat
                            .format("{0}（{1}）", DateHelper.getCustomTime(DateHelper.format_YYYYMMDD, model.getBookDate()), new LunarCalendar(model.getBookDate())
                                    .toString()));
                    // The count is passed as a String so MessageFormat does not group its digits:
                    // 1234 prints as "共1234笔", not "共1,234笔".
                    helper.setText(R.id.tv_total_count, MessageFormat.format("共{0}笔", String.valueOf(model.getGiftsCount())));
                    helper.setText(R.id.tv_total_money, MessageFormat.format("总金额￥{0}", df.format(model.getTotalMoney())));
                    // 进入账簿
                    ll_book.setOnClickListener(v -> {
                        // The whole stats object is passed, so the record screen gets the book
                        // together with its statistics.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("gifts_record_book", stats);
                        UIHelper.startActivity(mContext, GiftsRecordActivity.class, bundle);
                    });
                    // 修改账簿
                    ll_book.setOnLongClickListener(v -> {
                        // The editor gets a new AccountBook built from the model's fields, not the
                        // BookModel itself.
                        AccountBook accountBook = new AccountBook(model.getBookId(), model.getBookName(), model.getBookDate());
                        accountBook.setProjectType(model.getProjectType());
                        accountBook.setProjectName(model.getProjectName());
                        accountBook.setRemark(model.getRemark());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(BookEditActivity.BOOK_EDIT_CODE, accountBook);
                        UIHelper.startActivityForResult(mContext, BookEditActivity.class,
                                BOOK_EDIT_REQUEST_CODE, bundle);
                        // Returning true consumes the long press, so the click listener that opens
                        // the records does not also fire.
                        return true;
                    });
                    // 礼簿统计
                    FriendTypeStatsView friendTypeStatsView = (FriendTypeStatsView) helper.getView(R.id.view_friendtype_stats);
                    // Passes this book's per-friend-type statistics to the chart view in this row.
                    friendTypeStatsView.setData(stats.getFriendTypeStats());
                } else {
                    // 新增账簿
                    ll_add_book.setVisibility(View.VISIBLE);
                    // The add screen gets no extras, and its RESULT_OK is handled under
                    // BOOK_ADD_REQUEST_CODE.
                    ll_add_book.setOnClickListener(v -> {
                        UIHelper.startActivityForResult(mContext, BookAddActivity.class,
                                BOOK_ADD_REQUEST_CODE, null);
                    });
                }
            }
        };

        rv_book.setHasFixedSize(true);
        // A grid with a span of 1 lays the books out as a single column.
        rv_book.setLayoutManager(new GridLayoutManager(mContext, 1));
        rv_book.setAdapter(adapter);
        loadData();
    }

    /**
     * The left button opens the drawer through getParent() cast to MainActivity, so it works only
     * while this activity is embedded in MainActivity.
     */
    @Override
    public void bindListener() {
        // 打开/关闭左侧菜单
        tv_head_left.setOnClickListener(view -> {
            ((MainActivity) getParent()).openDrawer();
        });
        // 下拉刷新
        srl_book.setOnRefreshListener(() -> {
            loadData();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_right:
                // The search result comes back under MainActivity's code, which this class's
                // onActivityResult does not handle.
                UIHelper.startActivityForResult(mContext, SearchActivity.class, MainActivity.SEARCH_REQUEST_CODE, null);
                break;
        }
    }

    // 获取账簿统计
    private void loadData() {
        HttpUtils http = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        //设置当前请求的缓存时间
        http.configCurrentHttpCacheExpiry(0);
        // A cache expiry of 0 keeps a cached response from being reused, so a reload right after
        // an add or edit shows fresh totals.
        http.send(HttpRequest.HttpMethod.GET, URLS.STATS_BOOK, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                srl_book.setRefreshing(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The list is cleared before parsing, so if parsing throws, the catch redraws
                    // an empty list with no add card.
                    listBook.clear();
                    List<BookStatsModel> list = JSON.parseArray(responseInfo.result, BookStatsModel.class);
                    // The placeholder always comes last: if two books are returned the adapter
                    // shows three items, the third being the add card, and if the result is "[]"
                    // only the add card appears.
                    list.add(new BookStatsModel());
                    listBook.addAll(list);
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                    adapter.notifyDataSetChanged();
                } finally {
                    // The finally block stops the spinner whether parsing succeeded or threw.
                    srl_book.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                srl_book.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add or edit leaves the list as it is, with no request made.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case BOOK_ADD_REQUEST_CODE:
                case BOOK_EDIT_REQUEST_CODE:
                    loadData();
                    break;
            }
        }
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRefresh() {
        // Does the same reload as a pull-down on the swipe layout.
        loadData();
    }
}
