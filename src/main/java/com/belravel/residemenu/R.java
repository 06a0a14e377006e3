package com.belravel.residemenu;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static final int reside_scrollview_width = 2131166171;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 2131231424;
        public static final int nav_panel_divider = 2131232231;
        public static final int shadow = 2131236201;

        private drawable() {
        }
    }

    public static final class id {
        public static final int iv_background;
        public static final int iv_icon;
        public static final int iv_shadow;
        public static final int layout_left_menu;
        public static final int layout_right_menu;
        public static final int nav_divider;
        public static final int nav_menu_logo;
        public static final int sv_left_menu = 2131365887;
        public static final int sv_menu_holder;
        public static final int sv_right_menu = 2131365889;
        public static final int tv_title;

        static {
            iv_background = 2131364353;
            iv_icon = 2131364356;
            iv_shadow = 2131364359;
            layout_left_menu = 2131364389;
            layout_right_menu = 2131364390;
            nav_divider = 2131364765;
            nav_menu_logo = 2131364774;
            sv_menu_holder = 2131365888;
            tv_title = 2131366682;
        }

        private id() {
        }
    }

    public static final class layout {
        public static final int residemenu_custom = 2131559446;
        public static final int residemenu_custom_left_scrollview = 2131559447;
        public static final int residemenu_custom_right_scrollview = 2131559448;
        public static final int residemenu_item = 2131559449;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131952364;

        private string() {
        }
    }
}
