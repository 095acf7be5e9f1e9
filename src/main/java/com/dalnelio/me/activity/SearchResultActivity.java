/*
 * Shows one friend's records as two pager tabs, 收礼 and 随礼, with a stats view at the bottom, for
 * the name and type passed in the Intent. initData builds both tab fragments from the friend name
 * and binds the adapter to the pager and the tab indicator. fillView sets the title and the stats.
 * The header's right button opens a popup that starts the add screen for either tab, prefilled
 * with the same friend fields. Activity results are forwarded to whichever tab is currently shown.
 */
package com.dalnelio.me.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnelio.framework.adapter.FragmentPagerModel;
import com.dalnelio.framework.adapter.SampleFragmentPagerAdapter;
import com.dalnelio.framework.utils.CommonHelper;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.widget.viewpagerindicator.LinePagerIndicator;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.fragment.GiftsResultFragment;
import com.dalnelio.me.fragment.WithCeremonyResultFragment;
import com.dalnelio.me.listener.OnTabActivityResultListener;
import com.dalnelio.me.view.NoteStatsView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果界面
 */
public class SearchResultActivity extends BaseActivity {
    private final String TAG = SearchResultActivity.class.getSimpleName();
    /**
     * Intent 数据标签：好友名称
     */
    public static final String SEARCH_RESULT_FRIEND_NAME_TAG = "search_result_friend_name_tag";
    /**
     * Intent 数据标签：好友类型Id
     */
    public static final String SEARCH_RESULT_FRIEND_TYPE_TAG = "search_result_friend_type_tag";
    /**
     * Intent 数据标签：好友类型名称
     */
    public static final String SEARCH_RESULT_FRIEND_TYPE_NAME_TAG = "search_result_friend_type_name_tag";

    //好友名称
    private String friendName;
    //好友关系
    private String friendType;
    //关系名称
    private String typeName;
    //标签页
    private LinePagerIndicator line_tab_indicator;
    //分页视图
    private ViewPager view_pager;
    //底部统计
    private NoteStatsView nsv_bottom;
    //FragmentPagerAdapter
    private SampleFragmentPagerAdapter adapter;
    //数据源
    private List<FragmentPagerModel> listFragmentPager;


    @Override
    public void initView() {
        setContentView(R.layout.activity_search_result);
        line_tab_indicator = findViewById(R.id.line_tab_indicator);
        // The selected tab text and the underline both use app_color, on a white strip.
        line_tab_indicator.setSelectedColor(getResources().getColor(R.color.app_color));
        line_tab_indicator.setIndicatorColor(getResources().getColor(R.color.app_color));
        line_tab_indicator.setBackgroundColor(Color.WHITE);

        view_pager = findViewById(R.id.view_pager);
        //底部统计
        nsv_bottom = findViewById(R.id.nsv_bottom);
    }

    @Override
    public void initData() {
        friendName = getIntent().getStringExtra(SEARCH_RESULT_FRIEND_NAME_TAG);
        friendType = getIntent().getStringExtra(SEARCH_RESULT_FRIEND_TYPE_TAG);
        typeName = getIntent().getStringExtra(SEARCH_RESULT_FRIEND_TYPE_NAME_TAG);
        // The list order sets the tab order: index 0 is 收礼 and index 1 is 随礼. onActivityResult
        // maps the pager position back to a fragment through this same list. The fragments receive
        // only the friend name. The type id and type name go to the stats view and the add
        // screens.
        listFragmentPager = new ArrayList<>();
        //收礼 Fragment模型
        listFragmentPager.add(new FragmentPagerModel("收礼",
                GiftsResultFragment.newInstance(friendName)));
        //随礼 Fragment 模型
        listFragmentPager.add(new FragmentPagerModel("随礼",
                WithCeremonyResultFragment.newInstance(friendName)));
        //FragmentPagerAdapter
        adapter = new SampleFragmentPagerAdapter(
                mContext, getSupportFragmentManager(), listFragmentPager
        );
        view_pager.setAdapter(adapter);
        // The indicator is attached after the pager has its adapter, so it can build one tab per
        // list entry.
        line_tab_indicator.setViewPager(view_pager);
    }

    @Override
    public void fillView() {
        // For a friend named "A" the title reads 【A】人情往来.
        tv_head_title.setText(MessageFormat.format("【{0}】人情往来", friendName));
        btn_head_right.setVisibility(View.VISIBLE);
        nsv_bottom.setFriendData(friendName, friendType, typeName, true);
    }

    @Override
    public void bindListener() {
        // The popup is anchored to the header button that was tapped.
        btn_head_right.setOnClickListener(view -> showPopupWindow(view));
    }

    /**
     * The popup wraps its inflated content. It is shown below the anchor, shifted right by the
     * full window width and up by 10 dp.
     */
    private void showPopupWindow(View v) {
        View contentView =
                LayoutInflater.from(mContext).inflate(R.layout.view_note_popupwindow, null);

        // PopupWindow是一个单独的Window
        // 第一个参数：给PopupWindow设置View
        // 第二、三参数：PopupWindow的宽、高
        final PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        // 设置PopupWindow获焦
        popupWindow.setFocusable(true);
        // 设置PopupWindow背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置PopupWindow点击外部时可以关闭
        popupWindow.setOutsideTouchable(true);

        // 相对于 + 号正下面，同时设置偏移量
        popupWindow.showAsDropDown(v, MyApplication.WINDOW_WIDTH, -CommonHelper.dp2px(mContext, 10));

        // These views come from the same contentView the popup displays, so listeners attached
        // after showing still take effect.
        TextView tv_add_gifts = contentView.findViewById(R.id.tv_add_gifts);
        TextView tv_add_with = contentView.findViewById(R.id.tv_add_with);
        //添加收礼
        tv_add_gifts.setOnClickListener(view -> {
            // Dismisses first, then opens GiftsAddActivity with the three friend fields under
            // gifts_ keys. The 随礼 handler below does the same with with_ keys.
            popupWindow.dismiss();
            Bundle bundle = new Bundle();
            bundle.putString("gifts_friend_name_tag", friendName);
            bundle.putString("gifts_friend_type_tag", friendType);
            bundle.putString("gifts_friend_type_name_tag", typeName);
            UIHelper.startActivity(mContext, GiftsAddActivity.class, bundle);
        });
        //添加随礼
        tv_add_with.setOnClickListener(view -> {
            popupWindow.dismiss();
            Bundle bundle = new Bundle();
            bundle.putString("with_friend_name_tag", friendName);
            bundle.putString("with_friend_type_tag", friendType);
            bundle.putString("with_friend_type_name_tag", typeName);
            UIHelper.startActivity(mContext, WithCeremonyAddActivity.class, bundle);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded. Any other result is dropped here.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The result goes to the fragment at the current pager position. A fragment that does not
        // implement OnTabActivityResultListener simply gets nothing.
        int index = view_pager.getCurrentItem();
        Fragment fragment = listFragmentPager.get(index).getFragment();
        if (fragment instanceof OnTabActivityResultListener) {
            OnTabActivityResultListener listener = (OnTabActivityResultListener) fragment;
            listener.onTabActivityResult(requestCode, resultCode, data);
        }
    }
}
