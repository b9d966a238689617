/*
 * Holds the answer of a version check: a status code and a body with the compare result, message,
 * forced-update flag, download link and file name. The class has only getters, so nothing in it
 * writes these fields.
 */
package com.elverix.qushan.info;

/**
 * 版本检测返回: status 200 时 body 有效
 */
public class CheckVersionInfo {
    /**
     * The body should be read only when status holds the success value the class comment names.
     */
    private int status;
    private Body body;

    public int getStatus() {
        return status;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {
        /**
         * 小于 0 表示有新版本
         */
        private int version_compare_result;
        private String latest_version_message;
        /**
         * 1 表示强制更新
         */
        private int is_must_update;
        /**
         * The address the update is downloaded from.
         */
        private String download_url;
        /**
         * 安装包文件名
         */
        private String latest_version;

        public int getVersion_compare_result() {
            return version_compare_result;
        }

        public String getLatest_version_message() {
            return latest_version_message;
        }

        public int getIs_must_update() {
            return is_must_update;
        }

        public String getDownload_url() {
            return download_url;
        }

        public String getLatest_version() {
            return latest_version;
        }
    }
}
