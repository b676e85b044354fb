/*
 * Builds and runs the in-game pause menu, a modal scene2d Window. It holds one set of widgets: the
 * level header, the balances, the navigation buttons, five tab pages (settings, languages, store,
 * social, credits), the sub-windows and a toast. These widgets are re-parented into either three
 * landscape groups or four stacked portrait groups. Construction creates everything once and
 * registers click listeners in a shared map. show() then reloads every value from preferences, and
 * the layout is rebuilt along the way through refreshGooglePlayButton and reconstruct. Tab pages
 * sit side by side in a clipped content group and slide one content width per index when the user
 * clicks a tab, flings, pans or calls setTab.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.ItemAlreadyOwnedException;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.components.PlayerLevelState;
import com.miriro.astrallight.customButtons.LanguageButton;
import com.miriro.astrallight.customButtons.Slider;
import com.miriro.astrallight.customButtons.StoreButton;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.enums.DeviceOrientationMode;
import com.miriro.astrallight.enums.GraphicsQuality;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.enums.StoreIdentifier;
import com.miriro.astrallight.screens.GameScreen;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.GlobalConstants;
import com.miriro.astrallight.utils.LocalizationManager;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.listeners.StoreListener;
import com.miriro.astrallight.utils.services.FirebaseServices;
import com.miriro.astrallight.utils.themes.UiTheme;
import java.util.Locale;

/**
 * PauseMenuWindow is a modal window shown over the game screen.
 * <p>
 * It holds the level information, the navigation buttons and tabs for
 * settings, store, social, languages and credits.
 */
public class PauseMenuWindow extends Window {
    /**
     * Duration in seconds of the alpha fade used by fadeOutGroups and fadeInGroups when they are
     * not asked to act immediately.
     */
    private static float FADE_GROUPS_TRANSITION_TIME = 0.2f;

    /**
     * Group backgrounds are tints of one unit pixel stretched to each group's size, and alpha
     * below 1 lets the game show through. The darker variant backs the portrait top group. The
     * lighter one backs the landscape left column and the portrait bottom band.
     */
    private final Color GENERAL_INFO_BACKGROUND_DARKER = new Color(0, 0, 0, 0.8f);
    private final Color GENERAL_INFO_BACKGROUND = new Color(0, 0, 0, 0.55f);
    /**
     * Gray backs the tab strip in both orientations; the next colour backs the area holding the
     * tab pages. Channels are written as n / 255 to turn byte values into the 0..1 range Color
     * expects, so 75 becomes about 0.294.
     */
    private final Color TABS_BACKGROUND = new Color(75f / 255f, 75f / 255f, 75f / 255f, 0.5f);
    private final Color TABS_CONTENT_BACKGROUND = new Color(26f / 255f, 26f / 255f, 26f / 255f, 0.4f);

    /**
     * Alpha given to unchecked buttons, with checked ones set back to 1. Only the tab and quality
     * values are read by the methods in this class.
     */
    private final float UNSELECTED_TAB_OPACITY = 0.4f;
    private final float UNSELECTED_QUALITY_OPACITY = 0.4f;
    private final float UNSELECTED_LANGUAGE_OPACITY = 0.4f;

    /**
     * Enum containing all possible tabs that can be displayed.
     */
    public enum Tab {
        /**
         * Constant order differs from the on-screen and slide order (settings, languages, store,
         * social, credits). setTab maps each constant to its button by name, so reordering these
         * constants changes no layout.
         */
        SETTINGS,
        STORE,
        SOCIAL,
        LANGUAGES,
        CREDITS
    }

    /**
     * Five, one per Tab constant. Both tab strips divide their width by it, so tab k gets a slot
     * of width / 5 centred at (k + 0.5) slots.
     */
    private final int TABS_COUNT = Tab.values().length;

    //==========================================================
    // General object reference
    //==========================================================
    private MyGame myGame;
    /**
     * Owning screen: supplies the current level info and receives the resume, restart and home
     * requests.
     */
    private GameScreen gameScreen;
    /**
     * Main atlas from which every drawable in this window is looked up by region name.
     */
    private TextureAtlas atlas;
    /**
     * One-pixel region used for all flat backgrounds. tint returns a new drawable, so every tinted
     * use leaves this one untinted and reusable.
     */
    private TextureRegionDrawable unitPixel;

    //==========================================================
    // General parent groups structure definition
    //==========================================================
    private final float LEFT_GROUP_RATIO = 0.27f;
    /**
     * Landscape splits the window into a left column of 0.27 of the inset-free width (plus the
     * left inset). To its right sit a top strip of 0.16 of the full height for the tabs and, below
     * it, the tab pages.
     */
    private final float TOP_GROUP_RATIO = 0.16f;
    /**
     * Created once and kept; initLandscapeLayout empties each one and gives it a stretched
     * background, and applyLandscapeLayout sizes and fills it.
     */
    private Group landscapeLeftGroup = new Group();
    private Group landscapeTopGroup = new Group();
    private Group landscapeRightGroup = new Group();
    /**
     * Wraps the right group with clipping on, so tab pages parked one content width to either side
     * are cut off instead of drawing over the tab strip or the left column.
     */
    private Container landscapeRightGroupContainer;
    private Image landscapeLeftGroupBg;
    private Image landscapeTopGroupBg;
    private Image landscapeRightGroupBg;

    /**
     * Portrait splits the inset-free height into bands with these shares, which sum to 1.0 (0.13 +
     * 0.10 + 0.67 + 0.10). The top and bottom bands also take in the top and bottom safe insets.
     */
    private final float GENERAL_TOP_GROUP_RATIO = 0.13f;
    private final float TABS_GROUP_RATIO = 0.10f;
    private final float TABS_CONTENT_GROUP_RATIO = 0.67f;
    private final float GENERAL_BOTTOM_GROUP_RATIO = 0.10f;
    /**
     * Portrait bands are stacked by setGroupPosition from the bottom up: navigation buttons,
     * content, tabs, then the level header.
     */
    private Group portraitTopGroup = new Group();
    private Group portraitTabsGroup = new Group();
    private Group portraitContentGroup = new Group();
    private Group portraitBottomGroup = new Group();
    private Image portraitTopGroupBg;
    private Image portraitTabsGroupBg;
    /**
     * Clipping container for the portrait content group, with the same role
     * landscapeRightGroupContainer plays in landscape.
     */
    private Container portraitContentGroupContainer;
    private Image portraitContentGroupBg;
    private Image portraitBottomGroupBg;

    //==========================================================
    // General content structure definition
    //==========================================================

    private Table levelInfoTableLeft = new Table();
    /**
     * The left table holds level name and category in both layouts, plus the balances in
     * landscape. The right table is only filled in portrait, where the balances move to the top
     * right.
     */
    private Table levelInfoTableRight = new Table();
    /**
     * Holds the four navigation buttons stacked in landscape. Both this and the next field are
     * replaced with fresh instances in initGeneralContent, so these initializers are discarded.
     */
    private VerticalGroup buttonsVerticalGroup = new VerticalGroup();
    /**
     * Portrait row of the same four navigation buttons; it is a Table, laid out with per-cell
     * padding.
     */
    private Table buttonsHorizontalGroup = new Table();
    private Label progressBarLabel;
    /**
     * Display-only counters with touch disabled, showing the stardust and hint balances, or an
     * infinity sign when unlimited.
     */
    private ImageTextButton stardustCount;
    private ImageTextButton hintCount;

    /**
     * Tab pages. settingsTable is the only one with transform on, because both layouts call
     * setScale on it to fit it into the content area.
     */
    private Table settingsTable;
    private Table storeTable;
    private Table socialTable;
    private Table languageTable;
    private Table creditsTable;

    /**
     * Tab pages in slide order: settings, languages, store, social, credits. Index i must match
     * the button at index i in tabGroup, because page positions are computed from
     * tabGroup.getCheckedIndex().
     */
    private Array<Table> tabContentTables = new Array<>();

    /**
     * Social page texts. The reward note is only placed in the page while the follow reward can
     * still be earned.
     */
    private Label communityMessage;
    private Label communityMessageReward;

    /**
     * Sub-windows added as children of this window in initWindows. backAction closes the first
     * shown one in a fixed order, and show() hides them all instantly.
     */
    private BasicMessageWindow basicMessageWindow;
    /**
     * Created without a parent; each layout pass moves it into the content group of the current
     * orientation.
     */
    private BasicMessageToast basicMessageToast;
    private ResetProgressWindow resetProgressWindow;
    private LevelsWindow levelsWindow;
    private WatchAdsWindow watchAdsWindow;
    private GDPRConsentWindow gdprConsentWindow;

    //==========================================================
    // Tabs and tab content definition
    //==========================================================
    private ImageButton landscapeButton;
    private ImageButton portraitButton;
    /**
     * Thin bar under the checked tab, moved to the checked tab's centre x either by an action or
     * directly.
     */
    private Image selectedTab;
    private ImageButton settingsTab;
    private ImageButton storeTab;
    private ImageButton socialTab;
    private ImageButton languageTab;
    private ImageButton creditsTab;
    /**
     * Zero or one orientation button may be checked; having none checked means sensor mode.
     */
    private ButtonGroup<ImageButton> orientationGroup;
    /**
     * Exactly one tab is checked at a time, since the minimum and maximum check counts are both 1.
     */
    private ButtonGroup<ImageButton> tabGroup;
    /**
     * Plain groups laid out by hand: their buttons are placed with setPosition rather than by a
     * layout widget, so each layout pass sets their size and child positions itself.
     */
    private Group orientationButtonsGroup = new Group();
    private Group qualityButtonsGroup = new Group();
    /**
     * Progress bar toggle and its tooltip sit side by side with a wide fixed spacing set in each
     * layout.
     */
    private HorizontalGroup progressBarGroup = new HorizontalGroup();
    private HorizontalGroup communityButtonsGroup = new HorizontalGroup();
    private Table bottomButtons = new Table();
    /**
     * Upper part of the landscape settings page (sliders and labelled rows); portrait puts the
     * same rows straight into settingsTable.
     */
    private Table settingsTableTopPartLandscape;

    /**
     * Volume sliders run 0..1 in steps of 0.02. Their change listeners are kept in fields so
     * refreshAllValues can detach them while it sets values from preferences.
     */
    private Slider soundSlider;
    private ChangeListener soundSliderListener;
    private Slider musicSlider;
    private ChangeListener musicSliderListener;
    /**
     * One quality button is always checked; refreshQualityButtons chooses which from preferences.
     */
    private ButtonGroup<TextButton> qualityGroup;
    private TextButton highButton;
    private TextButton mediumButton;
    private TextButton lowButton;

    /**
     * The first button is the system-default entry, which has a null locale; the others follow the
     * SupportedLanguage order.
     */
    private ButtonGroup<LanguageButton> languageGroup;
    private Array<LanguageButton> languageButtons;

    /**
     * For these two buttons, checked means muted, both in the slider listeners and in their own
     * click listeners.
     */
    private ImageButton soundButton;
    private ImageButton musicButton;
    private Label graphicsQualityLabel;

    private ImageButton progressBarToggle;
    private Label notificationLabel;
    private ImageButton notificationToggle;
    private Label orientationLabel;

    /**
     * Store buttons are laid out by recreateStoreTable and then enabled, disabled or marked owned
     * by refreshStoreState.
     */
    private TextButton resetProgressButton;
    private StoreButton unlockAllCategoriesButton;
    private StoreButton removeAdsButton;
    private StoreButton unlockUnlimitedHintsButton;
    private StoreButton premiumButton;
    private TextButton restorePurchaseButton;

    private ImageButton instagramButton;
    private ImageButton youtubeButton;
    private ImageButton facebookButton;
    private ImageButton emailButton;
    private ImageButton twitterButton;
    private TextButton moreGames;
    private ImageTextButton privacyButton;

    /**
     * Tooltip icon that shows the progress bar explanation in the toast when clicked.
     */
    private ImageButton tooltip;

    private ImageTextButton resumeButton;
    private ImageTextButton levelsButton;
    private ImageTextButton restartButton;
    private ImageTextButton homeButton;
    private ImageTextButton googlePlayButton;
    private ImageTextButton achievementsButton;
    private ImageButton addStardustButton;
    private ImageButton addHintsButton;

    /**
     * Credits labels. Their texts come from the bundle at creation and are read again in
     * refreshLocalization.
     */
    private Label titleLabel;
    private Label designedBy;
    private Label designerName;
    private Label soundtrack;
    private Label soundtrackName;
    private Label soundtrackAuthor;
    /**
     * Header labels set from the current level in refreshAllValues. They keep their earlier text
     * for a title level or a level without a filename.
     */
    private Label levelCategory;
    private Label levelName;

    //==========================================================
    // Click listeners map
    //==========================================================

    private final ArrayMap<Actor, ClickListener> clickListenerArrayMap = new ArrayMap<>();

    /**
     * Latched to true once every store price is known. Until then, refreshStoreState queries the
     * prices again on each call and keeps the product buttons disabled.
     */
    private boolean storeItemInformationLoaded;
    /**
     * True between show() and hide(). Purchase callbacks only show toasts while it is set,
     * reconstruct parks the groups off screen while it is clear, and refreshOrientation uses it to
     * rebuild now or later.
     */
    private boolean isShown;
    /**
     * Set by refreshOrientation while the menu is hidden, so the next show() rebuilds the layout
     * for the new size.
     */
    private boolean requiresReconstruction;

