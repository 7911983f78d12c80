package com.drabedex.android.poetry.DBHelper;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Employees {

    /**
     * Must match the authority the provider is registered under, or CONTENT_URI resolves to
     * nothing.
     */
    public static final String AUTHORITY = "com.drabedex.provider.Employees";

    private Employees() {
    }

    /**
     * 指定表名，
     * content uri 就相当于一个索引， 标准content uri 的格式如下： content://authority/tablename/rowid
     * 作用是在contentProvider 中可以按照类似url 的方式上找到被请求的数据。
     * 例如：
     * a. content://authority/tablename
     * 就表示操作“tablename” 对应的数据表
     * b. content://authority/tablename/rowid
     * 就表示操作“tablename” 对应的数据表的“rowid”所标识的数据
     *
     * 在Contacts 中Person.CONTENT_URI 为： content://contacts/people 就表示操作“people”对应的数据。 再举个例子：
     * "content://contacts/people/1" 就表示 "people" 对应的数据中 rowid 为 1 的数据。
     *
     * BaseColumns 为表中共用的部分,
     *
     */
    public static final class Employee implements BaseColumns {

        private Employee() {
        }

        /**
         * Points at the download_info table that DBHelper creates; the column names below must
         * match that table's columns.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/download_info");

        public static final String thread_id = "thread_id";
        public static final String start_pos = "start_pos";
        public static final String end_pos = "end_pos";
        /**
         * Spelled "compelete" to match the column created in DBHelper; correcting only one side
         * breaks queries.
         */
        public static final String compelete_size = "compelete_size";
        public static final String url = "url";
        /**
         * Newest thread id comes first when a query gives no order of its own.
         */
        public static final String DEFAULT_SORT_ORDER = "thread_id DESC";

        // These are base MIME types, for different use depending on if we
        // are returning a single List-based result, or a single list item
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.amaker.download_infos";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.amaker.download_infos";
    }
}
