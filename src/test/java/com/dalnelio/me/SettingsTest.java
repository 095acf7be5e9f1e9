/*
 * Robolectric tests drive the settings screen and each screen it leads to, asserting on started
 * intents, view visibility, toasts, dialogs, written files and the records a local HTTP server
 * keeps. Each test builds its activities with Robolectric.buildActivity(...).setup(). Tests that
 * need the network call server() first, and login() where a signed-in user matters. Asynchronous
 * results are awaited with waitFor polls rather than a single idle of the main looper. The
 * server's record lists are reached through routes(...), so a test can seed data or read what the
 * app posted.
 */
package com.dalnelio.me;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnelio.framework.model.VersionVo;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.FileHelper;
import com.dalnelio.framework.utils.versionUpdate.AppUpdateClass;
import com.dalnelio.framework.utils.versionUpdate.Global;
import com.dalnelio.framework.utils.versionUpdate.VersionUpdateDialog;
import com.dalnelio.me.activity.AboutActivity;
import com.dalnelio.me.activity.BackupActivity;
import com.dalnelio.me.activity.BackupDetailsActivity;
import com.dalnelio.me.activity.CalendarSettingActivity;
import com.dalnelio.me.activity.DonationActivity;
import com.dalnelio.me.activity.FeedbackMainActivity;
import com.dalnelio.me.activity.LoginActivity;
import com.dalnelio.me.activity.MainActivity;
import com.dalnelio.me.activity.MyFeedbackActivity;
import com.dalnelio.me.activity.OtherFeedbackActivity;
import com.dalnelio.me.activity.PersonalCenterActivity;
import com.dalnelio.me.activity.SettingActivity;
import com.dalnelio.me.activity.VersionActivity;
import com.dalnelio.me.activity.WebBrowseActivity;
import com.dalnelio.me.fragment.FeedbackFragment;
import com.dalnelio.me.fragment.MyFeedbackFragment;
import com.dalnelio.me.fragment.OtherFeedbackFragment;
import com.dalnelio.me.utill.AppsDataSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and what hangs off it: backup, feedback, about and web pages, donation, sharing, update. */
public class SettingsTest extends AppTest {

    /** The stand-in server's account of the app's user, to seed records straight into its store. */
    private static <T> T routes(String field) throws Exception {
        // Reads a static field reflectively and returns it with an unchecked cast, so a type
        // mismatch surfaces as a ClassCastException where the caller uses the value. The lists
        // returned are the live objects, so edits made here are seen by later requests.
        return ReflectionHelpers.getStaticField(Class.forName("stubs.server.CommonRoutes"), field);
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each click is paired
     * with its own intent. It returns null when the click started nothing, and started() then
     * throws a NullPointerException.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void settingsShowRowsByLoginStateAndEachRowOpensItsScreen() throws Exception {
        // setup() runs the activity through create, start, resume and visible, so the rows already
        // reflect the logged-out state.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The expected text keeps a trailing space after the version.
        assertEquals("V1.0.0 ", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_center).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.rl_logout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.delete_user).getVisibility());
        // Kept as the request intent, so the login result can be delivered back to this same
        // screen below.
        Intent toLogin = click(settings, R.id.tv_backup);
        assertEquals(LoginActivity.class.getName(), started(toLogin));
        assertEquals(FeedbackMainActivity.class.getName(), started(click(settings, R.id.tv_feedback)));
        assertEquals(DonationActivity.class.getName(), started(click(settings, R.id.tv_donation)));
        assertEquals(AboutActivity.class.getName(), started(click(settings, R.id.tv_about)));
        assertEquals(CalendarSettingActivity.class.getName(), started(click(settings, R.id.tv_calendar_setting)));
        Intent market = click(settings, R.id.tv_praise);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.dalnelio.me", market.getDataString());

