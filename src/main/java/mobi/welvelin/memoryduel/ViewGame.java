/*
 * Runs one memory-matching level inside a FrameLayout: makeItems binds the inflated widgets and
 * builds the tile table for the current difficulty, startLevel pairs tiles at random, previews
 * them and then starts the chronometer, and each tile click goes through tryMatch, match and
 * checkIfDone until every pair is gone or the chronometer reaches zero. Shared state such as
 * previousTile, tilesLeft, matchCounter and the pause flags lives in fields read both by the click
 * path and by callbacks posted to uiHandler. finishLevel plays a win, lose or tie text animation,
 * and the listeners on those animations lead into the prize-unlock sequence and a looping
 * start-button animation. Subclasses supply finishGame, notifyPrizeManager and the start-button
 * listener, and makeItems must run before the view is attached, since onAttachedToWindow uses the
 * widgets it binds.
 */
package mobi.welvelin.memoryduel;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Random;

import mobi.welvelin.memoryduel.utils.Chronometer;
import mobi.welvelin.memoryduel.utils.GameManager;
import mobi.welvelin.memoryduel.utils.SoundManager;
import mobi.welvelin.memoryduel.utils.UnlockManager;

/**
 * The view has only a code constructor taking the activity and difficulty, so it is created from
 * code rather than from XML.
 */
@SuppressLint({ "ViewConstructor" })
public abstract class ViewGame extends FrameLayout implements Chronometer.OnChronometerTickListener, Chronometer.OnChronometerTimePenaltyListener
{
	private static final String TAG = "GameView";
	// First tile of the pair being tried; null while waiting for the first click of a pair.
	// tryMatch sets it on the first click and clears it after the second.
	private Tile previousTile;
	// Tiles not yet matched in the current level. startLevel refills it and tryMatch shrinks it;
	// resumeGame re-enables only these, so matched tiles stay inert.
	private ArrayList<Tile> tilesLeft = new ArrayList<Tile>();
	private MemoryDuel parentActivity;
	protected int gameDifficulty;
	protected TextView scoreTv, difficultyTv;
	protected ProgressBar progressBar;
	protected TextView textCenteredOnTable;
	protected TextView scoreLabel, difficultyLabel;
	protected Chronometer chronometer;
	// Tile array of the current difficulty, captured by initGame and used by finishing, pausing
	// and both end sequences.
	private Tile[] currentGameTiles;
	private TextView startButton;
	protected FrameLayout tableFrame;
	// Gate for the start-button animation chain in startNextAnim. It is set true on attach and at
	// the end of the prize sequence, and false on detach and in hideEndLevelView.
	private boolean viewVisible = false;

	protected Animation animWinLevelText, animEndGameLevelText, animSlideFromLeft, animSlidetoLeft, animShowPrize,
			animHidePrize;
	private Animation buttonAnim;
	// Views cycled by startNextAnim, one buttonAnim at a time. It starts with only
	// textCenteredOnTable and gains startButton after the prize sequence.
	protected ArrayList<View> buttonsForAnims;
	// Index into buttonsForAnims used by the posted animation step; wraps back to 0.
	private int animationTurn = 0;

	// Per-prize flags from notifyPrizeManager for the last finished level, 1 for a newly unlocked
	// prize; getPrizesToShow maps index i to grid object i.
	int[] newUnlockedPrizes;

	// ITEMS
	protected LayoutInflater inflater;
	// Tables and tile arrays are created lazily by their getters and reused for every later level.
	private TableLayout easyTable, mediumTable, hardTable;
	private Tile[] easyObjects, mediumObjects, hardObjects;

	protected GameManager gameManager;

	protected SoundManager soundManager;

	private LinearLayout endLevelView;

	// Pairs still to be found; set per difficulty by resetMatchCounter and decremented by
	// checkIfDone.
	protected int matchCounter;
	protected boolean gameIsPaused = false;
	protected boolean gameStarted = false;
	protected FrameLayout prizeFrame;

	private RelativeLayout progressBarLayout;

	// Six sketch colors in a fixed order; fillTable picks entries by pair index.
	private ArrayList<Integer> colorList = new ArrayList<Integer>();

	protected UnlockManager unlockManager;
	// Handler bound to the looper of the thread that constructed the view; every delayed tile,
	// bonus, prize, penalty and button-animation step is posted here.
	private Handler uiHandler;

	// SKETCHES
	String sketches_AquaticLife = new String("acdefghijkostxz");
	String sketches_MusicalInstruments = new String("abcdefghijklmnopqrstuvwx");
	String sketches_Hieroglyphs = new String("abcdefgijklmnopqrs");
	String sketches_Circles = new String("abdefghijlmpqrstuvwx");
	String sketches_Food = new String("abcdefghijkmoqrstuvwxyzABCDEFHJLMNOR049");
	String sketches_Flowers = new String("abcdefghijklmnopqrstuvwx");
	String sketches_SmileyFaces = new String("acdefijklmqABDGHIJKO0135678");

	protected RelativeLayout mainLayout;

	// CONSTRUCTOR
	protected ViewGame(MemoryDuel parentActivity, int gameDifficulty) // constructor
	{
		super(parentActivity);
		this.parentActivity = parentActivity;
		this.gameDifficulty = gameDifficulty;
		inflater = LayoutInflater.from(parentActivity);

		// All difficulty, skin, score and time values used later come from this gameManager.
		gameManager = new GameManager(parentActivity);
		soundManager = SoundManager.getInstance();
		initColorsTable();
		unlockManager = UnlockManager.getInstance(parentActivity);

		uiHandler = new Handler();
	}

