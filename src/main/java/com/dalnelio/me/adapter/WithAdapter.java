/*
 * Feeds an expandable list of gift records grouped by year. Each group row shows a year with its
 * count and total, and each child row shows one record with edit and delete buttons. Group and
 * child data arrive as string maps in two parallel lists supplied by the caller. Edit taps go
 * straight to an OnWithCallbackListener. Delete taps first ask for confirmation, then post a
 * delete request and, on a success code, ask the listener to refresh instead of changing the lists
 * here.
 */
package com.dalnelio.me.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.view.DoubleButtonDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能：随礼适配器
 */
public class WithAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private Context mContext;

	/**
	 * Placeholders only: the constructor replaces both with the caller's lists. childs must hold
	 * one inner list for each entry of groups, at the same index, or getChildrenCount and
	 * getChildView fail for that group.
	 */
	private List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();

	public WithAdapter(Context context,
			List<Map<String, String>> groups, List<List<Map<String, String>>> childs) {
		this.mContext = context;
		// The references are kept as given, so the adapter reads whatever the caller's lists hold
		// at the next redraw.
		this.groups = groups;
		this.childs = childs;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, e.g. group 2 has id 2, so they shift whenever rows are added or
		// removed; hasStableIds reports false to match.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		GroupHolder holder;
		// Each group map is read by the keys Year, TotalCount and TotalMoney.
		final Map<String, String> map = groups.get(groupPosition);
		if (convertView == null) {
			// A view is inflated and its holder built only when no recycled view is passed;
			// otherwise the holder stored in the tag is reused, so the texts below must be set on
			// every call.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_with_ceremony,null);
			holder = new GroupHolder();
			holder.rl_wrap = (RelativeLayout) convertView.findViewById(R.id.rl_wrap);
			holder.rl_wrap.setTag("rl_wrap_" + map.get("Year"));
			holder.view_split = convertView.findViewById(R.id.view_split);
			holder.view_split.setTag("view_split_" + map.get("Year"));
			holder.iv_circle = (ImageView) convertView.findViewById(R.id.iv_circle);
			holder.iv_circle.setTag(map.get("Year"));
			holder.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		holder.tv_year.setText(map.get("Year"));
		holder.tv_number.setText(map.get("TotalCount"));
		// MessageFormat inserts the string as it is, so a TotalMoney of "350" shows as 合计：￥350.
		holder.tv_money.setText(MessageFormat.format("合计：￥{0}", map.get("TotalMoney")));
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		ChildHolder holder;
		final Map<String, String> map = childs.get(groupPosition).get(childPosition);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_with_ceremony_item,null);
			holder = new ChildHolder();
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			holder.tv_friend_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			
			holder.view_split_horizontal = convertView.findViewById(R.id.view_split_horizontal);
			holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		// 复用的视图也要绑定当前项的 Id 和位置
		holder.tv_edit.setTag(map.get("Id"));
		holder.tv_delete.setTag(map.get("Id"));
		// Listeners are set again on each bind so the captured groupPosition and childPosition
		// match the row now shown, not the one the recycled view held before.
		holder.tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Id comes back from the tag; each child map needs an Id entry, since a null
				// tag would fail on toString.
				WithAdapter.this.edit(v.getTag().toString(),groupPosition,childPosition);
			}
		});
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WithAdapter.this.delete(v.getTag().toString());
			}
		});
		holder.tv_day.setText(map.get("Day"));
		holder.tv_month.setText(map.get("Month"));
		holder.tv_friend_name.setText(map.get("FriendName"));
		holder.tv_money.setText(map.get("Money"));
		
		// Visibility is reset first because a recycled view may have been a last child with the
		// divider hidden; then only the last child hides it, e.g. in a group of 3 children only
		// position 2 does.
		holder.view_split_horizontal.setVisibility(View.VISIBLE);
		if(childPosition==childs.get(groupPosition).size()-1){
			holder.view_split_horizontal.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 *  群组项目视图持有者
	 *
	 */
	public class GroupHolder {
		public TextView tv_year;
		public TextView tv_number;
		public TextView tv_money;
		private ImageView iv_circle;
		public View  view_split;
		private RelativeLayout rl_wrap;
	}
	
	/**
	 *  子项目视图持有者
	 *
	 */
	public class ChildHolder {
		public TextView tv_day;
		public TextView tv_month;
		public TextView tv_friend_name;
		public TextView tv_money;
		
		public View  view_split_horizontal;
		public TextView  tv_edit;
		public TextView  tv_delete;
	}

	/**
	 *  回调接口
	 *
	 */
	public interface OnWithCallbackListener{
		void onRefresh();
		void onEdit(String id,int groupPosition,int childPosition);
	}
	private OnWithCallbackListener listener;
	
	/**
	 * 功能：设置监听器
	 * @param listener
	 */
	public void setListener(OnWithCallbackListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 功能：编辑
	 * @param withId
	 * @param childPosition 
	 * @param groupPosition 
	 */
	private void edit(String withId, int groupPosition, int childPosition) {
		// Without a listener the tap does nothing.
		if(listener!=null){
			listener.onEdit(withId,groupPosition,childPosition);
		}
	}
	/**
	 * 功能：删除随礼
	 */
	private void delete(final String withId) {
		DoubleButtonDialog dialog = new DoubleButtonDialog(mContext, "确定删除当前随礼信息?", new DoubleButtonDialog.OnButtonListener() {
			@Override
			public void onRightListener(Dialog dialog) {
				dialog.dismiss();
				// The id is appended after a slash, e.g. id 15 gives the delete URL followed by
				// /15.
				String url = MessageFormat.format("{0}/{1}", URLS.WITH_CEREMONY_DELETE,withId);
				HttpUtils httpUtils = new HttpUtils();
				// The common request parameters from MyApplication are sent with the POST.
				RequestParams params = MyApplication.getRequestParams();
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MessageResult entity = MessageResult.parse(responseInfo.result);
						// Any code other than SysStatusCode.SUCCESS shows the server's message and
						// leaves the list as it is.
						if(entity.getCode()!=SysStatusCode.SUCCESS){
							UIHelper.toastMessage(mContext, entity.getMsg());
							return;
						}
						UIHelper.toastMessage(mContext, "当前随礼信息删除成功");
						// The adapter never removes the row itself; the listener must reload the
						// data, so without one the deleted row stays visible.
						if(listener!=null){
							//刷新列表
							listener.onRefresh();
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport failures show a fixed network error text instead of a server
						// message.
						UIHelper.toastMessage(mContext, R.string.network_anomaly);
					}
				});
			}
			@Override
			public void onLeftListener(Dialog dialog) {
				dialog.dismiss();
			}
		});
		// This only shows the dialog; nothing is sent until the right button is pressed.
		dialog.onShow();
	}
}
