/*
 * Implements a full-screen modal level picker with two panels that slide against each other: a
 * grid of category buttons and a grid of level buttons for one chosen category. Clicking an
 * unlocked category calls transitionToLevelsView, the back button calls
 * transitionToCategoriesView, and clicking a level hides the window and tells the game screen to
 * resume or load that level. The currentView flag and the show/hide X centres computed in
 * refreshOrientation are shared by both transitions and by reconstruct, which re-lays out every
 * child. refreshOrientation must size the window before any layout, and when the window is hidden
 * it only sets requiresReconstruction, so the layout runs on the next display call. Hiding the
 * window also asks the owning PauseMenuWindow to fade its own groups back in.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap.Entry;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.components.CategoryInfo;
import com.miriro.astrallight.customButtons.CategoryButton;
import com.miriro.astrallight.customButtons.CategoryButton.CategoryButtonStyle;
import com.miriro.astrallight.customButtons.ImageTextImageButton;
import com.miriro.astrallight.customButtons.LevelButton;
import com.miriro.astrallight.customButtons.LevelButton.LevelButtonStyle;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.library.PauseMenuWindow.Tab;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.GlobalConstants;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.listeners.RewardedAdEventListener;
import com.miriro.astrallight.utils.services.FirebaseServices.AnalyticsEvents;
import com.miriro.astrallight.utils.services.GoogleAdsServices.RewardType;
import com.miriro.astrallight.utils.themes.UiTheme;

/**
 * Modal window that owns both panels, the two titles, the back and close buttons, a toast, and two
 * child dialogs (unlock confirmation and generic message); only one panel is meant to be visible
 * and touchable at a time.
 */
public class LevelsWindow extends Window {
    private TextureAtlas atlas;
    private MyGame myGame;

    private Label levelsTitle;
    private Label categoriesTitle;
    private ImageButton closeButton;
    private ImageButton backButton;
    private CategoriesView categoriesView;
    private LevelsView levelsView;

    private BasicMessageToast basicMessageToast;

    private UnlockCategoryWindow unlockCategoryWindow;
    private BasicMessageWindow basicMessageWindow;
    private PauseMenuWindow pauseMenuWindow;
    /**
     * True from display until hide; refreshOrientation reads it to choose between laying out now
     * and deferring the layout.
     */
    private boolean isShown;
    /**
     * Set by refreshOrientation while the window is hidden, so display runs reconstruct once
     * before fading in.
     */
    private boolean requiresReconstruction;

    /**
     * Target panel of the latest transition; reconstruct reads it to re-apply that panel's instant
     * layout after a resize.
     */
    private ViewState currentView;
    /**
     * The show X values put a panel's horizontal centre at the window centre. The hide X values
     * push the categories panel one window width to the left and the levels panel one width to the
     * right, so the two slide in opposite directions.
     */
    private float showXCategoryView;
    private float hideXCategoryView;
    private float showXLevelsView;
    private float hideXLevelsView;

    /**
     * Created in the CategoriesView constructor and passed to the ads service on each "get more
     * stardust" click; its callbacks credit stardust and show toasts.
     */
    private RewardedAdEventListener rewardedAdEventListener;
    
    /**
     * atlas and myGame are assigned before the inner views are built, because the CategoriesView
     * and LevelsView constructors read both fields. The titles, buttons, dialogs and toast also
     * exist before the views, whose listeners use them.
     */
    public LevelsWindow(MyGame myGame, PauseMenuWindow pauseMenuWindow) {
        // The window background is the one-pixel region from the default atlas, drawn by the
        // style; the title string is empty because the panels draw their own titles.
        super("", Utils.getLevelsWindowStyle(myGame.localizationManager.getMediumFont(),
                new TextureRegionDrawable(myGame.assets.manager.get(Assets.DEFAULT_ATLAS).findRegion(Assets.RegionName.UNIT_PIXEL.value))));
        this.atlas = myGame.mainAtlas;
        this.myGame = myGame;
        this.pauseMenuWindow = pauseMenuWindow;
        // Modal so that touches do not reach the pause menu behind the picker.
        setModal(true);
        setMovable(false);
        setResizable(false);
        setOrigin(Align.center);
        align(Align.center);

        initTitles();
        initButtons();
        initWindows();
        initToast();
        
        categoriesView = new CategoriesView();
        levelsView = new LevelsView();
        
        // Children draw in the order they are added here, after the two dialogs added in
        // initWindows; the toast is added last so it draws above the panels and buttons.
        addActor(categoriesTitle);
        addActor(levelsTitle);
        addActor(categoriesView);
        addActor(levelsView);
        addActor(backButton);
        addActor(closeButton);
        addActor(basicMessageToast);

        // Starts hidden and untouchable with no fade; this also calls
        // pauseMenuWindow.fadeInGroups(false), as every hide does.
        hide(true);
    }

    private void initTitles() {
        // The text is replaced with the category name on each transitionToLevelsView. Wrapping is
        // on because the width is fixed at 70% of the window in refreshTitlesPositions, so long
        // names grow the label's height instead of its width.
        levelsTitle = new Label("Placeholder", Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont()));
        levelsTitle.setTouchable(Touchable.disabled);
        levelsTitle.setAlignment(Align.center);
        levelsTitle.setWrap(true);
        
