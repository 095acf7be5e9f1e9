/*
 * Holds the version-check response: data carries the AppModel fields plus the version code, the
 * forced-update flag and the download path.
 */
package com.dalnelio.framework.model;

import com.dalnelio.me.model.AppModel;

/**
 * 功能描述：版本更新接口返回（fastjson），data 在 AppModel（ReleaseContent 等）上加版本号、强制更新和下载地址
 */
public class VersionVo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Extends AppModel, so one JSON object fills both the inherited release fields and the three
     * added here.
     */
    public static class DataBean extends AppModel {
        private String VersionCode;
        private boolean IsForced;
        private String FilePath;

        public String getVersionCode() {
            return VersionCode;
        }

        public void setVersionCode(String versionCode) {
            VersionCode = versionCode;
        }

        /**
         * These accessors name the bean properties a JSON binder maps, so renaming them can change
         * which key fills each field.
         */
        public boolean isIsForced() {
            return IsForced;
        }

        public void setIsForced(boolean isForced) {
            IsForced = isForced;
        }

        public String getFilePath() {
            return FilePath;
        }

        public void setFilePath(String filePath) {
            FilePath = filePath;
        }
    }
}