        // login() comes before the result is delivered, so the rows the screen refreshes on that
        // result match a signed-in user.
        login();
        // receiveResult calls onActivityResult on the live screen without recreating it. The three
        // rows becoming visible is therefore the screen's own reaction to RESULT_OK.
        shadowOf(settings).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_center).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_logout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.delete_user).getVisibility());
        assertEquals(BackupActivity.class.getName(), started(click(settings, R.id.tv_backup)));
        assertEquals(PersonalCenterActivity.class.getName(), started(click(settings, R.id.tv_center)));
    }

    @Test
    public void backupWritesTheRecordsToExcelAndListsOpensAndDeletesIt() throws Exception {
        login();
        Store.User u = account();
        // JSONObject(true) keeps insertion order. The float 600f is expected to appear as "600.0"
        // in the sheet.
        u.withs.add(new JSONObject(true).fluentPut("id", "w1").fluentPut("friendName", "张三").fluentPut("typeName", "朋友")
                .fluentPut("projectName", "结婚").fluentPut("money", 600f).fluentPut("withDate", "2024-03-05")
                .fluentPut("remark", "喜酒").fluentPut("createTime", "2024-03-01 10:20:30"));
        // Two books are created, but only b1 gets gifts, which gives an empty sheet and a filled
        // sheet in the gifts workbook.
        u.books.add(new JSONObject(true).fluentPut("bookId", "b1").fluentPut("bookName", "乔迁之喜").fluentPut("bookDate", "2024-05-01"));
        u.books.add(new JSONObject(true).fluentPut("bookId", "b2").fluentPut("bookName", "孩子满月").fluentPut("bookDate", "2024-07-01"));
        // Two gifts are added to book b1, each named after its giftsId. That is why sheet 1 ends
        // up with a header plus two rows (3) and b2's sheet has the header only (1).
        for (String name : new String[]{"李四", "王五"})
            u.gifts.add(new JSONObject(true).fluentPut("giftsId", name).fluentPut("bookId", "b1").fluentPut("bookName", "乔迁之喜")
                    .fluentPut("bookDate", "2024-05-01").fluentPut("friendName", name).fluentPut("typeName", "同事")
                    .fluentPut("money", 200f).fluentPut("remark", "").fluentPut("createTime", "2024-05-01 09:00:00"));

        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        assertEquals(View.VISIBLE, backup.findViewById(R.id.view_empty).getVisibility());
        assertEquals("暂无备份记录，请先进行数据备份", ((TextView) backup.findViewById(R.id.tv_tips)).getText().toString());
        backup.findViewById(R.id.btn_start).performClick();
        // Backup runs asynchronously, so the test waits for the success toast before reading any
        // file.
        waitFor(() -> "数据备份成功".equals(ShadowToast.getTextOfLatestToast()));

        // The backup folder is named after today's date in yyyyMMdd form. The same value appears
        // in the listed name "51bj_" + day.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        File dir = new File(FileHelper.getBasePath() + "/51bj/backup/" + day);
        Workbook with = Workbook.getWorkbook(new File(dir, "人情笔记_随礼.xls"));
        assertEquals(1, with.getNumberOfSheets());
        Sheet sheet = with.getSheet("随礼");
        assertEquals(2, sheet.getRows());
        assertEquals("亲友姓名,亲友类型,金额,事由,随礼日期,备注,创建时间", row(sheet, 0));
        assertEquals("张三,朋友,600.0,结婚,2024-03-05,喜酒,2024-03-01 10:20:30", row(sheet, 1));
        Workbook gifts = Workbook.getWorkbook(new File(dir, "人情笔记_收礼.xls"));
        // The expected order puts b2 (bookDate 2024-07-01) ahead of b1 (2024-05-01), so sheet 0 is
        // the empty book and sheet 1 the one with gifts.
        assertEquals("[孩子满月, 乔迁之喜]", List.of(gifts.getSheetNames()).toString());
        assertEquals("亲友姓名,亲友类型,金额,所属礼簿,礼簿日期,备注,创建时间", row(gifts.getSheet(1), 0));
        // Row 2 is the second gift. Its empty remark shows as nothing between two commas.
        assertEquals("王五,同事,200.0,乔迁之喜,2024-05-01,,2024-05-01 09:00:00", row(gifts.getSheet(1), 2));
        assertEquals(3, gifts.getSheet(1).getRows());
        assertEquals(1, gifts.getSheet(0).getRows());

        ListView list = backup.findViewById(R.id.lv_common);
        assertEquals(View.GONE, backup.findViewById(R.id.view_empty).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // ListView children exist only after a layout pass. populateItems supplies one, so
        // getChildAt(0) is not null.
        shadowOf(list).populateItems();
        assertEquals("51bj_" + day, ((TextView) list.getChildAt(0).findViewById(R.id.tv_backup_name)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(backup).getNextStartedActivity();
        // The details screen is built from the exact intent the list click produced, so it lists
        // that backup's two workbooks.
        BackupDetailsActivity detailsScreen = Robolectric.buildActivity(BackupDetailsActivity.class, details).setup().get();
        ListView files = detailsScreen.findViewById(R.id.lv_common);
        assertEquals(2, files.getAdapter().getCount());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        try {
            shadowOf(files).performItemClick(0);
        } finally {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
        Intent open = shadowOf(detailsScreen).getNextStartedActivity();
        assertEquals("application/vnd.ms-excel", open.getType());
        assertEquals("content", open.getData().getScheme());
        assertTrue(open.getData().getPath().endsWith(".xls"));
        // The viewer can read the content URI only if the read grant bit is set on the intent.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The long-click listener is invoked directly for position 0, the only backup. The test
        // then confirms with the dialog's right button.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dbd_btn_right).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deletion is expected to remove the whole dated folder, not just the two workbooks. After
        // that the list is empty and the empty view returns.
        assertFalse(dir.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, backup.findViewById(R.id.view_empty).getVisibility());
    }

    /**
     * Joins one row's cells with commas, using the sheet's column count for every row. For
     * example, header row 0 of the with sheet gives its seven titles, and row 1 gives
     * "张三,朋友,600.0,...".
     */
    private static String row(Sheet sheet, int r) {
        StringBuilder s = new StringBuilder();
        for (int c = 0; c < sheet.getColumns(); c++) s.append(c == 0 ? "" : ",").append(sheet.getCell(c, r).getContents());
        return s.toString();
    }

    @Test
    public void feedbackIsSentAndListedAsMineAndOthersPageByPage() throws Exception {
        server();
        // This is the server's live feedback list, so the test can read what the app posted and
        // write a reply into it.
        List<JSONObject> feedbacks = routes("feedbacks");
        FeedbackMainActivity main = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
        FeedbackFragment send = (FeedbackFragment) fragment(main, 0);
        EditText remark = send.getView().findViewById(R.id.et_remark);
        // Whitespace-only input is expected to be rejected the same way as empty input.
        remark.setText("   ");
        send.getView().findViewById(R.id.btn_save).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        remark.setText("希望可以导出到Excel");
        send.getView().findViewById(R.id.btn_save).performClick();
        waitFor(() -> "您的信息提交成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", remark.getText().toString());
        // The first submission is made before login, so it is stored with an empty userId.
        assertEquals("", feedbacks.get(0).getString("userId"));
        assertEquals("希望可以导出到Excel", feedbacks.get(0).getString("remark"));

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // While logged out, switching to the 我的反馈 tab only shows a toast asking the user to log
        // in.
        waitFor(() -> "登录后查询我的反馈，请先登录".equals(ShadowToast.getTextOfLatestToast()));

        login();
        // The logged-in user posts 21 items, one more than the 20 rows of the first page, which
        // leaves exactly one for the load-more step.
        for (int i = 1; i <= 21; i++) post("/common/feedback", "Remark=" + enc("第" + i + "条"));
        // The reply is set on index 0, and the test expects it on 第21条. This relies on the list
        // holding the most recent post first.
        feedbacks.get(0).put("content", "已收到");
        // The activity is rebuilt with TAB_INDEX 1, so it opens straight on the 我的反馈 page.
        main = Robolectric.buildActivity(FeedbackMainActivity.class, new Intent().putExtra(FeedbackMainActivity.TAB_INDEX, 1)).setup().get();
        ListView mine = ((MyFeedbackFragment) fragment(main, 1)).getView().findViewById(R.id.lv_common);
        waitFor(() -> mine.getAdapter().getCount() == 22); // 20 rows + header + footer
        shadowOf(mine).populateItems();
        // Child 0 is the list header, so the first data row is child 1.
        View first = mine.getChildAt(1);
        assertEquals("第21条", ((TextView) first.findViewById(R.id.tv_remark)).getText().toString());
        assertEquals("回复：已收到", ((TextView) first.findViewById(R.id.tv_reply)).getText().toString());
        // A row without a reply hides its reply view instead of showing empty text.
        assertEquals(View.GONE, mine.getChildAt(2).findViewById(R.id.tv_reply).getVisibility());
        // Tapping the footer hint loads page two, which adds the one remaining post: 22 becomes
        // 23.
        mine.findViewById(R.id.xlistview_footer_hint).performClick();
        waitFor(() -> mine.getAdapter().getCount() == 23);

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        ListView others = ((OtherFeedbackFragment) fragment(main, 2)).getView().findViewById(R.id.lv_common);
        // A count above 2 means at least one data row beyond the header and footer.
        waitFor(() -> others.getAdapter().getCount() > 2);
        shadowOf(others).populateItems();
        // The feedback sent before login is the row expected first on the others page.
        assertEquals("希望可以导出到Excel", ((TextView) others.getChildAt(1).findViewById(R.id.tv_remark)).getText().toString());

        // The standalone screens are expected to load the same pages as the tabs: 20 rows plus
        // header and footer for mine, and at least one row for others.
        ListView mineScreen = Robolectric.buildActivity(MyFeedbackActivity.class).setup().get().findViewById(R.id.lv_common);
        waitFor(() -> mineScreen.getAdapter().getCount() == 22);
        ListView othersScreen = Robolectric.buildActivity(OtherFeedbackActivity.class).setup().get().findViewById(R.id.lv_common);
        waitFor(() -> othersScreen.getAdapter().getCount() > 2);
    }

    /**
     * The answer arrives after the screen is gone: 我的反馈's request is held at a loopback proxy
     * until the activity is destroyed and then dropped, so it fails on the detached fragment.
     */
    @Test
    public void feedbackListsLeftBeforeTheirAnswersArriveDoNotCrash() throws Exception {
        login();
        // The previous default selector is saved so the finally block can restore it for the rest
        // of the suite.
        ProxySelector before = ProxySelector.getDefault();
        // An unanswered server socket on a free port acts as the proxy. Requests sent to it
        // connect but never get a reply.
        try (ServerSocket proxy = new ServerSocket(0)) {
            // accept() gives up after 10 seconds. A request that never arrives then fails the test
            // instead of hanging it.
            proxy.setSoTimeout(10000);
            Proxy held = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxy.getLocalPort()));
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    // Only requests whose path starts with /hn/feedback/ are routed to the held
                    // proxy, and every other request goes direct.
                    return List.of(uri.getPath().startsWith("/hn/feedback/") ? held : Proxy.NO_PROXY);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
            ActivityController<FeedbackMainActivity> main = Robolectric.buildActivity(FeedbackMainActivity.class,
                    new Intent().putExtra(FeedbackMainActivity.TAB_INDEX, 1)).setup();
            // Idling lets the pager create its pages, so both feedback requests start.
            fragment(main.get(), 1);
            // Two accepts are expected, one for each list request. Closing these sockets only
            // after destroy makes both requests fail after the screen is gone.
            try (Socket mine = proxy.accept(); Socket others = proxy.accept()) {
                main.pause().stop().destroy();
            }
        } finally {
            ProxySelector.setDefault(before);
        }
        // Polls for up to 500 × 10 ms = 5 s while the main looper has nothing queued, stopping
        // once the failure callback is posted. idle() then runs it. The test passes if that
        // callback does not throw.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling first flushes pending fragment transactions. The pager's adapter then returns the
     * page fragment at that index.
     */
    private static Fragment fragment(FeedbackMainActivity main, int index) throws InterruptedException {
        ViewPager pager = main.findViewById(R.id.view_pager);
        shadowOf(Looper.getMainLooper()).idle();
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    @Test
    public void aboutShowsNameAndVersionAndOpensTheWebPages() throws Exception {
        server();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("人情笔记V1.0.0", ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        // The PC link is expected to be the local server's base address.
        assertEquals("http://127.0.0.1:18080/", click(about, R.id.rl_pc).getDataString());
        // Only the scheme and path prefix are checked, because the rest is a query string.
        assertTrue(click(about, R.id.rl_qq).getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        Intent agreement = click(about, R.id.tv_agreement);
        assertEquals(WebBrowseActivity.class.getName(), started(agreement));
        String url = agreement.getStringExtra(WebBrowseActivity.WEB_BROWSE_LINK_TAG);
        assertEquals("http://127.0.0.1:18080/agreement", url);
        assertEquals("http://127.0.0.1:18080/privacy", click(about, R.id.tv_privacy).getStringExtra(WebBrowseActivity.WEB_BROWSE_LINK_TAG));

        WebBrowseActivity web = Robolectric.buildActivity(WebBrowseActivity.class, agreement).setup().get();
        WebView view = web.findViewById(R.id.wv_browse);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // The page is fetched straight from the server. The title is cut between the tags, and +7
        // skips the length of "<title>".
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        String title = page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>"));
        assertEquals("用户协议", title);
        // Robolectric's WebView does not run the page, so the title callback is fired by hand to
        // check that the header picks it up.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.tv_head_title)).getText().toString());
    }

    @Test
    public void donationCardIsSavedAsAnImage() {
        DonationActivity donation = Robolectric.buildActivity(DonationActivity.class).setup().get();
        File png = new File(FileHelper.getBasePath() + "/donation/donation.png");
        // The file must not exist beforehand, otherwise the later size check would prove nothing.
        assertFalse(png.exists());
        donation.findViewById(R.id.btn_head_right).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(png.length() > 0);
        // The first broadcast sent is expected to be the media-scanner request for the saved
        // image.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(png.getAbsolutePath(), scan.getData().getPath());
    }

    @Test
    public void theAppIsSharedFromSettingsAndFromTheMenu() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_share).performClick();
        // The share click shows a popup rather than starting an activity, so the popup is fetched
        // from the application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Intent sms = click(popup.getContentView(), settings, R.id.ll_sms);
        assertEquals("smsto:", sms.getDataString());
        assertEquals("人情笔记：记录收礼、随礼，人情往来一目了然。", sms.getStringExtra("sms_body"));
        Intent mail = click(popup.getContentView(), settings, R.id.ll_mail);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("人情笔记", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The 新浪 entry reports success through a toast and dismisses the popup.
        popup.getContentView().findViewById(R.id.ll_sina).performClick();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On first run MainActivity shows a notice dialog, which must be confirmed before the
        // share icons are tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_user_sure).performClick(); // first run: 用户须知
        for (int id : new int[]{R.id.iv_share_wechat, R.id.iv_share_wxcircle, R.id.iv_share_qq, R.id.iv_share_sina})
            main.findViewById(id).performClick();
        // The icons start nothing to assert on. The check is only that the activity survives all
        // four taps.
        assertFalse(main.isFinishing());
    }

    /**
     * Same as the two-argument click, but the view is looked up under the given root, such as a
     * popup's content, instead of the activity's own layout.
     */
    private static Intent click(View root, Activity a, int id) {
        root.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void anUpdateFromSettingsIsDownloadedWithProgressAndInstalled() throws Exception {
        server();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_version).performClick();
        // The version check is asynchronous, so the dialog appears only after the server answers.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("-数据备份到Excel\n-建议反馈\n-修复已知问题",
                ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
        dialog.findViewById(R.id.update_ok).performClick();
        assertEquals("正在下载...", ((TextView) dialog.findViewById(R.id.update_ok)).getText().toString());
        // Advancing the main looper clock by 2 s runs any delayed posts the download schedules.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView progress = dialog.findViewById(R.id.textView);
        waitFor(() -> "下载完成".equals(progress.getText().toString()));
        ProgressBar bar = dialog.findViewById(R.id.progressBar);
        // The progress bar's maximum is expected to equal the body's UTF-8 byte length. "人情笔记" is
        // 4 characters of 3 bytes each (12 bytes), plus 11 bytes for " V1.1.0 (2)", for 23 in
        // total.
        assertEquals("人情笔记 V1.1.0 (2)".getBytes(StandardCharsets.UTF_8).length, bar.getMax());
        assertEquals(bar.getMax(), bar.getProgress());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.dalnelio.me.provider/cache/renqing_V1.1.0.apk", install.getDataString());
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "renqing_V1.1.0.apk");
        assertEquals("人情笔记 V1.1.0 (2)", Files.readString(apk.toPath()));
    }

    @Test
    public void aFailedUpdateDownloadIsReportedAndTheNextTapDownloadsItAfresh() throws Exception {
        server();
        VersionVo update = JSON.parseObject(get("/app/update"), VersionVo.class);
        // The real download address is kept so it can be restored after the broken attempts.
        String url = update.getData().getFilePath();
        // The dialog is built directly, so the test can change the file path between taps.
        VersionUpdateDialog dialog = new VersionUpdateDialog(Robolectric.buildActivity(SettingActivity.class).setup().get(), "人情笔记");
        dialog.showDialog(update);
        TextView ok = dialog.findViewById(R.id.update_ok);
        // The first answer has no Content-Length and sends its 6-byte body (2 characters × 3
        // bytes) as one chunk. The second declares 100 bytes but sends only 6. Both end in a
        // reset, and the test expects each to be reported as a failure.
        String[] answers = {"Transfer-Encoding: chunked\r\n\r\n6\r\n人情\r\n0\r\n\r\n", "Content-Length: 100\r\n\r\n人情"};
        for (String answer : answers) {
            update.getData().setFilePath("http://127.0.0.1:" + answerOnce("HTTP/1.1 200 OK\r\n" + answer) + "/renqing_V1.1.0.apk");
            // Toasts are cleared so the wait matches this attempt's failure toast, not the
            // previous one's.
            ShadowToast.reset();
            ok.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
            // After a failure the button is back to its idle label, ready for another tap.
            assertEquals("立即更新", ok.getText().toString());
        }
        update.getData().setFilePath(url);
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> "下载完成".equals(((TextView) dialog.findViewById(R.id.textView)).getText().toString()));
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "renqing_V1.1.0.apk");
        // The file must hold the full body, so nothing from the truncated attempts is left in it.
        assertEquals("人情笔记 V1.1.0 (2)", Files.readString(apk.toPath()));
    }

    /** A port that answers one request with this text, then cuts the connection off. */
    private static int answerOnce(String response) throws Exception {
        // Port 0 binds a free port. The socket is already listening when the port is returned, so
        // a connection made before accept() waits in the backlog.
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            try (ServerSocket s = server; Socket c = s.accept()) {
                // A single read consumes the request without parsing it. Anything past 4096 bytes
                // is left unread.
                c.getInputStream().read(new byte[4096]);
                c.getOutputStream().write(response.getBytes(StandardCharsets.UTF_8));
                Thread.sleep(500);
                // A linger time of zero makes the close abortive, so the client sees a reset
                // instead of a normal end of stream. The 500 ms sleep lets the written bytes reach
                // it first.
                c.setSoLinger(true, 0);
            } catch (Exception ignored) {
            }
        }).start();
        return server.getLocalPort();
    }

    @Test
    public void theUpdateIsOfferedOnlyForANewerVersionAndSilentlyOnceADay() throws Exception {
        server();
        List<JSONObject> releases = routes("releases");
        // Without the last release the server offers nothing newer, so no dialog may appear. The
        // stored Global.VERS value reading "1" is used as the sign that the check finished.
        JSONObject current = releases.remove(releases.size() - 1);
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            AppUpdateClass.getCommonAppUpdate(settings, true);
            waitFor(() -> "1".equals(AppsDataSetting.getInstance().read(Global.VERS, "")));
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // The release is put back in finally, so the rest of this test and later tests see the
            // full list.
            releases.add(current);
        }

        // The storage permission is granted and the request flag is set before MainActivity
        // starts, so no permission prompt competes with the update dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppsDataSetting.getInstance().write("is_request_permission", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_plus).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog first = ShadowDialog.getLatestDialog();
        // Cancelling the dialog is expected to store today's date under VERSION_CODE_DATA.
        first.findViewById(R.id.update_cancel).performClick();
        assertFalse(first.isShowing());
        String today = DateHelper.getCustomTime("yyyyMMdd", new Date());
        assertEquals(today, AppsDataSetting.getInstance().read(Global.VERSION_CODE_DATA, ""));

        // UpApp is cleared so the wait below can tell when this check has finished.
        AppsDataSetting.getInstance().remove(Global.UpApp);
        AppUpdateClass.getCommonAppUpdate(main, false);
        waitFor(() -> !AppsDataSetting.getInstance().read(Global.UpApp, "").isEmpty());
        // Once cancelled today, a silent check (false) shows no new dialog: the latest one is
        // still the first.
        assertEquals(first, ShadowDialog.getLatestDialog());
        // A check with true is expected to show the dialog again despite today's date.
        AppUpdateClass.getCommonAppUpdate(main, true);
        waitFor(() -> ShadowDialog.getLatestDialog() != first);

        Dialog second = ShadowDialog.getLatestDialog();
        // The stored date is set one lower, for example 20240305 becomes 20240304, so a silent
        // check treats the offer as not yet made today. On the first of a month, 20240301 becomes
        // 20240300, which is still smaller than today.
        AppsDataSetting.getInstance().write(Global.VERSION_CODE_DATA, String.valueOf(Integer.parseInt(today) - 1));
        AppUpdateClass.getCommonAppUpdate(main, false);
        waitFor(() -> ShadowDialog.getLatestDialog() != second);
    }

    @Test
    public void theVersionLogListsTheReleasesNewestFirst() throws Exception {
        server();
        VersionActivity log = Robolectric.buildActivity(VersionActivity.class).setup().get();
        ListView list = log.findViewById(R.id.lv_version);
        // Two releases are expected, and row 0 must be V1.1.0, so the newest comes first.
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        View first = list.getChildAt(0);
        assertEquals("V1.1.0", ((TextView) first.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("2024-06-01", ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
        // The second row holds the older release's notes.
        assertEquals("-礼簿与收礼记录\n-随礼记录\n-统计与提醒",
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_remark)).getText().toString());
    }
}
