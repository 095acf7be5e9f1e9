/*
 * Shows the friends a search returns for a name and type passed in through the intent, and lets
 * each row lead to one of three other screens. initView binds the views, and initData reads both
 * extras and needs tv_tips to be bound already. fillView must build the adapter over listFriends
 * before loadData runs, because the response handler calls adapter.notifyDataSetChanged. The GET
 * result replaces the contents of listFriends in place, and both the adapter and the row click
 * handler read that list by position.
 */
package com.dalnelio.me.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.FriendsModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索亲友界面
 */
public class FriendSearchActivity extends BaseActivity {

    private final String TAG = FriendSearchActivity.class.getSimpleName();

    /**
     * Keys under which the caller puts the friend name and type; initData reads them back with
     * getStringExtra, so both sides must use these constants.
     */
    public static final String FRIEND_SEARCH_FRIEND_NAME_TAG = "friend_search_friend_name_tag";// 亲友名称TAG
    public static final String FRIEND_SEARCH_FRIEND_TYPE_TAG = "friend_search_friend_type_tag";// 亲友类型TAG

    private ListView lv_friends;
    private CommonAdapter<FriendsModel> adapter;// 适配器

    private String friendName;// 亲友名称
    private String friendType;// 亲友类型

    private View view_empty;// 列表为空视图
    private TextView tv_tips;// 提示

    /**
     * Serves as the adapter's data list. It is only cleared and refilled, never reassigned, so the
     * adapter keeps seeing the current rows.
     */
    private List<FriendsModel> listFriends = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_friend_search);
        lv_friends = (ListView) findViewById(R.id.lv_friends);
        view_empty = findViewById(R.id.view_empty);
        tv_tips = (TextView) view_empty.findViewById(R.id.tv_tips);
    }

    @Override
    public void initData() {
        friendName = getIntent().getStringExtra(FRIEND_SEARCH_FRIEND_NAME_TAG);
        friendType = getIntent().getStringExtra(FRIEND_SEARCH_FRIEND_TYPE_TAG);
        tv_tips.setText("暂无该亲友人情往来记录");
    }

    @Override
    public void fillView() {
        tv_head_title.setText("搜索结果");

        // Each row shows the friend's name and two text buttons. Taps on those buttons go to their
        // own listeners, separate from the row click bound in bindListener.
        adapter = new CommonAdapter<FriendsModel>(mContext, listFriends, R.layout.view_search_friends_item) {
            @Override
            public void convert(ViewHolder helper, final FriendsModel model, int position) {
                helper.setText(R.id.tv_friend_name, model.getFriendName());

                // 礼尚往来
                TextView tv_gifts = helper.getView(R.id.tv_gifts);
                tv_gifts.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    // The name, type and type name are sent under keys that GiftsAddActivity must
                    // read with exactly these strings.
                    bundle.putString("gifts_friend_name_tag", model.getFriendName());
                    bundle.putString("gifts_friend_type_tag", model.getFriendType());
                    bundle.putString("gifts_friend_type_name_tag", model.getTypeName());
                    UIHelper.startActivity(FriendSearchActivity.this.mContext, GiftsAddActivity.class, bundle);
                });

                // 随份子礼
                TextView tv_with = helper.getView(R.id.tv_with);
                tv_with.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    // These are the same three values as the gifts button sends, under the with_
                    // keys that WithCeremonyAddActivity reads.
                    bundle.putString("with_friend_name_tag", model.getFriendName());
                    bundle.putString("with_friend_type_tag", model.getFriendType());
                    bundle.putString("with_friend_type_name_tag", model.getTypeName());
                    UIHelper.startActivity(FriendSearchActivity.this.mContext, WithCeremonyAddActivity.class, bundle);
                });
            }
        };
        lv_friends.setAdapter(adapter);
        loadData();
    }

    @Override
    public void bindListener() {
        super.bindListener();
        lv_friends.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes listFriends directly, which holds while the ListView has no
            // header views.
            FriendsModel model = listFriends.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("search_result_friend_name_tag", model.getFriendName());
            bundle.putString("search_result_friend_type_tag", model.getFriendType());
            bundle.putString("search_result_friend_type_name_tag", model.getTypeName());
            UIHelper.startActivity(mContext, SearchResultActivity.class, bundle);
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Both values come from the intent extras, encoded for the query. A missing extra is
        // formatted into the query as the text "null".
        String url = MessageFormat.format("{0}?friendName={1}&friendType={2}", URLS.FRIENDS,
                Uri.encode(friendName), Uri.encode(friendType));
        HttpUtils httpUtils = new HttpUtils();
        // A cache expiry of zero keeps this GET from being answered with a cached earlier reply.
        httpUtils.configDefaultHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showLoading(mContext, "正在加载数据，请稍等...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                UIHelper.hideLoading();
                try {
                    // The old rows are dropped before parsing, so a parse failure leaves the list
                    // empty. If parseArray gives null, addAll throws and the catch below shows the
                    // empty view, just as it does for malformed JSON.
                    listFriends.clear();
                    List<FriendsModel> list = JSON.parseArray(info.result, FriendsModel.class);
                    listFriends.addAll(list);
                    adapter.notifyDataSetChanged();

                    // An empty array is not treated as an error: the adapter is refreshed with no
                    // rows and the tip text set in initData appears.
                    if (list.size() == 0) {
                        view_empty.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    view_empty.setVisibility(View.VISIBLE);
                    MyLog.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MyLog.e(TAG, msg);
                UIHelper.hideLoading();
                // On a network failure the list keeps whatever rows it had, the empty view is
                // shown, and a toast reports the error.
                view_empty.setVisibility(View.VISIBLE);
                UIHelper.toastMessage(mContext, R.string.network_anomaly);
            }
        });
    }

}
