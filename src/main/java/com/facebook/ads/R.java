package com.facebook.ads;

public final class R {
    private R() {}

    public static final class attr
    {
        public static final int adSize=0x7f030022;
        public static final int adSizes=0x7f030023;
        public static final int adUnitId=0x7f030024;
        public static final int circleCrop=0x7f030095;
        public static final int imageAspectRatio=0x7f030155;
        public static final int imageAspectRatioAdjust=0x7f030156;
        public static final int buttonSize=0x7f030070;
        public static final int colorScheme=0x7f0300b9;
        public static final int scopeUris=0x7f030203;
        public static final int font=0x7f03012b;
        public static final int fontProviderAuthority=0x7f03012e;
        public static final int fontProviderCerts=0x7f03012f;
        public static final int fontProviderFetchStrategy=0x7f030130;
        public static final int fontProviderFetchTimeout=0x7f030131;
        public static final int fontProviderPackage=0x7f030132;
        public static final int fontProviderQuery=0x7f030133;
        public static final int fontStyle=0x7f030134;
        public static final int fontWeight=0x7f030136;
        public static final int fastScrollEnabled=0x7f030121;
        public static final int fastScrollHorizontalThumbDrawable=0x7f030122;
        public static final int fastScrollHorizontalTrackDrawable=0x7f030123;
        public static final int fastScrollVerticalThumbDrawable=0x7f030124;
        public static final int fastScrollVerticalTrackDrawable=0x7f030125;
        public static final int layoutManager=0x7f030173;
        public static final int reverseLayout=0x7f030200;
        public static final int spanCount=0x7f030225;
        public static final int stackFromEnd=0x7f03022b;

        private attr() {}
    }
    public static final class layout
    {
        public static final int notification_action=0x7f0b0077;
        public static final int notification_action_tombstone=0x7f0b0078;
        public static final int notification_media_action=0x7f0b0079;
        public static final int notification_media_cancel_action=0x7f0b007a;
        public static final int notification_template_big_media=0x7f0b007b;
        public static final int notification_template_big_media_custom=0x7f0b007c;
        public static final int notification_template_big_media_narrow=0x7f0b007d;
        public static final int notification_template_big_media_narrow_custom=0x7f0b007e;
        public static final int notification_template_custom_big=0x7f0b007f;
        public static final int notification_template_icon_group=0x7f0b0080;
        public static final int notification_template_lines_media=0x7f0b0081;
        public static final int notification_template_media=0x7f0b0082;
        public static final int notification_template_media_custom=0x7f0b0083;
        public static final int notification_template_part_chronometer=0x7f0b0084;
        public static final int notification_template_part_time=0x7f0b0085;

        private layout() {}
    }
    public static final class color
    {
        public static final int notification_action_color_filter=0x7f0500a0;
        public static final int notification_icon_bg_color=0x7f0500a1;
        public static final int notification_material_background_media_default_color=0x7f0500a2;
        public static final int primary_text_default_material_dark=0x7f0500a7;
        public static final int ripple_material_light=0x7f0500ac;
        public static final int secondary_text_default_material_dark=0x7f0500ad;
        public static final int secondary_text_default_material_light=0x7f0500ae;
        public static final int common_google_signin_btn_text_dark=0x7f05004b;
        public static final int common_google_signin_btn_text_dark_default=0x7f05004c;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f05004d;
        public static final int common_google_signin_btn_text_dark_focused=0x7f05004e;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f05004f;
        public static final int common_google_signin_btn_text_light=0x7f050050;
        public static final int common_google_signin_btn_text_light_default=0x7f050051;
        public static final int common_google_signin_btn_text_light_disabled=0x7f050052;
        public static final int common_google_signin_btn_text_light_focused=0x7f050053;
        public static final int common_google_signin_btn_text_light_pressed=0x7f050054;
        public static final int common_google_signin_btn_tint=0x7f050055;

