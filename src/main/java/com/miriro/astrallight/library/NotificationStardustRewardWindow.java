/*
 * A popup announces the daily stardust reward. It shows a wrapped title, a message whose {count}
 * token is filled from the daily reward config, a large stardust image centred on the window's top
 * edge, and one close button. The constructor builds every actor, fills the message once and
 * starts the window hidden. reconstruct later lays these out at the window's current size. The
 * message text is rebuilt only through refreshConfig or refreshLocalization, so one of them must
 * be called after the reward amount or the language changes.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.GlobalConstants;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.themes.UiTheme;

public class NotificationStardustRewardWindow extends AbstractWindow {

    private Label title, message;
    private Image topImage;

    TextureRegionDrawable unitPixel;

    private AbstractWindow.AbstractPopUpButton close;

    public NotificationStardustRewardWindow(MyGame p_myGame) {
        super(p_myGame);
        title = new Label(myGame.localizationManager.getBundle().get(MyBundle.DAILY_STARDUST_REWARD_TITLE.value), Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont()));
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        title.setWrap(true);
        message = new Label("", Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);
        // Scaling.fit keeps the stardust image's aspect ratio within whatever size the image actor
        // is given.
        topImage = new Image(new TextureRegionDrawable(myGame.mainAtlas.findRegion(Assets.RegionName.STARDUST_IMAGE_BIG.value)), Scaling.fit);
        topImage.setAlign(Align.center);

        unitPixel = new TextureRegionDrawable(new TextureRegion(atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value)));
        close = new AbstractWindow.AbstractPopUpButton(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value), Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), null, unitPixel, null, null, UiTheme.BUTTON_BG_PURPLE));

        // The listener plays the click sound and hides the window with hide(false), the same path
        // every button in these windows ends on.
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                hide(false);
            }
        });

        // This must run before the window is first shown, because the message label is created
        // with empty text and gets its content only here.
        refreshConfig();

        // The window is built hidden, using true here where the button handlers pass false.
        hide(true);
    }

    /**
     * The message comes from the bundle template with the literal {count} token replaced by the
     * configured reward. For example, a template "You got {count} stardust" and a reward of 50
     * give "You got 50 stardust". A template without the token is shown unchanged.
     */
    public void refreshConfig() {
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.DAILY_STARDUST_REWARD_WINDOW_MESSAGE.value).replace("{count}",  String.valueOf(GlobalConstants.getInstance().dailyRewardConfig.getStardustReward())));
    }

    /**
     * The font is set on the style object and the same object is handed back to setStyle, so each
     * actor takes up the new font before its text is set.
     */
    public void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.DAILY_STARDUST_REWARD_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());

        // The message goes back through refreshConfig because its template comes from the bundle
        // and needs the count substituted again.
        refreshConfig();

        close.getStyle().font = myGame.localizationManager.getSmallFont();
        close.setStyle(close.getStyle());
        close.setText(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value));
    }

    @Override
    protected void reconstruct() {
        super.reconstruct();
        requiresReconstruction = false;
        // clearChildren removes every child, including actors added with addActor. That is why the
        // close button and the top image are added again at the end of each rebuild.
        clearChildren();

        // Top padding of half the image height keeps the title clear of the half of the image that
        // overlaps the window. An image 200 high gives 100 of padding above the title.
        add(title).expandX().prefWidth(getWidth() * TITLE_WIDTH).pad(topImage.getHeight()/2f, 0f, 50f, 0f);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0f, 0f, 70f, 0f);
        row();
        add(getButtonsTableHorizontal(close));

        // pack sizes the window to its rows first, since addTopImage reads getWidth and getHeight
        // and is only correct after this.
        pack();
        refreshPosition();
        addCloseButton();
        addTopImage();
    }

    private void addTopImage() {
        addActor(topImage);
        // The image's centre is placed on the top edge. A window 800 wide and 600 high puts the
        // image centre at (400, 600), so half of it sits above the window.
        topImage.setPosition(getWidth() / 2f, getHeight(), Align.center);
    }
}
