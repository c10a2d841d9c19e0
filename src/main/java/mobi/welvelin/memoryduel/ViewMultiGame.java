/*
 * Runs a two-player round over Bluetooth, sending each local action to the other device as a short
 * string and reacting to the opponent's strings in onMessageReceived. Starting and resuming need
 * both players: whoever presses first sets a self flag and sends a notice, and whoever presses
 * second, seeing the opponent flag, sends its own notice, waits a short sync delay and begins.
 * Finishing a level sends the chronometer text, and the receiver compares the two times to decide
 * the round. The round score is kept in gameManager and shown as "home-opponent".
 */
package mobi.welvelin.memoryduel;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.welvelin.memoryduel.multiprocess.BluetoothManager;

public class ViewMultiGame extends ViewGame implements BluetoothManager.OnBluetoothStateListener, BluetoothManager.OnMessageReceivedListener {
	
	private static final String TAG = "MultiGame";
	/**
	 * Message prefixes; the opponent name and finish messages carry a payload right after the
	 * prefix. Received messages are matched mostly with contains, so the order of checks in
	 * onMessageReceived decides which branch runs.
	 */
	private static final String MSG_OPPONENT_NAME = "onm";
	private static final String MSG_OPPONENT_GAME_FINISH = "ogf";
	private static final String MSG_OPPONENT_PAUSED_GAME = "opg";
	private static final String MSG_OPPONENT_STOPPED_GAME = "osg";
	private static final String MSG_OPPONENT_PRESSED_START = "ops";
	private static final String MSG_OPPONENT_PRESSED_RESUME = "opr";
	private static final String MSG_GAME_PAUSED = "gamePaused";
	
	private TextView opponentLabel;
	private TextView opponent;
	private BluetoothManager bluetoothManager;
	private boolean opponentPressedStart = false;
	private boolean opponentPressedResume = false;
	private boolean selfPressedStart = false;
	private boolean selfPressedResume = false;
	private boolean sendFinishToOpp = false;
	public static final int MPEVENT_SELF_START_PRESSED = 0;
	public static final int MPEVENT_OPPONENT_START_PRESSED = 1;
	public static final int MPEVENT_PAUSE_GAME = 2;
	public static final int MPEVENT_RESUME_GAME_PRESSED = 3;
	public static final int MPEVENT_STARTING_GAME = 4;
	public static final int MPEVENT_QUIT_GAME = 5;
	public static final int MPEVENT_OPPONENT_DISCONNECTED = 6;
	public static final int MPEVENT_PRESS_START = 7;
	public static final int MPEVENT_CANCELED_START = 8;
	

	public ViewMultiGame(MemoryDuel parentActivity, int gameDifficulty) {
		super(parentActivity, gameDifficulty);
		this.mainLayout = (RelativeLayout) inflater.inflate(R.layout.view_multi_game, null, false);
		addView(mainLayout);
		makeItems();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getBtManager().setOnBluetoothStateListener(this);
		getBtManager().setMessageReceivedListener(this);
		// Tells the opponent this device's Bluetooth name; the other side shows it in its opponent
		// label.
		getBtManager().sendMessage(MSG_OPPONENT_NAME + getBtManager().getBtName());
		resetFlags();
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// On receipt, the opponent returns to the main menu.
		getBtManager().sendMessage(MSG_OPPONENT_STOPPED_GAME);
	}


	@Override
	protected void makeItems() {
		gameManager.reset();
		super.makeItems();
		setStartButtonText(R.string.game_startSingleGameText);
		opponentLabel = (TextView)findViewById(R.id.multiGame_opponentLabel);
		opponentLabel.setTypeface(getParentActivity().getGameTextFont());

		opponent = (TextView)findViewById(R.id.multiGame_opponent);
		opponent.setTypeface(getParentActivity().getGameTextFont());

		setStartButtonText(R.string.game_startSingleGameText);

	}
	
	
	/**
	 * Clears both start flags so the next round again needs presses from both players.
	 */
	private void prepareGame()
	{
		gameStarted = true;
		opponentPressedStart = false;
		selfPressedStart = false;
		resetTimer();
		startLevel();
	}
	
