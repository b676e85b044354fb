/*
 * Connects the game to Google Play Games sign-in, achievements and cloud saves, and to the Play
 * in-app review flow. setup() must run first, since it builds the sign-in client and review
 * manager that later calls use. Sign-in succeeds either through silent sign-in or through the
 * result of the interactive sign-in intent, and both paths go through onConnected, which stores
 * the account, builds the snapshots client when the account changes and starts a cloud load.
 * Loaded bytes are kept in saveData and handed to the listener on the game thread through
 * Gdx.app.postRunnable, while saves merge local bytes with the cloud snapshot before committing.
 * Flags record how the first sign-in and load went so the game can poll them.
 */
package com.miriro.astrallight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.wrappers.InstantApps;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.miriro.astrallight.utils.GamePreferences;
import com.miriro.astrallight.utils.listeners.PlatformEventsListener;
import com.miriro.astrallight.utils.services.PlatformServices;

import java.io.IOException;

public class PlatformManager implements PlatformServices {

    /**
     * Computed from the runtime class, so a subclass would log under its own name.
     */
    public final String TAG = this.getClass().getSimpleName();

    /**
     * Request codes let onActivityResult tell plain sign-in from a sign-in started to open
     * achievements; RC_LOAD, used when opening the achievements screen, is not handled there.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENT_UI = 9002;
    private static final int RC_LOAD = 9003;

    private AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();

    private Activity activity;
    private GoogleSignInAccount mSignedInAccount = null;
    private GoogleSignInClient mGoogleSignInClient = null;
    private SnapshotsClient mSnapshotsClient = null;
    private ReviewManager reviewManager;
    private ReviewInfo reviewInfo;
    private View gameView;
    /**
     * Bytes of the last snapshot read by triggerLoad; null until a load succeeds.
     */
    private byte[] saveData;
    /**
     * The same snapshot name is opened by both save and triggerLoad.
     */
    private String currentSaveName = "saveGame";
    private PlatformEventsListener platformEventsListener;
    /**
     * finishedFirstLoad is set only by a successful load; failedFirstLoad and failedInitialLogin
     * are set on failures and are never cleared here.
     */
    private boolean finishedFirstLoad = false, failedFirstLoad = false, failedInitialLogin = false;
    /**
     * Limits fetchReviewInfo to one retry after a failed request.
     */
    private boolean reviewInfoRetried;

