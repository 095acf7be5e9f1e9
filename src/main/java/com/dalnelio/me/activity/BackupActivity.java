/*
 * Lists the backup folders under the base path's 51bj/backup directory and writes new backups as
 * Excel workbooks. A backup runs as a chain. startBackup clears backupFailed. loadWithData fetches
 * gifts given and withToExcel writes them to one sheet. Then loadGiftsData fetches gifts received,
 * grouped by book, and giftsToExcel writes one sheet per book. Last, loadData rescans the folders.
 * The loading dialog opened when the first request starts is hidden at whichever step ends the
 * chain. Tapping a backup opens its file list, and long-pressing a folder asks whether to delete
 * it.
 */
package com.dalnelio.me.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.ExcelUtils;
import com.dalnelio.framework.utils.FileHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.BackupModel;
import com.dalnelio.me.model.BookGiftsModel;
import com.dalnelio.me.model.GiftsModel;
import com.dalnelio.me.model.WithDataModel;
import com.dalnelio.me.view.DoubleButtonDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.format.Alignment;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;

/**
 * 备份
 */
public class BackupActivity extends BaseActivity {

    private static final String TAG = "BackupActivity";

    private ListView lv_common;
    private View view_empty;
    private TextView tv_tips;
    private CommonAdapter<BackupModel> adapter;
    /**
     * This list is shared with the adapter, and loadData rebuilds it in place on every scan.
     */
    private List<BackupModel> listBackup = new ArrayList<>();
    // Set when a workbook's rows could not all be written.
    private boolean backupFailed;

    @Override
    public void initView() {
        setContentView(R.layout.activity_backup);
        lv_common = (ListView) findViewById(R.id.lv_common);
        view_empty = findViewById(R.id.view_empty);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
    }

    @Override
    public void initData() {

    }

    @Override
    public void fillView() {
        tv_head_title.setText("数据备份");
        ((LinearLayout) tv_tips.getParent()).setBackgroundResource(R.color.color_F2F2F2);

        adapter = new CommonAdapter<BackupModel>(mContext, listBackup, R.layout.item_backup) {
            @Override
            public void convert(ViewHolder holder, BackupModel model, int position) {
                // Names are shown with the "51bj_" prefix; the folder's own name does not carry
                // it.
                holder.setText(R.id.tv_backup_name, MessageFormat.format("51bj_{0}", model.getBackupName()));
                holder.setText(R.id.tv_backup_time, DateHelper.getDefaultDate(model.getBackupTime()));
                holder.setText(R.id.tv_backup_path, model.getBackupPath());
            }
        };
        lv_common.setAdapter(adapter);
        loadData();
    }

