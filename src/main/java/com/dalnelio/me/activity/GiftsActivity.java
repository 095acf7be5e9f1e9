/*
 * Shows a paged list of received-gift records fetched from the server for one account book, with
 * header controls to switch books, search and open the side drawer, plus edit and delete on each
 * row. initData reads the last book from DataCache, fillView copies its id into bookId and builds
 * the adapter over listGifts, and getData requests page pageIndex for that bookId, then replaces
 * or extends listGifts. Picking a book from the popup, a search or edit result arriving in
 * onTabActivityResult, and a successful delete all go through onRefresh, which reloads from page
 * 1. Search and edit screens are started on the parent activity, so their results reach
 * onTabActivityResult, not onActivityResult.
 */
package com.dalnelio.me.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelio.database.domain.AccountBook;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.xlstview.XListView;
import com.dalnelio.me.R;
import com.dalnelio.me.base.ListViewBase;
import com.dalnelio.me.common.DataCache;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.listener.OnTabActivityResultListener;
import com.dalnelio.me.model.GiftsDataModel;
import com.dalnelio.me.model.GiftsModel;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.view.BookPopupWindow;
import com.dalnelio.me.view.DoubleButtonDialog;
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
 * 收礼簿
 */
public class GiftsActivity extends ListViewBase implements OnTabActivityResultListener {
    private final String TAG = "GiftsBookActivity";
    /**
     * Filters getData's request; set from the cached book, the book popup or a search result, and
     * stays null when no cached book exists. While non-empty, rows show the friend type name
     * instead of the book name.
     */
    private String bookId;//账本ID
    /**
     * Both request codes are matched in onTabActivityResult.
     */
    private final int GIFTS_SEARCH_REQUEST_CODE = 1;
    private final int GIFTS_EDIT_REQUEST_CODE = 2;
    /**
     * Backing list handed to the adapter; getData clears and refills it, and item clicks index
     * into it.
     */
    private List<GiftsModel> listGifts = new ArrayList<GiftsModel>();
    private TextView tv_book, tv_money;
    private RelativeLayout rl_total;
    /**
     * Always two decimals, e.g. 12.5 becomes "12.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Read once in initData; only its id and name are used, to seed bookId and the title.
     */
    private AccountBook book = null;

    @Override
    public void initView() {
        setContentView(R.layout.activity_gifts);
        rl_total = (RelativeLayout) findViewById(R.id.rl_total);
        tv_book = (TextView) findViewById(R.id.tv_book);
        tv_money = (TextView) findViewById(R.id.tv_money);
        // lv_common, empty_view and tv_tips are inherited from ListViewBase, not declared here.
        lv_common = (XListView) findViewById(R.id.lv_common);
        empty_view = findViewById(R.id.view_empty);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
    }

    @Override
    public void initData() {
        // May be null, in which case fillView leaves bookId unset and the title at "收礼 ".
        book = DataCache.getLastBook();
    }

