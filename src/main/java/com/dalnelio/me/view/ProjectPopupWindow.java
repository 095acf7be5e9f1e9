package com.dalnelio.me.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.Project;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.me.R;
import com.dalnelio.me.common.Common;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 注释: 事由列表弹出窗口
 */
public class ProjectPopupWindow extends PopupWindow{

    private static final String TAG = ProjectPopupWindow.class.getSimpleName();
    private Context mContext;
    private ListView lv;
    private CommonAdapter<Project> adapter;
    private List<Project> listProject;
    private OnProjectListener listener;

    public ProjectPopupWindow(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_tab_popupwindow, null);
        setContentView(view);
        lv = (ListView) view.findViewById(R.id.lv);

        // Full-screen and focusable, so it can take input and close on outside touch.
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // A background drawable is set so outside touches and the back key dismiss the window on
        // older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());

        // Tapping the content outside the list rows dismisses the window.
        getContentView().setOnClickListener(v -> dismiss());
        initAdapter();
        initData();
    }

    private void initAdapter() {
        listProject = new ArrayList<>();
        adapter = new CommonAdapter<Project>(mContext,
                listProject, R.layout.view_project_popupwindow_item) {
            @Override
            public void convert(ViewHolder holder, Project project, int i) {
                holder.setText(R.id.tv_project_name, project.getProjectName());
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes listProject, the adapter's own backing list.
            Project project = listProject.get(position);
            if (listener != null)
                listener.ProjectClick(project);
        });

    }

    private void initData() {
        UserModel user = MyApplication.getUser_2();
        // Without a logged-in user the list stays empty.
        if(user == null){
            return;
        }

        listProject.clear();
        List<Project> list = DbHelper.getProjects(user.getUserId());
        if (list == null)
            list = new ArrayList<>();
        // A catch-all entry with an empty id is appended after the stored projects and reaches the
        // listener like any other.
        Project project = new Project();
        project.setProjectId("");
        project.setProjectName("所有事由");
        list.add(list.size(),project);
        listProject.addAll(list);
        adapter.notifyDataSetChanged();

        // The list is capped at 40% of the window height: a 2000 px window allows 800 px. The
        // ListView's parent must be a RelativeLayout for this cast.
        int heightListView = Common.getTotalHeightofListView(lv);
        int height = (int) (MyApplication.WINDOW_HEIGHT * 0.4);
        if (heightListView > height) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lv.getLayoutParams();
            params.height = height;
            lv.setLayoutParams(params);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 only, the height is set to the space below the anchor before showing, e.g. a
        // 1920 px screen with the anchor bottom at 300 gives 1620. The value stays for later
        // shows.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels-visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }

    public void setProjectListener(OnProjectListener listener) {
        this.listener = listener;
    }

    public interface OnProjectListener {
        void ProjectClick(Project project);
    }
}