        private color() {}
    }
    public static final class dimen
    {
        public static final int compat_button_inset_horizontal_material=0x7f060060;
        public static final int compat_button_inset_vertical_material=0x7f060061;
        public static final int compat_button_padding_horizontal_material=0x7f060062;
        public static final int compat_button_padding_vertical_material=0x7f060063;
        public static final int compat_control_corner_material=0x7f060064;
        public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f0600a1;
        public static final int item_touch_helper_swipe_escape_max_velocity=0x7f0600a2;
        public static final int item_touch_helper_swipe_escape_velocity=0x7f0600a3;
        public static final int fastscroll_default_thickness=0x7f060097;
        public static final int fastscroll_margin=0x7f060098;
        public static final int fastscroll_minimum_range=0x7f060099;
        public static final int notification_action_icon_size=0x7f0600d4;
        public static final int notification_action_text_size=0x7f0600d5;
        public static final int notification_big_circle_margin=0x7f0600d6;
        public static final int notification_content_margin_start=0x7f0600d7;
        public static final int notification_large_icon_height=0x7f0600d8;
        public static final int notification_large_icon_width=0x7f0600d9;
        public static final int notification_main_column_padding_top=0x7f0600da;
        public static final int notification_media_narrow_margin=0x7f0600db;
        public static final int notification_right_icon_size=0x7f0600dc;
        public static final int notification_right_side_padding_top=0x7f0600dd;
        public static final int notification_small_icon_background_padding=0x7f0600de;
        public static final int notification_small_icon_size_as_large=0x7f0600df;
        public static final int notification_subtext_size=0x7f0600e0;
        public static final int notification_top_pad=0x7f0600e1;
        public static final int notification_top_pad_large_text=0x7f0600e2;

        private dimen() {}
    }
    public static final class drawable
    {
        public static final int notification_action_background=0x7f070118;
        public static final int notification_bg=0x7f070119;
        public static final int notification_bg_low=0x7f07011a;
        public static final int notification_bg_low_normal=0x7f07011b;
        public static final int notification_bg_low_pressed=0x7f07011c;
        public static final int notification_bg_normal=0x7f07011d;
        public static final int notification_bg_normal_pressed=0x7f07011e;
        public static final int notification_icon_background=0x7f07011f;
        public static final int notification_template_icon_bg=0x7f070120;
        public static final int notification_template_icon_low_bg=0x7f070121;
        public static final int notification_tile_bg=0x7f070122;
        public static final int notify_panel_notification_icon_bg=0x7f070123;
        public static final int common_full_open_on_phone=0x7f070081;
        public static final int common_google_signin_btn_icon_dark=0x7f070082;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f070083;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f070084;
        public static final int common_google_signin_btn_icon_dark_normal_background=0x7f070085;
        public static final int common_google_signin_btn_icon_disabled=0x7f070086;
        public static final int common_google_signin_btn_icon_light=0x7f070087;
        public static final int common_google_signin_btn_icon_light_focused=0x7f070088;
        public static final int common_google_signin_btn_icon_light_normal=0x7f070089;
        public static final int common_google_signin_btn_icon_light_normal_background=0x7f07008a;
        public static final int common_google_signin_btn_text_dark=0x7f07008b;
        public static final int common_google_signin_btn_text_dark_focused=0x7f07008c;
        public static final int common_google_signin_btn_text_dark_normal=0x7f07008d;
        public static final int common_google_signin_btn_text_dark_normal_background=0x7f07008e;
        public static final int common_google_signin_btn_text_disabled=0x7f07008f;
        public static final int common_google_signin_btn_text_light=0x7f070090;
        public static final int common_google_signin_btn_text_light_focused=0x7f070091;
        public static final int common_google_signin_btn_text_light_normal=0x7f070092;
        public static final int common_google_signin_btn_text_light_normal_background=0x7f070093;
        public static final int googleg_disabled_color_18=0x7f0700bc;
        public static final int googleg_standard_color_18=0x7f0700bd;

