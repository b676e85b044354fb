/*
 * Shows the catalogue's game buttons under a title in a window and rebuilds the layout whenever
 * MoreGames reports a change. reconstruct moves the shared GameButton actors into a grid whose
 * width depends on screen orientation.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.utils.Utils;

public class MoreGamesWindow extends AbstractWindow {
    private Label title;

    private Table buttonsTable;

    public MoreGamesWindow(MyGame myGame) {
        super(myGame);

        buttonsTable = new Table();

        title = new Label(myGame.localizationManager.getBundle().get(MyBundle.MORE_GAMES.value), Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont()));
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        // Rebuilds after every setup attempt, so both a finished download and an error update the
        // window.
        myGame.moreGames.addListener(new MoreGames.MoreGamesListener() {
            @Override
            public void onChange() {
                reconstruct();
            }
        });

        hide(true);
    }

    public void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.MORE_GAMES.value));
    }

    @Override
    protected void reconstruct() {
        super.reconstruct();

        requiresReconstruction = false;

        clearChildren();
        buttonsTable.clearChildren();

        // Example: seven games in portrait give rows of 3, 3 and 1, and each full row starts a new
        // one padded 36 above.
        int gamesPerRow = (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) ? 6 : 3;

        int game = 0;
        for(MoreGames.GameButton button : myGame.moreGames.getImageButtons()) {
            buttonsTable.add(button);
            game++;
            if(game == gamesPerRow) {
                buttonsTable.row().padTop(36f);
                game = 0;
            }
        }

        add(title).expandX().prefWidth(getWidth() * TITLE_WIDTH).pad(0,0,80,0);
        row();
        add(buttonsTable);

        // pack sizes the window to the title and grid before it is repositioned.
        pack();
        refreshPosition();

        addCloseButton();
    }
}
