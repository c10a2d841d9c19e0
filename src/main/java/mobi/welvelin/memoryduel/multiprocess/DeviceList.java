package mobi.welvelin.memoryduel.multiprocess;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobi.welvelin.memoryduel.Consts;
import mobi.welvelin.memoryduel.MemoryDuel;
import mobi.welvelin.memoryduel.R;

/**
 * This Activity lists devices detected in the area after discovery.
 * When a device is chosen by the user, a connection to it is started.
 * When the game parameters arrive, they are sent back to the parent
 * Activity in the result Intent.
 */
public class DeviceList extends Activity implements BluetoothManager.OnBluetoothStateListener, BluetoothManager.OnMessageReceivedListener{
    // Debugging
    private static final String TAG = "DeviceList";
    private static final boolean D = true;

    // Member fields
    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private BluetoothManager bluetoothManager;
    private static String NO_DEVICES_FOUND;
    private static String SCANNING;
    
    /**
     * Activity View Elements
     */
    private Button scanButton;
    private ProgressBar scanProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        NO_DEVICES_FOUND = getResources().getString(R.string.devList_noDevFound);
        SCANNING = getResources().getString(R.string.devList_scanning);

        // Setup the window
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.device_list);

        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);

        // Initialize the button to perform device discovery
        scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doDiscovery();
                // The button stays disabled until ACTION_DISCOVERY_FINISHED enables it again.
                v.setEnabled(false);
            }
        });
        //For showing discovery in progress
        scanProgress = (ProgressBar) findViewById(R.id.scanProgressBar);


        // Initialize array adapter for newly discovered devices
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        // Find and set up the ListView for newly discovered devices
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // One receiver serves three filters, and the single unregisterReceiver in onDestroy
        // removes all three registrations.
        this.registerReceiver(mReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);
        
        //Registers receiver for when start discovery
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        // Registration must happen before the click below so the discovery-started broadcast is
        // caught. mBtAdapter must also be set before it, since doDiscovery uses it.
        this.registerReceiver(mReceiver, filter);

        // Get the local Bluetooth adapter
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // Start discovery immediately!
        scanButton.performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }

        // Unregister broadcast listeners
        this.unregisterReceiver(mReceiver);
    }

    /**
     * Start device discover with the BluetoothAdapter
     */
    private void doDiscovery() {
        if (D) Log.d(TAG, "doDiscovery()");
        
        //Show scan tasks
        scanProgress.setVisibility(View.VISIBLE);
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

        // If we're already discovering, stop it
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }

        // Request discover from BluetoothAdapter
        mBtAdapter.startDiscovery();
    }

    /**
     * The on-click listener for all devices in the ListViews
     */
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
    		String info = ((TextView) v).getText().toString();

    		// Placeholder rows are skipped. Device rows read "name\naddress", and the last 17
    		// characters are the MAC in XX:XX:XX:XX:XX:XX form.
    		if (!info.equals(SCANNING) && !info.equals(NO_DEVICES_FOUND)) {
    			// Cancel discovery because it's costly and we're about to connect
    			mBtAdapter.cancelDiscovery();
    			//Take out the MAC address from the end of the text
    			String address = info.substring(info.length() - 17);

    			getBtManager().connect(address);
    			
    			setLoadingView(); 
    		}
            
        }
    };
    
    
    /**
     * Returns bluetooth Singelton class to communicate (accept/give messages, initiate connection, etc...) with {@link BluetoothService}
     * @return bluetoothManager bluetooth manager object
     */
    private BluetoothManager getBtManager(){
    	// Listeners are registered only on first use, when a device is clicked. They replace any
    	// listeners already set on the shared manager.
    	if(bluetoothManager==null){
    		bluetoothManager = BluetoothManager.getInstance();
    		bluetoothManager.setOnBluetoothStateListener(this);
    		bluetoothManager.setMessageReceivedListener(this);
    	}
    	return bluetoothManager;
    }
    

    /**
     * The BroadcastReceiver that listens for discovered devices and
     * updates the list when discovery starts or finishes
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	
    	// Counts rows added over the whole activity and is never reset per scan. NO_DEVICES_FOUND
    	// appears only while no scan has found anything yet.
    	int deviceCounter = 0;
    	
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Add the device only if it isn't listed yet
                if (mNewDevicesArrayAdapter.getPosition(device.getName()+"\n"+device.getAddress())==-1){
                	// New rows go just above the SCANNING row, which is added on
                	// ACTION_DISCOVERY_STARTED. getPosition returns -1 if that row is missing.
                	mNewDevicesArrayAdapter.insert(device.getName()+"\n"+device.getAddress(), mNewDevicesArrayAdapter.getPosition(SCANNING));
                	deviceCounter++;
                }
                // When discovery is finished, update the list and the scan controls
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            	
            	//set view for scan infoTasks
            	scanProgress.setVisibility(View.INVISIBLE);
            	// remove and the click check match placeholder rows by equal text, so a device row
            	// with the same text would be treated alike.
            	mNewDevicesArrayAdapter.remove(SCANNING);
            	
            	if (deviceCounter == 0){
            		mNewDevicesArrayAdapter.add(NO_DEVICES_FOUND);
            	}
            	
            	//activate scan button
            	scanButton.setEnabled(true);
            }else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            	mNewDevicesArrayAdapter.remove(NO_DEVICES_FOUND);
            	mNewDevicesArrayAdapter.add(SCANNING);
        	}
            
        }
    };
    
    
    /**
	 * Implementation of OnMessageReceivedListener. 
	 * Provide callback method, which is called when a message is received by BluetoothSercice(through BluetoothManager).
	 */
	@Override
	public void onMessageReceived(String msg) {
		if(msg.contains(Consts.MSG_OPPONENT_GAME_INFO)){
			//get param from the message, store it
			int gameDiff = Integer.valueOf(msg.substring(Consts.MSG_OPPONENT_GAME_INFO.length(), msg.indexOf(Consts.DELIMITER)));
			int gameSkin = Integer.valueOf(msg.substring(msg.indexOf(Consts.DELIMITER)+1));
			
			//create a simple intent, put in
			Intent intent = new Intent();
			intent.putExtra(Consts.EXTRA_GAME_DIFFICULTY, gameDiff);
			intent.putExtra(Consts.EXTRA_GAME_THEME, gameSkin);
			//go backwards through the activities
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	

	/**
	 * Implementation of OnBluetoothStateListener. 
	 * Provide callback method, which is called when the Bluetooth State is changed, regarding the current Client context. 
	 */
	@Override
	public void onBluetoothStateChange(int state, String connectedDeviceName) {
		// STATE_NONE: the connection went idle, so the list closes with whatever result is
		// set, CANCELED unless parameters arrived.
		switch(state){
			case BluetoothManager.STATE_NONE:
				finish();
				break;
		}
	}
	
	/**
	 * Shows a simple loading screen while connecting
	 */
	private void setLoadingView(){
		FrameLayout loadView = new FrameLayout(getBaseContext());
		loadView.setBackgroundResource(R.drawable.game_background);
		loadView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		
		TextView loading = new TextView(getBaseContext());
		loading.setText(R.string.startScreen_statusConnecting);
		loading.setTextColor(getResources().getColor(R.color.black));
		loading.setShadowLayer(3, 5, 5, getResources().getColor(R.color.black));
		loading.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.deviceList_connectingText_textSize));
		loading.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		loadView.addView(loading);
		
		// The whole layout is replaced, so the list and scan button are no longer shown, while
		// broadcasts keep updating the detached adapter.
		setContentView(loadView);
	}

	@Override
	protected void onResume() {
		MemoryDuel.getInstance().resume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		MemoryDuel.getInstance().pause();
		super.onPause();
	}
	
	
}
