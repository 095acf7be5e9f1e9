/*
 * A popup listing the current user's projects plus one extra entry at the end that has an empty
 * project id. The constructor builds the adapter over listProject and then loads the projects from
 * the database into that same list. Tapping a row hands the Project at that position to the
 * OnProjectListener.
 */
package com.dalnelio.me.view;

import android.content.Context;

import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.Project;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.me.R;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 注释: 事由列表弹出窗口
 */
public class ProjectPopupWindow extends TabPopupWindow {

    private static final String TAG = ProjectPopupWindow.class.getSimpleName();
    private CommonAdapter<Project> adapter;
    private List<Project> listProject;
    private OnProjectListener listener;

    public ProjectPopupWindow(Context context) {
        super(context);
        // Must run before initData, because initData calls adapter.notifyDataSetChanged.
        initAdapter();
        initData();
    }

    private void initAdapter() {
        listProject = new ArrayList<>();
        // The adapter keeps this list instance, so initData refills it in place instead of
        // replacing it.
        adapter = new CommonAdapter<Project>(mContext,
                listProject, R.layout.view_project_popupwindow_item) {
            @Override
            public void convert(ViewHolder holder, Project project, int position) {
                holder.setText(R.id.tv_project_name, project.getProjectName());
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes listProject directly, so tapping the last row yields the entry with
            // the empty project id.
            Project project = listProject.get(position);
            if (listener != null)
                listener.ProjectClick(project);
        });

    }

    private void initData() {
        UserModel user = MyApplication.getCurrentUser();
        // With no current user the list stays empty and limitListHeight is not called.
        if(user == null){
            return;
        }

        listProject.clear();
        List<Project> list = DbHelper.getProjects(user.getUserId());
        if (list == null)
            list = new ArrayList<>();
        Project project = new Project();
        project.setProjectId("");
        project.setProjectName("所有事由");
        // Inserting at list.size() appends, so with three stored projects the extra entry lands at
        // index 3.
        list.add(list.size(),project);
        listProject.addAll(list);
        adapter.notifyDataSetChanged();

        limitListHeight();
    }

    public void setProjectListener(OnProjectListener listener) {
        this.listener = listener;
    }

    public interface OnProjectListener {
        void ProjectClick(Project project);
    }
}