    @Override
    public void bindListener() {
        lv_common.setOnItemClickListener((parent, view, position, id) -> {
            // The whole BackupModel, including its folder path, goes to the details screen, which
            // lists the files in that path.
            BackupModel model = listBackup.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable(BackupDetailsActivity.BACKUP_MODEL_TAG, model);
            UIHelper.startActivity(mContext, BackupDetailsActivity.class, bundle);
        });
        // 删除备份
        lv_common.setOnItemLongClickListener((parent, view, position, id) -> {
            BackupModel model = listBackup.get(position);
            // Only an existing directory opens the confirm dialog; otherwise the long press does
            // nothing but is still consumed.
            File f = new File(model.getBackupPath());
            if (f.isDirectory()) {
                new DoubleButtonDialog(mContext, MessageFormat.format("确定删除【{0}】备份?", model.getBackupName()), new DoubleButtonDialog.OnButtonListener() {
                    @Override
                    public void onLeftListener(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightListener(Dialog dialog) {
                        dialog.dismiss();
                        // Deletes the folder, then rescans with loadData so the removed entry
                        // disappears from the list.
                        FileHelper.delete(f);
                        UIHelper.toastMessage(mContext, "删除成功");
                        loadData();
                    }
                }).onShow();
            }
            // Returning true consumes the long press, so the item click does not also open the
            // details.
            return true;
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 开始备份
            case R.id.btn_start:
                startBackup();
                break;
        }
    }

    // 加载备份记录
    private void loadData() {
        // Hides the loading dialog because loadData is also the last step of a backup.
        UIHelper.hideLoading();
        listBackup.clear();
        File parentFile = new File(MessageFormat.format("{0}/51bj/backup", FileHelper.getBasePath()));
        // listFiles returns null when the folder does not exist, as before the first backup; the
        // list then stays empty and the empty tip is shown.
        if (parentFile.listFiles() != null) {
            for (File f : parentFile.listFiles()) {
                if (f.isDirectory()) {
                    BackupModel model = new BackupModel();
                    model.setBackupName(f.getName());
                    model.setBackupTime(new Date(f.lastModified()));
                    model.setBackupPath(f.getAbsolutePath());
                    // Each entry is inserted at the front, so the list shows folders in the
                    // reverse of listFiles order, which File does not guarantee to be sorted.
                    listBackup.add(0, model);
                }
            }
        }
        adapter.notifyDataSetChanged();
        view_empty.setVisibility(View.GONE);
        // The empty view is hidden first and shown again only when the scan found no folders.
        if (listBackup.size() == 0) {
            view_empty.setVisibility(View.VISIBLE);
            tv_tips.setText("暂无备份记录，请先进行数据备份");
        }
    }

    // 开始备份
    private void startBackup() {
        // Resets the flag so a failure from an earlier run does not mark this one as failed; only
        // the fillData overrides set it to true.
        backupFailed = false;
        loadWithData();
    }

    // 加载随礼数据
    private void loadWithData() {
        HttpUtils http = new HttpUtils();
        //设置当前请求的缓存时间
        http.configCurrentHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();
        // onStart here is the only place in the chain that shows the loading dialog; the later
        // steps just hide it.
        http.send(HttpRequest.HttpMethod.GET, URLS.WITH_CEREMONY, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showLoading(mContext, "正在备份数据，请稍等...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    List<WithDataModel> list = JSON.parseArray(responseInfo.result, WithDataModel.class);
                    // withToExcel runs inside this callback and carries the chain on to the next
                    // request.
                    withToExcel(list);

                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                    // A parse or export exception ends the chain here: the received-gifts step
                    // never runs and no result toast is shown.
                    UIHelper.hideLoading();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                MyLog.e(TAG, s);
                UIHelper.hideLoading();
            }
        });
    }

    // 随礼数据导出Excel
    private void withToExcel(final List<WithDataModel> list) {
        // Exactly one sheet name, so the given-gifts workbook has a single sheet.
        final String[] sheetName = new String[]{"随礼"};
        final String[] columnTitle = new String[]{"亲友姓名", "亲友类型", "金额", "事由", "随礼日期", "备注", "创建时间"};
        new ExcelUtils<WithDataModel>(mContext, "人情笔记_随礼", sheetName, columnTitle, list) {
            @Override
            public void fillData(List<WritableSheet> wsList, List<WithDataModel> dataList) {
                try {
                    WritableCellFormat format = new WritableCellFormat();
                    format.setAlignment(Alignment.CENTRE);
                    format.setVerticalAlignment(VerticalAlignment.CENTRE);

                    // Each sheet in wsList gets every record; with one sheet name that means one
                    // copy of the data.
                    for (WritableSheet ws : wsList) {
                        for (int i = 0; i < dataList.size(); i++) {
                            //设置行高
                            ws.setRowView(i + 1, 500);
                            //设置列宽
                            ws.setColumnView(4, 20);
                            // Columns 4 to 6 hold the date, remark and creation time, which are
                            // widened to 20.
                            ws.setColumnView(5, 20);
                            ws.setColumnView(6, 20);
                            WithDataModel model = dataList.get(i);
                            // Data starts on row i+1, leaving row 0 for the column titles; record
                            // 0 goes on row 1, and the column indexes follow the order of
                            // columnTitle.
                            Label labelFriendName = new Label(0, i + 1, model.getFriendName(), format);
                            Label labelType = new Label(1, i + 1, model.getTypeName(), format);
                            // Money is written as a text label built with String.valueOf, not as a
                            // numeric cell.
                            Label labelMoney = new Label(2, i + 1, String.valueOf(model.getMoney()), format);
                            Label labelReason = new Label(3, i + 1, model.getProjectName(), format);
                            // The gift date is written as a date only, while the creation time
                            // uses the full default date format.
                            Label labelDate = new Label(4, i + 1, DateHelper.getYYYYMMDD(model.getWithDate()), format);
                            Label labelRemark = new Label(5, i + 1, model.getRemark(), format);
                            Label labelCreateTime = new Label(6, i + 1, DateHelper.getDefaultDate(model.getCreateTime()), format);

                            ws.addCell(labelFriendName);
                            ws.addCell(labelType);
                            ws.addCell(labelMoney);
                            ws.addCell(labelReason);
                            ws.addCell(labelDate);
                            ws.addCell(labelRemark);
                            ws.addCell(labelCreateTime);
                        }
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                    // Any exception skips the remaining rows and sheets and marks the backup as
                    // failed.
                    backupFailed = true;
                }
            }
        }.writeExcel();
        // backupFailed is set only inside fillData, so this check sees failures from fillData
        // calls finished before writeExcel returned. When set, the chain stops before the
        // received-gifts fetch.
        if (backupFailed) {
            UIHelper.hideLoading();
            UIHelper.toastMessage(mContext, "数据备份失败");
            return;
        }
        loadGiftsData();
    }

    // 加载收礼数据
    private void loadGiftsData() {
        HttpUtils http = new HttpUtils();
        //设置当前请求的缓存时间
        http.configCurrentHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();
        // There is no onStart here because the loading dialog is still open from loadWithData.
        http.send(HttpRequest.HttpMethod.GET, URLS.GIFTS, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    List<BookGiftsModel> listGifts = JSON.parseArray(responseInfo.result, BookGiftsModel.class);
                    giftsToExcel(listGifts);

                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                    // As in the given-gifts step, an exception ends the chain here with the dialog
                    // hidden and no toast.
                    UIHelper.hideLoading();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                MyLog.e(TAG, s);
                UIHelper.hideLoading();
            }
        });
    }

