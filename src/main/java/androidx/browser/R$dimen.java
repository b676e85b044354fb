/*
 * Resource identifiers for two browser dimension values, as int constants.
 */
package androidx.browser;

public final class R$dimen {

    public static int browser_actions_context_menu_max_width = 0x7f070000;
    public static int browser_actions_context_menu_min_padding = 0x7f070001;
}
