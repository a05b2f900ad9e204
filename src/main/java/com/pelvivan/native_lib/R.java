package com.pelvivan.native_lib;

/** Application resource IDs. */
public final class R {
    public static final class raw {
        public static final int arm64_v8a = 2131165184;
        public static final int armeabi = arm64_v8a + 1;
        public static final int x86 = armeabi + 1;
    }

    public static final class string {
        public static final int app_name = 0x7f08003c;
        public static final int file_not_found = 0x7f0800b5;
        public static final int is_directory = 0x7f0800ed;
        public static final int isnt_directory = 0x7f0800ee;
        public static final int loading_file_complete = 0x7f0800f0;
        public static final int loading_file_error = 0x7f0800f1;
        public static final int not_enough_memory_for_operation = 0x7f08019b;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427469;
        public static final int AppTheme = 2131427470;
    }
}