	@Override
	protected void startLevel() {
		// The limit is divided by 1000 for the bar's maximum; a limit of 60000 gives a maximum of
		// 60.
		progressBar.setMax((int)gameManager.getGameTimeLimit() / 1000);
		// Reset per level so each level sends at most one finish message.
		sendFinishToOpp = false;
		super.startLevel();
	}
	
	@Override
	protected void checkIfDone() {
		// When the counter reaches zero, this player has finished and sends its chronometer text
		// to the opponent.
		if (--matchCounter == 0)
		{
			stopTimer();
			gameStarted = false;
			if (!sendFinishToOpp) 
			{
				sendFinishToOpp = true;
				getBtManager().sendMessage(MSG_OPPONENT_GAME_FINISH + chronometer.getText().toString());
			}
		}
	}
	
	
	
	@Override
	protected void finishLevel(int result) {
		setStartButtonText(R.string.gameMulti_startNextGameText);
		if (result == 1)
		{
			changeScore(true);
		}
		else if (result == -1)
		{
			changeScore(false);
		}
		else if (result == 0)
		{
			changeScore(true);
			changeScore(false);
		}
		gameStarted = false;
		super.finishLevel(result);
	}
	
	
	@Override
	protected void pauseGame() {
		// Sends the pause notice and waits before pausing locally, so both sides stop at about the
		// same time. A received pause calls super.pauseGame() directly, so it is never sent back.
		if (!gameIsPaused && gameStarted)
		{
			getBtManager().sendMessage(MSG_OPPONENT_PAUSED_GAME);
			waitForMessageToReachOpp();
			super.pauseGame();
		}
	}
	
	@Override
	protected void resumeGame() {
		this.opponentPressedResume = false;
		this.selfPressedResume = false;
		super.resumeGame();
	}
	

	/**
	 * Fetches the shared manager once and registers this view for both state changes and messages.
	 */
	private BluetoothManager getBtManager()
	{
		if (bluetoothManager == null)
		{
			bluetoothManager = BluetoothManager.getInstance();
			bluetoothManager.setOnBluetoothStateListener(this);
			bluetoothManager.setMessageReceivedListener(this);
		}
		return bluetoothManager;
	}


	private void changeScore(boolean homePlayer)
	{
		gameManager.incMultiScore(homePlayer);
		int[] score = gameManager.getMultiGameScore();
		// A score array of [2, 1] is shown as "2-1".
		scoreTv.setText(new StringBuilder().append(score[0]).append("-").append(score[1]).toString());
	}
	
	private void resetFlags()
	{
		this.opponentPressedStart = false;
		this.selfPressedStart = false;
		this.gameStarted = false;
	}
	
