package de.i42.libapi;

public final class R {

    private R() {
    }

    public static final class color {
        public static int colorAccent = 2131099696;
        public static int colorPrimary = 2131099713;
        public static int colorPrimaryDark = 2131099714;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230987;
        public static int ic_launcher_foreground = 2131230988;

        private drawable() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951633;

        private style() {
        }

    }
}
