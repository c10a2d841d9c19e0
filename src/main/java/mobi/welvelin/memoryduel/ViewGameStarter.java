/*
 * Shows the name entry and animated menu buttons shared by the game start screens, with subclasses
 * supplying the layout and the name storage rules. A subclass must assign mainLayout before
 * calling init(), which wires the name labels and builds the list of buttons to animate. Tapping
 * any name label opens a name dialog that is built once and reused; confirming it calls the
 * subclass's storePlayerName(). While the view is attached, a chain of background threads starts
 * one button animation after another, each end of an animation scheduling the next, until
 * detachment clears viewVisible.
 */
package mobi.welvelin.memoryduel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.welvelin.memoryduel.utils.SoundManager;

/**
 * The only constructor takes the activity, so the view cannot be inflated from XML without this
 * suppression.
 */
@SuppressLint("ViewConstructor")
public abstract class ViewGameStarter extends FrameLayout {

	private static final String TAG = "StartScreenView";
	/**
	 * Used by subclasses to inflate their own layouts into mainLayout.
	 */
	protected LayoutInflater inflater;
	private MemoryDuel parentActivity;
	protected RelativeLayout mainLayout;

	protected TextView nameLabel;
	protected TextView name;
	protected TextView changeName;
	protected ArrayList<View> buttonsForAnims;
	/**
	 * Read by startNextAnim to decide whether to schedule another animation; set only by the
	 * attach and detach callbacks.
	 */
	private boolean viewVisible = false;
	/**
	 * Index into buttonsForAnims of the next button to animate; wraps back to 0 after the last
	 * one.
	 */
	private int animationTurn = 0;

	private View.OnClickListener changeNameLsnr;
	private Dialog nameDialog;
	private EditText nameEditText;
	private Button nameDialogOkButton;

	private Animation buttonAnim;

	public ViewGameStarter(MemoryDuel parentActivity) {
		super(parentActivity);
		this.parentActivity = parentActivity;
		this.inflater = LayoutInflater.from(parentActivity);
	}


	protected void cancelGameStart()
	{
		getParentActivity().setShowingView(Consts.VIEW_MAIN_MENU);
	}


	protected MemoryDuel getParentActivity() {
		return parentActivity;
	}


	/**
	 * mainLayout must already be inflated, or every findViewById here fails.
	 */
	protected void init()
	{	
		nameLabel = (TextView)mainLayout.findViewById(R.id.startScreen_nameLabel);
		nameLabel.setTypeface(getParentActivity().getGameTextFont());
		nameLabel.setOnClickListener(getChangeNameLsnr());

		name = (TextView)mainLayout.findViewById(R.id.startScreen_nameText);
		name.setTypeface(getParentActivity().getGameTextFont());
		name.setOnClickListener(getChangeNameLsnr());
		// The starting text comes from the subclass, for example the Bluetooth device name on the
		// multiplayer screen.
		name.setText(getSavedName());

		changeName = (TextView)mainLayout.findViewById(R.id.startScreen_tapToChange);
		changeName.setTypeface(getParentActivity().getGameTextFont());
		changeName.setOnClickListener(getChangeNameLsnr());

		// Created here, so subclasses may add their own buttons only after calling super.init();
		// changeName is always first in the rotation.
		buttonsForAnims = new ArrayList<View>();
		setupButtonAnims();
		buttonsForAnims.add(changeName);

	}

	/**
	 * One listener instance is created lazily and shared by all three name labels.
	 */
	protected View.OnClickListener getChangeNameLsnr()
	{
		if (changeNameLsnr == null)
		{
			changeNameLsnr = new OnClickListener() {

				@Override
				public void onClick(View v) {
					getNameDialog().show();
				}
			};
		}
		return changeNameLsnr; 
	}


