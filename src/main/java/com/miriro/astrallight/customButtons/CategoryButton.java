/*
 * Builds one card-sized scene2d button for a level category. It stacks a name label, a completion
 * ratio, a level count, a stardust price button and two corner icons as child actors. The
 * constructor creates and adds every child, but it places only the two corner icons. refreshState
 * must run before the card is shown laid out, because it positions the other children and switches
 * between the unlocked view (ratio and checkmark) and the locked view (lock, level count and
 * price). draw re-tints the children from the button's press state, unlockAnimation plays overlay
 * effects, and refreshLocalization swaps fonts and texts.
 */
package com.miriro.astrallight.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.components.CategoryInfo;
import com.miriro.astrallight.components.PlayerLevelState;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.utils.Utils;

public class CategoryButton extends Button {

    /**
     * Child positions are computed from getWidth and getHeight after setSize, so these two values
     * scale the layout, apart from the fixed pixel insets used below.
     */
    private final float BUTTON_SIZE_WIDTH = 390.0f;
    private final float BUTTON_SIZE_HEIGHT = 450.0f;

    private MyGame myGame;
    private CategoryInfo categoryInfo;

    private TextureAtlas atlas;

    private Label categoryName;
    private Image checkmarkImage;
    private Image selectedImage;
    private Label levelCompleteRatio;
    private Label numberOfLevels;
    private ImageTextButton stardustRequired;

    private Image animationImageAura;
    private Image animationImageGlow;

    private CategoryButtonStyle categoryButtonStyle;

    /**
     * Written by refreshState or setUnlocked and read back through isUnlocked; it starts false.
     */
    private boolean isUnlocked;

    public CategoryButton(MyGame game, CategoryInfo categoryInfo, CategoryButtonStyle style) {
        // Starts on the incomplete background; refreshState switches to the complete style once
        // every level is done.
        super(style.backgroundStyleIncomplete);
        this.myGame = game;
        this.categoryInfo = categoryInfo;
        atlas = myGame.mainAtlas;

        this.categoryButtonStyle = style;

        setSize(BUTTON_SIZE_WIDTH, BUTTON_SIZE_HEIGHT);

        // The width is set before the height so that getPrefHeight measures the wrapped text at
        // 80% of the card, 312 px for 390. Centered positioning in refreshState then centers the
        // whole wrapped block.
        categoryName = new Label(categoryInfo.getLocalizedName(game.localizationManager.getBundle().getLocale()), style.labelStyle);
        categoryName.setWrap(true);
        categoryName.setWidth(getWidth() * 0.8f);
        categoryName.setAlignment(Align.center);
        categoryName.setFontScale(0.94f);
        categoryName.setHeight(categoryName.getPrefHeight());

        // This text is overwritten by refreshState whenever the category is unlocked.
        levelCompleteRatio = new Label("1 / 20", style.labelStyle);
        levelCompleteRatio.setAlignment(Align.center);

        stardustRequired = new ImageTextButton(String.valueOf(categoryInfo.getStardustPrice()), style.stardustCountButtonStyle);
        stardustRequired.getLabel().setFontScale(0.86f);
        stardustRequired.align(Align.center);
        stardustRequired.getImageCell().size(60.0f);
        stardustRequired.align(Align.left);
        stardustRequired.getImageCell().padRight(20.0f);

        // The inner image and label ignore touches so input falls through to the card.
        stardustRequired.getImage().setTouchable(Touchable.disabled);
        stardustRequired.getLabel().setTouchable(Touchable.disabled);

        // Padding sized so the packed price button spans 75% of the card: 0.75 × 390 = 292.5, and
        // with a preferred width of 132.5 each side gets 80, giving 132.5 + 160 = 292.5.
        float sidePadding = (getWidth() * 0.75f - stardustRequired.getPrefWidth()) / 2.0f;
        stardustRequired.pad(20.0f, sidePadding, 20.0f, sidePadding);
        stardustRequired.pack();

        checkmarkImage = new Image(style.checkmark, Scaling.fit);
        checkmarkImage.setAlign(Align.center);
        checkmarkImage.setOrigin(Align.center);
        checkmarkImage.setSize(45.0f, 45.0f);
        checkmarkImage.setTouchable(Touchable.disabled);
        // The top-left corner is inset 30 px from both edges, so with a height of 450 the icon's
        // top edge sits at y = 420.
        checkmarkImage.setPosition(30.0f, getHeight() - 30.0f, Align.topLeft);

        selectedImage = new Image(style.selectedLevel, Scaling.fit);
        selectedImage.setAlign(Align.center);
        selectedImage.setOrigin(Align.center);
        selectedImage.setSize(40.0f, 40.0f);
        selectedImage.setTouchable(Touchable.disabled);
        selectedImage.setPosition(getWidth() - 32.0f, getHeight() - 32.0f, Align.topRight);

        numberOfLevels = new Label(categoryInfo.getLevelCount()+" "+game.localizationManager.getBundle().get(MyBundle.LEVELS_LABEL.value), style.labelStyle);
        numberOfLevels.setFontScale(0.77f);
        numberOfLevels.setAlignment(Align.center);
        numberOfLevels.setTouchable(Touchable.disabled);
        numberOfLevels.pack();

        // Disabling touch on these children keeps clicks and hover on the card itself, which the
        // tinting in draw depends on.
        stardustRequired.setTouchable(Touchable.disabled);
        checkmarkImage.setTouchable(Touchable.disabled);
        categoryName.setTouchable(Touchable.disabled);
        levelCompleteRatio.setTouchable(Touchable.disabled);

        // Children are drawn in the order they are added, so later actors appear above earlier
        // ones.
        addActor(numberOfLevels);
        addActor(checkmarkImage);
        addActor(selectedImage);
        addActor(categoryName);
        addActor(levelCompleteRatio);
        addActor(stardustRequired);
    }

