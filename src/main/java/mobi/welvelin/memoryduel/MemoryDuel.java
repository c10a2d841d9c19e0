/*
 * Runs the whole app as one full-screen activity that swaps a single child view at index 0 of the
 * system content frame. It switches among the menu, starters, scores, prizes and game views, and
 * records the shown VIEW_* id in currentlyShowing. That id drives back-button handling, pausing
 * the running game and the choice of music track to resume. Mute settings are read from private
 * preferences at start and written back whenever they change. Activity results for Bluetooth
 * enabling and multiplayer matchmaking lead to building and showing a multiplayer game. A screen
 * receiver and a keyguard check delay resuming sound until the user unlocks the device.
 */
package mobi.welvelin.memoryduel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import mobi.welvelin.memoryduel.dialogs.AboutDialog;
import mobi.welvelin.memoryduel.multiprocess.BluetoothManager;
import mobi.welvelin.memoryduel.utils.GameManager;
import mobi.welvelin.memoryduel.utils.SoundManager;
import mobi.welvelin.memoryduel.utils.UnlockManager;

public class MemoryDuel extends Activity {

    /**
     * One of the Consts.VIEW_* ids, set only by setCurrentlyShowing; onBackPressed, pause and
     * resumeSound branch on it.
     */
    private int currentlyShowing;
    private MenuView menuView;
    protected AlertDialog alertReturnToMenuDialog;
    private ScoreView scoreView;
    private PrizesView prizesView;
    private ViewSingleGameStarter singleStarterView;
    protected ViewMultiGameStarter multiStarterView;
    private ViewSingleGame singleGameView;
    private ViewMultiGame multiGameView;
    private AboutDialog aboutDialog;
    private Dialog tutorialDialog;
    protected FrameLayout frameLayout;
    private Typeface gameFont;
    private BluetoothManager btManager;
    protected SoundManager soundManager;
    protected UnlockManager unlockManager;

    /**
     * Set at the end of onCreate, so getInstance returns null until the first activity has been
     * created.
     */
    private static MemoryDuel instance = null;

    private BroadcastReceiver mReceiver;
    private IntentFilter filter;

    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is added to the window, or the platform throws; this is why
        // it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Bellow is code for catching user unlocked screen
        filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // The receiver only resumes sound on ACTION_USER_PRESENT; screen on and off broadcasts
        // reach it but are ignored.
        mReceiver = new ScreenReceiver();
        // Registered in onResume and unregistered in onPause, so an unlock while the app is in the
        // background leaves its sound paused.


        soundManager = SoundManager.getInstance();
        // The sound manager must be set up before the two mute calls below, because both reach
        // soundManager through setMuteSound.
        soundManager.initialize(this);
        
        //Sound and Music enable check
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        boolean muteSounds = settings.getBoolean("muteSounds", false);
        // Besides muting, this creates the menu view to set its icon and writes the same value
        // back to preferences.
        setSoundDisabled(muteSounds);
        boolean muteMusic = settings.getBoolean("muteMusic", false);
        setMusicDisabled(muteMusic);


        unlockManager = UnlockManager.getInstance(this);

        btManager = BluetoothManager.getInstance();

        // No setContentView is called, so child 0 of this frame is the screen that is shown;
        // setShowingView relies on replacing that index.
        frameLayout = (FrameLayout) this.findViewById(android.R.id.content);
        frameLayout.addView(getMenuView(), 0);
        frameLayout.setBackgroundResource(R.drawable.game_background);

        setCurrentlyShowing(Consts.VIEW_MAIN_MENU);

