package mobi.welvelin.memoryduel.multiprocess;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import mobi.welvelin.memoryduel.Consts;
import mobi.welvelin.memoryduel.R;

/**
 * Straight interface for {@link BluetoothService}. 
 * Also holds constance for Message's "what".
 * 
 */
public class BluetoothManager {
	
	/**
	 * Bluetooth related final variables.
	 */
	private static final String TAG = "BluetoothManager";
	
	/**
	 *  Message types sent from the BluetoothService Handler 
	 */
    public static final int MESSAGE_STATE_CHANGE = 81;
    public static final int MESSAGE_READ = 82;
    public static final int MESSAGE_WRITE = 83;
    public static final int MESSAGE_DEVICE_NAME = 84;
    public static final int MESSAGE_TOAST = 85;
    public static final int MESSAGE_SYNCHRONIZED = 86;

    /**
     * Key name received from the BluetoothService Handler  
     */
    private static final String DEVICE_NAME = "device_name";

    /**
     * Bluetooth State Types reported to the OnBluetoothStateListener
     */
    public static final int STATE_NONE = 20;           // we're doing nothing
    public static final int STATE_LISTEN = 21;         // now listening for incoming connections
    public static final int STATE_CONNECTING = 22;     // now initiating an outgoing connection
    public static final int STATE_SYNCHRONIZING = 23;  // now synchronizing  
    public static final int STATE_CONNECTED = 24;      // now connected to a remote device
    public static final int STATE_SYNCHRONIZED = 25;   // devices are synchronized
    
    /**
     * Keeps track which device is server or client. 
     */
    static boolean client = false;
    
    /**
     * Duration of Bluetooth visibility in seconds
     */
    private static final int HOSTING_TIME = 300;
    
    /** Bluetooth connection related fields */
    // Name of the connected device
    private String mConnectedDeviceName = null;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the bluetooth services
    private BluetoothService mBluetoothService = null;
    /**
     * Handshake state. deviceSync turns true once timing is done, and timeSync holds the one-way
     * delay estimate in ms. client/hostTimeSync first hold a clock reading and later a round trip.
     * Zero in any of them means not measured yet.
     */
    protected boolean deviceSync = false;
    long timeSync = 0;
    long clientTimeSync = 0, hostTimeSync = 0;
    
    /** Singleton instance */
    private static BluetoothManager instance = null;

    /**
     * Listener interfaces for the BluetoothManager
     */
    private OnBluetoothStateListener btStateLsnr;
    private OnMessageReceivedListener msgReceivedLsnr;
    
    /**
     * Constructor, instantiates Local Bluetooth adapter if not already set
     */
	private BluetoothManager() {
		// getDefaultAdapter returns null on devices without Bluetooth. Most methods below use
		// mBluetoothAdapter unchecked, so check isBTSupported first.
		try {
			if (mBluetoothAdapter == null)
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		} catch (UnsupportedOperationException uoe) {
			uoe.printStackTrace();
		}
	}
	
	/**
     * Checks whether Bluetooth is supported in this device or not.
     * @return true if BT supported
     */
	public boolean isBTSupported(){
		return BluetoothAdapter.getDefaultAdapter()!=null;
	}

	/**
	 * Singleton method for this class
	 * @return BluetoothManager entity
	 */
	public static BluetoothManager getInstance() {
		// Created lazily without locking, so call it from one thread. The first call also decides
		// which looper runs mHandler, since new Handler() binds to the creating thread, so make it
		// on the UI thread.
		if (instance == null)
			instance = new BluetoothManager();
		return instance;
	}
	
	/**
     * Stop all threads
     */
    public void destroy(Activity activity) {
    	if (mBluetoothService != null) mBluetoothService.stop();
	}
    
