package com.bradeto.tutorialview;

public final class R {
    public static final class anim {
        public static final int dummy = 0x7f05000a;
        public static final int tutorial_info_view_fade_in = 0x7f050017;
        public static final int tutorial_info_view_fade_out = 0x7f050018;
    }
    public static final class id {
        public static final int got_it_button_view = 0x7f0d012b;
        public static final int got_it_button_view_text = 0x7f0d012c;
        public static final int skip_button_view = 0x7f0d0171;
        public static final int title_view = 0x7f0d0172;
        public static final int tutorial_info_text = 0x7f0d0174;
        public static final int tutorial_info_text_title = 0x7f0d0173;
        public static final int tutorial_layout = 0x7f0d00b0;
    }
    public static final class layout {
        public static final int activity_tutorial_layout = 0x7f040027;
        public static final int got_it_button_view = 0x7f040043;
        public static final int skip_button_view = 0x7f040060;
        public static final int title_view = 0x7f040062;
        public static final int tutorial_text = 0x7f040063;
        public static final int tutorial_text_custom_test = 0x7f040064;
    }
    public static final class string {
        public static final int got_it_button_text = 0x7f070115;
        public static final int skip_button_text = 0x7f070494;
    }
    public static final class style {
        public static final int TutorialActivityTheme = 0x7f09007d;
    }
}
