/*
 * A custom LinearLayout that inflates a block showing a year, a count and a list of gift records,
 * each row giving day, month, amount and friend name, with edit and delete actions. setDataSource
 * fills the header, replaces the contents of the one list the adapter was built on, and redraws. A
 * tap on a row and the row's edit button both go to the listener's onEdit. A long press and the
 * delete button ask for confirmation, then post a delete request for that record's id, and on
 * success ask the listener to refresh.
 */
package com.dalnelio.me.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.extended.ScrollListView;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.WithDataModel;
import com.dalnelio.me.model.WithModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能描述：人情详情—随礼信息
 */
public class WithView extends LinearLayout{

    private static final String TAG = "WithView";

    private Context mContext;

    private ScrollListView slv_with;
    private TextView tv_year;
    private TextView tv_number;

    private CommonAdapter<WithDataModel> adapter;
    private List<WithDataModel> listWithData;

    /**
     * Shared by every row; amounts always show two decimals, e.g. 200 becomes 200.00 and 12.5
     * becomes 12.50.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    private OnWithCallbackListener listener;

    /**
     * Every constructor saves the context before calling initView, because initView needs it to
     * get the inflater.
     */
    public WithView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public WithView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public WithView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public WithView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initView();
    }

    private void initView(){
        // This list is created once and never replaced. The adapter keeps this reference, so
        // setDataSource must change the list's contents rather than assign a new list.
        listWithData = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, so the layout params set next replace those from
        // the XML root; the weight of 1.0 gives the block the spare space in this LinearLayout.
        View view = inflater.inflate(R.layout.view_with_ceremony, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        ));
        addView(view);

        slv_with = (ScrollListView) view.findViewById(R.id.slv_with);
        tv_year = (TextView) view.findViewById(R.id.tv_year);
        tv_number = (TextView) view.findViewById(R.id.tv_number);

        initAdapter();
    }

    private void initAdapter(){
        adapter = new CommonAdapter<WithDataModel>(mContext, listWithData, R.layout.view_with_ceremony_item) {
            @Override
            public void convert(final ViewHolder holder, final WithDataModel item, int position) {
                // A date of 5 March gives tv_day "05" and tv_month "03月". New formatters are built
                // for each row and use the default locale and time zone.
                Date date = item.getWithDate();
                // sdf用于格式化时间的格式
                SimpleDateFormat sdfDay = new SimpleDateFormat("dd");
                SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");

                holder.setText(R.id.tv_day,sdfDay.format(date));
                holder.setText(R.id.tv_month,MessageFormat.format("{0}月",sdfMonth.format(date)));
                // The amount goes through df and gets a ￥ prefix, e.g. 88 shows as ￥88.00.
                holder.setText(R.id.tv_money, MessageFormat.format("￥{0}",df.format(item.getMoney())));
                holder.setText(R.id.tv_friend_name,item.getFriendName());

                View split = holder.getView(R.id.view_split_horizontal);
                // Rows are recycled, so the divider is first made visible again and then hidden
                // only on the last row. With three items, only position 2 hides it.
                split.setVisibility(VISIBLE);
                if(position == listWithData.size()-1){
                    split.setVisibility(GONE);
                }

                TextView tv_edit = (TextView) holder.getView(R.id.tv_edit);
                // The listeners are set again each time a row is bound, so they capture the item
                // now shown in the recycled view.
                tv_edit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        edit(item);
                    }
                });

                TextView tv_delete = (TextView) holder.getView(R.id.tv_delete);
                tv_delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete(item);
                    }
                });
            }
        };

        slv_with.setAdapter(adapter);

        // A plain tap on a row does the same as its edit button.
        slv_with.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                edit(listWithData.get(position));
            }
        });

        slv_with.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                delete(listWithData.get(position));

                // Returning true reports the long press as handled, so no item click follows.
                return true;
            }
        });
    }

    // 回调接口
    public interface OnWithCallbackListener{
        void onEdit(WithDataModel item);
        void onRefresh();
    }

    public void setListener(OnWithCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, edit requests are dropped.
     */
    private void edit(WithDataModel item){
        if(listener != null){
            listener.onEdit(item);
        }
    }

    private void delete(final WithDataModel item){
        // The left button only closes the dialog; the right one closes it and sends the request,
        // so nothing is deleted without confirmation.
        new DoubleButtonDialog(mContext, "确定删除当前随礼信息?", new DoubleButtonDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightListener(Dialog dialog) {
                dialog.dismiss();
                // The URL is the delete endpoint, a slash and the record id, sent as a POST with
                // the app's shared request params.
                String url = MessageFormat.format("{0}/{1}",URLS.WITH_CEREMONY_DELETE,item.getId());
                RequestParams params = MyApplication.getRequestParams();
                new HttpUtils().send(HttpRequest.HttpMethod.POST,
                        url, params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // A reply whose code is not SUCCESS shows the server's message and
                                // stops, so onRefresh runs only after a confirmed delete. The row
                                // stays in listWithData until new data arrives through
                                // setDataSource.
                                MessageResult msg = MessageResult.parse(responseInfo.result);
                                if(msg.getCode() != SysStatusCode.SUCCESS){
                                    UIHelper.toastMessage(mContext, msg.getMsg());
                                    return;
                                }
                                UIHelper.toastMessage(mContext,"当前随礼信息删除成功");
                                if(listener != null)
                                    listener.onRefresh();
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                // A network failure only shows a toast; the list is left as it is.
                                UIHelper.toastMessage(mContext, R.string.network_anomaly);
                            }
                        });
            }
        }).onShow();
    }

    public void setDataSource(WithModel model){
        // The year is shown with 年 after it and the total count as plain text; both come from the
        // model and are not counted from the list.
        tv_year.setText(MessageFormat.format("{0}年",model.getYear()));
        tv_number.setText("" + model.getTotalCount());

        // Clearing and refilling the same list keeps the adapter attached to it.
        // notifyDataSetChanged then rebinds every row, which also moves the hidden divider to the
        // new last row.
        listWithData.clear();
        listWithData.addAll(model.getListData());
        adapter.notifyDataSetChanged();
    }


}
