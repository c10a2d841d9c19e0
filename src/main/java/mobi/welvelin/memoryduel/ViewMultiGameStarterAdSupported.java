/*
 * Multiplayer start screen for the ad-supported activity; it behaves like its parent, except that
 * host and join open the ad-supported host and device list activities. The request codes stay the
 * same, so results are handled in the same way.
 */
package mobi.welvelin.memoryduel;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import mobi.welvelin.memoryduel.multiprocess.DeviceListAdSupported;
import mobi.welvelin.memoryduel.multiprocess.HostGameAdSupported;

public class ViewMultiGameStarterAdSupported extends ViewMultiGameStarter 
{

	public ViewMultiGameStarterAdSupported(MemoryDuelAdSupported parentActivity) {
		super(parentActivity);
	}
	
	
	@Override
	protected void initHostJoinButtons()
	{
		hostGame = (TextView)mainLayout.findViewById(R.id.startScreenMulti_hostButton);
		hostGame.setTypeface(getParentActivity().getGameTextFont());
		hostGame.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent serverIntent = new Intent(getParentActivity(), HostGameAdSupported.class);
				getParentActivity().startActivityForResult(serverIntent, Consts.REQUEST_CREATE_GAME);
			}
		});

		joinGame = (TextView)mainLayout.findViewById(R.id.startScreenMulti_joinButton);
		joinGame.setTypeface(getParentActivity().getGameTextFont());
		joinGame.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent serverIntent = new Intent(getParentActivity(), DeviceListAdSupported.class);
				getParentActivity().startActivityForResult(serverIntent, Consts.REQUEST_CONNECT_DEVICE);
			}
		});	
	}
}
