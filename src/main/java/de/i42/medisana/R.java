package de.i42.medisana;

public final class R {

    private R() {
    }

    public static final class color {
        public static int black = 2131099681;
        public static int purple_200 = 2131100488;
        public static int purple_500 = 2131100489;
        public static int purple_700 = 2131100490;
        public static int teal_200 = 2131100535;
        public static int teal_700 = 2131100536;
        public static int white = 2131100548;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230987;
        public static int ic_launcher_foreground = 2131230988;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886174;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_I42Medisana = 2131952180;

        private style() {
        }
    }


    public static final class xml {
        public static int backup_rules = 2132082694;
        public static int data_extraction_rules = 2132082695;

        private xml() {
        }
    }
}