    /**
     * The style's font and background are read through the screen's MY_GAME directly, because the
     * fields holding the game and atlas are only assigned after super returns.
     */
    public PauseMenuWindow(GameScreen gameScreen) {
        super("", Utils.getPauseMenuWindowStyle(gameScreen.MY_GAME.localizationManager.getMediumFont(), new TextureRegionDrawable(gameScreen.MY_GAME.mainAtlas.findRegion(Assets.RegionName.UNIT_PIXEL.value))));
        // Transform stays off because this class never scales the window itself, so drawing needs
        // no matrix change.
        setTransform(false);

        this.gameScreen = gameScreen;
        myGame = gameScreen.MY_GAME;
        atlas = myGame.mainAtlas;
        unitPixel = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value));

        // Modal keeps input from reaching actors behind the window. It is fixed in place and size,
        // and refreshOrientation is what resizes it.
        setModal(true);
        setMovable(false);
        setResizable(false);
        setOrigin(Align.center);
        align(Align.center);

        // Builds every widget. It must run after myGame, atlas and unitPixel are set, since every
        // init method reads them.
        initialize();

        // Starts hidden: invisible, alpha 0, untouchable, groups parked off screen and isShown
        // false, until show() is called.
        hide(false);
    }

    //==========================================================
    // GENERAL INITIALIZATION
    //==========================================================

    private void initialize() {
        // Background groups come first because addFlickListeners attaches to the two clipping
        // containers created here.
        initLandscapeLayout();
        initPortraitLayout();

        // Every widget and its listener entry must be created before addClickListeners, which
        // attaches the whole clickListenerArrayMap in one pass. An entry put into the map
        // afterwards would never receive clicks.
        initGeneralContent();

        // Tabs are built before the pages; the page order in tabContentTables mirrors the tabGroup
        // order built in initTabs.
        initTabs();
        initTabsContentTables();

        // Sub-windows and the toast must exist before refreshLocalization, which refreshes each
        // window and restyles the toast.
        initWindows();
        initToast();

        addClickListeners();
        addFlickListeners();

        // The groups are added after the sub-windows from initWindows, so in draw order they sit
        // above them. This is why the levels button fades the groups out before it shows the
        // levels window.
        addActor(landscapeLeftGroup);
        addActor(landscapeTopGroup);
        addActor(landscapeRightGroupContainer);
        addActor(portraitTopGroup);
        addActor(portraitTabsGroup);
        addActor(portraitBottomGroup);
        addActor(portraitContentGroupContainer);

        // Applies fonts and texts and, through refreshAllValues, fills every value and builds the
        // layout for the current orientation.
        refreshLocalization();
    }

    /**
     * Reloads every font and string from the localization manager, for example after a language
     * change, then refreshes the sub-windows and all values. For each widget, the font in its
     * style is swapped and the style is passed back to setStyle. That makes the widget lay out its
     * text again with the new font.
     */
    public void refreshLocalization() {
        levelName.getStyle().font = myGame.localizationManager.getMediumFont();
        levelName.setStyle(levelName.getStyle());
        levelCategory.getStyle().font = myGame.localizationManager.getSmallFont();
        levelCategory.setStyle(levelCategory.getStyle());
        homeButton.getStyle().font = myGame.localizationManager.getSmallFont();
        homeButton.setStyle(homeButton.getStyle());
        homeButton.setText(myGame.localizationManager.getBundle().get(MyBundle.HOME.value));
        restartButton.getStyle().font = myGame.localizationManager.getSmallFont();
        restartButton.setStyle(restartButton.getStyle());
        restartButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RESTART.value));
        levelsButton.getStyle().font = myGame.localizationManager.getSmallFont();
        levelsButton.setStyle(levelsButton.getStyle());
        levelsButton.setText(myGame.localizationManager.getBundle().get(MyBundle.LEVELS.value));
        resumeButton.getStyle().font = myGame.localizationManager.getSmallFont();
        resumeButton.setStyle(resumeButton.getStyle());
        resumeButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RESUME.value));
        hintCount.getStyle().font = myGame.localizationManager.getSmallFont();
        hintCount.setStyle(hintCount.getStyle());
        // Setting the same text again makes the counter lay out its digits in the new font.
        hintCount.setText(hintCount.getText());
        stardustCount.getStyle().font = myGame.localizationManager.getSmallFont();
        stardustCount.setStyle(stardustCount.getStyle());
        stardustCount.setText(stardustCount.getText());
        lowButton.getStyle().font = myGame.localizationManager.getSmallFont();
        lowButton.setStyle(lowButton.getStyle());
        lowButton.setText(myGame.localizationManager.getBundle().get(MyBundle.LOW.value));
        mediumButton.getStyle().font = myGame.localizationManager.getSmallFont();
        mediumButton.setStyle(mediumButton.getStyle());
        mediumButton.setText(myGame.localizationManager.getBundle().get(MyBundle.MEDIUM.value));
        highButton.getStyle().font = myGame.localizationManager.getSmallFont();
        highButton.setStyle(highButton.getStyle());
        highButton.setText(myGame.localizationManager.getBundle().get(MyBundle.HIGH.value));
        // Quality buttons are packed to their new text widths, because both layouts place them by
        // height, position and preferred width.
        lowButton.pack();
        mediumButton.pack();
        highButton.pack();
        orientationLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        orientationLabel.setStyle(orientationLabel.getStyle());
        orientationLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.ORIENTATION.value));
        graphicsQualityLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        graphicsQualityLabel.setStyle(graphicsQualityLabel.getStyle());
        graphicsQualityLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.QUALITY.value));
        progressBarLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        progressBarLabel.setStyle(progressBarLabel.getStyle());
        progressBarLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.PROGRESS_BAR_LABEL.value));
        notificationLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        notificationLabel.setStyle(notificationLabel.getStyle());
        notificationLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.NOTIFICATION_LABEL.value));
        privacyButton.getStyle().font = myGame.localizationManager.getSmallFont();
        privacyButton.setStyle(privacyButton.getStyle());
        privacyButton.setText(myGame.localizationManager.getBundle().get(MyBundle.PRIVACY.value));
        googlePlayButton.getStyle().font = myGame.localizationManager.getSmallFont();
        googlePlayButton.setStyle(googlePlayButton.getStyle());
        googlePlayButton.setText(myGame.localizationManager.getBundle().get(MyBundle.SIGN_IN.value));
        achievementsButton.getStyle().font = myGame.localizationManager.getSmallFont();
        achievementsButton.setStyle(achievementsButton.getStyle());
        achievementsButton.setText(myGame.localizationManager.getBundle().get(MyBundle.ACHIEVEMENTS.value));
        resetProgressButton.getStyle().font = myGame.localizationManager.getSmallFont();
        resetProgressButton.setStyle(resetProgressButton.getStyle());
        resetProgressButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RESET_PROGRESS.value));
        // Only the system-default language button gets a translated label; the other language
        // buttons show each language's own name in its own font.
        languageButtons.first().getStyle().font = myGame.localizationManager.getSmallFont();
        languageButtons.first().setStyle(languageButtons.first().getStyle());
        languageButtons.first().setText(myGame.localizationManager.getBundle().get(MyBundle.SYSTEM_DEFAULT_LANGUAGE.value));
        // Each store button carries three styles. All three fonts are swapped before setStyle
        // applies them again.
        removeAdsButton.getStoreButtonStyle().labelStyle.font = myGame.localizationManager.getSmallFont();
        removeAdsButton.getStoreButtonStyle().textButtonStyle.font = myGame.localizationManager.getSmallFont();
        removeAdsButton.getStoreButtonStyle().bestValueStyle.font = myGame.localizationManager.getSmallFont();
        removeAdsButton.setStyle(removeAdsButton.getStoreButtonStyle());
        removeAdsButton.setLeftLabelStrings(myGame.localizationManager.getBundle().get(MyBundle.STORE_NO_ADS.value));
        unlockAllCategoriesButton.getStoreButtonStyle().labelStyle.font = myGame.localizationManager.getSmallFont();
        unlockAllCategoriesButton.getStoreButtonStyle().textButtonStyle.font = myGame.localizationManager.getSmallFont();
        unlockAllCategoriesButton.getStoreButtonStyle().bestValueStyle.font = myGame.localizationManager.getSmallFont();
        unlockAllCategoriesButton.setStyle(unlockAllCategoriesButton.getStoreButtonStyle());
        unlockAllCategoriesButton.setLeftLabelStrings(myGame.localizationManager.getBundle().get(MyBundle.STORE_ALL_LEVELS.value));
        unlockUnlimitedHintsButton.getStoreButtonStyle().labelStyle.font = myGame.localizationManager.getSmallFont();
        unlockUnlimitedHintsButton.getStoreButtonStyle().textButtonStyle.font = myGame.localizationManager.getSmallFont();
        unlockUnlimitedHintsButton.getStoreButtonStyle().bestValueStyle.font = myGame.localizationManager.getSmallFont();
        unlockUnlimitedHintsButton.setStyle(unlockUnlimitedHintsButton.getStoreButtonStyle());
        unlockUnlimitedHintsButton.setLeftLabelStrings(myGame.localizationManager.getBundle().get(MyBundle.STORE_UNLIMITED_HINTS.value));
        premiumButton.getStoreButtonStyle().labelStyle.font = myGame.localizationManager.getSmallFont();
        premiumButton.getStoreButtonStyle().textButtonStyle.font = myGame.localizationManager.getSmallFont();
        premiumButton.getStoreButtonStyle().bestValueStyle.font = myGame.localizationManager.getSmallFont();
        premiumButton.setStyle(premiumButton.getStoreButtonStyle());
        // The premium button lists the benefits of the three single products plus one more line.
        premiumButton.setLeftLabelStrings(myGame.localizationManager.getBundle().get(MyBundle.STORE_NO_ADS.value),
                                          myGame.localizationManager.getBundle().get(MyBundle.STORE_ALL_LEVELS.value),
                                          myGame.localizationManager.getBundle().get(MyBundle.STORE_UNLIMITED_HINTS.value),
                                          myGame.localizationManager.getBundle().get(MyBundle.STORE_SUPPORT_ME.value));
        premiumButton.setBestValueLabelString(myGame.localizationManager.getBundle().get(MyBundle.STORE_BEST_VALUE.value));
        restorePurchaseButton.getStyle().font = myGame.localizationManager.getSmallFont();
        restorePurchaseButton.setStyle(restorePurchaseButton.getStyle());
        restorePurchaseButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RESTORE_PURCHASE.value));
        basicMessageToast.getStyle().font = myGame.localizationManager.getSmallFont();
        basicMessageToast.setStyle(basicMessageToast.getStyle());
        moreGames.getStyle().font = myGame.localizationManager.getSmallFont();
        moreGames.setStyle(moreGames.getStyle());
        moreGames.setText(myGame.localizationManager.getBundle().get(MyBundle.MORE_GAMES.value));
        communityMessage.getStyle().font = myGame.localizationManager.getSmallFont();
        communityMessage.setStyle(communityMessage.getStyle());
        communityMessage.setText(myGame.localizationManager.getBundle().get(MyBundle.COMMUNITY_MESSAGE.value));
        communityMessageReward.getStyle().font = myGame.localizationManager.getSmallFont();
        communityMessageReward.setStyle(communityMessageReward.getStyle());
        // The {amount} placeholder is filled with the configured follow reward, as in
        // initSocialTable.
        communityMessageReward.setText(myGame.localizationManager.getBundle().get(MyBundle.COMMUNITY_MESSAGE_REWARD.value).replace("{amount}", String.valueOf(GlobalConstants.getInstance().storeConfig.getSubscribeButtonReward())));
        titleLabel.getStyle().font = myGame.localizationManager.getLargeFont();
        titleLabel.setStyle(titleLabel.getStyle());
        titleLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE.value));
        designedBy.getStyle().font = myGame.localizationManager.getSmallFont();
        designedBy.setStyle(designedBy.getStyle());
        designedBy.setText(myGame.localizationManager.getBundle().get(MyBundle.DESIGNED_BY_LABEL.value));
        designerName.getStyle().font = myGame.localizationManager.getMediumFont();
        designerName.setStyle(designerName.getStyle());
        designerName.setText(myGame.localizationManager.getBundle().get(MyBundle.COMPANY_NAME_LABEL.value));
        soundtrack.getStyle().font = myGame.localizationManager.getSmallFont();
        soundtrack.setStyle(soundtrack.getStyle());
        soundtrack.setText(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_LABEL.value));
        soundtrackName.getStyle().font = myGame.localizationManager.getMediumFont();
        soundtrackName.setStyle(soundtrackName.getStyle());
        soundtrackName.setText(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_NAME.value));
        soundtrackAuthor.getStyle().font = myGame.localizationManager.getSmallFont();
        soundtrackAuthor.setStyle(soundtrackAuthor.getStyle());
        // The author line is the translated preposition joined directly to the author string; no
        // separator is added here.
        soundtrackAuthor.setText(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_AUTHOR_PREPOSITION.value) + myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_AUTHOR.value));
        // Sub-windows hold their own texts and are refreshed in turn.
        levelsWindow.refreshLocalization();
        gdprConsentWindow.refreshLocalization();
        resetProgressWindow.refreshLocalization();
        watchAdsWindow.refreshLocalization();
        basicMessageWindow.refreshLocalization();
        // Ends by refreshing every value. That also rebuilds the layout, so the new text widths
        // take effect.
        refreshAllValues();
    }

    /**
     * Resets each landscape group to hold only its stretched background image; content is added
     * later by applyLandscapeLayout. The right group gets a new clipping container on every call.
     */
    private void initLandscapeLayout() {
        landscapeLeftGroup.clear();
        landscapeLeftGroup.setTransform(false);
        landscapeLeftGroupBg = new Image(unitPixel.tint(GENERAL_INFO_BACKGROUND), Scaling.stretch);
        landscapeLeftGroupBg.setFillParent(true);
        landscapeLeftGroup.addActor(landscapeLeftGroupBg);
        landscapeTopGroup.clear();
        landscapeTopGroup.setTransform(false);
        landscapeTopGroupBg = new Image(unitPixel.tint(TABS_BACKGROUND), Scaling.stretch);
        landscapeTopGroupBg.setFillParent(true);
        landscapeTopGroup.addActor(landscapeTopGroupBg);
        landscapeRightGroup.clear();
        landscapeRightGroup.setTransform(false);
        landscapeRightGroupBg = new Image(unitPixel.tint(TABS_CONTENT_BACKGROUND), Scaling.stretch);
        landscapeRightGroupBg.setFillParent(true);
        landscapeRightGroup.addActor(landscapeRightGroupBg);
        landscapeRightGroupContainer = new Container(landscapeRightGroup);
        landscapeRightGroupContainer.setClip(true);
    }

    /**
     * Same reset as the landscape version, applied to the four portrait bands, with the content
     * band wrapped in the clipping container.
     */
    private void initPortraitLayout() {
        portraitTopGroup.clear();
        portraitTopGroup.setTransform(false);
        portraitTopGroupBg = new Image(unitPixel.tint(GENERAL_INFO_BACKGROUND_DARKER), Scaling.stretch);
        portraitTopGroupBg.setFillParent(true);
        portraitTopGroup.addActor(portraitTopGroupBg);
        portraitTabsGroup.clear();
        portraitTabsGroup.setTransform(false);
        portraitTabsGroupBg = new Image(unitPixel.tint(TABS_BACKGROUND), Scaling.stretch);
        portraitTabsGroupBg.setFillParent(true);
        portraitTabsGroup.addActor(portraitTabsGroupBg);
        portraitContentGroup.clear();
        portraitContentGroup.setTransform(false);
        portraitContentGroupBg = new Image(unitPixel.tint(TABS_CONTENT_BACKGROUND), Scaling.stretch);
        portraitContentGroupBg.setFillParent(true);
        portraitContentGroup.addActor(portraitContentGroupBg);
        portraitBottomGroup.clear();
        portraitBottomGroup.setTransform(false);
        portraitBottomGroupBg = new Image(unitPixel.tint(GENERAL_INFO_BACKGROUND), Scaling.stretch);
        portraitBottomGroupBg.setFillParent(true);
        portraitBottomGroup.addActor(portraitBottomGroupBg);
        portraitContentGroupContainer = new Container(portraitContentGroup);
        portraitContentGroupContainer.setClip(true);
    }

    public LevelsWindow getLevelsWindow() {
        return levelsWindow;
    }

    /**
     * Attaches each registered listener to its actor. A Button adds its own click listener in its
     * constructor, so these listeners run after it. isChecked therefore already holds the toggled
     * state when clicked() runs.
     */
    private void addClickListeners() {
        for (ObjectMap.Entry<Actor, ClickListener> entry : clickListenerArrayMap.entries()) {
            entry.key.addListener(entry.value);
        }
    }

    /**
     * Lets the user switch tabs by swiping the content area. A single gesture listener on both
     * containers follows a pan from touch down to touch up. While panning, all pages follow the
     * finger, clamped between the first and last page. On release, the page under the first page's
     * offset is selected. A fast fling instead steps one tab back or forward, and any button press
     * under the finger is cancelled once panning starts.
     */
    private void addFlickListeners() {

        ActorGestureListener pauseMenuGestureListener = new ActorGestureListener() {

            // Set by fling so that touch up does not also snap to the panned position.
            boolean flingActivated = false;
            Vector2 panTotal = new Vector2(); // Measures how much the pan has changed due to accumulated changes in
            // deltaX and deltaY
            float startingOffset; // Center x of the first tab table when the pan started
            Actor touchDownTarget; // Tracks what actor was touched

            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                System.out.println("FLING: " + velocityX + "  " + velocityY);
                // Horizontal speed above 1000 units per second counts as a swipe. Positive speed,
                // with the finger moving right, goes back one tab and negative goes forward.
                // Slower flings leave the decision to the snap on touch up.
                if (velocityX > 1000) {
                    flingActivated = true;
                    swipeRight();
                } else if (velocityX < -1000) {
                    flingActivated = true;
                    swipeLeft();
                }
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                System.out.format("TOUCH DOWN: x, y: %s, %s\n", x, y);
                // A slider drag must not move the pages, so the whole gesture is cancelled when it
                // starts on a slider.
                touchDownTarget = getTouchDownTarget();
                if (touchDownTarget instanceof Slider) {
                    getGestureDetector().cancel();
                }
            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {

                if (panTotal.isZero()) { // If it is a new pan sequence, record the starting offset
                    startingOffset = tabContentTables.first().getX(Align.center);
                }
                // Deltas accumulate, so each pan frame places the pages from the starting offset
                // instead of from their last position.
                panTotal.add(deltaX, deltaY);
                panning(panTotal, startingOffset);
                // On panning, immediately cancel button listeners
                cancelAllButtonsListeners();
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                System.out.format("TOUCH UP: x, y: %s, %s\n", x, y);
                // Only a real pan that was not a fling snaps to a page. A plain tap leaves
                // panTotal at zero and is handled by the button listeners.
                if (!flingActivated && !panTotal.isZero()) {
                    touchUp();
                }
                // Reset for the next gesture; a zero total is what marks the start of a new pan.
                flingActivated = false;
                panTotal.setZero();
            }

            // Places page i at i content widths to the right of the first page's starting centre,
            // plus the drag. Example: width 1000, five pages, settings shown (offset 500), drag
            // -300: page 0 goes to 200 and page 1 to 1200. Clamping keeps page 0 between 500 -
            // 4000 = -3500 and 500, so the strip cannot be dragged past the first or last page.
            private void panning(Vector2 panTotal, float startingOffset) {
                // Running slide actions are cleared so they do not fight the finger.
                for (Table tab : tabContentTables) {
                    tab.clearActions();
                }
                Actor content;
                // Pages live in whichever content group the current orientation uses, and its
                // width is the step between pages.
                if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
                    content = landscapeRightGroup;
                } else {
                    content = portraitContentGroup;
                }
                for (int i = 0; i < tabContentTables.size; i++) {
                    float minX = content.getWidth() / 2 + (i - (tabContentTables.size - 1)) * content.getWidth();
                    float maxX = content.getWidth() / 2 + i * content.getWidth();
                    tabContentTables.get(i).setPosition(
                        MathUtils.clamp(i * content.getWidth() + startingOffset + panTotal.x, minX, maxX),
                        content.getHeight() * 0.5f, Align.center);
                }
            }

            // Cancels both the registered listener and, for buttons, the button's own click
            // listener. Lifting the finger after a pan then neither clicks nor toggles the button
            // the touch started on.
            private void cancelAllButtonsListeners() {
                for (ObjectMap.Entry<Actor, ClickListener> entry : clickListenerArrayMap) {
                    entry.value.cancel();
                    if (entry.key instanceof Button) {
                        ((Button) entry.key).getClickListener().cancel();
                    }
                }
            }

            // When initial touch is lifted. (NOT FLING)
            private void touchUp() {
                Actor content;
                if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
                    content = landscapeRightGroup;
                } else {
                    content = portraitContentGroup;
                }
                // Absolute value of the floor of the first table's x divided by the content group's width
                // Checks on which tabContentTable the zero for the first tabContentTable is on based on scrolling total
                int tabFloatSelector = (int)Math.abs(Math.floor(tabContentTables.get(0).getX(Align.center) / content.getWidth()));
                // Example with width 1000: page 0 centred at 500 gives floor(0.5) = 0, which is
                // settings. At -700, floor(-0.7) = -1 gives 1, languages; at -1600 the result is
                // 2, store. The cases follow the tabContentTables order. The clamp in panning
                // keeps the centre between -3500 and 500, so the selector stays within 0..4.
                switch (tabFloatSelector) {
                    case 0 -> settingsTab.setChecked(true);
                    case 1 -> languageTab.setChecked(true);
                    case 2 -> storeTab.setChecked(true);
                    case 3 -> socialTab.setChecked(true);
                    case 4 -> creditsTab.setChecked(true);
                }
                // Forced, because the checked tab may be unchanged while the pages sit mid-drag
                // and still need to slide back into place.
                onTabsChange(true, true);
            }

            // Steps back one tab in the order settings, languages, store, social, credits. On
            // settings no branch matches and the checked tab stays.
            private void swipeRight() { // Moves to the previous tab
                if (tabGroup.getChecked().equals(languageTab)) {
                    settingsTab.setChecked(true);
                } else if (tabGroup.getChecked().equals(storeTab)) {
                    languageTab.setChecked(true);
                } else if (tabGroup.getChecked().equals(socialTab)) {
                    storeTab.setChecked(true);
                } else if (tabGroup.getChecked().equals(creditsTab)) {
                    socialTab.setChecked(true);
                }
                onTabsChange(true);
            }

            // Steps forward one tab in the same order; on credits no branch matches and the
            // checked tab stays.
            private void swipeLeft() { // Moves to the next tab
                if (tabGroup.getChecked().equals(settingsTab)) {
                    languageTab.setChecked(true);
                } else if (tabGroup.getChecked().equals(languageTab)) {
                    storeTab.setChecked(true);
                } else if (tabGroup.getChecked().equals(storeTab)) {
                    socialTab.setChecked(true);
                } else if (tabGroup.getChecked().equals(socialTab)) {
                    creditsTab.setChecked(true);
                }
                onTabsChange(true);
            }
        };
        // A touch that moves beyond the 20-unit tap square counts as a pan rather than a tap.
        pauseMenuGestureListener.getGestureDetector().setTapSquareSize(20);

        // The same listener instance serves both containers. The hidden layout's container is
        // invisible and so receives no hits.
        portraitContentGroupContainer.addListener(pauseMenuGestureListener);
        landscapeRightGroupContainer.addListener(pauseMenuGestureListener);

    }

    /**
     * Creates the level header, the two balance counters with their plus buttons, and the four
     * navigation buttons, and registers their click listeners. The layouts arrange these widgets
     * later.
     */
    private void initGeneralContent() {
        // Placeholder text is replaced in refreshAllValues for playable levels.
        levelName = new Label("PLACEHOLDER", Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont()));
        levelName.setFontScale(0.75f);
        levelName.setWrap(true);
        levelName.setAlignment(Align.topLeft);

        levelCategory = new Label("PLACEHOLDER", Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
        levelCategory.setFontScale(0.95f);
        levelCategory.setWrap(true);
        levelCategory.setAlignment(Align.topLeft);
        levelCategory.setColor(UiTheme.OPACITY_70);

        levelInfoTableLeft.setTransform(false);
        levelInfoTableRight.setTransform(false);

        TextureRegionDrawable hintImage = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.HINT_IMAGE.value));
        hintCount =
            new ImageTextButton("00", Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(),
                hintImage, UiTheme.OPACITY_80, UiTheme.OPACITY_80));
        // The counter is display only: with touch disabled, touches pass through to whatever lies
        // behind it.
        hintCount.setTouchable(Touchable.disabled);
        hintCount.getLabel().setAlignment(Align.center);
        hintCount.getLabel().setFontScale(1f);
        hintCount.getLabelCell().padLeft(30);
        hintCount.getImageCell().size(80, 80);
        hintCount.align(Align.left);

        TextureRegionDrawable stardustImage =
            new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.STARDUST_IMAGE.value));
        stardustCount =
            new ImageTextButton("0", Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(),
                stardustImage, UiTheme.OPACITY_80, UiTheme.OPACITY_80));
        stardustCount.setTouchable(Touchable.disabled);
        stardustCount.getLabel().setAlignment(Align.center);
        stardustCount.getLabel().setFontScale(1f);
        stardustCount.getLabelCell().padLeft(30);
        stardustCount.getImageCell().size(80, 80);
        stardustCount.align(Align.left);

        // Both plus buttons open the watch-ads window: in mode 0 for the hints button and mode 1
        // for the stardust button.
        addHintsButton =
            new ImageButton(Utils.getDefaultImageButtonStyle(
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.PLUS_IMAGE.value)),
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value)), null,
                UiTheme.BUTTON_BG_PURPLE));
        addHintsButton.getImageCell().pad(22f);
        addHintsButton.getImage().setTouchable(Touchable.disabled);

        addStardustButton =
            new ImageButton(Utils.getDefaultImageButtonStyle(
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.PLUS_IMAGE.value)),
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value)), null,
                UiTheme.BUTTON_BG_PURPLE));
        addStardustButton.getImageCell().pad(22f);
        addStardustButton.getImage().setTouchable(Touchable.disabled);

        clickListenerArrayMap.put(addHintsButton, new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Hover sound plays on desktop only. Pointer -1 marks an enter caused by mouse
                // movement rather than a touch, so touches never play it. Every listener in this
                // class uses the same check.
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // The mode is set before display so the window opens already configured.
                watchAdsWindow.setMode(0);
                watchAdsWindow.display();
            }
        });
        clickListenerArrayMap.put(addStardustButton, new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                watchAdsWindow.setMode(1);
                watchAdsWindow.display();
            }
        });

        TextureRegionDrawable resumeImage = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.RESUME_IMAGE.value));
        resumeButton = new ImageTextButton(myGame.localizationManager.getBundle().get(MyBundle.RESUME.value),
            Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), resumeImage, UiTheme.OPACITY_100,
                UiTheme.OPACITY_80));
        resumeButton.getLabel().setAlignment(Align.center);
        resumeButton.getLabel().setFontScale(1f);
        resumeButton.getImage().setTouchable(Touchable.disabled);
        resumeButton.getLabel().setTouchable(Touchable.disabled);

        TextureRegionDrawable homeImage = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.HOME_IMAGE.value));
        homeButton = new ImageTextButton(myGame.localizationManager.getBundle().get(MyBundle.HOME.value),
            Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), homeImage, UiTheme.OPACITY_100,
                UiTheme.OPACITY_80));
        homeButton.getLabel().setAlignment(Align.center);
        homeButton.getLabel().setFontScale(1f);
        homeButton.getImage().setTouchable(Touchable.disabled);
        homeButton.getLabel().setTouchable(Touchable.disabled);

        TextureRegionDrawable levelsImage =
            new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.LEVELS_IMAGE.value));
        levelsButton = new ImageTextButton(myGame.localizationManager.getBundle().get(MyBundle.LEVELS.value),
            Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), levelsImage, UiTheme.OPACITY_100,
                UiTheme.OPACITY_80));
        levelsButton.getLabel().setAlignment(Align.center);
        levelsButton.getLabel().setFontScale(1f);
        levelsButton.getImage().setTouchable(Touchable.disabled);
        levelsButton.getLabel().setTouchable(Touchable.disabled);

        TextureRegionDrawable restartImage =
            new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.RESTART_IMAGE.value));
        restartButton = new ImageTextButton(myGame.localizationManager.getBundle().get(MyBundle.RESTART.value),
            Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), restartImage, UiTheme.OPACITY_100,
                UiTheme.OPACITY_80));
        restartButton.getLabel().setAlignment(Align.center);
        restartButton.getLabel().setFontScale(1f);
        restartButton.getImage().setTouchable(Touchable.disabled);
        restartButton.getLabel().setTouchable(Touchable.disabled);

        // Fresh instances replace the field initializers, so nothing created earlier carries over.
        buttonsVerticalGroup = new VerticalGroup();
        buttonsVerticalGroup.setTransform(false);
        buttonsVerticalGroup.columnAlign(Align.left);
        buttonsHorizontalGroup = new Table();
        buttonsHorizontalGroup.setTransform(false);
        buttonsHorizontalGroup.align(Align.center);

        clickListenerArrayMap.put(resumeButton, new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                gameScreen.resumeGameplay();
            }
        });
        clickListenerArrayMap.put(homeButton, new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                gameScreen.transitionToHome();
            }
        });
        clickListenerArrayMap.put(levelsButton, new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Groups fade out, then the levels window opens on the current level's category,
                // with that level's filename passed along.
                fadeOutGroups(false);
                levelsWindow.display();
                levelsWindow.transitionToLevelsView(myGame.gameScreen.getLevelController().getLevelInfo().getCategoryInfo(),
                    myGame.gameScreen.getLevelController().getLevelInfo().getLevelFilename(), true);
            }
        });
        clickListenerArrayMap.put(restartButton, new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                gameScreen.resumeAndRestartLevel();
            }
        });
    }

    /**
     * Creates the five icon tabs and the selection bar, puts the tabs in a group that keeps
     * exactly one checked, and registers listeners that move the pages. The order in the
     * ButtonGroup (settings, languages, store, social, credits) defines getCheckedIndex, which
     * must match tabContentTables.
     */
    private void initTabs() {

        settingsTab = new ImageButton(Utils.getDefaultImageButtonStyle(
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.SETTINGS_IMAGE.value)))
        );
        settingsTab.getImage().setTouchable(Touchable.disabled);

        storeTab = new ImageButton(Utils.getDefaultImageButtonStyle(
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.STORE_IMAGE.value)))
        );
        storeTab.getImage().setTouchable(Touchable.disabled);

        socialTab = new ImageButton(Utils.getDefaultImageButtonStyle(
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.SOCIAL_IMAGE.value)))
        );
        socialTab.getImage().setTouchable(Touchable.disabled);

        languageTab = new ImageButton(Utils.getDefaultImageButtonStyle(
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.LANGUAGE_IMAGE.value)))
        );
        languageTab.getImage().setTouchable(Touchable.disabled);

        creditsTab = new ImageButton(Utils.getDefaultImageButtonStyle(
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.CREDITS_IMAGE.value)))
        );
        creditsTab.getImage().setTouchable(Touchable.disabled);

        // Bar drawn from the unit pixel at half opacity. Each layout sizes it to one tab slot wide
        // and 20 high.
        selectedTab = new Image(unitPixel, Scaling.stretch);
        selectedTab.setColor(UiTheme.OPACITY_50);
        selectedTab.setTouchable(Touchable.disabled);

        // ButtonGroup's default minimum of one checks the first button as the buttons are added,
        // so settings starts checked.
        tabGroup = new ButtonGroup<>(settingsTab, languageTab, storeTab, socialTab, creditsTab);
        tabGroup.setMaxCheckCount(1);
        tabGroup.setMinCheckCount(1);

        clickListenerArrayMap.put(settingsTab, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Animated change. It returns early if the bar already sits under the clicked tab,
                // so clicking the current tab again moves nothing.
                onTabsChange(true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        clickListenerArrayMap.put(languageTab, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                onTabsChange(true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        clickListenerArrayMap.put(storeTab, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                onTabsChange(true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        clickListenerArrayMap.put(socialTab, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                onTabsChange(true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        clickListenerArrayMap.put(creditsTab, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                onTabsChange(true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
    }

    /**
     * Builds each page, then lists them in slide order. This list order, not the creation order,
     * decides where each page sits.
     */
    private void initTabsContentTables() {

        initSettingsTable();
        initStoreTable();
        initSocialTable();
        initLanguageTable();
        initCreditsTable();

        tabContentTables.add(settingsTable);
        tabContentTables.add(languageTable);
        tabContentTables.add(storeTable);
        tabContentTables.add(socialTable);
        tabContentTables.add(creditsTable);
    }

    /**
     * Sub-windows become children of this window, so they are drawn only while it is visible.
     */
    private void initWindows(){

        levelsWindow = new LevelsWindow(myGame, this);
        addActor(levelsWindow);

        gdprConsentWindow = new GDPRConsentWindow(myGame);
        // Touching outside the consent window closes it.
        gdprConsentWindow.setCloseOnOutsideTouch(true);
        addActor(gdprConsentWindow);

        watchAdsWindow = new WatchAdsWindow(myGame, this);
        addActor(watchAdsWindow);

        resetProgressWindow = new ResetProgressWindow(myGame);
        addActor(resetProgressWindow);

        basicMessageWindow = new BasicMessageWindow(myGame);
        addActor(basicMessageWindow);
    }

    /**
     * The toast is created without a parent; each layout pass adds it to its content group.
     */
    private void initToast(){
        basicMessageToast = new BasicMessageToast(myGame);
    }

    /**
     * Creates the settings page widgets and their listeners: volume sliders with mute buttons,
     * orientation and quality choices, progress bar and notification toggles, and the sign-in,
     * achievements, privacy and reset buttons. The layout is built per orientation in
     * applyRightMenuLandscape and applyTabsContentPortrait.
     */
    private void initSettingsTable() {
        settingsTable = new Table();
        // Transform is on, unlike the other pages, because both layouts call setScale on this
        // table to fit it into the content area.
        settingsTable.setTransform(true);
        settingsTable.setOrigin(Align.center);
        settingsTable.align(Align.center);

        settingsTableTopPartLandscape = new Table();
        settingsTableTopPartLandscape.setOrigin(Align.center);
        settingsTableTopPartLandscape.align(Align.center);

        TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion(Assets.RegionName.SLIDER.value);

        TextureRegionDrawable texture1 = new TextureRegionDrawable(atlasRegion);

        atlasRegion = atlas.findRegion(Assets.RegionName.SLIDER_KNOB.value);

        TextureRegionDrawable texture2 = new TextureRegionDrawable(atlasRegion);

        Slider.SliderStyle sliderStyle = Utils.getDefaultSliderStyle(texture1, texture2);
        // Range 0..1 in 0.02 steps gives 51 positions, and the value is stored directly as the
        // volume preference.
        musicSlider = new Slider(0, 1, 0.02f, false, sliderStyle);

        // Each slider gets its own style object from a separate call.
        sliderStyle = Utils.getDefaultSliderStyle(texture1, texture2);
        soundSlider = new Slider(0, 1, 0.02f, false, sliderStyle);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_MUSIC_ON.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_MUSIC_OFF.value);

        texture2 = new TextureRegionDrawable(atlasRegion);

        ImageButton.ImageButtonStyle imageButtonStyle = Utils.getDefaultToggleImageButtonStyle(texture1, texture2, null, null);
        musicButton = new ImageButton(imageButtonStyle);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_SOUND_ON.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_SOUND_OFF.value);

        texture2 = new TextureRegionDrawable(atlasRegion);

        imageButtonStyle = Utils.getDefaultToggleImageButtonStyle(texture1, texture2, null, null);
        soundButton = new ImageButton(imageButtonStyle);

        // Let touches on the images reach the buttons themselves
        musicButton.getImage().setTouchable(Touchable.disabled);
        soundButton.getImage().setTouchable(Touchable.disabled);

        String labelText = myGame.localizationManager.getBundle().get(MyBundle.ORIENTATION.value);

        Label.LabelStyle labelStyle = Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont());
        orientationLabel = new Label(labelText, labelStyle);
        orientationLabel.setAlignment(Align.center);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_LANDSCAPE.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_LANDSCAPE.value);

        texture2 = new TextureRegionDrawable(atlasRegion);

        imageButtonStyle = Utils.getDefaultToggleImageButtonStyle(texture1, texture2, UiTheme.OPACITY_40, null);
        landscapeButton = new ImageButton(imageButtonStyle);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_PORTRAIT.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_PORTRAIT.value);

        texture2 = new TextureRegionDrawable(atlasRegion);

        imageButtonStyle = Utils.getDefaultToggleImageButtonStyle(texture1, texture2, UiTheme.OPACITY_40, null);
        portraitButton = new ImageButton(imageButtonStyle);

        // Let touches on the images reach the buttons themselves
        landscapeButton.getImage().setTouchable(Touchable.disabled);
        portraitButton.getImage().setTouchable(Touchable.disabled);

        ImageButton[] orientationButtons = {landscapeButton, portraitButton};
        orientationGroup = new ButtonGroup<ImageButton>(orientationButtons);
        orientationGroup.setMaxCheckCount(1);
        // A minimum of zero lets both buttons be unchecked, which onOrientationChange treats as
        // sensor mode.
        orientationGroup.setMinCheckCount(0);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.QUALITY.value);

        labelStyle = Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont());
        graphicsQualityLabel = new Label(labelText, labelStyle);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.LOW.value);

        TextButton.TextButtonStyle textButtonStyle = Utils.getDefaultTextButtonStyle(myGame.localizationManager.getSmallFont());
        lowButton = new TextButton(labelText, textButtonStyle);
        lowButton.getLabel().setAlignment(Align.center);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.MEDIUM.value);

        textButtonStyle = Utils.getDefaultTextButtonStyle(myGame.localizationManager.getSmallFont());
        mediumButton = new TextButton(labelText, textButtonStyle);
        mediumButton.getLabel().setAlignment(Align.center);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.HIGH.value);

        textButtonStyle = Utils.getDefaultTextButtonStyle(myGame.localizationManager.getSmallFont());
        highButton = new TextButton(labelText, textButtonStyle);
        highButton.getLabel().setAlignment(Align.center);

        TextButton[] qualityButtons = {lowButton, mediumButton, highButton};
        qualityGroup = new ButtonGroup<TextButton>(qualityButtons);
        qualityGroup.setMaxCheckCount(1);
        // One quality must always be checked.
        qualityGroup.setMinCheckCount(1);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.PROGRESS_BAR_LABEL.value);

        labelStyle = Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont());
        progressBarLabel = new Label(labelText, labelStyle);
        progressBarLabel.setAlignment(Align.center);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_TOGGLE_OFF.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_TOGGLE_ON.value);

        texture2 = new TextureRegionDrawable(atlasRegion);

        imageButtonStyle = Utils.getDefaultToggleImageButtonStyle(texture1, texture2, UiTheme.OPACITY_40, null);
        progressBarToggle = new ImageButton(imageButtonStyle);

        atlasRegion = atlas.findRegion(Assets.RegionName.TOOLTIP.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        imageButtonStyle = Utils.getDefaultImageButtonStyle(texture1);
        tooltip = new ImageButton(imageButtonStyle);
        tooltip.setOrigin(Align.center);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.NOTIFICATION_LABEL.value);

        labelStyle = Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont());
        notificationLabel = new Label(labelText, labelStyle);
        notificationLabel.setAlignment(Align.center);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_TOGGLE_OFF.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_TOGGLE_ON.value);

        texture2 = new TextureRegionDrawable(atlasRegion);

        imageButtonStyle = Utils.getDefaultToggleImageButtonStyle(texture1, texture2, UiTheme.OPACITY_40, null);
        notificationToggle = new ImageButton(imageButtonStyle);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_CONTROLLER.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.SIGN_IN.value);

        ImageTextButton.ImageTextButtonStyle imageTextButtonStyle = Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(),
                texture1, unitPixel, null, UiTheme.OPACITY_100, null);
        googlePlayButton = new ImageTextButton(labelText, imageTextButtonStyle);
        googlePlayButton.getLabel().setFontScale(0.9f);
        // Icon 90 units with 30 left padding. The label's left padding is computed in each layout
        // to centre the text within the 700-wide button.
        googlePlayButton.getImageCell().size(90);
        googlePlayButton.align(Align.left);
        googlePlayButton.getImageCell().padLeft(30);

        // Let touches on the image and label reach the button itself
        googlePlayButton.getImage().setTouchable(Touchable.disabled);
        googlePlayButton.getLabel().setTouchable(Touchable.disabled);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_ACHIEVEMENTS.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.ACHIEVEMENTS.value);

        imageTextButtonStyle = Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(),
                texture1, unitPixel, null, UiTheme.OPACITY_100, null);
        achievementsButton = new ImageTextButton(labelText, imageTextButtonStyle);
        achievementsButton.getLabel().setFontScale(0.9f);
        achievementsButton.getImageCell().size(90);
        achievementsButton.align(Align.left);
        achievementsButton.getImageCell().padLeft(30);

        // Let touches on the image and label reach the button itself
        achievementsButton.getImage().setTouchable(Touchable.disabled);
        achievementsButton.getLabel().setTouchable(Touchable.disabled);

        atlasRegion = atlas.findRegion(Assets.RegionName.BUTTON_PRIVACY.value);

        texture1 = new TextureRegionDrawable(atlasRegion);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.PRIVACY.value);

        imageTextButtonStyle = Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(),
                texture1, unitPixel, null, UiTheme.OPACITY_100, null);
        privacyButton = new ImageTextButton(labelText, imageTextButtonStyle);
        privacyButton.getLabel().setFontScale(0.9f);
        privacyButton.getImageCell().size(90);
        privacyButton.align(Align.left);
        privacyButton.getImageCell().padLeft(30);

        // Let touches on the image and label reach the button itself
        privacyButton.getImage().setTouchable(Touchable.disabled);
        privacyButton.getLabel().setTouchable(Touchable.disabled);

        labelText = myGame.localizationManager.getBundle().get(MyBundle.RESET_PROGRESS.value);

        textButtonStyle = Utils.getDefaultTextButtonStyle(myGame.localizationManager.getSmallFont(), unitPixel, UiTheme.BUTTON_BG_RED, null);
        resetProgressButton = new TextButton(labelText, textButtonStyle);
        // Reset text wraps within its 40-unit side padding.
        resetProgressButton.getLabel().setWrap(true);
        resetProgressButton.getLabel().setFontScale(0.9f);
        resetProgressButton.getLabelCell().padLeft(40).padRight(40);

        // Let touches on the label reach the button itself
        resetProgressButton.getLabel().setTouchable(Touchable.disabled);

        orientationButtonsGroup.setTransform(false);
        progressBarGroup.setTransform(false);
        qualityButtonsGroup.setTransform(false);

        // The same buttons are added again in each layout pass; adding an actor to the group it
        // already belongs to does not duplicate it.
        qualityButtonsGroup.addActor(lowButton);
        qualityButtonsGroup.addActor(mediumButton);
        qualityButtonsGroup.addActor(highButton);

        // Any slider change stores the volume and turns music back on, then syncs the mute button:
        // a value of 0 shows it checked and darkens the slider. For example, dragging to 0.5 after
        // muting re-enables music at volume 0.5. A setValue call from code fires this too, which
        // is why refreshAllValues detaches it first.
        musicSliderListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                myGame.preferences.setMusicVolume(musicSlider.getValue());
                myGame.preferences.setMusicEnabled(true);
                if (musicSlider.getValue() == 0) {
                    musicButton.setChecked(true);
                    musicSlider.setColor(UiTheme.DARKEN_50);
                } else {
                    musicButton.setChecked(false);
                    musicSlider.setColor(UiTheme.OPACITY_100);
                }

                // Passes the new volume and enabled flag to the music that is playing.
                myGame.refreshMusicVolume();
            }
        };
        musicSlider.addListener(musicSliderListener);

        // Same handling for sound effects, without a refresh call.
        soundSliderListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                myGame.preferences.setSoundVolume(soundSlider.getValue());
                myGame.preferences.setSoundEnabled(true);
                if (soundSlider.getValue() == 0) {
                    soundButton.setChecked(true);
                    soundSlider.setColor(UiTheme.DARKEN_50);
                } else {
                    soundButton.setChecked(false);
                    soundSlider.setColor(UiTheme.OPACITY_100);
                }
            }
        };
        soundSlider.addListener(soundSliderListener);

        // By the time this runs the button has already toggled itself, so checked means the user
        // just muted. refreshAllValues also calls this with a null event, which syncs the slider
        // tint and the enabled flag to the checked state without a click sound.
        clickListenerArrayMap.put(musicButton, new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (event != null) {
                        myGame.assets.playSound(Assets.SOUND_CLICK);
                    }

                    if (!musicButton.isChecked()) {
                        musicSlider.setColor(UiTheme.OPACITY_100);
                        myGame.preferences.setMusicEnabled(true);
                    } else {
                        musicSlider.setColor(UiTheme.DARKEN_50);
                        myGame.preferences.setMusicEnabled(false);
                    }

                    myGame.refreshMusicVolume();
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            });

        // Sound counterpart of the music button listener; a null event likewise skips the click
        // sound.
        clickListenerArrayMap.put(soundButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event != null) {
                    myGame.assets.playSound(Assets.SOUND_CLICK);
                }

                if (!soundButton.isChecked()) {
                    soundSlider.setColor(UiTheme.OPACITY_100);
                    myGame.preferences.setSoundEnabled(true);
                } else {
                    soundSlider.setColor(UiTheme.DARKEN_50);
                    myGame.preferences.setSoundEnabled(false);
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // The ButtonGroup has already updated the checked orientation. Clicking the checked button
        // unchecks it, since the minimum is zero, and that selects sensor mode.
        clickListenerArrayMap.put(landscapeButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                onOrientationChange();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(portraitButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                onOrientationChange();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(progressBarToggle, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                // The toggle has already flipped, so its checked state is the new setting.
                myGame.preferences.setProgressBarOn(progressBarToggle.isChecked());
                myGame.updateUserProperties();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(notificationToggle, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                myGame.preferences.setUserSettingNotificationEnabled(notificationToggle.isChecked());
                myGame.updateUserProperties();
                myGame.tryToScheduleDailyRewardNotification();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(tooltip, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The tooltip shows its text in the toast and plays no click sound.
                basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.PROGRESS_BAR_TOOLTIP.value));
                basicMessageToast.show();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(lowButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                // The group has already updated the checked quality; onQualityChange dims the
                // others and applies the choice.
                onQualityChange();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(mediumButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                onQualityChange();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(highButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);

                onQualityChange();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(googlePlayButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Chooses by the current label. If it reads the translated sign-out text, which
                // refreshGooglePlayButton sets while logged in, it signs out and records an
                // explicit sign-out; otherwise it signs in and clears that flag. The label only
                // changes when refreshGooglePlayButton runs again.
                if (myGame.localizationManager.getBundle().get(MyBundle.SIGN_OUT.value).contentEquals(googlePlayButton.getText())) {
                    myGame.assets.playSound(Assets.SOUND_CLICK);
                    myGame.platformServices.logout();

                    myGame.preferences.setIsUserSignedOutExplicitly(true, true);
                } else {
                    myGame.platformServices.login();

                    myGame.preferences.setIsUserSignedOutExplicitly(false, true);
                }

                myGame.updateUserProperties();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(achievementsButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.platformServices.showAchievementsView();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(privacyButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Opens the UMP privacy options form through the ads services.
                myGame.googleAdsServices.showGoogleUMPPrivacyOptionsForm();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(resetProgressButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Only opens the confirmation window; nothing is reset here.
                resetProgressWindow.display();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
    }

	/**
	 * Creates the four product buttons and the restore button. Each shows a processing toast and
	 * then starts a purchase or restore through the IAP manager. Also installs the store listener
	 * that reports results; prices and owned states are filled in later by refreshStoreState.
	 */
	private void initStoreTable () {
		storeTable = new Table();
		storeTable.setTransform(false);
		storeTable.setOrigin(Align.center);
		storeTable.align(Align.center);

		TextureRegionDrawable checkMarkImage = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.STORE_CHECKMARK.value));

		// A single style object is passed to all four store buttons.
		StoreButton.StoreButtonStyle storeButtonStyle = new StoreButton.StoreButtonStyle();
		storeButtonStyle.backgroundStyle = Utils.getDefaultButtonStyle(unitPixel, UiTheme.BUTTON_BG);
		storeButtonStyle.imageButtonStyle = Utils.getDefaultImageButtonStyle(checkMarkImage, null);
		storeButtonStyle.textButtonStyle = Utils.getDefaultTextButtonStyle(myGame.localizationManager.getSmallFont(), unitPixel, UiTheme.BUTTON_BG_PURPLE, null);
		storeButtonStyle.labelStyle = Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont());
		storeButtonStyle.bestValueStyle = Utils.getDefaultTextButtonStyle(myGame.localizationManager.getSmallFont(), unitPixel, UiTheme.TOAST_BG, UiTheme.TOAST_FONT);

		// Created with empty strings: refreshLocalization sets the left texts and
		// refreshStoreState sets the price on the right.
		removeAdsButton = new StoreButton("", "", storeButtonStyle);
		unlockUnlimitedHintsButton = new StoreButton("", "", storeButtonStyle);
		unlockAllCategoriesButton = new StoreButton("", "", storeButtonStyle);
		premiumButton = new StoreButton("", "", storeButtonStyle);

		removeAdsButton.setFontScale(0.85f);
		unlockUnlimitedHintsButton.setFontScale(0.85f);
		unlockAllCategoriesButton.setFontScale(0.85f);
		premiumButton.setFontScale(0.85f);

		restorePurchaseButton = new TextButton(myGame.localizationManager.getBundle().get(MyBundle.RESTORE_PURCHASE.value),
			Utils.getDefaultTextButtonStyle(myGame.localizationManager.getSmallFont(), unitPixel, UiTheme.BUTTON_BG_PURPLE, null));

		restorePurchaseButton.getLabel().setFontScale(0.85f);
		restorePurchaseButton.pad(30f, 40f, 30f, 40f);

		clickListenerArrayMap.put(removeAdsButton, new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Toast first, then the purchase request by store identifier; the outcome arrives
				// later through the store listener.
				basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
				basicMessageToast.show();
				myGame.iapManager.purchase(StoreIdentifier.UNLOCK_NO_ADS.value);
			}

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if(Gdx.app.getType() == Application.ApplicationType.Desktop)
					if(pointer == -1)
						myGame.assets.playSound(Assets.SOUND_HOVER);
			}
		});

		clickListenerArrayMap.put(unlockUnlimitedHintsButton, new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
				basicMessageToast.show();
				myGame.iapManager.purchase(StoreIdentifier.UNLOCK_UNLIMITED_HINTS.value);
			}

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if(Gdx.app.getType() == Application.ApplicationType.Desktop)
					if(pointer == -1)
						myGame.assets.playSound(Assets.SOUND_HOVER);
			}
		});

		clickListenerArrayMap.put(unlockAllCategoriesButton, new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
				basicMessageToast.show();
				myGame.iapManager.purchase(StoreIdentifier.UNLOCK_CATEGORIES.value);
			}

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if(Gdx.app.getType() == Application.ApplicationType.Desktop)
					if(pointer == -1)
						myGame.assets.playSound(Assets.SOUND_HOVER);
			}
		});

		clickListenerArrayMap.put(premiumButton, new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
				basicMessageToast.show();
				myGame.iapManager.purchase(StoreIdentifier.UNLOCK_PREMIUM.value);
			}

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if(Gdx.app.getType() == Application.ApplicationType.Desktop)
					if(pointer == -1)
						myGame.assets.playSound(Assets.SOUND_HOVER);
			}
		});

		clickListenerArrayMap.put(restorePurchaseButton, new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
				basicMessageToast.show();
				myGame.iapManager.purchaseRestore();
			}

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if(Gdx.app.getType() == Application.ApplicationType.Desktop)
					if(pointer == -1)
						myGame.assets.playSound(Assets.SOUND_HOVER);
			}
		});

		// Sets a store listener that runs the base handling first and then updates this menu. Each
		// callback stays silent while the menu is hidden.
		myGame.iapManager.setStoreListener(new StoreListener() {
			@Override
			public void handleRestore(Transaction[] consumables) {
				super.handleRestore(consumables);
				if(isShown) {
					// An empty restore reports that there is nothing to restore. Otherwise, each
					// restored transaction for one of the four known products refreshes all
					// values, which reads ownership again from preferences, and one success toast
					// follows. Several matching transactions refresh several times.
					if (consumables.length == 0) {
						basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.NOTHING_TO_RESTORE.value));
						basicMessageToast.show();
					}
					else {
						for (Transaction t : consumables) {
							if (t.getIdentifier().equals(StoreIdentifier.UNLOCK_NO_ADS.value))
								refreshAllValues();
							else if (t.getIdentifier().equals(StoreIdentifier.UNLOCK_UNLIMITED_HINTS.value))
								refreshAllValues();
							else if (t.getIdentifier().equals(StoreIdentifier.UNLOCK_CATEGORIES.value))
								refreshAllValues();
							else if (t.getIdentifier().equals(StoreIdentifier.UNLOCK_PREMIUM.value))
								refreshAllValues();
						}
						basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.RESTORE_SUCCESSFUL.value));
						basicMessageToast.show();
					}
				}
			}

			@Override
			public void handleRestoreError(Throwable t) {
				super.handleRestoreError(t);
				if(isShown) {
					basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_FAILED.value));
					basicMessageToast.show();
				}
			}

			@Override
			public void handlePurchase(Transaction t) {
				// The refresh after the base handling reads ownership from preferences, then each
				// known product shows its own unlocked message. A transaction with an unknown
				// identifier shows nothing.
				super.handlePurchase(t);
				if(isShown) {
					if (t.getIdentifier().equals(StoreIdentifier.UNLOCK_NO_ADS.value)) {
						refreshAllValues();
						basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.NO_ADS_UNLOCKED_MESSAGE.value));
						basicMessageToast.show();
					} else if (t.getIdentifier().equals(StoreIdentifier.UNLOCK_UNLIMITED_HINTS.value)) {
						refreshAllValues();
						basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.UNLIMITED_HINTS_UNLOCKED_MESSAGE.value));
						basicMessageToast.show();
					} else if (t.getIdentifier().equals(StoreIdentifier.UNLOCK_CATEGORIES.value)) {
						refreshAllValues();
						basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.CATEGORIES_UNLOCKED_MESSAGE.value));
						basicMessageToast.show();
					} else if (t.getIdentifier().equals(StoreIdentifier.UNLOCK_PREMIUM.value)) {
						refreshAllValues();
						basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.PREMIUM_UNLOCKED_MESSAGE.value));
						basicMessageToast.show();
					}
				}
			}

			@Override
			public void handlePurchaseError(Throwable t) {
				super.handlePurchaseError(t);
				if(isShown) {
					//On Android, an already owned item shows no failure message.
					if (Gdx.app.getType() == Application.ApplicationType.Android && t instanceof ItemAlreadyOwnedException) {} else {
						basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_FAILED.value));
						basicMessageToast.show();
					}
				}
			}

			@Override
			public void handlePurchaseCanceled() {
				super.handlePurchaseCanceled();
				if(isShown) {
					basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_CANCELED.value));
					basicMessageToast.show();
				}
			}
		});
	}

	/**
	 * Fills store prices and sets the state of each product button. Prices are queried until all
	 * four are known, then latched. Buttons are first reset to not owned and enabled, then one of
	 * three cases applies. With all three single unlocks owned, everything including restore is
	 * disabled and marked owned. While prices are unknown, the four products are disabled.
	 * Otherwise each owned single unlock is disabled and marked owned, while premium stays
	 * available.
	 */
	private void refreshStoreState () {
		//Load the prices until the payment provider has them all.
		if(!storeItemInformationLoaded) {
			Information noAdsInfo = myGame.iapManager.getInformation(StoreIdentifier.UNLOCK_NO_ADS.value);
			Information unlimitedHintsInfo = myGame.iapManager.getInformation(StoreIdentifier.UNLOCK_UNLIMITED_HINTS.value);
			Information allCategoriesInfo = myGame.iapManager.getInformation(StoreIdentifier.UNLOCK_CATEGORIES.value);
			Information premiumInfo = myGame.iapManager.getInformation(StoreIdentifier.UNLOCK_PREMIUM.value);

			String rawNoAdsPrice;
			String rawUnlimitedHintsPrice;
			String rawAllCategoriesPrice;
			String rawPremiumPrice;

			// A missing or unavailable entry, or a local price that is the text "null", gives N/A.
			// Otherwise the price reads as the local pricing, a space and the currency code.
			if (noAdsInfo == null || noAdsInfo.equals(Information.UNAVAILABLE) || noAdsInfo.getLocalPricing().equals("null"))
				rawNoAdsPrice = "N/A";
			else
				rawNoAdsPrice = noAdsInfo.getLocalPricing() + " " + noAdsInfo.getPriceCurrencyCode();

			if (unlimitedHintsInfo == null || unlimitedHintsInfo.equals(Information.UNAVAILABLE) || unlimitedHintsInfo.getLocalPricing().equals("null"))
				rawUnlimitedHintsPrice = "N/A";
			else
				rawUnlimitedHintsPrice = unlimitedHintsInfo.getLocalPricing() + " " + unlimitedHintsInfo.getPriceCurrencyCode();

			if (allCategoriesInfo == null || allCategoriesInfo.equals(Information.UNAVAILABLE) || allCategoriesInfo.getLocalPricing().equals("null"))
				rawAllCategoriesPrice = "N/A";
			else
				rawAllCategoriesPrice = allCategoriesInfo.getLocalPricing() + " " + allCategoriesInfo.getPriceCurrencyCode();

			if (premiumInfo == null || premiumInfo.equals(Information.UNAVAILABLE) || premiumInfo.getLocalPricing().equals("null"))
				rawPremiumPrice = "N/A";
			else
				rawPremiumPrice = premiumInfo.getLocalPricing() + " " + premiumInfo.getPriceCurrencyCode();

			//If any price is unavailable, all prices show "N/A".
			if (rawNoAdsPrice.equals("N/A") || rawUnlimitedHintsPrice.equals("N/A") || rawAllCategoriesPrice.equals("N/A") || rawPremiumPrice.equals("N/A")) {
				rawNoAdsPrice = "N/A";
				rawUnlimitedHintsPrice = "N/A";
				rawAllCategoriesPrice = "N/A";
				rawPremiumPrice = "N/A";
			} else {
				// Latched only when all four prices are known, so later calls skip the queries.
				storeItemInformationLoaded = true;
			}

			removeAdsButton.getRightLabel().setText(rawNoAdsPrice);
			unlockUnlimitedHintsButton.getRightLabel().setText(rawUnlimitedHintsPrice);
			unlockAllCategoriesButton.getRightLabel().setText(rawAllCategoriesPrice);
			premiumButton.getRightLabel().setText(rawPremiumPrice);
		}

		//Set all buttons to the defaults of not owned and available.
		setStoreButtonToNotOwned(removeAdsButton);
		setStoreButtonToNotOwned(unlockUnlimitedHintsButton);
		setStoreButtonToNotOwned(unlockAllCategoriesButton);
		setStoreButtonToNotOwned(premiumButton);

		enableStoreButton(removeAdsButton);
		enableStoreButton(unlockUnlimitedHintsButton);
		enableStoreButton(unlockAllCategoriesButton);
		enableStoreButton(premiumButton);
		// The best-value tag on premium shows by default and is removed in the first two cases
		// below.
		premiumButton.enableBestItem();

		// Premium ownership is not checked on its own here: owning all three single unlocks counts
		// as owning everything.
		if (myGame.preferences.isUnlimitedHintsActivated() && myGame.preferences.isNoAdsActivated() && myGame.preferences.isAllCategoriesUnlockedActivated()) {
			disableStoreButton(removeAdsButton);
			disableStoreButton(unlockUnlimitedHintsButton);
			disableStoreButton(unlockAllCategoriesButton);
			disableStoreButton(premiumButton);
			disableStoreButton(restorePurchaseButton);

			setStoreButtonToOwned(removeAdsButton);
			setStoreButtonToOwned(unlockUnlimitedHintsButton);
			setStoreButtonToOwned(unlockAllCategoriesButton);
			setStoreButtonToOwned(premiumButton);
			premiumButton.disableBestItem();
		} else if(!storeItemInformationLoaded) {
			disableStoreButton(removeAdsButton);
			disableStoreButton(unlockUnlimitedHintsButton);
			disableStoreButton(unlockAllCategoriesButton);
			disableStoreButton(premiumButton);
			premiumButton.disableBestItem();
		} else {
			if (myGame.preferences.isNoAdsActivated()) {
				disableStoreButton(removeAdsButton);
				setStoreButtonToOwned(removeAdsButton);
			}
			if (myGame.preferences.isUnlimitedHintsActivated()) {
				disableStoreButton(unlockUnlimitedHintsButton);
				setStoreButtonToOwned(unlockUnlimitedHintsButton);
			}
			if (myGame.preferences.isAllCategoriesUnlockedActivated()) {
				disableStoreButton(unlockAllCategoriesButton);
				setStoreButtonToOwned(unlockAllCategoriesButton);
			}
		}
		// Rebuilt after the mode changes, so row heights and the premium top padding, which grows
		// while the best-value tag shows, match the new state.
		recreateStoreTable();
	}

	/**
	 * Both flags are set: disabled changes how the button looks, and untouchable stops it from
	 * receiving input.
	 */
	private void disableStoreButton (Button button) {
		button.setDisabled(true);
		button.setTouchable(Touchable.disabled);
	}

	private void enableStoreButton (Button button) {
		button.setDisabled(false);
		button.setTouchable(Touchable.enabled);
	}

	/**
	 * Not owned puts the button back into its two-label mode, used for name and price.
	 */
	private void setStoreButtonToNotOwned(StoreButton button) {
		button.setModeDoubleLabel();
	}

	/**
	 * Owned switches the button to its label-and-image mode; the image style set in initStoreTable
	 * holds the checkmark region.
	 */
	private void setStoreButtonToOwned(StoreButton button) {
		button.setModeLabelImage();
	}

	/**
	 * Shows each balance from preferences, or an infinity sign (U+221E) with the plus button
	 * hidden when the balance is unlimited. Packing after a number keeps the counter sized to its
	 * digits, for example growing from "9" to "120".
	 */
	protected void refreshHintAndCurrencyBalances () {
		if (myGame.preferences.isUnlimitedCurrencyActivated()) {
			stardustCount.setText("\u221E");
			addStardustButton.setVisible(false);
		} else {
			stardustCount.setText(String.valueOf(myGame.preferences.getCurrencyBalance()));
			stardustCount.pack();
			addStardustButton.setVisible(true);
		}

		if (myGame.preferences.isUnlimitedHintsActivated()) {
			hintCount.setText("\u221E");
			addHintsButton.setVisible(false);
		} else {
			hintCount.setText(String.valueOf(myGame.preferences.getNumberOfHints()));
			hintCount.pack();
			addHintsButton.setVisible(true);
		}
	}

    /**
     * Builds the social page: a community message, an optional reward note, four link buttons and
     * a more-games button. Link clicks open the page and may grant the one-time follow reward.
     */
    private void initSocialTable() {
        socialTable = new Table();
        socialTable.setTransform(false);
        socialTable.setOrigin(Align.center);
        socialTable.align(Align.center);
        communityMessage = new Label(myGame.localizationManager.getBundle().get(MyBundle.COMMUNITY_MESSAGE.value),
                Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
        communityMessage.setWrap(true);
        communityMessage.setAlignment(Align.center);
        communityMessage.setTouchable(Touchable.disabled);

        communityMessageReward = new Label(myGame.localizationManager.getBundle()
                .get(MyBundle.COMMUNITY_MESSAGE_REWARD.value)
                .replace("{amount}",
                        String.valueOf(GlobalConstants.getInstance().storeConfig.getSubscribeButtonReward())),
                Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
        communityMessageReward.setWrap(true);
        communityMessageReward.setAlignment(Align.center);
        communityMessageReward.setTouchable(Touchable.disabled);

        youtubeButton = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(
                atlas.findRegion(Assets.RegionName.BUTTON_YOUTUBE.value))));
        instagramButton = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(
                atlas.findRegion(Assets.RegionName.BUTTON_INSTAGRAM.value))));
        facebookButton = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(
                atlas.findRegion(Assets.RegionName.BUTTON_FACEBOOK.value))));
        twitterButton = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(
                atlas.findRegion(Assets.RegionName.BUTTON_TWITTER.value))));
        emailButton = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(
                atlas.findRegion(Assets.RegionName.BUTTON_EMAIL.value))));

        moreGames = new TextButton(myGame.localizationManager.getBundle().get(MyBundle.MORE_GAMES.value),
                Utils.getDefaultTextButtonStyle(
                        myGame.localizationManager.getSmallFont(),
                        unitPixel,
                        UiTheme.BUTTON_BG_PURPLE,
                        null));
        moreGames.pad(30, 40, 30, 40);
        moreGames.getLabel().setTouchable(Touchable.disabled);

        // Four link buttons are placed in the row. The group is packed so its width can cap the
        // more-games button in refreshSocialPage.
        communityButtonsGroup.space(70);
        communityButtonsGroup.setTransform(false);
        communityButtonsGroup.addActor(youtubeButton);
        communityButtonsGroup.addActor(instagramButton);
        communityButtonsGroup.addActor(facebookButton);
        communityButtonsGroup.addActor(emailButton);
        communityButtonsGroup.pack();

        // Adds the page rows now; they are rebuilt after a reward is granted or the config is
        // refreshed.
        refreshSocialPage();

        clickListenerArrayMap.put(moreGames, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Logs the event, then opens the store listing for the running platform; other
                // platform types open nothing.
                myGame.firebaseServices.logSingleStringParamEvent(
                        FirebaseServices.AnalyticsEvents.MORE_GAMES_EVENT.value,
                        "moreGames");
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    Gdx.net.openURI("https://play.google.com/store/apps/dev?id=1234567890123456789");
                } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                    Gdx.net.openURI("https://apps.apple.com/us/developer/example-studio/id000000000");
                } else if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
                    Gdx.net.openURI("https://store.steampowered.com/curator/00000000-Example-Studio/#browse");
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(youtubeButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
                // Opening the page counts as following for the reward, whatever the user does
                // there.
                userHasFollowedSocialPlatform("youtube");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(instagramButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.instagram.com/example.studio");
                userHasFollowedSocialPlatform("instagram");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(twitterButton, new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
            }
        });

        clickListenerArrayMap.put(facebookButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.facebook.com/ExampleStudio/");
                userHasFollowedSocialPlatform("facebook");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        clickListenerArrayMap.put(emailButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://eepurl.com/example");
                userHasFollowedSocialPlatform("newsletter");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
    }

    /**
     * Grants the follow reward once and logs a community event for every click. Example: a balance
     * of 120 with a configured reward of 50 becomes 170. The flag is saved first, then the
     * balance, the counters and the social page refresh, so the reward note disappears.
     */
    private void userHasFollowedSocialPlatform(String social) {
        //reward only once while the subscribe reward is enabled, always log analytics event
        if (GlobalConstants.getInstance().storeConfig.isSubscribeButtonEnabled() &&
                !myGame.preferences.hasUserBeenRewardedSocialFollow()) {
            myGame.preferences.setHasUserBeenRewardedSocialFollow(true);
            myGame.preferences.setCurrencyBalance(myGame.preferences.getCurrencyBalance() +
                    GlobalConstants.getInstance().storeConfig.getSubscribeButtonReward());
            refreshHintAndCurrencyBalances();
            refreshSocialPage();
            basicMessageToast.setText(myGame.localizationManager.getBundle()
                    .get(MyBundle.REWARD_AD_STARDUST_MESSAGE.value)
                    .replace("{count}",
                            String.valueOf(GlobalConstants.getInstance().storeConfig.getSubscribeButtonReward())));
            basicMessageToast.show();
            myGame.firebaseServices.logSingleStringParamEvent(
                    FirebaseServices.AnalyticsEvents.SOCIAL_FOLLOW_REWARD_EVENT.value,
                    social);
        }
        myGame.firebaseServices.logSingleStringParamEvent(
                FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value,
                social);
    }

    /**
     * Rebuilds the rows so the reward note appears only while the reward is enabled and not yet
     * earned. The more-games button fills the width up to 1.1 times the link row; a 900-wide row
     * caps it at 990.
     */
    private void refreshSocialPage() {
        socialTable.clearChildren();

        socialTable.add(communityMessage).grow();
        socialTable.row();

        if (GlobalConstants.getInstance().storeConfig.isSubscribeButtonEnabled() &&
                !myGame.preferences.hasUserBeenRewardedSocialFollow()) {
            socialTable.add(communityMessageReward).grow().pad(75, 0, 0, 0);
            socialTable.row();
        }

        socialTable.add(communityButtonsGroup).pad(130, 0, 130, 0);
        socialTable.row();
        socialTable.add(moreGames).fillX().maxWidth(communityButtonsGroup.getWidth() * 1.1f).height(155);
    }

    /**
     * Creates one toggle per language: first the system-default entry with no locale, then each
     * supported language with a font that can draw its name. Checked buttons get a purple tint,
     * and exactly one is checked at a time.
     */
    private void initLanguageTable() {
        languageTable = new Table();
        languageTable.setTransform(false);
        languageTable.setOrigin(Align.center);
        languageTable.align(Align.center);
        languageButtons = new Array<>();
        languageGroup = new ButtonGroup<>();
        languageGroup.setMaxCheckCount(1);
        languageGroup.setMinCheckCount(1);

        languageButtons.add(new LanguageButton(null, myGame.localizationManager.getBundle().get(MyBundle.SYSTEM_DEFAULT_LANGUAGE.value),
                Utils.getDefaultTextButtonStyle(myGame.localizationManager.getSmallFont(), unitPixel, null, null)));
        for (LocalizationManager.SupportedLanguage language : LocalizationManager.SupportedLanguage.values()) {
            BitmapFont font;
            // Korean, simplified Chinese and Japanese each use a dedicated small font; all other
            // languages share one.
            if (language == LocalizationManager.SupportedLanguage.KOREAN) {
                font = myGame.localizationManager.getSmallKoreanLanguage();
            } else if (language == LocalizationManager.SupportedLanguage.SIMPLIFIED_CHINESE) {
                font = myGame.localizationManager.getSmallChineseLanguage();
            } else if (language == LocalizationManager.SupportedLanguage.JAPANESE) {
                font = myGame.localizationManager.getSmallJapaneseLanguage();
            } else {
                font = myGame.localizationManager.getSmallOthersLanguage();
            }
            languageButtons.add(new LanguageButton(language.getLocale(), language.getDisplayText(),
                    Utils.getDefaultTextButtonStyle(font, unitPixel, null, null)));
        }

        for (LanguageButton languageButton : languageButtons) {
            // Checked states are tinted from the unit pixel, with the pressed and hover variants
            // derived from the purple by UiTheme.
            languageButton.getStyle().checked = unitPixel.tint(UiTheme.BUTTON_BG_PURPLE);
            languageButton.getStyle().checkedDown = unitPixel.tint(
                    UiTheme.getColorWithEffects(UiTheme.BUTTON_BG_PURPLE, UiTheme.OPACITY_DOWN));
            languageButton.getStyle().checkedOver = unitPixel.tint(
                    UiTheme.getColorWithEffects(UiTheme.BUTTON_BG_PURPLE, UiTheme.OPACITY_HOVER));

            languageButton.getLabel().setWrap(true);
            languageButton.getLabel().setFontScale(0.85f);
            languageButton.getLabelCell().pad(40f);
            languageButton.getLabel().setTouchable(Touchable.disabled);

            languageGroup.add(languageButton);

            clickListenerArrayMap.put(languageButton, new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The group has already checked this button, so onLanguageChange reads the new
                    // choice; no click sound plays here.
                    onLanguageChange();
                    myGame.updateUserProperties();
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            });
        }
    }

    /**
     * Stacks the title, designer and soundtrack lines in one centred column with fixed bottom
     * padding. It is packed once, since its content does not depend on orientation.
     */
    private void initCreditsTable() {
        creditsTable = new Table();
        creditsTable.setTransform(false);
        creditsTable.setOrigin(Align.center);
        creditsTable.align(Align.center);

        titleLabel = new Label(myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE.value),
                Utils.getDefaultLabelStyle(myGame.localizationManager.getLargeFont()));
        designedBy = new Label(myGame.localizationManager.getBundle().get(MyBundle.DESIGNED_BY_LABEL.value),
                Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
        designerName = new Label(myGame.localizationManager.getBundle().get(MyBundle.COMPANY_NAME_LABEL.value),
                Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont()));
        soundtrack = new Label(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_LABEL.value),
                Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
        soundtrackName = new Label(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_NAME.value),
                Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont()));
        soundtrackAuthor = new Label(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_AUTHOR_PREPOSITION.value)
                + myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_AUTHOR.value),
                Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));

        titleLabel.setFontScale(1);
        designedBy.setFontScale(0.9f);
        soundtrack.setFontScale(0.9f);
        soundtrackAuthor.setFontScale(0.9f);
        designerName.setFontScale(0.8f);
        soundtrackName.setFontScale(0.8f);

        creditsTable.add(titleLabel).padBottom(130);
        creditsTable.row();
        creditsTable.add(designedBy).padBottom(20f);
        creditsTable.row();
        creditsTable.add(designerName).padBottom(80f);
        creditsTable.row();
        creditsTable.add(soundtrack).padBottom(20);
        creditsTable.row();
        creditsTable.add(soundtrackName).padBottom(20f);
        creditsTable.row();
        creditsTable.add(soundtrackAuthor);
        creditsTable.pack();
    }

    /**
     * Non-forced change: it is skipped when the selection bar already sits under the checked tab.
     */
    private void onTabsChange(boolean animate) {
        onTabsChange(false, animate);
    }

    /**
     * Moves the selection bar and the pages so the checked tab's page is centred. Page i goes to
     * centre x = width / 2 + (i - checked) * width of the visible content group. With width 1000
     * and store checked (index 2), settings goes to -1500, store to 500 and credits to 2500.
     * Animated moves take 0.7 s. While the store is checked and prices are unknown, the price
     * lookup runs again and the failed-to-load toast is shown.
     */
    private void onTabsChange(boolean forceUpdate, boolean animate) {
        // Compares the bar's centre with the checked tab's centre to detect that nothing changed.
        if (!forceUpdate && selectedTab.getX(Align.center) == tabGroup.getChecked().getX(Align.center)) {
            return;
        }
        // Running slides are cleared so the new targets start from the current positions.
        selectedTab.clearActions();
        for (Table tab : tabContentTables) {
            tab.clearActions();
        }
        // A toast from the previous page is hidden on any change.
        basicMessageToast.hide();

        for (Button button : tabGroup.getButtons()) {
            // Unchecked tabs dim to UNSELECTED_TAB_OPACITY and the checked one returns to full
            // alpha.
            button.getColor().a = button.isChecked() ? 1f : UNSELECTED_TAB_OPACITY;
        }

        Actor dependencyActor =
                MyGame.currentOrientation == DeviceOrientation.LANDSCAPE ? landscapeRightGroup : portraitContentGroup;

        if (animate) {
            if (tabGroup.getChecked() != null) {
                selectedTab.getColor().a = 1f;
                selectedTab.addAction(Actions.moveToAligned(tabGroup.getChecked().getX(Align.center),
                        selectedTab.getY(Align.center), Align.center, 0.7f, Interpolation.pow3Out));
            }
            for (int i = 0; i < tabContentTables.size; i++) {
                // Touch is disabled for the duration of the slide, so a tap cannot land on a page
                // as it passes under the finger.
                tabContentTables.get(i).addAction(Actions.sequence(
                        Actions.touchable(Touchable.disabled),
                        Actions.moveToAligned(
                                (dependencyActor.getWidth() / 2) + (i - tabGroup.getCheckedIndex()) * dependencyActor.getWidth(),
                                dependencyActor.getHeight() * 0.5f,
                                Align.center, 0.7f, Interpolation.pow3Out),
                        Actions.touchable(Touchable.enabled),
                        Actions.run(() -> {
                            // Runs when this page's slide ends. When the store is checked and its
                            // prices are still unknown, the lookup runs again and the
                            // failed-to-load toast is shown.
                            if (tabGroup.getChecked() == storeTab) {
                                if (!storeItemInformationLoaded) {
                                    refreshStoreState();
                                    basicMessageToast.setText(myGame.localizationManager.getBundle()
                                            .get(MyBundle.FAILED_TO_LOAD_ITEMS_INFORMATION.value));
                                    basicMessageToast.show();
                                }
                            }
                        })
                ));
            }
        } else {
            // The instant path sets the same targets directly, with the store check done before
            // placing the pages.
            if (tabGroup.getChecked() != null) {
                selectedTab.getColor().a = 1f;
                selectedTab.setX(tabGroup.getChecked().getX(Align.center), Align.center);
            }

            if (tabGroup.getChecked() == storeTab) {
                if (!storeItemInformationLoaded) {
                    refreshStoreState();
                    basicMessageToast.setText(myGame.localizationManager.getBundle()
                            .get(MyBundle.FAILED_TO_LOAD_ITEMS_INFORMATION.value));
                    basicMessageToast.show();
                }
            }
            for (int i = 0; i < tabContentTables.size; i++) {
                tabContentTables.get(i).setPosition((dependencyActor.getWidth() / 2) + (i - tabGroup.getCheckedIndex()) * dependencyActor.getWidth(),
                        dependencyActor.getHeight() * 0.5f,
                        Align.center);
            }
        }
    }

    /**
     * System default (null locale) stores an empty language and loads fonts for the JVM default
     * locale. Otherwise it stores the locale's language code, such as "ko", and loads fonts for
     * that locale.
     */
    private void onLanguageChange() {
        myGame.preferences.setLanguage(languageGroup.getChecked().getLocale() == null ? "" : languageGroup.getChecked().getLocale().getLanguage());
        myGame.localizationManager.loadFonts(languageGroup.getChecked().getLocale() == null ?
                Locale.getDefault() : languageGroup.getChecked().getLocale());
    }

    /**
     * Dims the unchecked quality buttons, then saves and applies the checked quality only when it
     * differs from the stored one. Calls from refreshAllValues therefore leave the graphics alone
     * unless the quality really changed.
     */
    private void onQualityChange() {
        for (Button button : qualityGroup.getButtons()) {
            button.getColor().a = button.isChecked() ? 1f : UNSELECTED_QUALITY_OPACITY;
        }
        if (lowButton.equals(qualityGroup.getChecked())) {
            if (!GraphicsQuality.LOW.toString().equals(myGame.preferences.getGraphicsQuality())) {
                myGame.preferences.setGraphicsQuality(GraphicsQuality.LOW, true);
                myGame.refreshGraphics(GraphicsQuality.LOW);
            }
        } else if (mediumButton.equals(qualityGroup.getChecked())) {
            if (!GraphicsQuality.MEDIUM.toString().equals(myGame.preferences.getGraphicsQuality())) {
                myGame.preferences.setGraphicsQuality(GraphicsQuality.MEDIUM, true);
                myGame.refreshGraphics(GraphicsQuality.MEDIUM);
            }
        } else if (highButton.equals(qualityGroup.getChecked())) {
            if (!GraphicsQuality.HIGH.toString().equals(myGame.preferences.getGraphicsQuality())) {
                myGame.preferences.setGraphicsQuality(GraphicsQuality.HIGH, true);
                myGame.refreshGraphics(GraphicsQuality.HIGH);
            }
        }
    }

    /**
     * Saves and applies the orientation mode of the checked button, falling back to sensor when
     * none is checked. User properties are updated in every case.
     */
    private void onOrientationChange() {
        if (landscapeButton.equals(orientationGroup.getChecked())) {
            myGame.preferences.setDeviceOrientationMode(DeviceOrientationMode.LANDSCAPE);
            myGame.applicationServices.setDeviceOrientationMode(DeviceOrientationMode.LANDSCAPE);
        } else if (portraitButton.equals(orientationGroup.getChecked())) {
            myGame.preferences.setDeviceOrientationMode(DeviceOrientationMode.PORTRAIT);
            myGame.applicationServices.setDeviceOrientationMode(DeviceOrientationMode.PORTRAIT);
        } else if (orientationGroup.getAllChecked().size == 0) {
            myGame.preferences.setDeviceOrientationMode(DeviceOrientationMode.SENSOR);
            myGame.applicationServices.setDeviceOrientationMode(DeviceOrientationMode.SENSOR);
        }
        myGame.updateUserProperties();
    }

    /**
     * Mirrors the stored mode: landscape or portrait checks that button, and any other value, such
     * as sensor, leaves both unchecked.
     */
    public void refreshOrientationButtons() {
        if (myGame.preferences.getDeviceOrientationMode().equals(DeviceOrientationMode.LANDSCAPE.toString()))
        {
            landscapeButton.setChecked(true);
            portraitButton.setChecked(false);
        } else if (myGame.preferences.getDeviceOrientationMode().equals(DeviceOrientationMode.PORTRAIT.toString()))
        {
            landscapeButton.setChecked(false);
            portraitButton.setChecked(true);
        } else
        {
            landscapeButton.setChecked(false);
            portraitButton.setChecked(false);
        }
    }

    /**
     * Checks the button whose locale language equals the stored code; a null or empty code checks
     * the system-default entry. ButtonGroup.setChecked matches by button text, so the language
     * names must be unique. If no button matches, the checked button stays as it was.
     */
    public void refreshLanguageButtons() {
        if (myGame.preferences.getLanguage() != null && !myGame.preferences.getLanguage().isEmpty())
        {
            for (LanguageButton languageButton : languageButtons)
            {
                if (!languageButton.isSystemDefault() && languageButton.getLocale().getLanguage().equals(myGame.preferences.getLanguage()))
                {
                    languageGroup.setChecked(languageButton.getText().toString());
                    break;
                }
            }
        } else {
            languageGroup.setChecked(languageButtons.first().getText().toString());
        }
    }

    /**
     * Any stored value other than LOW or MEDIUM selects high. Selection matches the button's
     * current translated text.
     */
    public void refreshQualityButtons() {
        if (myGame.preferences.getGraphicsQuality().equals(GraphicsQuality.LOW.toString())) {
            qualityGroup.setChecked(lowButton.getText().toString());
        } else if (myGame.preferences.getGraphicsQuality().equals(GraphicsQuality.MEDIUM.toString())) {
            qualityGroup.setChecked(mediumButton.getText().toString());
        } else {
            // implies HIGH
            qualityGroup.setChecked(highButton.getText().toString());
        }
    }

    /**
     * Shows sign out while logged in and sign in otherwise; the click listener reads this text.
     * The full rebuild that follows runs on every call, which is how refreshAllValues, and through
     * it show() and refreshLocalization, rebuild the layout.
     */
    public void refreshGooglePlayButton() {
        if (myGame.platformServices.isLoggedIn()) {
            googlePlayButton.setText(myGame.localizationManager.getBundle().get(MyBundle.SIGN_OUT.value));
        } else {
            googlePlayButton.setText(myGame.localizationManager.getBundle().get(MyBundle.SIGN_IN.value));
        }
        reconstruct();
    }

    /**
     * Pulls every displayed value from the current level and preferences. Slider listeners are
     * detached while their values are set, so nothing is written back to preferences. The mute
     * listeners are then called directly to align the slider tint and the enabled flags. Finally
     * the on*Change methods apply quality, orientation and language again, and the store state is
     * refreshed.
     */
    private void refreshAllValues() {
        myGame.firebaseServices.crashLog("Refresh All Values levelInfoID: " + gameScreen.getLevelController().getLevelInfo().getId());
        // Title levels and levels without a filename keep the header text they already had.
        if (gameScreen.getLevelController().getLevelInfo().getLevelFilename() != null && !gameScreen.getLevelController().getLevelInfo().isLevelTitle()) {
            // Unsolved levels hide their name behind the translated unknown text.
            if (myGame.preferences.getPlayerLevelStatesMap().get(gameScreen.getLevelController().getLevelInfo().getId()).getState().equals(PlayerLevelState.State.UNSOLVED))
            {
                levelName.setText(myGame.localizationManager.getBundle().get(MyBundle.UNKNOWN.value));
            } else
            {
                levelName.setText(gameScreen.getLevelController().getLevelInfo().getLocalizedName(myGame.localizationManager.getBundle().getLocale()));
            }
            // Category shows as its translated name, two spaces, "#" and the level filename; a
            // category "Stars" with filename "12" gives "Stars  #12".
            levelCategory.setText(gameScreen.getLevelController().getLevelInfo().getCategoryInfo().getLocalizedName(myGame.localizationManager.getBundle().getLocale()) + "  #" + gameScreen.getLevelController().getLevelInfo().getLevelFilename());
        }
        refreshHintAndCurrencyBalances();

        // volume settings
        musicSlider.removeListener(musicSliderListener);
        soundSlider.removeListener(soundSliderListener);
        musicSlider.setValue(myGame.preferences.getMusicVolume());
        soundSlider.setValue(myGame.preferences.getSoundVolume());
        musicSlider.addListener(musicSliderListener);
        soundSlider.addListener(soundSliderListener);
        // Checked means muted: volume 0 or disabled. The click listener called next stores enabled
        // false for a checked button, so a stored volume of 0 also leaves that channel disabled.
        musicButton.setChecked(myGame.preferences.getMusicVolume() == 0f || !myGame.preferences.isMusicEnabled());
        soundButton.setChecked(myGame.preferences.getSoundVolume() == 0f || !myGame.preferences.isSoundEnabled());
        clickListenerArrayMap.get(musicButton).clicked(null, 0, 0);
        clickListenerArrayMap.get(soundButton).clicked(null, 0, 0);

        refreshOrientationButtons();
        refreshQualityButtons();
        refreshLanguageButtons();
        refreshGooglePlayButton();

        notificationToggle.setChecked(myGame.preferences.isUserSettingNotificationEnabled());
        progressBarToggle.setChecked(myGame.preferences.isProgressBarOn());

        // Applied again from the buttons just synced: quality writes only on a change, orientation
        // always writes and calls the platform, and language always reloads fonts.
        onQualityChange();
        onOrientationChange();
        onLanguageChange();
        refreshStoreState();

    }

    /**
     * Checks the tab for the given constant and moves to its page, either sliding or placing it
     * instantly. As a non-forced change, it moves nothing when the bar already sits under that
     * tab.
     */
    public void setTab(Tab tab, boolean withAnimation)
    {
        switch (tab)
        {
            case SETTINGS:
                settingsTab.setChecked(true);
                break;
            case LANGUAGES:
                languageTab.setChecked(true);
                break;
            case STORE:
                storeTab.setChecked(true);
                break;
            case SOCIAL:
                socialTab.setChecked(true);
                break;
            case CREDITS:
                creditsTab.setChecked(true);
                break;
        }
        onTabsChange(withAnimation);
    }

    /**
     * Back closes the first shown sub-window in this order: consent, levels (which handles its own
     * back step), reset, watch ads, message. With none open, it resumes the game.
     */
    public void backAction() {
        if (gdprConsentWindow.isShown())
        {
            gdprConsentWindow.hide(false);
        } else if (levelsWindow.isShown())
        {
            levelsWindow.backAction();
        }
        else if (resetProgressWindow.isShown())
        {
            resetProgressWindow.hide(false);
        } else if (watchAdsWindow.isShown())
        {
            watchAdsWindow.hide(false);
        } else if (basicMessageWindow.isShown())
        {
            basicMessageWindow.hide(false);
        }else {
            gameScreen.resumeGameplay();
        }
    }

    /**
     * Sets the alpha of the groups of both layouts, at once or over FADE_GROUPS_TRANSITION_TIME;
     * show() restores full alpha immediately before sliding the groups in.
     */
    public void fadeOutGroups(boolean immediate) {
        if (immediate) {
            landscapeLeftGroup.getColor().a = 0f;
            landscapeTopGroup.getColor().a = 0f;
            landscapeRightGroupContainer.getColor().a = 0f;

            portraitBottomGroup.getColor().a = 0f;
            portraitContentGroupContainer.getColor().a = 0f;
            portraitTabsGroup.getColor().a = 0f;
            portraitTopGroup.getColor().a = 0f;
        } else {
            landscapeLeftGroup.addAction(Actions.fadeOut(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            landscapeTopGroup.addAction(Actions.fadeOut(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            landscapeRightGroupContainer.addAction(Actions.fadeOut(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));

            portraitBottomGroup.addAction(Actions.fadeOut(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            portraitContentGroupContainer.addAction(Actions.fadeOut(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            portraitTabsGroup.addAction(Actions.fadeOut(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            portraitTopGroup.addAction(Actions.fadeOut(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
        }
    }

    /**
     * Counterpart of fadeOutGroups, raising the same groups back to full alpha.
     */
    public void fadeInGroups(boolean immediate) {
        if (immediate) {
            landscapeLeftGroup.getColor().a = 1f;
            landscapeTopGroup.getColor().a = 1f;
            landscapeRightGroupContainer.getColor().a = 1f;

            portraitBottomGroup.getColor().a = 1f;
            portraitContentGroupContainer.getColor().a = 1f;
            portraitTabsGroup.getColor().a = 1f;
            portraitTopGroup.getColor().a = 1f;
        } else {
            landscapeLeftGroup.addAction(Actions.fadeIn(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            landscapeTopGroup.addAction(Actions.fadeIn(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            landscapeRightGroupContainer.addAction(Actions.fadeIn(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));

            portraitBottomGroup.addAction(Actions.fadeIn(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            portraitContentGroupContainer.addAction(Actions.fadeIn(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            portraitTabsGroup.addAction(Actions.fadeIn(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
            portraitTopGroup.addAction(Actions.fadeIn(FADE_GROUPS_TRANSITION_TIME, Interpolation.fade));
        }
    }

    /**
     * Acts only when hidden. Order matters: values are refreshed while isShown is still false, and
     * the rebuild inside that refresh parks the groups off screen. The setGroupPosition call at
     * the end then slides them in from there, or snaps them in place when not animated.
     * Sub-windows are hidden instantly, so a reopened menu starts on its main view.
     */
    public void show(boolean animate) {
        if (!isShown) {
            // Setup of the purchase manager is attempted on every show outside desktop.
            if (myGame.iapManager != null && Gdx.app.getType() != Application.ApplicationType.Desktop) {
                myGame.iapManager.tryToInstallPurchaseManager();
            }
            fadeInGroups(true);

            refreshAllValues();
            // Carries out a rebuild that refreshOrientation deferred while the menu was hidden.
            if (requiresReconstruction) {
                reconstruct();
            }
            gdprConsentWindow.hide(true);
            levelsWindow.hide(true);
            basicMessageWindow.hide(true);
            resetProgressWindow.hide(true);
            watchAdsWindow.hide(true);
            isShown = true;

            clearActions();
            setVisible(true);
            if (animate) {
                // Touch is enabled only after the 0.4 s fade completes.
                addAction(Actions.sequence(Actions.fadeIn(0.4f), Actions.touchable(Touchable.enabled)));
                setGroupPosition(false, false);
            } else {
                getColor().a = 1f;
                setTouchable(Touchable.enabled);
                setGroupPosition(false, true);
            }
        }
    }

    /**
     * isShown is cleared first: store callbacks stop showing toasts at once, and later layout
     * rebuilds park the groups off screen. Touch is disabled immediately. When animated, the
     * window fades out over 0.4 s and then turns invisible while the groups slide away.
     */
    public void hide(boolean animate) {
        isShown = false;
        clearActions();
        setTouchable(Touchable.disabled);
        if (animate) {
            addAction(Actions.sequence(Actions.fadeOut(0.4f, Interpolation.fade), Actions.visible(false)));
            setGroupPosition(true, false);
        } else {
            setVisible(false);
            getColor().a = 0f;
            setGroupPosition(true, true);
        }
    }

    public boolean isShown() {
        return isShown;
    }

    /**
     * Sizes the three landscape groups from the window and the safe insets, then fills them.
     * Example: width 2400, height 1080, left inset 100, right 0. The inset-free width is 2300 and
     * the left column 0.27 * 2300 + 100 = 721. The top strip is 1679 by 172.8 and the right group
     * 1679 by 907.2.
     */
    private void applyLandscapeLayout() {
        hidePortraitLayout();

        final float widthSquished = getWidth() - myGame.applicationServices.getSafeInsetLeft() - myGame.applicationServices.getSafeInsetRight();

        landscapeLeftGroup.setSize(LEFT_GROUP_RATIO * widthSquished + myGame.applicationServices.getSafeInsetLeft(), getHeight());
        landscapeTopGroup.setSize(getWidth() - landscapeLeftGroup.getWidth(), TOP_GROUP_RATIO * getHeight());
        landscapeRightGroup.setSize(getWidth() - landscapeLeftGroup.getWidth(), getHeight() - landscapeTopGroup.getHeight());
        landscapeRightGroupContainer.setSize(landscapeRightGroup.getWidth(), landscapeRightGroup.getHeight());

        landscapeLeftGroup.setVisible(true);
        landscapeTopGroup.setVisible(true);
        landscapeRightGroupContainer.setVisible(true);

        applyLeftMenuLandscape();
        applyTopMenuLandscape();
        applyRightMenuLandscape();
    }

    /**
     * Fills the left column: level header and balances anchored near the top, and the navigation
     * buttons stacked from the bottom inset, each with its icon left of a wrapping label.
     */
    private void applyLeftMenuLandscape() {
        levelInfoTableLeft.setTransform(false);
        levelInfoTableLeft.setScale(1f);
        // Anchored top-left, 50 right of the left inset and 40 below the top inset.
        levelInfoTableLeft.setPosition(myGame.applicationServices.getSafeInsetLeft() + 50, landscapeLeftGroup.getHeight() - 40f - myGame.applicationServices.getSafeInsetTop(), Align.topLeft);

        // A new inner table is made on each call; the widgets it holds are re-parented from
        // wherever the previous layout put them.
        Table leftGroupInnerTable = new Table();
        leftGroupInnerTable.add(hintCount).align(Align.left);
        leftGroupInnerTable.add(addHintsButton).padLeft(50f).align(Align.left);
        leftGroupInnerTable.row();
        leftGroupInnerTable.add(stardustCount).padTop(40f).align(Align.left);
        leftGroupInnerTable.add(addStardustButton).padTop(40f).padLeft(50f).align(Align.left);

        //start with a clear table
        levelInfoTableLeft.clearChildren();
        // Width runs from the table's x to 30 short of the column's right edge, so name and
        // category wrap inside it.
        levelInfoTableLeft.setWidth(landscapeLeftGroup.getWidth() - levelInfoTableLeft.getX() - 30f);
        levelName.setWidth(levelInfoTableLeft.getWidth());
        levelCategory.setWidth(levelInfoTableLeft.getWidth());

        levelInfoTableLeft.align(Align.topLeft);
        levelInfoTableLeft.add(levelName).grow();
        levelInfoTableLeft.row();
        levelInfoTableLeft.add(levelCategory).padTop(10f).grow();
        levelInfoTableLeft.row();
        levelInfoTableLeft.add(leftGroupInnerTable).padTop(80f).align(Align.left);

        // Each button's children are rebuilt, because portrait arranges the same image and label
        // differently.
        resumeButton.clearChildren();
        resumeButton.getLabel().setWrap(true);
        resumeButton.getLabel().setFontScale(1f);
        resumeButton.add(resumeButton.getImage());
        resumeButton.add(resumeButton.getLabel());
        resumeButton.getLabelCell().padLeft(50f);
        resumeButton.getImageCell().size(80f, 80f);
        resumeButton.align(Align.left);
        resumeButton.getLabel().setAlignment(Align.left);

        homeButton.clearChildren();
        homeButton.getLabel().setWrap(true);
        homeButton.getLabel().setFontScale(1f);
        homeButton.add(homeButton.getImage());
        homeButton.add(homeButton.getLabel());
        homeButton.getLabelCell().padLeft(50f);
        homeButton.getImageCell().size(80f, 80f);
        homeButton.align(Align.left);
        homeButton.getLabel().setAlignment(Align.left);

        levelsButton.clearChildren();
        levelsButton.getLabel().setWrap(true);
        levelsButton.getLabel().setFontScale(1f);
        levelsButton.add(levelsButton.getImage());
        levelsButton.add(levelsButton.getLabel());
        levelsButton.getLabelCell().padLeft(50f);
        levelsButton.getImageCell().size(80f, 80f);
        levelsButton.align(Align.left);
        levelsButton.getLabel().setAlignment(Align.left);

        restartButton.clearChildren();
        restartButton.getLabel().setWrap(true);
        restartButton.getLabel().setFontScale(1f);
        restartButton.add(restartButton.getImage());
        restartButton.add(restartButton.getLabel());
        restartButton.getLabelCell().padLeft(50f);
        restartButton.getImageCell().size(80f, 80f);
        restartButton.align(Align.left);
        restartButton.getLabel().setAlignment(Align.left);

        buttonsVerticalGroup.clear();
        buttonsVerticalGroup.space(85f);
        // The stack starts 60 above the bottom inset. VerticalGroup lays out the first added child
        // at the top, so restart ends up highest and resume lowest.
        buttonsVerticalGroup.setPosition(myGame.applicationServices.getSafeInsetLeft() + 50, myGame.applicationServices.getSafeInsetBottom() + 60);
        buttonsVerticalGroup.addActor(restartButton);
        buttonsVerticalGroup.addActor(homeButton);
        buttonsVerticalGroup.addActor(levelsButton);
        buttonsVerticalGroup.addActor(resumeButton);
        // Label width left after the icon (80), its left padding (50) and a 30 margin. For
        // example, a 721-wide column with the group at x 150 gives 721 - 150 - 160 = 411.
        float theWidth = landscapeLeftGroup.getWidth() - buttonsVerticalGroup.getX() - 80f - 50f - 30f;
        resumeButton.getLabelCell().prefWidth(theWidth);
        homeButton.getLabelCell().prefWidth(theWidth);
        levelsButton.getLabelCell().prefWidth(theWidth);
        restartButton.getLabelCell().prefWidth(theWidth);
        buttonsVerticalGroup.pack();

        // Adding these here moves them out of the portrait bands if the last layout was portrait.
        landscapeLeftGroup.addActor(levelInfoTableLeft);
        landscapeLeftGroup.addActor(buttonsVerticalGroup);
    }

    /**
     * Spreads the five tabs evenly: each slot is width / 5, and each tab is 80% of its slot and
     * centred in it. Example: a 1679-wide strip gives slots of 335.8 with centres at 167.9, 503.7,
     * 839.5 and so on. Scale is reset to 1, since landscape never shrinks the tabs.
     */
    private void applyTopMenuLandscape() {
        float theHeight = landscapeTopGroup.getHeight();
        float theWidth = landscapeTopGroup.getWidth() / TABS_COUNT;

        settingsTab.setSize(theWidth * 0.8f, theHeight * 0.8f);
        settingsTab.setPosition(theWidth / 2f, landscapeTopGroup.getHeight() / 2f, Align.center);
        settingsTab.setTransform(false);
        settingsTab.setOrigin(Align.center);
        settingsTab.setScale(1f);

        languageTab.setSize(theWidth * 0.8f, theHeight * 0.8f);
        languageTab.setPosition(theWidth / 2f + theWidth, landscapeTopGroup.getHeight() / 2f, Align.center);
        languageTab.setTransform(false);
        languageTab.setOrigin(Align.center);
        languageTab.setScale(1f);

        storeTab.setSize(theWidth * 0.8f, theHeight * 0.8f);
        storeTab.setPosition(theWidth / 2f + theWidth * 2f, landscapeTopGroup.getHeight() / 2f, Align.center);
        storeTab.setTransform(false);
        storeTab.setOrigin(Align.center);
        storeTab.setScale(1f);

        socialTab.setSize(theWidth * 0.8f, theHeight * 0.8f);
        socialTab.setPosition(theWidth / 2f + theWidth * 3f, landscapeTopGroup.getHeight() / 2f, Align.center);
        socialTab.setTransform(false);
        socialTab.setOrigin(Align.center);
        socialTab.setScale(1f);

        creditsTab.setSize(theWidth * 0.8f, theHeight * 0.8f);
        creditsTab.setPosition(theWidth / 2f + theWidth * 4f, landscapeTopGroup.getHeight() / 2f, Align.center);
        creditsTab.setTransform(false);
        creditsTab.setOrigin(Align.center);
        creditsTab.setScale(1f);

        // The bar spans a full slot, is 20 high and sits at y 0 of the strip.
        selectedTab.setSize(theWidth, 20f);
        if (tabGroup.getChecked() != null)
        {
            selectedTab.setX(tabGroup.getChecked().getX(Align.center), Align.center);
        }

        landscapeTopGroup.addActor(settingsTab);
        landscapeTopGroup.addActor(languageTab);
        landscapeTopGroup.addActor(storeTab);
        landscapeTopGroup.addActor(socialTab);
        landscapeTopGroup.addActor(creditsTab);
        landscapeTopGroup.addActor(selectedTab);
    }

    /**
     * Lays out every tab page for landscape inside the right group, then places the pages for the
     * checked tab and moves the toast into this group.
     */
    private void applyRightMenuLandscape() {
        //Portrait/Landscape buttons
        orientationButtonsGroup.addActor(landscapeButton);
        orientationButtonsGroup.addActor(portraitButton);
        // Row height follows the low quality button's current height.
        orientationButtonsGroup.setSize(700, lowButton.getHeight());
        landscapeButton.setPosition(0, orientationButtonsGroup.getHeight() / 2, Align.left);
        // The portrait icon starts 150 right of the landscape icon.
        portraitButton.setPosition(landscapeButton.getX(Align.right) + 150, orientationButtonsGroup.getHeight() / 2, Align.left);

        //Progress bar buttons
        progressBarGroup.space(430);
        progressBarGroup.rowAlign(Align.topRight);
        progressBarGroup.addActor(progressBarToggle);
        progressBarGroup.addActor(tooltip);
        progressBarLabel.pack();
        notificationLabel.pack();

        //Graphics quality buttons
        qualityButtonsGroup.addActor(lowButton);
        qualityButtonsGroup.addActor(mediumButton);
        qualityButtonsGroup.addActor(highButton);
        qualityButtonsGroup.setSize(700, lowButton.getHeight());
        // Gap between quality buttons: what is left of 700, split in two and capped at 150. Widths
        // of 150, 200 and 170 leave 180, giving a gap of 90; narrow labels leaving 400 are capped
        // at 150.
        float gap = Math.min((qualityButtonsGroup.getWidth() - lowButton.getPrefWidth() - mediumButton.getPrefWidth() - highButton.getPrefWidth()) / 2, 150);
        lowButton.setPosition(0, qualityButtonsGroup.getHeight() / 2, Align.left);
        mediumButton.setPosition(lowButton.getX(Align.right) + gap, qualityButtonsGroup.getHeight() / 2, Align.left);
        highButton.setPosition(mediumButton.getX(Align.right) + gap, qualityButtonsGroup.getHeight() / 2, Align.left);

        //Settings Tab
        settingsTable.clearChildren();

        // Half the slider knob width, used as left padding for the toggle rows.
        float padding = musicSlider.getStyle().knob.getMinWidth() / 2;
        settingsTableTopPartLandscape.clearChildren();
        settingsTableTopPartLandscape.add(musicButton).size(110).pad(20, 0, 20, 60).align(Align.right);
        settingsTableTopPartLandscape.add(musicSlider).width(750).height(110);
        settingsTableTopPartLandscape.row();
        settingsTableTopPartLandscape.add(soundButton).size(110).pad(20, 0, 20, 60).align(Align.right);
        settingsTableTopPartLandscape.add(soundSlider).width(750).height(110);
        settingsTableTopPartLandscape.row();
        settingsTableTopPartLandscape.add(progressBarLabel).pad(0, 0, 0, 80).align(Align.right);
        settingsTableTopPartLandscape.add(progressBarGroup).pad(40, padding, 40, 0).align(Align.left);
        settingsTableTopPartLandscape.row();

        // Instant-app builds skip the notification and orientation rows.
        if (!myGame.platformServices.isInstant()) {
            settingsTableTopPartLandscape.add(notificationLabel).pad(0, 0, 0, 80).align(Align.right);
            settingsTableTopPartLandscape.add(notificationToggle).pad(40, padding, 40, 0).align(Align.left);
            settingsTableTopPartLandscape.row();
            settingsTableTopPartLandscape.add(orientationLabel).pad(0, 0, 0, 80).align(Align.right);
            settingsTableTopPartLandscape.add(orientationButtonsGroup).pad(40, padding, 40, 0).align(Align.left);
            settingsTableTopPartLandscape.row();
        }
        settingsTableTopPartLandscape.add(graphicsQualityLabel).pad(0, 0, 0, 80).align(Align.right);
        settingsTableTopPartLandscape.add(qualityButtonsGroup).pad(40, padding, 40, 0).align(Align.left);
        settingsTableTopPartLandscape.row();

        //Google play buttons
        bottomButtons.clear();
        // Every bottom button is 700 by 145.
        bottomButtons.defaults().size(700, 145);
        if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
            // Google Play button is only shown on Android
            bottomButtons.add(googlePlayButton).padRight(15);
            bottomButtons.add(privacyButton).padLeft(15);
            bottomButtons.row();
            bottomButtons.add(achievementsButton).padRight(15).padTop(30);
            bottomButtons.add(resetProgressButton).padLeft(15).padTop(30);
        } else {
            // Other platforms show no sign-in button, and reset spans both columns on the row
            // below.
            bottomButtons.add(achievementsButton).padRight(15);
            bottomButtons.add(privacyButton).padLeft(15);
            bottomButtons.row();
            bottomButtons.add(resetProgressButton).colspan(2).padTop(30);
        }
        bottomButtons.pack();
        settingsTable.add(settingsTableTopPartLandscape);
        settingsTable.row();
        settingsTable.add(bottomButtons).pad(100, 0, 0, 0);
        settingsTable.row();
        settingsTable.pack();

        // Scales to fit 90% of the container in both directions, with the smaller ratio winning. A
        // 1679 by 907 container and a 1400 by 1200 table give min(1.08, 0.68) = 0.68.
        settingsTable.setScale(Math.min(landscapeRightGroupContainer.getWidth() * 0.9f / settingsTable.getWidth(), landscapeRightGroupContainer.getHeight() * 0.9f / settingsTable.getHeight()));
        settingsTable.setOrigin(Align.center);

        // Button label tweaks for centering them.
        googlePlayButton.getLabelCell().padLeft((700 - googlePlayButton.getImageCell().getPadLeft() - googlePlayButton.getImage().getWidth() - googlePlayButton.getLabel().getPrefWidth()) * 0.37f);
        achievementsButton.getLabelCell().padLeft((700 - achievementsButton.getImageCell().getPadLeft() - achievementsButton.getImage().getWidth() - achievementsButton.getLabel().getPrefWidth()) * 0.37f);
        privacyButton.getLabelCell().padLeft((700 - privacyButton.getImageCell().getPadLeft() - privacyButton.getImage().getWidth() - privacyButton.getLabel().getPrefWidth()) * 0.37f);
        // The hierarchy is invalidated so the new padding takes effect on the next layout.
        googlePlayButton.invalidateHierarchy();
        achievementsButton.invalidateHierarchy();
        privacyButton.invalidateHierarchy();

        // Languages
        recreateLanguagesTable();

        // Store
        recreateStoreTable();
        // Social
        socialTable.setWidth(landscapeRightGroup.getWidth() * 0.7f);
        // Pages are added in slide order; social gets 70% of the group width so its wrapping text
        // has a fixed width to wrap in.
        landscapeRightGroup.addActor(settingsTable);
        landscapeRightGroup.addActor(languageTable);
        landscapeRightGroup.addActor(storeTable);
        landscapeRightGroup.addActor(socialTable);
        landscapeRightGroup.addActor(creditsTable);
        // Forced and instant, so the pages land at their slots for the new size without animating.
        onTabsChange(true, false);

        // Message
        landscapeRightGroup.addActor(basicMessageToast);
        // The toast ends centred horizontally, 38% up its parent. This is read after the
        // re-parent, so the parent is the right group.
        basicMessageToast.setEndPos(basicMessageToast.getParent().getWidth() / 2, basicMessageToast.getParent().getHeight() * 0.38f);
        basicMessageToast.refreshPosition();
    }

    /**
     * Grid of 450 by 145 language buttons: three per row in landscape and two in portrait. A row
     * ends after index i when i % n == n - 1, so with three per row it ends after indices 2, 5 and
     * 8.
     */
    private void recreateLanguagesTable() {
        final int elementsInRow = MyGame.currentOrientation == DeviceOrientation.LANDSCAPE ? 3 : 2;
        languageTable.clearChildren();
        for (int i = 0; i < languageButtons.size; i++) {
            languageTable.add(languageButtons.get(i)).pad(10, 10, 30, 30).size(450, 145);
            if (i % elementsInRow == elementsInRow - 1) {
                languageTable.row();
            }
        }
        languageTable.pack();
    }

    /**
     * Stacks the four products and the restore button. In landscape, buttons are 70% of the right
     * group's width capped at 1200 (1679 gives 1175.3), and rows are 1.2 times the no-ads button's
     * preferred height. Portrait uses 85% of the content width and 1.5 times each button's own
     * height. The premium row's top padding grows by 22 while its best-value tag shows.
     */
    private void recreateStoreTable() {
        if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
            float bottomButtonMaxWidth = Math.min(landscapeRightGroup.getWidth() * 0.7f, 1200);
            final int bestItemArrowSize = 22;
            removeAdsButton.setWidth(bottomButtonMaxWidth);
            unlockAllCategoriesButton.setWidth(bottomButtonMaxWidth);
            unlockUnlimitedHintsButton.setWidth(bottomButtonMaxWidth);
            premiumButton.setWidth(bottomButtonMaxWidth);
            storeTable.clearChildren();
            storeTable.add(removeAdsButton).pad(0, 0, 20, 0).height(removeAdsButton.getPrefHeight() * 1.2f);
            storeTable.row();
            storeTable.add(unlockAllCategoriesButton).pad(20, 0, 20, 0).height(removeAdsButton.getPrefHeight() * 1.2f);
            storeTable.row();
            storeTable.add(unlockUnlimitedHintsButton).pad(20, 0, 20, 0).height(removeAdsButton.getPrefHeight() * 1.2f);
            storeTable.row();
            storeTable.add(premiumButton).pad(20 + (premiumButton.isBestItemShowing() ? bestItemArrowSize : 0), 0, 20, 0);
            storeTable.row();
            storeTable.add(restorePurchaseButton).pad(40, 0, 0, 0).width(Math.min(landscapeRightGroup.getWidth() * 0.5f, 800)).height(removeAdsButton.getPrefHeight() * 1.2f);
            storeTable.row();
            storeTable.pack();
        } else {
            float bottomButtonMaxWidth = portraitContentGroup.getWidth() * 0.85f;
            final int bestItemArrowSize = 22;
            removeAdsButton.setWidth(bottomButtonMaxWidth);
            unlockAllCategoriesButton.setWidth(bottomButtonMaxWidth);
            unlockUnlimitedHintsButton.setWidth(bottomButtonMaxWidth);
            premiumButton.setWidth(bottomButtonMaxWidth);
            storeTable.clearChildren();
            storeTable.add(removeAdsButton).pad(0, 0, 20, 0).height(removeAdsButton.getPrefHeight() * 1.5f);
            storeTable.row();
            storeTable.add(unlockAllCategoriesButton).pad(20, 0, 20, 0).height(unlockAllCategoriesButton.getPrefHeight() * 1.5f);
            storeTable.row();
            storeTable.add(unlockUnlimitedHintsButton).pad(20, 0, 20, 0).height(unlockUnlimitedHintsButton.getPrefHeight() * 1.5f);
            storeTable.row();

            storeTable.add(premiumButton).pad(20 + (premiumButton.isBestItemShowing() ? bestItemArrowSize : 0), 0, 20, 0);
            storeTable.row();
            storeTable.add(restorePurchaseButton).width(portraitContentGroup.getWidth() * 0.5f).pad(40, 0, 0, 0).height(restorePurchaseButton.getPrefHeight() * 1.4f);
            storeTable.row();
            storeTable.pack();
        }
    }

    /**
     * Sizes the four portrait bands from the inset-free height. Example: height 2400 with a top
     * inset of 100 and a bottom inset of 50 leaves 2250. The top band is 292.5 + 100 = 392.5, tabs
     * 225, content 1507.5 and bottom 225 + 50 = 275, which add up to 2400.
     */
    private void applyPortraitLayout() {
        hideLandscapeLayout();

        float realHeight = getHeight() - myGame.applicationServices.getSafeInsetTop() - myGame.applicationServices.getSafeInsetBottom();
        portraitTopGroup.setSize(getWidth(), realHeight * GENERAL_TOP_GROUP_RATIO + myGame.applicationServices.getSafeInsetTop());
        portraitBottomGroup.setSize(getWidth(), realHeight * GENERAL_BOTTOM_GROUP_RATIO + myGame.applicationServices.getSafeInsetBottom());
        portraitTabsGroup.setSize(getWidth(), realHeight * TABS_GROUP_RATIO);
        portraitContentGroup.setSize(getWidth(), realHeight * TABS_CONTENT_GROUP_RATIO);
        portraitContentGroupContainer.setSize(portraitContentGroup.getWidth(), portraitContentGroup.getHeight());
        portraitBottomGroup.setVisible(true);
        portraitContentGroupContainer.setVisible(true);
        portraitTabsGroup.setVisible(true);
        portraitTopGroup.setVisible(true);

        applyGeneralMenuPortrait();

        // Tabs
        applyTabsMenuPortrait();
        applyTabsContentPortrait();
    }

    /**
     * Fills the top band with the level header on the left and the balances on the right, then
     * lays the four navigation buttons in a row across the bottom band.
     */
    private void applyGeneralMenuPortrait() {
        // Upper part - level info
        levelInfoTableLeft.clearChildren();
        levelInfoTableLeft.setWidth(portraitTopGroup.getWidth() * 0.5f);
        levelName.setWidth(levelInfoTableLeft.getWidth());
        levelCategory.setWidth(levelInfoTableLeft.getWidth());
        levelInfoTableLeft.align(Align.topLeft);
        levelInfoTableLeft.add(levelName).grow();
        levelInfoTableLeft.row();
        levelInfoTableLeft.add(levelCategory).padTop(10).grow();

        levelInfoTableRight.clearChildren();
        levelInfoTableRight.align(Align.topRight);
        levelInfoTableRight.add(addHintsButton).padRight(40).align(Align.left);
        levelInfoTableRight.add(hintCount).align(Align.left);
        levelInfoTableRight.row();
        levelInfoTableRight.add(addStardustButton).padTop(40).padRight(40).align(Align.left);
        levelInfoTableRight.add(stardustCount).padTop(40).align(Align.left);
        levelInfoTableRight.pack();

        // Each table shrinks only when its preferred height exceeds the top band minus the top
        // inset and 80; 312.5 of room for a 400-high table gives 0.78. Transform is turned on only
        // when scaled, since a Group only draws its scale with transform on.
        float leftTableScale = Math.min(1, (portraitTopGroup.getHeight() - myGame.applicationServices.getSafeInsetTop() - 80) / levelInfoTableLeft.getPrefHeight());
        float rightTableScale = Math.min(1, (portraitTopGroup.getHeight() - myGame.applicationServices.getSafeInsetTop() - 80) / levelInfoTableRight.getPrefHeight());
        levelInfoTableLeft.setTransform(leftTableScale != 1);
        levelInfoTableLeft.setOrigin(Align.topLeft);
        levelInfoTableLeft.setScale(leftTableScale);
        levelInfoTableRight.setTransform(rightTableScale != 1);
        levelInfoTableRight.setOrigin(Align.topRight);
        levelInfoTableRight.setScale(rightTableScale);
        // Both tables sit 40 below the top inset, inset from the sides by 60 times their scale
        // plus the safe inset.
        levelInfoTableLeft.setPosition(60 * leftTableScale + myGame.applicationServices.getSafeInsetLeft(), portraitTopGroup.getHeight() - myGame.applicationServices.getSafeInsetTop() - 40, Align.topLeft);
        levelInfoTableRight.setPosition(portraitTopGroup.getWidth() - 60 * rightTableScale - myGame.applicationServices.getSafeInsetRight(), portraitTopGroup.getHeight() - myGame.applicationServices.getSafeInsetTop() - 40, Align.topRight);

        portraitTopGroup.addActor(levelInfoTableLeft);
        portraitTopGroup.addActor(levelInfoTableRight);

        // Lower part - buttons
        boolean shouldUseMultilineLabels = !myGame.localizationManager
                .getBundle()
                .getLocale()
                .equals(LocalizationManager.SupportedLanguage.POLISH.getLocale());

        // For the Polish locale no label cell is added, so the four buttons show only their icons;
        // other locales put the label under the icon.
        resumeButton.clearChildren();
        resumeButton.getLabel().setWrap(false);
        resumeButton.getLabel().setFontScale(0.9f);
        resumeButton.add(resumeButton.getImage()).padBottom(20);
        if (shouldUseMultilineLabels) {
            resumeButton.row();
            resumeButton.add(resumeButton.getLabel());
        }
        resumeButton.getImageCell().size(100, 100);
        resumeButton.align(Align.center);

        homeButton.clearChildren();
        homeButton.getLabel().setWrap(false);
        homeButton.getLabel().setFontScale(0.9f);
        homeButton.add(homeButton.getImage()).padBottom(20);
        if (shouldUseMultilineLabels) {
            homeButton.row();
            homeButton.add(homeButton.getLabel());
        }
        homeButton.getImageCell().size(100, 100);
        homeButton.align(Align.center);

        levelsButton.clearChildren();
        levelsButton.getLabel().setWrap(false);
        levelsButton.getLabel().setFontScale(0.9f);
        levelsButton.add(levelsButton.getImage()).padBottom(20);
        if (shouldUseMultilineLabels) {
            levelsButton.row();
            levelsButton.add(levelsButton.getLabel());
        }
        levelsButton.getImageCell().size(100, 100);
        levelsButton.align(Align.center);

        restartButton.clearChildren();
        restartButton.getLabel().setWrap(false);
        restartButton.getLabel().setFontScale(0.9f);
        restartButton.add(restartButton.getImage()).padBottom(20);
        if (shouldUseMultilineLabels) {
            restartButton.row();
            restartButton.add(restartButton.getLabel());
        }
        restartButton.getImageCell().size(100, 100);
        restartButton.align(Align.center);

        // The buttons shrink only when the bottom band is lower than 1.5 times the resume button's
        // preferred height.
        float buttonScale = Math.min(1, portraitBottomGroup.getHeight() / (resumeButton.getPrefHeight() * 1.5f));
        // Each button gets a slot of a quarter of 90% of the width, with that total capped at
        // 1800, and is centred in its slot by equal side padding. A width of 1080 gives slots of
        // 243, and a 150-wide button gets 46.5 on each side.
        float horizontalPadding = Math.min(portraitBottomGroup.getWidth() * 0.9f, 1800) / 4;
        buttonsHorizontalGroup.clear();
        buttonsHorizontalGroup.add(homeButton).pad(0, (horizontalPadding - homeButton.getPrefWidth()) / 2, 0, (horizontalPadding - homeButton.getPrefWidth()) / 2);
        buttonsHorizontalGroup.add(levelsButton).pad(0, (horizontalPadding - levelsButton.getPrefWidth()) / 2, 0, (horizontalPadding - levelsButton.getPrefWidth()) / 2);
        buttonsHorizontalGroup.add(restartButton).pad(0, (horizontalPadding - restartButton.getPrefWidth()) / 2, 0, (horizontalPadding - restartButton.getPrefWidth()) / 2);
        buttonsHorizontalGroup.add(resumeButton).pad(0, (horizontalPadding - resumeButton.getPrefWidth()) / 2, 0, (horizontalPadding - resumeButton.getPrefWidth()) / 2);
        buttonsHorizontalGroup.pack();
        buttonsHorizontalGroup.setTransform(buttonScale != 1);
        buttonsHorizontalGroup.align(Align.center);
        buttonsHorizontalGroup.setOrigin(Align.center);
        buttonsHorizontalGroup.setScale(buttonScale);
        // Centred horizontally, and vertically within the part of the band above the bottom inset.
        buttonsHorizontalGroup.setPosition(portraitBottomGroup.getWidth() / 2,
                (portraitBottomGroup.getHeight() - myGame.applicationServices.getSafeInsetBottom()) / 2 + myGame.applicationServices.getSafeInsetBottom(), Align.center);

        portraitBottomGroup.addActor(buttonsHorizontalGroup);
    }

    /**
     * Uses the same slots as landscape, but the tabs shrink when the strip is under 245 high; 196
     * gives a scale of 0.8. Transform is on only when that scale is below 1.
     */
    private void applyTabsMenuPortrait(){
        float tabsGroupHeight = portraitTabsGroup.getHeight();
        float buttonWidth = portraitTabsGroup.getWidth()/ TABS_COUNT;
        float buttonYScaling = Math.min(1,tabsGroupHeight/245);
        settingsTab.setSize(buttonWidth*0.8f,tabsGroupHeight*0.8f);
        settingsTab.setPosition(buttonWidth/2, portraitTabsGroup.getHeight()/2, Align.center);
        settingsTab.setTransform(buttonYScaling != 1f);
        settingsTab.setOrigin(Align.center);
        settingsTab.setScale(buttonYScaling);
        languageTab.setSize(buttonWidth*0.8f,tabsGroupHeight*0.8f);
        languageTab.setPosition(buttonWidth+buttonWidth/2, portraitTabsGroup.getHeight()/2, Align.center);
        languageTab.setTransform(buttonYScaling != 1f);
        languageTab.setOrigin(Align.center);
        languageTab.setScale(buttonYScaling);
        storeTab.setSize(buttonWidth*0.8f,tabsGroupHeight*0.8f);
        storeTab.setPosition((2 * buttonWidth)+buttonWidth/2, portraitTabsGroup.getHeight()/2, Align.center);
        storeTab.setTransform(buttonYScaling != 1f);
        storeTab.setOrigin(Align.center);
        storeTab.setScale(buttonYScaling);
        socialTab.setSize(buttonWidth*0.8f,tabsGroupHeight*0.8f);
        socialTab.setPosition((3 * buttonWidth)+buttonWidth/2, portraitTabsGroup.getHeight()/2, Align.center);
        socialTab.setTransform(buttonYScaling != 1f);
        socialTab.setOrigin(Align.center);
        socialTab.setScale(buttonYScaling);
        creditsTab.setSize(buttonWidth*0.8f,tabsGroupHeight*0.8f);
        creditsTab.setPosition((4 * buttonWidth)+buttonWidth/2, portraitTabsGroup.getHeight()/2, Align.center);
        creditsTab.setTransform(buttonYScaling != 1f);
        creditsTab.setOrigin(Align.center);
        creditsTab.setScale(buttonYScaling);
        selectedTab.setSize(buttonWidth,20);
        if(tabGroup.getChecked() != null) {
            selectedTab.setX(tabGroup.getChecked().getX(Align.center), Align.center);
        }
        portraitTabsGroup.addActor(settingsTab);
        portraitTabsGroup.addActor(languageTab);
        portraitTabsGroup.addActor(storeTab);
        portraitTabsGroup.addActor(socialTab);
        portraitTabsGroup.addActor(creditsTab);
        portraitTabsGroup.addActor(selectedTab);
    }

    /**
     * Portrait counterpart of applyRightMenuLandscape. The settings rows go straight into
     * settingsTable, the bottom buttons sit one per row, and the table scales to fit 80% of the
     * width and 90% of the height.
     */
    private void applyTabsContentPortrait() {
        final float AVAILABLE_WIDTH_GENERAL = 700;
        final float COL_WIDTH_MAX = 150;
        final float TABLE_WIDTH_AVAILABLE = 750;
        final float SLIDER_CELL_SIZE = 110f;
        final float PART_TITLE_FONT_HEIGHT = 60f;



        //region fill orientation buttons group
        orientationButtonsGroup.addActor(landscapeButton);
        orientationButtonsGroup.addActor(portraitButton);
        orientationButtonsGroup.setSize(AVAILABLE_WIDTH_GENERAL, lowButton.getHeight());
        landscapeButton.setPosition(0,orientationButtonsGroup.getHeight()/2, Align.left);
        // The portrait icon sits 150 (2.5 times 60) right of the landscape icon.
        portraitButton.setPosition(landscapeButton.getX(Align.right)+ PART_TITLE_FONT_HEIGHT*2.5f,
                orientationButtonsGroup.getHeight()/2, Align.left);
        //endregion

        //region fill progress bar group
        progressBarGroup.space(430f);
        progressBarGroup.rowAlign(Align.topRight);
        progressBarGroup.addActor(progressBarToggle);
        progressBarGroup.addActor(tooltip);
        progressBarLabel.pack();
        notificationLabel.pack();
        //endregion

        //region fill quality buttons group
        qualityButtonsGroup.addActor(lowButton);
        qualityButtonsGroup.addActor(mediumButton);
        qualityButtonsGroup.addActor(highButton);
        qualityButtonsGroup.setSize(AVAILABLE_WIDTH_GENERAL, lowButton.getHeight());
        float qualityDistance = (qualityButtonsGroup.getWidth() - lowButton.getPrefWidth() -
                mediumButton.getPrefWidth() - highButton.getPrefWidth())/2;
        // Same gap rule as landscape: half of what is left, at most 150.
        qualityDistance = Math.min(qualityDistance, COL_WIDTH_MAX);
        lowButton.setPosition(0, qualityButtonsGroup.getHeight()/2, Align.left);
        mediumButton.setPosition(lowButton.getX(Align.right)+qualityDistance,
                qualityButtonsGroup.getHeight()/2, Align.left);
        highButton.setPosition(mediumButton.getX(Align.right)+qualityDistance,
                qualityButtonsGroup.getHeight()/2, Align.left);
        //endregion

        //region fill settings table
        float sliderLeftPos = musicSlider.getStyle().knob.getMinWidth()/2;//distance from circle to slider
        settingsTable.clearChildren();


        //region fill bottom buttons
        bottomButtons.clear();
        // Each bottom button is at least 700 by 155, one per row.
        bottomButtons.defaults().minSize(AVAILABLE_WIDTH_GENERAL,155f);
        if(Gdx.app.getType().equals(Application.ApplicationType.Android)){
            bottomButtons.add(googlePlayButton).padBottom(40f);
            bottomButtons.row();
            bottomButtons.add(privacyButton).padBottom(40f);
            bottomButtons.row();
            bottomButtons.add(achievementsButton).padBottom(40f);
            bottomButtons.row();
            bottomButtons.add(resetProgressButton);
        } else {
            bottomButtons.add(achievementsButton).padBottom(40f);
            bottomButtons.row();
            bottomButtons.add(privacyButton).padBottom(40f);
            bottomButtons.row();
            bottomButtons.add(resetProgressButton);
        }
        bottomButtons.pack();
        //endregion

        settingsTable.add(musicButton)
                .size(SLIDER_CELL_SIZE)
                .pad(25f, PART_TITLE_FONT_HEIGHT/3, PART_TITLE_FONT_HEIGHT/3,
                        PART_TITLE_FONT_HEIGHT)
                .align(Align.right);
        settingsTable.add(musicSlider).width(TABLE_WIDTH_AVAILABLE).height(SLIDER_CELL_SIZE);
        settingsTable.row();
        settingsTable.add(soundButton)
                .size(SLIDER_CELL_SIZE)
                .pad(PART_TITLE_FONT_HEIGHT/3, PART_TITLE_FONT_HEIGHT/3, 25f,
                        PART_TITLE_FONT_HEIGHT)
                .align(Align.right);
        settingsTable.add(soundSlider).width(TABLE_WIDTH_AVAILABLE).height(SLIDER_CELL_SIZE);
        settingsTable.row();
        settingsTable.add(progressBarLabel).pad(0, 0, 0, 80f).align(Align.right);
        settingsTable.add(progressBarGroup)
                .pad(PART_TITLE_FONT_HEIGHT/1.5f,sliderLeftPos,PART_TITLE_FONT_HEIGHT/1.5f,0)
                .align(Align.left);
        settingsTable.row();
        if(!myGame.platformServices.isInstant()) {
            settingsTable.add(notificationLabel).pad(0, 0, 0, 80f).align(Align.right);
            settingsTable.add(notificationToggle)
                    .pad(PART_TITLE_FONT_HEIGHT / 1.5f, sliderLeftPos, PART_TITLE_FONT_HEIGHT / 1.5f, 0)
                    .align(Align.left);
            settingsTable.row();
            settingsTable.add(orientationLabel).pad(0, 0, 0, 80f).align(Align.right);
            settingsTable.add(orientationButtonsGroup)
                    .pad(PART_TITLE_FONT_HEIGHT / 1.5f, sliderLeftPos, PART_TITLE_FONT_HEIGHT / 1.5f, 0)
                    .align(Align.left);
            settingsTable.row();
        }
        settingsTable.add(graphicsQualityLabel).pad(0, 0, 0, 80f).align(Align.right);
        settingsTable.add(qualityButtonsGroup)
                .pad(PART_TITLE_FONT_HEIGHT / 1.5f, sliderLeftPos, PART_TITLE_FONT_HEIGHT / 1.5f, 0)
                .align(Align.left);
        settingsTable.row();
        // The bottom buttons span both columns of the settings table.
        settingsTable.add(bottomButtons).colspan(2).pad(100f,0,0,0);
        settingsTable.row();
        settingsTable.pack();
        //scaling
        float widthScaleFactor = (portraitContentGroupContainer.getWidth()*0.8f)/settingsTable.getWidth();
        float heightScaleFactor = (portraitContentGroupContainer.getHeight()*0.9f)/settingsTable.getHeight();
        settingsTable.setScale(Math.min(widthScaleFactor,heightScaleFactor));
        settingsTable.setOrigin(Align.center);
        //endregion

        //Padding of the button texts to match the center alignment.
        googlePlayButton.getLabelCell().padLeft((AVAILABLE_WIDTH_GENERAL -
                googlePlayButton.getImageCell().getPadLeft() -
                googlePlayButton.getImage().getWidth() -
                googlePlayButton.getLabel().getPrefWidth())*0.37f);
        achievementsButton.getLabelCell().padLeft((AVAILABLE_WIDTH_GENERAL -
                achievementsButton.getImageCell().getPadLeft() -
                achievementsButton.getImage().getWidth() -
                achievementsButton.getLabel().getPrefWidth())*0.37f);
        privacyButton.getLabelCell().padLeft((AVAILABLE_WIDTH_GENERAL -
                privacyButton.getImageCell().getPadLeft() -
                privacyButton.getImage().getWidth() -
                privacyButton.getLabel().getPrefWidth())*0.37f);

        googlePlayButton.invalidate();
        achievementsButton.invalidate();
        privacyButton.invalidate();

        recreateLanguagesTable();
        recreateStoreTable();
        socialTable.setWidth(portraitContentGroup.getWidth()*0.7f);

        portraitContentGroup.addActor(settingsTable);
        portraitContentGroup.addActor(languageTable);
        portraitContentGroup.addActor(storeTable);
        portraitContentGroup.addActor(socialTable);
        portraitContentGroup.addActor(creditsTable);
        // Forced and instant placement of the pages for the new size.
        onTabsChange(true, false);

        portraitContentGroup.addActor(basicMessageToast);
        basicMessageToast.setEndPos(basicMessageToast.getParent().getWidth()/2,
                basicMessageToast.getParent().getHeight()*0.38f);
        basicMessageToast.refreshPosition();
    }

    /**
     * Parks or places the groups of both layouts, either at once or with 0.4 s moves. Off-screen
     * spots are 1.2 sizes beyond an edge: the landscape left column goes left, the top strip up
     * and the right group right. Portrait bands alternate, with top and content to the left and
     * tabs and bottom to the right. On screen, portrait bands stack from y 0: bottom, content,
     * tabs, top.
     */
    private void setGroupPosition(boolean hide, boolean instant){
        // Running moves are cleared, so a show right after a hide, or the reverse, starts from the
        // current positions.
        landscapeTopGroup.clearActions();
        landscapeLeftGroup.clearActions();
        landscapeRightGroupContainer.clearActions();
        portraitBottomGroup.clearActions();
        portraitContentGroupContainer.clearActions();
        portraitTabsGroup.clearActions();
        portraitTopGroup.clearActions();
        if(hide){
            if(instant){
                landscapeLeftGroup.setPosition(0- landscapeLeftGroup.getWidth()*1.2f,0);
                landscapeTopGroup.setPosition(getWidth(), getHeight() + landscapeTopGroup.getHeight()*1.2f, Align.topRight);
                landscapeRightGroupContainer.setPosition(getWidth() + landscapeRightGroupContainer.getWidth()*1.2f,0, Align.bottomRight);
                portraitBottomGroup.setPosition(0+portraitBottomGroup.getWidth()*1.2f,0);
                portraitContentGroupContainer.setPosition(0 - portraitContentGroupContainer.getWidth()*1.2f, portraitBottomGroup.getY(Align.top));
                portraitTabsGroup.setPosition(0+portraitTabsGroup.getWidth()*1.2f,
                        portraitContentGroupContainer.getY(Align.top));
                portraitTopGroup.setPosition(0 - portraitTopGroup.getWidth()*1.2f, portraitTabsGroup.getY(Align.top));
            } else {
                landscapeLeftGroup.addAction(Actions.moveToAligned(0 - landscapeLeftGroup.getWidth() * 1.2f, 0, Align.bottomLeft, 0.4f, Interpolation.pow3In));
                landscapeTopGroup.addAction(Actions.moveToAligned(getWidth(), getHeight() + landscapeTopGroup.getHeight() * 1.2f, Align.topRight, 0.4f, Interpolation.pow3In));
                landscapeRightGroupContainer.addAction(Actions.moveToAligned(getWidth()+landscapeRightGroupContainer.getWidth()*1.2f, 0, Align.bottomRight, 0.4f, Interpolation.pow3In));
                // Portrait hide moves keep each band's current y and only slide it sideways.
                portraitTopGroup.addAction(Actions.moveToAligned(0 - portraitTopGroup.getWidth() * 1.2f, portraitTopGroup.getY(), Align.bottomLeft, 0.4f, Interpolation.pow3Out));
                portraitTabsGroup.addAction(Actions.moveToAligned(0+portraitTabsGroup.getWidth()*1.2f, portraitTabsGroup.getY(),
                        Align.bottomLeft, 0.4f, Interpolation.pow3Out));
                portraitContentGroupContainer.addAction(Actions.moveToAligned(0 - portraitContentGroupContainer.getWidth() * 1.2f, portraitContentGroupContainer.getY(), Align.bottomLeft, 0.4f, Interpolation.pow3Out));
                portraitBottomGroup.addAction(Actions.moveToAligned(0+portraitBottomGroup.getWidth()*1.2f, portraitBottomGroup.getY(),
                        Align.bottomLeft, 0.4f, Interpolation.pow3Out));
            }
        } else {
            if(instant){
                landscapeLeftGroup.setPosition(0,0);
                landscapeTopGroup.setPosition(getWidth(), getHeight(), Align.topRight);
                landscapeRightGroupContainer.setPosition(getWidth(), 0, Align.bottomRight);
                portraitBottomGroup.setPosition(0, 0);
                portraitContentGroupContainer.setPosition(0, portraitBottomGroup.getY(Align.top));
                portraitTabsGroup.setPosition(0, portraitContentGroupContainer.getY(Align.top));
                portraitTopGroup.setPosition(0, portraitTabsGroup.getY(Align.top));
            } else {
                landscapeLeftGroup.addAction(Actions.moveToAligned(0,0,Align.bottomLeft, 0.4f, Interpolation.pow3Out));
                landscapeTopGroup.addAction(Actions.moveToAligned(getWidth(),getHeight(), Align.topRight, 0.4f, Interpolation.pow3Out));
                landscapeRightGroupContainer.addAction(Actions.moveToAligned(getWidth(),0, Align.bottomRight, 0.4f, Interpolation.pow3Out));
                portraitTopGroup.addAction(Actions.moveToAligned(0,getHeight(), Align.topLeft, 0.4f, Interpolation.pow3Out));
                portraitTabsGroup.addAction(Actions.moveToAligned(0,portraitContentGroupContainer.getY(Align.top), Align.bottomLeft, 0.4f, Interpolation.pow3Out));
                portraitContentGroupContainer.addAction(Actions.moveToAligned(0,portraitBottomGroup.getHeight(), Align.bottomLeft, 0.4f, Interpolation.pow3Out));
                portraitBottomGroup.addAction(Actions.moveToAligned(0,0,Align.bottomLeft, 0.4f, Interpolation.pow3Out));
            }
        }
    }

    /**
     * Makes the portrait bands invisible, which also stops them from receiving touches.
     */
    private void hidePortraitLayout(){
        portraitTopGroup.setVisible(false);
        portraitTabsGroup.setVisible(false);
        portraitContentGroupContainer.setVisible(false);
        portraitBottomGroup.setVisible(false);
    }

    /**
     * Makes the landscape groups invisible, which also stops them from receiving touches.
     */
    private void hideLandscapeLayout(){
        landscapeLeftGroup.setVisible(false);
        landscapeTopGroup.setVisible(false);
        landscapeRightGroupContainer.setVisible(false);
    }

    /**
     * Rebuilds the layout for the current orientation and snaps the groups to their shown or
     * parked places according to isShown. It then makes sure a tab is checked, places its page,
     * and lets each sub-window adapt to the orientation.
     */
    private void reconstruct(){
        if(MyGame.currentOrientation == DeviceOrientation.LANDSCAPE){
            applyLandscapeLayout();
        } else {
            applyPortraitLayout();
        }
        setGroupPosition(!isShown,true);
        if(tabGroup.getChecked() == null){
            settingsTab.setChecked(true);
        }
        onTabsChange(true, false);
        levelsWindow.refreshOrientation();
        basicMessageWindow.refreshOrientation();
        resetProgressWindow.refreshOrientation();
        watchAdsWindow.refreshOrientation();
        gdprConsentWindow.refreshOrientation();
    }

    /**
     * Resizes to the UI viewport's world size. It rebuilds now if the menu is shown; otherwise it
     * marks the rebuild for the next show().
     */
    public void refreshOrientation(){
        setSize(gameScreen.MY_GAME.viewportUi.getWorldWidth(), gameScreen.MY_GAME.viewportUi.getWorldHeight());
        if(isShown){
            reconstruct();
        } else {
            requiresReconstruction = true;
        }
    }

    /**
     * After a config change, refreshes the levels window and the social page, whose reward note
     * depends on the store config.
     */
    public void refreshConfig(){
        levelsWindow.refreshConfig();
        refreshSocialPage();
    }

}
