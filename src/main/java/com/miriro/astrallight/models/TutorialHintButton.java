/*
 * An image button that, when clicked while a level is loaded and not completed, stops its aura
 * pulse, plays the hint sound, applies a solution hint and gives the selected cluster a mild
 * focus. On desktop it plays a hover sound when the mouse enters. addAuraAction starts an endless
 * loop that, every three seconds, recentres the aura image and flashes it, and removeAuraAction
 * stops that loop.
 */
package com.miriro.astrallight.models;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.themes.UiTheme;

public class TutorialHintButton extends ImageButton {

    private MyGame myGame;
    private Image aura;

    private RepeatAction auraHighlightAction;

    public TutorialHintButton(MyGame myGame) {
        super(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(myGame.mainAtlas.findRegion(Assets.RegionName.TUTORIAL_HINT_BUTTON.value)), UiTheme.OPACITY_70));

        aura = new Image(new TextureRegionDrawable(myGame.mainAtlas.findRegion(Assets.RegionName.TUTORIAL_HINT_BUTTON_AURA.value)).tint(UiTheme.OPACITY_70));

        this.myGame = myGame;
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Clicks before a level loads or after it is completed do nothing, not even
                // stopping the aura.
                if (!myGame.gameScreen.getLevelController().isLevelLoaded() || myGame.gameScreen.getLevelController().isLevelCompleted()) {
                    return;
                }

                removeAuraAction();

                //PLAY SOUND:
                myGame.assets.playSound(Assets.SOUND_HINT);

                myGame.gameScreen.getSolutionHintHandler().applyHint();

                //ALSO FOCUS MILD THE CLUSTER
                myGame.gameScreen.getLevelController().getSelectedCluster().focusMild();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Pointer -1 marks a mouse hover rather than a pressed pointer, so only hovering
                // plays the sound.
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // The aura is a child of the button, hidden until a pulse runs and untouchable so clicks
        // reach the button; its centre origin makes it grow evenly outward.
        addActor(aura);
        aura.setVisible(false);
        aura.setTouchable(Touchable.disabled);
        aura.setOrigin(Align.center);
    }

    public void addAuraAction(){

        // Any previous loop is removed first, so repeated calls never run two loops at once.
        aura.removeAction(auraHighlightAction);

        auraHighlightAction =
        Actions.forever(
            Actions.sequence(
                Actions.delay(3),
                Actions.run(() -> {
                    // The position comes from the button's current size at each pulse; each pulse
                    // resets scale and alpha, then fades over 0.8 seconds while growing to 1.3
                    // over one second.
                    aura.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
                    aura.setVisible(true);
                    aura.setScale(1);
                    aura.getColor().a = 1;
                    aura.addAction(Actions.fadeOut(0.8F));
                    aura.addAction(Actions.scaleTo(1.3F, 1.3F, 1, Interpolation.pow4Out));
                })
            )
        );

        aura.addAction(auraHighlightAction);
    }

    public void removeAuraAction(){
        // Stops future pulses; the fade and scale actions a pulse has already added are separate
        // actions and run to their end.
        aura.removeAction(auraHighlightAction);
    }
}
