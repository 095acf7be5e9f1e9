/*
 * Shows the received-gift records of one account book, or of every book when no book id is set,
 * together with the book's name, date and total. `initData` picks the last used book and
 * `fillView` copies its id into `bookId`, so `initData` has to run before `fillView`. Every reload
 * goes through `onRefresh` to `loadData`, which fetches the list for the current `bookId`, refills
 * the shared `listGifts` and notifies the adapter. Changing the book (from the header popup or a
 * search result), closing an edit with a saved change, or a confirmed delete all end in that same
 * reload. The search and edit screens are started through the parent activity, so their results
 * come back through `onTabActivityResult`.
 */
package com.dalnelio.me.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.database.domain.AccountBook;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.DataCache;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.listener.OnTabActivityResultListener;
import com.dalnelio.me.model.GiftsBookModel;
import com.dalnelio.me.model.GiftsModel;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.UserModel;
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
 * @功能描述:收礼簿
 */

public class GiftsBookActivity extends BaseActivity implements OnTabActivityResultListener {

    private final String TAG = GiftsBookActivity.class.getSimpleName();
    private TextView tv_book,//账簿名称
            tv_money;//合计
    private RelativeLayout rl_total;//交易统计合计
    private ListView lv_gifts;//记录列表
    /**
     * Built in `fillView` over `listGifts`, so the list is refilled in place and never replaced;
     * handing the adapter a new list object would leave it showing stale rows.
     */
    private CommonAdapter<GiftsModel> adapter;

    private final int GIFTS_SEARCH_REQUEST_CODE = 1; //收礼搜索请求
    private final int GIFTS_EDIT_REQUEST_CODE = 2;//编辑收礼请求

    /**
     * Owned by this activity and shared with the adapter. `loadData` clears and refills it, and
     * the item-click listener indexes into it by position.
     */
    private List<GiftsModel> listGifts = new ArrayList<>();
    /**
     * Always two decimals, so 12.5 is shown as 12.50 and 200 as 200.00; used both for row amounts
     * and for the total.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    private UserModel user = MyApplication.getCurrentUser();
    private AccountBook book = null;
    /**
     * The filter sent with every list request. It starts from the cached book, and the book popup
     * or a search result can replace it; an empty value means records from all books.
     */
    private String bookId;//收礼账簿Id

    @Override
    public void initView() {
        setContentView(R.layout.activity_gifts_book);

        rl_total = (RelativeLayout) findViewById(R.id.rl_total);
        tv_book = (TextView) findViewById(R.id.tv_book);
        tv_money = (TextView) findViewById(R.id.tv_money);

        lv_gifts = (ListView) findViewById(R.id.lv_gifts);
    }

    @Override
    public void initData() {
        book = DataCache.getLastBook();//[默认]使用上次进入的账簿
    }

