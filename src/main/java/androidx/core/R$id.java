/*
 * Holds view id resource values as mutable static int fields: thirty-two numbered accessibility
 * custom action ids followed by five tag ids. Each field carries one resource id in the 0x7f08 id
 * range, and the values rise in the order the fields are declared.
 */
package androidx.core;

public final class R$id {

    /**
     * Values follow the text order of the names, not their numeric suffix: action_1 is 0x7f080002,
     * action_10 is 0x7f080003, and action_2 only comes at 0x7f08000d, so a suffix cannot be turned
     * into an id by adding an offset.
     */
    public static int accessibility_custom_action_0 = 0x7f080001;
    public static int accessibility_custom_action_1 = 0x7f080002;
    public static int accessibility_custom_action_10 = 0x7f080003;
    public static int accessibility_custom_action_11 = 0x7f080004;
    public static int accessibility_custom_action_12 = 0x7f080005;
    public static int accessibility_custom_action_13 = 0x7f080006;
    public static int accessibility_custom_action_14 = 0x7f080007;
    public static int accessibility_custom_action_15 = 0x7f080008;
    public static int accessibility_custom_action_16 = 0x7f080009;
    public static int accessibility_custom_action_17 = 0x7f08000a;
    public static int accessibility_custom_action_18 = 0x7f08000b;
    public static int accessibility_custom_action_19 = 0x7f08000c;
    public static int accessibility_custom_action_2 = 0x7f08000d;
    public static int accessibility_custom_action_20 = 0x7f08000e;
    public static int accessibility_custom_action_21 = 0x7f08000f;
    public static int accessibility_custom_action_22 = 0x7f080010;
    public static int accessibility_custom_action_23 = 0x7f080011;
    public static int accessibility_custom_action_24 = 0x7f080012;
    public static int accessibility_custom_action_25 = 0x7f080013;
    public static int accessibility_custom_action_26 = 0x7f080014;
    public static int accessibility_custom_action_27 = 0x7f080015;
    public static int accessibility_custom_action_28 = 0x7f080016;
    public static int accessibility_custom_action_29 = 0x7f080017;
    public static int accessibility_custom_action_3 = 0x7f080018;
    public static int accessibility_custom_action_30 = 0x7f080019;
    public static int accessibility_custom_action_31 = 0x7f08001a;
    public static int accessibility_custom_action_4 = 0x7f08001b;
    public static int accessibility_custom_action_5 = 0x7f08001c;
    public static int accessibility_custom_action_6 = 0x7f08001d;
    public static int accessibility_custom_action_7 = 0x7f08001e;
    public static int accessibility_custom_action_8 = 0x7f08001f;
    public static int accessibility_custom_action_9 = 0x7f080020;
    /**
     * The tag ids are not contiguous: after 0x7f08004e the next value is 0x7f080054, so these five
     * cannot be walked as a range either.
     */
    public static int tag_accessibility_pane_title = 0x7f08004d;
    public static int tag_on_apply_window_listener = 0x7f08004e;
    public static int tag_unhandled_key_event_manager = 0x7f080054;
    public static int tag_unhandled_key_listeners = 0x7f080055;
    public static int tag_window_insets_animation_callback = 0x7f080056;
}
