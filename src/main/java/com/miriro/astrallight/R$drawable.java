package com.miriro.astrallight;

public final class R$drawable {
  public static int ic_stat_notification;

  static {
    R$drawable.ic_stat_notification = 2131165208;
  }
}
