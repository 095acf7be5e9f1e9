package com.dalnelio.me.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.Contacts;
import com.dalnelio.me.R;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.model.UserModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down adapter whose rows come from a database query on the typed keyword, with the leading
 * keyword-length part of each name highlighted.
 */
public class ContactsAutoCompleteAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater mInflater;
    private Context mContext;

    public UserModel user;
    private List<Contacts> listContacts;
    private String keyword;
    private ContactsFilter filter;

    public ContactsAutoCompleteAdapter(Context context) {
        mContext = context;
        // The user is read once here. Every later query uses this user's id.
        user = MyApplication.user;
        listContacts = new ArrayList<>();
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        if (listContacts != null)
            return listContacts.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return listContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        Contacts contacts = listContacts.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_contacts_auto_complete, null);
            viewHolder.tv_friend_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
            viewHolder.tv_friend_type_name = (TextView) convertView.findViewById(R.id.tv_friend_type_name);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String friendName = contacts.getFriendName();
        String showText = friendName;
        // keyword is set by publishResults with the rows it belongs to. Names shorter than it show
        // without a highlight.
        // Otherwise the first keyword.length() characters are coloured, e.g. keyword "ab" and name
        // "abc" give a coloured "ab" plus "c".
        if (friendName.length() >= keyword.length()) {
            // Both parts are HTML-escaped before wrapping, so characters such as < or & in a name
            // show as text in Html.fromHtml.
            String spanning = TextUtils.htmlEncode(friendName.substring(0, keyword.length()));
            String remaining = TextUtils.htmlEncode(friendName.substring(keyword.length()));
            spanning = MessageFormat.format("<font color=\"#53cac3\">{0}</font>", spanning);

            showText = MessageFormat.format("{0}{1}", spanning, remaining);
        }

        viewHolder.tv_friend_name.setText(Html.fromHtml(showText));
        viewHolder.tv_friend_type_name.setText(contacts.getTypeName());

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused for every keystroke.
        if (filter == null) {
            filter = new ContactsFilter();
        }

        return filter;
    }


    private class ContactsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence keyword) {
            Filter.FilterResults results = new Filter.FilterResults();

            // Filter runs this off the UI thread, so the database query does not block typing.
            List<Contacts> listResult = DbHelper.getContacts(user.getUserId(), keyword.toString());
            results.values = listResult;
            results.count = listResult.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence keyword, FilterResults results) {

            // Runs on the UI thread. The list is replaced in place, so the reference from
            // getDataSource stays the same instance. The keyword is kept on the adapter for getView;
            // a cleared field filters with null and brings no rows.
            if (keyword != null) ContactsAutoCompleteAdapter.this.keyword = keyword.toString();
            List<Contacts> listResult = (List<Contacts>) results.values;

            if (listContacts == null) {
                listContacts = new ArrayList<>();
            }

            if (listContacts.size() > 0) {
                listContacts.clear();
            }

            if (listResult != null && listResult.size() > 0) {
                listContacts.addAll(listResult);
            }
            notifyDataSetChanged();
        }
    }


    static class ViewHolder {
        TextView tv_friend_name, tv_friend_type_name;
    }

    /**
     * Returns the live list, which changes with every filter result.
     */
    public List<Contacts> getDataSource() {
        return listContacts;
    }
}