    // 收礼数据导出Excel
    private void giftsToExcel(final List<BookGiftsModel> listGifts) {
        // Gives one sheet per book, named after that book: three books returned give three sheets
        // in the same order.
        final String[] sheetName = new String[listGifts.size()];
        for (int i = 0; i < listGifts.size(); i++) {
            sheetName[i] = listGifts.get(i).getBookName();
        }
        final String[] columnTitle = new String[]{"亲友姓名", "亲友类型", "金额", "所属礼簿", "礼簿日期", "备注", "创建时间"};
        new ExcelUtils<BookGiftsModel>(mContext, "人情笔记_收礼", sheetName, columnTitle, listGifts) {
            @Override
            public void fillData(List<WritableSheet> wsList, List<BookGiftsModel> dataList) {
                try {
                    WritableCellFormat format = new WritableCellFormat();
                    format.setAlignment(Alignment.CENTRE);
                    format.setVerticalAlignment(VerticalAlignment.CENTRE);

                    // The same index picks the book from dataList and the sheet from wsList, so
                    // sheet n holds only book n's gifts.
                    for (int index = 0; index < dataList.size(); index++) {
                        WritableSheet ws = wsList.get(index);
                        // Rows restart at 1 on each sheet, because i counts gifts within the
                        // current book.
                        List<GiftsModel> bookGifts = dataList.get(index).getData();
                        for (int i = 0; i < bookGifts.size(); i++) {
                            //设置行高
                            ws.setRowView(i + 1, 500);
                            //设置列宽
                            ws.setColumnView(4, 20);
                            ws.setColumnView(5, 20);
                            ws.setColumnView(6, 20);
                            GiftsModel model = bookGifts.get(i);
                            Label labelFriendName = new Label(0, i + 1, model.getFriendName(), format);
                            Label labelType = new Label(1, i + 1, model.getTypeName(), format);
                            Label labelMoney = new Label(2, i + 1, String.valueOf(model.getMoney()), format);
                            Label labelBookName = new Label(3, i + 1, model.getBookName(), format);
                            // Column 4 carries the book's date, not a date for each gift.
                            Label labelDate = new Label(4, i + 1, DateHelper.getYYYYMMDD(model.getBookDate()), format);
                            Label labelRemark = new Label(5, i + 1, model.getRemark(), format);
                            Label labelCreateTime = new Label(6, i + 1, DateHelper.getDefaultDate(model.getCreateTime()), format);

                            ws.addCell(labelFriendName);
                            ws.addCell(labelType);
                            ws.addCell(labelMoney);
                            ws.addCell(labelBookName);
                            ws.addCell(labelDate);
                            ws.addCell(labelRemark);
                            ws.addCell(labelCreateTime);
                        }
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                    backupFailed = true;
                }
            }
        }.writeExcel();
        // The result toast and list reload follow writeExcel() returning. loadData then shows the
        // new backup folder.
        UIHelper.hideLoading();
        // The given-gifts check already returned on failure, so a failure message here can only
        // come from this workbook's fillData.
        UIHelper.toastMessage(mContext, backupFailed ? "数据备份失败" : "数据备份成功");
        loadData();
    }
}
