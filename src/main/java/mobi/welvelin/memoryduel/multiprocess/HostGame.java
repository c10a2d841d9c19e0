/*
 * Collects the host's difficulty and theme, restores earlier picks from the activity's private
 * preferences, and waits for a peer. Clicking the create button makes the device discoverable,
 * starts listening and saves the picks. The BluetoothManager singleton then reports state changes
 * back through onBluetoothStateChange, which switches between the controls and the waiting text
 * and, on synchronization, sends the settings to the peer and returns them. A sleeping background
 * thread and the button animation's end callback chain together to pulse the views in
 * buttonsForAnims one after another while the screen is resumed.
 */
package mobi.welvelin.memoryduel.multiprocess;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.welvelin.memoryduel.Consts;
import mobi.welvelin.memoryduel.MemoryDuel;
import mobi.welvelin.memoryduel.R;
import mobi.welvelin.memoryduel.utils.PatchedSpinner;
import mobi.welvelin.memoryduel.utils.UnlockManager;

/**
 * Screen where the host picks difficulty and theme and waits for a peer over Bluetooth. Once
 * STATE_SYNCHRONIZED arrives it returns the chosen settings to the caller through setResult.
 */
public class HostGame extends Activity implements
		BluetoothManager.OnBluetoothStateListener,
		BluetoothManager.OnMessageReceivedListener {

	private static final String TAG = "HostGame";

	/**
	 * Read and changed both on the UI thread and in the sleeping animation threads; its order sets
	 * which view animates on which turn.
	 */
	protected ArrayList<View> buttonsForAnims;

	private Activity activity;
	private Animation buttonAnim;

	private View.OnClickListener createButtonLsnr;

	private TextView createGameButton;
	private RadioGroup radioDifficulty;
	private RadioButton radioEasy, radioMedium, radioHard;
	private TextView deviceName;
	private BluetoothManager bluetoothManager;

	private Typeface gameFont;
	private TextView deviceNameLabel;
	private TextView themesLabel;
	private TextView difficultyLabel;
	private TextView waitingText;
	private PatchedSpinner themesSpinner;

	/**
	 * Set only between onResume and onPause; startNextAnim returns at once when false, which ends
	 * the animation chain.
	 */
	private boolean viewVisible = false;
	/**
	 * Index into buttonsForAnims of the next view to animate; turn 0 waits 4 seconds and any later
	 * turn waits 2.
	 */
	private int animationTurn = 0;
	
	protected UnlockManager unlockManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.host_game);
		// Must come before makeItems, which attaches createButtonLsnr to the button; in the other
		// order the button would get a null listener.
		makeListeners();
		makeItems();
		
		// Only read inside the click listener, so setting it after makeItems is enough.
		activity = this;
		// Paired with unregisterReceiver in onDestroy.
		getBtManager().activateDiscoverabilityAndPairingReceiver(this);
	}

	@Override
	protected void onDestroy() {
		getBtManager().unregisterReceiver(this);
		super.onDestroy();
	}

	private void makeItems() {
		unlockManager = UnlockManager.getInstance(null);
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		deviceNameLabel = (TextView) findViewById(R.id.hostScreen_nameLabel);
		deviceNameLabel.setTypeface(getGameTextFont());

		deviceName = (TextView) findViewById(R.id.hostScreen_nameText);
		deviceName.setTypeface(getGameTextFont());
		// This is the first getBtManager call, so it also registers this activity as the state and
		// message listener.
		deviceName.setText(getBtManager().getBtName());
		getBtManager().resetState();
		

		radioDifficulty = (RadioGroup) findViewById(R.id.hostScreen_difficultyGroup);
		// The stored value is a radio button resource id written by the click listener, so easy is
		// checked on first launch.
		radioDifficulty.check(prefs.getInt("gameDifficulty",R.id.hostScreen_radioEasy));
		
		difficultyLabel = ((TextView) findViewById(R.id.hostScreen_difficultyLabel));
		difficultyLabel.setTypeface(getGameTextFont());
		
		radioEasy = (RadioButton) findViewById(R.id.hostScreen_radioEasy);
		radioEasy.setTypeface(getGameTextFont());
		
		radioMedium = (RadioButton) findViewById(R.id.hostScreen_radioMedium);
		radioMedium.setTypeface(getGameTextFont());
		
		radioHard = (RadioButton) findViewById(R.id.hostScreen_radioHard);
		radioHard.setTypeface(getGameTextFont());
		
		// Hard stays disabled until the unlock manager reports the impossible level as enabled.
		radioHard.setEnabled(unlockManager.isImpossibleEnabled());
		
		themesSpinner = (PatchedSpinner) findViewById(R.id.hostThemesSpinner);
		if(unlockManager != null){
			themesSpinner.setAdapter(unlockManager.getThemesSpinnerAdapter());
		}
		// The stored spinner position is used as saved, with 0 on first launch.
		themesSpinner.setSelection(prefs.getInt("theme", 0));
		
		themesLabel = ((TextView) findViewById(R.id.hostThemesLabel));
		themesLabel.setTypeface(getGameTextFont());
		
		createGameButton = (TextView) findViewById(R.id.hostScreen_createButton);
		createGameButton.setTypeface(getGameTextFont());
		createGameButton.setOnClickListener(createButtonLsnr);

		waitingText = (TextView) findViewById(R.id.hostScreen_waiting_Text);
		waitingText.setTypeface(getGameTextFont());

		setupButtonAnims();
		// Starts empty and is filled only by the STATE_NONE callback, so no button animates before
		// then.
		buttonsForAnims = new ArrayList<View>();
	}

	private void makeListeners() {
		createButtonLsnr = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picks are saved only when the button is clicked, so leaving the screen
				// without clicking keeps the previous values.
				getBtManager().ensureDiscoverable(activity);
				getBtManager().startListening();
				SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
				editor.putInt("gameDifficulty",radioDifficulty.getCheckedRadioButtonId());
				editor.putInt("theme",themesSpinner.getSelectedItemPosition());
				// commit writes synchronously, so the values are stored before the Bluetooth
				// callbacks arrive.
				editor.commit();
			}
		};

	}

	private Typeface getGameTextFont() {
		// The font is loaded from assets once and cached for every later view.
		if (gameFont == null)
			gameFont = Typeface.createFromAsset(getAssets(), "japestyle.ttf");
		return gameFont;
	}

	private BluetoothManager getBtManager() {
		// Creates the manager and wires both listeners only once per activity instance; later
		// calls return the same manager.
		if (bluetoothManager == null) {
			bluetoothManager = BluetoothManager.getInstance();
			bluetoothManager.setOnBluetoothStateListener(this);
			bluetoothManager.setMessageReceivedListener(this);
		}
		return bluetoothManager;
	}

	/**
	 * Toggles every hosting control together, so the controls and the waiting text never show at
	 * the same time.
	 */
	private void setHostingViewsVisibility(int visibility) {
		difficultyLabel.setVisibility(visibility);
		radioEasy.setVisibility(visibility);
		radioMedium.setVisibility(visibility);
		radioHard.setVisibility(visibility);
		themesLabel.setVisibility(visibility);
		themesSpinner.setVisibility(visibility);
		createGameButton.setVisibility(visibility);
	}

	private void setWaitingViewVisibility(int visibility) {
		waitingText.setVisibility(visibility);
	}

	/**
	 * Easy, medium and hard map to normal, challenging and impossible; any other id, including none
	 * checked, gives the default.
	 */
	private int getGameDifficulty() {
		int checkedDifficulty = radioDifficulty.getCheckedRadioButtonId();
		int gameDifficulty = Consts.DIFFICULTY_DEFAULT;
		if (checkedDifficulty == R.id.hostScreen_radioEasy)
			gameDifficulty = Consts.DIFFICULTY_NORMAL;
		else if (checkedDifficulty == R.id.hostScreen_radioMedium)
			gameDifficulty = Consts.DIFFICULTY_CHALLENGING;
		else if (checkedDifficulty == R.id.hostScreen_radioHard)
			gameDifficulty = Consts.DIFFICULTY_IMPOSSIBLE;
		return gameDifficulty;
	}

	private int getGameTheme() {
		// theme ids start at 200
		return (themesSpinner.getSelectedItemPosition() + Consts.SKIN_AQUA_STENSIL);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Consts.REQUEST_BT_DISCOVERABLE:
			// Only a cancelled result for this request resets the manager state; other codes and
			// results are ignored.
			if (resultCode == Activity.RESULT_CANCELED) {
				getBtManager().resetState();
			}
			break;
		}
	}

	@Override
	public void onMessageReceived(String readMessage) {
		// its a host - shouldn't receive any messages
	}

	@Override
	public void onBluetoothStateChange(int currentState, String deviceName) {
		switch (currentState) {
		// STATE_NONE shows the hosting controls and adds the create button to the animation
		// rotation.
		case BluetoothManager.STATE_NONE:
			setHostingViewsVisibility(View.VISIBLE);
			setWaitingViewVisibility(View.INVISIBLE);
			buttonsForAnims.add(createGameButton);
			break;
		// STATE_LISTEN swaps to the waiting text. Clearing the list stops the button animation chain.
		case BluetoothManager.STATE_LISTEN:
			setHostingViewsVisibility(View.INVISIBLE);
			setWaitingViewVisibility(View.VISIBLE);
			buttonsForAnims.clear();
			break;
		// The last case, so it needs no break; the peer gets the same two values that are returned
		// to the caller.
		case BluetoothManager.STATE_SYNCHRONIZED:
			int gameDiff = getGameDifficulty();
			int gameTheme = getGameTheme();
			// Send connection config
			getBtManager().sendMessage(Consts.MSG_OPPONENT_GAME_INFO + gameDiff
					+ Consts.DELIMITER + gameTheme);
			
			Intent intent = new Intent();
			intent.putExtra(Consts.EXTRA_GAME_DIFFICULTY, gameDiff);
			intent.putExtra(Consts.EXTRA_GAME_THEME, gameTheme);
			// setResult comes before finish so the caller receives the intent with both extras.
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

	}

	@Override
	protected void onResume() {
		MemoryDuel.getInstance().resume();
		super.onResume();
		viewVisible = true;
		// Each resume starts a new chain, with its first wait taken from the current
		// animationTurn.
		startNextAnim();
	}

	@Override
	protected void onPause() {
		MemoryDuel.getInstance().pause();
		// A thread that is already sleeping still wakes once, but the next startNextAnim call
		// stops the chain.
		viewVisible = false;
		super.onPause();
	}

	private void setupButtonAnims() {
		try {
			// If the main animation throws a RuntimeException, the fallback animation is loaded in
			// its place.
			buttonAnim = AnimationUtils.loadAnimation(this,
					R.anim.button_menu_anim);
		} catch (RuntimeException e) {
			e.printStackTrace();
			Log.w(TAG,
					"probably api level < 8. Falling back to basic menu button animation.");
			buttonAnim = AnimationUtils.loadAnimation(this,
					R.anim.button_menu_anim_fallback);
		}

		buttonAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Every finished animation schedules the next one, which keeps the chain running.
				startNextAnim();
			}
		});
	}

	private void startNextAnim() {
		if (!viewVisible)
			return;
		// The sleep runs off the UI thread; only startAnimation is posted back to it.
		new Thread() {
			@Override
			public void run() {
				try {
					// Worked case: when the list holds only the create button, animationTurn wraps
					// to 0 every time, so every wait is 4 seconds.
					if (animationTurn == 0)
						Thread.sleep(4000);
					else
						Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// On an empty list the thread ends without animating and schedules nothing more,
				// so a later add does not restart the chain until the next onResume.
				if (buttonsForAnims.size() != 0) {
					// The turn is taken before it advances below, and the list is checked again on
					// the UI thread because STATE_LISTEN may have cleared it in between.
					final int turn = animationTurn;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (buttonsForAnims.size() > turn)
								(buttonsForAnims.get(turn))
										.startAnimation(buttonAnim);
						}
					});
					// Wraps to 0 after the last index: with 3 views the turns run 0, 1, 2, 0.
					if (animationTurn == buttonsForAnims.size() - 1)
						animationTurn = 0;
					else
						animationTurn++;
				}
			}
		}.start();
	}

}
