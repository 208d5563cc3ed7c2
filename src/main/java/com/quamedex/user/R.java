package com.quamedex.user;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int colorAccent = 0x7f05003a;

        public static final int colorPrimary = 0x7f05003b;

        public static final int colorPrimaryDark = 0x7f05003c;

        public static final int colorWhite = 0x7f05003d;

        public static final int transparent = 0x7f0501f9;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int login_qrcode_width = 0x7f060304;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int account_agreement_return = 0x7f070055;

        public static final int account_back = 0x7f070056;

        public static final int account_car_360 = 0x7f070057;

        public static final int account_car_camera = 0x7f070058;

        public static final int account_car_help = 0x7f070059;

        public static final int account_car_location = 0x7f07005a;

        public static final int account_car_market = 0x7f07005b;

        public static final int account_car_theme = 0x7f07005c;

        public static final int account_car_track = 0x7f07005d;

        public static final int account_car_violation = 0x7f07005e;

        public static final int account_close = 0x7f07005f;

        public static final int account_quamedex_logo = 0x7f070060;

        public static final int account_login_status_bg = 0x7f070061;

        public static final int account_refresh = 0x7f070062;

        public static final int account_selector_login_btn = 0x7f070063;

        public static final int account_shape_login_btn_bg = 0x7f070064;

        public static final int account_shape_login_btn_press_bg = 0x7f070065;

        public static final int account_shape_logout_btn_gray_bg = 0x7f070066;

        public static final int account_success = 0x7f070067;

        public static final int account_wechat_logo = 0x7f070068;
    }

    public static final class id {
        private id() {
        }

        public static final int account_agreement_agree = 0x7f08000b;

        public static final int account_agreement_check = 0x7f08000c;

        public static final int account_back = 0x7f08000d;

        public static final int account_close = 0x7f08000e;

        public static final int account_load_qr_core_error = 0x7f08000f;

        public static final int account_login_desc = 0x7f080010;

        public static final int account_login_qr_code = 0x7f080011;

        public static final int account_login_title = 0x7f080012;

        public static final int account_logout_btn = 0x7f080013;

        public static final int account_logout_desc = 0x7f080014;

        public static final int account_logout_icon1 = 0x7f080015;

        public static final int account_logout_icon2 = 0x7f080016;

        public static final int account_logout_think_btn = 0x7f080017;

        public static final int account_logout_title = 0x7f080018;

        public static final int account_marketing_content = 0x7f080019;

        public static final int account_qr_code_rl = 0x7f08001a;

        public static final int account_read_first = 0x7f08001b;

        public static final int account_refresh_qr_code_ll = 0x7f08001c;

        public static final int account_return = 0x7f08001d;

        public static final int account_success_countdown = 0x7f08001e;

        public static final int account_success_iv = 0x7f08001f;

        public static final int account_success_title = 0x7f080020;

        public static final int activity_main = 0x7f080036;

        public static final int agreement_back = 0x7f080039;

        public static final int agreement_title = 0x7f08003a;

        public static final int agreement_web_view = 0x7f08003b;

        public static final int ar_code_logo = 0x7f080047;

        public static final int change_login_type = 0x7f080076;

        public static final int get_user = 0x7f0800c5;

        public static final int is_auth = 0x7f08010c;

        public static final int pb = 0x7f080152;

        public static final int request_qr_code = 0x7f08018c;
    }

    public static final class layout {
        private layout() {
        }

        public static final int account_activity_login = 0x7f0a001c;

        public static final int account_activity_logout = 0x7f0a001d;

        public static final int account_agreement_activity = 0x7f0a001e;

        public static final int account_dialog_login_status = 0x7f0a001f;

        public static final int activity_login = 0x7f0a0021;
    }

    public static final class string {
        private string() {
        }

        public static final int account_agreement = 0x7f0d0059;

        public static final int account_agreement_privacy = 0x7f0d005a;

        public static final int account_agreement_service = 0x7f0d005b;

        public static final int account_app_login = 0x7f0d005c;

        public static final int account_app_login_desc = 0x7f0d005d;

        public static final int account_connect_type = 0x7f0d005e;

        public static final int account_connect_type_desc = 0x7f0d005f;

        public static final int account_device_network_not_response = 0x7f0d0060;

        public static final int account_login = 0x7f0d0061;

        public static final int account_login_success = 0x7f0d0062;

        public static final int account_logout = 0x7f0d0063;

        public static final int account_logout_ = 0x7f0d0064;

        public static final int account_logout_des = 0x7f0d0065;

        public static final int account_logout_failure = 0x7f0d0066;

        public static final int account_logout_ing = 0x7f0d0067;

        public static final int account_logout_network_unavailable = 0x7f0d0068;

        public static final int account_logout_success = 0x7f0d0069;

        public static final int account_logout_think = 0x7f0d006a;

        public static final int account_net_error = 0x7f0d006b;

        public static final int account_not_auth = 0x7f0d006c;

        public static final int account_open_hotspot = 0x7f0d006d;

        public static final int account_read_agreement_first = 0x7f0d006e;

        public static final int account_refresh = 0x7f0d006f;

        public static final int account_return = 0x7f0d0070;

        public static final int account_wechat_login = 0x7f0d0071;

        public static final int account_wechat_login_desc = 0x7f0d0072;

        public static final int app_name = 0x7f0d007b;
    }

    public static final class xml {
        private xml() {
        }

        public static final int provider_paths = 0x7f100000;
    }
}
