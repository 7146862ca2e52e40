package com.like.likeutils;

public final class R {

    public static final class attr {
        public static final int dgv_divider = 2130772042;
        public static final int dgv_dividerHeight = 2130772043;
        public static final int riv_border_color = 2130772017;
        public static final int riv_border_width = 2130772016;
        public static final int riv_corner_radius = 2130772011;
        public static final int riv_corner_radius_bottom_left = 2130772014;
        public static final int riv_corner_radius_bottom_right = 2130772015;
        public static final int riv_corner_radius_top_left = 2130772012;
        public static final int riv_corner_radius_top_right = 2130772013;
        public static final int riv_mutate_background = 2130772018;
        public static final int riv_oval = 2130772019;
        public static final int riv_tile_mode = 2130772020;
        public static final int riv_tile_mode_x = 2130772021;
        public static final int riv_tile_mode_y = 2130772022;
    }

    public static final class color {
        public static final int black = 2131230738;
        public static final int transparent = 2131230739;
        public static final int white = 2131230737;
        public static final int white_click = 2131230740;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131427341;
        public static final int activity_vertical_margin = 2131427342;
    }

    public static final class drawable {
        public static final int default_img = 2130837573;
        public static final int ic_launcher = 2130837599;
        public static final int sidebar_background = 2130837666;
        public static final int unload_img = 2130837739;
    }

    public static final class id {
        public static final int clamp = 2131165195;
        public static final int mirror = 2131165197;
        public static final int repeat = 2131165196;
    }

    public static final class layout {
        public static final int activity_main = 2130903059;
    }

    public static final class string {
        public static final int action_settings = 2131558412;
        public static final int app_name = 2131558410;
        public static final int define_roundedimageview = 2131558400;
        public static final int hello_world = 2131558411;
        public static final int library_roundedimageview_author = 2131558401;
        public static final int library_roundedimageview_authorWebsite = 2131558402;
        public static final int library_roundedimageview_isOpenSource = 2131558408;
        public static final int library_roundedimageview_libraryDescription = 2131558404;
        public static final int library_roundedimageview_libraryName = 2131558403;
        public static final int library_roundedimageview_libraryVersion = 2131558405;
        public static final int library_roundedimageview_libraryWebsite = 2131558406;
        public static final int library_roundedimageview_licenseId = 2131558407;
        public static final int library_roundedimageview_repositoryLink = 2131558409;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492869;
        public static final int AppTheme = 2131492870;
        public static final int CommonDialog = 2131492871;
    }

    public static final class styleable {
        public static final int DividerGridView_dgv_divider = 0;
        public static final int DividerGridView_dgv_dividerHeight = 1;
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_riv_border_color = 7;
        public static final int RoundedImageView_riv_border_width = 6;
        public static final int RoundedImageView_riv_corner_radius = 1;
        public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
        public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
        public static final int RoundedImageView_riv_corner_radius_top_left = 2;
        public static final int RoundedImageView_riv_corner_radius_top_right = 3;
        public static final int RoundedImageView_riv_mutate_background = 8;
        public static final int RoundedImageView_riv_oval = 9;
        public static final int RoundedImageView_riv_tile_mode = 10;
        public static final int RoundedImageView_riv_tile_mode_x = 11;
        public static final int RoundedImageView_riv_tile_mode_y = 12;
        public static final int[] DividerGridView = {R.attr.dgv_divider, R.attr.dgv_dividerHeight};
        public static final int[] RoundedImageView = {android.R.attr.scaleType, R.attr.riv_corner_radius, R.attr.riv_corner_radius_top_left, R.attr.riv_corner_radius_top_right, R.attr.riv_corner_radius_bottom_left, R.attr.riv_corner_radius_bottom_right, R.attr.riv_border_width, R.attr.riv_border_color, R.attr.riv_mutate_background, R.attr.riv_oval, R.attr.riv_tile_mode, R.attr.riv_tile_mode_x, R.attr.riv_tile_mode_y};
    }
}
