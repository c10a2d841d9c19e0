/*
 * Holds the app's shared constants: text delimiters and preference keys, activity request codes,
 * intent extra keys, view and skin ids, difficulty and board-size values, timing and scoring
 * numbers, and prize ids. MemoryDuel uses the request codes in onActivityResult, the VIEW_* ids in
 * setShowingView and the SKIN_* ids in getSkinTypeface.
 */
package mobi.welvelin.memoryduel;

public class Consts {

	// Declarations
	// General
	public final static String DELIMITER = "\ue001";
	/**
	 * Separators for strings built from several parts; each of the two delimiters is a single
	 * escaped character.
	 */
	public final static String NAME_DELIMITER = "\ue002";
	public final static String ENTRY_DELIMITER = "~";
	public final static String PREFERENCE_PLAYERNAME = "playerName";
	// Multiplayer
	public final static String MSG_OPPONENT_GAME_INFO = "ogi";
	/**
	 * Name length limits for the single-player and multiplayer screens.
	 */
	public final static int SINGLE_GAME_NAME_LENGTH = 15;
	public final static int MULTI_GAME_NAME_LENGTH = 20;
	// Request codes
	public final static int REQUEST_CONNECT_DEVICE = 1001;
	/**
	 * Request codes that onActivityResult switches on, so each one must stay distinct.
	 */
	public final static int REQUEST_ENABLE_BT = 1002;
	public final static int REQUEST_BT_DISCOVERABLE = 1003;
	public final static int REQUEST_CREATE_GAME = 1004;
	// Intent extras
	public final static String EXTRA_GAME_THEME = "game_theme";
	/**
	 * Extra keys that onActivityResult reads from the result intent of the device-connect and
	 * create-game requests.
	 */
	public final static String EXTRA_GAME_DIFFICULTY = "game_difficulty";

	// Android.os.builds
	public final static int ANDROID_BUILD_GINGERBREAD = 9;
	
	
	// Screen Orientation
	public final static int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	
	// The seven views
	public final static int VIEW_MAIN_MENU = 900;
	/**
	 * View ids that setShowingView switches on; MemoryDuel also stores one as the current screen.
	 */
	public final static int VIEW_SINGLE_GAME = 901;
	public final static int VIEW_MULTI_GAME = 902;
	public final static int VIEW_SCORES = 903;
	public final static int VIEW_SINGLE_STARTER = 904;
	public final static int VIEW_MULTI_STARTER = 905;
	public final static int VIEW_PRIZES = 906;
	
	// Skins
	public final static int SKIN_AQUA_STENSIL = 200;
	/**
	 * Skin ids that getSkinTypeface maps to font assets; an id outside 200..206 gets a null
	 * typeface.
	 */
	public final static int SKIN_MUSICAL_INSTRUMENTS = 201;
	public final static int SKIN_HIEROGLYPHS = 202;
	public final static int SKIN_CIRCLES = 203;
	public final static int SKIN_FOOD = 204;
	public final static int SKIN_FLOWERS =205;
	public final static int SKIN_SMILEY_FACES = 206;
	
	// Difficulties
	public final static int DIFFICULTY_DEFAULT = 500;
	/**
	 * DIFFICULTY_DEFAULT and DIFFICULTY_NORMAL are both 500, so one switch cannot use both as case
	 * labels.
	 */
	public final static int DIFFICULTY_NORMAL = 500;
	public final static int DIFFICULTY_CHALLENGING = 501;
	public final static int DIFFICULTY_IMPOSSIBLE = 502;
	
	// Sizes
	public final static int SIZE_EASY = 12; 
	public final static int SIZE_MEDIUM = 16;
	public final static int SIZE_HARD = 20;
	
	// Chronometer text
	public final static String CHRONOMETER_ZERO_TEXT = "00";
	/**
	 * "60" matches TIME_LIMIT of 60 * 1000 = 60000 ms shown as whole seconds.
	 */
	public final static String CHRONOMETER_DEFAULT_TEXT = "60";

