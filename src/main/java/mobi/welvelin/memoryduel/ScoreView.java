/*
 * Shows three score tables in a ViewFlipper: local scores read from LocalDBActions, and a global
 * ranking around a chosen player plus a global top list, both requested through GlobalDBActions.
 * Clicking a label flips the flipper and starts a fill. A global or top request first puts a
 * spinner in its table and sets a static waiting flag. The answer comes back through
 * onServerResponse, which hands it to fillGlobalTable, fillTopScoresTable or showError, and these
 * reset the flag. The static tableShowing field records the table in front, and the flip direction
 * depends on it.
 */
package mobi.welvelin.memoryduel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.welvelin.memoryduel.highscores.GlobalDBActions;
import mobi.welvelin.memoryduel.highscores.LocalDBActions;
import mobi.welvelin.memoryduel.highscores.ScoreDBEntry;
import mobi.welvelin.memoryduel.utils.SoundManager;

/**
 * Lint's constructor warning is suppressed because the only constructor takes a MemoryDuel rather
 * than the standard Context and AttributeSet pair.
 */
@SuppressLint("ViewConstructor")
public class ScoreView extends FrameLayout implements View.OnClickListener,
		GlobalDBActions.OnRankingResponseListener {
	private MemoryDuel parentActivity;

	/**
	 * Error codes that showError(int, int) turns into string resources; they are separate from the
	 * table identifiers below.
	 */
	private static final int ERROR_CONNECTION = 700;
	private static final int ERROR_PARSING = 701;
	private static final int ERROR_NO_LOCAL = 702;

	// Global Variables
	protected LocalDBActions dbLocal;
	protected GlobalDBActions dbGlobal;
	/**
	 * Table identifiers, used both as the value of tableShowing and as the table argument of
	 * setProgressBar and showError.
	 */
	protected static final int LOCAL = 0;
	protected static final int GLOBAL = 1;
	protected static final int TOP_SCORES = 2;

	// Boolean Variables to check if database queries are still running
	protected static boolean waitingForGlobal = false;
	/**
	 * Both flags are static, so they are shared by every ScoreView; a request left pending by an
	 * earlier view still blocks a new request in onClick until some answer clears it.
	 */
	protected static boolean waitingForTopScores = false;
	/**
	 * Static as well, so makeItems resets it to LOCAL; onClick picks showNext or showPrevious from
	 * it, so it must always match the flipper's displayed child.
	 */
	protected static int tableShowing;
	
	private RelativeLayout mainLayout;

	private TextView title, playerName, playerNameLabel, localLabel,
			globalLabel, topLabel;
	private LinearLayout globalNameLayout;
	private ViewFlipper tableFlipper;
	private TableLayout localTable, globalTable, topTable;
	private ScrollView scrollView;
	private ImageButton deleteButton;

	/**
	 * The layout is inflated without a parent and then added as the only child, so findViewById in
	 * makeItems can reach its views only after addView has run.
	 */
	public ScoreView(MemoryDuel parentActivity) {
		super(parentActivity);
		this.parentActivity = parentActivity;
		mainLayout = (RelativeLayout) 
				LayoutInflater.from(parentActivity).inflate(R.layout.view_scores, null, false);
		
		this.addView(mainLayout);
		makeItems();
	}

	protected MemoryDuel getParentActivity() {
		return parentActivity;
	}

	private void makeItems() {
		ScoreView.tableShowing = LOCAL;
		dbLocal = new LocalDBActions(getParentActivity());
		dbGlobal = new GlobalDBActions(getParentActivity());
		// Registering the listener before any request means an answer can never arrive with no
		// receiver.
		dbGlobal.setOnRankingResponseListener(this);

		// Set Title
		title = (TextView) findViewById(R.id.scores_Title);
		title.setTypeface(getParentActivity().getGameTextFont());

		// Set Labels
		localLabel = (TextView) findViewById(R.id.scores_localLabel);
		localLabel.setOnClickListener(this);
		localLabel.setTypeface(getParentActivity().getGameTextFont());
		// The local label starts out selected to match tableShowing being LOCAL.
		localLabel.setTextColor(getResources().getColor(
				R.color.scores_label_selected));

		globalLabel = (TextView) findViewById(R.id.scores_globalLabel);
		globalLabel.setOnClickListener(this);
		globalLabel.setTypeface(getParentActivity().getGameTextFont());
		topLabel = (TextView) findViewById(R.id.scores_topLabel);
		topLabel.setOnClickListener(this);
		topLabel.setTypeface(getParentActivity().getGameTextFont());

		playerNameLabel = (TextView) findViewById(R.id.scores_playerNameLabel);
		playerNameLabel.setTypeface(getParentActivity().getGameTextFont());
		// The label and the name text share one listener, so tapping either opens the same player
		// chooser.
		playerNameLabel.setOnClickListener(getNameSelectLsnr());
		playerName = (TextView) findViewById(R.id.scores_playerName);
		playerName.setTypeface(getParentActivity().getGameTextFont());
		playerName.setOnClickListener(getNameSelectLsnr());

		// Set Scoretable Flipper
		tableFlipper = (ViewFlipper) findViewById(R.id.scores_tableSwitcher);
		scrollView = (ScrollView) findViewById(R.id.scores_tablesScrollView);
		globalNameLayout = (LinearLayout) findViewById(R.id.scores_globalTable_nameLayout);
		localTable = (TableLayout) findViewById(R.id.scores_localTable);
		globalTable = (TableLayout) findViewById(R.id.scores_globalTable);
		topTable = (TableLayout) findViewById(R.id.scores_topTable);

		deleteButton = (ImageButton) findViewById(R.id.scores_deleteButton);
		deleteButton.setOnClickListener(getDeleteButtonLsnr());

		// Initially Filling Local Table

		ScoreView.tableShowing = LOCAL;
		fillLocalTable();

	}

	@Override
	protected void onAttachedToWindow() {
		// performClick runs onClick with tableShowing already LOCAL, so nothing flips; it only
		// scrolls to the top and reloads the local table each time the view is attached.
		SoundManager.getInstance().setMusicForView(SoundManager.VIEW_MENU);
		super.onAttachedToWindow();
		localLabel.performClick();
	}

	private View.OnClickListener nameSelectLsnr;

	/**
	 * Builds the listener once and reuses it. Each click reads the player names from the local
	 * database, shows them in a dialog, and the chosen name starts a new global ranking request.
	 */
	private View.OnClickListener getNameSelectLsnr() {
		if (nameSelectLsnr == null) {
			nameSelectLsnr = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String[] items = dbLocal.getAllPlayers();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getContext());
					builder.setTitle(R.string.scores_playerNameDialogTitle);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// requestFillGlobal reads the name back from this TextView, so the
							// text has to be set before it is called.
							playerName.setText(items[item]);
							requestFillGlobal();
						}
					});
					builder.show();
				}
			};
		}
		return nameSelectLsnr;
	}

	private View.OnClickListener deleteButtonLsnr;

	/**
	 * Builds the listener once and reuses it. The dialog's yes button drops the local score table
	 * and refills it, which then shows the empty-table text; the no button only closes the dialog.
	 */
	private View.OnClickListener getDeleteButtonLsnr() {
		if (deleteButtonLsnr == null) {
			deleteButtonLsnr = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Resources res = getParentActivity().getResources();
					AlertDialog alertDialog = new AlertDialog.Builder(
							getParentActivity()).create();
					alertDialog.setMessage(res
							.getString(R.string.alert_clearScores));
					alertDialog.setButton(
							res.getString(R.string.alert_buttonYes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dbLocal.dropTable(LocalDBActions
											.getTableName());
									fillLocalTable();
								}
							});
					alertDialog.setButton2(
							res.getString(R.string.alert_buttonNo),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alertDialog.show();
				}
			};
		}
		return deleteButtonLsnr;
	}

	private String getSelectedName() {
		return playerName.getText().toString();
	}

	// ================= fillTable-Methods ===========================

	protected void requestFillTopScore() {
		// Asks for ten entries; the answer arrives later in onServerResponse with TYPE_TOP_SCORES.
		setProgressBar(TOP_SCORES);
		dbGlobal.getTopScores(10);
	}

	protected void requestFillGlobal() {
		// With no player name there is no request, and the empty-global-table text is shown
		// instead.
		if ((getSelectedName() == null) || getSelectedName().equals("")) {
			showError(ScoreView.GLOBAL, ScoreView.ERROR_NO_LOCAL);
		} else {
			setProgressBar(GLOBAL);
			// Sends the player's best local score as a string, the name, and a count of 5; the
			// answer arrives later in onServerResponse with TYPE_RANK_PLUS_NEIGHBORS.
			dbGlobal.getGlobalScores(
					String.valueOf(dbLocal.getBestScore(getSelectedName())),
					getSelectedName(), 5);
		}
	}

	/**
	 * Replaces the target table's contents with an indeterminate spinner and marks that table as
	 * waiting; LOCAL matches neither branch, so it leaves everything unchanged.
	 */
	private void setProgressBar(int table) {
		ProgressBar progrBar = new ProgressBar(this.getContext());
		progrBar.setIndeterminate(true);
		if (table == TOP_SCORES) {
			waitingForTopScores = true;
			topTable.removeAllViews();
			topTable.addView(progrBar);
		} else if (table == GLOBAL) {
			waitingForGlobal = true;
			globalTable.removeAllViews();
			globalTable.addView(progrBar);
		}
	}

	private void fillTopScoresTable(ArrayList<HashMap<String, String>> results) {
		topTable.removeAllViews();
		// A null answer shows the empty text, while an empty list leaves the table blank.
		if (results != null) {
			for (HashMap<String, String> i : results) {
				topTable.addView(getRow(TOP_SCORES, i, false));
			}
			waitingForTopScores = false;
		} else {
			waitingForTopScores = false;

			TextView tableEntry = new TextView(getContext());
			tableEntry.setText(getResources().getString(
					R.string.scores_emptyGlobalTable));
			tableEntry.setTypeface(getParentActivity().getGameTextFont());
			tableEntry.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
					R.dimen.scoreView_scores_textSize));
			tableEntry.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			tableEntry
					.setTextColor(getResources().getColor(R.color.scores_color));
			topTable.addView(tableEntry);
		}
	}

	/**
	 * Element 0 of results is a header holding "userPosition" and "numberOfResults". Ranking rows
	 * follow at indices 1..n. Rows are added only when the header count equals the number of rows;
	 * otherwise, as with a non-numeric header, the parsing error is shown.
	 */
	private void fillGlobalTable(ArrayList<HashMap<String, String>> results) {
		globalTable.removeAllViews();
		try {
			if (results != null) {

				HashMap<String, String> serverResult = null;
				// Integer.parseInt throws NumberFormatException when a header key is missing or
				// not numeric, and the catch below turns that into the parsing error.
				final int position = Integer.parseInt(results.get(0).get(
						GlobalDBActions.USER_POSITION));
				int numberOfResults = Integer.parseInt(results.get(0).get(
						GlobalDBActions.NUMBER_OF_RESULTS));

				// Example: a header count of 5 with six list entries gives rows 1 to 5; a count of
				// 4 with six entries shows the parsing error instead.
				if (numberOfResults == results.size() - 1) {
					for (int i = 1; i < results.size(); i++) {
						// position is the list index of the player's own row, and that row is
						// drawn in the highlight colour.
						if (i == position) {
							serverResult = results.get(i);
							globalTable.addView(getRow(GLOBAL,
									serverResult, true));
							// The server row is kept only when its score beats the best local
							// score for that name; otherwise it is cleared, so nothing is stored.
							if (Long.valueOf(serverResult.get(GlobalDBActions.SCORE)) > dbLocal
									.getBestScore(serverResult.get(GlobalDBActions.NAME))) {
								// Setting information about player in local DB
							} else {
								serverResult = null;
							}
						} else {
							globalTable.addView(getRow(GLOBAL, results.get(i),
									false));
						}
					}
					waitingForGlobal = false;
					// The local insert happens after the loop, once every row is in the table.
					if (serverResult != null) { // Result really is a best score
						dbLocal.addScore(new ScoreDBEntry(null,
								serverResult.get(GlobalDBActions.NAME), Long
										.valueOf(serverResult.get(GlobalDBActions.SCORE))));
					} // else Do nothing. Information about player already in db
				} else {
					showError(GLOBAL, ERROR_PARSING);
				}

				// Posting delays the scroll until after layout, when the heights are known.
				// Example: a table 500 px high with 5 rows gives 100 px per row; position 4
				// scrolls to 200 plus the height of the name header. Position 1 is skipped because
				// it would give a negative offset.
				scrollView.post(new Runnable() {
					public void run() {
						if (position != 1 && globalTable.getChildCount() != 0) {
							int tableRowHeight = globalTable.getHeight()
									/ globalTable.getChildCount();
							int pos = ((position - 2) * tableRowHeight)
									+ globalNameLayout.getHeight();
							scrollView.scrollTo(0, pos);
						}
					}
				});
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// Long.valueOf in getRow throws the same exception for a non-numeric score, so a bad
			// score also ends up here.
			showError(GLOBAL, ERROR_PARSING);
		}

	}

	/**
	 * Rebuilds the local table from scratch, numbering the rows from 1 in the order the array is
	 * returned. A null or empty array shows the empty-table text instead.
	 */
	protected void fillLocalTable() {

		localTable.removeAllViews();
		ScoreDBEntry localscores[] = dbLocal.getAllLocalScores();

		if ((localscores != null) && (localscores.length != 0)) {
			for (int i = 0; i < localscores.length; i++) {
				localTable.addView(getRow(i + 1, localscores[i]));
			}
		} else {
			Log.i("ShowScores.fillLocalTable",
					"No elements returned from local DB. Showing default Text");
			if (localTable.getChildCount() == 0) {

				TextView tableEntry = new TextView(
						this.getContext());
				tableEntry.setText(getResources().getString(
						R.string.scores_emptyLocalTable));
				tableEntry.setTypeface(getParentActivity().getGameTextFont());
				tableEntry.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.scoreView_scores_textSize));
				tableEntry.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				tableEntry.setTextColor(getResources().getColor(
						R.color.scores_color));
				localTable.addView(tableEntry);
			}
		}
	}

	/**
	 * Builds a row from a server map, with one column per map entry: column 0 is the rank with
	 * ".\t", column 1 the name with " \t", column 2 the score. A non-numeric score throws
	 * NumberFormatException out of this method. The indicate flag picks the highlight colour for
	 * the player's own row.
	 */
	private TableRow getRow(int table, HashMap<String, String> map,
			boolean indicate) {

		TableRow row = new TableRow(this.getContext());
		for (int j = 0; j < map.size(); j++) {

			TextView tableEntry = new TextView(this.getContext());

			switch (j) {
			case 0:
				tableEntry.setText(map.get(GlobalDBActions.RANK) + ".\t");

				break;

			case 1:
				tableEntry.setText(map.get(GlobalDBActions.NAME) + " \t");

				break;

			case 2:
				// The score is formatted with the default locale's grouping, for example 12345
				// becomes "12,345" in an English locale.
				String score = NumberFormat.getInstance().format(
						Long.valueOf(map.get(GlobalDBActions.SCORE)));
				tableEntry.setText(score);
				break;

			default:
				showError(table, ERROR_PARSING);
				break;

			}
			tableEntry.setTypeface(getParentActivity().getGameTextFont());
			tableEntry.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
					R.dimen.scoreView_scores_textSize));
			tableEntry.setGravity(Gravity.LEFT);
			if (indicate) {
				tableEntry.setTextColor(getResources().getColor(
						R.color.scores__indicated_color));
			} else {
				tableEntry.setTextColor(getResources().getColor(
						R.color.scores_color));
			}
			row.addView(tableEntry);
		}
		return row;
	}

	/**
	 * Builds a local-table row with exactly three columns, using lineNumber as the rank and the
	 * same separators and number formatting as the map version.
	 */
	private TableRow getRow(int lineNumber, ScoreDBEntry entry) {

		TableRow row = new TableRow(this.getContext());
		for (int j = 0; j < 3; j++) {
			TextView tableEntry = new TextView(this.getContext());

			switch (j) {
			case 0:
				tableEntry.setText(lineNumber + ".\t");
				break;

			case 1:
				tableEntry.setText(entry.getName() + " \t");
				break;

			case 2:
				String score = NumberFormat.getInstance().format(
						entry.getScore());
				tableEntry.setText(score);
				break;

			default:
				showError(TOP_SCORES, ERROR_PARSING);
				break;
			}

			tableEntry.setTypeface(getParentActivity().getGameTextFont());
			tableEntry.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
					R.dimen.scoreView_scores_textSize));
			tableEntry.setGravity(Gravity.LEFT);
			tableEntry.setTextColor(getResources().getColor(
					R.color.scores_color));
			row.addView(tableEntry);
		}
		return row;
	}

	/**
	 * Replaces the whole target table with one centred message and clears that table's waiting
	 * flag. An unknown error code leaves the text empty, and LOCAL matches neither branch, so
	 * nothing is shown.
	 */
	private void showError(int table, int error) {
		TextView tableEntry = new TextView(
				this.getContext());

		tableEntry.setTypeface(getParentActivity().getGameTextFont());
		tableEntry.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
				R.dimen.scoreView_scores_textSize));
		tableEntry.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		tableEntry.setTextColor(getResources().getColor(R.color.scores_color));

		switch (error) {
		case ERROR_CONNECTION:
			tableEntry.setText(getResources().getString(
					R.string.scores_connectionError));
			break;

		case ERROR_PARSING:
			tableEntry.setText(getResources().getString(
					R.string.scores_noSuitableResponseError));
			break;

		case ERROR_NO_LOCAL:
			tableEntry.setText(getResources().getString(
					R.string.scores_emptyGlobalTable));
			break;
		default:
			break;
		}

		if (table == TOP_SCORES) {
			topTable.removeAllViews();
			topTable.addView(tableEntry);
			waitingForTopScores = false;
		} else if (table == GLOBAL) {
			globalTable.removeAllViews();
			globalTable.addView(tableEntry);
			waitingForGlobal = false;
		}

	}

	/**
	 * Same as the code-based version, but shows the text the server sent instead of a string
	 * resource.
	 */
	private void showError(int table, String errorMessage) {
		TextView tableEntry = new TextView(this.getContext());

		tableEntry.setTypeface(getParentActivity().getGameTextFont());
		tableEntry.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
				R.dimen.scoreView_scores_textSize));
		tableEntry.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		tableEntry.setTextColor(getResources().getColor(R.color.scores_color));
		tableEntry.setText(errorMessage);

		if (table == TOP_SCORES) {
			topTable.removeAllViews();
			topTable.addView(tableEntry);
			waitingForTopScores = false;

		} else if (table == GLOBAL) {
			globalTable.removeAllViews();
			globalTable.addView(tableEntry);
			waitingForGlobal = false;
		}

	}

	// ================= Listener ===========================

	@Override
	public void onClick(View v) {
		// The flip directions assume the flipper's children are ordered local, global, top, with
		// wrap-around: from top, showNext reaches local, and from local, showPrevious reaches top.
		if (v.equals(localLabel)) {
			if (ScoreView.tableShowing == GLOBAL) {
				globalLabel.setTextColor(Color.WHITE);
				tableFlipper.showPrevious();
			} else if (ScoreView.tableShowing == TOP_SCORES) {
				topLabel.setTextColor(Color.WHITE);
				tableFlipper.showNext();
			}
			scrollView.scrollTo(0, 0);
			localLabel.setTextColor(getResources().getColor(
					R.color.scores_label_selected));
			ScoreView.tableShowing = LOCAL;
			fillLocalTable();

		} else if (v.equals(globalLabel)) {
			if (ScoreView.tableShowing == LOCAL) {
				localLabel.setTextColor(Color.WHITE);
				tableFlipper.showNext();
			} else if (ScoreView.tableShowing == TOP_SCORES) {
				topLabel.setTextColor(Color.WHITE);
				tableFlipper.showPrevious();
			}
			globalLabel.setTextColor(getResources().getColor(
					R.color.scores_label_selected));
			ScoreView.tableShowing = GLOBAL;
			// While a global request is pending, a second click only flips the view. Otherwise the
			// name is reset to the best-scoring local player before each new request.
			if (!waitingForGlobal) {
				playerName.setText(dbLocal.getBestScorePlayer());
				requestFillGlobal();
			}

		} else if (v.equals(topLabel)) {
			if (ScoreView.tableShowing == LOCAL) {
				localLabel.setTextColor(Color.WHITE);
				tableFlipper.showPrevious();
			} else if (ScoreView.tableShowing == GLOBAL) {
				globalLabel.setTextColor(Color.WHITE);
				tableFlipper.showNext();
			}
			scrollView.scrollTo(0, 0);
			topLabel.setTextColor(getResources().getColor(
					R.color.scores_label_selected));
			ScoreView.tableShowing = TOP_SCORES;
			// As with the global tab, no new top-scores request is sent while one is still
			// pending.
			if (!waitingForTopScores) {
				requestFillTopScore();
			}
		}
	}

	/**
	 * Sends list answers to the matching table by request type: success fills it, and a connection
	 * or parsing failure shows the error. Any other result code changes nothing, so a waiting flag
	 * stays set.
	 */
	@Override
	public void onServerResponse(int type, int result,
			ArrayList<HashMap<String, String>> response) {
		switch (result) {
		case GlobalDBActions.RESP_SUCCESS:
			if (type == GlobalDBActions.TYPE_RANK_PLUS_NEIGHBORS) {
				fillGlobalTable(response);
			} else if (type == GlobalDBActions.TYPE_TOP_SCORES) {
				fillTopScoresTable(response);
			}
			break;

		case GlobalDBActions.RESP_CONNECTION_ERROR:
			if (type == GlobalDBActions.TYPE_RANK_PLUS_NEIGHBORS) {
				showError(GLOBAL, ERROR_CONNECTION);
			} else if (type == GlobalDBActions.TYPE_TOP_SCORES) {
				showError(TOP_SCORES, ERROR_CONNECTION);
			}
			break;

		case GlobalDBActions.RESP_PARSING_ERROR:
			if (type == GlobalDBActions.TYPE_RANK_PLUS_NEIGHBORS) {
				showError(GLOBAL, ERROR_PARSING);
			} else if (type == GlobalDBActions.TYPE_TOP_SCORES) {
				showError(TOP_SCORES, ERROR_PARSING);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onServerResponse(int type, int result,
			String response) {
		// Only a server message is handled here. Other codes are ignored.
		switch (result) {
		case GlobalDBActions.RESP_CUSTOM: // error message sent by the server
			if (type == GlobalDBActions.TYPE_RANK_PLUS_NEIGHBORS) {
				showError(GLOBAL, response);
			} else if (type == GlobalDBActions.TYPE_TOP_SCORES) {
				showError(TOP_SCORES, response);
			}
			break;
		default:
			break;
		}
	}
}
