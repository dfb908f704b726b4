package de.i42.notfallapp.pushnotification;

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
        public static int ic_pn_service_notification = 2131231064;

        private drawable() {
        }
    }

    public static final class string {
        public static int pref_push_token = 2131886838;
        public static int pref_new_push_token = 2131886837;
        public static int pref_file_key = 2131886836;
        public static int push_service_foreground_notification_text = 2131886840;
        public static int push_service_foreground_notification_title = 2131886841;
        public static int config_pn_url_register = 2131886229;
        public static int config_pn_url_update = 2131886231;
        public static int config_pn_url_settigns = 2131886230;
        public static int config_pn_url_change_location = 2131886228;

        private string() {
        }
    }
}
