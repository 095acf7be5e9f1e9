/*
 * Shows the gift records for one friend name, fetched from the server and listed in a ListView.
 * newInstance stores the name in the arguments, onCreate reads it back, and onCreateView builds an
 * adapter over the shared listGifts before the first load. loadData sends a GET with that name,
 * replaces the contents of listGifts with the parsed JSON array, and shows the empty view with a
 * tip when nothing comes back or the request fails. Tapping a row opens GiftsEditActivity with the
 * chosen record. The list is fetched again on every onResume and onRefresh.
 */
package com.dalnelio.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.activity.GiftsEditActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.listener.OnTabActivityResultListener;
import com.dalnelio.me.model.GiftsModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GiftsResultFragment extends Fragment implements OnTabActivityResultListener{
    private final String TAG = "GiftsResultFragment";
    /**
     * Request code for GiftsEditActivity; onTabActivityResult ignores results, so the list is
     * refreshed on return through onResume instead.
     */
    private final int GIFTS_EDIT_REQUEST_CODE = 2;
    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Stays null when the fragment was built without arguments, and is sent as the friendName
     * query value as it stands.
     */
    private String friendName;

    /** 礼钿列表数据源 */
    private List<GiftsModel> listGifts = new ArrayList<GiftsModel>();
    /** 数据源Adapter */
    private CommonAdapter<GiftsModel> adapter;
    /** 礼钿列表 */
    private ListView lv_gifts;
    /** 空数据界面 */
    private View empty_view;
    /** 提示信息界面 */
    private TextView tv_tips;
    /** 金额格式 */
    private DecimalFormat df = new DecimalFormat("0.00");

    public static GiftsResultFragment newInstance(String friendName) {
        GiftsResultFragment fragment = new GiftsResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, friendName);
        fragment.setArguments(args);
        return fragment;
    }

    public GiftsResultFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards the no-argument constructor path, which leaves the arguments unset.
        if (getArguments() != null) {
            friendName = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gifts_result, container, false);
        lv_gifts = (ListView) rootView.findViewById(R.id.lv_gifts);
        empty_view = rootView.findViewById(R.id.view_empty);
        tv_tips = (TextView) rootView.findViewById(R.id.tv_tips);
        // The adapter wraps listGifts itself, so loadData must change that same list in place
        // (clear/addAll) and then notify; assigning a new list would leave the adapter showing the
        // old one.
        adapter = new CommonAdapter<GiftsModel>(getActivity(), listGifts, R.layout.view_gifts_result_item) {
            @Override
            public void convert(ViewHolder helper, GiftsModel item, int position) {
                helper.setText(R.id.tv_friend_name, item.getFriendName());
                // df gives two decimals, e.g. a money value of 12.5 is shown as "12.50" after the
                // currency sign.
                helper.setText(R.id.tv_money, "￥" + df.format(item.getMoney()));
                helper.setText(R.id.tv_book_name, "礼簿：" + item.getBookName());
                helper.setText(R.id.tv_type, "关系：" + item.getTypeName());
                helper.setText(R.id.tv_book_date, "日期：" + DateHelper.getCustomTime(DateHelper.format_YYYYMMDD,item.getBookDate()));
                helper.setText(R.id.tv_remark, "备注：" + item.getRemark());
            }
        };
        lv_gifts.setAdapter(adapter);
        bindListener();
        loadData();
        return rootView;
    }

    public void bindListener(){
        /** 条目点击 */
        lv_gifts.setOnItemClickListener((parent, view, position, id) -> {
            // Positions index listGifts directly, because the adapter was built on that list.
            edit(listGifts.get(position));
        });
    }
    /**
     * 编辑条目
     * @param model
     */
    private void edit(GiftsModel model) {
        Bundle params = new Bundle();
        // Passed as a Serializable extra under "gifts", so GiftsModel has to stay serializable for
        // this call to work.
        params.putSerializable("gifts", model);
        UIHelper.startActivityForResult(getActivity(), GiftsEditActivity.class, GIFTS_EDIT_REQUEST_CODE, params);
    }
    /**
     * 获取礼钿条目列表信息
     */
    private void loadData() {
        String url = URLS.GIFTS;
        HttpUtils http = new HttpUtils();
        //设置缓存时间为0
        http.configCurrentHttpCacheExpiry(0);
        // Starts from the shared base parameters from MyApplication and adds only the friend name.
        RequestParams params = MyApplication.getRequestParams();
        params.addQueryStringParameter("friendName", friendName);
        //send请求
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    //隐藏下载图标
                    UIHelper.hideLoading();
                    // Clearing before parsing means a parse failure leaves the list empty; the
                    // catch block then shows the empty tip and notifies, so no stale rows remain.
                    listGifts.clear();
                    List<GiftsModel> arrList = JSON.parseArray(responseInfo.result, GiftsModel.class);
                    listGifts.addAll(arrList);
                    // Hidden first and shown again only for a zero-length result, so a previous
                    // empty state is removed once data arrives.
                    empty_view.setVisibility(View.GONE);
                    if (listGifts.size() == 0) {
                        tv_tips.setText(R.string.empty_text);
                        empty_view.setVisibility(View.VISIBLE);
                    }
                    //刷新适配器
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    MyLog.e(TAG, ex.getMessage());
                    tv_tips.setText(R.string.empty_text);
                    empty_view.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure leaves listGifts and the adapter untouched and only switches
                // the tip text to the network message.
                MyLog.e(TAG, msg);
                //隐藏下载图标
                UIHelper.hideLoading();
                tv_tips.setText(R.string.network_anomaly);
                empty_view.setVisibility(View.VISIBLE);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView's own load and again on each return, including coming back from
        // GiftsEditActivity.
        loadData();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
