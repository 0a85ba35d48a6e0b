/*
 * Groups integer constants into three nested classes, named as string, layout and view id tables,
 * so other code can refer to each number by name. Each field is a public static final int set from
 * a literal, so the Java compiler copies the value into every class that reads it. A changed
 * number therefore reaches a caller only after that caller is recompiled. There are no methods and
 * no state; the classes serve only as namespaces.
 */
package com.library.resources;

/**
 * Final with only static members, so it is never subclassed and needs no instance.
 */
public final class AppResources{
    /**
     * The eight values in this class are all distinct, so a switch over these names compiles
     * without duplicate case labels.
     */
    public static final class StringRes{

        public static final int rate_dislike3     	  = 	2131296518;
        public static final int dialog_rate_nothanks3     	= 	2131296435;
        public static final int dialog_rate_dislike3     	  = 	2131296433;
        public static final int dialog_rate_title3     	= 	2131296436;
        public static final int dialog_rate_fivestar3     	= 	2131296434;
        public static final int common_give_5_start_prompt3 = 2131296391;
        public static final int no_email_client_toast3      	  = 	2131296515;

        public static final int title_fb_mail3      	  = 	2131296542;
    }

    /**
     * The ten values here are also distinct from one another, so each name can be matched by value
     * without ambiguity.
     */
    public static final class LayoutRes{

        public static final int layout_notification_ads = 2130968659;
        public static final int show_apps_activity 	          = 	2130968706;
        public static final int item_list_app                 = 	2130968651;
        public static final int layput_list_apps_ads          = 	2130968660;
        public static final int activity_more_apps            = 	2130968606;
        public static final int item_listview_layout          = 	2130968653;
        public static final int bar_activity                  = 	2130968610;
        public static final int bar_recorder_activity               = 2130968611;
        public static final int rate_dialog_activity_high_score     = 	2130968701;

        public static final int webview           			  = 	2130968717;
    }

    /**
     * Each of the twenty-four values is distinct. Names such as laylout_bar_profile_setting must
     * be used exactly as spelled, because any caller refers to them by these identifiers.
     */
    public static final class IdRes{
        public static final int img_bar_gift = 2131689659;
        public static final int laylout_bar_profile_setting     	= 	2131689656;
        public static final int tv_app_name   			            = 	2131689855;
        public static final int view_photo_1        			    = 	2131689842;
        public static final int list_photo                          =   2131689636;
        public static final int title_app         	 	            = 	2131689843;
        public static final int img_app_download        			= 	2131689854;
        public static final int img_app_icon          			    = 	2131689853;
        public static final int ratingBar1                          = 	2131689857;
        public static final int tv_des                           	= 	2131689856;
        public static final int rating_5_stars                   	= 	2131689936;
        public static final int btn_cancel          			    = 	2131689937;
        public static final int btn_rate                            = 	2131689939;
        public static final int btn_later                     	    = 	2131689938;
        public static final int bgr_get_now                         = 	2131689940;
        public static final int webView1                            = 	2131689988;
        public static final int header                              = 	2131689934;
        public static final int tv_vote                             = 	2131689935;
        public static final int img_bar_settings                    = 	2131689657;
        public static final int ln_time                             = 	2131689879;
        public static final int tv_time                             = 	2131689880;
        public static final int textview                            = 	2131689881;
        public static final int listview                            = 	2131689882;
        public static final int tv_player_title                     = 	2131689658;
    }
}