	// this method gets all the items necessary from the view. It sets their
	// fonts
	protected void makeItems()
	{
		// The game layout with these ids must already be inflated into this view, since each
		// lookup below is used without a null check.
		Typeface textFont = getParentActivity().getGameTextFont();

		chronometer = (Chronometer) findViewById(R.id.game_chronometer);

		// Shows the whole limit in seconds until the timer starts, e.g. a 60000 ms limit reads 60.
		// resumeGame later parses this text back as seconds.
		chronometer.setText(String.valueOf(gameManager.getGameTimeLimit() / 1000L));
		chronometer.setTypeface(textFont);
		chronometer.setOnChronometerTickListener(this);
		chronometer.setOnChronometertimePenaltyListener(this);

		scoreLabel = (TextView) findViewById(R.id.game_scoreLabel);
		scoreLabel.setTypeface(textFont);
		scoreTv = (TextView) findViewById(R.id.game_score);
		scoreTv.setTypeface(textFont);

		difficultyLabel = (TextView) findViewById(R.id.game_difficultyLabel);
		difficultyLabel.setTypeface(textFont);
		difficultyTv = (TextView) findViewById(R.id.game_difficulty);
		difficultyTv.setTypeface(textFont);
		setDifficultyLabel();

		startButton = (TextView) findViewById(R.id.game_startButton);
		startButton.setTypeface(textFont);
		startButton.setOnClickListener(getStartButtonLsnr());

		textCenteredOnTable = (TextView) findViewById(R.id.game_firstStartButton);
		textCenteredOnTable.setTypeface(textFont);

		endLevelView = (LinearLayout) findViewById(R.id.game_endLevelView);

		progressBarLayout = (RelativeLayout) findViewById(R.id.game_progressBarLayout);

		tableFrame = (FrameLayout) findViewById(R.id.game_tableFrame);
		prizeFrame = (FrameLayout) findViewById(R.id.game_showFrame);
		FrameLayout.LayoutParams tableParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// The table goes in at index 0, so children added to tableFrame later, such as the bonus
		// texts from match, draw above it.
		tableFrame.addView(getTable(), 0, tableParams);

		// Besides returning the tiles, this call gives each one the click listener and the closed,
		// disabled state.
		getTableObjects(); // necessary to establish connections between tiles
							// and listeners on every tile

		progressBar = (ProgressBar) findViewById(R.id.vertical_progressbar);
		// A maximum of 60 lets onChronometerSecondsTick pass seconds straight through, e.g. 30
		// seconds left fills half the bar.
		progressBar.setMax(60);
		progressBar.setProgress(60);

		setupAnims();

		buttonsForAnims = new ArrayList<View>();
		// Only the centred text animates until the prize sequence adds the start button.
		buttonsForAnims.add(textCenteredOnTable);
	}

	private void initColorsTable() // fills the colorList with different filling
									// colors
	{
		Resources res = getResources();
		// Order matters: fillTable gives pair 0 the first color added here, pair 1 the second, and
		// so on.
		colorList.add(res.getColor(R.color.sketch_dkgray));
		colorList.add(res.getColor(R.color.sketch_red));
		colorList.add(res.getColor(R.color.sketch_purple));
		colorList.add(res.getColor(R.color.sketch_green));
		colorList.add(res.getColor(R.color.sketch_blue));
		colorList.add(res.getColor(R.color.sketch_ochra));

	}

	// Resets the pair counter and the pending tile, then writes a fresh random layout of sketches
	// and colors onto the current tiles. getTableObjects runs before fillTable, so every tile is
	// closed, disabled and wired again. Returns the table for the current difficulty, or null for
	// an unknown one.
	protected TableLayout initGame(int skin) // this method MUST be executed
												// BEFORE EVERY GAME
	{
		TableLayout layout = null;
		resetMatchCounter(); // number of matches (diff 500 = 6 matches / 502 = 10 matches)

		previousTile = null;
		currentGameTiles = getTableObjects();
		// fillTable leaves the tiles as they were when tile, pair and sketch counts disagree.
		fillTable(getCurrentGameTiles(), getRandomMatch(), getSketches(), getParentActivity().getSkinTypeface(skin));
		switch (gameManager.getGameDifficulty())
		{
		case Consts.DIFFICULTY_NORMAL:
			layout = getEasyTable();
			break;

		case Consts.DIFFICULTY_CHALLENGING:
			layout = getMediumTable();
			break;

		case Consts.DIFFICULTY_IMPOSSIBLE:
			layout = getHardTable();
			break;
		}
		return layout;
	}

	// Order: reset the chronometer text, build a new layout, open every tile for a preview lasting
	// getGameTimeOpenTiles, then a delayed step closes them.
	protected void startLevel()
	{
		chronometer.setText(String.valueOf(gameManager.getGameTimeLimit() / 1000L));
		initGame(gameManager.getGameSkin());

		// Same array instance initGame stored in currentGameTiles, because getTableObjects fills
		// and returns the cached array.
		final Tile[] tiles = getTableObjects(); // load all tiles to table

		// A fresh list each level, so matches from the previous level don't carry over.
		tilesLeft = new ArrayList<Tile>(); // add all tiles to tilesLeft
		for (Tile tile : tiles)
		{
			tilesLeft.add(tile);
		}

		soundManager.playSound(SoundManager.LEVEL_START_SOUND);
		hideEndLevelView();
		// showTile also disables each tile, so no click is taken during the preview.
		showTiles(tiles);
		uiHandler.postDelayed(new Runnable()
		{

			@Override
			public void run() // after preview time, close all tiles and start
								// game
			{
				// A pause during the preview closes the tiles but leaves them disabled and the timer
				// stopped; resumeGame enables them and starts it later.
				if (gameIsPaused)
				{
					// closeTile re-enables each tile, so disableTiles has to follow it to keep
					// them inert until resumeGame.
					closeAllTiles(tiles);
					disableTiles(tiles);
				}
				else
				{
					soundManager.playSound(SoundManager.LEVEL_START_SOUND);
					closeEnableTiles(tiles);
					resetTimer();
					startTimer();
				}

			}
		}, gameManager.getGameTimeOpenTiles());
	}

	private void startTimer()
	{
		chronometer.start(gameManager.getGameTimeLimit());
	}

	protected void stopTimer()
	{
		chronometer.stop();
	}

	protected void resetTimer()
	{
		chronometer.reset();
	}

	// Takes whole seconds and converts to the milliseconds that chronometer.start receives, as
	// startTimer passes the millisecond limit; e.g. 37 becomes 37000.
	protected void resumeTimer(int sec)
	{
		chronometer.start(sec * 1000);
	}