	// Timing
	public final static int TIME_BETWEEN_MATCHES_NO_BONUS = 1000; //millis
	public final static long TIME_OPEN_TILES = 4000; //millis
	public final static long TIME_OPEN_TILES_DIMINISHING = 125; //millis
	public final static long TIME_LIMIT = 60 * 1000;
	public final static long TIME_LIMIT_DIMINISHING_NORMAL = 2 * 1000;
	/**
	 * The factors are doubles, so the cast is needed: 1.75 * 1000 becomes 1750 ms and 1.5 * 1000
	 * becomes 1500 ms, against 2000 ms for normal.
	 */
	public final static long TIME_LIMIT_DIMINISHING_CHALLENGING = (long) (1.75 * 1000);
	public final static long TIME_LIMIT_DIMINISHING_IMPOSSIBLE = (long) (1.5 * 1000);

	// Possible cases in onTileClick
	public final static int CASE_LEVEL_BONUS = 0;
	public final static int CASE_SINGLE_MATCH = 1;
    //Score
	public final static int SCORE_SINGLE_MATCH = 200;
	public final static int SCORE_LEVEL_BONUS = 1000;
	public final static int SCORE_ERROR_PENALTY = 20;

	// Prize Numbers
	public final static int PRIZE_FIRST_FONT_UNLOCK = 4;
	public final static int PRIZE_SECOND_FONT_UNLOCK = 5;
	public final static int PRIZE_THIRD_FONT_UNLOCK = 6;
	public final static int PRIZE_FOURTH_FONT_UNLOCK = 7;
	public final static int PRIZE_LAST_FONT_UNLOCK = 8;
	
	public final static int PRIZE_FINISH_TEN_GAMES = 1; // Finish 10 games
	public final static int PRIZE_FINISH_HUNDRED_GAMES = 2; // Finish 100 games
	public final static int PRIZE_FINISH_THOUSAND_GAMES = 3; // Finish 1 000 games
	public final static int PRIZE_FINISH_TEN_MULTIGAMES = 16; // Finish 10 multi games
	public final static int PRIZE_FINISH_HUNDRED_MULTIGAMES = 17; // Finish 100 multi games
	public final static int PRIZE_FINISH_THOUSAND_MULTIGAMES = 18; // Finish 1 000 multi games
	
	public final static int PRIZE_HUNDRED_MULTIWINS = 19; // 100 multiplayer
	public final static int PRIZE_FIVE_HUNDRED_MULTIWINS = 20; // 500 multiplayer
	
	public final static int PRIZE_HUNDRED_THOUSAND_SCORE = 22; // Score 100 000
	public final static int PRIZE_FIVE_HUNDRED_THOUSAND_SCORE = 23; // Score 500 000
	public final static int PRIZE_MILLION_SCORE = 24; // Score 1 000 000
	public final static int PRIZE_TEN_MILLION_SCORE = 25; // Score 10 000 000
	
	public final static int PRIZE_TEN_LEVEL_NORMAL = 26;
	public final static int PRIZE_TWENTY_LEVEL_NORMAL = 27;
	public final static int PRIZE_THIRTY_LEVEL_NORMAL = 28;
	
	public final static int PRIZE_TEN_LEVEL_CHALLENGING = 29;
	public final static int PRIZE_TWENTY_LEVEL_CHALLENGING = 30;
	public final static int PRIZE_THIRTY_LEVEL_CHALLENGING = 31;
	
	public final static int PRIZE_TEN_LEVEL_IMPOSSIBLE = 32;
	public final static int PRIZE_TWENTY_LEVEL_IMPOSSIBLE = 33;
	public final static int PRIZE_THIRTY_LEVEL_IMPOSSIBLE = 34;
	
	public final static int PRIZE_MARINE = 9; // Marine
	public final static int PRIZE_MUSICIAN = 10; // Musician
	public final static int PRIZE_ARCHEOLOGIST = 11; // Archeologist
	public final static int PRIZE_ARTIST = 12; // Artist
	public final static int PRIZE_COOK = 13; // Cook
	public final static int PRIZE_FLORIST = 14; // Florist
	public final static int PRIZE_SOCIAL = 15; // Social
	
	public final static int PRIZE_UNLOCK_IMPOSSIBLE = 21;
	
	/**
	 * Prize ids below use every value from 1 to 34 exactly once, so this count also equals the
	 * highest prize id.
	 */
	public final static int PRIZES_NUMBER = 34;
}
