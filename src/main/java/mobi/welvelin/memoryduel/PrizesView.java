/*
 * Shows the player's prizes as a grid of tiles inside a frame, and shows a description for the
 * tile the player taps. The constructor inflates the layout and keeps the activity and the unlock
 * manager. Each time the view is attached, menu music is set and init looks up the child views and
 * builds a fresh tile list from the unlock string, one character per prize. A tap clears every
 * tile's state, marks the tapped tile selected, tells the adapter to redraw, and then picks the
 * description text by tile position. Detaching hides the description so the next visit opens
 * without one.
 */
package mobi.welvelin.memoryduel;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.welvelin.memoryduel.utils.ImageAdapter;
import mobi.welvelin.memoryduel.utils.SoundManager;
import mobi.welvelin.memoryduel.utils.UnlockManager;

/**
 * The one constructor takes the activity rather than the standard view constructor signatures, so
 * lint's constructor warning is suppressed.
 */
@SuppressLint("ViewConstructor")
public class PrizesView extends FrameLayout {
	private RelativeLayout mainLayout; 
	private MemoryDuel parentActivity; 
	private TextView prizesLabel;
	private TextView prizeDescription;
	private GridView gridview; 
	private ImageAdapter imageAdapter; 
	private AdapterView.OnItemClickListener gridViewLsnr; 
	private UnlockManager unlockManager; 
	/**
	 * Tiles currently shown; getGridObjects replaces this list on every call, and init hands that
	 * same list to the adapter, so selectGridObject changes state on the tiles the adapter was
	 * given.
	 */
	ArrayList<GridObject> objects;
	/**
	 * Title string ids indexed by prize number from zero; entry i pairs with prizeImages[i] and
	 * with character i of the unlock string, so both arrays must keep the same order and length
	 * (34 each), and an unlock string longer than 34 characters would index past their end.
	 */
	private int[] objectsTitles = {
			// single player 
			R.string.prize_singleTenGamesName,
			R.string.prize_singleHundredGamesName, 
			 R.string.prize_singleThousantGamesName,
			 //font
			 R.string.prize_fontHieroglypsName,
			 R.string.prize_fontCirclesName,
			 R.string.prize_fontFoodName,
			 R.string.prize_fontFlowersName,
			 R.string.prize_fontSmiliesName,
			 
			 //Honors
			 R.string.prize_titleMarineName,
			 R.string.prize_titleMusicianName,
			 R.string.prize_titleArchaeologistName,
			 R.string.prize_titleEuclidName,
			 R.string.prize_titleGourmetName,
			 R.string.prize_titleFloristName,
			 R.string.prize_titleHappyFaceName,
			 //multi player
			 R.string.prize_multiTenGamesName,
			 R.string.prize_multiHundredGamesName,
			 R.string.prize_multiThousantGamesName, 
			 R.string.prize_multiHundredWinsName,
			 R.string.prize_multiFiveHundredWinsName, 
			 //impossible mode
			 R.string.prize_impossibleName, 
			 
			 // scores
			 R.string.prize_scoreHundredThousantName,
			 R.string.prize_scoreFiveHundredThousantName,
			 R.string.prize_scoreMillionName,
			 R.string.prize_scoreTenMillionName,
			 // Ranks
			 R.string.prize_tenLevelsNormalName,
			 R.string.prize_twentyLevelsNormalName,
			 R.string.prize_thirtyLevelsNormalName,
			 R.string.prize_tenLevelsChallengingName,
			 R.string.prize_twentyLevelsChallengingName,
			 R.string.prize_thirtyLevelsChallengingName,
			 R.string.prize_tenLevelsImpossibleName,
			 R.string.prize_twentyLevelsImpossibleName,
			 R.string.prize_thirtyLevelsImpossibleName
	};
	