	// Pairs per difficulty are 6, 8 or 10, the same counts getSketches asks for. An unknown
	// difficulty gets -1, which checkIfDone's decrement never brings to 0.
	private void resetMatchCounter()

	{
		switch (gameManager.getGameDifficulty())
		{
		case Consts.DIFFICULTY_NORMAL:
			matchCounter = 6;
			break;

		case Consts.DIFFICULTY_CHALLENGING:
			matchCounter = 8;
			break;

		case Consts.DIFFICULTY_IMPOSSIBLE:
			matchCounter = 10;
			break;

		default:
			matchCounter = -1;
			break;
		}
	}

	// Builds size/2 disjoint pairs by drawing two indices at a time from the shrinking pool
	// 0..size-1, so every index ends up in exactly one pair. E.g. with 12 tiles six draws empty
	// the pool, and one pair might be 7 to 2. Each pair is stored once, keyed by the index drawn
	// first. An unknown difficulty leaves size 0 and returns an empty map.
	protected SparseIntArray getRandomMatch() // returns random matches (index
												// as key, index as value)
	{
		SecureRandom random = new SecureRandom();
		SparseIntArray matches = new SparseIntArray();
		ArrayList<Integer> numList;

		int size = 0;

		switch (gameManager.getGameDifficulty())
		{
		case Consts.DIFFICULTY_NORMAL:
			size = Consts.SIZE_EASY;
			break;

		case Consts.DIFFICULTY_CHALLENGING:
			size = Consts.SIZE_MEDIUM;
			break;

		case Consts.DIFFICULTY_IMPOSSIBLE:
			size = Consts.SIZE_HARD;
			break;
		}

		numList = new ArrayList<Integer>(size);
		for (int i = 0; i < size; i++)
		{
			numList.add(i);
		}
		for (int i = 0; i < (size / 2); i++)
		{
			// ArrayList.remove with an int argument removes by position and returns the stored
			// Integer, so each drawn index leaves the pool.
			int key = numList.remove(random.nextInt(numList.size())), // making
																		// LINKED
																		// match!
					value = numList.remove(random.nextInt(numList.size()));
			// SparseIntArray keeps keys sorted, so fillTable's keyAt(i) visits pairs in ascending
			// order of their first index.
			matches.put(key, value); // putting match between two numbers into
										// array
		}

		return matches;
	}

	// Writes sketch i onto both tiles of the i-th pair and gives both the same color, then applies
	// the skin typeface to all tiles. Returns false and changes nothing unless the counts agree,
	// e.g. 12 tiles, 6 pairs and 6 sketches.
	protected boolean fillTable(Tile[] tableObjects, SparseIntArray matches, String[] sketches, Typeface skin)
	// don't change this order
	{
		// tableObjects.length / 2 == matches.size() checks whether number of
		// tiles equals match! number (then ill be safe)
		if (tableObjects.length / 2 == matches.size() && matches.size() == sketches.length)
		{
			int numberOfColors = gameManager.getNumberOfColors();
			for (int i = 0; i < matches.size(); i++)
			{
				int key = matches.keyAt(i); // this key is number of the first
											// tile
				int value = matches.get(key); // number of the second (pair) tile
				tableObjects[key].setText(sketches[i]);
				tableObjects[value].setText(sketches[i]);

				// Pairs below numberOfColors take color i directly.
				if (i < numberOfColors) // this means that i = index and 1
										// element should have it's own given
										// color
				{
					tableObjects[key].setDefaultColor(colorList.get(i));
					tableObjects[value].setDefaultColor(colorList.get(i));
				}

				else
				// for every set of <numberOfColors> elements it finds (i -
				// index + x * numberOfColors) = y -> color y
				{
					// Both branches give color index i mod numberOfColors; e.g. with 4 colors pair
					// 5 has colorRound 1 and gets color 5 - 4 = 1, the same as pair 1.
					int colorRound = (i / numberOfColors);

					tableObjects[key].setDefaultColor(colorList.get((i - colorRound * numberOfColors)));
					tableObjects[value].setDefaultColor(colorList.get((i - colorRound * numberOfColors)));
				}

			}

			setSkin(skin, tableObjects);
			return true;
		}
		return false;
	}

	// show tile
	private void showTile(Tile tile)
	{
		tile.showTile();
		disableTiles(tile);
	}

	// close tile
	private void closeTile(Tile tile)
	{
		tile.closeTile();
		enableTiles(tile);
	}

	protected void showTiles(Tile[] tiles)
	{
		for (Tile tile : tiles)
		{
			showTile(tile);
		}
	}

	protected void closeAllTiles(Tile[] tiles)
	{
		for (Tile tile : tiles)
		{
			closeTile(tile);
		}
	}

	protected void closeEnableTiles(Tile[] tiles)
	{
		for (Tile tile : tiles)
		{
			closeTile(tile);
			tile.setEnabled(true);
		}
	}

	protected void disableTiles(Tile... tiles)
	{
		for (Tile newTile : tiles)
		{
			newTile.setEnabled(false);
		}
	}

	// resumeGame passes tilesLeft here, so matched tiles stay disabled.
	protected void enableTiles(ArrayList<Tile> tiles)
	{
		for (int i = 0; i < tiles.size(); i++)
		{
			tiles.get(i).setEnabled(true);
		}
	}

	protected void enableTiles(Tile... tiles)
	{
		for (Tile newTile : tiles)
		{
			newTile.setEnabled(true);
		}
	}

	protected void hideAllTiles()
	{
		Tile[] tiles = getCurrentGameTiles();
		for (Tile tile : tiles)
		{
			tile.hideTile();
		}
	}
	
	// Called when the win text animation ends; hides every tile, matched or not.
	protected void hideRemainingTiles()
	{
		hideAllTiles();
	}

	// Reopens only tiles whose status isn't hidden, i.e. those not removed by a match.
	protected void showRemainingTiles()
	{
		Tile[] allTiles = getCurrentGameTiles();
		for (Tile tile : allTiles)
		{
			if (tile.getStatus() != Tile.STATUS_HIDDEN)
			{
				tile.showTile();
			}
		}
	}

