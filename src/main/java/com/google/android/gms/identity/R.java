package com.google.android.gms.identity;

public final class R
{

  public static final class style
  {

  }


  public static final class styleable
  {

    public static final int LoadingImageView[] = {
        2130772070, 2130772071, 2130772072
    };
    public static final int LoadingImageView_circleCrop = 2;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;

  }


  public static final class integer
  {

    public static final int google_play_services_version = 2131361797;

  }


  public static final class raw
  {

  }


  public static final class string
  {

    public static final int auth_google_play_services_client_facebook_display_name = 2131099723;
    public static final int auth_google_play_services_client_google_display_name = 2131099724;
    public static final int common_android_wear_notification_needs_update_text = 2131099681;
    public static final int common_android_wear_update_text = 2131099682;
    public static final int common_android_wear_update_title = 2131099683;
    public static final int common_google_play_services_api_unavailable_text = 2131099684;
    public static final int common_google_play_services_enable_button = 2131099685;
    public static final int common_google_play_services_enable_text = 2131099686;
    public static final int common_google_play_services_enable_title = 2131099687;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131099688;
    public static final int common_google_play_services_install_button = 2131099689;
    public static final int common_google_play_services_install_text_phone = 2131099690;
    public static final int common_google_play_services_install_text_tablet = 2131099691;
    public static final int common_google_play_services_install_title = 2131099692;
    public static final int common_google_play_services_invalid_account_text = 2131099693;
    public static final int common_google_play_services_invalid_account_title = 2131099694;
    public static final int common_google_play_services_needs_enabling_title = 2131099695;
    public static final int common_google_play_services_network_error_text = 2131099696;
    public static final int common_google_play_services_network_error_title = 2131099697;
    public static final int common_google_play_services_notification_needs_update_title = 2131099698;
    public static final int common_google_play_services_notification_ticker = 2131099699;
    public static final int common_google_play_services_sign_in_failed_text = 2131099700;
    public static final int common_google_play_services_sign_in_failed_title = 2131099701;
    public static final int common_google_play_services_unknown_issue = 2131099702;
    public static final int common_google_play_services_unsupported_text = 2131099703;
    public static final int common_google_play_services_unsupported_title = 2131099704;
    public static final int common_google_play_services_update_button = 2131099705;
    public static final int common_google_play_services_update_text = 2131099706;
    public static final int common_google_play_services_update_title = 2131099707;
    public static final int common_google_play_services_updating_text = 2131099708;
    public static final int common_google_play_services_updating_title = 2131099709;
    public static final int common_open_on_phone = 2131099710;
    public static final int common_signin_button_text = 2131099730;
    public static final int common_signin_button_text_long = 2131099731;

  }


  public static final class id
  {

    public static final int adjust_height = 2131558451;
    public static final int adjust_width = 2131558452;
    public static final int none = 2131558416;
    public static final int normal = 2131558412;
    public static final int wrap_content = 2131558460;

  }


  public static final class drawable
  {

    public static final int common_full_open_on_phone = 2130837592;
    public static final int common_ic_googleplayservices = 2130837593;
    public static final int common_signin_btn_icon_dark = 2130837594;
    public static final int common_signin_btn_icon_disabled_dark = 2130837595;
    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837596;
    public static final int common_signin_btn_icon_disabled_focus_light = 2130837597;
    public static final int common_signin_btn_icon_disabled_light = 2130837598;
    public static final int common_signin_btn_icon_focus_dark = 2130837599;
    public static final int common_signin_btn_icon_focus_light = 2130837600;
    public static final int common_signin_btn_icon_light = 2130837601;
    public static final int common_signin_btn_icon_normal_dark = 2130837602;
    public static final int common_signin_btn_icon_normal_light = 2130837603;
    public static final int common_signin_btn_icon_pressed_dark = 2130837604;
    public static final int common_signin_btn_icon_pressed_light = 2130837605;
    public static final int common_signin_btn_text_dark = 2130837606;
    public static final int common_signin_btn_text_disabled_dark = 2130837607;
    public static final int common_signin_btn_text_disabled_focus_dark = 2130837608;
    public static final int common_signin_btn_text_disabled_focus_light = 2130837609;
    public static final int common_signin_btn_text_disabled_light = 2130837610;
    public static final int common_signin_btn_text_focus_dark = 2130837611;
    public static final int common_signin_btn_text_focus_light = 2130837612;
    public static final int common_signin_btn_text_light = 2130837613;
    public static final int common_signin_btn_text_normal_dark = 2130837614;
    public static final int common_signin_btn_text_normal_light = 2130837615;
    public static final int common_signin_btn_text_pressed_dark = 2130837616;
    public static final int common_signin_btn_text_pressed_light = 2130837617;
    public static final int ic_plusone_medium_off_client = 2130837651;
    public static final int ic_plusone_small_off_client = 2130837652;
    public static final int ic_plusone_standard_off_client = 2130837653;
    public static final int ic_plusone_tall_off_client = 2130837654;

  }


  public static final class color
  {

    public static final int common_action_bar_splitter = 2131492909;
    public static final int common_signin_btn_dark_text_default = 2131492910;
    public static final int common_signin_btn_dark_text_disabled = 2131492911;
    public static final int common_signin_btn_dark_text_focused = 2131492912;
    public static final int common_signin_btn_dark_text_pressed = 2131492913;
    public static final int common_signin_btn_default_background = 2131492914;
    public static final int common_signin_btn_light_text_default = 2131492915;
    public static final int common_signin_btn_light_text_disabled = 2131492916;
    public static final int common_signin_btn_light_text_focused = 2131492917;
    public static final int common_signin_btn_light_text_pressed = 2131492918;
    public static final int common_signin_btn_text_dark = 2131492988;
    public static final int common_signin_btn_text_light = 2131492989;

  }


  public static final class attr
  {

    public static final int circleCrop = 2130772072;
    public static final int imageAspectRatio = 2130772071;
    public static final int imageAspectRatioAdjust = 2130772070;

  }

}
