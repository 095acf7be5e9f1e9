/*
 * Shows a paged list of gift records for one book, optionally narrowed to one friend type, read
 * from GIFTS_LIST with GET. onCreate reads the book id and friend type from the arguments.
 * onCreateView binds the list, empty view and tips fields inherited from ListViewFragmentBase,
 * then installs an adapter that formats each record in listGifts. getData fetches one page of 20,
 * either replaces or extends listGifts, and reports the new page's size to refreshListView. Errors
 * are sent to onError. Tapping a row opens GiftsEditActivity for that record, and onRefresh
 * reloads from page 1.
 */
package com.dalnelio.me.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.xlstview.XListView;
import com.dalnelio.me.R;
import com.dalnelio.me.activity.GiftsEditActivity;
import com.dalnelio.me.activity.GiftsRecordActivity;
import com.dalnelio.me.base.ListViewFragmentBase;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.GiftsDataModel;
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

public class GiftsFragment extends ListViewFragmentBase {
    private static final String TAG = "GiftsFragment";

    public static final String ARG_BOOK_ID = "book_id";
    public static final String ARG_FRIEND_TYPE = "friend_type";
    private String bookId;
    private String friendType;
    /**
     * getData fills this list, and both the adapter rows and the click handler read from it.
     */
    private List<GiftsModel> listGifts = new ArrayList<>();

    /**
     * Always shows two decimal places with no grouping, so 1234.5 becomes "1234.50" and 3 becomes
     * "3.00".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    public static GiftsFragment newInstance(String bookId, String friendType) {
        GiftsFragment fragment = new GiftsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BOOK_ID, bookId);
        args.putString(ARG_FRIEND_TYPE, friendType);
        fragment.setArguments(args);
        return fragment;

    }
    public GiftsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bookId = getArguments().getString(ARG_BOOK_ID);
            friendType = getArguments().getString(ARG_FRIEND_TYPE);
            // The "全部" (all) tab is sent as an empty friendType query value.
            if (friendType.equals("全部")) {
                friendType = "";
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gifts, container, false);

        lv_common = (XListView) view.findViewById(R.id.lv_common);
        empty_view = view.findViewById(R.id.view_empty);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        lv_common.setCacheColorHint(Color.TRANSPARENT);

        adapter = new CommonAdapter<GiftsModel>(getActivity(), listGifts,
                R.layout.view_gifts_book_item) {

            @Override
            public void convert(ViewHolder holder, GiftsModel item,
                                int position) {
                // An exception while formatting one row is logged, so the rest of the list still
                // renders.
                try {
                    holder.setText(R.id.tv_number, item.getNumber() + "");
                    holder.setText(R.id.tv_friend_name, item.getFriendName());
                    holder.setText(R.id.tv_friend_type_name, item.getTypeName());
                    holder.setText(R.id.tv_money, "￥" + df.format(item.getMoney()));
                    holder.setText(R.id.tv_gifts_time,
                            DateHelper.getCustomTime(DateHelper.format_YYYYMMDD,
                                    item.getGiftsTime()));
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage(), e);
                }
            }

        };

        initListView();
        lv_common.setOnItemClickListener((parent, itemView, position, id) -> {
            try {
                int index = position - 1;// position counts the list header
                // Position 0 gives -1 and is clamped, so tapping the header opens the first
                // record; position 1 gives index 0.
                if (index < 0) {
                    index = 0;
                }
                // A position past the last record makes get throw, and the catch below only logs
                // it.
                edit(listGifts.get(index));
            } catch (Exception e) {
                MyLog.e(TAG, e.getMessage());
            }
        });

        return view;
    }

    @Override
    protected void getData() {
        HttpUtils httpUtils = new HttpUtils();
        // An expiry of 0 makes xUtils skip its GET response cache, so each page comes from the
        // server.
        httpUtils.configCurrentHttpCacheExpiry(0);

        RequestParams params = MyApplication.getRequestParams();
        params.addQueryStringParameter("bookId", bookId);
        params.addQueryStringParameter("friendType", friendType);
        // pageIndex comes from ListViewFragmentBase, and the page size is fixed at 20.
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", "20");

        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.GIFTS_LIST,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // The list is replaced when the view reports state 2 or when page 1 is
                            // loaded; otherwise the page is appended. For example, page 1 with 20
                            // rows followed by page 2 with 5 rows leaves 25.
                            if (lv_common.getState() == 2
                                    || pageIndex == 1) {
                                listGifts.clear();
                            }

                            GiftsDataModel model = GiftsDataModel.parse(responseInfo.result);
                            List<GiftsModel> lstData = model.getData();
                            listGifts.addAll(lstData);
                            // Only this page's count is passed, not the total, so the base class
                            // sees how many rows the last request returned.
                            refreshListView(lstData.size());

                            // The empty view is hidden first and shown again only when no records
                            // at all are loaded.
                            empty_view.setVisibility(View.GONE);
                            if (listGifts.size() == 0) {
                                tv_tips.setText(R.string.empty_text);
                                empty_view.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            // A parse failure is reported as a data error, and the list keeps
                            // whatever it held before.
                            onError(getResources().getString(
                                    R.string.data_exception));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        onError(getResources().getString(
                                R.string.network_anomaly));
                    }
                });

    }

    /**
     * 编辑礼金记录
     */
    private void edit(GiftsModel giftsModel) {
        Bundle bundle = new Bundle();
        // The record goes to the editor as a Serializable under the key "gifts".
        bundle.putSerializable("gifts", giftsModel);

        // The request code identifies this edit when the result comes back to the host activity.
        UIHelper.startActivityForResult(getActivity(), GiftsEditActivity.class, GiftsRecordActivity.GIFTS_EDIT_REQUEST_CODE, bundle);
    }

    /**
     * Resetting to page 1 makes getData clear the list before adding the reply.
     */
    public void onRefresh() {
        pageIndex = 1;
        getData();
    }
}