	// MANAGING VIEWS, show and hide view
	protected void showView(View view, boolean slideAnimated)
	{
		// The animation starts before the visibility change, so the slide plays as the view
		// appears.
		if (slideAnimated)
		{
			view.startAnimation(animSlideFromLeft);
		}
		view.setVisibility(VISIBLE);
	}

	protected void hideView(View view, boolean slideAnimated)
	{
		// Views already hidden are skipped, so the slide-out doesn't play on something not shown.
		if (view.getVisibility() == VISIBLE)
		{
			if (slideAnimated)
			{
				view.startAnimation(animSlidetoLeft);
			}
			view.setVisibility(INVISIBLE);
		}
	}

	// Text equality identifies a pair because fillTable gives the same sketch to exactly the two
	// tiles of a pair and getRandomSketches never repeats a character. Both outcomes clear
	// previousTile at once, so the next click starts a new pair while match's delayed step still
	// closes or hides the old one.
	protected void tryMatch(Tile tile)
	// this method is called after every tile click. After second click it checks whether click's result is a match or not
	{
		showTile(tile);

		if (previousTile == null) // if it's the first click (or after unmatched previousTile) ill set previousTile variable
			previousTile = tile;

		else // second match (or after the last matched revealed tiles)
		{
			// The equals check rejects a second click on the very same tile.
			if (tile.getText().equals(previousTile.getText()) && !tile.equals(previousTile))
			{ // if it's a match
				
				// The value from chooseScoreCase is also passed on to match as the amount to float
				// over the tile.
				match(previousTile, tile, true, gameManager.chooseScoreCase(false, false));
				updateScoreTv();
				tilesLeft.remove(previousTile); // that we know which tiles have
												// not been eliminated. This list will be
												// used to disable tiles after returning from
												// pause menu
				tilesLeft.remove(tile); // the same

				// Runs after tilesLeft is updated, so the last match leaves nothing for resumeGame
				// to re-enable.
				checkIfDone();
			}
			else
			{ // unmatch
				match(previousTile, tile, false, gameManager.chooseScoreCase(false, true));
				updateScoreTv();
			}
			previousTile = null;
		}
	}

