/*
 * Runs a single-player game as a chain of levels, keeping the level, player-name and global-rank
 * labels up to date and saving the running score. The start button listener decides whether a
 * click starts a new game, resumes a paused one or starts the next level, using the shared
 * startNewGame and gameIsPaused flags. Each finished level replaces this run's previous local
 * score entry with the current score and then asks the global ranking server for a rank. The
 * server's answer arrives later through onServerResponse. finishGame stores the final score and
 * resets state, so the next click begins a new game.
 */
package mobi.welvelin.memoryduel;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.welvelin.memoryduel.highscores.GlobalDBActions;
import mobi.welvelin.memoryduel.highscores.LocalDBActions;
import mobi.welvelin.memoryduel.highscores.ScoreDBEntry;

public class ViewSingleGame extends ViewGame implements
        GlobalDBActions.OnRankingResponseListener {

    private static final String TAG = "SingleGameView";
    /**
     * True until the first level of a run starts. resetGame sets it back, and the start button
     * listener reads it to choose between a new game and the next level.
     */
    protected boolean startNewGame = true;
    private GlobalDBActions globalDb;
    private LocalDBActions localDb;
    private TextView levelLabel;
    private TextView levelTv;
    private TextView nameLabel;
    private TextView nameTv;
    private LinearLayout rankLayout;
    private TextView rankLabel;
    private TextView rankTv;

    /* This stores the last stored score so that it can be deleted
     * and replaced with new one after every level.
     */
    private long previousScore = 0;

    public ViewSingleGame(MemoryDuel parentActivity, int gameDifficulty,
            String playerName) {
        super(parentActivity, gameDifficulty);

        // The layout is inflated with no parent and then added, so it is already this view's child
        // when makeItems looks up its widgets with findViewById.
        mainLayout = (RelativeLayout) inflater.inflate(
                R.layout.view_single_game, null, false);
        addView(mainLayout);

        makeItems();
        // Must follow makeItems, because nameTv is only assigned there.
        setPlayerName(playerName);
    }

    protected void makeItems() {
        super.makeItems();
        Typeface textFont = getParentActivity().getGameTextFont();

        levelLabel = (TextView) findViewById(R.id.game_levelLabel);
        levelLabel.setTypeface(textFont);
        levelTv = (TextView) findViewById(R.id.game_level);
        levelTv.setTypeface(textFont);
        nameLabel = (TextView) findViewById(R.id.game_nameLabel);
        nameLabel.setTypeface(textFont);
        nameTv = (TextView) findViewById(R.id.game_name);
        nameTv.setTypeface(textFont);
        rankLayout = (LinearLayout) findViewById(R.id.game_rankLayout);
        rankLabel = (TextView) findViewById(R.id.game_rankLabel);
        rankLabel.setTypeface(textFont);
        rankTv = (TextView) findViewById(R.id.game_rank);
        rankTv.setTypeface(textFont);

        // resetGame runs here because makeItems is called from the constructor, so the view starts
        // ready for a fresh game with the single-game start text.
        resetGame();
    }

    /**
     * Stores the final score before the parent finishes the level. It then resets, so startNewGame
     * is true again and the next start click begins a new game.
     */
    protected void finishGame() {
        updateScoreTv();
        storeScoreToDB();
        super.finishLevel(-1);
        resetGame();
    }

    protected OnClickListener getStartButtonLsnr() {
        return new OnClickListener() {

            public void onClick(View v) {
                // The centred text acts as a one-time start button: its listener and its animation
                // entry are removed whichever view was clicked.
                textCenteredOnTable.setOnClickListener(null);
                buttonsForAnims.remove(textCenteredOnTable);

                if (v.equals(textCenteredOnTable)) {
                    startGame();
                    textCenteredOnTable.setVisibility(View.GONE);
                } else {
                    // A new run comes first, then resuming a pause; otherwise the click starts the
                    // next level of the current run.
                    if (startNewGame) {
                        startGame();
                    } else if (gameIsPaused) {
                        resumeGame();
                    } else {
                        startLevel();
                    }
                }
            }
        };
    }

    private void startGame() {
        updateScoreTv();
        startLevel();
        startNewGame = false;
    }

    protected void startLevel() {
        gameManager.prepareSettingsForNextLevel();

        // Time shrinks by 2 per level: level 1 gets 60, level 5 gets 52, level 21 gets 20, and
        // every level above 21 stays at 20.
        if (gameManager.getGameLevel() <= 21) {
            progressBar.setMax(60 - 2 * (gameManager.getGameLevel() - 1));
            progressBar.setProgress(60 - 2 * (gameManager.getGameLevel() - 1));
        } else {
            progressBar.setMax(20);
            progressBar.setProgress(20);
        }

        setLevelTv();
        // Hides any rank shown after the previous level until a new server answer arrives.
        hideView(rankLayout, true);

        gameStarted = true;
        super.startLevel();
    }

    protected void finishLevel(int result) {
        gameStarted = false;
        setStartButtonText(R.string.game_startNextLevelText);
        gameManager.chooseScoreCase(true, false);

        // The score is shown and saved before the parent's finishLevel runs.
        updateScoreTv();
        storeScoreToDB();
        super.finishLevel(result);
    }

    private void setLevelTv() {
        levelTv.setText(String.valueOf(gameManager.getGameLevel()));
    }

    private String getPlayerName() {
        return nameTv.getText().toString();
    }

    private void setPlayerName(String playerName) {
        nameTv.setText(playerName);
    }

    public boolean isStartNewGame() {
        return startNewGame;
    }

    private void resetGame() {
        gameStarted = false;
        startNewGame = true;
        previousScore = 0;
        setStartButtonText(R.string.game_startSingleGameText);

        gameManager.reset();
    }

    private void storeScoreToDB() {
        // Replaces rather than adds: the entry stored for this run after the previous level is
        // removed first, so the local table keeps one growing entry per run. For example, scores
        // of 120 and then 310 leave only 310.
        removePreviousSavedGameScore(previousScore);
        storeGameScore(gameManager.getGameScore(), true);

        previousScore = gameManager.getGameScore();
    }

    private void removePreviousSavedGameScore(long previousScore) {
        getLocalDb().removeScore(
                new ScoreDBEntry(null, gameManager.getPlayerName(),
                        previousScore));
    }

    private void storeGameScore(long gameScore, boolean sendToGlobal) {

        // A zero score is neither stored locally nor sent for ranking.
        if (gameScore != 0) {
            Log.d(TAG, "storing to local DB");
            getLocalDb().addScore(
                    new ScoreDBEntry(null, gameManager.getPlayerName(),
                            gameScore));

            // sendToGlobal is false when importing a score that came from the server, so the
            // import does not trigger another rank request.
            if (sendToGlobal) {
                Log.d(TAG, "attempting to send to global ranking server");
                submitScore(gameScore);
            }
        }
    }

    private void submitScore(long score) {
        // Only starts the request; the rank arrives later through onServerResponse.
        getGlobalDb().getRank(score, getPlayerName());
    }

    /**
     * Created on first use and reused afterwards.
     */
    private LocalDBActions getLocalDb() {
        if (localDb == null) {
            localDb = new LocalDBActions(getContext());
        }
        return localDb;
    }

    private GlobalDBActions getGlobalDb() {
        if (globalDb == null) {
            globalDb = new GlobalDBActions(getContext());
            // The listener is registered once, when the object is created, so responses reach this
            // view.
            globalDb.setOnRankingResponseListener(this);
        }
        return globalDb;
    }

    public void onServerResponse(int type, int result, String response) {
    }

    public void onServerResponse(int type, int result, ArrayList<HashMap<String, String>> response) {
        // Only rank requests are handled. On success only the first entry of the list is read.
        if (type == GlobalDBActions.TYPE_RANK) {
            switch (result) {
                case GlobalDBActions.RESP_CONNECTION_ERROR:
                    Log.d(TAG, "Error connecting to server");
                    break;
                case GlobalDBActions.RESP_PARSING_ERROR:
                    Log.d(TAG, "Error parsing server response");
                    break;
                case GlobalDBActions.RESP_SUCCESS:
                    HashMap<String, String> resultMap = response.get(0);
                    try {
                        long playerGlobalHighScore = Long.valueOf(resultMap.get(GlobalDBActions.SCORE));
                        // localDb is read directly here. It is already set, because storeGameScore
                        // calls getLocalDb before any rank request is sent.
                        long playerLocalHighScore = localDb.getBestScore(resultMap.get(GlobalDBActions.NAME));

                        /* Import the highscore found in global db if it is higher than in local */
                        /* Display rank only if it was a rank for highest player's score */
                        if (playerLocalHighScore < playerGlobalHighScore) {
                            // Example: with a local best of 500 and a global score of 800, the 800
                            // is stored locally without a new rank request. If both are 800, the
                            // rank is shown. A higher local best changes nothing.
                            storeGameScore(playerGlobalHighScore, false);
                            Toast.makeText(getContext(), R.string.game_importedScore, Toast.LENGTH_LONG).show();
                        } else if (playerLocalHighScore == playerGlobalHighScore) {
                            rankTv.setText(resultMap.get(GlobalDBActions.RANK));
                            showView(rankLayout, true);
                        }
                    } catch (NumberFormatException e) {
                        // A missing or non-numeric score ends up here, and the response is ignored
                        // apart from the stack trace.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    protected int[] notifyPrizeManager(boolean win) {
        // The unlocked prizes are read before setStats, so the newly unlocked ones can be found by
        // comparing against this snapshot.
        String before = unlockManager.getPrizesUnlocked();
        unlockManager.setStats(true, win, gameManager.getGameDifficulty(),
                gameManager.getGameSkin(), gameManager.getGameLevel(),
                gameManager.getGameScore());
        return findNewUnlockedPrizes(before);
    }
}
