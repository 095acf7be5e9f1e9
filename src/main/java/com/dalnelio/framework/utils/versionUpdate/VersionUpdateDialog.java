/*
 * Shows the release notes of a VersionVo, downloads the APK into the cache directory on request
 * and hands it to the system installer. showDialog wires the buttons; startUpdateApk checks the
 * URL and calls downLoad, which either installs a cached file or starts a background thread
 * running down_file. That thread reports through sendMsg to the handler, which updates the
 * progress bar and text and, on completion, calls installApk. showDialog must run before any
 * download, since it sets result and the views.
 */
package com.dalnelio.framework.utils.versionUpdate;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelio.framework.model.VersionVo;
import com.dalnelio.me.R;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.utill.AppsDataSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VersionUpdateDialog extends Dialog {

    private Context context;

    public VersionUpdateDialog(Context context, String title) {
        super(context, R.style.dialog);
        this.context = context;
    }

    private VersionVo result;
    TextView tvOk;
    ProgressBar pb;
    TextView tv;
    /**
     * Created on the thread that builds the dialog, so messages from the download thread are
     * handled there and may touch the views; codes are 0 size known, 1 progress, 2 finished with a
     * path, -1 failed with an error text.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        // No break: after setting the maximum, case 0 falls into case 1 and shows
                        // the first progress value.
                        pb.setMax((int) fileSize);
                    case 1:
                        pb.setProgress((int) downLoadFileSize);
                        // For example 512000 of 2048000 bytes gives 25%; fileSize is positive here
                        // because down_file throws before sending code 0 otherwise.
                        int percent = (int) (downLoadFileSize * 100 / fileSize);
                        tv.setText(percent + "%");
                        break;
                    case 2:
                        tv.setText("下载完成");
                        tv.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white));
                        final String path = msg.getData().getString("path");
                        // The installer is launched at once, and the text view then acts as a
                        // button to launch it again.
                        if (path != null) {
                            installApk(path);
                        }
                        tv.setOnClickListener(v -> {
                            installApk(path);
                        });
                        break;
                    case -1:
                        String error = msg.getData().getString("error");
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                        // Restores the update button that downLoad disabled, so the user can
                        // retry.
                        tvOk.setBackgroundResource(R.color.app_color);
                        tvOk.setText("立即更新");
                        tvOk.setClickable(true);
                        break;
                }
            }
            super.handleMessage(msg);

        }
    };

    /**
     * Written by the download thread and read by the handler on each progress message.
     */
    long downLoadFileSize;
    long fileSize;
    protected AppsDataSetting appsDataSetting = AppsDataSetting.getInstance();
    private boolean isMustUpdate;

    @SuppressLint("SimpleDateFormat")
    public void showDialog(VersionVo result) {
        this.result = result;
        // Decides the cancel button: exit the process when forced, otherwise dismiss and remember
        // the day.
        isMustUpdate = result.getData().isIsForced();
        View inflate = LayoutInflater.from(context).inflate(R.layout.version_new_dialog, null);
        TextView tv_Content = (TextView) inflate.findViewById(R.id.update_content);
        TextView tv_Cancel = (TextView) inflate.findViewById(R.id.update_cancel);
        tvOk = (TextView) inflate.findViewById(R.id.update_ok);
        pb = (ProgressBar) inflate.findViewById(R.id.progressBar);
        tv = (TextView) inflate.findViewById(R.id.textView);
        tv.setText("0%");
        tv_Content.setText(result.getData().getReleaseContent());
        tv_Cancel.setOnClickListener(v -> {
            if (isMustUpdate) {
                System.exit(0);
            } else {
                dismiss();
                //获取存储version_code键值对内的数据
                String readVersionCode = appsDataSetting.read(Global.VERS, Global.VERS);

                appsDataSetting.write(Global.VERSIONCODE, readVersionCode);

                //获取当前时间
                Long timeLong = new Date().getTime();
                //转换为一个日期
                Date date = new Date(timeLong);
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                String timeStr = format.format(date);

                //存储点击稍后更新的时间
                appsDataSetting.write(Global.VERSION_CODE_DATA, timeStr);
            }
        });


        tvOk.setOnClickListener(v -> {
            startUpdateApk();
        });
        try {
            // The dialog is shown before its content view is set; a failure in either is only
            // printed.
            show();

            getWindow().setContentView(inflate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startUpdateApk() {
        String filePath = result.getData().getFilePath();
        // A URL not ending in .apk closes the dialog with an error toast instead of downloading.
        if (!filePath.endsWith(".apk")) {
            Toast.makeText(context, "下载地址错误", Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }
        downLoad(filePath);
    }

    private void downLoad(final String path) {
        // The cached file is named after the last URL segment, so an earlier completed download
        // under that name is installed directly.
        final File appFile = getApkFile(path);
        Log.e("updater", "downLoad: appFile : " + appFile.getPath());
        if (appFile.exists()) {
            //如果安装包存在则直接安装
            installApk(appFile.getAbsolutePath());
            pb.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            return;
        }
        pb.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);
        tvOk.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_up_versino_press));
        tvOk.setText("正在下载...");
        tvOk.setClickable(false);
        // The thread starts after a 2000 ms delay; the button is disabled meanwhile so another tap
        // cannot start a second download.
        new Handler().postDelayed(() -> {
            new Thread() {

                public void run() {
                    try {
                        down_file(result.getData().getFilePath(), appFile.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception from down_file, including its size check, becomes a -1
                        // message with a failure text.
                        Bundle mBundle = new Bundle();
                        mBundle.putString("error", "下载失败");
                        sendMsg(-1, mBundle);
                    }
                }
            }.start();
        }, 2000);
    }

    /**
     * 安装包在缓存目录中的文件
     */
    public File getApkFile(String path) {
        return new File(context.getCacheDir().getPath() + File.separator + getFileName(path));
    }

    public static String getFileName(String url) {
        // For a/b/app.apk this returns app.apk; with no slash lastIndexOf gives -1 and the whole
        // string is returned.
        int i = url.lastIndexOf("/");
        return url.substring(i + 1, url.length());
    }


    /**
     * 安装 apk
     */
    private void installApk(String path) {
        // The forced flag is cleared before the installer starts.
        appsDataSetting.write(Global.MustUpApp, false);
        // From Android 7 a content Uri from the FileProvider registered as package name plus
        // .provider is used, with read permission granted to the installer.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.getPackageName();
            Uri data = FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
                    new File(path));
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }else{
            File file = new File(path);
            // Before Android 7 the installer takes a file Uri and reads the package itself from
            // this app's private cache folder.
            file.setReadable(true, false);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }

    }

    /**
     * Deletes a file, or a directory after recursively deleting its entries.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.i("file_util", "文件不存在！" + "\n");
        }
    }

    public void down_file(String url, String path) throws IOException {
        filename = url.substring(url.lastIndexOf("/") + 1);
        URL myURL = new URL(url);
        URLConnection conn = myURL.openConnection();
        conn.connect();
        InputStream is = conn.getInputStream();
        // getContentLength returns -1 when the server sends no length, which stops the download
        // with an exception.
        fileSize = conn.getContentLength();
        if (fileSize <= 0)
            throw new RuntimeException("无法获知文件大小 ");
        if (is == null)
            throw new RuntimeException("stream is null");
        // The download goes to a side file first, so a cut-off one never sits at path.
        FileOutputStream fos = new FileOutputStream(path + ".tmp");
        byte buf[] = new byte[1024];
        downLoadFileSize = 0;

        // Lets the handler set the bar maximum before any progress arrives.
        sendMsg(0, null);

        do {
            int numread = is.read(buf);
            if (numread == -1) {
                break;
            }
            fos.write(buf, 0, numread);
            downLoadFileSize += numread;

            // One progress message per read of up to 1024 bytes.
            sendMsg(1, null);
        } while (true);
        try {
            fos.close();
        } catch (Exception ex) {
        }
        // The side file is renamed to the final path that downLoad checks for only after the
        // output stream is closed.
        new File(path + ".tmp").renameTo(new File(path));
        Bundle mBundle = new Bundle();
        mBundle.putString("path", path);
        // Carries the path to the handler, which starts the installer.
        sendMsg(2, mBundle);
        try {
            is.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Builds a fresh Message each call, attaching the bundle only when one is given.
     */
    private void sendMsg(int flag, Bundle b) {
        Message msg = new Message();
        msg.what = flag;
        if (b != null) {
            msg.setData(b);
        }
        handler.sendMessage(msg);
        Log.d("", String.valueOf(flag));
    }

    String filename;
}
