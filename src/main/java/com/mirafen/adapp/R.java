package com.mirafen.adapp;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int bg_splash_ink = 0x7f040000;
        public static int brand_launcher = 0x7f040001;
        public static int study_atlas = 0x7f040015;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;

        private mipmap() {
        }
    }

    public static final class color {
        public static int beech = 0x7f020002;
        public static int ink_base = 0x7f020005;
        public static int ink_raised = 0x7f020006;
        public static int status_bar = 0x7f020009;
        public static int whitewash = 0x7f02000c;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f090001;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_APP = 0x7f0a000b;
        public static int Theme_Splash = 0x7f0a000a;

        private style() {
        }
    }
}
