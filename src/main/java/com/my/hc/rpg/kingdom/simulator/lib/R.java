package com.my.hc.rpg.kingdom.simulator.lib;

public final class R {
    private R() {
    }

    public static final class color {
        public static int colorAccent = 2131099735;

        private color() {
        }
    }

    public static final class drawable {
        public static int back = 2131230905;
        public static int castle = 2131230920;
        public static int notification_large = 2131231387;
        public static int notification_small = 2131231389;
        public static int rg_push_large_icon = 2131231400;
        public static int rg_push_small_icon = 2131231401;
        public static int shortcut_icon_attack = 2131231402;
        public static int shortcut_icon_food = 2131231403;
        public static int shortcut_icon_quests = 2131231404;
        public static int shortcut_icon_start = 2131231405;

        private drawable() {
        }
    }

    public static final class id {
        public static int back = 2131361920;
        public static int icon = 2131362202;
        public static int layout = 2131362238;
        public static int text = 2131362688;
        public static int title = 2131362707;

        private id() {
        }
    }

    public static final class layout {
        public static int notification_custom = 2131558632;

        private layout() {
        }
    }

    public static final class string {
        public static int app_id = 2131951651;
        public static int com_crashlytics_android_build_id = 2131951691;
        public static int com_google_firebase_crashlytics_unity_version = 2131951692;
        public static int default_notification_channel_id = 2131951752;
        public static int default_notification_channel_name = 2131951753;
        public static int default_web_client_id = 2131951755;
        public static int firebase_database_url = 2131951850;
        public static int gcm_defaultSenderId = 2131951852;
        public static int google_api_key = 2131951855;
        public static int google_app_id = 2131951856;
        public static int google_crash_reporting_api_key = 2131951857;
        public static int google_storage_bucket = 2131951858;
        public static int important_notification_channel_id = 2131951873;
        public static int important_notification_channel_name = 2131951874;
        public static int project_id = 2131952087;

        private string() {
        }
    }

    public static final class style {
        public static int BaseUnityTheme = 2132017441;
        public static int HC = 2132017482;
        public static int UnityThemeSelector = 2132017987;
        public static int UnityThemeSelector_Translucent = 2132017988;

        private style() {
        }
    }

    public static final class xml {
        public static int hc_full_backup_content = 2132148228;
        public static int network_security_config = 2132148230;

        private xml() {
        }
    }
}
