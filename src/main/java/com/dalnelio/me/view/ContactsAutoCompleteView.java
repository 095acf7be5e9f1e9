/*
 * Name field that shows suggestions from ContactsAutoCompleteAdapter and fills in the chosen
 * contact's name. It also passes the chosen Contacts object to an OnContactsClickListener.
 */
package com.dalnelio.me.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.dalnelio.database.domain.Contacts;
import com.dalnelio.me.adapter.ContactsAutoCompleteAdapter;

/**
 * 注释: 亲友姓名输入框, 输入时从本地亲友录联想, 选中后回填姓名并通知监听者
 */
public class ContactsAutoCompleteView extends AutoCompleteTextView {

    private OnContactsClickListener listener;

    public ContactsAutoCompleteView(Context context) {
        this(context, null);
    }

    public ContactsAutoCompleteView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public ContactsAutoCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A threshold of 1 starts suggestions from the first character typed, instead of the
        // platform default of two.
        setThreshold(1);
        setAdapter(new ContactsAutoCompleteAdapter(context));
        setOnItemClickListener((parent, view, position, id) -> {
            // The cast assumes the adapter's items are Contacts, and convertSelectionToString
            // makes the same assumption.
            Contacts contacts = (Contacts) parent.getItemAtPosition(position);
            if (listener != null)
                listener.onContactsClick(contacts);
        });
    }

    /**
     * The chosen row puts the friend's name into the field.
     */
    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        return ((Contacts) selectedItem).getFriendName();
    }

    public String getFriendName() {
        // The text is trimmed, so surrounding spaces never reach callers and input of only spaces
        // returns an empty string.
        return getText().toString().trim();
    }

    /**
     * Sets the name without opening the suggestion list.
     */
    public void setFriendName(String friendName) {
        setText(friendName, false);
        // Puts the cursor after the last character so that further typing appends to the name.
        setSelection(getText().length());
    }

    public void setOnContactsClickListener(OnContactsClickListener listener) {
        this.listener = listener;
    }

    public interface OnContactsClickListener {
        void onContactsClick(Contacts contacts);
    }
}