	@SuppressLint("NewApi")
	protected Dialog getNameDialog()
	{
		// Built once; later calls return the same dialog, so the edit text is prefilled from the
		// name label only on the first opening.
		if (nameDialog == null)
		{
			nameDialog = new Dialog(getContext());	
			nameDialog.setTitle(R.string.name_dialog_title);
			nameDialog.setContentView(R.layout.name_dialog);
			// The dialog can still be cancelled with back, which reaches the subclass's cancel
			// listener.
			nameDialog.setCanceledOnTouchOutside(false);
			nameDialog.setOnCancelListener(getNameDialogCancelLsnr());

			nameEditText = (EditText)nameDialog.findViewById(R.id.nameDialog_playerName);
			nameEditText.setText(name.getText());
			nameEditText.setSelection(nameEditText.getText().length());
			nameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			// Caps typed input at the subclass's limit, so names longer than that cannot be
			// entered.
			nameEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(getMaxNameLength())});
			nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) 
				{
					// IME_NULL covers the enter key on hardware keyboards as well as the soft
					// keyboard's Done action.
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL)
					{
						storePlayerName();
					}
					// Returning false lets the default editor action handling continue after the
					// name is stored.
					return false;
				}
			});

			nameDialogOkButton = (Button)nameDialog.findViewById(R.id.nameDialog_buttonOk);
			nameDialogOkButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					storePlayerName();
				}
			});
		}
		return nameDialog;
	}

	
	public String getNameText()
	{
		return name.getText().toString();
	}

	public void setNameText(String name)
	{
		this.name.setText(name);
	}

	/**
	 * nameEditText exists only after getNameDialog() has run, so this and setNameEditText require
	 * the dialog to have been built.
	 */
	public String getNameEditText()
	{
		return nameEditText.getText().toString();
	}

	public void setNameEditText(String nameEditText)
	{
		this.nameEditText.setText(nameEditText);
	}


	abstract void storePlayerName();


	abstract DialogInterface.OnCancelListener getNameDialogCancelLsnr();


	abstract int getMaxNameLength();


	abstract void startGame(int gameDifficulty);


	abstract String getSavedName();


	@Override
	protected void onAttachedToWindow() {
		// Menu music is selected before the animation chain starts.
		SoundManager.getInstance().setMusicForView(SoundManager.VIEW_MENU);
		super.onAttachedToWindow();
		viewVisible = true;
		/*For animating the game menu*/
		startNextAnim();
	}


	@Override
	protected void onDetachedFromWindow() {
		// Clearing the flag ends the chain at the next onAnimationEnd; a wait already under way
		// still posts its animation.
		viewVisible = false;
		super.onDetachedFromWindow();
	}


	private void setupButtonAnims()
	{
		// If the main animation resource throws while loading, the fallback resource is used
		// instead, so buttonAnim is never left unset.
		try {
			buttonAnim = AnimationUtils.loadAnimation(getContext(), R.anim.button_menu_anim);
		} catch (RuntimeException e) {
			e.printStackTrace();
			Log.w(TAG, "probably api level < 8. Falling back to basic menu button animation.");
			buttonAnim = AnimationUtils.loadAnimation(getContext(), R.anim.button_menu_anim_fallback);
		} 
		buttonAnim.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each finished animation schedules the next one, which keeps the buttons
				// animating in turn.
				startNextAnim();
			}
		});
	}


	/**
	 * Waits 4000 ms before the first button's animation and 2000 ms before each later one. With
	 * three buttons, the turns run 0, 1, 2, 0, and so on.
	 */
	private void startNextAnim()
	{
		if (viewVisible)
		{
			new Thread(){
				public void run() {
					try {
						/*longer wait before the first animation*/
						if (animationTurn == 0)
						{
							Thread.sleep(4000);
						}
						else
						{
							Thread.sleep(2000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// An empty list leaves the turn at 0 and starts nothing, which also ends the
					// chain because no animation ever finishes.
					if (buttonsForAnims.size() != 0)
					{
						// Views may only be changed on the UI thread, so the animation start is
						// posted there, with the turn taken before it advances below.
						final int turn = animationTurn;
						getParentActivity().runOnUiThread(new Runnable() {
							public void run() {
								buttonsForAnims.get(turn).startAnimation(buttonAnim);
							}
						});
						// The turn advances on this background thread as soon as the start is
						// posted, not when the animation runs.
						if (animationTurn == buttonsForAnims.size() - 1)
						{
							animationTurn = 0;
						}
						else
						{
							animationTurn ++;
						}
					}
				}
			}.start();
		}
	}
}
