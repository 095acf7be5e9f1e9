/*
 * Lists the current user's account books, first from the local database and then from a server
 * list that is written into the database and shown again. A row tap either opens the edit screen
 * or, when the screen was started with business code 1, hands the tapped book back to the caller
 * as its result. A long press or the row's delete control asks for confirmation, then deletes on
 * the server before removing the local row. The static businessCode read in initData picks that
 * mode for every handler, and loadData needs the adapter that fillView builds.
 */
package com.dalnelio.me.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.AccountBook;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.BookModel;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.view.DoubleButtonDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookActivity extends BaseActivity {
    private final String TAG = "BookActivity";
    public final static String BOOK_TAG = "book_tag";

    private ListView lv_book;
    private SwipeRefreshLayout srl_book;
    private View view_empty;
    private TextView tv_tips;

    private final int BOOK_ADD_REQUEST_CODE = 1;
    private final int BOOK_EDIT_REQUEST_CODE = 2;

    /**
     * Static, so it is shared by every instance of this screen and keeps the last value read from
     * a starting intent; 0 means edit mode and 1 means pick-and-return mode, as the branches below
     * use it.
     */
    private static int businessCode;

    /**
     * Cleared and refilled in place, so the list object given to the adapter in fillView is always
     * the one that holds the current rows.
     */
    private List<AccountBook> listBook = new ArrayList<>();

    private CommonAdapter<AccountBook> adapter;

    /**
     * Read once when the activity object is created; every database read and every synced row uses
     * this user's id.
     */
    private UserModel user = MyApplication.getCurrentUser();

    @Override
    public void initView() {
        setContentView(R.layout.activity_book);
        srl_book = (SwipeRefreshLayout) findViewById(R.id.srl_book);
        lv_book = (ListView) findViewById(R.id.lv_book);

        view_empty = findViewById(R.id.view_empty);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
    }

    @Override
    public void initData() {
        // A missing extra gives 0, which leaves the screen in edit mode.
        businessCode = getIntent().getIntExtra("business_code_tag", 0);

        srl_book.setColorSchemeResources(R.color.app_color, android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    @Override
    public void fillView() {
        btn_head_right.setVisibility(View.VISIBLE);
        btn_head_right.setImageResource(R.mipmap.ic_plus);
        tv_head_title.setText("礼簿管理");

        tv_tips.setText("暂无礼簿，请先添加礼簿");
        // Binds one book per row: the year line shows the full year and the date line shows month
        // and day, e.g. a book dated 5 July 2023 shows 2023 and 07.05.
        adapter = new CommonAdapter<AccountBook>(BookActivity.this, listBook, R.layout.view_book_item) {
            @Override
            public void convert(ViewHolder holder, final AccountBook item, int position) {
                // Any exception thrown while binding is only logged, so that row keeps whatever
                // fields were already set.
                try {
                    Date bookDate = item.getBookDate();

                    SimpleDateFormat format_DD = new SimpleDateFormat("dd");
                    SimpleDateFormat format_MM = new SimpleDateFormat("MM");
                    SimpleDateFormat format_YYYY = new SimpleDateFormat("yyyy");

                    holder.setText(R.id.tv_book_name, item.getBookName());
                    holder.setText(R.id.tv_book_year, format_YYYY.format(bookDate));

                    String date = MessageFormat.format("{0}.{1}", format_MM.format(bookDate),
                            format_DD.format(bookDate));
                    holder.setText(R.id.tv_book_date, date);
                    holder.setText(R.id.tv_project, item.getProjectName());

                    TextView tv_edit = holder.getView(R.id.tv_edit);
                    // The listeners are set again on every bind, so a reused row view acts on the
                    // book it now shows, not the one it held before.
                    tv_edit.setOnClickListener(v -> edit(item));
                    TextView tv_delete = holder.getView(R.id.tv_delete);
                    tv_delete.setOnClickListener(v -> delete(item));
                } catch (Exception e) {
                    MyLog.i(TAG, e.getMessage());
                }


            }
        };
        // The adapter is attached before loadData runs, because loadData notifies it of changes.
        lv_book.setAdapter(adapter);

        //发送请求，加载数据
        loadData();
    }

    @Override
    public void bindListener() {
        super.bindListener();
        lv_book.setOnItemClickListener((parent, view, position, id) -> {
            AccountBook item = listBook.get(position);
            Intent intent = new Intent();
            // In pick mode the tapped book goes back to the caller under BOOK_TAG and this screen
            // closes; otherwise the tap opens the edit screen.
            if (businessCode == 1) {//记一笔选择功能
                intent.putExtra(BOOK_TAG, item);
                setResult(RESULT_OK, intent);
                finish();
            } else {//编辑礼簿功能
                edit(item);
            }
        });

        lv_book.setOnItemLongClickListener((parent, view, position, id) -> {
            AccountBook item = listBook.get(position);
            delete(item);
            // Returns true, so the long press is consumed and the item click does not follow it.
            return true;
        });

        // Pull-to-refresh reruns the whole load, local rows first and then the server request.
        srl_book.setOnRefreshListener(this::loadData);
    }

    /// <summary>
    /// 加载礼簿数据
    /// </summary>
    private void loadData() {
        // Local rows are shown at once, so the screen has content even if the request below fails
        // or is slow; the empty view replaces the list when there are no rows.
        listBook.clear();
        listBook.addAll(DbHelper.getBooks(user.getUserId()));
        adapter.notifyDataSetChanged();

        lv_book.setVisibility(View.VISIBLE);
        view_empty.setVisibility(View.GONE);
        if (listBook.size() == 0) {
            lv_book.setVisibility(View.GONE);
            view_empty.setVisibility(View.VISIBLE);
        }

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();

        // A cache expiry of 0 keeps this GET from being answered with an earlier cached response,
        // so each refresh asks the server again.
        httpUtils.configCurrentHttpCacheExpiry(0L);

        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.BOOK_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The refresh spinner shows while the request runs; the success and failure paths
                // both turn it off.
                srl_book.setRefreshing(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UIHelper.hideLoading();

                try {
                    MyLog.i(TAG, responseInfo.result);
                    // The body is parsed as a JSON array of BookModel; a parse failure is caught
                    // below and only logged, leaving the local rows on screen.
                    final List<BookModel> models = JSON.parseArray(responseInfo.result, BookModel.class);

                    // The server list is written to the database off the main thread, and the
                    // screen then shows the database rows again.
                    new Thread(() -> {
                        // One timestamp is taken for the whole batch, so every row written in this
                        // sync gets the same create and modify time.
                        String date = DateHelper.getYYYYMMMDDHHMM(System.currentTimeMillis());
                        List<AccountBook> list = new ArrayList<>();

                        for (BookModel model : models) {
                            AccountBook item = new AccountBook();
                            item.setBookId(model.getBookId());
                            item.setUserId(user.getUserId());
                            item.setBookDate(model.getBookDate());
                            item.setBookName(model.getBookName());
                            item.setProjectType(model.getProjectType());
                            item.setProjectName(model.getProjectName());
                            item.setRemark(model.getRemark());

                            item.setCreateTime(date);
                            // Status 2 is the same value BookAddActivity sets on books it stores
                            // after the server accepts them.
                            item.setRecordStatus(2);
                            item.setModifyTime(date);

                            list.add(item);
                        }

                        DbHelper.saveBook(list);
                        // The adapter and views are touched only on the main thread, so the reload
                        // and the visibility switch are posted back to it.
                        runOnUiThread(() -> {
                            listBook.clear();
                            listBook.addAll(DbHelper.getBooks(user.getUserId()));
                            adapter.notifyDataSetChanged();
                            lv_book.setVisibility(listBook.size() == 0 ? View.GONE : View.VISIBLE);
                            view_empty.setVisibility(listBook.size() == 0 ? View.VISIBLE : View.GONE);
                        });
                    }).start();
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                } finally {
                    // This runs as soon as the thread is started, so the spinner stops before the
                    // rows are written and the list is reloaded.
                    srl_book.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                UIHelper.hideLoading();
                MyLog.e(TAG, msg);
                srl_book.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_head_right://添加礼簿
                // Started for a result, so a saved book triggers a reload in onActivityResult.
                UIHelper.startActivityForResult(mContext, BookAddActivity.class, BOOK_ADD_REQUEST_CODE, null);
                break;
        }
    }

    /// <summary>
    /// 编辑当前礼簿
    /// </summary>
    private void edit(AccountBook item) {
        Bundle extras = new Bundle();
        extras.putSerializable(BookEditActivity.BOOK_EDIT_CODE, item);
        // The book goes to the edit screen as a Serializable extra under BookEditActivity's key,
        // and the answer comes back with BOOK_EDIT_REQUEST_CODE.
        UIHelper.startActivityForResult(mContext, BookEditActivity.class, BOOK_EDIT_REQUEST_CODE, extras);
    }

    /// <summary>
    /// 删除当前礼簿
    /// </summary>
    private void delete(final AccountBook model) {
        String text = MessageFormat.format("确定删除【{0}】礼簿?", model.getBookName());
        // The left button only closes the dialog; the right button deletes on the server first,
        // and the local row is removed only when the reply code is SUCCESS, after which loadData
        // shows the remaining books.
        new DoubleButtonDialog(mContext, text, new DoubleButtonDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightListener(Dialog dialog) {
                dialog.dismiss();
                // The book id is appended as a path segment to the delete URL.
                String url = MessageFormat.format("{0}/{1}", URLS.BOOK_DELETE, model.getBookId());
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = MyApplication.getRequestParams();
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MessageResult result = MessageResult.parse(responseInfo.result);
                        // A non-success reply shows the server's message and leaves both the local
                        // row and the list unchanged.
                        if (result.getCode() != SysStatusCode.SUCCESS) {
                            UIHelper.toastMessage(mContext, result.getMsg());
                            return;
                        }

                        DbHelper.deleteBook(model.getBookId());
                        UIHelper.toastMessage(mContext, "当前礼簿删除成功");
                        loadData();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        UIHelper.toastMessage(mContext, R.string.network_anomaly);
                    }
                });
            }
        }).onShow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen changes nothing here.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Add and edit both reload, since either may have changed the stored books.
        switch (requestCode) {
            case BOOK_ADD_REQUEST_CODE:
                loadData();
                break;
            case BOOK_EDIT_REQUEST_CODE:
                loadData();
                break;
        }

        // In pick mode the book that the child screen returned under BOOK_TAG is passed straight
        // on to this screen's caller, so adding a book while picking also selects it.
        if (businessCode == 1) {//记一笔调用
            AccountBook extra = (AccountBook) data.getSerializableExtra(BookActivity.BOOK_TAG);

            Intent intent = new Intent();
            intent.putExtra(BookActivity.BOOK_TAG, extra);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
