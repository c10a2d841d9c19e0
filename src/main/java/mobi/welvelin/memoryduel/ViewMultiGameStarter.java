/*
 * Multiplayer start screen: it inflates its layout, wires the host and join buttons and then the
 * shared name and animation setup. Host and join each open an activity for a result, using
 * separate request codes. The shown name is the device's Bluetooth name. Editing it uppercases the
 * text and asks for confirmation before BluetoothManager renames the device.
 */
package mobi.welvelin.memoryduel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.welvelin.memoryduel.multiprocess.BluetoothManager;
import mobi.welvelin.memoryduel.multiprocess.DeviceList;
import mobi.welvelin.memoryduel.multiprocess.HostGame;

public class ViewMultiGameStarter extends ViewGameStarter {
	
	private static final String TAG = "ViewMultiGameStarter";
	
	protected TextView hostGame;
	protected TextView joinGame;
	private BluetoothManager bluetoothManager;
	

	public ViewMultiGameStarter(MemoryDuel parentActivity) {
		super(parentActivity);
		this.mainLayout = (RelativeLayout) inflater.inflate(R.layout.view_start_multi, null, false);
		addView(mainLayout);
		init();
	}

	@Override
	protected void init()
	{	
		initHostJoinButtons();
		super.init();
		// These are added after super.init(), which creates the list, so the animation order is
		// changeName, hostGame, then joinGame.
		buttonsForAnims.add(hostGame);
		buttonsForAnims.add(joinGame);
	}
	
	
	/**
	 * OK renames the Bluetooth device to str and shows it; Cancel puts the label back to the
	 * current Bluetooth name.
	 */
	private AlertDialog createBtNameAlertDialog(final String str)
	{
		Resources res = getResources();
		AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
		alertDialog.setTitle(res.getString(R.string.alert_title));
		alertDialog.setMessage(res.getString(R.string.alert_changeBtNameConfirmation));
		alertDialog.setButton(res.getString(R.string.alert_buttonOk), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ViewMultiGameStarter.this.getBtManager().setBtName(str);
				name.setText(str);
			}
		});
		alertDialog.setButton2(res.getString(R.string.alert_buttonCancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ViewMultiGameStarter.this.name.setText(ViewMultiGameStarter.this.getBtManager().getBtName());
			}
		});
		
		return alertDialog;
		
	}
	
	
	protected void initHostJoinButtons()
	{
		hostGame = (TextView)mainLayout.findViewById(R.id.startScreenMulti_hostButton);
		hostGame.setTypeface(getParentActivity().getGameTextFont());
		hostGame.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent serverIntent = new Intent(getParentActivity(), HostGame.class);
				// The request codes for host and join tell the results apart in the activity.
				getParentActivity().startActivityForResult(serverIntent, Consts.REQUEST_CREATE_GAME);
			}
		});

		joinGame = (TextView)mainLayout.findViewById(R.id.startScreenMulti_joinButton);
		joinGame.setTypeface(getParentActivity().getGameTextFont());
		joinGame.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent serverIntent = new Intent(getParentActivity(), DeviceList.class);
				getParentActivity().startActivityForResult(serverIntent, Consts.REQUEST_CONNECT_DEVICE);
			}
		});	
	}
	

	/**
	 * Unlike the game view, no listeners are registered here; the manager is only used to read and
	 * set the name.
	 */
	private BluetoothManager getBtManager()
	{
		if (bluetoothManager == null)
		{
			bluetoothManager = BluetoothManager.getInstance();
		}
		return bluetoothManager;
	}
	
	
	@Override
	void storePlayerName() {
		// A typed "duel" becomes "DUEL" in the field before confirmation. An empty name skips the
		// confirmation alert, and the name dialog is closed in every case.
		String deviceName = getNameEditText();
		deviceName = deviceName.toUpperCase();
		setNameEditText(deviceName);
		if (!deviceName.equals(""))
		{
			createBtNameAlertDialog(deviceName).show();
		}
		getNameDialog().cancel();
	}
	
	
	@Override
	int getMaxNameLength() {
		return Consts.MULTI_GAME_NAME_LENGTH;
	}

	@Override
	DialogInterface.OnCancelListener getNameDialogCancelLsnr() {
		// No cancel listener is set, so backing out of the dialog leaves the shown name unchanged.
		return null;
	}

	@Override
	void startGame(int gameDifficulty) {
		// Hands the activity a new game view built with the chosen difficulty.
		getParentActivity().startMultiGame(new ViewMultiGame(getParentActivity(), gameDifficulty));
	}

	@Override
	String getSavedName() {
		return getBtManager().getBtName();
	}
}
