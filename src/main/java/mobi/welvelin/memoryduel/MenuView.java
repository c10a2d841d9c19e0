/*
 * Builds the main menu screen inside the activity. It inflates the menu layout and wires each
 * button to a listener that asks the parent activity to switch screens, toggle sound or music, or
 * show a dialog; the exit button ends the process. While the view is attached, one shared
 * animation plays on four text buttons in turn. Each step waits on a background thread, then posts
 * the animation to the UI thread, and the animation's end starts the next step.
 */
package mobi.welvelin.memoryduel;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import mobi.welvelin.memoryduel.utils.SoundManager;

@SuppressLint("ViewConstructor")
public class MenuView extends FrameLayout {

	private static final String TAG = "MenuView";

	private MemoryDuel parentActivity;
	private RelativeLayout mainLayout;
	private static TextView singlePlayerButton;
	private View.OnClickListener singlePlayerButtonLsnr;
	private static TextView multiPlayerButton;
	private View.OnClickListener multiPlayerButtonLsnr;
	private static TextView exitButton;
	private View.OnClickListener exitButtonLsnr;
	private static TextView prizesButton;
	private View.OnClickListener prizesButtonLsnr;
	private static TextView scoreButton;
	private View.OnClickListener scoreButtonLsnr;
	private static ImageButton soundButton;
	private View.OnClickListener soundButtonLsnr;
	private static ImageButton musicButton;
	private View.OnClickListener musicButtonLsnr;
	private static ImageButton infoButton;
	private View.OnClickListener infoButtonLsnr;
	private static ImageButton tutorialButton;
	private View.OnClickListener tutorialButtonLsnr;

	/**
	 * Set on attach and cleared on detach; startNextAnim schedules a new step only while this is
	 * true, so the animation cycle stops once the menu leaves the window.
	 */
	private boolean viewVisible = false;

	/**
	 * Which text button animates next (0 single player, 2 score, 1 multiplayer, 3 prizes, in that
	 * cycle order); it also picks the pause before the step.
	 */
	private int animationTurn = 0;

	/**
	 * One instance shared by all four animated buttons; its end listener drives the cycle.
	 */
	private Animation buttonAnim;

	public MenuView(MemoryDuel parentActivity) {
		super(parentActivity);
		this.parentActivity = parentActivity;

		// Inflated without a parent, then added as this frame's child, so findViewById in
		// makeButtons can reach the buttons; makeItems must run after addView.
		this.mainLayout = (RelativeLayout) LayoutInflater
				.from(parentActivity).inflate(R.layout.view_menu, null, false);
		this.addView(mainLayout);

		makeItems();
	}

	protected MemoryDuel getParentActivity() {
		return parentActivity;
	}

	private void makeItems() {
		// Listeners come first because makeButtons reads these fields; the other order would
		// attach null listeners.
		makeListeners();
		makeButtons();
	}

