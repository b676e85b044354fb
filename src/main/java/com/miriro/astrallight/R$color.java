package com.miriro.astrallight;

public final class R$color {
  public static int notification_colorAccent;

  static {
    R$color.notification_colorAccent = 2131034131;
  }
}
