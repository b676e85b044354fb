/*
 * Resource id constant for the view tree lifecycle owner entry.
 */
package androidx.lifecycle.runtime;

public final class R$id {

    public static int view_tree_lifecycle_owner = 0x7f08005b;
}
