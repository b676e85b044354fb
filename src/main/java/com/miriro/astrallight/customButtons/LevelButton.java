/*
 * A level-select tile: a square background Button with the level name below it, plus a number
 * label, selection icon, question mark and thumbnail placed over the square. The constructor reads
 * the level's JSON file into a LevelInfo and the thumbnail. refreshLevelState must run before the
 * first draw, because draw reads the stored state. Solved levels show the localized name and
 * thumbnail, others show the unknown text and the question mark. Each draw tints the children with
 * the style's solved or unsolved colors for down, over or up.
 */
package com.miriro.astrallight.customButtons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.components.LevelInfo;
import com.miriro.astrallight.components.PlayerLevelState;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.models.LevelThumbnail;
import com.miriro.astrallight.utils.GlobalConstants;
import com.miriro.astrallight.utils.themes.UiTheme;

public class LevelButton extends Table {
    //region Variables
    private MyGame myGame;

    private TextureAtlas atlas;

    /**
     * The only child whose pressed and hovered state drives the tinting in draw.
     */
    private Button background;
    private Label levelName;
    private Label levelNumber;
    private Image selectedIcon;
    private Image questionMark;

    private LevelThumbnail levelThumbnail;

    private LevelButtonStyle levelButtonStyle;
    private PlayerLevelState playerLevelState;
    private LevelInfo levelInfo;

    //Size of the square background button and the gap between it and the level name below.
    private final float BUTTON_SIZE = 380;
    private float levelNameOffset = 10f;

    private JsonReader jsonReader;
    //endregion

    //region Lifecycle methods
    public LevelButton(MyGame myGame, String category, String levelFilename, Sprite vertexSprite, Sprite edgeSprite, LevelButtonStyle levelButtonStyle){
        this.myGame = myGame;
        this.levelButtonStyle = levelButtonStyle;

        atlas = myGame.mainAtlas;

        jsonReader = new JsonReader();

        levelInfo = new LevelInfo();

        background = new Button(levelButtonStyle.backgroundStyle);
        background.setSize(BUTTON_SIZE, BUTTON_SIZE);

        selectedIcon = new Image(levelButtonStyle.selectedLevel, Scaling.fit);
        selectedIcon.setSize(40, 40);
        selectedIcon.setTouchable(Touchable.disabled);

        questionMark = new Image(levelButtonStyle.questionMark, Scaling.fit);
        questionMark.setTouchable(Touchable.disabled);

        // A two-line placeholder, so the height measured below leaves room for a name that wraps
        // onto two lines.
        levelName = new Label("T\nT", levelButtonStyle.labelStyle);
        levelName.setAlignment(Align.top);
        levelName.setWrap(true);
        levelName.setFontScale(0.9f);
        levelName.setTouchable(Touchable.disabled);

        levelNumber = new Label(levelFilename, levelButtonStyle.labelStyle);
        levelNumber.setSize(60, 60);
        levelNumber.setTouchable(Touchable.disabled);
        levelNumber.setFontScale(0.73f);
        levelNumber.setAlignment(Align.center);

        float levelNameHeight = levelName.getPrefHeight();
        // The table itself is never hit; only its children take input.
        setTouchable(Touchable.childrenOnly);

        add(background).size(BUTTON_SIZE);
        row();
        add(levelName).size(BUTTON_SIZE, levelNameHeight).padTop(levelNameOffset);
        // With pack the table becomes 380 wide and 380 + 10 + the two-line name height tall. It
        // also positions the background, whose coordinates are read below.
        pack();

        levelThumbnail = new LevelThumbnail(vertexSprite, edgeSprite);
        // Inset 57 on each side, giving a 266 by 266 square centered in the 380 background.
        levelThumbnail.setSize(BUTTON_SIZE - 2 * 57, BUTTON_SIZE - 2 * 57);
        levelThumbnail.setPosition(background.getX() + 57.000004f, background.getY() + 57.000004f);

        // Loads "levels/<category>/<levelFilename>.json" from internal files.
        JsonValue jsonLevel = jsonReader.parse(Gdx.files.internal("levels/" + category + "/" + levelFilename + ".json"));
        levelInfo.setCategoryInfo(GlobalConstants.getInstance().categoriesInfo.get(category));
        levelInfo.setLevelFilename(levelFilename);
        // getString without a default throws if "levelId" is missing, unlike description, which
        // falls back to "N/A".
        levelInfo.setId(jsonLevel.getString("levelId"));
        ArrayMap<String, String> localizedNames = new ArrayMap<>();
        // Title levels get an empty name map; every other level must have a "local" object, whose
        // keys become map keys and whose string values become names.
        if(!levelInfo.isLevelTitle()) {
            for (JsonValue jsonName = jsonLevel.get("local").child; jsonName != null; jsonName = jsonName.next) {
                localizedNames.put(jsonName.name(), jsonName.asString());
            }
        }
        levelInfo.setLocalizedNameMap(localizedNames);
        levelInfo.setDescription(jsonLevel.getString("description", "N/A"));

        levelThumbnail.setLevel(jsonLevel);

        // The background is the top row, so offsets from the table's top-left and top-right
        // corners place these labels inside the square.
        levelNumber.setPosition(15, getHeight() - 15, Align.topLeft);
        selectedIcon.setPosition(getWidth() - 30, getHeight() - 25, Align.topRight);
        questionMark.setPosition(background.getX(Align.center), background.getY(Align.center), Align.center);

        // Added with addActor instead of cells, so the table layout never moves them. They draw in
        // this order, thumbnail last. Because the icon is added here, a new button starts out
        // selected.
        addActor(levelNumber);
        addActor(selectedIcon);
        addActor(questionMark);
        addActor(levelThumbnail);
    }

