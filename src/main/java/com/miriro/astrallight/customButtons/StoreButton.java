/*
 * A scene2d button that shows a column of "+ "-prefixed, wrapped text lines on the left and, on
 * the right, either a text label or an image, with an optional overlay label pinned near its top
 * edge. Every child is made non-touchable, and the anonymous subclasses choose their drawables and
 * font colours from this outer button's disabled, pressed, over, checked and focus state, so the
 * whole composite changes look together. setModeDoubleLabel and setModeLabelImage rebuild the
 * two-cell row. sizeChanged then recomputes how wide the left column may grow. setStyle swaps
 * every child's style from one StoreButtonStyle, and draw copies the right label's font colour
 * into the left lines.
 */
package com.miriro.astrallight.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class StoreButton extends Button {
    /**
     * Shown in the right cell in double-label mode; its font scale is the one new left-side labels
     * and the overlay copy.
     */
    private TextButton rightLabel;
    /**
     * Overlay label that is added as a plain child, outside the cell layout, and positioned by
     * refreshLayout.
     */
    private TextButton bestValueLabel;
    private Table leftLabelTable;
    private ImageButton image;
    private StoreButtonStyle style;
    /**
     * Parallel lists: index i of each holds the marker and the text of one left-side line, and
     * both only ever grow.
     */
    private Array<Label> listDotLabels = new Array<>();
    private Array<Label> listItemsLabels = new Array<>();
    private Color primaryColor = new Color();

    /**
     * The style argument is dereferenced right away, so a null style fails here and not in
     * setStyle's check.
     */
    public StoreButton(String primaryLabelString, String secondaryLabelString, StoreButtonStyle storeButtonStyle) {
        super(storeButtonStyle.backgroundStyle);
        this.style = storeButtonStyle;

        // Child widgets take their visual state from this button, and their style from its style field, rather than from themselves
        image = new ImageButton(style.imageButtonStyle) {
            // Precedence: disabled, then pressed (checkedDown before down), then hover
            // (checkedOver if checked, otherwise over), then checked (imageChecked, or imageOver
            // while hovered), then imageUp. For example, a checked, hovered button with no
            // imageCheckedOver falls through to imageChecked. Unlike the background, the image has
            // no focus branch.
            @Override
            protected Drawable getImageDrawable() {
                if (StoreButton.this.isDisabled() && style.imageButtonStyle.imageDisabled != null)
                    return style.imageButtonStyle.imageDisabled;
                if (StoreButton.this.isPressed()) {
                    if (StoreButton.this.isChecked() && style.imageButtonStyle.imageCheckedDown != null)
                        return style.imageButtonStyle.imageCheckedDown;
                    if (style.imageButtonStyle.imageDown != null) return style.imageButtonStyle.imageDown;
                }
                if (StoreButton.this.isOver()) {
                    if (StoreButton.this.isChecked()) {
                        if (style.imageButtonStyle.imageCheckedOver != null)
                            return style.imageButtonStyle.imageCheckedOver;
                    } else if (style.imageButtonStyle.imageOver != null) return style.imageButtonStyle.imageOver;
                }
                if (StoreButton.this.isChecked()) {
                    if (style.imageButtonStyle.imageChecked != null) return style.imageButtonStyle.imageChecked;
                    if (StoreButton.this.isOver() && style.imageButtonStyle.imageOver != null) return style.imageButtonStyle.imageOver;
                }
                return style.imageButtonStyle.imageUp;
            }

            // Same precedence as the image, but with checkedFocused and focused entries taken from
            // the outer button's keyboard focus.
            @Override
            protected Drawable getBackgroundDrawable() {
                if (StoreButton.this.isDisabled() && style.imageButtonStyle.disabled != null)
                    return style.imageButtonStyle.disabled;
                if (StoreButton.this.isPressed()) {
                    if (StoreButton.this.isChecked() && style.imageButtonStyle.checkedDown != null)
                        return style.imageButtonStyle.checkedDown;
                    if (style.imageButtonStyle.down != null) return style.imageButtonStyle.down;
                }
                if (StoreButton.this.isOver()) {
                    if (StoreButton.this.isChecked()) {
                        if (style.imageButtonStyle.checkedOver != null)
                            return style.imageButtonStyle.checkedOver;
                    } else if (style.imageButtonStyle.over != null) return style.imageButtonStyle.over;
                }
                boolean focused = StoreButton.this.hasKeyboardFocus();
                if (StoreButton.this.isChecked()) {
                    if (focused && style.imageButtonStyle.checkedFocused != null)
                        return style.imageButtonStyle.checkedFocused;
                    if (style.imageButtonStyle.checked != null) return style.imageButtonStyle.checked;
                    if (StoreButton.this.isOver() && style.imageButtonStyle.over != null) return style.imageButtonStyle.over;
                }
                if (focused && style.imageButtonStyle.focused != null) return style.imageButtonStyle.focused;
                return style.imageButtonStyle.up;
            }
        };

        rightLabel = new TextButton("", style.textButtonStyle){
            @Override
            protected Color getFontColor () {
                if (StoreButton.this.isDisabled() && style.textButtonStyle.disabledFontColor != null) return style.textButtonStyle.disabledFontColor;
                if (StoreButton.this.isPressed()) {
                    if (StoreButton.this.isChecked() && style.textButtonStyle.checkedDownFontColor != null) return style.textButtonStyle.checkedDownFontColor;
                    if (style.textButtonStyle.downFontColor != null) return style.textButtonStyle.downFontColor;
                }
                if (StoreButton.this.isOver()) {
                    if (StoreButton.this.isChecked()) {
                        if (style.textButtonStyle.checkedOverFontColor != null) return style.textButtonStyle.checkedOverFontColor;
                    } else if (style.textButtonStyle.overFontColor != null) return style.textButtonStyle.overFontColor;
                }
                boolean focused = StoreButton.this.hasKeyboardFocus();
                if (StoreButton.this.isChecked()) {
                    if (focused && style.textButtonStyle.checkedFocusedFontColor != null) return style.textButtonStyle.checkedFocusedFontColor;
                    if (style.textButtonStyle.checkedFontColor != null) return style.textButtonStyle.checkedFontColor;
                    if (StoreButton.this.isOver() && style.textButtonStyle.overFontColor != null) return style.textButtonStyle.overFontColor;
                }
                if (focused && style.textButtonStyle.focusedFontColor != null) return style.textButtonStyle.focusedFontColor;
                return style.textButtonStyle.fontColor;
            }

            @Override
            protected Drawable getBackgroundDrawable () {
                if (StoreButton.this.isDisabled() && style.textButtonStyle.disabled != null) return style.textButtonStyle.disabled;
                if (StoreButton.this.isPressed()) {
                    if (StoreButton.this.isChecked() && style.textButtonStyle.checkedDown != null) return style.textButtonStyle.checkedDown;
                    if (style.textButtonStyle.down != null) return style.textButtonStyle.down;
                }
                if (StoreButton.this.isOver()) {
                    if (StoreButton.this.isChecked()) {
                        if (style.textButtonStyle.checkedOver != null) return style.textButtonStyle.checkedOver;
                    } else if (style.textButtonStyle.over != null) return style.textButtonStyle.over;
                }
                boolean focused = StoreButton.this.hasKeyboardFocus();
                if (StoreButton.this.isChecked()) {
                    if (focused && style.textButtonStyle.checkedFocused != null) return style.textButtonStyle.checkedFocused;
                    if (style.textButtonStyle.checked != null) return style.textButtonStyle.checked;
                    if (StoreButton.this.isOver() && style.textButtonStyle.over != null) return style.textButtonStyle.over;
                }
                if (focused && style.textButtonStyle.focused != null) return style.textButtonStyle.focused;
                return style.textButtonStyle.up;
            }
        };

        // A copy of the right label's state logic, but reading bestValueStyle so the overlay can
        // have its own look.
        bestValueLabel = new TextButton("", style.bestValueStyle){
            @Override
            protected Color getFontColor () {
                if (StoreButton.this.isDisabled() && style.bestValueStyle.disabledFontColor != null) return style.bestValueStyle.disabledFontColor;
                if (StoreButton.this.isPressed()) {
                    if (StoreButton.this.isChecked() && style.bestValueStyle.checkedDownFontColor != null) return style.bestValueStyle.checkedDownFontColor;
                    if (style.bestValueStyle.downFontColor != null) return style.bestValueStyle.downFontColor;
                }
                if (StoreButton.this.isOver()) {
                    if (StoreButton.this.isChecked()) {
                        if (style.bestValueStyle.checkedOverFontColor != null) return style.bestValueStyle.checkedOverFontColor;
                    } else if (style.bestValueStyle.overFontColor != null) return style.bestValueStyle.overFontColor;
                }
                boolean focused = StoreButton.this.hasKeyboardFocus();
                if (StoreButton.this.isChecked()) {
                    if (focused && style.bestValueStyle.checkedFocusedFontColor != null) return style.bestValueStyle.checkedFocusedFontColor;
                    if (style.bestValueStyle.checkedFontColor != null) return style.bestValueStyle.checkedFontColor;
                    if (StoreButton.this.isOver() && style.bestValueStyle.overFontColor != null) return style.bestValueStyle.overFontColor;
                }
                if (focused && style.bestValueStyle.focusedFontColor != null) return style.bestValueStyle.focusedFontColor;
                return style.bestValueStyle.fontColor;
            }

            @Override
            protected Drawable getBackgroundDrawable () {
                if (StoreButton.this.isDisabled() && style.bestValueStyle.disabled != null) return style.bestValueStyle.disabled;
                if (StoreButton.this.isPressed()) {
                    if (StoreButton.this.isChecked() && style.bestValueStyle.checkedDown != null) return style.bestValueStyle.checkedDown;
                    if (style.bestValueStyle.down != null) return style.bestValueStyle.down;
                }
                if (StoreButton.this.isOver()) {
                    if (StoreButton.this.isChecked()) {
                        if (style.bestValueStyle.checkedOver != null) return style.bestValueStyle.checkedOver;
                    } else if (style.bestValueStyle.over != null) return style.bestValueStyle.over;
                }
                boolean focused = StoreButton.this.hasKeyboardFocus();
                if (StoreButton.this.isChecked()) {
                    if (focused && style.bestValueStyle.checkedFocused != null) return style.bestValueStyle.checkedFocused;
                    if (style.bestValueStyle.checked != null) return style.bestValueStyle.checked;
                    if (StoreButton.this.isOver() && style.bestValueStyle.over != null) return style.bestValueStyle.over;
                }
                if (focused && style.bestValueStyle.focused != null) return style.bestValueStyle.focused;
                return style.bestValueStyle.up;
            }
        };

        // Children ignore input, so touches and hover land on the StoreButton itself, whose state
        // drives every child's appearance.
        image.setTouchable(Touchable.disabled);
        image.pad(22, 0, 22, 0);
        image.getImage().setAlign(Align.center);
        // Fixes the image column at 331 wide whatever the drawable's size, so switching modes
        // keeps the right column steady.
        image.getImageCell().width(331);

        rightLabel.setTouchable(Touchable.disabled);
        rightLabel.getLabel().setAlignment(Align.right);
        rightLabel.pad(22, 0, 22, 0);
        rightLabel.getLabel().setAlignment(Align.center);
        rightLabel.getLabelCell().width(331);
        // Packing now gives the label a preferred size that setModeDoubleLabel copies into its
        // cell.
        rightLabel.pack();

        bestValueLabel.setTouchable(Touchable.disabled);
        bestValueLabel.getLabel().setAlignment(Align.right);
        bestValueLabel.getLabelCell().pad(10, 20, 10, 20);
        bestValueLabel.getLabel().setAlignment(Align.center);
        bestValueLabel.pack();

        leftLabelTable = new Table();
        leftLabelTable.align(Align.left);

        // Routes through the StoreButtonStyle overload, which reapplies the background and hands
        // each already-created child its matching style.
        setStyle(style.backgroundStyle);
        // Double-label mode is the default layout.
        setModeDoubleLabel();
    }

    /**
     * Takes the right label's current font scale and repacks so the overlay's size fits the new
     * text.
     */
    public void setBestValueLabelString(String string){
        bestValueLabel.getLabel().setText(string);
        bestValueLabel.getLabel().setFontScale(rightLabel.getLabel().getFontScaleX());
        bestValueLabel.pack();
    }

    public void setLeftLabelStrings(String... strings){
        // Create only the labels still missing; existing ones are reused
        for (int i = strings.length - listDotLabels.size; i > 0; i--) {
            Label dotLabel = new Label("+ ", new Label.LabelStyle(style.labelStyle));
            dotLabel.setAlignment(Align.topLeft);
            dotLabel.setFontScale(rightLabel.getLabel().getFontScaleX());
            listDotLabels.add(dotLabel);

            Label itemslabel = new Label("", new Label.LabelStyle(style.labelStyle));
            itemslabel.setAlignment(Align.topLeft);
            itemslabel.setWrap(true);
            itemslabel.setFontScale(rightLabel.getLabel().getFontScaleX());
            listItemsLabels.add(itemslabel);
        }
        // The table is rebuilt from scratch each time, one row per string: a top-left marker cell,
        // then a text cell that grows into the remaining space.
        leftLabelTable.clear();
        for (int i = 0; i < strings.length; i++) {
            listItemsLabels.get(i).setText(strings[i]);
            leftLabelTable.add(listDotLabels.get(i)).align(Align.topLeft);
            leftLabelTable.add(listItemsLabels.get(i)).align(Align.topLeft).grow();
            leftLabelTable.row();
        }
    }

    /**
     * Set the style for the button
     */
    public void setStyle(StoreButtonStyle style) {
        // Swaps the look of every part at once, so callers need not restyle children one by one.
        if (style == null)
            throw new IllegalArgumentException("style must be a StoreButtonStyle.");
        super.setStyle(style.backgroundStyle);
        this.style = style;

        if (image != null) image.setStyle(style.imageButtonStyle);

        // Labels get fresh copies rather than the shared style, for the same reason as in
        // setLeftLabelStrings.
        for (int i = 0; i < listDotLabels.size; i++) {
            listDotLabels.get(i).setStyle(new Label.LabelStyle(style.labelStyle));
        }
        for (int i = 0; i < listItemsLabels.size; i++) {
            listItemsLabels.get(i).setStyle(new Label.LabelStyle(style.labelStyle));
        }

        if (rightLabel != null) rightLabel.setStyle(style.textButtonStyle);
        if (bestValueLabel != null) bestValueLabel.setStyle(style.bestValueStyle);
    }

    /**
     * Any size change recomputes the left column width and the overlay's position.
     */
    @Override
    public void sizeChanged() {
        super.sizeChanged();
        refreshLayout();
    }

    /**
     * The guards return quietly while the children are still null or not yet placed in cells.
     */
    private void refreshLayout() {
        if (leftLabelTable == null) return;
        if (rightLabel == null) return;

        if (getLeftCell() == null) return;
        if (getRightCell() == null) return;

        Cell leftCell = getLeftLabelCell();
        Cell rightCell = getRightCell();
        // Width left for the left column once both cells' horizontal padding and the right cell's
        // preferred width are taken away. For example, 800 wide, left pad 36+36, right preferred
        // 331 and right pad 36+36 gives 800-72-331-72 = 325.
        float maxLeftLabelSize = getWidth() - getLeftCell().getPadX() - rightCell.getPrefWidth() - rightCell.getPadX();

        leftCell.prefWidth(maxLeftLabelSize);
        // With Align.right the label's right edge lands at 98% of the width (784 when 800 wide).
        // It is centred vertically on the button's top edge, so it straddles that edge.
        bestValueLabel.setPosition(getWidth() * 0.98f, getHeight(), Align.right);
    }

    public StoreButtonStyle getStoreButtonStyle() {
        return style;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Each left-side label owns its style copy, so this assignment recolours just those labels
        // to match the right label before the children draw.
        Color color = rightLabel.getLabel().getStyle().fontColor;
        for (Label label : listDotLabels) {
            label.getStyle().fontColor = color;
        }
        for (Label label : listItemsLabels) {
            label.getStyle().fontColor = color;
        }
        super.draw(batch, parentAlpha);
    }

    /**
     * Leaves the overlay alone; it picks up the right label's scale the next time its text is set.
     */
    public void setFontScale(float fontScale) {
        rightLabel.getLabel().setFontScale(fontScale);
        for (Label label : listDotLabels) {
            label.setFontScale(fontScale);
        }
        for (Label label : listItemsLabels) {
            label.setFontScale(fontScale);
        }
    }

    public TextButton getRightLabel() {
        return rightLabel;
    }

    /**
     * Each cell getter returns null when its widget is not in the table, which is how the mode
     * methods tell which layout is active.
     */
    public Cell getImageCell() {
        return getCell(image);
    }

    public Cell getLeftLabelCell(){
        return getCell(leftLabelTable);
    }

    public Cell getRightLabelCell() {
        return getCell(rightLabel);
    }

    public Cell getLeftCell() {
        return getLeftLabelCell();
    }

    /**
     * Falls back to the image cell in image mode, so refreshLayout can measure whichever widget
     * sits on the right.
     */
    public Cell getRightCell() {
        if (getRightLabelCell() == null) return getImageCell();
        return getRightLabelCell();
    }

    /**
     * Does nothing if the right label is already laid out. clearChildren also drops the overlay,
     * so whether it was showing is saved first and restored afterwards.
     */
    public void setModeDoubleLabel() {
        if (getRightLabelCell() == null) {
            boolean bestItemShowing = isBestItemShowing();
            clearChildren();
            // Preferred widths are snapshots taken at the time of the add, and refreshLayout then
            // overrides the left one.
            add(leftLabelTable).pad(21.5f, 36, 21.5f, 36).prefWidth(leftLabelTable.getPrefWidth());
            add(rightLabel).pad(11, 36, 11, 36).prefWidth(rightLabel.getPrefWidth());
            refreshLayout();
            if (bestItemShowing) enableBestItem();
        }
    }

    /**
     * Same rebuild as double-label mode, with the image in the right cell and the overlay state
     * kept across it.
     */
    public void setModeLabelImage() {
        if (getImageCell() == null) {
            boolean bestItemShowing = isBestItemShowing();
            clearChildren();
            add(leftLabelTable).pad(21.5f, 36, 21.5f, 36).prefWidth(leftLabelTable.getPrefWidth());
            add(image).pad(11, 36, 11, 36).prefWidth(image.getPrefWidth());
            refreshLayout();
            if (bestItemShowing) enableBestItem();
        }
    }

    /**
     * The overlay counts as shown only while this button is its parent.
     */
    public boolean isBestItemShowing() {
        return bestValueLabel != null && equals(bestValueLabel.getParent());
    }

    /**
     * Added outside the cell layout, so its position comes only from refreshLayout.
     */
    public void enableBestItem() {
        addActor(bestValueLabel);
    }

    public void disableBestItem() {
        removeActor(bestValueLabel);
    }

    /**
     * backgroundStyle styles the button itself and the other fields style its children, with
     * labelStyle copied once per left-side label.
     */
    public static class StoreButtonStyle {
        public ButtonStyle backgroundStyle;
        public TextButton.TextButtonStyle textButtonStyle;
        public TextButton.TextButtonStyle bestValueStyle;
        public ImageButton.ImageButtonStyle imageButtonStyle;
        public Label.LabelStyle labelStyle;
    }
}
