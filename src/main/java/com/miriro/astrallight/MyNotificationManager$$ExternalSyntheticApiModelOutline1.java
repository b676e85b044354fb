package com.miriro.astrallight;

public final class MyNotificationManager$$ExternalSyntheticApiModelOutline1 {}
