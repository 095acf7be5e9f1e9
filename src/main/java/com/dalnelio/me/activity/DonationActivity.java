/*
 * Shows a donation card. The header save button and a long press on the card both call
 * saveDonation. save renders the card into a bitmap and writes it as donation.png through
 * FileHelper, returning an empty path on any exception. saveDonation reports the outcome and asks
 * the media scanner to index the saved file.
 */
package com.dalnelio.me.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;

import com.dalnelio.framework.utils.BitmapHelper;
import com.dalnelio.framework.utils.FileHelper;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;

import java.io.File;

public class DonationActivity extends BaseActivity {
    private CardView view_card;

    @Override
    public void initView() {
        setContentView(R.layout.activity_donation);
        view_card = (CardView) findViewById(R.id.view_card);
    }

    @Override
    public void initData() {
    }

    @Override
    public void fillView() {
        tv_head_title.setText("打赏作者");
        btn_head_right.setVisibility(View.VISIBLE);
        // The header's right button is shown with a save icon and acts as the save action.
        btn_head_right.setImageResource(R.mipmap.ic_save);
    }

    @Override
    public void bindListener() {
        btn_head_right.setOnClickListener((v) -> {
            saveDonation();
        });
        view_card.setOnLongClickListener(v -> {
            saveDonation();
            // Returning true consumes the long press.
            return true;
        });
    }

    private void saveDonation() {
        String path = save();
        if (!TextUtils.isEmpty(path)) {
            UIHelper.toastMessage(mContext, "保存成功");
            // The scan broadcast makes the saved image visible to gallery apps.
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        } else {
            UIHelper.toastMessage(mContext, "保存失败");
        }
    }

    private String save() {
        String path = "";
        // Any exception leaves path as "", which saveDonation reports as a failure.
        try {
            Bitmap bitmap = BitmapHelper.getViewBitmap(view_card);
            path = FileHelper.save(bitmap, "donation", "donation.png");
        } catch (Exception e) {
        }
        return path;
    }
}
