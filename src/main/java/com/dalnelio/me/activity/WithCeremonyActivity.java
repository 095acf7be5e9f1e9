/*
 * Loads gift records from the server, filtered by friend name, project type and money range, and
 * shows them in a pull-to-refresh list grouped under yearly total rows. loadData sends the current
 * filter fields, stores the parsed year groups in listWith, and loadWith flattens them into
 * listWithEx, the adapter's backing list: a header row for each year followed by that year's
 * record rows. The filters are set by the project popup on the title and by a search result
 * arriving through onTabActivityResult, and pulling to refresh clears them all. Record rows carry
 * edit and delete actions; edit opens another screen for a result, and delete asks for
 * confirmation, posts the deletion and reloads.
 */
package com.dalnelio.me.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.xlstview.XListView;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.listener.OnTabActivityResultListener;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.WithDataModel;
import com.dalnelio.me.model.WithExModel;
import com.dalnelio.me.model.WithModel;
import com.dalnelio.me.view.DoubleButtonDialog;
import com.dalnelio.me.view.ProjectPopupWindow;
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
 * ------------------------------------------------------------------
 * 简要描述：随礼信息记录Activity
 */
public class WithCeremonyActivity extends BaseActivity implements OnTabActivityResultListener {

    private final String TAG = "WithCeremonyActivity";

    /**
     * Request codes checked in onTabActivityResult; any other code also leads to a reload.
     */
    private final int WITH_CEREMONY_SEARCH_CODE = 1;
    private final int WITH_CEREMONY_EDIT_REQUEST_CODE = 2;

    private XListView lv_withex;

    private View view_empty; // 空界面显示

    private DecimalFormat df = new DecimalFormat("0.00");

    /**
     * Rows the adapter shows; loadWith clears and refills this list in place so the adapter keeps
     * seeing it.
     */
    private List<WithExModel> listWithEx = new ArrayList<>();
    private CommonAdapter<WithExModel> withAdapter;

    /**
     * Year groups from the last parsed reply; replaced by each parse and then extended with one
     * extra group by loadWith.
     */
    private List<WithModel> listWith = new ArrayList<>();

    // 查询条件
    private String friendName;
    /**
     * Filter values sent as query parameters on every load; they start as null and are set to
     * empty strings by pull-to-refresh, and all but the one being set are emptied by the popup and
     * the search result.
     */
    private String projectType;
    private String minMoney;
    private String maxMoney;

    @Override
    public void initView() {
        setContentView(R.layout.activity_with_ceremony);
        lv_withex = (XListView) findViewById(R.id.lv_withex);
        view_empty = findViewById(R.id.view_empty);
    }

