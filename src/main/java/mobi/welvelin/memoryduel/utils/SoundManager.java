/*
 * Keeps one shared set of MediaPlayers, two looping themes and six effects, created once from the
 * first Activity given to initialize. setMusicForView swaps themes by rewinding the other one and
 * starting the requested one, and playSound maps the sound constants to effects. Every start goes
 * through startMediaPlayer, which checks the music mute flag for the two themes and the sound mute
 * flag for everything else. A NullPointerException from a missing player is caught and printed
 * instead of thrown.
 */
package mobi.welvelin.memoryduel.utils;

import android.app.Activity;
import android.media.MediaPlayer;

import mobi.welvelin.memoryduel.R;

public class SoundManager {
	
    public final static int TILE_CLICK_SOUND = 12500;
    public final static int LEVEL_START_SOUND = 12501;
    public final static int MATCH_SOUND = 12502;
    public final static int NOT_MATCH_SOUND = 12503;
    public final static int WIN_SOUND = 12504;
    public final static int LOSE_SOUND = 12505;
    public final static int PRIZE_UNLOCKED_SOUND = 12506;
    
    /**
     * These values are accepted by setMusicForView and resume to pick the theme to play.
     */
    public final static int VIEW_MENU = 9000;
    public final static int VIEW_GAME = 9001;
    
    private static MediaPlayer menuMusic;
    private static MediaPlayer gameMusic;
    private static MediaPlayer matchSound;
    private static MediaPlayer notMatchSound;
    private static MediaPlayer levelStartSound;
    private static MediaPlayer winSound;
    private static MediaPlayer loseSound;
    private static MediaPlayer prizeUnlockedSound;
    
    private static final SoundManager instance = new SoundManager();
    
    /**
     * Both flags are read only when a player is about to start, so muting sounds does not stop an
     * effect that is already playing.
     */
    private static boolean muteSounds =  false;
    private static boolean muteMusic = false;

    private Activity parentActivity;
    
    /**
     * Constructor: Empty private constructor, we just want a
     * single instance
     */
    private SoundManager(){
    }

    /**
     * @return the instance of this singleton
     **/
    public static SoundManager getInstance(){
        return instance;
    }
    
    public void initialize(Activity ma){
    	// The null check means players are built only once; later calls with another Activity
    	// change nothing.
    	if(parentActivity == null){
	    	parentActivity = ma;
	    	makeSounds();
    	}
    }

	private void makeSounds() {
		// MediaPlayer.create returns null when a player cannot be made; the next call on it then
		// throws, and the catch leaves every player after that point null.
		try {
	    	menuMusic = MediaPlayer.create(parentActivity, R.raw.menu_theme);
	    	menuMusic.setLooping(true);
	    	gameMusic = MediaPlayer.create(parentActivity, R.raw.game_theme);
	    	gameMusic.setLooping(true);
	    	levelStartSound = MediaPlayer.create(parentActivity, R.raw.clik);
	    	matchSound = MediaPlayer.create(parentActivity, R.raw.match);
	    	notMatchSound = MediaPlayer.create(parentActivity, R.raw.flip);
	    	winSound = MediaPlayer.create(parentActivity, R.raw.win);
	    	loseSound = MediaPlayer.create(parentActivity, R.raw.lose);
	    	prizeUnlockedSound = MediaPlayer.create(parentActivity, R.raw.prize);
	    	
	    	levelStartSound.setVolume(0.5f, 0.5f);
	    	matchSound.setVolume(0.3f, 0.3f);
	    	notMatchSound.setVolume(0.4f, 0.4f);
	    	winSound.setVolume(1f, 1f);
	    	loseSound.setVolume(1f, 1f);
	    	prizeUnlockedSound.setVolume(0.5f, 0.5f);
	    	
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The other theme is paused and rewound, so switching back plays it from the start, while
	 * pause only pauses and resume continues from where it stopped.
	 */
	public void setMusicForView(int currentView){
		switch(currentView){
			case SoundManager.VIEW_MENU:
				stopMediaPlayer(gameMusic);
		    	startMediaPlayer(menuMusic);
				break;
			case SoundManager.VIEW_GAME:
				stopMediaPlayer(menuMusic);
		    	startMediaPlayer(gameMusic);
				break;
		}
	}
    
    public void start(){

    }
    
    public void finish(){

    }

    /**
     * playSound: Plays the sound matching the given sound constant,
     * unless sounds are muted
     **/
    public void playSound(int soundtoPlay){
    	// Constants without a case here, TILE_CLICK_SOUND among them, play nothing.
    	switch(soundtoPlay){
    		case LEVEL_START_SOUND:
    			startMediaPlayer(levelStartSound);
    			break;
    		case MATCH_SOUND:
    			startMediaPlayer(matchSound);
    			break;
    		case NOT_MATCH_SOUND:
    			startMediaPlayer(notMatchSound);
    			break;
    		case WIN_SOUND:
    			startMediaPlayer(winSound);
    			break;
    		case LOSE_SOUND:
    			startMediaPlayer(loseSound);
    			break;
    		case PRIZE_UNLOCKED_SOUND:
    			startMediaPlayer(prizeUnlockedSound);
    			break;
    	}
    	
    }
    
    public void pause(){
    	pauseMusic();
    }
    
    public void resume(int currentView){
    	setMusicForView(currentView);
    }
    
	 
	 private void startMediaPlayer(MediaPlayer mp){
		 try {
		    	// A player that is already playing is not restarted, so the same effect asked for
		    	// again while it is still sounding is dropped.
		    	if(!mp.isPlaying() && (mp == gameMusic || mp == menuMusic) && !muteMusic){
		    		mp.start();
		    	}
		    	else if(!mp.isPlaying() && (mp != gameMusic && mp != menuMusic) && !muteSounds){
		    		mp.start();
		    	}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}	 
	 }
	 
	 private void pauseMusic(){
    	pauseMediaPlayer(menuMusic);
    	pauseMediaPlayer(gameMusic);
    }
    
    private void pauseMediaPlayer(MediaPlayer mp) {
		try {
			if(mp.isPlaying())
	    		mp.pause();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
        
    }
    
    private void stopMediaPlayer(MediaPlayer mp) {
		try {
			if(mp.isPlaying()){
				mp.pause();
				// Rewinding after the pause is what makes a stopped theme start over on its next
				// start.
				mp.seekTo(0);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}   
    }
    
    public void muteSounds(boolean noSound)
    {
        try {
			muteSounds = noSound;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
    }
    
    public void muteMusic(boolean noSound)
    {
        try {
			muteMusic = noSound;
	        // Only menuMusic is paused or started here, and gameMusic is left as it is;
	        // startMediaPlayer still refuses to start either theme while muteMusic is true.
	        if(noSound){
	        	if(menuMusic.isPlaying())
	        		pauseMediaPlayer(menuMusic);
	        }
	        else{
	        	if(!menuMusic.isPlaying())
	        		startMediaPlayer(menuMusic);
	        }
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
    }
    
    public boolean isSoundPlaying()
    {
        // This reports the mute flag, not whether any player is actually playing at the moment.
        return !muteSounds;
    }
    
    public boolean isMusicPlaying()
    {
        return !muteMusic;
    }
}
