package io.dcloud.uni_modules.acs_sphone;

public final class R {
    private R() {
    }

    public static final class layout {
        public static int incall_activity = 2131492947;

        public static int window_hint = 2131492979;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int icon_hang_on = 2131623945;
        public static int icon_hang_up = 2131623946;

        private mipmap() {
        }
    }

    public static final class id {
        public static int btnOpen = 2131296350;
        public static int ivOn = 2131296492;
        public static int ivOut = 2131296493;
        public static int tvName = 2131296675;
        public static int videoCaptureSurface = 2131296697;
        public static int videoSurface = 2131296698;
        public static int video_frame = 2131296699;

        private id() {
        }
    }
}
