package com.example;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int black = 0x7f020002;
        public static int white = 0x7f020019;
        public static int purple_200 = 0x7f020012;
        public static int purple_500 = 0x7f020013;
        public static int purple_700 = 0x7f020014;
        public static int teal_200 = 0x7f020015;
        public static int teal_700 = 0x7f020016;
    }
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f04001C;
        public static int ic_launcher_foreground = 0x7f04001D;
        public static int travel_search_icon_1790758495122 = 0x7f04002B;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }
    public static final class string {
        private string() {}
        public static int app_name = 0x7f0a0001;
    }
    public static final class style {
        private style() {}
        public static int Theme_MyApplication = 0x7f0b000a;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f0d0000;
        public static int data_extraction_rules = 0x7f0d0001;
    }
}
