package com.quamedex.bases.upgrade.impl.universal;

public final class R {
	private R() {
	}

	public static final class color {
		private color() {
		}

		public static final int kprogresshud_default_color = 2131034232;
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int u_h_10 = 2131100644;
		public static final int u_h_15 = 2131100645;
		public static final int u_h_25 = 2131100646;
		public static final int u_h_300 = 2131100647;
		public static final int u_h_370 = 2131100648;
		public static final int u_h_40 = 2131100649;
		public static final int u_h_5 = 2131100650;
		public static final int u_h_8 = 2131100651;
		public static final int u_w_10 = 2131100652;
		public static final int u_w_110 = 2131100653;
		public static final int u_w_15 = 2131100654;
		public static final int u_w_150 = 2131100655;
		public static final int u_w_16 = 2131100656;
		public static final int u_w_17 = 2131100657;
		public static final int u_w_20 = 2131100658;
		public static final int u_w_28 = 2131100659;
		public static final int u_w_30 = 2131100660;
		public static final int u_w_40 = 2131100661;
		public static final int u_w_47 = 2131100662;
		public static final int u_w_5 = 2131100663;
		public static final int u_w_622 = 2131100664;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int upgrade_close_ = 2131165367;
		public static final int upgrade_progress_spinner = 2131165368;
		public static final int upgrade_progressbar_circle = 2131165369;
		public static final int upgrade_progressbar_horizontal = 2131165370;
		public static final int upgrade_selector_tv_update = 2131165371;
		public static final int upgrade_textview_update = 2131165372;
		public static final int upgrade_textview_update_grey = 2131165373;
		public static final int upgrade_tips_bg = 2131165374;
		public static final int upgrade_view_shape = 2131165375;
	}

	public static final class id {
		private id() {
		}

		public static final int button_update = 2131230825;
		public static final int imageView_close = 2131230957;
		public static final int imageView_update_icon = 2131230958;
		public static final int progress = 2131231071;
		public static final int textView_content = 2131231198;
		public static final int textView_title = 2131231199;
		public static final int textView_update_hint = 2131231200;
		public static final int textView_version = 2131231201;
		public static final int tv_download_percent = 2131231248;
		public static final int tv_download_progress = 2131231249;
		public static final int tv_downloaded = 2131231250;
		public static final int tv_downloading = 2131231251;
	}

	public static final class layout {
		private layout() {
		}

		public static final int upgrade_app_layout = 2131361880;
		public static final int upgrade_loading = 2131361881;
	}

	public static final class string {
		private string() {
		}

		public static final int app_name = 2131558523;
		public static final int upgrade_address_error = 2131558856;
		public static final int upgrade_check_fail_tips = 2131558857;
		public static final int upgrade_current_version = 2131558858;
		public static final int upgrade_data_parse_error = 2131558859;
		public static final int upgrade_data_query_fail = 2131558860;
		public static final int upgrade_download_failed = 2131558861;
		public static final int upgrade_download_progress = 2131558862;
		public static final int upgrade_downloading = 2131558863;
		public static final int upgrade_illegal_request = 2131558864;
		public static final int upgrade_install_update_package_fail = 2131558865;
		public static final int upgrade_invalid_request_url = 2131558866;
		public static final int upgrade_loading = 2131558867;
		public static final int upgrade_net_work_request_fail = 2131558868;
		public static final int upgrade_network_error = 2131558869;
		public static final int upgrade_network_error_check = 2131558870;
		public static final int upgrade_no_updates_required = 2131558871;
		public static final int upgrade_query_version_update_error = 2131558872;
		public static final int upgrade_request_argument_error = 2131558873;
		public static final int upgrade_request_argument_not_null = 2131558874;
		public static final int upgrade_sd_error = 2131558875;
		public static final int upgrade_tv_download_percent = 2131558876;
		public static final int upgrade_tv_download_progress = 2131558877;
		public static final int upgrade_update = 2131558878;
		public static final int upgrade_update_address_illegal = 2131558879;
		public static final int upgrade_update_desc = 2131558880;
		public static final int upgrade_version = 2131558881;
	}

	public static final class style {
		private style() {
		}

		public static final int UpgradeDialogStyle = 2131624211;
	}

	public static final class xml {
		private xml() {
		}

		public static final int provider_paths = 2131755008;
	}
}