        categoriesTitle = new Label(myGame.localizationManager.getBundle()
                .get(MyBundle.LEVELS_WINDOW_CATEGORY_TITLE.value), Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont()));
        categoriesTitle.setTouchable(Touchable.disabled);
        categoriesTitle.setAlignment(Align.center);
    }

    private void initButtons() {
        backButton = new ImageButton(Utils.getDefaultImageButtonStyle(
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_BACK.value)), UiTheme.OPACITY_50));
        // Fixed 200x200 touch area; reconstruct places it in the top-left corner of the safe area.
        backButton.setSize(200, 200);
        backButton.align(Align.center);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Returns to the category grid and scrolls it to the category that was opened
                // last, as stored by setSelectedCategoryInfo.
                transitionToCategoriesView(categoriesView.getSelectedCategory(), false);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Hover sound is desktop only; scene2d reports pointer -1 for enter events caused
                // by plain mouse movement, so touch and drag entries stay silent.
                if (Gdx.app.getType() == ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        closeButton = new ImageButton(Utils.getDefaultImageButtonStyle(
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_CLOSE.value)), UiTheme.OPACITY_50));
        closeButton.setSize(200, 200);
        closeButton.align(Align.center);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Animated hide: a 0.3s fade, then the window is set invisible.
                hide(false);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
    }
    
    /**
     * Both dialogs are children of this window, so they inherit its visibility and alpha and are
     * hidden instantly on each display.
     */
    private void initWindows() {
        unlockCategoryWindow = new UnlockCategoryWindow(myGame);
        addActor(unlockCategoryWindow);

        basicMessageWindow = new BasicMessageWindow(myGame);
        addActor(basicMessageWindow);
    }
    
    private void initToast() {
        basicMessageToast = new BasicMessageToast(myGame);
    }
    
    /**
     * Opens the levels panel for a category and scrolls it to startLevel. The category of the
     * level now loaded in the game screen is flagged on the category grid, and the chosen category
     * is stored for the back button. The title text is set before refreshTitlesPositions because
     * the wrapped height depends on the text.
     */
    public void transitionToLevelsView(CategoryInfo categoryInfo, String startLevel, boolean isInstant) {
        this.currentView = ViewState.LEVELS;
        categoriesView.setPlayingCategoryInfo(myGame.gameScreen.getLevelController().getLevelInfo().getCategoryInfo());
        categoriesView.setSelectedCategoryInfo(categoryInfo);
        categoriesView.onHide();
        // onShow lazily builds this category's buttons, refreshes their solved and selected state,
        // and lays out the grid before the slide starts.
        levelsView.onShow(categoryInfo, startLevel);
        levelsTitle.setText(categoryInfo.getLocalizedName(myGame.localizationManager.getBundle().getLocale()));
        refreshTitlesPositions();
        setLevelsView(isInstant);
    }

    /**
     * Applies the levels layout either at once or as a 0.8s slide. Pending transition actions are
     * cleared first so repeated taps never stack two slides. Both panels and the close button lose
     * input until the new state takes effect.
     */
    private void setLevelsView(boolean isInstant) {
        clearTransitionActions();
        
        categoriesView.setTouchable(Touchable.disabled);
        levelsView.setTouchable(Touchable.disabled);
        closeButton.setTouchable(Touchable.disabled);
        boolean isLandscapeView = MyGame.currentOrientation == DeviceOrientation.LANDSCAPE;

        // Instant branch: every alpha, visibility and position is set to its end state directly;
        // reconstruct uses this after a resize.
        if (isInstant) {
            closeButton.getColor().a = 0;
            closeButton.setVisible(false);
            
            backButton.getColor().a = 1;
            backButton.setVisible(true);
            backButton.setTouchable(Touchable.enabled);
            
            categoriesTitle.getColor().a = 0;
            categoriesTitle.setVisible(false);
         
            levelsTitle.getColor().a = 1;
            levelsTitle.setVisible(true);
            
            // Panels are placed by bottom centre. Their y is the bottom inset plus a third of the
            // gap between the title's bottom and the panel height. Example with insets 0: title
            // bottom 1800 and panel height 0.92*1800 = 1656 give y = 144/3 = 48, leaving 96 px
            // between panel top and title.
            categoriesView.setPosition(hideXCategoryView, myGame.applicationServices.getSafeInsetBottom() + (categoriesTitle.getY() - categoriesView.getHeight()) * 0.33333334f, Align.bottom);
            categoriesView.getColor().a = 0;
            categoriesView.setVisible(false);

            levelsView.setPosition(showXLevelsView, myGame.applicationServices.getSafeInsetBottom() + (levelsTitle.getY() - levelsView.getHeight()) * 0.33333334f, Align.bottom);
            levelsView.getColor().a = 1;
            levelsView.setVisible(true);
            levelsView.setTouchable(Touchable.enabled);
        } else {
            // This sequence only schedules timing. It starts the 0.2s fade-outs of the close
            // button and categories title, then after 0.1s makes the back button and levels title
            // visible and fades them in. It runs alongside the parallel move and fade added next.
            categoriesView.addAction(Actions.sequence(
                    Actions.run(() -> {
                        closeButton.addAction(Actions.sequence(Actions.fadeOut(.2f, Interpolation.fade), Actions.visible(false)));
                        categoriesTitle.addAction(Actions.sequence(Actions.fadeOut(.2f, Interpolation.fade), Actions.visible(false)));
                    }),
                    Actions.delay(.1f),
                    Actions.run(() -> {
                        backButton.setVisible(true);
                        // The levels panel takes input here at 0.1s, before its own 0.4s fade-in
                        // ends, where it is enabled again.
                        levelsView.setTouchable(Touchable.enabled);
                        backButton.addAction(Actions.fadeIn(.2f, Interpolation.fade));
                        levelsTitle.setVisible(true);
                        levelsTitle.addAction(Actions.fadeIn(.2f, Interpolation.fade));
                    })));
            // Slides the category grid off to the left over 0.8s with a pow3Out ease. It fades out
            // in the first 0.4s and is then set invisible, so it cannot be hit while off-screen.
            categoriesView.addAction(Actions.parallel(
                    Actions.moveToAligned(hideXCategoryView,
                            myGame.applicationServices.getSafeInsetBottom() + (categoriesTitle.getY() - categoriesView.getHeight()) * 0.33333334f, Align.bottom,
                            isLandscapeView ? .8f : .8f, Interpolation.pow3Out),
                    Actions.sequence(Actions.fadeOut(.4f, Interpolation.fade), Actions.visible(false))));
            // The levels grid slides in from the right. It is made visible before fading in,
            // otherwise the fade would run on an invisible actor.
            levelsView.addAction(Actions.parallel(
                    Actions.moveToAligned(showXLevelsView,
                            myGame.applicationServices.getSafeInsetBottom() + (levelsTitle.getY() - levelsView.getHeight()) * 0.33333334f, Align.bottom,
                            isLandscapeView ? .8f : .8f, Interpolation.pow3Out),
                    Actions.sequence(Actions.visible(true), Actions.fadeIn(.4f, Interpolation.fade), Actions.touchable(Touchable.enabled))));
        }
    }
    
    /**
     * Returns to the category grid; onShow rebuilds it and scrolls to categoryInfo when that is
     * not null. levelsView.onHide has no body, so setCategoriesView alone hides the levels panel.
     */
    public void transitionToCategoriesView(CategoryInfo categoryInfo, boolean isInstant) {
        this.currentView = ViewState.CATEGORIES;
        categoriesView.onShow(categoryInfo);
        levelsView.onHide();
        setCategoriesView(isInstant);
    }

    /**
     * Mirror of setLevelsView with a pow4Out ease. The close button regains input in the instant
     * branch or 0.1s into the animation, and the category grid regains input when its fade-in
     * ends.
     */
    private void setCategoriesView(boolean isInstant) {
        clearTransitionActions();
        
        categoriesView.setTouchable(Touchable.disabled);
        levelsView.setTouchable(Touchable.disabled);
        boolean isLandscapeView = MyGame.currentOrientation == DeviceOrientation.LANDSCAPE;
       
        if (isInstant) {
            closeButton.getColor().a = 1;
            closeButton.setVisible(true);
            closeButton.setTouchable(Touchable.enabled);
            backButton.getColor().a = 0;
            backButton.setVisible(false);
            
            categoriesTitle.getColor().a = 1;
            categoriesTitle.setVisible(true);
            levelsTitle.getColor().a = 0;
            levelsTitle.setVisible(false);
            
            categoriesView.setPosition(showXCategoryView, myGame.applicationServices.getSafeInsetBottom() + (categoriesTitle.getY() - categoriesView.getHeight()) * 0.33333334f, Align.bottom);
            categoriesView.getColor().a = 1;
            categoriesView.setVisible(true);
            categoriesView.setTouchable(Touchable.enabled);

            levelsView.setPosition(hideXLevelsView, myGame.applicationServices.getSafeInsetBottom() + (levelsTitle.getY() - levelsView.getHeight()) * 0.33333334f, Align.bottom);
            levelsView.getColor().a = 0;
            levelsView.setVisible(false);
        } else {
            // Fades out the back button and levels title at once; after 0.1s shows the close
            // button and categories title and fades them in over 0.2s.
            categoriesView.addAction(Actions.sequence(
                    Actions.run(() -> {
                        backButton.addAction(Actions.sequence(Actions.fadeOut(.2f, Interpolation.fade), Actions.visible(false)));
                        levelsTitle.addAction(Actions.sequence(Actions.fadeOut(.2f, Interpolation.fade), Actions.visible(false)));
                    }),
                    Actions.delay(.1f),
                    Actions.run(() -> {
                        closeButton.setVisible(true);
                        closeButton.setTouchable(Touchable.enabled);
                        closeButton.addAction(Actions.fadeIn(.2f, Interpolation.fade));
                        categoriesTitle.setVisible(true);
                        categoriesTitle.addAction(Actions.fadeIn(.2f, Interpolation.fade));
                    })));
            // The category grid slides back from the left to the centre while the levels grid
            // slides off to the right and is set invisible once faded.
            categoriesView.addAction(Actions.parallel(
                    Actions.moveToAligned(showXCategoryView, 
                            myGame.applicationServices.getSafeInsetBottom() + (categoriesTitle.getY() - categoriesView.getHeight()) * 0.33333334f, Align.bottom,
                            isLandscapeView ? .8f : .8f, Interpolation.pow4Out),
                    Actions.sequence(Actions.visible(true), Actions.fadeIn(.4f, Interpolation.fade), Actions.touchable(Touchable.enabled))));
            levelsView.addAction(Actions.parallel(
                    Actions.moveToAligned(hideXLevelsView, 
                            myGame.applicationServices.getSafeInsetBottom() + (levelsTitle.getY() - levelsView.getHeight()) * 0.33333334f, Align.bottom, 
                            isLandscapeView ? .8f : .8f, Interpolation.pow4Out),
                    Actions.sequence(Actions.fadeOut(.4f, Interpolation.fade), Actions.visible(false))));
        }
    }
    
    /**
     * Grants the one-time bonus for finishing a category. The bonus is the per-level reward times
     * the level count, rounded down by integer division to a multiple of the configured step.
     * Example: 7 per level and 23 levels give 161, and with a step of 50 that becomes 161/50*50 =
     * 150. The step must be non-zero, since integer division by zero throws.
     */
    public void showCategoryCompleteWindow(CategoryInfo categoryInfo) {
        int starterReward = (GlobalConstants.getInstance().categoriesConfig.getRewardPerLevel() * categoryInfo.getLevelCount()
                / GlobalConstants.getInstance().categoriesConfig.getRewardPerLevelFloorToNearest()) *
                GlobalConstants.getInstance().categoriesConfig.getRewardPerLevelFloorToNearest();
        basicMessageWindow.setTitle(myGame.localizationManager.getBundle().get(MyBundle.CONGRATULATIONS.value));
        // Fills the {categoryName} and {starterReward} placeholders of the localized message with
        // the locale's category name and the computed bonus.
        basicMessageWindow.setMessage(
                myGame.localizationManager.getBundle().get(MyBundle.CATEGORY_COMPLETE_MESSAGE_STARTER.value).replace("{categoryName}",
                        categoryInfo.getLocalizedName(myGame.localizationManager.getBundle().getLocale()))
                        .replace("{starterReward}", String.valueOf(starterReward)));

        // The balance is credited before the refreshes below, so the label and the affordability
        // shown on category buttons already include the bonus.
        myGame.preferences.setCurrencyBalance(myGame.preferences.getCurrencyBalance() + starterReward);
        categoriesView.refreshStardustBalanceLabel();
        categoriesView.refreshButtonsState();
        basicMessageWindow.display();

        // Records the message as shown for this category id and persists the map.
        myGame.preferences.getCategoriesCompleteMessageDisplayedArrayMap().put(categoryInfo.getId(), true);
        myGame.preferences.saveCategoryFinishedMessageDisplayedMap(true, true);
    }
    
    /**
     * Cancels any running fade, move or delayed step on the six actors that transitions animate,
     * so a new transition starts from their current alpha and position. Other actions on
     * CategoriesView, such as the unlock and store delays, are cleared too.
     */
    private void clearTransitionActions() {
        categoriesView.clearActions();
        levelsView.clearActions();
        closeButton.clearActions();
        backButton.clearActions();
        levelsTitle.clearActions();
        categoriesTitle.clearActions();
    }
    
    /**
     * Brings the window above its siblings on every call, but only runs the fade-in when it is not
     * already shown, so repeat calls do not restart the animation.
     */
    public void display() {
        toFront();
        if (!isShown) {
            isShown = true;
            // Applies any layout deferred by refreshOrientation before the window becomes visible.
            if (requiresReconstruction) {
                reconstruct();
            }
            // Closes both child dialogs instantly so a reopened picker never shows a dialog left
            // open from an earlier session.
            unlockCategoryWindow.hide(true);
            basicMessageWindow.hide(true);
            clearActions();
            setVisible(true);
            // Alpha is reset to 0 so the 0.3s fade-in always starts from fully transparent, even
            // if a hide fade was cut short.
            getColor().a = 0f;
            setTouchable(Touchable.enabled);
            addAction(Actions.sequence(Actions.fadeIn(.3f, Interpolation.fade)));
        }
    }

    /**
     * Back key handling closes the topmost layer: the unlock dialog first, then the message
     * dialog, and only when neither is shown, the whole window.
     */
    public void backAction() {
        if (unlockCategoryWindow.isShown()) {
            unlockCategoryWindow.hide(false);
        } else if (basicMessageWindow.isShown()) {
            basicMessageWindow.hide(false);
        } else {
            hide(false);
        }
    }

    /**
     * isShown is cleared at once, even during an animated fade, so a resize during the fade defers
     * its layout to the next display. clearActions stops a fade-in still in progress. Input is
     * disabled before the fade so no click lands while the window disappears.
     */
    public void hide(boolean isInstant) {
        isShown = false;
        clearActions();
        setTouchable(Touchable.disabled);
        pauseMenuWindow.fadeInGroups(false);
        if (isInstant) {
            setVisible(false);
        } else {
            addAction(Actions.sequence(Actions.fadeOut(.3f, Interpolation.fade), Actions.visible(false)));
        }
    }
    
    /**
     * Places both titles at the same spot: centred, 70% of the window wide, with the top edge at
     * 95% of the safe height above the bottom inset. Example: height 1920 and zero insets put the
     * top at 1824. The width is set before reading prefHeight so wrapping is measured at that
     * width.
     */
    private void refreshTitlesPositions() {
        float safeHeight = getHeight() - myGame.applicationServices.getSafeInsetTop() - myGame.applicationServices.getSafeInsetBottom();
        float safeWidth = getWidth() - myGame.applicationServices.getSafeInsetLeft() - myGame.applicationServices.getSafeInsetRight();
        levelsTitle.setWidth(getWidth() * 0.7f);
        levelsTitle.setHeight(levelsTitle.getPrefHeight());
        levelsTitle.setPosition(getWidth() / 2, myGame.applicationServices.getSafeInsetBottom() + safeHeight * 0.95f, Align.top);

        categoriesTitle.setWidth(getWidth() * 0.7f);
        categoriesTitle.setHeight(categoriesTitle.getPrefHeight());
        categoriesTitle.setPosition(getWidth() / 2, myGame.applicationServices.getSafeInsetBottom() + safeHeight * 0.95f, Align.top);
    }

    /**
     * Full layout pass for the current size and insets. Titles come first because each panel's
     * height is 92% of the space between the bottom inset and its title's bottom; for example, a
     * title bottom of 1750 with zero insets gives panels 1610 tall. Panels are sized before the
     * instant view setter positions them, because their y depends on their height.
     */
    void reconstruct() {
        requiresReconstruction = false;
        
        refreshTitlesPositions();
        
        // Close and back buttons share the top-left corner, 25 px inside the safe insets; the view
        // setters keep only one of them visible.
        closeButton.setPosition(myGame.applicationServices.getSafeInsetLeft() + 25,
                getHeight() - myGame.applicationServices.getSafeInsetTop() - 25, Align.topLeft);
        backButton.setPosition(myGame.applicationServices.getSafeInsetLeft() + 25,
                getHeight() - myGame.applicationServices.getSafeInsetTop() - 25, Align.topLeft);
        
        // The toast ends its move at the horizontal centre, a third of the way up the window.
        basicMessageToast.setEndPos(getWidth() / 2, getHeight() * 0.33f);
        basicMessageToast.refreshPosition();
        
        float safeHeight = getHeight() - myGame.applicationServices.getSafeInsetTop() - myGame.applicationServices.getSafeInsetBottom();
        float safeWidth = getWidth() - myGame.applicationServices.getSafeInsetLeft() - myGame.applicationServices.getSafeInsetRight();
        categoriesView.setSize(safeWidth, (categoriesTitle.getY(Align.bottom) - myGame.applicationServices.getSafeInsetBottom()) * 0.92f);
        levelsView.setSize(safeWidth, (levelsTitle.getY(Align.bottom) - myGame.applicationServices.getSafeInsetBottom()) * 0.92f);

        // Any value other than CATEGORIES, including a view that was never set, takes the levels
        // layout.
        if (currentView == ViewState.CATEGORIES) {
            setCategoriesView(true);
        } else {
            setLevelsView(true);
        }

        // The panels re-grid their buttons for the new size only after they have been resized and
        // positioned.
        categoriesView.reconstruct();
        levelsView.reconstruct();
        unlockCategoryWindow.refreshOrientation();
        basicMessageWindow.refreshOrientation();
    }
    
    /**
     * Fonts are swapped on the existing style objects and setStyle is called again so each label
     * recomputes its layout. levelsTitle keeps its text, which transitionToLevelsView sets from
     * the category name.
     */
    public void refreshLocalization() {
        categoriesTitle.getStyle().font = myGame.localizationManager.getMediumFont();
        categoriesTitle.setStyle(categoriesTitle.getStyle());
        categoriesTitle.setText(myGame.localizationManager.getBundle().get(MyBundle.LEVELS_WINDOW_CATEGORY_TITLE.value));
        levelsTitle.getStyle().font = myGame.localizationManager.getMediumFont();
        levelsTitle.setStyle(levelsTitle.getStyle());
        basicMessageToast.getStyle().font = myGame.localizationManager.getSmallFont();
        basicMessageToast.setStyle(basicMessageToast.getStyle());

        basicMessageWindow.refreshLocalization();
        unlockCategoryWindow.refreshLocalization();
        categoriesView.refreshLocalization();
        levelsView.refreshLocalization();
    }

    /**
     * Resizes to the UI viewport's world size and recomputes the slide targets. Example: width
     * 1080 gives both show centres 540, the categories hide centre -540 and the levels hide centre
     * 1620.
     */
    public void refreshOrientation() {
        setSize(myGame.viewportUi.getWorldWidth(), myGame.viewportUi.getWorldHeight());
        showXCategoryView = (getWidth() / 2);
        showXLevelsView = (getWidth() / 2);
        hideXCategoryView = (getWidth() / 2) - getWidth();
        hideXLevelsView = (getWidth() / 2) + getWidth();

        // A visible window re-lays out now; a hidden one waits for display, which avoids laying
        // out off-screen actors twice.
        if (isShown) {
            reconstruct();
        } else {
            requiresReconstruction = true;
        }
    }
    
    /**
     * Forwards config changes to the panels; the null checks skip a panel that has not been built
     * yet.
     */
    public void refreshConfig() {
        if (categoriesView != null) {
            categoriesView.refreshConfig();
        }
        
        if (levelsView != null) {
            levelsView.refreshConfig();
        }
    }
    
    public boolean isShown() {
        return isShown;
    }

    /**
     * Level grid for a single category, shown in a vertically scrolling pane above a "solved /
     * total" label. Buttons are created once per category and kept in levelButtons, so revisiting
     * a category reuses the same buttons.
     */
    class LevelsView extends Group {
        private TextureRegionDrawable buttonBg;
        private Sprite vertex;
        private Sprite edge;
        /**
         * Keyed by category id; each array holds that category's buttons in level order, starting
         * at level 1.
         */
        private ArrayMap<String, Array<LevelButton>> levelButtons;
        private LevelButtonStyle levelButtonStyle;
        private Table levelButtonsTable;
        private Label levelCompleteFraction;
        /**
         * Category whose buttons are laid out now; null until the first onShow, and reconstruct
         * returns early while it is null.
         */
        private CategoryInfo currentCategory;

        private ScrollPane scrollPane;

        public LevelsView() {
            // No transform matrix is applied to the children, which is cheaper to draw but means
            // the group cannot be scaled or rotated.
            setTransform(false);
            initLabels();
            init();
        }

        private void initLabels() {
            levelCompleteFraction = new Label("", Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
            levelCompleteFraction.setTouchable(Touchable.disabled);
            levelCompleteFraction.setAlignment(Align.center);
        }

        private void init() {
            buttonBg = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.LEVEL_BUTTON_BG.value));
            vertex = new Sprite(new TextureRegion(atlas.findRegion(Assets.RegionName.LEVEL_SELECTOR_VERTEX.value)));
            edge = new Sprite(new TextureRegion(atlas.findRegion(Assets.RegionName.LEVEL_SELECTOR_EDGE.value)));

            levelButtons = new ArrayMap<>();

            levelButtonStyle = new LevelButtonStyle();
            // One style object is shared by every level button, so font changes made in
            // refreshLocalization reach all of them at once.
            levelButtonStyle.backgroundStyle = Utils.getDefaultButtonStyle(buttonBg, null);
            levelButtonStyle.labelStyle = Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont());
            levelButtonStyle.labelStyleWithBg = Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont(),
                    new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.SELECTED_LEVEL.value)));
            levelButtonStyle.upColorSolved = UiTheme.LEVEL_BUTTON_BG_SOLVED;
            levelButtonStyle.downColorSolved = UiTheme.getColorWithEffects(UiTheme.LEVEL_BUTTON_BG_SOLVED, UiTheme.OPACITY_DOWN);
            levelButtonStyle.overColorSolved = UiTheme.getColorWithEffects(UiTheme.LEVEL_BUTTON_BG_SOLVED, UiTheme.OPACITY_HOVER);
            levelButtonStyle.upColorUnsolved = UiTheme.LEVEL_BUTTON_BG_UNSOLVED;
            levelButtonStyle.downColorUnsolved = UiTheme.getColorWithEffects(UiTheme.LEVEL_BUTTON_BG_UNSOLVED, UiTheme.OPACITY_DOWN);
            levelButtonStyle.overColorUnsolved = UiTheme.getColorWithEffects(UiTheme.LEVEL_BUTTON_BG_UNSOLVED, UiTheme.OPACITY_HOVER);
            levelButtonStyle.questionMark =
                    new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.LEVEL_QUESTION_MARK.value));
            levelButtonStyle.selectedLevel =
                    new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.RESUME_IMAGE.value));

            levelButtonsTable = new Table();
            scrollPane = new ScrollPane(levelButtonsTable,
                    Utils.getDefaultScrollPaneStyle(new TextureRegionDrawable(new TextureRegion(myGame.assets.scrollBarKnob))));
            // Allows a 50 px overscroll with spring-back speeds between 50 and 200. Horizontal
            // scrolling is disabled, and vertical scrolling is forced even when the grid fits, so
            // the pane always reacts to drags.
            scrollPane.setupOverscroll(50, 50, 200);
            scrollPane.setFlingTime(.7f);
            scrollPane.setFadeScrollBars(true);
            scrollPane.setSmoothScrolling(true);
            scrollPane.setScrollingDisabled(true, false);
            scrollPane.setForceScroll(false, true);
        }
        
        /**
         * Builds and caches buttons 1..levelCount for a category, passing each index as a string.
         * On click the window is hidden, and the game resumes if the button is the level being
         * played; otherwise that level is loaded by category id and filename.
         */
        private void initLevelButtons(CategoryInfo category) {
            levelButtons.put(category.getId(), new Array<>());

            for (int i = 1; i <= category.getLevelCount(); i++) {
                LevelButton levelButton = new LevelButton(myGame, category.getId(), String.valueOf(i), vertex, edge,
                        levelButtonStyle);
                levelButtons.get(category.getId()).add(levelButton);
                levelButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        myGame.assets.playSound(Assets.SOUND_CLICK);

                        LevelButton button = (LevelButton) event.getListenerActor();
                        hide(false);
                        if (button.isSelected()) {
                            myGame.gameScreen.resumeGameplay();
                        } else {
                            myGame.gameScreen.resumeGameplayAndLoadLevel(button.getLevelInfo().getCategoryInfo().getId(),
                                    button.getLevelInfo().getLevelFilename());
                        }
                    }

                    @Override
                    public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                        if (Gdx.app.getType() == ApplicationType.Desktop && pointer == -1) {
                            myGame.assets.playSound(Assets.SOUND_HOVER);
                        }
                    }
                });
            }
        }

        private void setScrollPaneToLevel(String levelFilename) {
            // Guards against use before the scroll pane or buttons exist and against an empty
            // category.
            if (scrollPane == null || levelButtons == null || levelButtons.get(currentCategory.getId()).size == 0) {
                System.out.println("Error, missing initialization");
                return;
            }

            LevelButton buttonToSet = null;
            for (LevelButton button : levelButtons.get(currentCategory.getId())) {
                if (button.getLevelInfo().getLevelFilename().equals(levelFilename)) {
                    buttonToSet = button;
                    break;
                }
            }

            // The scroll amount is measured from the top of the content, so prefHeight minus the
            // button's top edge brings that button's top to the top of the viewport. Example:
            // content 3000 tall and button top at 2400 give scrollY 600. Smooth scrolling is
            // turned off and act(0) applied so the pane jumps at once, then smooth scrolling is
            // turned back on.
            scrollPane.setSmoothScrolling(false);
            scrollPane.setScrollY(scrollPane.getPrefHeight() - buttonToSet.getY(Align.top));
            act(0);
            scrollPane.setSmoothScrolling(true);
        }

        /**
         * Inverse of setScrollPaneToLevel: returns the filename of the button whose top-based
         * offset is nearest the current scrollY, the row at the top of the viewport. Example: with
         * scrollY 620 and offsets 600 and 860, the first button wins. It expects the category to
         * have at least one button.
         */
        private String getScrollPaneButtonFilename() {
            float scrollPaneY = scrollPane.getScrollY();

            LevelButton selectedButton = null;
            float distanceFromCurrentScroll = Float.MAX_VALUE;
            for (LevelButton button : levelButtons.get(currentCategory.getId())) {
                float buttonDistanceFromCurrentScroll = Math.abs(scrollPane.getPrefHeight() - button.getY(Align.top) - scrollPane.getScrollY());
                if (buttonDistanceFromCurrentScroll < distanceFromCurrentScroll) {
                    selectedButton = button;
                    distanceFromCurrentScroll = buttonDistanceFromCurrentScroll;
                }
            }

            return selectedButton.getLevelInfo().getLevelFilename();
        }

        /**
         * Each button's selection is cleared before it is recomputed. A button is selected only
         * when both its level filename and its category id match the level loaded in the game
         * screen, since filenames alone may repeat across categories.
         */
        private void refreshButtonsState() {
            for (LevelButton button : levelButtons.get(currentCategory.getId())) {
                button.setSelected(false);
                // The stored state is looked up by level id; the button decides how to show a
                // level without stored progress.
                button.refreshLevelState(myGame.preferences.getPlayerLevelStatesMap().get(button.getLevelInfo().getId()));
                boolean isSelected =
                        myGame.gameScreen.getLevelController().getLevelInfo().getLevelFilename().equals(
                                button.getLevelInfo().getLevelFilename()) &&
                                myGame.gameScreen.getLevelController().getLevelInfo().getCategoryInfo().getId().equals(
                                        button.getLevelInfo().getCategoryInfo().getId());
                button.setSelected(isSelected);
            }
        }

        /**
         * Shows solved count over total, e.g. "12 / 30"; pack resizes the label to fit the new
         * text before reconstruct positions it.
         */
        private void refreshLabels() {
            levelCompleteFraction.setText(Utils.getCategoryLevelCompleteCount(currentCategory.getId(), myGame.preferences.getPlayerLevelStatesMap())
                    + " / " + currentCategory.getLevelCount());
            levelCompleteFraction.pack();
        }

        public void refreshLocalization() {
            levelCompleteFraction.getStyle().font = myGame.localizationManager.getSmallFont();
            levelCompleteFraction.setStyle(levelCompleteFraction.getStyle());
            // The level-button label styles are shared objects, so changing their font here
            // updates every cached button before each one refreshes itself.
            levelButtonStyle.labelStyle.font = myGame.localizationManager.getSmallFont();
            levelButtonStyle.labelStyleWithBg.font = myGame.localizationManager.getSmallFont();
            
            for (Entry<String, Array<LevelButton>> entry : levelButtons.entries()) {
                for (LevelButton button : entry.value) {
                    button.refreshLocalization();
                }
            }
        }

        /**
         * Rebuilds the grid for the current size while keeping the same row at the top. Columns
         * are 85% of the width divided by the button width plus 60 px of padding, truncated.
         * Example: width 1080 gives 918 / (200 + 60) = 3 columns; landscape always uses 4.
         */
        public void reconstruct() {
            if (currentCategory == null) {
                return;
            }
            String bottomButtonFilename = getScrollPaneButtonFilename();
            // All children are removed and added back after layout, so the pane and label end up
            // as the only children.
            clearChildren();

            Array<LevelButton> buttons = levelButtons.get(currentCategory.getId());

            int buttonsPerRow = (int) ((getWidth() * 0.85f) / (buttons.first().getWidth() + 2 * 30));

            if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE)
                buttonsPerRow = 4;

            levelButtonsTable.clearChildren();
            levelButtonsTable.pad(0);

            for (int i = 0; i < buttons.size; i++) {
                levelButtonsTable.add(buttons.get(i)).size(buttons.first().getWidth(), buttons.first().getHeight()).pad(30);

                // A row break follows every buttonsPerRow-th button: with 3 columns, after indices
                // 2, 5, 8 and so on.
                if (i % buttonsPerRow == buttonsPerRow - 1) {
                    levelButtonsTable.row();
                }
            }

            // Equal side padding centres the grid inside 85% of the width. Example: 918 - 3*260 =
            // 138, giving 69 px on each side.
            float paddingLeftAndRight = (getWidth() * .85f - levelButtonsTable.getPrefWidth()) / 2;
            levelButtonsTable.padLeft(paddingLeftAndRight).padRight(paddingLeftAndRight);
            levelButtonsTable.pack();
            scrollPane.pack();

            // The completion label sits 20 px above the panel's bottom; the scroll pane starts 5%
            // of the panel height above the label's top and fills the rest of the height.
            levelCompleteFraction.setPosition(getWidth() / 2, 20, Align.bottom);
            scrollPane.setHeight(getHeight() - (levelCompleteFraction.getY(Align.top) + getHeight() * .05f));

            scrollPane.setX((getWidth() - levelButtonsTable.getWidth()) / 2, Align.left);
            scrollPane.setY(levelCompleteFraction.getY(Align.top) + getHeight() * .05f, Align.bottom);
            scrollPane.layout();

            addActor(levelCompleteFraction);
            addActor(scrollPane);

            // Restores the row remembered before re-layout; onShow then moves to its own start
            // level.
            setScrollPaneToLevel(bottomButtonFilename);

        }

        /**
         * State is refreshed before reconstruct so the layout measures up-to-date labels. The
         * final scroll to startLevel overrides the position that reconstruct restored.
         */
        public void onShow(CategoryInfo category, String startLevel) {
            currentCategory = category;
            if (levelButtons.get(currentCategory.getId()) == null) {
                initLevelButtons(currentCategory);
            }
            refreshLabels();
            refreshButtonsState();

            reconstruct();
            // Shows the scrollbars briefly as a cue that the grid scrolls; they fade out again
            // because fade scrollbars is on.
            scrollPane.setScrollbarsVisible(true);
            setScrollPaneToLevel(startLevel);
        }

        /**
         * Called by transitionToCategoriesView; with no body, the outer window's fade and slide do
         * all the hiding.
         */
        public void onHide() {

        }
        
        /**
         * Called from the outer refreshConfig; has no body, so config changes do not affect the
         * level grid.
         */
        public void refreshConfig() {
            
        }
    }

    /**
     * Category grid with the stardust balance above it and, while any category is still locked, a
     * bottom row holding an "unlock all" store link and a rewarded-ad button. Clicking a category
     * opens it, offers a stardust purchase through the unlock dialog, or shows a "not enough
     * stardust" toast.
     */
    class CategoriesView extends Group {
        /**
         * Added to the panel only while some category is still locked; reconstructWithoutSnap adds
         * or removes it on each layout.
         */
        private Table bottomButtons = new Table();
        private ImageTextButton stardustBalance;
        private ImageTextImageButton getMoreStardustButton;
        private ImageTextButton unlockAllCategoriesButton;
        private Array<CategoryButton> categoryButtons;
        private Table categoryButtonsTable;
        private ScrollPane scrollPane;
        /**
         * Category opened last, read by the back button to scroll the grid back to it.
         */
        private CategoryInfo selectedCategoryInfo;

        public CategoriesView() {
            setTransform(false);
            
            TextureRegionDrawable stardustImage = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.STARDUST_IMAGE.value));
            TextureRegionDrawable unitPixelDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value));
            TextureRegionDrawable watchAdsImage = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.WATCH_AD_ICON.value));
            TextureRegionDrawable storeImage = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.STORE_IMAGE.value));
            
            // A button used only as an icon-plus-number display; it takes no input.
            stardustBalance =
                    new ImageTextButton("", Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), stardustImage, 
                    		UiTheme.OPACITY_80, UiTheme.OPACITY_80));
            stardustBalance.setTouchable(Touchable.disabled);
            stardustBalance.getLabel().setAlignment(Align.center);
            stardustBalance.getLabelCell().padLeft(30);
            stardustBalance.getImageCell().size(80);
            stardustBalance.align(Align.left);
            stardustBalance.pack();
            
            // Label between a watch-ad icon on the left and a stardust icon on the right. Its
            // label and images ignore touches so hits fall through to the button and its click
            // listener.
            getMoreStardustButton = new ImageTextImageButton("", Utils.getDefaultImageTextImageButtonStyle(
                    myGame.localizationManager.getSmallFont(), unitPixelDrawable, watchAdsImage, stardustImage, UiTheme.BUTTON_BG_PURPLE, null));
            getMoreStardustButton.getLabel().setFontScale(.9f);
            getMoreStardustButton.getLabel().setAlignment(Align.right);
            getMoreStardustButton.getLeftImageCell().size(100, 75);
            getMoreStardustButton.getLeftImageCell().padLeft(30);
            getMoreStardustButton.getLeftImage().setAlign(Align.left);
            getMoreStardustButton.getRightImageCell().height(80);
            getMoreStardustButton.getRightImageCell().padRight(30).padLeft(20);
            getMoreStardustButton.align(Align.left);
            getMoreStardustButton.getRightImage().setTouchable(Touchable.disabled);
            getMoreStardustButton.getLeftImage().setTouchable(Touchable.disabled);
            getMoreStardustButton.getLabel().setTouchable(Touchable.disabled);

            unlockAllCategoriesButton = new ImageTextButton(myGame.localizationManager.getBundle().get(MyBundle.UNLOCK_ALL_BUTTON.value),
                    Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), storeImage, unitPixelDrawable, null,
                            UiTheme.OPACITY_100, UiTheme.BUTTON_BG_PURPLE));
            unlockAllCategoriesButton.getLabel().setFontScale(.9f);
            unlockAllCategoriesButton.getImageCell().size(100, 75);
            unlockAllCategoriesButton.getImage().setAlign(Align.left);
            unlockAllCategoriesButton.align(Align.left);
            unlockAllCategoriesButton.getImageCell().padLeft(30);
            unlockAllCategoriesButton.getImage().setTouchable(Touchable.disabled);
            unlockAllCategoriesButton.getLabel().setTouchable(Touchable.disabled);
            
            // Stored in the outer field and handed to the ads service on each click. A granted
            // reward shows a toast, adds the configured amount to the balance, then refreshes the
            // balance label and button affordability. When no ad is ready yet, only a "loading"
            // toast is shown.
            rewardedAdEventListener = new RewardedAdEventListener() {
                @Override
                public void onUserDidEarnReward(RewardType rewardType) {
                    super.onUserDidEarnReward(rewardType);
                    
                    basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_STARDUST_MESSAGE.value)
                            .replace("{count}", String.valueOf(GlobalConstants.getInstance().rewardedAdConfig.getStardustReward())));
                    basicMessageToast.show();
                    myGame.preferences.setCurrencyBalance(
                            myGame.preferences.getCurrencyBalance() + GlobalConstants.getInstance().rewardedAdConfig.getStardustReward());
                    refreshStardustBalanceLabel();
                    refreshButtonsState();
                }

                @Override
                public void onTriedToShowAdButVideoIsLoading() {
                    super.onTriedToShowAdButVideoIsLoading();
                    
                    basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_IS_LOADING.value));
                    basicMessageToast.show();
                }
            };
            
            getMoreStardustButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    myGame.assets.playSound(Assets.SOUND_CLICK);
                    // Asks the ads service for a stardust rewarded video; the result comes back
                    // through rewardedAdEventListener.
                    myGame.googleAdsServices.tryToShowRewardedVideoAd(RewardType.STARDUST, rewardedAdEventListener);
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    if (Gdx.app.getType() == ApplicationType.Desktop && pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            });
            
            unlockAllCategoriesButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    myGame.assets.playSound(Assets.SOUND_CLICK);
                    // The delayed tab switch runs on this panel, which keeps acting while the
                    // window fades out, so the store tab opens 0.15s after the picker starts
                    // hiding. A later transition clears it through clearTransitionActions.
                    addAction(Actions.delay(.15f, Actions.run(() -> {
                        pauseMenuWindow.setTab(Tab.STORE, true);
                    })));
                    hide(false);
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    if (Gdx.app.getType() == ApplicationType.Desktop && pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            });

            // One style object is shared by every category button.
            CategoryButtonStyle buttonStyle = new CategoryButtonStyle();

            TextureRegionDrawable categoryButtonBg = 
                    new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.LEVEL_BUTTON_BG.value));
            buttonStyle.backgroundStyleComplete = Utils.getDefaultButtonStyle(categoryButtonBg, UiTheme.CATEGORY_BUTTON_BG_INCOMPLETE);
            buttonStyle.backgroundStyleIncomplete =
                    Utils.getDefaultButtonStyle(new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.LEVEL_BUTTON_BG.value)), 
                    		UiTheme.CATEGORY_BUTTON_BG_INCOMPLETE);
            buttonStyle.labelStyle = Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont(), null, UiTheme.CATEGORY_BUTTON_BG_INCOMPLETE);
            buttonStyle.stardustCountButtonStyle = Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), stardustImage,
                    unitPixelDrawable, null, null, UiTheme.BUTTON_BG_PURPLE);
            buttonStyle.stardustCountDarkenedButtonStyle = Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(),
                    stardustImage, unitPixelDrawable, UiTheme.DARKEN_20, UiTheme.DARKEN_20, UiTheme.getColorWithEffects(UiTheme.BUTTON_BG, UiTheme.DARKEN_20));
            buttonStyle.lock = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.LOCK.value));
            buttonStyle.checkmark = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.STORE_CHECKMARK.value));
            buttonStyle.selectedLevel =
                    new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.RESUME_IMAGE.value));
            buttonStyle.unitPixel = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value));
            buttonStyle.upColor = UiTheme.CATEGORY_BUTTON_BG_INCOMPLETE;
            buttonStyle.downColor = UiTheme.getColorWithEffects(UiTheme.CATEGORY_BUTTON_BG_INCOMPLETE, UiTheme.OPACITY_DOWN);
            buttonStyle.overColor = UiTheme.getColorWithEffects(UiTheme.CATEGORY_BUTTON_BG_INCOMPLETE, UiTheme.OPACITY_HOVER);
            
            categoryButtons = new Array<>();
            // One button per entry in the configured categories, in the map's value order.
            for (CategoryInfo categoryInfo : GlobalConstants.getInstance().categoriesInfo.values()) {
                categoryButtons.add(new CategoryButton(myGame, categoryInfo, buttonStyle));
                categoryButtons.peek().addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        myGame.assets.playSound(Assets.SOUND_CLICK);
                        
                        CategoryButton button = (CategoryButton) event.getListenerActor();

                        // Three cases: an unlocked category opens its levels at its first level; a
                        // locked one the player can afford opens the confirmation dialog;
                        // otherwise a toast says there is not enough stardust.
                        if (button.isUnlocked()) {
                            transitionToLevelsView(button.getCategoryInfo(), button.getCategoryInfo().getFirstLevelFilename(), false);
                            
                        } else if (button.getCategoryInfo().getStardustPrice() <= myGame.preferences.getCurrencyBalance()) {
                            unlockCategoryWindow.setCategory(button.getCategoryInfo());
                            // Runs only if the player confirms. It plays a sound, logs the unlock
                            // event with the category id, persists the unlock, deducts the price
                            // and marks the button unlocked.
                            unlockCategoryWindow.setUnlockAction(() -> {
                                myGame.assets.playSound(Assets.SOUND_CATEGORY_UNLOCK);
                                myGame.firebaseServices.logSingleStringParamEvent(AnalyticsEvents.UNLOCK_CATEGORY_EVENT.value, button.getCategoryInfo().getId());

                                myGame.preferences.getCategoriesUnlockedWithStardustMap().put(button.getCategoryInfo().getId(), true);
                                myGame.preferences.saveCategoryUnlockedWithStardustMap(true, true);
                                myGame.preferences
                                        .setCurrencyBalance(myGame.preferences.getCurrencyBalance() - button.getCategoryInfo().getStardustPrice());
                                button.setUnlocked(true);
                                
                                // After 0.4s the unlock animation plays and the grid is re-laid
                                // out without snapping, so the scroll position is kept. The layout
                                // may drop the bottom row once no category is locked.
                                addAction(Actions.delay(.4f, Actions.run(() -> {
                                    button.unlockAnimation();
                                    categoriesView.refreshButtonsState();
                                    reconstructWithoutSnap();
                                    categoriesView.refreshStardustBalanceLabel();
                                    pauseMenuWindow.refreshHintAndCurrencyBalances();
                                })));
                            });

                            unlockCategoryWindow.display();
                        } else {
                            basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.NOT_ENOUGH_STARDUST_TOAST.value));
                            basicMessageToast.show();
                        }

                    }
                    
                    @Override
                    public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                        if (Gdx.app.getType() == ApplicationType.Desktop && pointer == -1) {
                            myGame.assets.playSound(Assets.SOUND_HOVER);
                        }
                    }
                });
            }

            // Vertical-only scrolling, the same as the level grid.
            categoryButtonsTable = new Table();
            scrollPane = new ScrollPane(categoryButtonsTable, 
                    Utils.getDefaultScrollPaneStyle(new TextureRegionDrawable(new TextureRegion(myGame.assets.scrollBarKnob))));
            scrollPane.setupOverscroll(50, 50, 200);
            scrollPane.setFlingTime(.7f);
            scrollPane.setFadeScrollBars(true);
            scrollPane.setSmoothScrolling(true);
            scrollPane.setScrollingDisabled(true, false);
            scrollPane.setForceScroll(false, true);
            
            // Called once here so the ad button label shows the configured reward from the start.
            refreshConfig();
        }

        public void refreshConfig() {
            // Replaces {stardustCount} with the configured reward per ad.
            getMoreStardustButton.setText(myGame.localizationManager.getBundle().get(MyBundle.GET_MORE_STARDUST_BUTTON_LABEL.value)
                    .replace("{stardustCount}", String.valueOf(GlobalConstants.getInstance().rewardedAdConfig.getStardustReward())));
        }
        
        /**
         * Keeps the label's right edge fixed while its width changes: the old right X is captured,
         * the text updated, and the label realigned to it. With unlimited currency the infinity
         * sign is shown instead of the number.
         */
        private void refreshStardustBalanceLabel() {
            float originalX = stardustBalance.getX(Align.right);
            if (myGame.preferences.isUnlimitedCurrencyActivated()) {
                stardustBalance.setText("\u221e");
            } else {
                stardustBalance.setText(String.valueOf(myGame.preferences.getCurrencyBalance()));
                stardustBalance.pack();
            }
            stardustBalance.setX(originalX, Align.right);
        }
        
        public void refreshLocalization() {
            stardustBalance.getStyle().font = myGame.localizationManager.getSmallFont();
            stardustBalance.setStyle(stardustBalance.getStyle());
            getMoreStardustButton.getStyle().font = myGame.localizationManager.getSmallFont();
            getMoreStardustButton.setStyle(getMoreStardustButton.getStyle());
            refreshConfig();
            unlockAllCategoriesButton.getStyle().font = myGame.localizationManager.getSmallFont();
            unlockAllCategoriesButton.setStyle(unlockAllCategoriesButton.getStyle());
            unlockAllCategoriesButton.setText(myGame.localizationManager.getBundle().get(MyBundle.UNLOCK_ALL_BUTTON.value));

            for (CategoryButton categoryButton : categoryButtons) {
                categoryButton.refreshLocalization();
            }
        }

        /**
         * Re-lays out and then scrolls back to the category that was at the top of the viewport
         * before.
         */
        public void reconstruct() {
            String bottomButtonCategoryId = getScrollPaneCategoryId();
            reconstructWithoutSnap();
            setScrollPaneToCategory(bottomButtonCategoryId);
        }

        /**
         * Lays out grid, balance and bottom row for the current size, and restores the raw scroll
         * amount afterwards instead of snapping to a category. The column count and centring
         * padding follow the same rules as in the level grid.
         */
        public void reconstructWithoutSnap() {
            clearChildren();
            float previousScrollY = scrollPane.getScrollY();

            int buttonsPerRow = (int) ((getWidth() * .85f) / (categoryButtons.first().getWidth() + 2 * 30));
            if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE)
                buttonsPerRow = 4;

            categoryButtonsTable.clearChildren();
            categoryButtonsTable.pad(0);

            for (int i = 0; i < categoryButtons.size; i++) {
                categoryButtonsTable.add(categoryButtons.get(i)).size(categoryButtons.first().getWidth(), categoryButtons.first().getHeight())
                        .pad(30);
                if (i % buttonsPerRow == buttonsPerRow - 1) {
                    categoryButtonsTable.row();
                }
            }

            float paddingLeftAndRight = (getWidth() * .85f - categoryButtonsTable.getPrefWidth()) / 2;
            categoryButtonsTable.padLeft(paddingLeftAndRight).padRight(paddingLeftAndRight);
            categoryButtonsTable.pack();
            scrollPane.pack();

            // Each bottom button is at least half of 85% of the viewport width minus 50, capped at
            // 700. Example: 1080 gives 459 - 50 = 409, while 2400 gives 970, which is capped to
            // 700.
            float bottomButtonSpace = Math.min(myGame.viewportUi.getWorldWidth() * .85f / 2 - 50, 700);
            bottomButtons.clear();
            bottomButtons.defaults().minSize(bottomButtonSpace, 125);
            bottomButtons.add(unlockAllCategoriesButton).padRight(25).height(125 + 20);
            bottomButtons.add(getMoreStardustButton).padLeft(25).height(125 + 20);
            bottomButtons.pack();
            bottomButtons.setPosition(getWidth() / 2, 10, Align.bottom);
            // Shifts each label right by a fraction (0.37 or 0.4) of the space left after the
            // padding, images and label width, so the text sits near the middle of the remaining
            // room.
            unlockAllCategoriesButton.getLabelCell().padLeft((bottomButtonSpace - unlockAllCategoriesButton.getImageCell().getPadLeft()
                    - unlockAllCategoriesButton.getImage().getWidth() - unlockAllCategoriesButton.getLabel().getPrefWidth()) * .37f);
            unlockAllCategoriesButton.invalidateHierarchy();
            getMoreStardustButton.getLabelCell().padLeft((bottomButtonSpace - getMoreStardustButton.getLeftImageCell().getPadLeft()
                    - getMoreStardustButton.getLeftImage().getWidth() - getMoreStardustButton.getLabel().getPrefWidth()
                    - getMoreStardustButton.getRightImage().getWidth()) * .4f);
            getMoreStardustButton.invalidateHierarchy();

            // True when "unlock all" is active or no category maps to false in the unlocked map;
            // the bottom row is then left out and its space given back to the grid.
            boolean isAnyCompleteShown = myGame.preferences.isAllCategoriesUnlockedActivated()
                    || !myGame.preferences.getCategoriesUnlockedWithStardustMap().containsValue(false, false);

            float marginVertical = getHeight() * .05f;
            float marginHorizontal = (getWidth() - categoryButtonsTable.getWidth()) / 2;

            // The grid starts 5% of the panel height above the bottom, or that far above the
            // bottom row when the row is shown.
            float remainingBottomSpace = isAnyCompleteShown ? marginVertical : bottomButtons.getY(Align.top) + marginVertical;

            scrollPane.setX(marginHorizontal, Align.left);
            scrollPane.setY(remainingBottomSpace, Align.bottom);

            if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
                scrollPane.setHeight(getHeight() - remainingBottomSpace);
            } else {
                // In portrait the grid gives up room at the top for the balance label plus a 25 px
                // gap; in landscape the grid takes the full remaining height.
                scrollPane.setHeight(getHeight() - (remainingBottomSpace + stardustBalance.getHeight() + 25));
            }

            scrollPane.layout();
            // The balance sits 25 px above the grid, with its right edge 35 px inside the grid's
            // last column edge.
            stardustBalance.setPosition(scrollPane.getX() + categoryButtonsTable.getX(Align.right) - paddingLeftAndRight - 35, scrollPane.getY(Align.top) + 25, Align.bottomRight);

            addActor(stardustBalance);
            addActor(scrollPane);
            if (!isAnyCompleteShown) {
                addActor(bottomButtons);
            } else {
                removeActor(bottomButtons);
            }

            // Restores the scroll amount captured before layout so a relayout, such as the one
            // after an unlock, does not jump the grid.
            scrollPane.setScrollY(previousScrollY);
        }

        /**
         * Same jump-to-top logic as setScrollPaneToLevel, matching the button by category id.
         */
        private void setScrollPaneToCategory(String categoryId) {
            if (scrollPane == null || categoryButtons == null || categoryButtons.size == 0) {
                System.out.println("Error, missing initialization");
                return;
            }

            CategoryButton buttonToSet = null;
            for (CategoryButton button : categoryButtons) {
                if (button.getCategoryInfo().getId().equals(categoryId)) {
                    buttonToSet = button;
                    break;
                }
            }

            scrollPane.setSmoothScrolling(false);
            scrollPane.setScrollY(scrollPane.getPrefHeight() - buttonToSet.getY(Align.top));
            act(0);
            scrollPane.setSmoothScrolling(true);
        }

        /**
         * Same nearest-to-top search as getScrollPaneButtonFilename, returning the category id
         * instead of a filename.
         */
        private String getScrollPaneCategoryId() {
            float previousScrollY = scrollPane.getScrollY();

            CategoryButton selectedButton = null;
            float distanceFromCurrentScroll = Float.MAX_VALUE;
            for (CategoryButton button : categoryButtons) {
                float buttonDistanceFromCurrentScroll = Math.abs(scrollPane.getPrefHeight() - button.getY(Align.top) - scrollPane.getScrollY());
                if (buttonDistanceFromCurrentScroll < distanceFromCurrentScroll) {
                    selectedButton = button;
                    distanceFromCurrentScroll = buttonDistanceFromCurrentScroll;
                }
            }

            return selectedButton.getCategoryInfo().getId();
        }

        private void refreshButtonsState() {
            for (CategoryButton button : categoryButtons) {
                // Each button gets the unlock map, player level states, the "all unlocked" flag
                // and the current balance, so it can show locked, affordable, complete or
                // incomplete states.
                button.refreshState(myGame.preferences.getCategoriesUnlockedWithStardustMap(), myGame.preferences.getPlayerLevelStatesMap(),
                        myGame.preferences.isAllCategoriesUnlockedActivated(), myGame.preferences.getCurrencyBalance());
            }
        }

        /**
         * Resets the balance alpha that onHide faded out, refreshes states and the balance,
         * re-lays out, and then scrolls to the selected category when one is given.
         */
        public void onShow(CategoryInfo selected) {
            stardustBalance.getColor().a = 1f;
            refreshButtonsState();
            refreshStardustBalanceLabel();
            reconstruct();
            scrollPane.setScrollbarsVisible(true);
            if (selected != null)
                setScrollPaneToCategory(selected.getId());
        }

        public void onHide() {
            // Fades only the balance label here, over 0.1s; the outer transition fades and slides
            // the whole panel.
            stardustBalance.addAction(Actions.fadeOut(.1f, Interpolation.fade));
        }

        /**
         * Flags the button of the category being played; every other button is cleared. Expects a
         * non-null category.
         */
        public void setPlayingCategoryInfo(CategoryInfo categoryInfo) {
            for (CategoryButton button : categoryButtons) {
                button.setSelected(button.getCategoryInfo().getId().equals(categoryInfo.getId()));
            }
        }

        public void setSelectedCategoryInfo(CategoryInfo categoryInfo) {
            selectedCategoryInfo = categoryInfo;
        }

        public CategoryInfo getSelectedCategory() {
            return selectedCategoryInfo;
        }
    }

    /**
     * Target panel of the latest transition; reconstruct reads it to choose which instant layout
     * to apply.
     */
    private enum ViewState {
        CATEGORIES,
        LEVELS
    }
}