    @Override
    public void fillView() {
        tv_head_title.setText("收礼 ");
        Drawable drawableRight = getResources().getDrawable(R.mipmap.ic_arrow_down);
        // setCompoundDrawables draws nothing useful without bounds, so each icon is sized to its
        // intrinsic minimum first.
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        tv_head_title.setCompoundDrawables(null, null, drawableRight, null);

        Drawable drawableLeft = getResources().getDrawable(R.mipmap.ic_setting);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        tv_head_left.setCompoundDrawables(drawableLeft, null, null, null);
        tv_head_right.setVisibility(View.VISIBLE);
        // Cleared so the right header shows only the search icon.
        tv_head_right.setText("");
        Drawable drawableSearch = getResources().getDrawable(R.mipmap.ic_search);
        drawableSearch.setBounds(0, 0, drawableSearch.getMinimumWidth(), drawableSearch.getMinimumHeight());
        tv_head_right.setCompoundDrawables(null, null, drawableSearch, null);
        if (book != null) {
            this.bookId = book.getBookId();
            tv_head_title.setText(book.getBookName() + " ");
        }
        lv_common.setCacheColorHint(0);
        adapter = new CommonAdapter<GiftsModel>(this, listGifts, R.layout.view_gifts_book_item) {
            @Override
            public void convert(ViewHolder holder, final GiftsModel gift, int position) {
                try {
                    holder.setText(R.id.tv_number, gift.getNumber() + "");
                    holder.setText(R.id.tv_friend_name, gift.getFriendName());
                    String bookName = gift.getBookName();
                    // When one book is selected every row shares that book, so the label switches
                    // to the friend type name.
                    if (!TextUtils.isEmpty(bookId)) {
                        bookName = gift.getTypeName();
                    }
                    holder.setText(R.id.tv_tips, bookName);
                    // A money value of 100 renders as "￥100.00".
                    holder.setText(R.id.tv_money, "￥" + df.format(gift.getMoney()));
                    String date = DateHelper.getCustomTime(DateHelper.format_YYYYMMDD_CHINESE, gift.getBookDate());
                    holder.setText(R.id.tv_date, date);
                    TextView btnEdit = holder.getView(R.id.tv_edit);
                    // Listeners are set on every bind so each button acts on the gift of the row
                    // being bound.
                    btnEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edit(gift);
                        }
                    });
                    TextView tvDelete = holder.getView(R.id.tv_delete);
                    tvDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delete(gift);
                        }
                    });
                } catch (Exception e) {
                    // A failure while binding is only logged; the row keeps whatever text was set
                    // before the exception.
                    MyLog.e(TAG, e.getMessage(), e);
                }
            }
        };
        initListView();
    }

    @Override
    public void bindListener() {
        // 绑定 书本事件
        tv_head_title.setOnClickListener(view -> showPopupWindow(view));
        lv_common.setOnItemClickListener((parent, view, position, id) -> {
            // List positions are treated as one ahead of listGifts indexes; a click at position 0
            // is clamped to the first gift.
            position = position - 1;
            position = position < 0 ? 0 : position;
            edit(listGifts.get(position));
        });

        tv_head_left.setOnClickListener(view -> {
            ((MainActivity)getParent()).openDrawer();
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_head_right:
                // 搜索 跳转. Started through the parent activity, so the result is handled in
                // onTabActivityResult.
                UIHelper.startActivityForResult(getParent(), GiftsSearchActivity.class, GIFTS_SEARCH_REQUEST_CODE, null);
                break;
        }
    }

    // 弹出账本下拉框
    private void showPopupWindow(View view) {
        BookPopupWindow popupWindow = new BookPopupWindow(mContext);
        popupWindow.showAsDropDown(view);
        // On a pick, the totals bar is hidden until getData shows it again for a non-empty page,
        // then the list reloads from page 1.
        popupWindow.setBookListener(bookModel -> {
            // 更新 账簿数据
            tv_head_title.setText(bookModel.getBookName() + " ");
            bookId = bookModel.getBookId();
            rl_total.setVisibility(View.GONE);
            onRefresh();
            popupWindow.dismiss();
        });
    }

    private void onSearch() {
        // 发送搜索事件广播
        Intent intent = new Intent();
        intent.setAction("action_event_receive_tag");
        intent.putExtra("main_event_tag", 1);
        mContext.sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void getData() {
        HttpUtils httpUtils = new HttpUtils();
        //设置缓存时间
        httpUtils.configCurrentHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();
        params.addQueryStringParameter("bookId", bookId);
        params.addQueryStringParameter("friendName", "");
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        // Pages are fixed at 50 records; refreshListView receives how many came back in this page.
        params.addQueryStringParameter("pageSize", "50");
        //获取最新历史收礼记录
        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.GIFTS_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The list is replaced when the state is 2 or this is the first page;
                    // otherwise the new page is appended to it.
                    if (lv_common.getState() == 2 || pageIndex == 1)
                        listGifts.clear();

                    GiftsDataModel dataModel = GiftsDataModel.parse(responseInfo.result);
                    List<GiftsModel> pageGifts = dataModel.getData();
                    // Totals are only updated from a non-empty page, so an empty result leaves the
                    // bar as it was, hidden after a book switch.
                    if (pageGifts.size() > 0) {
                        rl_total.setVisibility(View.VISIBLE);
                        String bookInfo = MessageFormat.format("{0}({1})", dataModel.getBookName(), dataModel.getBookDate());
                        tv_book.setText(bookInfo);
                        // The total is formatted by df before MessageFormat sees it, so 1234.5
                        // appears as "1234.50" with no grouping separator.
                        String totalInfo = MessageFormat.format("合计：￥{0}", df.format(dataModel.getTotalMoney()));
                        tv_money.setText(totalInfo);
                    }

                    listGifts.addAll(pageGifts);
                    refreshListView(pageGifts.size());
                    // Scrolls back to the top when the list was replaced; an appended page keeps
                    // the position.
                    if (lv_common.getState() == 2 || pageIndex == 1)
                        lv_common.setSelection(0);
                    // The empty view depends on the whole list, not this page: an empty later page
                    // keeps earlier rows visible.
                    empty_view.setVisibility(View.GONE);
                    if (listGifts.size() == 0) {
                        tv_tips.setText(R.string.empty_text);
                        empty_view.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any parse or binding failure, including a null data list, is reported as a
                    // data exception.
                    onError(getResources().getString(R.string.data_exception));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                onError(getResources().getString(R.string.network_anomaly));
            }
        });
    }

    /**
     * 编辑
     */
    private void edit(GiftsModel gift) {
        Bundle bundle = new Bundle();
        // Passed as Serializable under "gifts"; the result comes back through the parent to
        // onTabActivityResult with GIFTS_EDIT_REQUEST_CODE.
        bundle.putSerializable("gifts", gift);
        UIHelper.startActivityForResult(getParent(), GiftsEditActivity.class, GIFTS_EDIT_REQUEST_CODE, bundle);
    }

    /**
     * 删除当前收礼信息
     */
    private void delete(final GiftsModel gift) {
        // A null gift is ignored without showing the dialog.
        if (gift == null)
            return;
        (new DoubleButtonDialog(mContext, "确定删除当前收礼信息?", new DoubleButtonDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightListener(Dialog dialog) {
                dialog.dismiss();
                // The gift id is appended as a path segment to the delete URL.
                String url = MessageFormat.format("{0}/{1}", URLS.GIFTS_DELETE, gift.getGiftsId());
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = MyApplication.getRequestParams();
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MessageResult result = MessageResult.parse(responseInfo.result);
                        // A non-success code shows the server's message and leaves the list
                        // untouched.
                        if (result.getCode() != SysStatusCode.SUCCESS) {
                            UIHelper.toastMessage(mContext, result.getMsg());
                            return;
                        }
                        UIHelper.toastMessage(mContext, "当前收礼信息删除成功");
                        // Reloads from page 1 so the deleted row and the totals are refreshed.
                        onRefresh();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        UIHelper.toastMessage(mContext, R.string.network_anomaly);
                    }
                });
            }
        })).onShow();
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result other than RESULT_OK is ignored.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case GIFTS_SEARCH_REQUEST_CODE:
                // 搜索回调
                bookId = data.getStringExtra("BookId");
                String bookName = "收礼";
                if (!TextUtils.isEmpty(bookId)) {
                    bookName = data.getStringExtra("BookName");
                }
                tv_head_title.setText(bookName + " ");
                onRefresh();
                break;
            case GIFTS_EDIT_REQUEST_CODE:
                //编辑回调
                onRefresh();
                break;
            // Any other request code also reloads the list.
            default:
                onRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Page 1 makes getData's success handler clear listGifts before adding results.
        lv_common.setState(0);
        pageIndex = 1;
        getData();
    }

    @Override
    public void onGoBack(View v) {
        // 空方法，此处不回退
    }
}
