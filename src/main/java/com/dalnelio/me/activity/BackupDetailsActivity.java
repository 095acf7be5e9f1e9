/*
 * Lists the files in one backup folder, received as a BackupModel extra, with their sizes, and
 * opens a tapped file in an external spreadsheet app. initData reads the extra, then fillView
 * builds the adapter and calls loadData, which scans the folder's path; backupModel must be set
 * before loadData runs.
 */
package com.dalnelio.me.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;

import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.utils.FileHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.model.BackupDetailsModel;
import com.dalnelio.me.model.BackupModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 备份详情
 */
public class BackupDetailsActivity extends BaseActivity {

    private final static String TAG = "BackupDetailsActivity";
    private ListView lv_common;
    private CommonAdapter<BackupDetailsModel> adapter;
    private List<BackupDetailsModel> listBackupDetails = new ArrayList<>();
    /**
     * BackupActivity uses this extra key to pass the selected BackupModel.
     */
    public static final String BACKUP_MODEL_TAG = "backup_model_tag";
    private BackupModel backupModel;

    @Override
    public void initView() {
        setContentView(R.layout.activity_backup_details);
        lv_common = (ListView) findViewById(R.id.lv_common);
    }

    @Override
    public void initData() {
        backupModel = (BackupModel) getIntent().getSerializableExtra(BACKUP_MODEL_TAG);
    }

    @Override
    public void fillView() {
        tv_head_title.setText("备份详情");

        adapter = new CommonAdapter<BackupDetailsModel>(mContext, listBackupDetails, R.layout.item_backup_details) {
            @Override
            public void convert(ViewHolder holder, BackupDetailsModel model, int position) {
                holder.setText(R.id.tv_file_name, model.getFileName());
                // The size comes from the file's byte length, read during the scan and formatted
                // for display.
                holder.setText(R.id.tv_file_size, FileHelper.formetFileSize(model.getFileSize()));
            }
        };
        lv_common.setAdapter(adapter);
        loadData();
    }

    @Override
    public void bindListener() {
        lv_common.setOnItemClickListener((parent, view, position, id) -> {
            BackupDetailsModel model = listBackupDetails.get(position);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK starts the viewer in its own task, and the read grant lets it open the
            // content Uri. The authority, package name plus ".provider", must match the provider
            // this app declares.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The Excel MIME type lets the system offer a spreadsheet app to open the chosen file.
            // The file goes out through the app's FileProvider, as a content:// Uri.
            Uri data = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider",
                    new File(model.getFilePath()));
            intent.setDataAndType(data, "application/vnd.ms-excel");
            startActivity(intent);
        });
    }

    private void loadData() {
        // The list is cleared first, so calling loadData again does not add duplicate entries.
        listBackupDetails.clear();
        File parentFile = new File(backupModel.getBackupPath());
        // Only regular files are listed, in the order listFiles returns them; subfolders are
        // skipped.
        for (File f : parentFile.listFiles()) {
            if (f.isFile()) {
                BackupDetailsModel model = new BackupDetailsModel();
                model.setFileName(f.getName());
                model.setFilePath(f.getAbsolutePath());
                model.setFileSize(f.length());
                listBackupDetails.add(model);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
