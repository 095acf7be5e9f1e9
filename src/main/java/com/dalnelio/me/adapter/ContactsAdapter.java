/*
 * Binds a list of contacts to rows that show a letter header, the name, a short round tag and the
 * contact type. A header appears only on the first row whose sort letter matches that row's
 * letter. getView finds that row by passing getSectionForPosition's result to
 * getPositionForSection. The list is held by reference and replaced wholesale through
 * updateListView. Rows are recycled through a ViewHolder stored in each view's tag.
 */
package com.dalnelio.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalnelio.database.domain.Contacts;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.me.R;
import com.dalnelio.me.view.RoundTextView;

import java.util.List;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {

    private static final String TAG = ContactsAdapter.class.getSimpleName();

    private Context mContext;
    private List<Contacts> listData = null;


    public ContactsAdapter(Context mContext, List<Contacts> list) {
        this.mContext = mContext;
        // The caller's list is kept, not copied; later changes to it show after
        // notifyDataSetChanged.
        this.listData = list;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(List<Contacts> list) {
        this.listData = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.listData.size();
    }


    public Object getItem(int position) {
        return listData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        try {
            // getView assumes getCount is above zero whenever the list is non-empty.
            if (listData.size() == 0) return null;

            final Contacts contacts = listData.get(position);

            if (convertView == null) {

                viewHolder = new ViewHolder();

                // Inflating without a parent ignores the item layout's root layout params.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contacts, null);

                viewHolder.ll_char = (LinearLayout) convertView.findViewById(R.id.ll_char);
                viewHolder.tv_friend_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
                viewHolder.tv_letter = (TextView) convertView.findViewById(R.id.tv_catalog);
                viewHolder.ll_friend = (LinearLayout) convertView.findViewById(R.id.ll_friend);

                viewHolder.rtv_tag = (RoundTextView) convertView.findViewById(R.id.rtv_tag);
                viewHolder.tv_friend_type_name = (TextView) convertView.findViewById(R.id.tv_friend_type_name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            int section = getSectionForPosition(position);

            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            viewHolder.ll_char.setVisibility(View.GONE);
            // A header shows when this row is the first one with its letter. For example, in "A,
            // B, B" the header appears at rows 0 and 1, but not at row 2.
            if (position == getPositionForSection(section)) {
                viewHolder.ll_char.setVisibility(View.VISIBLE);
                viewHolder.tv_letter.setText(contacts.getLetters());
            } else {
                viewHolder.ll_char.setVisibility(View.GONE);
            }

            String fullName = contacts.getFriendName();
            viewHolder.tv_friend_name.setText(fullName);

            // Spaces and both full-width and ASCII parentheses are removed before the tag is
            // taken, so "AB (C)" becomes "ABC".
            String friendName = fullName.replace(" ", "")
                    .replace("）", "")
                    .replace("（", "")
                    .replace(")", "")
                    .replace("(", "");

            String tag = friendName;

            //如果长度 > 2，截取最后2个字符
            if (friendName.length() > 2) {
                // Keeps the last two characters, so "ABC" becomes "BC"; names of two or fewer
                // characters show whole.
                tag = friendName.substring(friendName.length() - 2);
            }

            viewHolder.rtv_tag.setText(tag);

            viewHolder.tv_friend_type_name.setText(contacts.getTypeName());
        } catch (Exception ex) {
            // Any failure is only logged, and the view is returned as far as it got bound.
            MyLog.e(TAG, ex.getMessage());
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout ll_char;
        LinearLayout ll_friend;
        TextView tv_letter;
        TextView tv_friend_name;

        RoundTextView rtv_tag;
        TextView tv_friend_type_name;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        try {
            // Returns the first character's code of the contact's letters, such as 66 for "B". A
            // missing row or empty letters return 0.
            return listData.get(position).getLetters().charAt(0);
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {

        try {
            // Linear scan from the top; a section with no matching row returns -1.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = listData.get(i).getLetters();
                // The row's first letter is uppercased before comparing, so "b" matches section
                // 66.
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        } catch (Exception ex) {
        }

        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     *
     * @param str
     * @return
     */
    private String getAlpha(String str) {
        // Takes the first character after trimming and uppercases it. For example, " bob" gives
        // "B" and "1x" gives "#". A blank string makes substring throw.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        // No section list is given; lookups go through the two position methods above.
        return null;
    }
}
