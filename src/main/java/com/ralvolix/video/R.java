package com.ralvolix.video;

public final class R {

    private R() {}

    public static final class color {
        public static int accent = 2131099673;
        public static int background = 2131099678;
        public static int black = 2131099683;
        public static int muted = 2131100418;
        public static int surface = 2131100436;
        public static int white = 2131100445;

        private color() {}
    }

    public static final class drawable {
        public static int floating_bg = 2131230954;
        public static int ic_admin = 2131230957;
        public static int ic_close = 2131230967;
        public static int ic_expand = 2131230968;
        public static int ic_eye = 2131230969;
        public static int ic_eye_off = 2131230970;
        public static int ic_float = 2131230971;
        public static int ic_fullscreen = 2131230972;
        public static int ic_fullscreen_exit = 2131230973;
        public static int ic_home = 2131230974;
        public static int ic_lock = 2131230976;
        public static int ic_logo = 2131230977;
        public static int ic_notification = 2131230985;
        public static int ic_pause = 2131230986;
        public static int ic_pip = 2131230987;
        public static int ic_play = 2131230988;
        public static int ic_resize = 2131230989;
        public static int ic_search = 2131230990;
        public static int ic_settings = 2131230992;
        public static int ic_speed = 2131230993;
        public static int ic_unlock = 2131230994;
        public static int ic_volume_off = 2131230995;
        public static int ic_volume_on = 2131230996;
        public static int resize_handle_bg = 2131231146;
        public static int topbar_gradient = 2131231150;

        private drawable() {}
    }

    public static final class id {
        public static int adminLoginStatus = 2131361867;
        public static int adminPassword = 2131361868;
        public static int adminUsernameLabel = 2131361869;
        public static int adminWebView = 2131361870;
        public static int apiUrl = 2131361880;
        public static int bottomNav = 2131361897;
        public static int btnAdminLogin = 2131361902;
        public static int btnClose = 2131361903;
        public static int btnDownload = 2131361904;
        public static int btnFloat = 2131361905;
        public static int btnFloatingClose = 2131361906;
        public static int btnFloatingExpand = 2131361907;
        public static int btnFloatingForward = 2131361908;
        public static int btnFloatingFullscreen = 2131361909;
        public static int btnFloatingMute = 2131361910;
        public static int btnFloatingPlayPause = 2131361911;
        public static int btnFloatingRewind = 2131361912;
        public static int btnFloatingScreenMode = 2131361913;
        public static int btnFloatingSpeed = 2131361914;
        public static int btnForgotPassword = 2131361915;
        public static int btnFullscreenClose = 2131361916;
        public static int btnFullscreenMute = 2131361917;
        public static int btnFullscreenPlayPause = 2131361918;
        public static int btnFullscreenRotate = 2131361919;
        public static int btnOverlayPermission = 2131361920;
        public static int btnResetPassword = 2131361921;
        public static int btnResizeHandle = 2131361922;
        public static int btnSendOtp = 2131361923;
        public static int btnSpeed = 2131361924;
        public static int btnTogglePassword = 2131361925;
        public static int btnWatch = 2131361926;
        public static int container = 2131361954;
        public static int contentOwnerEmail = 2131361956;
        public static int contentOwnerFacebook = 2131361957;
        public static int duration = 2131361999;
        public static int emptyText = 2131362009;
        public static int expiry = 2131362069;
        public static int floatingBottomControls = 2131362086;
        public static int floatingCenterControls = 2131362087;
        public static int floatingControls = 2131362088;
        public static int floatingError = 2131362089;
        public static int floatingGestureHint = 2131362090;
        public static int floatingLoading = 2131362091;
        public static int floatingPlayer = 2131362092;
        public static int floatingSeek = 2131362093;
        public static int floatingStatus = 2131362094;
        public static int floatingTimeEnd = 2131362095;
        public static int floatingTimeStart = 2131362096;
        public static int forgotNewPassword = 2131362098;
        public static int forgotOtp = 2131362099;
        public static int forgotStatus = 2131362100;
        public static int fullscreenControls = 2131362103;
        public static int fullscreenGestureHint = 2131362104;
        public static int fullscreenPlayer = 2131362105;
        public static int fullscreenRoot = 2131362106;
        public static int fullscreenSeek = 2131362107;
        public static int fullscreenTimeCurrent = 2131362108;
        public static int fullscreenTimeTotal = 2131362109;
        public static int fullscreenTitle = 2131362110;
        public static int gestureHint = 2131362112;
        public static int loginCard = 2131362159;
        public static int loginPanel = 2131362160;
        public static int meta = 2131362190;
        public static int nav_admin = 2131362224;
        public static int nav_home = 2131362225;
        public static int nav_search = 2131362226;
        public static int nav_settings = 2131362227;
        public static int playerView = 2131362279;
        public static int recycler = 2131362289;
        public static int refresh = 2131362290;
        public static int searchBar = 2131362309;
        public static int siteOwnerEmail = 2131362330;
        public static int siteOwnerFacebook = 2131362331;
        public static int thumb = 2131362397;
        public static int title = 2131362399;
        public static int toolbar = 2131362403;
        public static int topBar = 2131362405;
        public static int videoTitle = 2131362426;

        private id() {}
    }

    public static final class layout {
        public static int activity_fullscreen_player = 2131558428;
        public static int activity_main = 2131558429;
        public static int activity_player = 2131558430;
        public static int activity_splash = 2131558431;
        public static int dialog_forgot_password = 2131558448;
        public static int fragment_admin = 2131558459;
        public static int fragment_home = 2131558460;
        public static int fragment_search = 2131558461;
        public static int fragment_settings = 2131558462;
        public static int item_video = 2131558465;
        public static int view_floating_player = 2131558544;

        private layout() {}
    }

    public static final class menu {
        public static int bottom_nav = 2131689472;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;

        private mipmap() {}
    }

    public static final class string {
        public static int api_base_url = 2131951644;
        public static int app_name = 2131951645;
        public static int gcm_defaultSenderId = 2131951758;
        public static int google_api_key = 2131951759;
        public static int google_app_id = 2131951760;
        public static int google_crash_reporting_api_key = 2131951761;
        public static int google_storage_bucket = 2131951762;
        public static int notification_channel = 2131951872;
        public static int project_id = 2131951878;
        public static int site_host = 2131951885;
        public static int splash_tagline = 2131951886;

        private string() {}
    }

    public static final class style {
        public static int Theme_RalvolixVideo = 2132017740;
        public static int Theme_RalvolixVideo_Splash = 2132017741;

        private style() {}
    }
}