    /**
	 * Called to unregister DiscoverabilityAndPairingReceiver
	 */
	public void unregisterReceiver(Activity activity){
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException. It
			// is caught here and only printed.
			if(isBTSupported())
				activity.unregisterReceiver(DiscoverabilityAndPairingReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isConnectionActive(){
		return mBluetoothService!=null;
	}
   
	/**
	 * Checks whether the local Bluetooth adapter is enabled.
	 * If it is and no BluetoothService exists yet, the connection is set up.
	 * 
	 * @return {@link BluetoothAdapter#isEnabled()}
	 */
    public boolean isBtEnabled(Context context){
    	boolean enabled =false;
    	
    	// The first enabled check also creates the BluetoothService. connect, startListening and
    	// sendMessage need it to exist.
    	if (mBluetoothAdapter.isEnabled()) {
            if (mBluetoothService == null) setupConnection(context);
            enabled = true;
        }
    
    	return enabled;
    }
    
    /**
     * Gets the local Bluetooth adapter's name
     * 
     * @return name
     */
    public String getBtName(){
    	return mBluetoothAdapter.getName();
	}
    
    /**
     * Sets the local Bluetooth adapter's name
     * 
     * @param name name to be set
     */
    public void setBtName(String name){
    	mBluetoothAdapter.setName(name);
	}
    
    /**
     * Connect with specified device
     * @param btAddress value of bluetooth MAC address combined in this string
     */
    public void connect(String btAddress){
    	// Must be set before connecting, because the connected-state callback uses it to decide
    	// which side starts the handshake.
    	client = true;
    	// Get the device MAC address
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(btAddress);
        // Attempt to connect to the device
        mBluetoothService.connect(device);
    }
    
    /**
     * Resume the BluetoothService
     */
    public void resumeBtService() {
        if (isConnectionActive()) {
            // Only if the service state is none, do we know that we haven't started already
            if (mBluetoothService.getState() == BluetoothService.STATE_NONE)
            	mBluetoothService.start();
        }
    }
   
    /**
     * Keeps state on LISTEN, meaning the service is Listening to incoming connections.
     */
    public void startListening(){
        // Unlike resumeBtService there is no null check here, so setupConnection (via isBtEnabled)
        // must have run first.
        if (mBluetoothService.getState() == BluetoothService.STATE_NONE)
        	mBluetoothService.start();
    }
    
    /**
     * Gets the time differance between another device
     * 
     * @return timeSync dip in time of the other device from this device
     */
    public long getTimeSync(){
    	return timeSync;
    }

	/**
	 * Receiver for scan mode changes and pairing requests
	 */
	private static BroadcastReceiver DiscoverabilityAndPairingReceiver;
	
	public void activateDiscoverabilityAndPairingReceiver(Activity activity) {
		// The receiver is static and built only once. Later calls register the same instance
		// again.
		if(DiscoverabilityAndPairingReceiver == null){
			DiscoverabilityAndPairingReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
						Log.d(TAG, "bt scan mode changed");
						
						int mode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR);
						// Leaving discoverable mode while still listening means the HOSTING_TIME
						// window ended or was cut short, so listening is stopped.
						if ( mode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE && mBluetoothService!=null && mBluetoothService.getState() == BluetoothService.STATE_LISTEN){
							resetState();
							Toast.makeText(context, context.getResources().getString(R.string.bt_host_timeout), Toast.LENGTH_SHORT).show();
						}
					}
				}
			};
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		// Pairing requests are registered, but onReceive acts only on scan mode changes.
		intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		activity.registerReceiver(DiscoverabilityAndPairingReceiver, intentFilter);
	}
	
	/**
    * Stop all threads
    */
    public void resetState() {
    	if (mBluetoothService != null) mBluetoothService.stop();
	}
    
	/**
    * Creates the BluetoothService for bluetooth connections.
    */
   public void setupConnection(Context context) {
       Log.d(TAG, "setupConnection()");

       // Initialize the BluetoothService to perform bluetooth connections
       mBluetoothService = new BluetoothService(context, mHandler);
   }

   /**
    * Makes this device discoverable.
    * Asks user if he allows so.
    */
   public void ensureDiscoverable(Activity activity) {
       if (mBluetoothAdapter.getScanMode() !=
           BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
           Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
           // The user is asked to allow HOSTING_TIME seconds of visibility, and the answer returns
           // to the activity under REQUEST_BT_DISCOVERABLE.
           discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, HOSTING_TIME);
           activity.startActivityForResult(discoverableIntent, Consts.REQUEST_BT_DISCOVERABLE);
       }
   }
   
	private void disableDiscoverable() {
	}
   
	/**
	 * Registers an listener to BluetoothManager
	 * @param lsnr Listener to register
	 */
	public void setOnBluetoothStateListener(OnBluetoothStateListener lsnr){
		btStateLsnr = lsnr;
	}
	
	/**
     * Registers an listener for Client context, when the received bluetooth message is sent to the associated context.
     * 
     * @param lsnr Listener to register
     */
	public void setMessageReceivedListener(OnMessageReceivedListener lsnr){
		msgReceivedLsnr = lsnr;
	}
	
	/**
	 * Interface, which has to be implemented by the listener class.
	 */
	public interface OnBluetoothStateListener{
		public void onBluetoothStateChange(int state, String connectedDeviceName);
	}
	
	/**
	 * Timing handshake, driven by connect and by each received message until deviceSync is set.
	 * The client sends its clock, the host replies with its clock, the client sends its round
	 * trip, then the host sends its round trip. Both sides end with timeSync = (clientRtt +
	 * hostRtt) / 4, half the mean round trip. Example: client 120 ms and host 80 ms give (120 +
	 * 80) / 4 = 50 ms.
	 */
	protected void synchronizeDevices(){
		if(client){
			Log.i(TAG, "SYNC started");
			if(clientTimeSync == 0){
				timeSync = 0;
				clientTimeSync = System.currentTimeMillis();
				
				sendMessage(String.valueOf(clientTimeSync));
			}
			else if(timeSync == 0){
				// Client's second step: clientTimeSync changes from a send timestamp into the time
				// until the host's timestamp arrived.
				clientTimeSync = System.currentTimeMillis() - clientTimeSync;
				
				sendMessage(String.valueOf(clientTimeSync));
			}
			else{
				// Client's last step: timeSync is already set, so only the completion code is
				// sent, and the host then marks itself synchronized.
				sendMessage(String.valueOf(MESSAGE_SYNCHRONIZED));
			}
		}
		else{ // I'm the host
			if(hostTimeSync == 0){
				timeSync = 0;
				hostTimeSync = System.currentTimeMillis();
				
				sendMessage(String.valueOf(hostTimeSync));
			}
			else{
				// Host's round trip runs from sending its timestamp to receiving the client's
				// round trip.
				hostTimeSync = System.currentTimeMillis() - hostTimeSync;
				
				sendMessage(String.valueOf(hostTimeSync));
				// By now clientTimeSync holds the client's round trip, not its clock, so both ends
				// use the same two inputs.
				timeSync = (clientTimeSync + hostTimeSync) / 4;
			}
		}
	}
	
	/**
	 * Listener interface, for communication between DeviceList and the {@link BluetoothService}
	 */
	public interface OnMessageReceivedListener{
		public void onMessageReceived(String message);
	}

	/**
	 * Bluetooth Message Handler
	 * Implementation of the background Handler Thread using the listener
	 * 
	 */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
            case MESSAGE_STATE_CHANGE:
                switch (msg.arg1) {
                // arg1 carries the service's own states, not the STATE_ constants of this class
                // that go to the listener.
                case BluetoothService.STATE_CONNECTED: // service connected
                    Log.i(TAG, "MESSAGE_STATE_CONNECTED");
                    
                    if(btStateLsnr!=null)
                    	btStateLsnr.onBluetoothStateChange(STATE_SYNCHRONIZING, mConnectedDeviceName);
                    
                	//actual synchronization
                    if(client == true){
                    	synchronizeDevices();
                    }
                    
                    break;
                case BluetoothService.STATE_CONNECTING: // service connecting
                    Log.i(TAG, "MESSAGE_STATE_CONNECTING");

                    if(btStateLsnr!=null)
                    	btStateLsnr.onBluetoothStateChange(STATE_CONNECTING, null);
                    
                    break;
                case BluetoothService.STATE_LISTEN: // service listening
                    Log.i(TAG, "MESSAGE_STATE_LISTENING");
                    
                    if(btStateLsnr!=null)
                    	btStateLsnr.onBluetoothStateChange(STATE_LISTEN, null);
                    
                    break;
                // Going idle clears all handshake fields and the client flag, so the next
                // connection starts a fresh handshake.
                case BluetoothService.STATE_NONE: // service idle
                    Log.i(TAG, "MESSAGE_STATE_NONE");
                    
                    disableDiscoverable();
                    resetSynch();
                    
                    if(btStateLsnr!=null)
                    	btStateLsnr.onBluetoothStateChange(STATE_NONE, null);
                    
                    break;
                }
                break;
            case MESSAGE_WRITE:
                break;
            case MESSAGE_READ: 
            	byte[] readBuf = (byte[]) msg.obj;
            	// construct a string from the valid bytes in the buffer
            	String readMessage = new String(readBuf, 0, msg.arg1);
            	
            	receiveMessage(readMessage);
                break;
            case MESSAGE_DEVICE_NAME:
                // save the connected device's name
                mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                break;
            case MESSAGE_TOAST:
            	break;
            }
    	}
    };
    
    /**
     * Until deviceSync is true, every incoming text is parsed as a long for the handshake, and
     * Long.valueOf throws NumberFormatException on anything else. After that, messages go to the
     * message listener.
     */
    private void receiveMessage(String readMessage){
    	if(!deviceSync){
    		if(client){
    			if(hostTimeSync == 0){
    				hostTimeSync = Long.valueOf(readMessage);
    				synchronizeDevices();
    			}
    			else{
    				hostTimeSync = Long.valueOf(readMessage);
    				timeSync = (clientTimeSync + hostTimeSync) / 4;
    				// Set before the call below so synchronizeDevices takes its final branch and
    				// sends the completion code.
    				deviceSync = true;
    				synchronizeDevices();
    				if(btStateLsnr!=null)
                    	btStateLsnr.onBluetoothStateChange(STATE_SYNCHRONIZED, mConnectedDeviceName);
    				
    			}
    		}
    		else{ // i'm the host
    			if(clientTimeSync == 0){
    				clientTimeSync = Long.valueOf(readMessage);
    				synchronizeDevices();
    			}
    			else{
    				// A timeSync of 0 means this message is the client's round trip. Once set, the
    				// next message is the client's completion code, whose content is not read.
    				if(timeSync == 0){
    					clientTimeSync = Long.valueOf(readMessage);
    					synchronizeDevices();
    				}
    				else{
    					deviceSync = true;
    					if(btStateLsnr!=null)
	                    	btStateLsnr.onBluetoothStateChange(STATE_SYNCHRONIZED, mConnectedDeviceName);
    				}
    			}
    		}
    	}
    	else{
    		notifyMessageReceivedListener(readMessage);
    	}
    }
    
    /**
     * Resets the synchronization state and the client flag.
     */
    private void resetSynch(){
    	deviceSync = false;
    	timeSync = 0;
    	hostTimeSync = 0;
    	clientTimeSync = 0;
    	client = false;
    }
    
    
    /**
	 * Notify message content to the listener method implemented in the Client context.
	 * 
	 * @param readMessage
	 */
	public void notifyMessageReceivedListener(String readMessage){
		// Requires setMessageReceivedListener to have been called; there is no null check.
		msgReceivedLsnr.onMessageReceived(readMessage);
	}
    
    /**
     * Sends a message.
     *
     * @param message  A string of text to send.
     */
    public void sendMessage(String message) {
        // Check that we're actually connected before trying anything
        if (mBluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
            // Messages sent while the service is not connected are dropped without notice.
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothService to write
            byte[] send = message.getBytes();
            mBluetoothService.write(send);
        }
    }
}
