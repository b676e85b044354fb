package com.miriro.astrallight.library;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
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
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.customButtons.LanguageButton;
import com.miriro.astrallight.customButtons.Slider;
import com.miriro.astrallight.customButtons.StoreButton;
import com.miriro.astrallight.screens.GameScreen;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.Utils;

/**
 * PauseMenuWindow is a modal window shown over the game screen.
 * <p>
 * It holds the level information, the navigation buttons and tabs for
 * settings, store, social, languages and credits.
 */
public class PauseMenuWindow extends Window {
    private static float FADE_GROUPS_TRANSITION_TIME = 0.2f;

    private final Color GENERAL_INFO_BACKGROUND_DARKER = new Color(0, 0, 0, 0.8f);
    private final Color GENERAL_INFO_BACKGROUND = new Color(0, 0, 0, 0.55f);
    private final Color TABS_BACKGROUND = new Color(75f / 255f, 75f / 255f, 75f / 255f, 0.5f);
    private final Color TABS_CONTENT_BACKGROUND = new Color(26f / 255f, 26f / 255f, 26f / 255f, 0.4f);

    private final float UNSELECTED_TAB_OPACITY = 0.4f;
    private final float UNSELECTED_QUALITY_OPACITY = 0.4f;
    private final float UNSELECTED_LANGUAGE_OPACITY = 0.4f;

    /**
     * Enum containing all possible tabs that can be displayed.
     */
    public enum Tab {
        SETTINGS,
        STORE,
        SOCIAL,
        LANGUAGES,
        CREDITS
    }

    private final int TABS_COUNT = Tab.values().length;

    //==========================================================
    // General object reference
    //==========================================================
    private MyGame myGame;
    private GameScreen gameScreen;
    private TextureAtlas atlas;
    private TextureRegionDrawable unitPixel;

    //==========================================================
    // General parent groups structure definition
    //==========================================================
    private final float LEFT_GROUP_RATIO = 0.27f;
    private final float TOP_GROUP_RATIO = 0.16f;
    private Group landscapeLeftGroup = new Group();
    private Group landscapeTopGroup = new Group();
    private Group landscapeRightGroup = new Group();
    private Container landscapeRightGroupContainer;
    private Image landscapeLeftGroupBg;
    private Image landscapeTopGroupBg;
    private Image landscapeRightGroupBg;

    private final float GENERAL_TOP_GROUP_RATIO = 0.13f;
    private final float TABS_GROUP_RATIO = 0.10f;
    private final float TABS_CONTENT_GROUP_RATIO = 0.67f;
    private final float GENERAL_BOTTOM_GROUP_RATIO = 0.10f;
    private Group portraitTopGroup = new Group();
    private Group portraitTabsGroup = new Group();
    private Group portraitContentGroup = new Group();
    private Group portraitBottomGroup = new Group();
    private Image portraitTopGroupBg;
    private Image portraitTabsGroupBg;
    private Container portraitContentGroupContainer;
    private Image portraitContentGroupBg;
    private Image portraitBottomGroupBg;

    //==========================================================
    // General content structure definition
    //==========================================================

    private Table levelInfoTableLeft = new Table();
    private Table levelInfoTableRight = new Table();
    private VerticalGroup buttonsVerticalGroup = new VerticalGroup();
    private Table buttonsHorizontalGroup = new Table();
    private Label progressBarLabel;
    private ImageTextButton stardustCount;
    private ImageTextButton hintCount;

    private Table settingsTable;
    private Table storeTable;
    private Table socialTable;
    private Table languageTable;
    private Table creditsTable;

    private Array<Table> tabContentTables = new Array<>();

    private Label communityMessage;
    private Label communityMessageReward;

    private BasicMessageWindow basicMessageWindow;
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
    private Image selectedTab;
    private ImageButton settingsTab;
    private ImageButton storeTab;
    private ImageButton socialTab;
    private ImageButton languageTab;
    private ImageButton creditsTab;
    private ButtonGroup<ImageButton> orientationGroup;
    private ButtonGroup<ImageButton> tabGroup;
    private Group orientationButtonsGroup = new Group();
    private Group qualityButtonsGroup = new Group();
    private HorizontalGroup progressBarGroup = new HorizontalGroup();
    private HorizontalGroup communityButtonsGroup = new HorizontalGroup();
    private Table bottomButtons = new Table();
    private Table settingsTableTopPartLandscape;

    private Slider soundSlider;
    private ChangeListener soundSliderListener;
    private Slider musicSlider;
    private ChangeListener musicSliderListener;
    private ButtonGroup<TextButton> qualityGroup;
    private TextButton highButton;
    private TextButton mediumButton;
    private TextButton lowButton;

    private ButtonGroup<LanguageButton> languageGroup;
    private Array<LanguageButton> languageButtons;

    private ImageButton soundButton;
    private ImageButton musicButton;
    private Label graphicsQualityLabel;

    private ImageButton progressBarToggle;
    private Label notificationLabel;
    private ImageButton notificationToggle;
    private Label orientationLabel;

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

    private ImageButton tooltip;

    private ImageTextButton resumeButton;
    private ImageTextButton levelsButton;
    private ImageTextButton restartButton;
    private ImageTextButton homeButton;
    private ImageTextButton googlePlayButton;
    private ImageTextButton achievementsButton;
    private ImageButton addStardustButton;
    private ImageButton addHintsButton;

    private Label titleLabel;
    private Label designedBy;
    private Label designerName;
    private Label soundtrack;
    private Label soundtrackName;
    private Label soundtrackAuthor;
    private Label levelCategory;
    private Label levelName;

    //==========================================================
    // Click listeners map
    //==========================================================

    private final ArrayMap<Actor, ClickListener> clickListenerArrayMap = new ArrayMap<>();

    private boolean storeItemInformationLoaded;
    private boolean isShown;
    private boolean requiresReconstruction;

    public PauseMenuWindow(GameScreen gameScreen) {
        super("", Utils.getPauseMenuWindowStyle(gameScreen.MY_GAME.localizationManager.getMediumFont(), new TextureRegionDrawable(gameScreen.MY_GAME.mainAtlas.findRegion(Assets.RegionName.UNIT_PIXEL.value))));
        setTransform(false);

        this.gameScreen = gameScreen;
        myGame = gameScreen.MY_GAME;
        atlas = myGame.mainAtlas;
        unitPixel = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value));

        setModal(true);
        setMovable(false);
        setResizable(false);
        setOrigin(Align.center);
        align(Align.center);

        initialize();

        hide(false);
    }

    //==========================================================
    // GENERAL INITIALIZATION
    //==========================================================

    private void initialize() {
        initLandscapeLayout();
        initPortraitLayout();

        initGeneralContent();

        initTabs();
        initTabsContentTables();

        initWindows();
        initToast();

        addClickListeners();
        addFlickListeners();

        addActor(landscapeLeftGroup);
        addActor(landscapeTopGroup);
        addActor(landscapeRightGroupContainer);
        addActor(portraitTopGroup);
        addActor(portraitTabsGroup);
        addActor(portraitBottomGroup);
        addActor(portraitContentGroupContainer);

        refreshLocalization();
    }

}
