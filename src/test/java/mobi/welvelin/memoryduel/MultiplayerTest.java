package mobi.welvelin.memoryduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.welvelin.memoryduel.multiprocess.BluetoothManager;
import mobi.welvelin.memoryduel.multiprocess.DeviceList;
import mobi.welvelin.memoryduel.multiprocess.HostGame;

/** Multiplayer over Bluetooth; the test plays the other phone through the socket's streams. */
public class MultiplayerTest extends AppTest {

	private static final String D = "\ue001";
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
	private MemoryDuel activity;
	private Intent request;

	@After
	public void bluetoothBack() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(true);
	}

	/** The other phone, at the far end of the app's connected socket. */
	static class Peer {
		final OutputStream toApp;
		final InputStream fromApp;
		final InputStream appReads;

		Peer(BluetoothSocket socket) throws IOException {
			toApp = shadowOf(socket).getInputStreamFeeder();
			fromApp = shadowOf(socket).getOutputStreamSink();
			appReads = socket.getInputStream();
		}

		void send(String message) throws Exception {
			toApp.write(message.getBytes());
			toApp.flush();
			for (int i = 0; i < 100 && appReads.available() > 0; i++) Thread.sleep(10);
			for (int i = 0; i < 5; i++) {
				Thread.sleep(20);
				idle();
			}
		}

		/** Waits for the app's next message. */
		String next() throws Exception {
			waitFor(() -> {
				try {
					return fromApp.available() > 0;
				} catch (IOException e) {
					return false;
				}
			});
			return received();
		}

		String received() throws IOException {
			byte[] bytes = new byte[fromApp.available()];
			fromApp.read(bytes);
			return new String(bytes);
		}
	}

	private static BluetoothSocket appSocket() throws Exception {
		Object service = field(BluetoothManager.getInstance(), "mBluetoothService");
		return (BluetoothSocket) field(field(service, "mConnectedThread"), "mmSocket");
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Menu, Multiplayer, and Bluetooth switched on at the app's request. */
	private void openMultiplayer() {
		shadowOf(adapter).setEnabled(false);
		adapter.setName("PHONE");
		activity = launch();
		click(R.id.menu_multiPlayerButton);
		ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		shadowOf(adapter).setEnabled(true);
		shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
		idle();
	}

	private <T extends Activity> T startNext(Class<T> type, int requestCode) {
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		request = next.intent;
		T screen = Robolectric.buildActivity(type, next.intent).setup().get();
		showWindow(screen);
		return screen;
	}

	private void returnResult(Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(activity).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	/** Hosts a game on Medium and plays the joining phone through the handshake. */
	private Peer hostAGame() throws Exception {
		openMultiplayer();
		click(R.id.startScreenMulti_hostButton);
		HostGame host = startNext(HostGame.class, Consts.REQUEST_CREATE_GAME);
		host.findViewById(R.id.hostScreen_radioMedium).performClick();
		host.findViewById(R.id.hostScreen_createButton).performClick();
		idle();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE,
				shadowOf(host).getNextStartedActivityForResult().intent.getAction());
		assertTrue(host.findViewById(R.id.hostScreen_waiting_Text).isShown());

		Object service = field(BluetoothManager.getInstance(), "mBluetoothService");
		shadowOf((BluetoothServerSocket) field(field(service, "mAcceptThread"), "mmServerSocket")).deviceConnected(other);
		waitFor(MultiplayerTest::connected);
		Peer peer = new Peer(appSocket());
		peer.send("1000");             // the joining phone's clock
		assertTrue(peer.received().matches("\\d+")); // the host's clock
		peer.send("40");               // the joining phone's round trip
		assertTrue(peer.received().matches("\\d+")); // the host's round trip
		peer.send("86");
		assertEquals("ogi501" + D + "200", peer.received());
		returnResult(host);
		return peer;
	}

	private static boolean connected() {
		try {
			return appSocket() != null;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void withoutBluetoothTheMenuSaysSoAndStays() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		activity = launch();
		click(R.id.menu_multiPlayerButton);
		assertEquals("Bluetooth is not available on this device.", ShadowToast.getTextOfLatestToast());
		assertEquals(Consts.VIEW_MAIN_MENU, activity.getCurrentlyShowing());
	}

	@Test
	public void refusingToSwitchBluetoothOnLeavesMultiplayer() {
		shadowOf(adapter).setEnabled(false);
		activity = launch();
		click(R.id.menu_multiPlayerButton);
		assertEquals(Consts.VIEW_MULTI_STARTER, activity.getCurrentlyShowing());
		ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Consts.REQUEST_ENABLE_BT, enable.requestCode);
		shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("Bluetooth was not turned on. Leaving multiplayer.", ShadowToast.getTextOfLatestToast());
		assertEquals(Consts.VIEW_MAIN_MENU, activity.getCurrentlyShowing());
	}

	@Test
	public void theDeviceNameIsShownAndRenamedAfterConfirmation() {
		openMultiplayer();
		assertEquals("PHONE", text(activity, R.id.startScreen_nameText));

		click(R.id.startScreen_nameText);
		Dialog names = ShadowDialog.getLatestDialog();
		((EditText) names.findViewById(R.id.nameDialog_playerName)).setText("duel one");
		names.findViewById(R.id.nameDialog_buttonOk).performClick();
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		clickButton(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("PHONE", adapter.getName());
		assertEquals("PHONE", text(activity, R.id.startScreen_nameText));

		click(R.id.startScreen_nameText);
		names.findViewById(R.id.nameDialog_buttonOk).performClick();
		idle();
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("DUEL ONE", adapter.getName());
		assertEquals("DUEL ONE", text(activity, R.id.startScreen_nameText));
	}

	@Test
	public void aHostedGameStartsOnceThePeerIsInTime() throws Exception {
		hostAGame();
		assertEquals(Consts.VIEW_MULTI_GAME, activity.getCurrentlyShowing());
		assertEquals("Medium", text(activity, R.id.game_difficulty));
		assertTrue(activity.findViewById(R.id.object15).isShown());
	}

	@Test
	public void hostingStopsWhenVisibilityIsRefusedOrEnds() throws Exception {
		openMultiplayer();
		click(R.id.startScreenMulti_hostButton);
		HostGame host = startNext(HostGame.class, Consts.REQUEST_CREATE_GAME);
		assertFalse(host.findViewById(R.id.hostScreen_radioHard).isEnabled());
		host.findViewById(R.id.hostScreen_createButton).performClick();
		idle();
		ShadowActivity.IntentForResult visible = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(Consts.REQUEST_BT_DISCOVERABLE, visible.requestCode);
		shadowOf(host).receiveResult(visible.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertFalse(host.findViewById(R.id.hostScreen_waiting_Text).isShown());
		assertTrue(host.findViewById(R.id.hostScreen_createButton).isShown());

		host.findViewById(R.id.hostScreen_createButton).performClick();
		idle();
		assertTrue(host.findViewById(R.id.hostScreen_waiting_Text).isShown());
		host.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE));
		idle();
		assertEquals("This device is no longer visible. Hosting stopped.", ShadowToast.getTextOfLatestToast());
		assertTrue(host.findViewById(R.id.hostScreen_createButton).isShown());
	}

	@Test
	public void listeningThatBeginsAsTheCreateButtonIsDueToAnimateLeavesTheScreenRunning() throws Exception {
		openMultiplayer();
		click(R.id.startScreenMulti_hostButton);
		HostGame host = startNext(HostGame.class, Consts.REQUEST_CREATE_GAME);
		Thread.sleep(4500); // the create button's animation is posted after 4 s
		host.onBluetoothStateChange(BluetoothManager.STATE_LISTEN, null);
		idle();
		assertTrue(host.findViewById(R.id.hostScreen_waiting_Text).isShown());
	}

	@Test
	public void joiningListsTheDevicesFoundAndStartsTheHostsGame() throws Exception {
		openMultiplayer();
		click(R.id.startScreenMulti_joinButton);
		DeviceList list = startNext(DeviceList.class, Consts.REQUEST_CONNECT_DEVICE);
		assertTrue(adapter.isDiscovering());
		ListView devices = (ListView) list.findViewById(R.id.new_devices);
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		idle();
		shadowOf(other).setName("BOB");
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		idle();
		assertEquals("BOB\n00:11:22:33:44:55", devices.getAdapter().getItem(0));
		assertEquals("Scanning…", devices.getAdapter().getItem(1));
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		assertEquals(1, devices.getAdapter().getCount());
		assertTrue(list.findViewById(R.id.button_scan).isEnabled());

		shadowOf(devices).performItemClick(0);
		idle();
		assertEquals(null, list.findViewById(R.id.new_devices)); // the connecting view replaced the list
		waitFor(MultiplayerTest::connected);
		Peer peer = new Peer(appSocket());
		assertTrue(peer.next().matches("\\d+")); // the joining phone's clock
		peer.send("5000");                          // the host's clock
		assertTrue(peer.received().matches("\\d+")); // the round trip
		peer.send("200");                           // the host's round trip
		assertEquals("86", peer.received());
		long sync = BluetoothManager.getInstance().getTimeSync();
		assertTrue("sync " + sync, sync >= 50 && sync < 100);

		peer.send("ogi502" + D + "203");
		returnResult(list);
		assertEquals(Consts.VIEW_MULTI_GAME, activity.getCurrentlyShowing());
		assertEquals("Hard", text(activity, R.id.game_difficulty));
	}

	@Test
	public void aSearchWithNoDevicesSaysSoAndADroppedConnectionClosesTheList() throws Exception {
		openMultiplayer();
		click(R.id.startScreenMulti_joinButton);
		DeviceList list = startNext(DeviceList.class, Consts.REQUEST_CONNECT_DEVICE);
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		ListView devices = (ListView) list.findViewById(R.id.new_devices);
		assertEquals("No devices found", devices.getAdapter().getItem(0));

		list.findViewById(R.id.button_scan).performClick();
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		idle();
		shadowOf((ListView) list.findViewById(R.id.new_devices)).performItemClick(0);
		waitFor(MultiplayerTest::connected);
		new Peer(appSocket()).toApp.close();
		waitFor(list::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
	}

	@Test
	public void aDuelStartsWhenBothPressStartAndTheFasterFinisherWins() throws Exception {
		Peer peer = hostAGame();
		assertEquals("onmPHONE", peer.received());
		peer.send("onmBOB");
		assertEquals("BOB", text(activity, R.id.multiGame_opponent));

		click(R.id.game_firstStartButton);
		assertEquals("ops", peer.received());
		assertFalse(((Tile) activity.findViewById(R.id.object0)).isShown() // not started: still the start text
				&& ((Tile) activity.findViewById(R.id.object0)).getStatus() == Tile.STATUS_OPEN);
		peer.send("ops");
		assertEquals(Tile.STATUS_OPEN, ((Tile) activity.findViewById(R.id.object0)).getStatus());
		idleFor(4000);
		matchAllPairs(activity);
		String finish = peer.received();
		assertTrue(finish, finish.matches("ogf\\d\\d"));
		peer.send("ogf99");
		assertEquals("1-0", text(activity, R.id.game_score));

		idleFor(3000);
		assertEquals("Next Game", text(activity, R.id.game_startButton));
		peer.send("ops");
		click(R.id.game_startButton);
		assertEquals("ops", peer.received());
		idleFor(4000);
		peer.send("ogf30");            // the opponent is faster
		assertEquals("ogf60001", peer.received());
		assertEquals("1-1", text(activity, R.id.game_score));

		idleFor(3000);
		peer.send("ops");
		click(R.id.game_startButton);
		peer.received();
		idleFor(4000);
		matchAllPairs(activity);
		peer.send(peer.received()); // the same time: a tie counts for both
		assertEquals("2-2", text(activity, R.id.game_score));
	}

	@Test
	public void aDroppedConnectionEndsTheDuel() throws Exception {
		Peer peer = hostAGame();
		peer.toApp.close();
		waitFor(() -> activity.getCurrentlyShowing() == Consts.VIEW_MAIN_MENU);
	}

	@Test
	public void pauseAndResumeReachBothSidesAndALeavingOpponentEndsTheDuel() throws Exception {
		Peer peer = hostAGame();
		peer.received();
		peer.send("ops");
		click(R.id.game_firstStartButton);
		idleFor(4000);
		peer.received();

		controller.pause();
		idle();
		assertEquals("opg", peer.received());
		assertFalse(((Tile) activity.findViewById(R.id.object0)).isEnabled());
		controller.resume();
		showWindow(activity);
		assertEquals("Resume", text(activity, R.id.game_startButton));
		click(R.id.game_startButton);
		assertEquals("opr", peer.received());
		assertFalse(((Tile) activity.findViewById(R.id.object0)).isEnabled());
		peer.send("opr");
		assertTrue(((Tile) activity.findViewById(R.id.object0)).isEnabled());

		peer.send("opg");
		assertFalse(((Tile) activity.findViewById(R.id.object0)).isEnabled());
		peer.send("osg");
		assertEquals(Consts.VIEW_MAIN_MENU, activity.getCurrentlyShowing());
	}
}