        // Gingerbread is the first level with sensor landscape orientation.
        if(Build.VERSION.SDK_INT >= Consts.ANDROID_BUILD_GINGERBREAD){
        	// Level 9 and the value 6 match the platform's Gingerbread level and its
        	// sensor-landscape orientation constant.
        	setRequestedOrientation(Consts.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        
        instance = this;
    }

    public static MemoryDuel getInstance() {
        return instance;
    }

    public void onResume(){
        super.onResume();
        registerReceiver(mReceiver, filter);
        //Check if user has unlocked screen or not.
        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // While the keyguard is up nothing resumes here; ScreenReceiver calls resume once
        // ACTION_USER_PRESENT arrives.
        if( myKM.inKeyguardRestrictedInputMode() ) {
            
        } else {
            resume();
        }
    }

    public void onPause(){
        super.onPause();
        // Pairs with registerReceiver in onResume; the receiver is registered only while the
        // activity is in the foreground.
        unregisterReceiver(mReceiver);
        pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public BluetoothManager getBtManager() {
        return btManager;
    }


    public boolean isSoundPlaying() {
        return  soundManager.isSoundPlaying();
    }

    public void setMuteSound(boolean muteSound) {
        soundManager.muteSounds(muteSound);
    }
    
    public boolean isMusicPlaying() {
        return  soundManager.isMusicPlaying();
    }

    public void setMuteMusic(boolean muteMusic) {
        soundManager.muteMusic(muteMusic);
    }

    /**
     * Lazy getters: each screen view is built on first request and reused, so state such as typed
     * names survives switching screens.
     */
    private MenuView getMenuView() {

        if (menuView == null) {
            menuView = new MenuView(this);
        }
        return menuView;
    }
    
    /**
     * Returns the view last passed to startSingleGame, or null before any game has started.
     */
    private ViewSingleGame getSingleGameView() {
        return singleGameView;
    }
    
    /**
     * Returns the view last passed to startMultiGame, or null before any multiplayer game has
     * started.
     */
    private ViewMultiGame getMultiGameView() {
        return multiGameView;
    }

    private ScoreView getScoreView() {

        if (scoreView == null) {
            scoreView = new ScoreView(this);
        }
        return scoreView;
    }

    public PrizesView getPrizesView() {
        if (prizesView == null) {
            prizesView = new PrizesView(this);
        }
        return  prizesView;
    }

    private ViewSingleGameStarter getSingleStarterView(){
        if(singleStarterView == null) {
            singleStarterView = new ViewSingleGameStarter(this);
        }
        return singleStarterView;
    }

    protected ViewMultiGameStarter getMultiStarterView() {
        if(multiStarterView == null) {
            multiStarterView = new ViewMultiGameStarter(this);
        }
        return multiStarterView;
    }

    protected void startSingleGame(ViewSingleGame singleGameView){
        this.singleGameView = singleGameView;
        // The game view is stored before the switch because setShowingView reads it back through
        // getSingleGameView.
        setShowingView(Consts.VIEW_SINGLE_GAME);
    }

    protected void startMultiGame(ViewMultiGame multiGameView){
        this.multiGameView = multiGameView;
        setShowingView(Consts.VIEW_MULTI_GAME);
    }

    /**
     * Removes the current child 0 and puts the requested view in its place, keeping any view at a
     * higher index, such as an ad, on top.
     */
    public void setShowingView(int viewToshow) {
        frameLayout.removeViewAt(0);
        switch(viewToshow) {
            case Consts.VIEW_MAIN_MENU:
                frameLayout.addView(getMenuView(), 0);
                setCurrentlyShowing(Consts.VIEW_MAIN_MENU);
                break;
            case Consts.VIEW_SINGLE_GAME:
                frameLayout.addView(getSingleGameView(), 0);
                setCurrentlyShowing(Consts.VIEW_SINGLE_GAME);
                break;
            case Consts.VIEW_MULTI_GAME:
                frameLayout.addView(getMultiGameView(), 0);
                setCurrentlyShowing(Consts.VIEW_MULTI_GAME);
                break;
            case Consts.VIEW_SCORES:
                frameLayout.addView(getScoreView(), 0);
                setCurrentlyShowing(Consts.VIEW_SCORES);
                break;
            case Consts.VIEW_SINGLE_STARTER:
                ViewSingleGameStarter singleGameStarter = getSingleStarterView();
                frameLayout.addView(singleGameStarter, 0);
                setCurrentlyShowing(Consts.VIEW_SINGLE_STARTER);
                // The single-player starter is filled with the saved name only when its field is
                // empty, so text the user typed is kept; the multiplayer starter below is always
                // overwritten.
                if(singleGameStarter.getNameText().equals("")) {
                    singleGameStarter.setNameText(singleGameStarter.getSavedName());
                }
                break;
            case Consts.VIEW_MULTI_STARTER:
                ViewMultiGameStarter multiGameStarter = getMultiStarterView();
                frameLayout.addView(multiGameStarter, 0);
                setCurrentlyShowing(Consts.VIEW_MULTI_STARTER);
                multiGameStarter.setNameText(multiGameStarter.getSavedName());
                break;
            case Consts.VIEW_PRIZES:
                frameLayout.addView(getPrizesView(), 0);
                setCurrentlyShowing(Consts.VIEW_PRIZES);
                break;
        }
    }

    public void showBluetoothOpenActivity(){
        //Request the user to activate BT
        if(!btManager.isBtEnabled(this)){
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent,Consts.REQUEST_ENABLE_BT);
        }
    }

    /**
     * Applies the mute, shows the sound icon as on when not muted, and saves the flag; commit
     * writes synchronously before returning.
     */
    public void setSoundDisabled(boolean muteSounds){
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        setMuteSound(muteSounds);
        getMenuView().setSoundIcon(!muteSounds);
        editor.putBoolean("muteSounds", muteSounds);
        editor.commit();
    }

    /**
     * Same steps as setSoundDisabled, for music and its own preference key.
     */
    public void setMusicDisabled(boolean muteMusic){
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        setMuteMusic(muteMusic);
        getMenuView().setMusicIcon(!muteMusic);
        editor.putBoolean("muteMusic", muteMusic);
        editor.commit();
    }

    /**
     * From the menu the default back action runs. A single game is paused if started, then asks
     * for confirmation unless startNewGame is set. Every other screen, including a multiplayer
     * game, goes straight back to the menu.
     */
    public void onBackPressed() {

        if(currentlyShowing == Consts.VIEW_MAIN_MENU){
            super.onBackPressed();
        } else {
            if (currentlyShowing == Consts.VIEW_SINGLE_GAME) {
                if (getSingleGameView().gameStarted == true) {
                    getSingleGameView().pauseGame();
                }

                if (!(getSingleGameView().startNewGame == true))
                {
                    getReturnToMenuAlert().show();
                }
                else {
                    setShowingView(Consts.VIEW_MAIN_MENU);
                }
                
            } else {
                setShowingView(Consts.VIEW_MAIN_MENU);
            }
        }

    }

    /**
     * Only RESULT_OK is acted on for matchmaking and game creation; other results leave the
     * current screen as it is.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Consts.REQUEST_CONNECT_DEVICE:
                //Starts a multi game if matchmaking was successful
                if(resultCode == Activity.RESULT_OK){
                    // With RESULT_OK, the result intent is expected to carry both the difficulty
                    // and theme extras.
                    int gameDiff = data.getExtras().getInt(Consts.EXTRA_GAME_DIFFICULTY);
                    int gameTheme = data.getExtras().getInt(Consts.EXTRA_GAME_THEME);
                    
                    // The difficulty and skin pass through GameManager, and the new game view gets
                    // the difficulty read back from it; the theme is applied to the manager only.
                    GameManager manager = new GameManager(this.getBaseContext());
                    manager.setGameDifficulty(gameDiff);
                    manager.setGameSkin(gameTheme);
                    
                    startMultiGame(new ViewMultiGame(this,manager.getGameDifficulty()));
                }
                break;

            case Consts.REQUEST_ENABLE_BT:
                // Initiate matchmaking if Bluetooth was enabled correctly
                if (resultCode == Activity.RESULT_OK) {
                    //Update name
                    getMultiStarterView().setNameText(btManager.getBtName());
                    //Start the connection authority service
                    btManager.setupConnection(this);

                } else {
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    // Declining Bluetooth returns to the menu after the toast.
                    setShowingView(Consts.VIEW_MAIN_MENU);
                }
                break;

            // Handled the same way as REQUEST_CONNECT_DEVICE.
            case Consts.REQUEST_CREATE_GAME:
                if(resultCode == Activity.RESULT_OK){

                    int gameDiff = data.getExtras().getInt(Consts.EXTRA_GAME_DIFFICULTY);
                    int gameTheme = data.getExtras().getInt(Consts.EXTRA_GAME_THEME);
                    
                    GameManager manager = new GameManager(this.getBaseContext());
                    manager.setGameDifficulty(gameDiff);
                    manager.setGameSkin(gameTheme);
                    
                    startMultiGame(new ViewMultiGame(this,manager.getGameDifficulty()));
                }
                break;
        }

    }


    //getter
    public int getCurrentlyShowing() {
        return currentlyShowing;
    }

    /**
     * The menu text font is loaded once and cached in gameFont.
     */
    public Typeface getGameTextFont() {
        if(gameFont == null) {
            gameFont = Typeface.createFromAsset(getAssets(), "japestyle.ttf");
        }
        return gameFont;
    }

    /** Return the Typeface of the selected skin */
    public Typeface getSkinTypeface(int skinId){

        Typeface skinTypeface = null;
        
        switch(skinId){
        	case Consts.SKIN_AQUA_STENSIL:
        		skinTypeface = Typeface.createFromAsset(getAssets(), "aquaStensil.ttf");
        		break;
        	case Consts.SKIN_MUSICAL_INSTRUMENTS:
                skinTypeface = Typeface.createFromAsset(getAssets(), "music.ttf");
                break;
            case Consts.SKIN_HIEROGLYPHS:
                skinTypeface = Typeface.createFromAsset(getAssets(), "hieroglyphs.ttf");
                break;
            case Consts.SKIN_CIRCLES:
                skinTypeface = Typeface.createFromAsset(getAssets(), "circlethings.ttf");
                break;
            case Consts.SKIN_FOOD:
                skinTypeface = Typeface.createFromAsset(getAssets(), "food.ttf");
                break;
            case Consts.SKIN_FLOWERS:
                skinTypeface = Typeface.createFromAsset(getAssets(), "flowers.ttf");
                break;
            case Consts.SKIN_SMILEY_FACES:
                skinTypeface = Typeface.createFromAsset(getAssets(), "smileyFaces.ttf");
                break;
            default:
                break;
        }

        return skinTypeface;

    }


    //setter
    private void setCurrentlyShowing(int currentlyShowing) {
        this.currentlyShowing = currentlyShowing;
    }

    public AboutDialog getAboutDialog(){
        if(aboutDialog == null){
            aboutDialog = new AboutDialog(this);
        }
        return aboutDialog;
    }

    /**
     * Built once: sets the help layout and makes the support mail text open a mailto link through
     * ACTION_VIEW.
     */
    public Dialog getTutorialDialog() {
        if (tutorialDialog == null) {
            tutorialDialog = new Dialog(this);
            tutorialDialog.setTitle(R.string.help_title);
            tutorialDialog.setContentView(R.layout.menu_help_dialog);
            final Intent mailLink = new Intent(android.content.Intent.ACTION_VIEW,
                                                Uri.parse("mailto:" + getString(R.string.support_mail)));
            final TextView mail = (TextView) tutorialDialog.findViewById(R.id.help_support_mail);
            mail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MemoryDuel.this.startActivity(mailLink);
                }
            });
        }
        return tutorialDialog;
    }


    /**
     * Built once. OK finishes the single game unless startNewGame is already set, then shows the
     * menu; Cancel only dismisses the dialog, and the game stays paused from onBackPressed.
     */
    private AlertDialog getReturnToMenuAlert() {
        if (alertReturnToMenuDialog == null) {
            Resources res = getResources();
            alertReturnToMenuDialog = new AlertDialog.Builder(MemoryDuel.this).create();

            alertReturnToMenuDialog.setMessage(res.getString(R.string.alert_returnToMenuConfirmation));
            alertReturnToMenuDialog.setButton(res.getString(R.string.alert_buttonOk), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ViewSingleGame game = getSingleGameView();
                    if(!game.isStartNewGame()){
                        game.finishGame();
                    }
                    setShowingView(Consts.VIEW_MAIN_MENU);
                }
            });
            alertReturnToMenuDialog.setButton2(res.getString(R.string.alert_buttonCancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // just close the dialog
                }
            });
        }
        return alertReturnToMenuDialog;
    }

    /**
     * Pauses all sound, then pauses whichever game view is shown; other screens need only the
     * sound pause.
     */
    public void pause() {

        soundManager.pause();
        //Communicate to the gameView that the game is paused
        if(getCurrentlyShowing() == Consts.VIEW_SINGLE_GAME){
            getSingleGameView().pauseGame();
        } else if (getCurrentlyShowing() == Consts.VIEW_MULTI_GAME){
            getMultiGameView().pauseGame();
        }
    }
    
    public void resume() {
        resumeSound();
    }

    /**
     * Any screen other than the two game views resumes the menu track.
     */
    public void resumeSound() {
        // The track to resume depends on whether a game is showing
        if (getCurrentlyShowing() != Consts.VIEW_SINGLE_GAME && getCurrentlyShowing() != Consts.VIEW_MULTI_GAME)
            soundManager.resume(SoundManager.VIEW_MENU);
        else 
            soundManager.resume(SoundManager.VIEW_GAME);
    }

    // The following section of code checks if the screen is unlocked
    // Detect when user locks/unlocks his/hers screen and fire actions
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                resume();
            }

        }
    }
    // End of 'lockscreen' code

}