	/**
	 * Blocks the calling thread for the manager's sync time, capped at 1000 ms; a value of 350
	 * sleeps 350 ms, and 2500 sleeps 1000 ms.
	 */
	private void waitForMessageToReachOpp()
	{
		try {
			long sleepTime = getBtManager().getTimeSync();
			if (sleepTime > 1000L)
			{
				sleepTime = 1000L;
			}
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected void updateScoreTv()
	{
		//do nothing
	}

	@Override
	public void onMessageReceived(String readMessage) {
		Log.i(TAG, "Game Received Message:" + readMessage);
		//messages containing the pause marker are ignored
		if (!readMessage.contains(MSG_GAME_PAUSED))
		{
			if (readMessage.contains(MSG_OPPONENT_NAME))
			{
				// "onmPHONE1" shows "PHONE1".
				String opp = readMessage.substring(MSG_OPPONENT_NAME.length());
				opponent.setText(opp);
			}
			else if (readMessage.equals(MSG_OPPONENT_STOPPED_GAME))
			{
				getParentActivity().setShowingView(Consts.VIEW_MAIN_MENU);
			}
			else if (readMessage.contains(MSG_OPPONENT_PRESSED_START))
			{
				// If this player already pressed start, both are ready and the round begins;
				// otherwise the opponent's press is remembered for the local click.
				if (selfPressedStart)
				{
					this.textCenteredOnTable.setVisibility(View.GONE);
					prepareGame();
				}
				else
				{
					opponentPressedStart = true;
				}
			}
			else if (readMessage.contains(MSG_OPPONENT_GAME_FINISH))
			{
				// Still playing when the opponent's finish arrives means the opponent finished
				// first: this side loses and replies with 60001 as its time. The opponent has
				// already stopped, so it takes the else branch, and its own lower time gives it
				// the win.
				if (gameStarted)
				{
					finishLevel(-1);
					stopTimer();
					long loseTime = 60001L;
					if (!sendFinishToOpp)
					{
						sendFinishToOpp = true;
						getBtManager().sendMessage(MSG_OPPONENT_GAME_FINISH + loseTime);
					}

				}
				else
				{
					// Both have finished, so the lower time wins; a local 42 against the
					// opponent's 45 calls finishLevel(1). The chronometer text must parse as a
					// whole number.
					int opTime = Integer.parseInt(readMessage.substring(MSG_OPPONENT_GAME_FINISH.length()));
					int myTime = Integer.parseInt(chronometer.getText().toString());
					if (myTime > opTime)
					{
						finishLevel(-1);
					}
					else if (myTime < opTime)
					{
						finishLevel(1);
					}
					else
					{
						finishLevel(0);
					}
				}

			}
			else if (readMessage.contains(MSG_OPPONENT_PAUSED_GAME))
			{
				if (!gameIsPaused && gameStarted)
				{
					super.pauseGame();
				}
			}
			else if (readMessage.contains(MSG_OPPONENT_PRESSED_RESUME))
			{
				// Mirrors the start handshake; a resume notice received while not paused is
				// ignored.
				if (gameIsPaused)
				{
					if (this.selfPressedResume)
					{
						resumeGame();
					}
					else
					{
						this.opponentPressedResume = true;
					}
				}
			}
		}
	}


	@Override
	protected OnClickListener getStartButtonLsnr() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The centered text stops acting as a start button and is taken out of
				// buttonsForAnims after the first press.
				textCenteredOnTable.setOnClickListener(null);
				buttonsForAnims.remove(textCenteredOnTable);

				// The first player to press only sets the self flag and notifies; the second
				// notifies, waits for the sync delay and resumes.
				if (gameIsPaused)
				{
					if (opponentPressedResume)
					{
						getBtManager().sendMessage(MSG_OPPONENT_PRESSED_RESUME);
						waitForMessageToReachOpp();
						resumeGame();
					}
					else
					{
						selfPressedResume = true;
						getBtManager().sendMessage(MSG_OPPONENT_PRESSED_RESUME);
					}
				}
				else
				{
					if (opponentPressedStart)
					{
						selfPressedStart = true;
						getBtManager().sendMessage(MSG_OPPONENT_PRESSED_START);
						waitForMessageToReachOpp();
						// The centered text is hidden only when it was the view that was tapped.
						if (v.equals(textCenteredOnTable))
						{
							textCenteredOnTable.setVisibility(View.GONE);
						}
						prepareGame();
					}
					else
					{
						selfPressedStart = true;
						getBtManager().sendMessage(MSG_OPPONENT_PRESSED_START);
					}
				}
			}
		};
	}

	@Override
	public void onBluetoothStateChange(int state, String deviceName) {
		// Other states are ignored here.
		switch (state)
		{
		// STATE_NONE sends the player back to the same view as when the opponent stops the game.
		case BluetoothManager.STATE_NONE:
			getParentActivity().setShowingView(Consts.VIEW_MAIN_MENU);
			break;
		}
	}
	
	@Override
	protected void finishGame() {
		setStartButtonText(R.string.gameMulti_startNextGameText);
		gameStarted = false;
		super.finishLevel(-1);
	}


	@Override
	protected int[] notifyPrizeManager(boolean win)
	{
		// The unlocked prizes are captured before the stats update so that findNewUnlockedPrizes
		// can report only the prizes this update added.
		String before = unlockManager.getPrizesUnlocked();
		unlockManager.setStats(false, win, gameManager.getGameDifficulty(),
				gameManager.getGameSkin(), gameManager.getGameLevel(), gameManager.getGameScore());
		return findNewUnlockedPrizes(before);
	}

	

}