    @Override
    public void fillView() {
        tv_head_title.setText("收礼 ");
        Drawable drawableMore = getResources().getDrawable(R.mipmap.ic_arrow_down);
        drawableMore.setBounds(0, 0, drawableMore.getMinimumWidth(), drawableMore.getMinimumHeight());
        tv_head_title.setCompoundDrawables(null, null, drawableMore, null);

        Drawable drawableEdit = getResources().getDrawable(R.mipmap.ic_plus);
        drawableEdit.setBounds(0, 0, drawableEdit.getMinimumWidth(), drawableEdit.getMinimumHeight());
        tv_head_left.setCompoundDrawables(drawableEdit, null, null, null);
        tv_head_right.setVisibility(View.VISIBLE);
        tv_head_right.setText("");
        Drawable drawableSearch = getResources().getDrawable(R.mipmap.ic_search);
        drawableSearch.setBounds(0, 0, drawableSearch.getMinimumWidth(), drawableSearch.getMinimumHeight());
        tv_head_right.setCompoundDrawables(null, null, drawableSearch, null);


        // If no book was cached, `bookId` stays null and the header keeps its default title.
        if (book != null) {
            bookId = book.getBookId();
            tv_head_title.setText(book.getBookName() + " ");
        }
        lv_gifts.setCacheColorHint(0);
        // Each row shows number, friend, amount and date, plus edit and delete links bound to that
        // row's gift. Any exception while binding a row is logged and leaves that row partly
        // filled.
        adapter = new CommonAdapter<GiftsModel>(this, listGifts, R.layout.view_gifts_book_item) {
            @Override
            public void convert(ViewHolder holder, final GiftsModel gift, int position) {
                try {
                    //组装数据
                    holder.setText(R.id.tv_number, gift.getNumber() + "");
                    holder.setText(R.id.tv_friend_name, gift.getFriendName());
                    String tipsBookName = gift.getBookName();

                    // When one book is selected, every row belongs to it, so the hint shows the
                    // friend type; with no book selected it shows each gift's own book name
                    // instead.
                    holder.setText(R.id.tv_tips, TextUtils.isEmpty(bookId) == false ? gift.getTypeName() : tipsBookName);
                    // For example, a money value of 1000 is rendered as ￥1000.00.
                    holder.setText(R.id.tv_money, "￥" + df.format(gift.getMoney()));
                    holder.setText(R.id.tv_date, DateHelper.getCustomTime(DateHelper.format_YYYYMMDD_CHINESE, gift.getBookDate()));
                    //编辑
                    TextView tv_edit = holder.getView(R.id.tv_edit);
                    tv_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            edit(gift);
                        }
                    });
                    //删除
                    TextView tv_delete = holder.getView(R.id.tv_delete);
                    tv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            delete(gift);
                        }
                    });

                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage(), e);
                }
            }
        };
        lv_gifts.setAdapter(adapter);

    }

    @Override
    public void bindListener() {

        // Tapping the title opens the book picker anchored below it.
        tv_head_title.setOnClickListener(view -> showPopupWindow(view));

        // The left header button does not open a screen itself; it sends the broadcast built in
        // `onSearch`.
        tv_head_left.setOnClickListener(view -> {
            onSearch();
        });

        // Tapping a row opens the same editor as the row's edit link. The position maps straight
        // into `listGifts` because the adapter shows that same list.
        lv_gifts.setOnItemClickListener((parent, view, position, id) -> edit(listGifts.get(position)));
    }

    /*
     * 搜索
     * */
    private void onSearch() {
        //发送消息广播
        Intent intent = new Intent();
        // The action string and the extra value 1 have to match whatever receiver listens for this
        // broadcast; they are not checked here.
        intent.setAction("action_event_receive_tag");
        intent.putExtra("main_event_tag", 1);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_head_right:
                // Started through the parent activity, so the result arrives in onTabActivityResult.
                UIHelper.startActivityForResult(getParent(), GiftsSearchActivity.class, GIFTS_SEARCH_REQUEST_CODE, null);
                break;
        }
    }

    /*
     * 弹窗选择账簿
     * */
    private void showPopupWindow(View view) {
        BookPopupWindow popupWindow = new BookPopupWindow(mContext);
        popupWindow.showAsDropDown(view);
        // Picking a book hides the total bar until `loadData` finds at least one record and shows
        // it again.
        popupWindow.setBookListener(book -> {
            //修改账簿名称
            tv_head_title.setText(book.getBookName() + " ");
            bookId = book.getBookId();
            rl_total.setVisibility(View.GONE);
            onRefresh();
            popupWindow.dismiss();
        });
    }


    /*
     * 收礼编辑/查询组件回调处理
     * */
    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled search or an edit closed without saving leaves the list as it is.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case GIFTS_SEARCH_REQUEST_CODE:
                // An empty BookId from the search screen means all books, so the title falls back
                // to the default text instead of a book name.
                bookId = data.getStringExtra("BookId");
                String bookName = TextUtils.isEmpty(bookId) == false ? data.getStringExtra("BookName") : "收礼";
                tv_head_title.setText(bookName + " ");
                onRefresh();
                break;
            case GIFTS_EDIT_REQUEST_CODE:
                //刷新数据
                onRefresh();
                break;
        }
    }

    @Override
    public void onGoBack(View view) {

    }

    @Override
    public void onRefresh() {
        // The only entry to a reload, reached from the book popup, the search result, an edit
        // result and a successful delete.
        loadData();
    }

    /*
     * 查询收礼列表
     * */
    private void loadData() {
        // `bookId` is passed as a query parameter; when it is still null, `MessageFormat` writes
        // the text null into the URL.
        String requestUrl = MessageFormat.format("{0}?bookId={1}", URLS.GIFTS_LIST, bookId);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();

        // An expiry of 0 keeps xUtils from answering this GET from its response cache, so each
        // refresh sees changes just made by edit or delete.
        httpUtils.configCurrentHttpCacheExpiry(0);

        httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UIHelper.hideLoading();
                try {
                    // The list is emptied before the response is checked, so a failure code or a
                    // parse exception leaves the list empty rather than showing the previous
                    // book's rows.
                    listGifts.clear();
                    MessageResult result = MessageResult.parse(responseInfo.result);
                    if (result.getCode() == SysStatusCode.SUCCESS) {
                        GiftsBookModel giftsBook = JSON.parseObject(result.getData(), GiftsBookModel.class);
                        // The bar is only ever made visible here; hiding it is left to the book
                        // popup.
                        if (giftsBook.getTotalCount() > 0) rl_total.setVisibility(View.VISIBLE);

                        // The header shows name and date as "name(date)", for example a book named
                        // Wedding dated 2020 gives Wedding(2020).
                        String bookInfo = MessageFormat.format("{0}({1})", giftsBook.getBookName(), giftsBook.getBookDate());
                        tv_book.setText(bookInfo);
                        String totalInfo = MessageFormat.format("合计：￥{0}", df.format(giftsBook.getTotalMoney()));
                        tv_money.setText(totalInfo);
                        //添加列表数据
                        listGifts.addAll(giftsBook.getList());
                        //刷新数据
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                }
                // The rows were cleared above, so the list is told even when nothing was added.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                UIHelper.hideLoading();
                MyLog.e(TAG, msg);
            }
        });

    }

    /*
     * 编辑收礼
     * */
    private void edit(GiftsModel gift) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("gifts", gift);
        // Started from the parent so that the result reaches `onTabActivityResult` with
        // `GIFTS_EDIT_REQUEST_CODE` and triggers a reload.
        UIHelper.startActivityForResult(getParent(), GiftsEditActivity.class, GIFTS_EDIT_REQUEST_CODE, bundle);
    }

    /*
     * 删除收礼信息
     * */
    private void delete(final GiftsModel gift) {
        // The left button only closes the dialog. The right button closes it and posts the delete,
        // with the gift id put in the URL path.
        DoubleButtonDialog buttonDialog = new DoubleButtonDialog(mContext, "确定删除当前收礼信息?", new DoubleButtonDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightListener(Dialog dialog) {
                dialog.dismiss();
                //参数
                String requestUrl = MessageFormat.format("{0}/{1}", URLS.GIFTS_DELETE, gift.getGiftsId());
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = MyApplication.getRequestParams();

                httpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MessageResult result = MessageResult.parse(responseInfo.result);
                        if (result.getCode() != SysStatusCode.SUCCESS) {
                            UIHelper.toastMessage(mContext, result.getMsg());
                            return;
                        }

                        UIHelper.toastMessage(mContext, "当前收礼信息删除成功");
                        // After a successful delete the list is reloaded from the server instead
                        // of removing the row locally.
                        onRefresh();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        UIHelper.toastMessage(mContext, R.string.network_anomaly);
                    }
                });

            }
        });
        buttonDialog.onShow();
    }
}
