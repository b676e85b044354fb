/*
 * Mutable set of input flags: whether input is enabled, whether actions apply to one cluster or to
 * all, normal or precise input, and rotation or translation.
 */
package com.miriro.astrallight.components;

public class InputAttributes {
    public enum ClusterMode {
        SINGULAR,
        ALL
    }

    public enum InputPrecision {
        NORMAL,
        PRECISE
    }

    public enum ActionMode {
        ROTATION,
        TRANSLATION,
    }

    private boolean enabled;
    private ClusterMode clusterMode;
    private InputPrecision inputPrecision;
    private ActionMode actionMode;

    public boolean isEnabled() {
        return enabled;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public InputAttributes() {
        // Construction goes through resetToDefault, so a new instance and a reset one match:
        // enabled, SINGULAR, NORMAL, ROTATION.
        resetToDefault();
    }

    public void resetToDefault() {
        // A reset also re-enables input, undoing any earlier call to disable().
        enabled = true;
        clusterMode = ClusterMode.SINGULAR;
        inputPrecision = InputPrecision.NORMAL;
        actionMode = ActionMode.ROTATION;
    }

    public ClusterMode getClusterMode() {
        return clusterMode;
    }

    /**
     * Setters accept null; nothing here checks the values.
     */
    public void setClusterMode(ClusterMode clusterMode) {
        this.clusterMode = clusterMode;
    }

    public InputPrecision getInputPrecision() {
        return inputPrecision;
    }

    public void setInputPrecision(InputPrecision inputPrecision) {
        this.inputPrecision = inputPrecision;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }
}