        private drawable() {}
    }
    public static final class id
    {
        public static final int action_container=0x7f08000e;
        public static final int action_divider=0x7f080010;
        public static final int action_image=0x7f080011;
        public static final int action_text=0x7f080017;
        public static final int actions=0x7f080018;
        public static final int chronometer=0x7f080054;
        public static final int end_padder=0x7f080083;
        public static final int icon=0x7f0800ce;
        public static final int icon_group=0x7f0800cf;
        public static final int icon_only=0x7f0800d0;
        public static final int info=0x7f0800d3;
        public static final int italic=0x7f0800d6;
        public static final int line1=0x7f0800e0;
        public static final int line3=0x7f0800e1;
        public static final int media_actions=0x7f0800ed;
        public static final int normal=0x7f0800ff;
        public static final int notification_background=0x7f080100;
        public static final int notification_main_column=0x7f080101;
        public static final int notification_main_column_container=0x7f080102;
        public static final int right_icon=0x7f08012d;
        public static final int right_side=0x7f08012e;
        public static final int status_bar_latest_event_content=0x7f08016a;
        public static final int text=0x7f0801b3;
        public static final int text2=0x7f0801b4;
        public static final int time=0x7f0801c0;
        public static final int title=0x7f0801c2;
        public static final int adjust_width=0x7f08001e;
        public static final int adjust_height=0x7f08001d;
        public static final int auto=0x7f080030;
        public static final int dark=0x7f08006d;
        public static final int light=0x7f0800de;
        public static final int standard=0x7f080168;
        public static final int wide=0x7f0801e7;
        public static final int radio=0x7f080128;
        public static final int item_touch_helper_previous_elevation=0x7f0800d8;
        public static final int blocking=0x7f08003b;
        public static final int none=0x7f0800fe;
        public static final int forever=0x7f0800b5;
        public static final int progressBar=0x7f08011f;
        public static final int cancel_action=0x7f08004a;
        public static final int button=0x7f080048;
        public static final int center=0x7f08004c;
        public static final int action0=0x7f080006;
        public static final int date=0x7f08006e;
        public static final int wrap_content=0x7f0801ea;
        public static final int async=0x7f08002f;

        private id() {}
    }
    public static final class string
    {
        public static final int common_google_play_services_enable_button=0x7f0e0046;
        public static final int common_google_play_services_enable_text=0x7f0e0047;
        public static final int common_google_play_services_enable_title=0x7f0e0048;
        public static final int common_google_play_services_install_button=0x7f0e0049;
        public static final int common_google_play_services_install_text=0x7f0e004a;
        public static final int common_google_play_services_install_title=0x7f0e004b;
        public static final int common_google_play_services_notification_ticker=0x7f0e004d;
        public static final int common_google_play_services_unknown_issue=0x7f0e004e;
        public static final int common_google_play_services_unsupported_text=0x7f0e004f;
        public static final int common_google_play_services_update_button=0x7f0e0050;
        public static final int common_google_play_services_update_text=0x7f0e0051;
        public static final int common_google_play_services_update_title=0x7f0e0052;
        public static final int common_google_play_services_updating_text=0x7f0e0053;
        public static final int common_google_play_services_wear_update_text=0x7f0e0054;
        public static final int common_open_on_phone=0x7f0e0055;
        public static final int common_signin_button_text=0x7f0e0056;
        public static final int common_signin_button_text_long=0x7f0e0057;
        public static final int fcm_fallback_notification_channel_label=0x7f0e0080;
        public static final int s1=0x7f0e0093;
        public static final int s2=0x7f0e0094;
        public static final int s3=0x7f0e0095;
        public static final int s4=0x7f0e0096;
        public static final int s5=0x7f0e0097;
        public static final int s6=0x7f0e0098;
        public static final int status_bar_notification_info_overflow=0x7f0e009b;

