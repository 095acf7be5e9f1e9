/*
 * Collects search criteria and hands them back to the caller as the activity result: a friend name
 * and an optional gift book picked in BookActivity. Choosing a book opens BookActivity for a
 * result, and a RESULT_OK reply stores the book and shows its name. The search button packs
 * FriendName, BookId and BookName into the result and finishes.
 */
package com.dalnelio.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnelio.database.domain.AccountBook;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;

public class GiftsSearchActivity extends BaseActivity {
    private final String TAG = GiftsSearchActivity.class.getSimpleName();
    private final int SELECT_BOOK_REQUEST_CODE = 1;
    private TextView tv_book;
    private TextView et_friend_name;
    private AccountBook book;

    @Override
    public void initView() {
        setContentView(R.layout.activity_gifts_search);
        tv_book = (TextView) findViewById(R.id.tv_book);
        et_friend_name = (TextView) findViewById(R.id.et_friend_name);
    }

    @Override
    public void initData() {

    }

    @Override
    public void fillView() {
        tv_head_title.setText("搜索");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_book:
                Bundle bundle = new Bundle();
                // BookActivity is opened with business_code_tag set to 1, and its RESULT_OK reply
                // is read under book_tag in onActivityResult.
                bundle.putInt("business_code_tag", 1);
                UIHelper.startActivityForResult(mContext, BookActivity.class, SELECT_BOOK_REQUEST_CODE, bundle);
                break;
            case R.id.btn_search:
                onSearch();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)//-1 == RESULT_OK
        {
            return;
        }
        switch (requestCode) {
            case SELECT_BOOK_REQUEST_CODE:
                book = (AccountBook) data.getSerializableExtra("book_tag");
                tv_book.setText(book.getBookName());
                break;
        }
    }

    private void onSearch() {
        String friendName = et_friend_name.getText().toString().trim();
        // With no book chosen, BookId and BookName are empty strings rather than null, so a search
        // by name alone still sends both extras.
        String bookId = book == null ? "" : book.getBookId();
        String bookName = book == null ? "" : book.getBookName();
        Intent data = new Intent();
        // FriendName is the same key GiftsResultActivity reads its friend name from.
        data.putExtra("FriendName", friendName);
        data.putExtra("BookId", bookId);
        data.putExtra("BookName", bookName);
        setResult(RESULT_OK, data);
        finish();
    }
}
