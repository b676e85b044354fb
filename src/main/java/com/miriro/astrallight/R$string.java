package com.miriro.astrallight;

public final class R$string {
  public static int banner_ad_unit_id;

  public static int default_notification_channel_name;

  public static int interstitial_high_ad_unit_id;

  public static int interstitial_low_ad_unit_id;

  public static int interstitial_medium_ad_unit_id;

  public static int msg_token_fmt;

  public static int reward_hints_ad_high_unit_id;

  public static int reward_hints_ad_low_unit_id;

  public static int reward_stardust_ad_low_unit_id;

  public static int reward_stardust_high_ad_unit_id;

  public static int signin_other_error;

  static {
    R$string.banner_ad_unit_id = 2131558405;
    R$string.default_notification_channel_name = 2131558429;
    R$string.interstitial_high_ad_unit_id = 2131558448;
    R$string.interstitial_low_ad_unit_id = 2131558449;
    R$string.interstitial_medium_ad_unit_id = 2131558450;
    R$string.msg_token_fmt = 2131558453;
    R$string.reward_hints_ad_high_unit_id = 2131558472;
    R$string.reward_hints_ad_low_unit_id = 2131558473;
    R$string.reward_stardust_ad_low_unit_id = 2131558474;
    R$string.reward_stardust_high_ad_unit_id = 2131558475;
    R$string.signin_other_error = 2131558484;
  }
}