	/**
	 * Prize artwork, parallel to objectsTitles; several drawables repeat across groups, so an
	 * image alone does not identify a prize.
	 */
	private int[] prizeImages = {
			 //single honors
			 R.drawable.single_player,
			 R.drawable.single_player,
			 R.drawable.single_player,
			 // fonts
			 R.drawable.eye,
			 R.drawable.circle,
			 R.drawable.toast, 
			 R.drawable.flower,
			 R.drawable.alien,
			 // titles images
			 R.drawable.fish,
			 R.drawable.oud,
			 R.drawable.eye,
			 R.drawable.circle,
			 R.drawable.toast, 
			 R.drawable.flower,
			 R.drawable.alien,
			 //multi player honors
			 R.drawable.multi_player,
			 R.drawable.multi_player,
			 R.drawable.multi_player,
			 R.drawable.multi_player_star,
			 R.drawable.multi_player_star, 
			 //impossible mode
			 R.drawable.star_large,
			 // score honors
			 R.drawable.star_small,
			 R.drawable.star_medium,
			 R.drawable.star_big,
			 R.drawable.star_large,
			 //ranks
			 R.drawable.corporal,
			 R.drawable.sergeant,
			 R.drawable.lieutenant,
			 R.drawable.captain, 
			 R.drawable.major,
			 R.drawable.colonel,
			 R.drawable.brigadier, 
			 R.drawable.general,
			 R.drawable.field_marshal
	};
	/**
	 * grid object class 
	 *
	 */
	public class GridObject {
		/**
		 * State values read through getState; a new tile starts at 0, which is STATE_NONE.
		 */
		public static final int STATE_NONE = 0;
		public static final int STATE_SELECTED = 1; 
		private String title, description;
		private int backgroundImageId, prizeImageId, state = 0;