    @Override
    public void fillView() {
        tv_head_title.setText("随礼 ");
        Drawable drawableRight = getResources().getDrawable(R.mipmap.ic_arrow_down);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        tv_head_title.setCompoundDrawables(null, null, drawableRight, null);
        Drawable drawableLeft = getResources().getDrawable(R.mipmap.ic_setting);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        tv_head_left.setCompoundDrawables(drawableLeft, null, null, null);
        tv_head_right.setVisibility(View.VISIBLE);
        tv_head_right.setText("");
        Drawable drawableSearch = getResources().getDrawable(R.mipmap.ic_search);
        drawableSearch.setBounds(0, 0, drawableSearch.getMinimumWidth(), drawableSearch.getMinimumHeight());
        tv_head_right.setCompoundDrawables(null, null, drawableSearch, null);

        // Both row kinds share one layout: both sections are hidden first because a recycled view
        // may still show the other kind.
        withAdapter = new CommonAdapter<WithExModel>(mContext, listWithEx, R.layout.view_withex_item) {

            @Override
            public void convert(ViewHolder holder, WithExModel item, int position) {
                LinearLayout ll_total = holder.getView(R.id.ll_total);
                LinearLayout ll_item = holder.getView(R.id.ll_item);
                ll_total.setVisibility(View.GONE);
                ll_item.setVisibility(View.GONE);
                // A data type of 0 marks a year header row carrying the year label and total
                // amount.
                if (item.getDataType() == 0) {
                    ll_total.setVisibility(View.VISIBLE);
                    String strTotal = MessageFormat.format("合计：￥{0}", df.format(item.getTotalMoney()));
                    holder.setText(R.id.tv_year, item.getYear());
                    holder.setText(R.id.tv_total_money, strTotal);
                } else {
                    // The divider under a record row starts visible and is hidden below when the
                    // next row has an empty id or this row is second to last. For rows [header,
                    // record, record, header] the size is 4: row 1 keeps its divider when row 2
                    // has an id, and row 2 loses it because 2 equals 4 - 2.
                    View view_split_horizontal = holder.getView(R.id.view_split_horizontal);
                    view_split_horizontal.setVisibility(View.VISIBLE);
                    ll_item.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_day, item.getDay());
                    holder.setText(R.id.tv_month, item.getMonth());
                    holder.setText(R.id.tv_friend_name, item.getFriendName());
                    holder.setText(R.id.tv_money, MessageFormat.format("￥{0}", df.format(item.getMoney())));
                    // The bound of size - 2 keeps position + 1 inside the list.
                    if (position < (listWithEx.size() - 2)) {
                        WithExModel nextModel = listWithEx.get(position + 1);
                        if (TextUtils.isEmpty(nextModel.getId())) {
                            view_split_horizontal.setVisibility(View.GONE);
                        }
                    }
                    if (position == listWithEx.size() - 2) {
                        view_split_horizontal.setVisibility(View.GONE);
                    }
                    TextView tv_edit = holder.getView(R.id.tv_edit);
                    // Listeners are reassigned on every bind so a recycled row acts on the item it
                    // currently shows.
                    tv_edit.setOnClickListener(view -> edit(item));
                    TextView tv_delete = holder.getView(R.id.tv_delete);
                    tv_delete.setOnClickListener(view -> delete(item.getId()));
                }
            }
        };
        lv_withex.setAdapter(withAdapter);
    }

    @Override
    public void bindListener() {
        super.bindListener();
        tv_head_title.setOnClickListener(view -> showPopupWindow(view));
        // Only pull-to-refresh is enabled; each load fetches everything in one request.
        lv_withex.setPullLoadEnable(false);
        lv_withex.setPullRefreshEnable(true);
        lv_withex.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A pull clears every filter and restores the default title before reloading, so
                // it shows the unfiltered list.
                tv_head_title.setText("随礼 ");
                friendName = "";
                projectType = "";
                minMoney = "";
                maxMoney = "";
                loadData();
            }

            @Override
            public void onLoadMore() {

            }

            @Override
            public void onInit() {

            }
        });
        lv_withex.setOnItemClickListener((parent, view, position, id) -> {
            // XListView counts its pull header as position 0, so the index is shifted down by one
            // and clamped at 0 to map onto listWithEx.
            position = position - 1;
            position = position < 0 ? 0 : position;
            WithExModel item = listWithEx.get(position);
            // Only record rows, with data type 1, open the editor; tapping a year header does
            // nothing.
            if (item.getDataType() == 1) {
                edit(item);
            }
        });
        tv_head_left.setOnClickListener(view -> ((MainActivity) getParent()).openDrawer());
    }

    /**
     * 编辑随礼信息数据
     *
     * @param with 随礼信息
     */
    private void edit(WithExModel with) {
        if (with == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("with", with);
        // The editor is started from the parent activity, and its request code is handled in
        // onTabActivityResult by reloading.
        UIHelper.startActivityForResult(getParent(), WithCeremonyEditActivity.class, WITH_CEREMONY_EDIT_REQUEST_CODE, bundle);
    }

    /**
     * 删除随礼信息数据
     *
     * @param withId 随礼信息信息ID
     */
    private void delete(String withId) {
        // The deletion request is sent only from the dialog's right button; the left button just
        // closes it.
        DoubleButtonDialog buttonDialog = new DoubleButtonDialog(mContext, "确定删除当前随礼信息?", new DoubleButtonDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightListener(Dialog dialog) {
                dialog.dismiss();
                // The record id is appended as a path segment, giving WITH_CEREMONY_DELETE, a
                // slash, then the id.
                String url = MessageFormat.format("{0}/{1}", URLS.WITH_CEREMONY_DELETE, withId);
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = MyApplication.getRequestParams();
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MessageResult result = MessageResult.parse(responseInfo.result);
                        // Success shows a toast and reloads through onRefresh, which keeps the
                        // current filters; any other code shows the server's message.
                        if (result.getCode() == SysStatusCode.SUCCESS) {
                            UIHelper.toastMessage(mContext, "当前随礼信息删除成功");
                            onRefresh();
                        } else {
                            UIHelper.toastMessage(mContext, result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A network failure only shows a toast; the list is left as it was.
                        UIHelper.toastMessage(mContext, R.string.network_anomaly);
                    }
                });
            }
        });
        buttonDialog.onShow();
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_head_right:
                UIHelper.startActivity(mContext, SearchActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 显示项目类别选择PopWindow
     */
    private void showPopupWindow(View view) {
        ProjectPopupWindow projectPopupWindow = new ProjectPopupWindow(mContext);
        projectPopupWindow.showAsDropDown(view);
        // Choosing a project puts its name in the title, filters by its id and clears the other
        // filters before reloading.
        projectPopupWindow.setProjectListener(project -> {
            projectPopupWindow.dismiss();
            MyLog.i(TAG, project.getProjectId());
            tv_head_title.setText(project.getProjectName() + " ");
            projectType = project.getProjectId();
            friendName = "";
            minMoney = "";
            maxMoney = "";
            onRefresh();
        });
    }

    @Override
    public void onGoBack(View view) {

    }

    /**
     * 发送主界面事件广播
     */
    private void onSearch() {
        // Broadcasts this action with main_event_tag set to 1 through the context, for any
        // receiver registered for it.
        Intent intent = new Intent();
        intent.setAction("action_event_receive_tag");
        intent.putExtra("main_event_tag", 1);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so the extras are read only after a confirmed
        // result.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case WITH_CEREMONY_SEARCH_CODE:
                // A search replaces the project filter with the friend name and money range
                // returned in the extras and resets the title.
                projectType = "";
                friendName = data.getStringExtra("FriendName");
                minMoney = data.getStringExtra("MinMoney");
                maxMoney = data.getStringExtra("MaxMoney");
                tv_head_title.setText("随礼 ");
                loadData();
                break;
            case WITH_CEREMONY_EDIT_REQUEST_CODE:
                loadData();
                break;
            default:
                loadData();
                break;
        }
    }

    /**
     * 加载数据
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        HttpUtils httpUtils = new HttpUtils();
        // Cache expiry 0 forces each load to reach the server rather than reuse a cached GET
        // reply.
        httpUtils.configCurrentHttpCacheExpiry(0);

        RequestParams params = MyApplication.getRequestParams();
        params.addQueryStringParameter("friendName", friendName);
        params.addQueryStringParameter("projectType", projectType);
        params.addQueryStringParameter("minMomey", minMoney);
        params.addQueryStringParameter("maxMomey", maxMoney);

        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.WITH_CEREMONY, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                MyLog.i(TAG, "加载开始：" + System.currentTimeMillis());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    MyLog.i(TAG, "加载结束：" + System.currentTimeMillis());
                    listWith = JSON.parseArray(responseInfo.result, WithModel.class);
                    // The empty view follows the number of year groups in the reply, counted
                    // before loadWith adds its extra group.
                    view_empty.setVisibility(View.GONE);
                    if (listWith.size() == 0) {
                        view_empty.setVisibility(View.VISIBLE);
                    }
                    loadWith();
                } catch (Exception e) {
                    // If parsing fails, the loading indicator is hidden, the error is logged, and
                    // listWithEx keeps the rows it already held.
                    UIHelper.hideLoading();
                    MyLog.e(TAG, e.getMessage());
                } finally {
                    // The finally ends the pull-refresh animation whether parsing succeeded or
                    // not.
                    lv_withex.stopRefresh();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                lv_withex.stopRefresh();
                MyLog.e(TAG, s);
            }
        });
    }

    /**
     * 加载随礼信息
     */
    private void loadWith() {
        try {
            // Cleared first so a rebuild never keeps rows from the previous load.
            listWithEx.clear();
            if (listWith.size() > 0) {
                // A group one year before the last one, with zero count and money, is appended so
                // the flattened list ends with a header row; the adapter's size - 2 divider rule
                // relies on that final row. If the last year parses to N, the added group has year
                // N - 1.
                WithModel lastWith = listWith.get(listWith.size() - 1);
                int tempYear = Integer.parseInt(lastWith.getYear()) - 1;
                listWith.add(new WithModel(String.valueOf(tempYear), 0, 0f, null));
            }
            for (WithModel with : listWith) {
                // The header label is the year followed by the year character; a String argument
                // passes through MessageFormat unchanged.
                String year = MessageFormat.format("{0}年", with.getYear());
                listWithEx.add(new WithExModel(year, with.getTotalCount(), with.getTotalMoney()));
                // Record rows follow their year's header in the order the server sent them.
                for (WithDataModel withData : with.getListData()) {
                    listWithEx.add(new WithExModel(withData));
                }
            }
            // Notified only after the whole rebuild, so the list shows the finished rows at once.
            withAdapter.notifyDataSetChanged();
            MyLog.i(TAG, "显示处理完成：" + System.currentTimeMillis());
        } catch (Exception e) {
            // An error during the rebuild is logged and the adapter is not notified.
            MyLog.e(TAG, e.getMessage());
        }
    }
}
