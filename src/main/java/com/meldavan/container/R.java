package com.meldavan.container;

public final class R {
    private R() {}

    public static final class anim {
        public static final int slide_in_from_bottom = 2130772000;
        public static final int slide_out_to_bottom = 2130772001;

        private anim() {}
    }

    public static final class attr {
        public static final int back_img = 2130903102;
        public static final int bg = 2130903135;
        public static final int image = 2130903510;
        public static final int image2 = 2130903511;
        public static final int right_title = 2130903819;
        public static final int right_title_color = 2130903820;
        public static final int title = 2130904008;
        public static final int title_color = 2130904022;

        private attr() {}
    }

    public static final class color {
        public static final int black = 2131034152;
        public static final int color_3785FB = 2131034170;
        public static final int color_979797 = 2131034171;
        public static final int color_A6000000 = 2131034172;
        public static final int color_f4f4f4 = 2131034173;
        public static final int purple_200 = 2131034699;
        public static final int purple_500 = 2131034700;
        public static final int purple_700 = 2131034701;
        public static final int status_bar = 2131034710;
        public static final int teal_200 = 2131034717;
        public static final int teal_700 = 2131034718;
        public static final int transparent = 2131034724;
        public static final int white = 2131034725;

        private color() {}
    }

    public static final class drawable {
        public static final int bg_3785fb_24 = 2131165274;
        public static final int bg_dialog_versions = 2131165275;
        public static final int bg_remain_second = 2131165276;
        public static final int bg_update_button = 2131165277;
        public static final int ic_back = 2131165291;
        public static final int ic_back_web = 2131165292;
        public static final int ic_launcher_background = 2131165295;
        public static final int ic_launcher_foreground = 2131165296;
        public static final int ic_rotate = 2131165305;
        public static final int icon_back = 2131165307;
        public static final int icon_close_dialog = 2131165308;
        public static final int icon_dialog_versions_dismiss = 2131165311;
        public static final int icon_flashlight = 2131165312;
        public static final int icon_photo_album = 2131165313;
        public static final int icon_qr_code = 2131165314;
        public static final int icon_tick_success = 2131165315;
        public static final int logo = 2131165316;
        public static final int popup_update = 2131165358;
        public static final int shape_rotate_bg = 2131165362;
        public static final int solid_white_bottom_12 = 2131165363;
        public static final int splash = 2131165364;

        private drawable() {}
    }

    public static final class id {
        public static final int album_layout = 2131230789;
        public static final int back = 2131230804;
        public static final int back_button = 2131230805;
        public static final int btn_back = 2131230814;
        public static final int clear_cache_button = 2131230835;
        public static final int contentView = 2131230847;
        public static final int dismiss = 2131230874;
        public static final int exit = 2131230894;
        public static final int flashlight = 2131230911;
        public static final int flashlight_text = 2131230912;
        public static final int full_screen_button = 2131230918;
        public static final int hot_update_button = 2131230933;
        public static final int image = 2131230939;
        public static final int image2 = 2131230940;
        public static final int inner_system_button = 2131230945;
        public static final int popupTop = 2131231057;
        public static final int qe_code_layout = 2131231064;
        public static final int remainSecond = 2131231070;
        public static final int remainView = 2131231071;
        public static final int right_title = 2131231078;
        public static final int rlparent = 2131231079;
        public static final int rotate_button = 2131231080;
        public static final int splash = 2131231119;
        public static final int sys_browser_button = 2131231139;
        public static final int textView55 = 2131231165;
        public static final int title = 2131231177;
        public static final int titleBar = 2131231178;
        public static final int title_view = 2131231181;
        public static final int toolBarView = 2131231183;
        public static final int toolbar_layout = 2131231184;
        public static final int update = 2131231209;
        public static final int update_button = 2131231210;
        public static final int webView = 2131231224;
        public static final int web_view = 2131231225;

        private id() {}
    }

    public static final class layout {
        public static final int activity_container = 2131427373;
        public static final int activity_scan_qr_code = 2131427374;
        public static final int activity_web_view = 2131427376;
        public static final int dialog_versions_update = 2131427395;
        public static final int item_back = 2131427396;
        public static final int view_toolbar = 2131427469;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131623965;

        private string() {}
    }

    public static final class style {
        public static final int BottomDialog = 2131689746;
        public static final int BottomDialog_AnimationStyle = 2131689747;
        public static final int Theme_Container = 2131689969;

        private style() {}
    }

    public static final class styleable {
        /**
         * ToolBarView 样式属性
         */
        public static final int[] ToolBarView = {
            2130903102, 2130903135, 2130903510, 2130903511,
            2130903819, 2130903820, 2130904008, 2130904022
        };
        public static final int ToolBarView_back_img = 0;
        public static final int ToolBarView_bg = 1;
        public static final int ToolBarView_image = 2;
        public static final int ToolBarView_image2 = 3;
        public static final int ToolBarView_right_title = 4;
        public static final int ToolBarView_right_title_color = 5;
        public static final int ToolBarView_title = 6;
        public static final int ToolBarView_title_color = 7;

        private styleable() {}
    }

    public static final class xml {
        public static final int backup_rules = 2131820544;
        public static final int data_extraction_rules = 2131820545;
        public static final int file_path = 2131820546;
        public static final int network_security_config = 2131820547;

        private xml() {}
    }
}