        private string() {}
    }
    public static final class styleable
    {
        public static final int[] AdsAttrs={0x7f030022,0x7f030023,0x7f030024};
        public static final int[] FontFamily={0x7f03012e,0x7f03012f,0x7f030130,0x7f030131,0x7f030132,0x7f030133};
        public static final int[] FontFamilyFont={0x01010532,0x01010533,0x0101053f,0x0101056f,0x01010570,0x7f03012b,0x7f030134,0x7f030135,0x7f030136,0x7f03029f};
        public static final int AdsAttrs_adSize=0;
        public static final int AdsAttrs_adSizes=1;
        public static final int AdsAttrs_adUnitId=2;
        public static final int FontFamilyFont_android_font=0;
        public static final int FontFamilyFont_android_fontStyle=2;
        public static final int FontFamilyFont_android_fontWeight=1;
        public static final int FontFamilyFont_android_ttcIndex=3;
        public static final int FontFamilyFont_android_fontVariationSettings=4;
        public static final int FontFamilyFont_font=5;
        public static final int FontFamilyFont_ttcIndex=9;
        public static final int FontFamilyFont_fontStyle=6;
        public static final int FontFamilyFont_fontWeight=8;
        public static final int FontFamilyFont_fontVariationSettings=7;
        public static final int FontFamily_fontProviderPackage=4;
        public static final int FontFamily_fontProviderQuery=5;
        public static final int FontFamily_fontProviderAuthority=0;
        public static final int FontFamily_fontProviderCerts=1;
        public static final int FontFamily_fontProviderFetchStrategy=2;
        public static final int FontFamily_fontProviderFetchTimeout=3;
        public static final int[] LoadingImageView={0x7f030095,0x7f030155,0x7f030156};
        public static final int LoadingImageView_circleCrop=0;
        public static final int LoadingImageView_imageAspectRatio=1;
        public static final int LoadingImageView_imageAspectRatioAdjust=2;
        public static final int[] RecyclerView={0x010100c4,0x010100f1,0x7f030121,0x7f030122,0x7f030123,0x7f030124,0x7f030125,0x7f030173,0x7f030200,0x7f030225,0x7f03022b};
        public static final int RecyclerView_android_orientation=0;
        public static final int RecyclerView_android_descendantFocusability=1;
        public static final int RecyclerView_layoutManager=7;
        public static final int RecyclerView_reverseLayout=8;
        public static final int RecyclerView_spanCount=9;
        public static final int RecyclerView_stackFromEnd=10;
        public static final int RecyclerView_fastScrollEnabled=2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable=3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable=4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable=5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable=6;
        public static final int[] SignInButton={0x7f030070,0x7f0300b9,0x7f030203};
        public static final int SignInButton_buttonSize=0;
        public static final int SignInButton_colorScheme=1;
        public static final int SignInButton_scopeUris=2;

        private styleable() {}
    }
    public static final class bool
    {
        public static final int abc_action_bar_embed_tabs=0x7f040000;

        private bool() {}
    }
    public static final class integer
    {
        public static final int status_bar_notification_info_maxnum=0x7f09000f;
        public static final int google_play_services_version=0x7f090008;
        public static final int cancel_button_image_alpha=0x7f090004;

        private integer() {}
    }
    public static final class style
    {
        public static final int Theme_IAPTheme=0x7f0f0175;
        public static final int TextAppearance_Compat_Notification_Line2=0x7f0f0139;
        public static final int TextAppearance_Compat_Notification_Info=0x7f0f0137;
        public static final int TextAppearance_Compat_Notification_Time=0x7f0f013c;
        public static final int TextAppearance_Compat_Notification_Title=0x7f0f013e;
        public static final int Widget_Compat_NotificationActionContainer=0x7f0f01e7;
        public static final int Widget_Compat_NotificationActionText=0x7f0f01e8;
        public static final int TextAppearance_Compat_Notification=0x7f0f0136;
        public static final int TextAppearance_Compat_Notification_Media=0x7f0f013b;
        public static final int TextAppearance_Compat_Notification_Info_Media=0x7f0f0138;
        public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f0f013a;
        public static final int TextAppearance_Compat_Notification_Time_Media=0x7f0f013d;
        public static final int TextAppearance_Compat_Notification_Title_Media=0x7f0f013f;

        private style() {}
    }
}