    /**
     * Creates the two overlays on the first call and resets them on every call, so a repeat
     * restarts the effect. Over 1 second the aura, drawn with the complete background, grows from
     * 1.0 to 1.12 about its center while fading. The full-size flat glow only fades. Both hide
     * themselves when they finish.
     */
    public void unlockAnimation() {
        if (animationImageAura == null) {
            animationImageAura = new Image(categoryButtonStyle.backgroundStyleComplete.up);
            addActor(animationImageAura);
        }
        animationImageAura.setVisible(true);
        animationImageAura.setSize(getWidth(), getHeight());
        animationImageAura.setOrigin(Align.center);
        animationImageAura.getColor().a = 1.0f;
        animationImageAura.setScale(1.0f);
        animationImageAura.setPosition(0.0f, 0.0f);
        // Clearing first stops a still-running sequence from overlapping the new one.
        animationImageAura.clearActions();
        animationImageAura.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1.12f, 1.12f, 1.0f, Interpolation.pow4Out),Actions.fadeOut(1.0f, Interpolation.fade)), Actions.visible(false)));

        if (animationImageGlow == null) {
            animationImageGlow = new Image(categoryButtonStyle.unitPixel);
            addActor(animationImageGlow);
        }
        animationImageGlow.setVisible(true);
        animationImageGlow.setSize(getWidth(), getHeight());
        animationImageGlow.setOrigin(Align.center);
        animationImageGlow.getColor().a = 1.0f;
        animationImageGlow.setPosition(0.0f, 0.0f);
        animationImageGlow.clearActions();
        animationImageGlow.addAction(Actions.sequence(Actions.fadeOut(1.0f, Interpolation.fade), Actions.visible(false)));
    }

    /**
     * Removing the icon detaches it from the card, so it is not drawn until it is added again.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            addActor(selectedImage);
        } else {
            selectedImage.remove();
        }
    }

    public void setUnlocked(boolean unlocked) {
        this.isUnlocked = unlocked;
    }
    /**
     * In debug mode the map is not read. Otherwise the map must hold this category's id, because a
     * missing entry returns null and unboxing it throws.
     */
    public void refreshState(ArrayMap<String, Boolean> categoriesUnlocked, ObjectMap<String, PlayerLevelState> levelsState, boolean isDebugMode, int totalStardust) {
        isUnlocked = isDebugMode || categoriesUnlocked.get(categoryInfo.getId());

        int completeInCat = Utils.getCategoryLevelCompleteCount(categoryInfo.getId(), levelsState);
        // The complete background is chosen only on an exact match, for example 20 of 20; 19 of 20
        // keeps the incomplete one. This applies to locked cards too.
        setStyle(completeInCat == categoryInfo.getLevelCount() ? categoryButtonStyle.backgroundStyleComplete : categoryButtonStyle.backgroundStyleIncomplete);
        if (isUnlocked) {
            levelCompleteRatio.setText(completeInCat + " / " + categoryInfo.getLevelCount());
            levelCompleteRatio.setVisible(true);
            levelCompleteRatio.setPosition(getWidth() / 2.0f, getHeight() * 0.25f, Align.center);

            stardustRequired.setVisible(false);
            numberOfLevels.setVisible(false);

            checkmarkImage.setDrawable(categoryButtonStyle.checkmark);
            checkmarkImage.setVisible(completeInCat == categoryInfo.getLevelCount());

            // The name is centered between the card top and the price button's top, using the
            // button's last position even though it is hidden. With that top at 140, the center
            // lands at (450 − 140) / 2 + 140 = 295.
            categoryName.setPosition(getWidth() / 2.0f, (getHeight() - stardustRequired.getY(Align.top)) / 2.0f + stardustRequired.getY(Align.top), Align.center);
        } else {
            levelCompleteRatio.setVisible(false);
            numberOfLevels.setVisible(true);

            stardustRequired.setPosition(getWidth()/2.0f, 40.0f, Align.bottom);
            // The normal style is used when the player can afford the price: with a price of 50, a
            // total of 50 passes and 49 gets the darkened style.
            stardustRequired.setStyle(totalStardust >= categoryInfo.getStardustPrice() ? categoryButtonStyle.stardustCountButtonStyle : categoryButtonStyle.stardustCountDarkenedButtonStyle);
            stardustRequired.setVisible(true);

            checkmarkImage.setDrawable(categoryButtonStyle.lock);
            checkmarkImage.setVisible(true);

            // The name sits 70 px below the lock icon. With the icon spanning 375 to 420, its
            // center is 375 − 70 = 305.
            categoryName.setPosition(getWidth() / 2.0f, checkmarkImage.getY(Align.bottom) - 70.0f, Align.center);
            // Centers the level count halfway between the price button's top and the name's
            // bottom, so the name must be positioned first.
            numberOfLevels.setPosition(getWidth() / 2.0f, stardustRequired.getY(Align.top) + (categoryName.getY(Align.bottom) - stardustRequired.getY(Align.top)) * 0.5f, Align.center);
        }
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }

    public CategoryInfo getCategoryInfo() {
        return categoryInfo;
    }

    /**
     * super.draw has already drawn the children, so the tint chosen here shows on the next frame.
     * Pressed takes precedence over hover.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (isPressed()) {
            categoryName.setColor(categoryButtonStyle.downColor);
            levelCompleteRatio.setColor(categoryButtonStyle.downColor);
            numberOfLevels.setColor(categoryButtonStyle.downColor);
            stardustRequired.setColor(categoryButtonStyle.downColor);
            checkmarkImage.setColor(categoryButtonStyle.downColor);
            selectedImage.setColor(categoryButtonStyle.downColor);
        } else if (isOver()) {
            categoryName.setColor(categoryButtonStyle.overColor);
            levelCompleteRatio.setColor(categoryButtonStyle.overColor);
            numberOfLevels.setColor(categoryButtonStyle.overColor);
            stardustRequired.setColor(categoryButtonStyle.overColor);
            checkmarkImage.setColor(categoryButtonStyle.overColor);
            selectedImage.setColor(categoryButtonStyle.overColor);
        } else {
            categoryName.setColor(categoryButtonStyle.upColor);
            levelCompleteRatio.setColor(categoryButtonStyle.upColor);
            numberOfLevels.setColor(categoryButtonStyle.upColor);
            stardustRequired.setColor(categoryButtonStyle.upColor);
            checkmarkImage.setColor(categoryButtonStyle.upColor);
            selectedImage.setColor(categoryButtonStyle.upColor);
        }
    }

    /**
     * The fonts are written into the style objects themselves, so any other widget holding the
     * same style instances changes as well.
     */
    public void refreshLocalization() {
        categoryButtonStyle.labelStyle.font = myGame.localizationManager.getSmallFont();
        categoryButtonStyle.stardustCountButtonStyle.font = myGame.localizationManager.getSmallFont();
        categoryButtonStyle.stardustCountDarkenedButtonStyle.font = myGame.localizationManager.getSmallFont();

        // Re-applying the same style makes the label rebuild its font cache from the new font;
        // setting the text alone would keep the old font.
        categoryName.setStyle(categoryName.getStyle());
        categoryName.setText(categoryInfo.getLocalizedName(myGame.localizationManager.getBundle().getLocale()));
        // The height is recomputed because the new text may wrap to a different number of lines.
        // Positions are not redone here, so refreshState is needed to re-center.
        categoryName.setHeight(categoryName.getPrefHeight());

        levelCompleteRatio.setStyle(levelCompleteRatio.getStyle());

        stardustRequired.setStyle(stardustRequired.getStyle());

        numberOfLevels.setStyle(categoryButtonStyle.labelStyle);
        numberOfLevels.setText(categoryInfo.getLevelCount()+" "+myGame.localizationManager.getBundle().get(MyBundle.LEVELS_LABEL.value));
    }

    /**
     * Holds every drawable, style and color the card reads. lock is used only in the locked branch
     * of refreshState, and unitPixel only by unlockAnimation.
     */
    public static class CategoryButtonStyle {
        public Button.ButtonStyle backgroundStyleComplete;
        public Button.ButtonStyle backgroundStyleIncomplete;

        public Label.LabelStyle labelStyle;

        public ImageTextButton.ImageTextButtonStyle stardustCountButtonStyle;
        public ImageTextButton.ImageTextButtonStyle stardustCountDarkenedButtonStyle;

        public Drawable checkmark;
        public Drawable lock;
        public Drawable selectedLevel;

        /**
         * Tints applied by draw to every child label and icon for the up, pressed and hover
         * states.
         */
        public Color upColor;
        public Color downColor;
        public Color overColor;

        public Drawable unitPixel;
    }
}
