/*
 * Writes an .xls workbook through jxl. writeExcel creates the dated backup directory, adds one
 * sheet per name with the centred column titles in row 0, calls the subclass's fillData with those
 * sheets, and then writes and closes the workbook. All errors are only logged.
 */
package com.dalnelio.framework.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 功能描述：导出 Excel（jxl）。文件写到 {basePath}/51bj/backup/{yyyyMMdd}/{fileName}.xls，
 * 同一天的备份放在同一目录；每个 sheet 第 0 行为列标题，数据由 fillData 填写
 */
public abstract class ExcelUtils<T> {
    private static final String TAG = "ExcelUtils";
    private final String fileName;
    private final String[] sheetNames;
    private final String[] columnTitles;
    private final List<T> dataList;

    public ExcelUtils(Context context, String fileName, String[] sheetNames, String[] columnTitles, List<T> dataList) {
        this.fileName = fileName;
        this.sheetNames = sheetNames;
        this.columnTitles = columnTitles;
        this.dataList = dataList;
    }

    public abstract void fillData(List<WritableSheet> wsList, List<T> dataList);

    public void writeExcel() {
        // The yyyyMMdd folder name comes from the current date at the moment of the call.
        File dir = new File(FileHelper.getBasePath() + "/51bj/backup/" + DateHelper.getCustomTime("yyyyMMdd", new Date()));
        dir.mkdirs();
        WritableWorkbook workbook = null;
        try {
            workbook = Workbook.createWorkbook(new File(dir, fileName + ".xls"));
            // One centred format is shared by every header cell in every sheet.
            WritableCellFormat format = new WritableCellFormat();
            format.setAlignment(Alignment.CENTRE);
            format.setVerticalAlignment(VerticalAlignment.CENTRE);
            List<WritableSheet> wsList = new ArrayList<>();
            for (int i = 0; i < sheetNames.length; i++) {
                // The sheet index is i, so sheets keep the order of sheetNames, and wsList below
                // follows the same order.
                WritableSheet ws = workbook.createSheet(sheetNames[i], i);
                for (int col = 0; col < columnTitles.length; col++) {
                    // Label takes column first, then row. Titles occupy row 0, so fillData must
                    // start its data at row 1.
                    ws.addCell(new Label(col, 0, columnTitles[col], format));
                }
                wsList.add(ws);
            }
            fillData(wsList, dataList);
            // Nothing reaches the file until write() runs, so an exception in fillData leaves the
            // workbook unwritten.
            workbook.write();
        } catch (Exception e) {
            // Failures are only logged, so the caller gets no signal that the export failed.
            MyLog.e(TAG, e.getMessage(), e);
        } finally {
            if (workbook != null) {
                try {
                    // Close runs in finally, so the file handle is released even after a failure.
                    workbook.close();
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage(), e);
                }
            }
        }
    }
}
