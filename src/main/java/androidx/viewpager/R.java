package androidx.viewpager;

public final class R {

    private R() {}

    public static final class attr {
        public static int alpha = 2130968624;
        public static int font = 2130969097;
        public static int fontProviderAuthority = 2130969099;
        public static int fontProviderCerts = 2130969100;
        public static int fontProviderFetchStrategy = 2130969102;
        public static int fontProviderFetchTimeout = 2130969103;
        public static int fontProviderPackage = 2130969104;
        public static int fontProviderQuery = 2130969105;
        public static int fontStyle = 2130969107;
        public static int fontVariationSettings = 2130969108;
        public static int fontWeight = 2130969109;
        public static int ttcIndex = 2130969861;

        private attr() {}
    }

    public static final class color {
        public static int notification_action_color_filter = 2131100419;
        public static int notification_icon_bg_color = 2131100420;
        public static int ripple_material_light = 2131100431;
        public static int secondary_text_default_material_light = 2131100433;

        private color() {}
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165270;
        public static int compat_button_inset_vertical_material = 2131165271;
        public static int compat_button_padding_horizontal_material = 2131165272;
        public static int compat_button_padding_vertical_material = 2131165273;
        public static int compat_control_corner_material = 2131165274;
        public static int compat_notification_large_icon_max_height = 2131165275;
        public static int compat_notification_large_icon_max_width = 2131165276;
        public static int notification_action_icon_size = 2131165999;
        public static int notification_action_text_size = 2131166000;
        public static int notification_big_circle_margin = 2131166001;
        public static int notification_content_margin_start = 2131166002;
        public static int notification_large_icon_height = 2131166003;
        public static int notification_large_icon_width = 2131166004;
        public static int notification_main_column_padding_top = 2131166005;
        public static int notification_media_narrow_margin = 2131166006;
        public static int notification_right_icon_size = 2131166007;
        public static int notification_right_side_padding_top = 2131166008;
        public static int notification_small_icon_background_padding = 2131166009;
        public static int notification_small_icon_size_as_large = 2131166010;
        public static int notification_subtext_size = 2131166011;
        public static int notification_top_pad = 2131166012;
        public static int notification_top_pad_large_text = 2131166013;

        private dimen() {}
    }

    public static final class drawable {
        public static int notification_action_background = 2131231133;
        public static int notification_bg = 2131231134;
        public static int notification_bg_low = 2131231135;
        public static int notification_bg_low_normal = 2131231136;
        public static int notification_bg_low_pressed = 2131231137;
        public static int notification_bg_normal = 2131231138;
        public static int notification_bg_normal_pressed = 2131231139;
        public static int notification_icon_background = 2131231140;
        public static int notification_template_icon_bg = 2131231142;
        public static int notification_template_icon_low_bg = 2131231143;
        public static int notification_tile_bg = 2131231144;
        public static int notify_panel_notification_icon_bg = 2131231145;

        private drawable() {}
    }

    public static final class id {
        public static int action_container = 2131361852;
        public static int action_divider = 2131361854;
        public static int action_image = 2131361855;
        public static int action_text = 2131361861;
        public static int actions = 2131361862;
        public static int async = 2131361883;
        public static int blocking = 2131361895;
        public static int chronometer = 2131361943;
        public static int forever = 2131362097;
        public static int icon = 2131362130;
        public static int icon_group = 2131362131;
        public static int info = 2131362140;
        public static int italic = 2131362144;
        public static int line1 = 2131362154;
        public static int line3 = 2131362155;
        public static int normal = 2131362241;
        public static int notification_background = 2131362243;
        public static int notification_main_column = 2131362244;
        public static int notification_main_column_container = 2131362245;
        public static int right_icon = 2131362295;
        public static int right_side = 2131362296;
        public static int tag_transition_group = 2131362376;
        public static int tag_unhandled_key_event_manager = 2131362377;
        public static int tag_unhandled_key_listeners = 2131362378;
        public static int text = 2131362380;
        public static int text2 = 2131362381;
        public static int time = 2131362398;
        public static int title = 2131362399;

        private id() {}
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131427398;

        private integer() {}
    }

    public static final class layout {
        public static int notification_action = 2131558525;
        public static int notification_action_tombstone = 2131558526;
        public static int notification_template_custom_big = 2131558533;
        public static int notification_template_icon_group = 2131558534;
        public static int notification_template_part_chronometer = 2131558538;
        public static int notification_template_part_time = 2131558539;

        private layout() {}
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131951887;

        private string() {}
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2132017635;
        public static int TextAppearance_Compat_Notification_Info = 2132017636;
        public static int TextAppearance_Compat_Notification_Line2 = 2132017638;
        public static int TextAppearance_Compat_Notification_Time = 2132017641;
        public static int TextAppearance_Compat_Notification_Title = 2132017643;
        public static int Widget_Compat_NotificationActionContainer = 2132018006;
        public static int Widget_Compat_NotificationActionText = 2132018007;

        private style() {}
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968624, 2130969222};
        public static int[] FontFamily = {2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106};
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969097, 2130969107, 2130969108, 2130969109, 2130969861};
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = {16843173, 16844052};

        private styleable() {}
    }
}