    public PlatformManager(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Must be forwarded from the hosting activity; requests other than the two sign-in codes are
     * only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOGGER.log(TAG, String.format("On activity result (requestCode, resultCode, intent): (%s, %s, %s)\n", requestCode, resultCode, intent));
        if (requestCode == RC_SIGN_IN || requestCode == RC_ACHIEVEMENT_UI) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result != null && result.isSuccess()) {
                onConnected(result.getSignInAccount());
                // Popups attach to the view from setGameView here, whereas silent sign-in uses the
                // activity's content view.
                Games.getGamesClient(activity, mSignedInAccount).setViewForPopups(gameView);
                Games.getGamesClient(activity, mSignedInAccount).setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                if (platformEventsListener != null) {
                    // Listener calls are posted so they run on the libGDX thread instead of the
                    // Android callback thread.
                    Gdx.app.postRunnable(() -> platformEventsListener.onSucceededToLogIn());
                }
                if (requestCode == RC_ACHIEVEMENT_UI) {
                    showAchievements();
                }
            } else {
                // -1 marks the case where the intent held no sign-in result at all.
                int errorCode = result == null ? -1 : result.getStatus().getStatusCode();
                String message = result == null ? null : result.getStatus().getStatusMessage();
                if (message == null || message.isEmpty()) {
                    message = activity.getString(R.string.signin_other_error);
                }
                if (platformEventsListener != null) {
                    String finalMessage = message;
                    Gdx.app.postRunnable(() -> platformEventsListener.onFailedToLogIn(errorCode, finalMessage));
                }
                new AlertDialog.Builder(activity).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null).show();
                // Marking the failure makes failedFirstLoad() report true, and onDisconnected
                // drops the snapshots client so isLoggedIn() turns false.
                failedInitialLogin = true;
                onDisconnected();
            }
        }
    }

    public void setup() {
        mGoogleSignInClient = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build());
        reviewManager = ReviewManagerFactory.create(activity);
        // Review info is requested up front so tryToRequestReview can launch at once later.
        fetchReviewInfo();
    }

    private void fetchReviewInfo() {
        com.google.android.play.core.tasks.Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                LOGGER.log(TAG, "Successfully created review info.");
                reviewInfo = task.getResult();
            } else {
                LOGGER.error(TAG, "There was an error creating review info.");
                // only one retry
                if (!reviewInfoRetried) {
                    fetchReviewInfo();
                    reviewInfoRetried = true;
                }
            }
        });
    }

    /**
     * True only means the flow was launched; the result is not checked, since the empty listener
     * ignores it.
     */
    @Override public boolean tryToRequestReview() {
        if (reviewInfo == null)
            return false;
        com.google.android.play.core.tasks.Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
        flow.addOnCompleteListener(task -> {});
        return true;
    }

    /**
     * Requires setup(); if silent sign-in fails it falls back to the interactive sign-in, whose
     * result arrives in onActivityResult.
     */
    @Override public void loginSilently() {
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(activity,
                task -> {
                    if (task.isSuccessful()) {
                        onConnected(task.getResult());
                        final GamesClient gamesClient = Games.getGamesClient(activity, mSignedInAccount);
                        gamesClient.setViewForPopups(activity.findViewById(android.R.id.content));
                        gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    } else {
                        onDisconnected();
                        login();
                    }
                });
    }

    @Override public void login() {
        Intent intent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    @Override public boolean isLoggedIn() {
        // All three must hold: a snapshots client (set in onAccountChanged, cleared in
        // onDisconnected), a stored account, and an account known to the sign-in library.
        return mSnapshotsClient != null && mSignedInAccount != null && GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    @Override public boolean failedFirstLoad() {
        // True if either the interactive sign-in or the cloud load failed.
        return failedInitialLogin || failedFirstLoad;
    }

    @Override public void logout() {
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut().addOnCompleteListener(
                    activity,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                LOGGER.log(TAG, "Logging out successful.");
                            } else {
                                LOGGER.log(TAG, "Logging out failed.");
                            }
                            // Runs whether or not sign-out succeeded, so isLoggedIn() turns false
                            // either way.
                            onDisconnected();
                            if (platformEventsListener != null) {
                                Gdx.app.postRunnable(() -> platformEventsListener.onLoggedOut());
                            }
                        }
                    });
        }
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        LOGGER.log(TAG, "Connected to Google APIs.");
        // Compares references, so the snapshots client is rebuilt only when a different account
        // object arrives; a load is started on every connect.
        if (mSignedInAccount != googleSignInAccount) {
            mSignedInAccount = googleSignInAccount;
            onAccountChanged(googleSignInAccount);
        }
        triggerLoad();

    }

    private void onAccountChanged(GoogleSignInAccount googleSignInAccount) {
        LOGGER.log(TAG, "Sign in successful, account changed.");
        mSnapshotsClient = Games.getSnapshotsClient(activity, googleSignInAccount);
    }

    private void onDisconnected() {
        LOGGER.log(TAG, "Disconnected from google APIs.");
        mSnapshotsClient = null;
    }

    @Override public void setPlatformEventsListener(PlatformEventsListener listener) {
        LOGGER.log(TAG, "Set platform events listener to: " + listener);
        platformEventsListener = listener;
    }

    /**
     * When not logged in the progress is only logged and dropped; name.ID is the id sent to the
     * achievements client.
     */
    @Override public void setStepsAchievement(AchievementName name, int steps) {
        if (isLoggedIn()) {
            LOGGER.log(TAG, String.format("Reporting achievement [%s] with steps [%s]", name, steps));
            AchievementsClient mAchievementsClient = Games.getAchievementsClient(activity, mSignedInAccount);
            mAchievementsClient.setSteps(name.ID, steps);
        } else {
            LOGGER.log(TAG, "Cannot report achievement, user is not logged in.");
        }
    }

    @Override public void setStepsAchievements(ArrayMap<AchievementName, Integer> map) {
        // Each entry is reported separately, so each one checks isLoggedIn() on its own.
        for (ObjectMap.Entry<AchievementName, Integer> pair : map.entries()) {
            setStepsAchievement(pair.key, pair.value);
        }
    }

    @Override public void showAchievementsView() {
        // When not logged in, sign-in is started with RC_ACHIEVEMENT_UI so onActivityResult opens
        // the list once sign-in succeeds.
        if (!isLoggedIn()) {
            loginAndShowAchievements();
        } else {
            showAchievements();
        }
    }

    private void loginAndShowAchievements() {
        Intent intent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
    }

    private void showAchievements() {
        Games.getAchievementsClient(activity, mSignedInAccount)
                .getAchievementsIntent()
                .addOnSuccessListener(intent -> activity.startActivityForResult(intent, RC_LOAD))
                .addOnFailureListener(e -> {
                    // Matches the error message text; on that error it signs out and starts
                    // sign-in again, which reopens achievements on success.
                    if (e.getMessage() != null && e.getMessage().contains("The user must be signed in")) {
                        logout();
                        loginAndShowAchievements();
                    }
                });
    }

    /**
     * Opens the snapshot, creating it if absent, reads the cloud bytes and writes back
     * GamePreferences.mergeBytes(local, cloud) with description "gameSave"; on a conflict the
     * conflicting snapshot is the one read and written.
     */
    @Override public void save(byte[] dataToSave) {
        if (isLoggedIn()) {
            LOGGER.log(TAG, "Starting cloud saving process.");
            SnapshotsClient snapshotsClient = Games.getSnapshotsClient(activity, mSignedInAccount);

            LOGGER.log(TAG, String.format("Looking for snapshot [%s]\n", currentSaveName));
            Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask = snapshotsClient.open(currentSaveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

            openTask.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                    // Without a result nothing is written and no flag is set, unlike the load
                    // path.
                    if (result == null) {
                        LOGGER.log(TAG, "Snapshot opening task result is empty. Cannot proceed.");
                        return;
                    }
                    Snapshot snapshot = null;
                    try {
                        if (result.isConflict()) {
                            snapshot = result.getConflict() != null ? result.getConflict().getConflictingSnapshot() : null;
                        } else {
                            snapshot = result.getData();
                        }
                        if (snapshot == null) {
                            LOGGER.log(TAG, "Retrieved snapshot is null");
                            return;
                        }

                        byte[] cloudData = snapshot.getSnapshotContents().readFully();
                        byte[] mergedData = GamePreferences.mergeBytes(dataToSave, cloudData);

                        LOGGER.log(TAG, "Snapshot found, writing to it.");
                        writeSnapshot(snapshot, mergedData, "gameSave").addOnCompleteListener(finishTask -> {
                            if (finishTask.isSuccessful()) {
                                LOGGER.log(TAG, "Snapshot written successfully to cloud.");
                            } else {
                                LOGGER.log(TAG, "Error writing snapshot to cloud. " + finishTask.getException());
                            }
                        });
                    } catch (NullPointerException | IOException e) {
                        // On a read failure the open snapshot is discarded so it is closed without
                        // writing anything.
                        LOGGER.log(TAG, "Error while reading snapshot content: " + e.getMessage());
                        if (snapshot != null) {
                            SnapshotCoordinator.getInstance().discardAndClose(snapshotsClient, snapshot);
                        }
                    }
                } else {
                    LOGGER.log(TAG, "Opening task during save is unsuccessful: " + task.getException());
                }
            });
        } else {
            LOGGER.log(TAG, "User is not logged in, cannot save to cloud.");
        }
    }

    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot, byte[] data, String desc) {
        // Replaces the whole snapshot contents, then commits and closes; the returned task
        // completes when the commit does.
        snapshot.getSnapshotContents().writeBytes(data);

        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription(desc)
                .build();

        return Games.getSnapshotsClient(activity, mSignedInAccount).commitAndClose(snapshot, metadataChange);
    }

    /**
     * Null until the first successful load.
     */
    @Override public byte[] getLoadedData() {
        return saveData;
    }

    @Override public void gameLoopCallback() {
    }

    /**
     * Does nothing and sets no flag when not logged in; every failure after the open sets
     * failedFirstLoad.
     */
    public void triggerLoad() {
        if (isLoggedIn()) {
            LOGGER.log(TAG, "Starting cloud loading process.");
            SnapshotsClient snapshotsClient = Games.getSnapshotsClient(activity, mSignedInAccount);
            LOGGER.log(TAG, String.format("Looking for snapshot [%s]\n", currentSaveName));
            Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask = snapshotsClient.open(currentSaveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

            openTask
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                            if (result == null) {
                                LOGGER.log(TAG, "Snapshot opening task result is empty. Cannot proceed.");
                                failedFirstLoad = true;
                                return;
                            }
                            Snapshot snapshot = null;
                            try {
                                if (result.isConflict()) {
                                    // On a conflict the conflicting snapshot, not the stored one,
                                    // is the one loaded.
                                    snapshot = result.getConflict().getConflictingSnapshot();
                                } else {
                                    snapshot = result.getData();
                                }
                                if (snapshot == null) {
                                    LOGGER.log(TAG, "Retrieved snapshot is null");
                                    failedFirstLoad = true;
                                    return;
                                }
                                LOGGER.log(TAG, "Snapshot found, loading from it.");
                                saveData = snapshot.getSnapshotContents().readFully();
                                // finishedFirstLoad is set only after saveData holds the bytes, so
                                // a caller that polls it finds the data ready.
                                finishedFirstLoad = true;
                                LOGGER.log(TAG, "Data loaded.");
                                if (platformEventsListener != null) {
                                    Gdx.app.postRunnable(() -> platformEventsListener.onDataLoaded(saveData));
                                }
                                LOGGER.log(TAG, "Discarding snapshot and closing.");
                                // Loading only reads, so the snapshot is discarded rather than
                                // committed, which leaves the cloud copy unchanged.
                                SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot)
                                        .addOnFailureListener(e -> LOGGER.log(TAG, "There was a problem discarding the snapshot!"));
                            } catch (IOException | NullPointerException e) {
                                LOGGER.log(TAG, "Error while reading snapshot content: " + e.getMessage());
                                failedFirstLoad = true;
                                if (snapshot != null) {
                                    SnapshotCoordinator.getInstance().discardAndClose(snapshotsClient, snapshot);
                                }
                            }
                        } else {
                            LOGGER.log(TAG, "Opening task during load is unsuccessful: " + task.getException());
                            failedFirstLoad = true;
                        }
                    });
        }
    }

    @Override public boolean finishedFirstLoad() {
        return finishedFirstLoad;
    }

    @Override public boolean isInstant() {
        return InstantApps.isInstantApp(activity);
    }

    /**
     * Must be set before an interactive sign-in finishes for its popups to use this view.
     */
    public void setGameView(View gameView) {
        this.gameView = gameView;
    }

    @Override
    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the Play Store listing link for this package; a null chooser title
        // leaves the title to the system.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, null));
    }

    @Override public void dispose() {
    }
}