    /**
     * Pressed takes priority over hovered. The thumbnail gets the theme's opacity colors only when
     * solved, and the question mark is tinted only when unsolved, matching which of the two
     * refreshLevelState makes visible.
     */
    public void draw(Batch batch, float parentAlpha){
        if(playerLevelState.getState().equals(PlayerLevelState.State.SOLVED)){
            if(background.isPressed()){
                background.setColor(levelButtonStyle.downColorSolved);
                levelName.setColor(levelButtonStyle.downColorSolved);
                levelNumber.setColor(levelButtonStyle.downColorSolved);
                selectedIcon.setColor(levelButtonStyle.downColorSolved);

                levelThumbnail.setColor(UiTheme.OPACITY_DOWN);
            }
            else if(background.isOver()){
                background.setColor(levelButtonStyle.overColorSolved);
                levelName.setColor(levelButtonStyle.overColorSolved);
                levelNumber.setColor(levelButtonStyle.overColorSolved);
                selectedIcon.setColor(levelButtonStyle.overColorSolved);

                levelThumbnail.setColor(UiTheme.OPACITY_HOVER);
            }
            else{
                background.setColor(levelButtonStyle.upColorSolved);
                levelName.setColor(levelButtonStyle.upColorSolved);
                levelNumber.setColor(levelButtonStyle.upColorSolved);
                selectedIcon.setColor(levelButtonStyle.upColorSolved);

                levelThumbnail.setColor(UiTheme.OPACITY_UP);
            }
        } else{
            if(background.isPressed()){
                background.setColor(levelButtonStyle.downColorUnsolved);
                levelName.setColor(levelButtonStyle.downColorUnsolved);
                levelNumber.setColor(levelButtonStyle.downColorUnsolved);
                selectedIcon.setColor(levelButtonStyle.downColorUnsolved);

                questionMark.setColor(levelButtonStyle.downColorUnsolved);
            }
            else if(background.isOver()){
                background.setColor(levelButtonStyle.overColorUnsolved);
                levelName.setColor(levelButtonStyle.overColorUnsolved);
                levelNumber.setColor(levelButtonStyle.overColorUnsolved);
                selectedIcon.setColor(levelButtonStyle.overColorUnsolved);

                questionMark.setColor(levelButtonStyle.overColorUnsolved);
            }
            else{
                background.setColor(levelButtonStyle.upColorUnsolved);
                levelName.setColor(levelButtonStyle.upColorUnsolved);
                levelNumber.setColor(levelButtonStyle.upColorUnsolved);
                selectedIcon.setColor(levelButtonStyle.upColorUnsolved);

                questionMark.setColor(levelButtonStyle.upColorUnsolved);
            }
        }

        super.draw(batch, parentAlpha);
    }
    //endregion

    //region Getters & Setters
    public void setSelected(boolean selected){
        // Selection is tracked by attaching or detaching the icon, and isSelected reads it back
        // from the icon's parent.
        if(selected) addActor(selectedIcon);
        else selectedIcon.remove();
    }

    public boolean isSelected(){
        return selectedIcon.getParent() != null;
    }

    /**
     * Keeps the state for draw and switches the visible content. The solved name is looked up with
     * the current bundle's locale, so calling this again after a language change refreshes the
     * name.
     */
    public void refreshLevelState(PlayerLevelState playerLevelState){
        this.playerLevelState = playerLevelState;
        if(playerLevelState.getState().equals(PlayerLevelState.State.SOLVED)){
            levelName.setText(levelInfo.getLocalizedName(myGame.localizationManager.getBundle().getLocale()));
            questionMark.setVisible(false);
            levelThumbnail.setVisible(true);
        }
        else{
            levelName.setText(myGame.localizationManager.getBundle().get(MyBundle.UNKNOWN.value));
            questionMark.setVisible(true);
            levelThumbnail.setVisible(false);
        }
    }

    public LevelInfo getLevelInfo() {
        return levelInfo;
    }

    /**
     * Reapplies the style's labelStyle to both labels; the level name text stays as it is until
     * refreshLevelState runs again.
     */
    public void refreshLocalization(){
        levelName.setStyle(levelButtonStyle.labelStyle);
        levelNumber.setStyle(levelButtonStyle.labelStyle);
    }
    //endregion

    //region Inner classes
    public static class LevelButtonStyle {
        public Button.ButtonStyle backgroundStyle;
        public Drawable selectedLevel;
        public Label.LabelStyle labelStyle;
        public Label.LabelStyle labelStyleWithBg;
        public Drawable questionMark;

        /**
         * Tints used by draw for solved levels, picked by the background's pressed and hovered
         * state.
         */
        public Color upColorSolved;
        public Color downColorSolved;
        public Color overColorSolved;

        /**
         * The same three tints for unsolved levels; they also color the question mark.
         */
        public Color upColorUnsolved;
        public Color downColorUnsolved;
        public Color overColorUnsolved;
    }
    //endregion
}