	// Plays the sound now; 500 ms later both tiles are hidden (match) or closed and re-enabled
	// (miss), and the amount text is added only when it is nonzero. A third step at 1000 ms
	// removes the text, so it shows for about 500 ms; when the amount is 0 there is no child to
	// remove.
	protected void match(final Tile tileA, final Tile tileB, boolean match, final long bonusOrPenalty)
	{
		// The text position is read from tileB now, at click time.
		final TextView tv = getBonusPenaltyView(bonusOrPenalty, tileB);
		if (match)
		{
			soundManager.playSound(SoundManager.MATCH_SOUND);
			uiHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					tileA.hideTile();
					tileB.hideTile();

					if (bonusOrPenalty != 0)
					{
						tableFrame.addView(tv);
						tv.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bonus));
					}

				}
			}, 500);
		}
		else
		{
			soundManager.playSound(SoundManager.NOT_MATCH_SOUND);
			uiHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					closeTile(tileA);
					closeTile(tileB);

					if (bonusOrPenalty != 0)
					{
						tableFrame.addView(tv);
						tv.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.penalty));
					}

				}
			}, 500);
		}

		uiHandler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				tableFrame.removeView(tv);

			}
		}, 1000);

	}

	// Positive amounts get a leading "+" and the bright color; zero and negatives print as they
	// are in dark red, e.g. -5 shows "-5". The text is pinned top-left at the tile's screen x, and
	// at its screen y minus the ad_space dimension plus half the tile's visible height.
	protected TextView getBonusPenaltyView(long bop, Tile tile) // returns text
																// view to
																// show + or -
																// time or score
																// to user
	{
		TextView tv = new TextView(getParentActivity());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.game_bonus_text_size));
		tv.setTypeface(getParentActivity().getGameTextFont());

		if (bop > 0)
		{
			tv.setText("+" + String.valueOf(bop));
			tv.setTextColor(getResources().getColor(R.color.memory_duel_ekrou));

		}
		else
		{
			tv.setText(String.valueOf(bop));
			tv.setTextColor(getResources().getColor(R.color.red_dark));
		}

		int[] coords = new int[2];
		tile.getLocationOnScreen(coords);
		coords[1] -= getResources().getDimension(R.dimen.ad_space);
		Rect corners = new Rect();
		tile.getLocalVisibleRect(corners);

		FrameLayout.LayoutParams bonusParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		bonusParams.gravity = Gravity.LEFT | Gravity.TOP;
		bonusParams.topMargin = coords[1] + (corners.bottom - corners.top) / 2;
		bonusParams.leftMargin = coords[0];

		tv.setLayoutParams(bonusParams);
		return tv;
	}

	// Only reaching exactly 0 ends the level; e.g. on easy the sixth match takes the counter from
	// 1 to 0.
	protected void checkIfDone() // checks whether the level is finished.
	{
		matchCounter--;
		if (matchCounter == 0)
		{
			finishLevel(1); // player won
		}
	}

	// Tiles are disabled first, so no click lands during the result animation. The chosen text
	// animation drives what follows: the win and tie texts end by hiding tiles and starting the
	// prize sequence, while the lose text first flashes every tile through startEndGameSequence.
	// notifyPrizeManager gets true only for a win. Any other value only disables tiles, stops the
	// timer and shows the text unchanged.
	protected void finishLevel(int result) // give int victory = 1; defeat = -1
											// 0 = tie
	{
		disableTiles(getCurrentGameTiles());

		if (result == 1)
		{
			soundManager.playSound(SoundManager.WIN_SOUND);
			textCenteredOnTable.setText(R.string.game_winText);
			textCenteredOnTable.setTextColor(getResources().getColor(R.color.memory_duel_ekrou));
			textCenteredOnTable.startAnimation(animWinLevelText);
			newUnlockedPrizes = notifyPrizeManager(true);
		}
		else if (result == -1)
		{
			soundManager.playSound(SoundManager.LOSE_SOUND);
			textCenteredOnTable.setText(R.string.game_loseText);
			textCenteredOnTable.setTextColor(getResources().getColor(R.color.sketch_red));
			textCenteredOnTable.startAnimation(animEndGameLevelText);
			newUnlockedPrizes = notifyPrizeManager(false);
		}
		else if (result == 0)
		{
			soundManager.playSound(SoundManager.WIN_SOUND);
			textCenteredOnTable.setText(R.string.game_tieText);
			textCenteredOnTable.setTextColor(getResources().getColor(R.color.memory_duel_ekrou));
			textCenteredOnTable.startAnimation(animWinLevelText);
			newUnlockedPrizes = notifyPrizeManager(false);
		}
		stopTimer();
		textCenteredOnTable.setVisibility(VISIBLE);

	}

	// Ignored until gameStarted is true. Swaps the progress bar for the end-level view and turns
	// the start button into a resume button.
	protected void pauseGame()
	{
		if (gameStarted) // we can't pause game if it have't started
		{
			gameIsPaused = true;
			setStartButtonText(R.string.game_resumeGameText);
			disableTiles(getCurrentGameTiles());
			stopTimer();
			showEndLevelView();
		}
	}

	// Re-enables only unmatched tiles and restarts the chronometer from its displayed seconds, so
	// that text must be a plain integer or Long.valueOf throws NumberFormatException. After a
	// pause during the preview, this is the call that starts the timer, from the full limit still
	// shown. hideEndLevelView here also clears viewVisible, stopping the button animation chain.
	protected void resumeGame()
	{
		gameIsPaused = false;
		hideEndLevelView();
		enableTiles(tilesLeft);
		long sec = Long.valueOf(chronometer.getText().toString());
		resumeTimer((int) sec);

	}

	protected abstract void finishGame();

	protected abstract int[] notifyPrizeManager(boolean won);

	protected void updateScoreTv()
	{
		// NumberFormat uses the default locale's grouping, e.g. 12500 may read "12,500".
		String score = NumberFormat.getInstance().format(gameManager.getGameScore());
		scoreTv.setText(score);
	}

	protected MemoryDuel getParentActivity()
	{
		return parentActivity;
	}

	private Tile[] getCurrentGameTiles()
	{
		return currentGameTiles;
	}

	// ITEMS AND SKINS. this method sets all tile's skins.
	private void setSkin(Typeface skin, Tile[] tableObjects)
	{
		for (Tile tile : tableObjects)
		{
			tile.setTypeface(skin);
		}
	}

	// Picks 6, 8 or 10 distinct characters, one per pair, from the string of the current skin;
	// returns null when the difficulty or the skin matches no case.
	private String[] getSketches()
	// returns sketches for currently played (easy, medium, hard) game
	{
		String[] sketches = null;
		int currentSkin = gameManager.getGameSkin(); // this variable will be
														// used to get currently
														// set game skin and
														// easily decide which
														// string will be used
														// to set table tiles
		int gameDifficulty = gameManager.getGameDifficulty();

		switch (gameDifficulty)
		{
		case Consts.DIFFICULTY_NORMAL:
			switch (currentSkin)
			{
			case Consts.SKIN_AQUA_STENSIL:
				sketches = getRandomSketches(6, sketches_AquaticLife);
				break;

			case Consts.SKIN_MUSICAL_INSTRUMENTS:
				sketches = getRandomSketches(6, sketches_MusicalInstruments);
				break;

			case Consts.SKIN_HIEROGLYPHS:
				sketches = getRandomSketches(6, sketches_Hieroglyphs);
				break;

			case Consts.SKIN_CIRCLES:
				sketches = getRandomSketches(6, sketches_Circles);
				break;

			case Consts.SKIN_FOOD:
				sketches = getRandomSketches(6, sketches_Food);
				break;

			case Consts.SKIN_FLOWERS:
				sketches = getRandomSketches(6, sketches_Flowers);
				break;

			case Consts.SKIN_SMILEY_FACES:
				sketches = getRandomSketches(6, sketches_SmileyFaces);
				break;
			}
			break;

		case Consts.DIFFICULTY_CHALLENGING:
			switch (currentSkin)
			{
			case Consts.SKIN_AQUA_STENSIL:
				sketches = getRandomSketches(8, sketches_AquaticLife);
				break;

			case Consts.SKIN_MUSICAL_INSTRUMENTS:
				sketches = getRandomSketches(8, sketches_MusicalInstruments);
				break;

			case Consts.SKIN_HIEROGLYPHS:
				sketches = getRandomSketches(8, sketches_Hieroglyphs);
				break;

			case Consts.SKIN_CIRCLES:
				sketches = getRandomSketches(8, sketches_Circles);
				break;

			case Consts.SKIN_FOOD:
				sketches = getRandomSketches(8, sketches_Food);
				break;

			case Consts.SKIN_FLOWERS:
				sketches = getRandomSketches(8, sketches_Flowers);
				break;

			case Consts.SKIN_SMILEY_FACES:
				sketches = getRandomSketches(8, sketches_SmileyFaces);
				break;
			}
			break;

		case Consts.DIFFICULTY_IMPOSSIBLE:
			switch (currentSkin)
			{
			case Consts.SKIN_AQUA_STENSIL:
				sketches = getRandomSketches(10, sketches_AquaticLife);
				break;

			case Consts.SKIN_MUSICAL_INSTRUMENTS:
				sketches = getRandomSketches(10, sketches_MusicalInstruments);
				break;

			case Consts.SKIN_HIEROGLYPHS:
				sketches = getRandomSketches(10, sketches_Hieroglyphs);
				break;

			case Consts.SKIN_CIRCLES:
				sketches = getRandomSketches(10, sketches_Circles);
				break;

			case Consts.SKIN_FOOD:
				sketches = getRandomSketches(10, sketches_Food);
				break;

			case Consts.SKIN_FLOWERS:
				sketches = getRandomSketches(10, sketches_Flowers);
				break;

			case Consts.SKIN_SMILEY_FACES:
				sketches = getRandomSketches(10, sketches_SmileyFaces);
				break;
			}
			break;

		}
		return sketches;
	}

	// Returns the cached tile array of the current difficulty after binding it again, or null for
	// an unknown difficulty. Each call repeats the view lookup and resets every tile.
	protected Tile[] getTableObjects() // returns array of all tiles on the table
	{
		Tile[] tableObjects = null;
		switch (gameManager.getGameDifficulty())
		{
		case Consts.DIFFICULTY_NORMAL:
			tableObjects = getTableObjects(getEasyObjects(), getEasyTable());
			break;

		case Consts.DIFFICULTY_CHALLENGING:
			tableObjects = getTableObjects(getMediumObjects(), getMediumTable());
			break;

		case Consts.DIFFICULTY_IMPOSSIBLE:
			tableObjects = getTableObjects(getHardObjects(), getHardTable());
			break;
		}
		return tableObjects;
	}

	// The cases have no break, so hard fills 19..16 and continues through medium's 15..12 into
	// easy's 11..0; each difficulty fills all of its indices. The loop then gives every tile the
	// shared click listener, a transparent text color that makes the sketch invisible, the closed
	// background and a disabled state.
	private Tile[] getTableObjects(Tile[] objects, TableLayout table) // fills
																		// given
																		// array
																		// with
																		// actual
																		// objects
	{

		switch (gameManager.getGameDifficulty())
		{
		case Consts.DIFFICULTY_IMPOSSIBLE:
			objects[19] = (Tile) table.findViewById(R.id.object19);
			objects[18] = (Tile) table.findViewById(R.id.object18);
			objects[17] = (Tile) table.findViewById(R.id.object17);
			objects[16] = (Tile) table.findViewById(R.id.object16);
		case Consts.DIFFICULTY_CHALLENGING:
			objects[15] = (Tile) table.findViewById(R.id.object15);
			objects[14] = (Tile) table.findViewById(R.id.object14);
			objects[13] = (Tile) table.findViewById(R.id.object13);
			objects[12] = (Tile) table.findViewById(R.id.object12);

		case Consts.DIFFICULTY_NORMAL:
			objects[11] = (Tile) table.findViewById(R.id.object11);
			objects[10] = (Tile) table.findViewById(R.id.object10);
			objects[9] = (Tile) table.findViewById(R.id.object9);
			objects[8] = (Tile) table.findViewById(R.id.object8);
			objects[7] = (Tile) table.findViewById(R.id.object7);
			objects[6] = (Tile) table.findViewById(R.id.object6);
			objects[5] = (Tile) table.findViewById(R.id.object5);
			objects[4] = (Tile) table.findViewById(R.id.object4);
			objects[3] = (Tile) table.findViewById(R.id.object3);
			objects[2] = (Tile) table.findViewById(R.id.object2);
			objects[1] = (Tile) table.findViewById(R.id.object1);
			objects[0] = (Tile) table.findViewById(R.id.object0);

			// Relies on the array holding exactly the tiles filled above, since a null entry would
			// throw on setOnClickListener.
			for (Tile tile : objects)
			{
				tile.setOnClickListener(getTileLsnr());
				tile.setTextColor(getResources().getColor(R.color.transparent));
				tile.setBackgroundResource(R.drawable.tile_closed);
				tile.setEnabled(false);
			}

			break;

		default:
			// Unknown difficulty: logs and returns null instead of an array.
			Log.e(TAG, "Unable to fill objects table");
			objects = null;
			break;
		}

		return objects;
	}

	// TABLES
	protected TableLayout getTable()
	{
		// Same difficulty switch as initGame; null for an unknown difficulty.
		TableLayout table = null;
		switch (gameManager.getGameDifficulty())
		{

		case Consts.DIFFICULTY_NORMAL:
			table = getEasyTable();
			break;

		case Consts.DIFFICULTY_CHALLENGING:
			table = getMediumTable();
			break;

		case Consts.DIFFICULTY_IMPOSSIBLE:
			table = getHardTable();
			break;

		}
		return table;
	}

	// Inflated without a parent, so makeItems attaches it to tableFrame; the same instance is
	// returned on later calls.
	private TableLayout getEasyTable()
	{
		if (easyTable == null)
		{
			easyTable = (TableLayout) inflater.inflate(R.layout.table_easy_game, null, false); // this table has buttons on it
		}
		return easyTable;
	}

	private TableLayout getMediumTable()
	{
		if (mediumTable == null)
		{
			mediumTable = (TableLayout) inflater.inflate(R.layout.table_medium_game, null, false);
		}
		return mediumTable;
	}

	private TableLayout getHardTable()
	{
		if (hardTable == null)
		{
			hardTable = (TableLayout) inflater.inflate(R.layout.table_hard_game, null, false);
		}
		return hardTable;
	}

	// Empty array sized for the easy board; getTableObjects fills it with the tile views of the
	// table.
	private Tile[] getEasyObjects()
	{
		if (easyObjects == null)
		{
			easyObjects = new Tile[Consts.SIZE_EASY]; // this array is used to dynamically add
										// some tile to table
		}
		return easyObjects;
	}

	private Tile[] getMediumObjects()
	{
		if (mediumObjects == null)
		{
			mediumObjects = new Tile[Consts.SIZE_MEDIUM];
		}
		return mediumObjects;
	}

	private Tile[] getHardObjects()
	{
		if (hardObjects == null)
		{
			hardObjects = new Tile[Consts.SIZE_HARD];
		}
		return hardObjects;
	}

	// ANIMATIONS
	protected void showEndLevelView()
	{
		// Progress bar and end-level view are toggled together; hideEndLevelView reverses both.
		progressBarLayout.setVisibility(View.INVISIBLE);
		endLevelView.setVisibility(View.VISIBLE);
	}

	protected void hideEndLevelView()
	{
		endLevelView.setVisibility(View.INVISIBLE);
		progressBarLayout.setVisibility(View.VISIBLE);
		// Clearing this halts the start-button animation chain at its next step, until
		// onAttachedToWindow or the prize sequence sets it again.
		viewVisible = false;
	}

	// The prize is removed from prizeFrame right after its hide animation starts.
	protected void hidePrize(View prize, boolean anim)
	{
		if (anim)
			prize.startAnimation(animHidePrize);

		prize.setVisibility(INVISIBLE);
		prizeFrame.removeView(prize);
	}

	protected void showPrize(View prize, boolean anim)
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		// A null prize shows a placeholder Prize built with null grid data, with no animation or
		// sound; a real prize is centred, optionally animated, and plays the unlock sound.
		if (prize == null)
		{
			// no prizes or nothing new unlocked
			prizeFrame.addView(new Prize(getContext(), null).getView(), params);
		}
		else
		{
			prizeFrame.addView(prize, params);

			if (anim)
				prize.startAnimation(animShowPrize);

			soundManager.playSound(SoundManager.PRIZE_UNLOCKED_SOUND);
		}
	}

	protected void setStartButtonText(int stringNameResource)
	{
		startButton.setText(getResources().getString(stringNameResource));
	}

	// Turns the 1 flags of newUnlockedPrizes into prize views, using the grid object at the same
	// index; e.g. flags {0,1,0,1} give views for grid objects 1 and 3. Returns an empty list when
	// nothing new unlocked, and null when no flags are set.
	protected ArrayList<View> getPrizesToShow()
	{
		if (newUnlockedPrizes != null)
		{
			ArrayList<PrizesView.GridObject> prizes = getParentActivity().getPrizesView().getGridObjects();
			ArrayList<View> list = new ArrayList<View>();
			for (int i = 0; i < newUnlockedPrizes.length; i++)
			{
				if (newUnlockedPrizes[i] == 1)
				{
					list.add(new Prize(getContext(), prizes.get(i)).getView());
				}
			}
			return list;
		}
		return null;
	}

	/**
	 * This method starts sequence of prizes unlocking from this level.
	 */
	protected void startEndLevelSequence()
	{
		// Clears prizes left from an earlier level.
		prizeFrame.removeAllViews();

		final ArrayList<View> prizes = getPrizesToShow();

		if (prizes != null && prizes.size() > 0)
		{
			showPrize(prizes.get(0), true);
			showEndLevelView();

			// Timing runs on a background thread that only sleeps, and every view change is posted
			// to uiHandler. Each prize stays about 4000 ms: the first through the initial sleep,
			// each next one after a swap. E.g. three prizes swap at about 4 s and 8 s, and the
			// closing step runs near 12 s.
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					// wait for message fade-out
					try
					{
						Thread.sleep(4000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					for (int i = 1; i < prizes.size(); i++)
					{
						final View previousPrize = prizes.get(i - 1);
						final View prize = prizes.get(i);

						uiHandler.post(new Runnable()
						{

							@Override
							public void run()
							{
								hidePrize(previousPrize, true);
								showPrize(prize, true);
							}
						});

						try
						{
							Thread.sleep(4000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}

					// we need to startNextAnim on UI thread again
					uiHandler.post(new Runnable()
					{

						@Override
						public void run()
						{
							// the sequence of prizes unlocking has finished. We
							// bring back start button
							if (!buttonsForAnims.contains(startButton))
								buttonsForAnims.add(startButton);

							// in the case that the view was paused during the
							// sequence start new anim
							viewVisible = true;
							// viewVisible is forced true, so the chain restarts even if
							// hideEndLevelView cleared it while prizes were showing.
							startNextAnim();
						}
					});
				}
			}).start();

		}
		else
		{
			// No new prizes: the placeholder shows at once, and the button animation chain is not
			// restarted here.
			showPrize(null, false);
			showEndLevelView();
			
		}
	}

	/**
	 * It makes all tiles visible and then it hide's them one by one.
	 */
	protected void startEndGameSequence()
	{
		// Posts one show per tile at 100 ms steps, then one hide per tile on the same running
		// clock. delay starts at -100, so the first show is at 0; e.g. 12 tiles show at 0..1100 ms
		// and hide at 1200..2300 ms. showTile also disables, so clicks stay blocked.
		final Tile[] tiles = getCurrentGameTiles();
		final int delayStep = 100;
		long delay = -delayStep;
		
		for (int i = 0; i < tiles.length; i++)
		{
			final int counter = i;
			delay += delayStep;
			Log.d(TAG, "delay: "+delay);
			uiHandler.postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					ViewGame.this.showTile(tiles[counter]);
				}
			}, delay);
		}

		for (int i = 0; i < tiles.length; i++)
		{
			final int counter = i;
			delay += delayStep;
			uiHandler.postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					tiles[counter].hideTile();
				}
			}, delay);
		}

	}

	@Override
	public void onChronometerTick(Chronometer chronometer)
	{
	}

	@Override
	public void onChronometerSecondsTick(int seconds)
	{
		// The bar follows the seconds left; finishGame runs on any tick at zero or below.
		progressBar.setProgress(seconds);

		if (seconds <= 0)
		{
			finishGame();
		}
	}

	// Draws numberOfElements distinct characters: after each pick every copy of that character
	// becomes a space and all spaces are stripped, shrinking the pool. E.g. from "abc", picking
	// "b" leaves "ac". The source must hold at least numberOfElements distinct characters, or
	// nextInt receives 0 and throws IllegalArgumentException.
	protected String[] getRandomSketches(int numberOfElements, String currentSketchesString)
	// method returns sketches chosen randomly from given string
	{
		String remainingSketches = currentSketchesString;
		String[] sketches = new String[numberOfElements];
		Random randomGenerator = new Random();
		for (int i = 0; i < numberOfElements; i++)
		{
			int index = randomGenerator.nextInt(remainingSketches.length());

			sketches[i] = Character.toString(remainingSketches.charAt(index));
			remainingSketches = remainingSketches.replace(remainingSketches.charAt(index), ' ').replace(" ", "");
		}
		return sketches;
	}

	protected int getDifficulty()
	{
		return gameDifficulty;
	}

	private void setDifficultyLabel()
	{
		Resources res = getResources();
		// Reads the constructor's gameDifficulty, while table setup reads the difficulty from
		// gameManager.
		switch (getDifficulty())
		{
		case Consts.DIFFICULTY_NORMAL:
			difficultyTv.setText(res.getString(R.string.difficultyEasy));
			break;
		case Consts.DIFFICULTY_CHALLENGING:
			difficultyTv.setText(res.getString(R.string.difficultyMedium));
			break;
		case Consts.DIFFICULTY_IMPOSSIBLE:
			difficultyTv.setText(res.getString(R.string.difficultyHard));
			break;

		}
	}

	// Turns the chronometer red, stamps the current time into the chronometer, and after 1000 ms
	// restores white only if no later penalty has stamped a newer time. E.g. penalties at t and
	// t+600 ms keep it red until about t+1600 ms. The sleep runs on its own thread, so the UI
	// thread isn't blocked; color changes are posted to uiHandler.
	private void showTimePenalty(long timePenaltyLastTime)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						chronometer.setTextColor(getResources().getColor(R.color.red_dark));
					}
				});

				long time = System.currentTimeMillis();
				chronometer.setTimePenaltyLastTime(time);
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				// restore the color only if no newer penalty arrived meanwhile
				if (time >= chronometer.getTimePenaltyLastTime())
				{
					uiHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							chronometer.setTextColor(getResources().getColor(R.color.white));
						}
					});
				}
			}
		}).start();
	}

	// LISTENERS
	private View.OnClickListener tileLsnr;

	// One listener, created on first use, shared by all tiles; every click goes to tryMatch.
	private View.OnClickListener getTileLsnr()
	{
		if (tileLsnr == null)
		{
			tileLsnr = new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					tryMatch((Tile) view);
				}

			};
		}
		return tileLsnr;
	}

	@Override
	public void onChronometerTimePenalty(long penalty, long timePenaltyLastTime)
	{
		showTimePenalty(timePenaltyLastTime);
	}

	protected abstract View.OnClickListener getStartButtonLsnr();

	@Override
	protected void onAttachedToWindow()
	{
		// Needs makeItems to have run, since textCenteredOnTable and buttonsForAnims are used
		// here.
		SoundManager.getInstance().setMusicForView(SoundManager.VIEW_GAME);
		hideEndLevelView();
		textCenteredOnTable.setOnClickListener(getStartButtonLsnr());
		super.onAttachedToWindow();

		viewVisible = true;
		// Starts the button animation chain; the first step waits 4000 ms because animationTurn is
		// still 0.
		startNextAnim();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Stops startNextAnim from scheduling more steps; a step already posted still runs.
		viewVisible = false;
		super.onDetachedFromWindow();
	}

	/**
	 * Compare previous "prizes unlocked" state with the current one and return
	 * an array indicating prizes that have just been unlocked.
	 * 
	 * @param before
	 *            - previous state of the prizes
	 * @return int[] with values 0 if locked and 1 if unlocked
	 */
	protected int[] findNewUnlockedPrizes(String before)
	{
		// Marks 1 only where before has 'f' and the current unlock string has 't'; e.g. before
		// "ftf" and after "ttt" give {1,0,1}. after must be at least as long as before; its extra
		// characters are ignored.
		String after = unlockManager.getPrizesUnlocked();

		int[] unlocked = new int[before.length()];

		for (int i = 0; i < before.length(); i++)
		{
			if (before.charAt(i) == 'f' && after.charAt(i) == 't')
			{
				// this prize is newly unlocked
				unlocked[i] = 1;
			}
			else
			{
				// this prize was either already unlocked or is still locked
				unlocked[i] = 0;
			}
		}

		return unlocked;
	}

	/**
	 * Load all the needed animations.
	 */
	private void setupAnims()
	{
		// The listeners set here link the result animations to the end-of-level flow, and each
		// buttonAnim end calls startNextAnim, which forms the repeating button loop.
		animSlideFromLeft = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_left);
		animSlidetoLeft = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_left);

		animWinLevelText = AnimationUtils.loadAnimation(getContext(), R.anim.win_level_text_anim);
		animWinLevelText.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				textCenteredOnTable.setVisibility(GONE);
				hideRemainingTiles();
				startEndLevelSequence();
			}
		});

		animEndGameLevelText = AnimationUtils.loadAnimation(getContext(), R.anim.end_game_text_anim);
		animEndGameLevelText.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
				startEndGameSequence();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				startEndLevelSequence();
				textCenteredOnTable.setVisibility(GONE);
			}
		});

		animShowPrize = AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_prize);
		animHidePrize = AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_prize);

		// If loading the first resource throws a RuntimeException, the simpler fallback resource
		// is loaded instead.
		try
		{
			buttonAnim = AnimationUtils.loadAnimation(getContext(), R.anim.button_menu_anim);

		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			Log.w(TAG, "probably api level < 8. Falling back to basic menu button animation.");
			buttonAnim = AnimationUtils.loadAnimation(getContext(), R.anim.button_menu_anim_fallback);
		}
		buttonAnim.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				startNextAnim();
			}
		});

	}

	// Schedules buttonAnim on one view of buttonsForAnims and advances animationTurn with
	// wrap-around; the animation's end calls back here, so the loop runs until viewVisible is
	// false. The wait is 4000 ms when animationTurn is 0 and 2000 ms otherwise. The posted step
	// reads animationTurn when it runs, after the advance below: with two views, turn 0 waits 4000
	// ms and moves to 1, so view 1 animates, then its end waits 2000 ms and animates view 0.
	private void startNextAnim()
	{
		if (viewVisible)
		{
			long timeToDelay = 2000;

			if (animationTurn == 0)
			{
				timeToDelay = 4000;
			}

			if (buttonsForAnims.size() != 0)
			{
				uiHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (buttonsForAnims.size() > animationTurn)
							buttonsForAnims.get(animationTurn).startAnimation(buttonAnim);
					}
				}, timeToDelay);

				if (animationTurn == (buttonsForAnims.size() - 1))
					animationTurn = 0;
				else
					animationTurn++;
			}
			else if (animationTurn != 0)
			{
				// Empty list: resets the turn so the next cycle begins with the first view.
				animationTurn = 0;
			}
		}
	}

}
