/*
 * Keeps a local cache of other games' icons and store links, builds scene2d buttons from it, and
 * refreshes the cache from a remote server. On construction, the local atlas, icon image, app data
 * and version files are loaded only if all four exist, and then the remote version file is
 * requested. A higher remote version starts three parallel downloads. Their completions are
 * counted on the render thread, and only when all three land is the new version written and the
 * buttons rebuilt. updateSetup builds one GameButton per listed app plus a FolderButton stack of
 * up to three icons. It then tells every registered MoreGamesListener after each rebuild attempt,
 * whether it succeeded or failed.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.SerializationException;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.LocalizationManager;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.themes.UiTheme;

public class MoreGames {
    final String TAG = getClass().getSimpleName();

    private FolderButton folderButton;
    private Array<GameButton> imageButtons;
    private MyGame myGame;
    /**
     * Notified after every rebuild attempt in updateSetup, both when it succeeds and when an error
     * wipes it.
     */
    private ObjectSet<MoreGamesListener> listeners;

  /**
   * Each flag is set by its own download's completion on the render thread;
   * checkIfFetchIsFinishedAndUpdateSetup waits for all three.
   */
  private boolean appIconsAtlasFetched = false;
    private boolean appIconsPNGFetched = false;
        private boolean appIconsDataFetched = false;
    /**
     * True only after the last updateSetup finished without an exception.
     */
    private boolean isSetup = false;
    /**
     * Raw body of the remote version file, held until all three downloads finish and then written
     * as the local version.
     */
    private String newVersionString;

    private TextureAtlas textureAtlas;

    private final String BASE_REMOTE_URL = "https://publisher.example/more-games/";

    private final String REMOTE_ATLAS_URL = BASE_REMOTE_URL + "appIcons.atlas";
    private final String REMOTE_PNG_URL = BASE_REMOTE_URL + "appIcons.png";
    private final String REMOTE_APP_DATA_URL = BASE_REMOTE_URL + "appData.json";
    private final String REMOTE_VERSION_URL = BASE_REMOTE_URL + "version.json";

    /**
     * These are local-storage paths, so downloaded files persist between launches and are read
     * back on the next start.
     */
    private final String LOCAL_ATLAS_PATH = "more_games/appIcons.atlas";
    private final String LOCAL_PNG_PATH = "more_games/appIcons.png";
    private final String LOCAL_APP_DATA_PATH = "more_games/appData.json";
    private final String LOCAL_VERSION_PATH = "more_games/version.json";

    public MoreGames(final MyGame myGame) {
        imageButtons = new Array<>();
        listeners = new ObjectSet<>();
        this.myGame = myGame;

        folderButton = new FolderButton();

        // The cache is read only when every one of the four files exists; a partial cache is
        // ignored until a full download completes.
        if(isAnyLocalFileMissing()) {
            Gdx.app.log(TAG, "No local files detected.");
        } else {
            updateSetup();
        }
        // Runs even when the cache loaded, so a newer remote version can replace it later.
        fetchRemoteVersionAndUpdateDataIfNecessary();

        // Keeps the game titles' font in step with language changes.
        this.myGame.localizationManager.addListener(new LocalizationManager.LocalizationManagerListener() {
            @Override
            public void onChange() {
                refreshLocalization();
            }
        });
    }

    public void addListener(MoreGamesListener listener) {
        listeners.add(listener);
    }

    /**
     * Releases the atlas textures; the drawables of the current buttons are regions of this atlas.
     */
    public void dispose() {
        if(textureAtlas != null) {
            textureAtlas.dispose();
        }
    }

    private void updateSetup() {
        try {
            Gdx.app.log(TAG, "Updating setup.");
            // Drops the previous atlas before loading the new one; its regions belonged to the
            // buttons cleared just below.
            dispose();
            // TextureAtlas resolves the page image named inside the atlas file relative to that
            // file, so the icon png must sit beside it.
            textureAtlas = new TextureAtlas(Gdx.files.local(LOCAL_ATLAS_PATH));
            imageButtons.clear();
            folderButton.clearContent();

            FileHandle localApp = Gdx.files.local(LOCAL_APP_DATA_PATH);
            JsonValue appDataJson = new JsonReader().parse(localApp);

            // Walks the children of the "apps" array as a linked list; if the key is missing, get
            // returns null and the field access throws, which the catch turns into an empty setup.
            for (JsonValue appJson = appDataJson.get("apps").child; appJson != null; appJson = appJson.next)
            {
                // getString without a default throws when a key is missing, which also ends in the
                // catch.
                final String gameAndroidLink = appJson.getString("androidLink");
                final String gameIosLink = appJson.getString("iosLink");
                final String gameAtlasRegionName = appJson.getString("atlasRegionName");
                final String gameTitle = appJson.getString("appName");

                // Skips this game's own entry (its region name, with dashes read as dots, equals
                // this app's package) and entries switched off for the running platform; a missing
                // enabled flag counts as enabled.
                if(gameAtlasRegionName.replace("-", ".").equals("com.miriro.astrallight") ||
                        (Gdx.app.getType() == Application.ApplicationType.iOS && !appJson.getBoolean("iosEnabled", true)) ||
                        (Gdx.app.getType() == Application.ApplicationType.Android && !appJson.getBoolean("androidEnabled", true))) {
                    continue;
                }

                //Grab the game launcher image for this game and the shadow and create the more games launcher button
                TextureAtlas.AtlasRegion blueGemBlockAtlasRegion = textureAtlas.findRegion(gameAtlasRegionName);
                TextureAtlas.AtlasRegion shadowBlueGemBlockAtlasRegion = textureAtlas.findRegion("shadow");
                // A single missing region aborts the whole rebuild through the catch, not just
                // this entry.
                if (blueGemBlockAtlasRegion == null || shadowBlueGemBlockAtlasRegion == null) {
                    throw new NullPointerException("Game image or shadow cannot be null.");
                } else {
                    TextureRegionDrawable blockDrawable = new TextureRegionDrawable(blueGemBlockAtlasRegion);
                    TextureRegionDrawable shadowDrawable = new TextureRegionDrawable(shadowBlueGemBlockAtlasRegion);
                    imageButtons.add(new GameButton(gameTitle, blockDrawable, shadowDrawable, gameAndroidLink, gameIosLink));
                }
            }

            //Set up folder button based on total amount of game image buttons
            if(imageButtons.size == 0) {
                folderButton.setGameImages(null, new TextureRegionDrawable[]{null});
            } else if(imageButtons.size == 1) {
                // With one to three games they are shown in list order; the shadow always comes
                // from the first button, since every button uses the same "shadow" region.
                folderButton.setGameImages(imageButtons.first().getGameImage().shadowDrawable, imageButtons.first().getGameImage().gameImageDrawable);
            } else if(imageButtons.size == 2) {
                folderButton.setGameImages(imageButtons.first().getGameImage().shadowDrawable, imageButtons.first().getGameImage().gameImageDrawable, imageButtons.get(1).getGameImage().gameImageDrawable);
            } else if(imageButtons.size == 3) {
                folderButton.setGameImages(imageButtons.first().getGameImage().shadowDrawable, imageButtons.first().getGameImage().gameImageDrawable, imageButtons.get(1).getGameImage().gameImageDrawable, imageButtons.get(2).getGameImage().gameImageDrawable);
            } else {
                // With four or more games, three distinct indices are drawn at random.
                // MathUtils.random(n) includes n, so size - 1 covers every remaining slot, and
                // each pick is removed before the next. For five buttons: pick from [0..4], say 2,
                // then from [0,1,3,4], then from the three left.
                Array<Integer> availableIndices = new Array<>();
                for (int i = 0; i < this.imageButtons.size; i++) {
                    availableIndices.add(i);
                }

                int firstAvailableIndex = availableIndices.get(MathUtils.random(availableIndices.size - 1));
                // removeValue with identity false compares by equals, so the boxed index is found
                // by value.
                availableIndices.removeValue(firstAvailableIndex, false);
                int secondAvailableIndex = availableIndices.get(MathUtils.random(availableIndices.size - 1));
                availableIndices.removeValue(secondAvailableIndex, false);
                int thirdAvailableIndex = availableIndices.get(MathUtils.random(availableIndices.size - 1));
                availableIndices.removeValue(thirdAvailableIndex, false);

                folderButton.setGameImages(imageButtons.first().getGameImage().shadowDrawable, imageButtons.get(firstAvailableIndex).getGameImage().gameImageDrawable, imageButtons.get(secondAvailableIndex).getGameImage().gameImageDrawable, imageButtons.get(thirdAvailableIndex).getGameImage().gameImageDrawable);
            }

            // Reached only when every entry and the folder were built.
            isSetup = true;
            for(MoreGamesListener listener : listeners) {
                listener.onChange();
            }
        } catch (Exception e) {
            //A catch method that will wipe all more games setup
            Gdx.app.error(TAG, "There was an issue updating the more games setup.", e);

            // Partial results from before the failure are discarded so no half-built list is
            // shown; an atlas already loaded above stays until the next dispose.
            imageButtons.clear();
            folderButton.clearContent();

            isSetup = false;
            // Listeners are told here too, so windows rebuild to the emptied state.
            for(MoreGamesListener listener : listeners) {
                listener.onChange();
            }
        }
    }

    // An error answer (not found, server error) is a failed request: its body is not kept
    private static boolean failedWithErrorStatus(Net.HttpResponse httpResponse, Net.HttpResponseListener listener) {
        // Any code other than 200 counts as failure, including other 2xx codes and redirects;
        // callers return at once because failed has already run.
        if(httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) return false;
        listener.failed(new GdxRuntimeException("HTTP status " + httpResponse.getStatus().getStatusCode()));
        return true;
    }

    private void checkIfFetchIsFinishedAndUpdateSetup() {
        // The version is recorded only once all three files are on disk, so an interrupted
        // download leaves the old number and the next launch fetches again.
        if(appIconsAtlasFetched && appIconsPNGFetched && appIconsDataFetched) {
            Gdx.files.local(LOCAL_VERSION_PATH).writeString(newVersionString, false);
            updateSetup();
        }
    }

    /**
     * True if any one of the four cached files is absent.
     */
    private boolean isAnyLocalFileMissing() {
        FileHandle pngFile = Gdx.files.local(LOCAL_PNG_PATH);
        FileHandle atlasFile = Gdx.files.local(LOCAL_ATLAS_PATH);
        FileHandle versionFile = Gdx.files.local(LOCAL_VERSION_PATH);
        FileHandle dataFile = Gdx.files.local(LOCAL_APP_DATA_PATH);

        return !pngFile.exists() || !atlasFile.exists() || !versionFile.exists() || !dataFile.exists();
    }

    private void refreshLocalization() {
        for(GameButton imageButton : imageButtons) {
            imageButton.refreshLocalization();
        }
    }

    private void fetchRemoteVersionAndUpdateDataIfNecessary() {
        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        httpRequest.setUrl(REMOTE_VERSION_URL);
        httpRequest.setContent("application/json");
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                if(failedWithErrorStatus(httpResponse, this)) return;
                Gdx.app.log(TAG, "Fetching version data succeeded.");

                FileHandle localVersion = Gdx.files.local(LOCAL_VERSION_PATH);
                String remoteVersionString = httpResponse.getResultAsString();
                // Stays -1 when the local file lacks the key or cannot be parsed, so any remote
                // version of 0 or more then counts as newer.
                int localVersionInt = -1;
                boolean fetchRequired = true;

                //If there is already a local version file, parse it to see if there has been an update
                // Else, a new fetch is always required
                if(localVersion.exists()) {
                    try {
                        JsonValue versionJson = new JsonReader().parse(localVersion);
                        localVersionInt = versionJson.getInt("version", -1);
                    } catch (SerializationException e) {
                        Gdx.app.log(TAG, "Local Version file is corrupted.", e);
                    }
                    //Parse remote version json to compare
                    JsonValue remoteVersionJson = new JsonReader().parse(remoteVersionString);
                    // Example: local 3 and remote 3 leave fetchRequired false, while remote 4
                    // starts the download; getInt without a default throws if the remote file
                    // lacks the key.
                    int remoteVersionInt = remoteVersionJson.getInt("version");

                    if(remoteVersionInt <= localVersionInt) fetchRequired = false;
                }

                if(fetchRequired) {
                    Gdx.app.log(TAG, "New version found, remote fetch required.");
                    // Kept until all three downloads complete.
                    newVersionString = remoteVersionString;
                    // The three requests run in parallel and may finish in any order.
                    fetchAppIconsData();
                    fetchAppIconsAtlas();
                    fetchAppIconsPNG();
                }
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.log(TAG, "Fetching version data failed.");
                t.printStackTrace();
            }

            @Override
            public void cancelled() {
                Gdx.app.log(TAG, "Fetching version data cancelled.");
            }
        });
    }

    private void fetchAppIconsAtlas() {
        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        httpRequest.setUrl(REMOTE_ATLAS_URL);
        httpRequest.setContent("text/html");
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                if(failedWithErrorStatus(httpResponse, this)) return;
                Gdx.app.log(TAG, "Fetching app icons atlas succeeded.");

                // The file is written on the network thread; only the flag and the rebuild are
                // posted, since loading atlas textures needs the render thread's GL context.
                Gdx.files.local(LOCAL_ATLAS_PATH).writeString(httpResponse.getResultAsString(), false);

                Gdx.app.postRunnable(() -> {
                    appIconsAtlasFetched = true;
                    checkIfFetchIsFinishedAndUpdateSetup();
                });
            }

            @Override
            public void failed(Throwable t) {
                // A failure leaves this flag unset, so no rebuild and no version write happen in
                // this run.
                Gdx.app.log(TAG, "Fetching app icons atlas failed.");
                t.printStackTrace();
            }

            @Override
            public void cancelled() {
                Gdx.app.log(TAG, "Fetching app icons atlas cancelled.");
            }
        });
    }

    private void fetchAppIconsPNG() {
        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        httpRequest.setUrl(REMOTE_PNG_URL);
        httpRequest.setContent(null);
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                if(failedWithErrorStatus(httpResponse, this)) return;
                Gdx.app.log(TAG, "Fetching app icons png succeeded.");

                // Image bytes are written raw with writeBytes, unlike the text atlas and data
                // files.
                Gdx.files.local(LOCAL_PNG_PATH).writeBytes(httpResponse.getResult(), false);

                Gdx.app.postRunnable(() -> {
                    appIconsPNGFetched = true;
                    checkIfFetchIsFinishedAndUpdateSetup();
                });
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.log(TAG, "Fetching app icons png failed.");
                t.printStackTrace();
            }

            @Override
            public void cancelled() {
                Gdx.app.log(TAG, "Fetching app icons png cancelled.");
            }
        });
    }

    private void fetchAppIconsData() {
        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        httpRequest.setUrl(REMOTE_APP_DATA_URL);
        httpRequest.setContent("application/json");
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                if(failedWithErrorStatus(httpResponse, this)) return;
                Gdx.app.log(TAG, "Fetching app icons data succeeded.");

                Gdx.files.local(LOCAL_APP_DATA_PATH).writeString(httpResponse.getResultAsString(), false);

                Gdx.app.postRunnable(() -> {
                    appIconsDataFetched = true;
                    checkIfFetchIsFinishedAndUpdateSetup();
                });
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.log(TAG, "Fetching app icons data failed.");
                t.printStackTrace();
            }

            @Override
            public void cancelled() {
                Gdx.app.log(TAG, "Fetching app icons data cancelled.");
            }
        });
    }

    /**
     * Returns the live array, which each rebuild clears and refills.
     */
    public Array<GameButton> getImageButtons() {
        return imageButtons;
    }

    public FolderButton getFolderButton() {
        return folderButton;
    }

    public boolean isSetup() {
        return isSetup;
    }

    /**
     * Shows a stack of game icons with shadows as one 216 by 216 button; setGameImages lays them
     * out and draw tints them by press state.
     */
    public class FolderButton extends Button {
        private Array<GameImage> gameImages;

        public FolderButton() {
            super(new ButtonStyle());

            this.gameImages = new Array<>();

            setTransform(false);
            setOrigin(Align.center);
            setSize(216f, 216f);
        }

        public void setGameImages(TextureRegionDrawable shadow, TextureRegionDrawable... gameImage) {
            gameImages.clear();
            clearChildren();
            // Clearing happens first, so a null shadow just leaves the folder empty.
            if (shadow == null || gameImage == null) {
                return;
            }

            for (TextureRegionDrawable image : gameImage) {
                GameImage temp = new GameImage(image, shadow);
                // Each icon shrinks by 10% of the button per extra icon and steps 10% up and right
                // per position: with three icons each is 172.8 square, at offsets 0, 21.6 and
                // 43.2.
                temp.setSize(getWidth() * (1 - (gameImage.length - 1) * 0.1f), getHeight() * (1 - (gameImage.length - 1) * 0.1f));
                temp.setPosition(getWidth() * (0.1f * gameImages.size), getHeight() * (0.1f * gameImages.size), Align.bottomLeft);
                addActor(temp);
                // toBack puts later, higher icons behind earlier ones, so the first icon sits in
                // front at the lower left.
                temp.toBack();
                gameImages.add(temp);
            }

            // Shadows are added after all icons and sent to the back, so every shadow lies behind
            // every icon.
            for (GameImage temp : gameImages) {
                Image shadowImage = new Image(shadow);
                addActor(shadowImage);
                shadowImage.setSize(temp.getWidth() * 1.1f, temp.getHeight() * 1.1f);
                shadowImage.getColor().a = 0.7f;
                shadowImage.toBack();
                // Each shadow is 10% larger than its icon and shifted right and down by 10% of its
                // own size: for a 172.8 icon that is 190.08 square and 19.008 off centre.
                shadowImage.setPosition(temp.getX(Align.center) + shadowImage.getWidth() * 0.1f, temp.getY(Align.center) - shadowImage.getHeight() * 0.1f, Align.center);
            }
        }

        public void clearContent() {
            clearChildren();
            gameImages.clear();
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);

            // Colors are set after super.draw, so a state change shows from the next frame;
            // pressed darkens more than hover.
            if (isPressed()) {
                for (GameImage temp : gameImages) {
                    temp.gameImage.setColor(UiTheme.DARKEN_40);
                }
            } else if (isOver()) {
                for (GameImage temp : gameImages) {
                    temp.gameImage.setColor(UiTheme.DARKEN_20);
                }
            } else {
                for (GameImage temp : gameImages) {
                    temp.gameImage.setColor(UiTheme.CLEAR_EFFECT);
                }
            }
        }
    }

    /**
     * One launcher per listed game: an icon above a wrapped title, opening the store link for the
     * running platform.
     */
    public class GameButton extends Button {
        private String gameName, androidLink, iosLink;
        private GameImage gameImage;
        private Label gameTitle;

        public GameButton(String gameName, TextureRegionDrawable gameImage, TextureRegionDrawable shadow, final String androidLink, final String iosLink) {
            super(new ButtonStyle());

            setTransform(false);
            setOrigin(Align.center);
            this.gameName = gameName;
            this.androidLink = androidLink;
            this.iosLink = iosLink;

            this.gameImage = new GameImage(gameImage, shadow);
            gameTitle = new Label(gameName, Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
            gameTitle.setWrap(true);
            gameTitle.setFontScale(0.85f);
            gameTitle.setAlignment(Align.top);

            add(this.gameImage);
            row();
            add(gameTitle).padTop(18f).width(360f).height(144f).fill();

            // Together with the two settings below, this leaves the icon as the only part that
            // takes input, so clicks on the title or padding do nothing.
            setTouchable(Touchable.childrenOnly);
            gameTitle.setTouchable(Touchable.disabled);
            this.gameImage.setTouchable(Touchable.enabled);

            this.gameImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    myGame.assets.playSound(Assets.SOUND_CLICK);

                    // On other platforms, such as desktop, a click only plays the sound.
                    if(Gdx.app.getType() == Application.ApplicationType.Android) {
                        Gdx.net.openURI(androidLink);
                    } else if(Gdx.app.getType() == Application.ApplicationType.iOS) {
                        Gdx.net.openURI(iosLink);
                    }
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    // scene2d reports pointer -1 for mouse movement without a press, so the hover
                    // sound plays only for a desktop cursor, not for touches.
                    if(Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            });
        }

        public void refreshLocalization() {
            // Passing the changed style back through setStyle makes the label rebuild its font
            // cache and relayout; changing the field alone would not.
            gameTitle.getStyle().font = myGame.localizationManager.getSmallFont();
            gameTitle.setStyle(gameTitle.getStyle());
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            // Same tinting as the folder, applied to both icon and title.
            if (isPressed()) {
                gameImage.gameImage.setColor(UiTheme.DARKEN_40);
                gameTitle.setColor(UiTheme.DARKEN_40);
            } else if (isOver()) {
                gameImage.gameImage.setColor(UiTheme.DARKEN_20);
                gameTitle.setColor(UiTheme.DARKEN_20);
            } else {
                gameImage.gameImage.setColor(UiTheme.CLEAR_EFFECT);
                gameTitle.setColor(UiTheme.CLEAR_EFFECT);
            }
        }

        public GameImage getGameImage() {
            return gameImage;
        }
    }

    /**
     * An icon with a faint offset shadow behind it; the drawables are kept so the folder can reuse
     * them.
     */
    public class GameImage extends Group {
        private TextureRegionDrawable gameImageDrawable, shadowDrawable;
        private Image gameImage, shadow;

        public GameImage(TextureRegionDrawable gameImage, TextureRegionDrawable shadow) {
            setTransform(false);
            setOrigin(Align.center);
            this.gameImageDrawable = gameImage;
            this.shadowDrawable = shadow;

            // The shadow is added before the icon so it draws behind; its alpha is 0.4 here,
            // against 0.7 for folder shadows.
            this.shadow = new Image(shadow, Scaling.fit);
            this.shadow.setTouchable(Touchable.disabled);
            this.shadow.getColor().a = 0.4f;

            this.gameImage = new Image(gameImage, Scaling.fit);
            this.gameImage.setTouchable(Touchable.disabled);

            // setSize triggers sizeChanged, so both Images must exist before this call.
            setSize(216f, 216f);
            addActor(this.shadow);
            addActor(this.gameImage);
        }

        @Override
        protected void sizeChanged() {
            gameImage.setSize(getWidth(), getHeight());
            shadow.setSize(getWidth(), getHeight());
            gameImage.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
            // The shadow matches the icon size and is shifted right and down by 10% of the group:
            // at 216 square, that is 21.6 in each direction.
            shadow.setPosition(getWidth() / 2f + getWidth() * 0.1f, getHeight() / 2f - getHeight() * 0.1f, Align.center);
        }
    }

    /**
     * A class with a no-op onChange, so subscribers override only that method.
     */
    public static class MoreGamesListener {
        public void onChange() {}
    }
}
