/*
 * Shows the current user's contacts, sorted with PinyinComparator, with a letter side bar, a text
 * filter and pull-to-refresh. handleData reads saved contacts on a worker thread and, if there are
 * none, calls loadData, which fetches them from the server and saves them to the database. Both
 * paths end in a message to handler, which updates listContacts, the adapter, the search hint and
 * the visibility of the side bar and empty view on the main thread. listContacts is shared by the
 * adapter, the filter, the handler and the layout listener. The side bar is hidden while the root
 * layout is shrunk by the soft keyboard.
 */
package com.dalnelio.me.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.Contacts;
import com.dalnelio.framework.extended.SwpipeListViewOnScrollListener;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.adapter.ContactsAdapter;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.CharacterParser;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.PinyinComparator;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.view.ClearEditText;
import com.dalnelio.me.view.SideBarView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsActivity extends BaseActivity implements View.OnLayoutChangeListener {
    private static final String TAG = ContactsActivity.class.getSimpleName();
    private ListView lv_contacts;
    private View view_empty;
    private SwipeRefreshLayout srl_contacts;
    /**
     * Given to the adapter in fillView; the loads clear and refill it in place rather than
     * assigning a new list.
     */
    private List<Contacts> listContacts = new ArrayList<>();
    private SideBarView sbv_right;
    private TextView tv_char_dialog;
    private CharacterParser characterParser;
    private ClearEditText et_filter;
    private PinyinComparator pinyinComparator;
    private ContactsAdapter adapter;
    private LinearLayout ll_wrap;
    private int screenHeight = 0;
    private int keyHeight = 0;
    /**
     * Read once, when the activity object is built; handleData uses its id, while loadData reads
     * the current user again when saving.
     */
    private UserModel user = MyApplication.getCurrentUser();

    @Override
    public void initView() {
        // initView must run before the other steps, because they use the views found here.
        setContentView(R.layout.activity_contacts);
        ll_wrap = (LinearLayout) findViewById(R.id.ll_wrap);
        sbv_right = (SideBarView) findViewById(R.id.sbv_right);
        tv_char_dialog = (TextView) findViewById(R.id.tv_char_dialog);
        lv_contacts = (ListView) findViewById(R.id.lv_contacts);
        et_filter = (ClearEditText) findViewById(R.id.et_filter);
        view_empty = findViewById(R.id.view_empty);
        srl_contacts = (SwipeRefreshLayout) findViewById(R.id.srl_contacts);
    }

    @Override
    public void initData() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // A third of the screen height, for example 640 px on a 1920 px display; onLayoutChange
        // treats a height change larger than this as the soft keyboard opening or closing.
        keyHeight = screenHeight / 3;
        srl_contacts.setColorSchemeResources(R.color.app_color, android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    @Override
    public void fillView() {
        tv_head_title.setText("亲友录");
        // The side bar shows the letter being touched in tv_char_dialog.
        sbv_right.setTextView(tv_char_dialog);
        adapter = new ContactsAdapter(this, listContacts);
        lv_contacts.setAdapter(adapter);
        // fillView starts the first load, so the adapter has to exist before this call.
        handleData();
    }

    @Override
    public void bindListener() {
        sbv_right.setOnTouchingLetterChangedListener(s -> {
            // Uses the first character of the touched letter; -1 means no contact falls under it,
            // and the list is then left where it is.
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                lv_contacts.setSelection(position);
            }
        });
        lv_contacts.setOnItemClickListener((adapterView, view, position, l) -> {
            // Reads the row from the adapter, so after filtering the position refers to the
            // filtered list, not to listContacts.
            Contacts friend = (Contacts) adapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putString("search_result_friend_name_tag", friend.getFriendName());
            bundle.putString("search_result_friend_type_tag", friend.getFriendType());
            bundle.putString("search_result_friend_type_name_tag", friend.getTypeName());
            UIHelper.startActivity(mContext, SearchResultActivity.class, bundle);
        });
        et_filter.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String key = s.toString();
                // The filter is posted to the handler of the thread running this callback and runs
                // after the text change has been handled.
                new Handler().post(() -> filterData(key));
                // An empty field, for example after clearing it, also hides the soft keyboard.
                if (TextUtils.isEmpty(key)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_filter.getWindowToken(), 0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Pull-to-refresh always asks the server and skips the database.
        srl_contacts.setOnRefreshListener(() -> {
            loadData();
        });
        lv_contacts.setOnScrollListener(new SwpipeListViewOnScrollListener(srl_contacts));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added on every resume; onLayoutChange watches ll_wrap's height changes.
        ll_wrap.addOnLayoutChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_head_right:
                UIHelper.startActivity(mContext, SearchActivity.class);
                break;
        }
    }

    private void loadData() {
        HttpUtils httpUtils = new HttpUtils();
        // Cache expiry 0 keeps the GET from being answered by the HttpUtils response cache.
        httpUtils.configCurrentHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();
        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.FRIENDS_CONTACTS, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // The spinner is also shown when handleData falls back to the server, not only on
                // a user's pull.
                srl_contacts.setRefreshing(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    // The list is emptied before parsing, so if parsing throws, no contacts are
                    // kept, the list view is told so and the empty view is shown.
                    listContacts.clear();
                    srl_contacts.setRefreshing(false);
                    List<Contacts> list = JSON.parseArray(info.result, Contacts.class);
                    listContacts.addAll(list);
                    // The list is saved before sorting, so the database keeps the server's order
                    // and handleData sorts again after reading it.
                    DbHelper.saveContacts(MyApplication.getCurrentUser().getUserId(), listContacts);
                    Collections.sort(listContacts, pinyinComparator);
                    Message message = Message.obtain();
                    // 1002 marks server data, already in listContacts; 1001 marks database data,
                    // which the handler puts into listContacts first.
                    message.what = 1002;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                    adapter.notifyDataSetChanged();
                    view_empty.setVisibility(View.VISIBLE);
                    sbv_right.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On network failure the empty view is shown, but listContacts and the side bar
                // are left unchanged.
                view_empty.setVisibility(View.VISIBLE);
                srl_contacts.setRefreshing(false);
            }
        });
    }

    /**
     * 填充亲友录
     */
    private void handleData() {
        // The database read and sort run on a worker thread. The sorted rows go through handler,
        // which puts them into the adapter's list and changes the views on the main thread.
        new Thread(() -> {
            try {
                List<Contacts> list = DbHelper.getContacts(user.getUserId());
                // A null or empty result means nothing is saved yet, and the server is asked
                // instead.
                if (list != null && list.size() != 0) {
                    Collections.sort(list, pinyinComparator);
                    Message message = Message.obtain();
                    message.what = 1001;
                    message.obj = list;
                    handler.sendMessage(message);
                    // Returning here keeps the server from being called when saved rows exist.
                    return;
                }
                loadData();
            } catch (Exception e) {
                MyLog.e(TAG, e.getMessage());
            }
        }).start();
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<Contacts> filterDateList = new ArrayList<Contacts>();
        // With empty text, filterDateList is listContacts itself, so the sort below reorders the
        // shared list in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = listContacts;
        } else {
            filterDateList.clear();
            for (Contacts sortModel : listContacts) {
                String name = sortModel.getFriendName();
                // A contact matches if its name contains the text, or if the string
                // characterParser.getSelling returns for the name starts with it; both tests are
                // case-sensitive.
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The adapter is given the filtered list; listContacts keeps every contact for the next
        // filter.
        adapter.updateListView(filterDateList);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero bottoms come from the first layout and are ignored. For example, going from
        // oldBottom 1800 to bottom 1000 is a shrink of 800, which is more than 640, so the
        // keyboard is taken as open.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight) {
            sbv_right.setVisibility(View.GONE);
        } else if (oldBottom != 0 && bottom != 0 &&
                bottom - oldBottom > keyHeight && listContacts.size() > 0) {
            sbv_right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 消息处理
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // Database rows replace the list here, then go on as for 1002.
                    listContacts.clear();
                    listContacts.addAll((List<Contacts>) msg.obj);
                case 1002:
                    adapter.notifyDataSetChanged();
                    // The hint shows the count, for example "从25位亲友中搜索" for 25 contacts.
                    et_filter.setHint(MessageFormat.format("从{0}位亲友中搜索", String.valueOf(listContacts.size())));
                    break;
            }
            // For every message the default is an empty view with no side bar; the two swap when
            // listContacts has rows.
            sbv_right.setVisibility(View.GONE);
            view_empty.setVisibility(View.VISIBLE);
            if (listContacts.size() > 0) {
                sbv_right.setVisibility(View.VISIBLE);
                view_empty.setVisibility(View.GONE);
            }
        }
    };
}
