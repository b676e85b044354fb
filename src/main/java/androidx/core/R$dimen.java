/*
 * Resource identifiers for two notification large-icon dimension values, as int constants.
 */
package androidx.core;

public final class R$dimen {

    public static int compat_notification_large_icon_max_height = 0x7f070007;
    public static int compat_notification_large_icon_max_width = 0x7f070008;
}