	private void makeButtons() {
		singlePlayerButton = (TextView) findViewById(R.id.menu_singlePlayerButton);
		singlePlayerButton.setOnClickListener(singlePlayerButtonLsnr);
		singlePlayerButton.setTypeface(getParentActivity().getGameTextFont());
		multiPlayerButton = (TextView) findViewById(R.id.menu_multiPlayerButton);
		multiPlayerButton.setOnClickListener(multiPlayerButtonLsnr);
		multiPlayerButton.setTypeface(getParentActivity().getGameTextFont());
		scoreButton = (TextView) findViewById(R.id.menu_scoreButton);
		scoreButton.setOnClickListener(scoreButtonLsnr);
		scoreButton.setTypeface(getParentActivity().getGameTextFont());
		exitButton = (TextView) findViewById(R.id.menu_exitButton);
		exitButton.setOnClickListener(exitButtonLsnr);
		exitButton.setTypeface(getParentActivity().getGameTextFont());
		prizesButton = (TextView) findViewById(R.id.menu_prizesButton);
		prizesButton.setOnClickListener(prizesButtonLsnr);
		prizesButton.setTypeface(getParentActivity().getGameTextFont());

		soundButton = (ImageButton) findViewById(R.id.menu_soundButton);
		soundButton.setOnClickListener(soundButtonLsnr);
		setSoundIcon(getParentActivity().isSoundPlaying());

		musicButton = (ImageButton) findViewById(R.id.menu_musicButton);
		musicButton.setOnClickListener(musicButtonLsnr);
		setMusicIcon(getParentActivity().isMusicPlaying());
		
		infoButton = (ImageButton) findViewById(R.id.menu_infoButton);
		infoButton.setOnClickListener(infoButtonLsnr);
		infoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_info));

		tutorialButton = (ImageButton) findViewById(R.id.menu_tutorialButton);
		tutorialButton.setOnClickListener(tutorialButtonLsnr);
		tutorialButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_tutorial));
		
		setupButtonAnims();
	}

	/**
	 * The current playing state becomes the new disabled flag, so for example isMusicPlaying true
	 * gives setMusicDisabled(true) and stopped music gets enabled.
	 */
	private void musicTogglePlayMute() {
		getParentActivity().setMusicDisabled(
				getParentActivity().isMusicPlaying());
	}

	/**
	 * Needs musicButton, which makeButtons assigns, before it can be called.
	 */
	public void setMusicIcon(boolean playMusicIcon) {
		if (playMusicIcon) {
			musicButton.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.ic_music_enabled));
		} else {
			musicButton.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.ic_music_disabled));
		}
	}

	private void soundTogglePlayMute() {
		getParentActivity().setSoundDisabled(
				getParentActivity().isSoundPlaying());
	}

	public void setSoundIcon(boolean playSoundsIcon) {
		if (playSoundsIcon) {
			soundButton.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.ic_sound_enabled));
		} else {
			soundButton.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.ic_sound_disabled));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// Switches background music to the menu track on every attach, then starts the animation
		// cycle.
		SoundManager.getInstance().setMusicForView(SoundManager.VIEW_MENU);
		super.onAttachedToWindow();
		viewVisible = true;
		startNextAnim();
	}

	@Override
	protected void onDetachedFromWindow() {
		viewVisible = false;
		super.onDetachedFromWindow();
	}

	private void makeListeners() {
		singlePlayerButtonLsnr = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				parentActivity.setShowingView(Consts.VIEW_SINGLE_STARTER);
			}
		};
		scoreButtonLsnr = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				parentActivity.setShowingView(Consts.VIEW_SCORES);
			}
		};
		multiPlayerButtonLsnr = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				//test if bluetooth is available, message user if not
				try{
					// A null default adapter means no Bluetooth on the device; a toast tells the
					// user and the menu stays shown.
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					if(adapter == null){
						Toast.makeText(MenuView.this.getContext(), R.string.bt_not_available, Toast.LENGTH_LONG).show();
						return;
					}
				} catch(UnsupportedOperationException e){
					e.printStackTrace();
					Toast.makeText(MenuView.this.getContext(), R.string.bt_not_available, Toast.LENGTH_LONG).show();
					return;
				}

				// Reached only when an adapter exists: the multiplayer starter screen is shown and
				// the activity opens its Bluetooth activity.
				parentActivity.setShowingView(Consts.VIEW_MULTI_STARTER);
				parentActivity.showBluetoothOpenActivity();
			}
		};

		exitButtonLsnr = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Ends the whole app process at once instead of finishing the activity.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		};

		prizesButtonLsnr = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				parentActivity.setShowingView(Consts.VIEW_PRIZES);
			}
		};

		soundButtonLsnr = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				soundTogglePlayMute();
			}
		};
		musicButtonLsnr = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				musicTogglePlayMute();
			}
		};
		infoButtonLsnr = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getParentActivity().getAboutDialog().show();
			}
		};
		
		tutorialButtonLsnr = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getParentActivity().getTutorialDialog().show();
				
			}
		};
	}

	private void setupButtonAnims() {
		// If loading the main animation resource throws, the fallback resource is loaded instead.
		try {
			buttonAnim = AnimationUtils.loadAnimation(this.getContext(),
					R.anim.button_menu_anim);
		} catch (RuntimeException e) {
			e.printStackTrace();
			Log.w(TAG, "probably api level < 8. Falling back to basic menu button animation.");
			buttonAnim = AnimationUtils.loadAnimation(this.getContext(),
					R.anim.button_menu_anim_fallback);
		}

		buttonAnim.setAnimationListener((new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each finished run schedules the next step, which keeps the cycle going while the
				// view is visible.
				startNextAnim();
			}
		}));
	}

	/**
	 * A new thread sleeps for the pause chosen by animationTurn, posts the animation for the
	 * chosen button to the UI thread, and advances animationTurn.
	 */
	private void startNextAnim() {
		if (viewVisible) {
			new Thread() {

				@Override
				public void run() {
					try {
						// Pauses are 4000 ms before single player, 500 ms before score and 2000 ms
						// before multiplayer and prizes, so one full cycle has 8.5 s of pauses
						// plus four animation runs.
						if (animationTurn == 0) {
							Thread.sleep(4000);
						} else if (animationTurn == 2) {
							Thread.sleep(500);
						} else {
							Thread.sleep(2000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Traced order: 0 animates single player and sets 2, 2 animates score and sets
					// 1, 1 animates multiplayer and sets 3, 3 animates prizes and sets 0.
					switch (animationTurn) {
					case 0:
						// Views may only be changed on the UI thread, so the start is posted there
						// from this worker thread.
						getParentActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								singlePlayerButton
										.startAnimation(buttonAnim);
							}
						});
						animationTurn = 2;
						break;
					case 1:
						getParentActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								multiPlayerButton
										.startAnimation(buttonAnim);
							}
						});
						animationTurn = 3;
						break;
					case 2:
						getParentActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								scoreButton.startAnimation(buttonAnim);
							}
						});
						animationTurn = 1;
						break;
					case 3:
						getParentActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								prizesButton.startAnimation(buttonAnim);
							}
						});
						animationTurn = 0;
						break;
					}
				}
			}.start();
		}

	}
}
