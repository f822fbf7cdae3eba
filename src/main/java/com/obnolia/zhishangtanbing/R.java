package com.obnolia.zhishangtanbing;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int relative=0x7f060000;
        public static final int videoPlayer=0x7f060001;
    }
    public static final class layout {
        public static final int activity_cocos2dx_video=0x7f030000;
    }
    public static final class raw {
        public static final int sgintro=0x7f040000;
    }
    public static final class string {
        public static final int DlgBtnNo=0x7f050004;
        public static final int DlgBtnYes=0x7f050003;
        public static final int QuitDlgContent=0x7f050002;
        public static final int QuitDlgTitle=0x7f050001;
        public static final int app_name=0x7f050000;
    }
}