		/**
		 * Description is left null and state stays STATE_NONE until set.
		 */
		public GridObject(String title, int backImageId, int prizeImageId) {
			this.title = title;
			this.backgroundImageId = backImageId;
			this.prizeImageId = prizeImageId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public int getBackImageId() {
			return backgroundImageId;
		}

		public void setBackImageId(int backImageId) {
			this.backgroundImageId = backImageId;
		}

		public int getPrizeImageId() {
			return prizeImageId;
		}

		public void setPrizeImageId(int prizeImageId) {
			this.prizeImageId = prizeImageId;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}

	/**
	 * 
	 * @param parentActivity
	 *            MemoryDuel
	 */
	public PrizesView(MemoryDuel parentActivity) {
		super(parentActivity);
		// Inflated with no parent and then added as a child of this frame on the next line; init's
		// findViewById calls reach the prize views through this child.
		this.mainLayout = (RelativeLayout) LayoutInflater.from(parentActivity).inflate(R.layout.view_prizes, null, false);
		this.addView(mainLayout);// add menu's main layout to this view.
		this.parentActivity = parentActivity;
		// Kept so getGridObjects can read the current unlock string on each attach.
		this.unlockManager = UnlockManager.getInstance(parentActivity);
	}

	/**
	 * Runs on every attach, so the tile list and adapter are rebuilt each time and prizes unlocked
	 * since the last visit show up; the click listener is reused because getGridViewListener
	 * caches it.
	 */
	private void init() {
		prizesLabel = (TextView) findViewById(R.id.prizes_title);
		prizesLabel.setTypeface(this.parentActivity.getGameTextFont());
		prizeDescription= (TextView) findViewById(R.id.prizes_description);
		imageAdapter = new ImageAdapter(parentActivity,  getGridObjects() );
		gridview = (GridView) findViewById(R.id.prizes_gridview);
		gridview.setAdapter(imageAdapter);
		gridview.setOnItemClickListener(getGridViewListener());
		// With the built-in highlight hidden, the tapped tile is marked through GridObject state
		// passed on to the adapter instead.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT)); //Remove off select effect

	}

	@Override
	protected void onAttachedToWindow() {
		SoundManager.getInstance().setMusicForView(SoundManager.VIEW_MENU);
		init();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Hides any description left from the last tap; the old text stays in the view but is
		// replaced on the next tap that matches a case.
		prizeDescription.setVisibility(View.INVISIBLE);
		super.onDetachedFromWindow();
	}
	
	/**
	 * Each call replaces the earlier text before making the label visible.
	 */
	private void showDesccription(String descriptionText){
		prizeDescription.setText(descriptionText);
		prizeDescription.setVisibility(View.VISIBLE);
	}
		
	/**
	 * Every tile is cleared before one is marked, so at most one tile is selected; tapping tile 4
	 * after tile 2 leaves only tile 4 in STATE_SELECTED.
	 */
	private void selectGridObject(int objectPosition) {
		for (int i = 0; i < objects.size(); i++) {
			objects.get(i).setState(GridObject.STATE_NONE);
		}
		objects.get(objectPosition).setState(GridObject.STATE_SELECTED);
		// Tells the adapter its data changed so the grid redraws with the new states.
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * @return grid objects
	 */
	public ArrayList<GridObject> getGridObjects() {
		// The field is replaced here, so a list built on an earlier call and held by an older
		// adapter is no longer touched by selectGridObject.
		objects = new ArrayList<PrizesView.GridObject>();
		// One character per prize, in objectsTitles order.
		char[] items = unlockManager.getPrizesUnlocked().toCharArray();
		// 't' marks an unlocked prize, 'f' a locked one
		for (int i = 0; i < items.length; i++) {
			// Unlocked prizes sit on the blank tile and locked ones on the closed tile; both show
			// title and prize image. For "tft" the first tile is blank, the second closed, the
			// third blank. Any other character adds no tile.
			if (items[i] == 't') {
				objects.add(new GridObject(getResources().getString(objectsTitles[i]), R.drawable.tile_blank,prizeImages[i]));
			} else if (items[i] == 'f') {
				objects.add(new GridObject(getResources().getString(objectsTitles[i]), R.drawable.tile_closed,prizeImages[i]));
			}
		}
		return objects;
	}

	/**
	 * Created once per view on first use and returned again on later attaches.
	 */
	private AdapterView.OnItemClickListener getGridViewListener() {
		if (gridViewLsnr == null) {
			gridViewLsnr = new AdapterView.OnItemClickListener() {
				// On menu chosen.
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Selection changes before the description, so a tap whose position matches no
					// case still moves the highlight while leaving the previous description.
					selectGridObject(position);					
					//Description
					switch (position+1) {
					// Grid positions start at 0 but are compared as position + 1, so the first
					// tile is matched as 1; the cases are listed in the same order as
					// objectsTitles.
					case Consts.PRIZE_FINISH_TEN_GAMES: //single player
						showDesccription(getResources().getString(R.string.prize_singleTenGamesDescription));
						break;
					case Consts.PRIZE_FINISH_HUNDRED_GAMES:
						showDesccription(getResources().getString(R.string.prize_singleHundredGamesDescription));
						break;
					case Consts.PRIZE_FINISH_THOUSAND_GAMES: 
						showDesccription(getResources().getString(R.string.prize_singleThousantGamesDescription));
						break;
					case Consts.PRIZE_FIRST_FONT_UNLOCK: //fonts
						showDesccription(getResources().getString(R.string.prize_fontHieroglypsDescription));
						break;
					case Consts.PRIZE_SECOND_FONT_UNLOCK:
						showDesccription(getResources().getString(R.string.prize_fontCirclesDescription));
						break;
					case Consts.PRIZE_THIRD_FONT_UNLOCK: 
						showDesccription(getResources().getString(R.string.prize_fontFoodDescription));
						break;
					case Consts.PRIZE_FOURTH_FONT_UNLOCK: 
						showDesccription(getResources().getString(R.string.prize_fontFlowersDescription));
						break;
					case Consts.PRIZE_LAST_FONT_UNLOCK:
						showDesccription(getResources().getString(R.string.prize_fontSmiliesDescription));
						break;
					case Consts.PRIZE_MARINE: //titles
						showDesccription(getResources().getString(R.string.prize_titleMarineDescription));
						break;
					case Consts.PRIZE_MUSICIAN:
						showDesccription(getResources().getString(R.string.prize_titleMusicianDescription));
						break;
					case Consts.PRIZE_ARCHEOLOGIST: 
						showDesccription(getResources().getString(R.string.prize_titleArchaeologistDescription));
						break;
					case Consts.PRIZE_ARTIST: 
						showDesccription(getResources().getString(R.string.prize_titleEuclidDescription));
						break;
					case Consts.PRIZE_COOK:
						showDesccription(getResources().getString(R.string.prize_titleGourmetDescription));
						break;
					case Consts.PRIZE_FLORIST: 
						showDesccription(getResources().getString(R.string.prize_titleFloristDescription));
						break;
					case Consts.PRIZE_SOCIAL: 
						showDesccription(getResources().getString(R.string.prize_titleHappyFaceDescription));
						break;
					case Consts.PRIZE_FINISH_TEN_MULTIGAMES: //multi player
						showDesccription(getResources().getString(R.string.prize_multiTenGamesDescription));
						break;
					case Consts.PRIZE_FINISH_HUNDRED_MULTIGAMES:
						showDesccription(getResources().getString(R.string.prize_multiHundredGamesDescription));
						break;
					case Consts.PRIZE_FINISH_THOUSAND_MULTIGAMES:
						showDesccription(getResources().getString(R.string.prize_multiThousantGamesDescription));
						break;
					case Consts.PRIZE_HUNDRED_MULTIWINS: 
						showDesccription(getResources().getString(R.string.prize_multiHundredWinssDescription));
						break;
					case Consts.PRIZE_FIVE_HUNDRED_MULTIWINS: 
						showDesccription(getResources().getString(R.string.prize_multiFiveHundredWinsDescription));
						break;
					case Consts.PRIZE_UNLOCK_IMPOSSIBLE:
						showDesccription(getResources().getString(R.string.prize_impossibleDescription));
						break;
					case Consts.PRIZE_HUNDRED_THOUSAND_SCORE: 
						showDesccription(getResources().getString(R.string.prize_scoreHundredThousantDescription));
						break;
					case Consts.PRIZE_FIVE_HUNDRED_THOUSAND_SCORE: 
						showDesccription(getResources().getString(R.string.prize_scoreFiveHundredThousantDescription));
						break;
					case Consts.PRIZE_MILLION_SCORE:
						showDesccription(getResources().getString(R.string.prize_scoreMillionDescription));
						break;
					case Consts.PRIZE_TEN_MILLION_SCORE: 
						showDesccription(getResources().getString(R.string.prize_scoreTenMillionDescription));
						break;
					case Consts.PRIZE_TEN_LEVEL_NORMAL: 
						showDesccription(getResources().getString(R.string.prize_tenLevelsNormalDescription));
						break;
					case Consts.PRIZE_TWENTY_LEVEL_NORMAL:
						showDesccription(getResources().getString(R.string.prize_twentyLevelsNormalDescription));
						break;	
					case Consts.PRIZE_THIRTY_LEVEL_NORMAL: 
						showDesccription(getResources().getString(R.string.prize_thirtyLevelsNormalDescription));
						break;
					case Consts.PRIZE_TEN_LEVEL_CHALLENGING: 
						showDesccription(getResources().getString(R.string.prize_tenLevelsChallengingDescription));
						break;
					case Consts.PRIZE_TWENTY_LEVEL_CHALLENGING:
						showDesccription(getResources().getString(R.string.prize_twentyLevelsChallengingDescription));
						break;
					case Consts.PRIZE_THIRTY_LEVEL_CHALLENGING: 
						showDesccription(getResources().getString(R.string.prize_thirtyLevelsChallengingDescription));
						break;
					case Consts.PRIZE_TEN_LEVEL_IMPOSSIBLE: 
						showDesccription(getResources().getString(R.string.prize_tenLevelsImpossibleDescription));
						break;
					case Consts.PRIZE_TWENTY_LEVEL_IMPOSSIBLE:
						showDesccription(getResources().getString(R.string.prize_twentyLevelsImpossibleDescription));
						break;	
					case Consts.PRIZE_THIRTY_LEVEL_IMPOSSIBLE: 
						showDesccription(getResources().getString(R.string.prize_thirtyLevelsImpossibleDescription));
						break;
						// Positions with no matching constant leave the description label as it
						// was.
						default : break;
					}				
				}
			};
		}
		// The same listener instance is set on each new grid built by init.
		return gridViewLsnr;
	}
}
