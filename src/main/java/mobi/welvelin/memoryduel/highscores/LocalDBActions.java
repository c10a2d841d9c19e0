/*
 * Keeps local high scores in a SQLite table of id, player name and score, and answers queries on
 * it. Each method opens the database through the shared DBHelper and runs one query, insert or
 * delete. It then closes the cursor and database before returning. addAndCheckScore joins
 * isBestScore, which reads getBestScore, with addScore, and it must check before inserting.
 * DBHelper creates the table and, when the version changes, drops and recreates it.
 */
package mobi.welvelin.memoryduel.highscores;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public class LocalDBActions {
	/**
	 * Static, so each new LocalDBActions replaces the helper used by every instance.
	 */
	private static DBHelper dbHelper;

	public static final String DB_NAME = "highscores.db";

	public static final int DB_VERSION = 3;

	public static final String TABLE_NAME = "scores_local";

	public static final String PKEY = "id";

	public static final String SCORE = "score";

	public static final String NAME = "player";

	private static final String[] NAME_SCORE_COLUMNS = { NAME, SCORE };

	private static final String[] NAME_COLUMNS = { NAME };

	private static final String TAG = "DBActions";

	public LocalDBActions(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * Returns a fixed array of length 10 in descending score order; slots past the row count stay
	 * null, e.g. 4 rows leave indexes 4–9 null. It returns null when the table is empty.
	 */
	protected ScoreDBEntry[] getTop10LocalScores() {
		ScoreDBEntry[] scoreTable = null;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor tempCursor = db.query(TABLE_NAME, NAME_SCORE_COLUMNS, null, null,
				null, null, SCORE + " DESC", "10");
		if (tempCursor.getCount() != 0) {

			scoreTable = new ScoreDBEntry[10];

			tempCursor.moveToFirst();
			for (int i = 0; i < scoreTable.length; i++) {
				if (tempCursor.isAfterLast()) {
					break;
				}
				ScoreDBEntry newEntry = new ScoreDBEntry();
				newEntry.setName(tempCursor.getString(tempCursor
						.getColumnIndex(NAME)));
				newEntry.setScore(tempCursor.getLong(tempCursor
						.getColumnIndex(SCORE)));
				scoreTable[i] = newEntry;
				tempCursor.moveToNext();
			}
		}
		tempCursor.close();
		db.close();

		return scoreTable;
	}

	/**
	 * The array is sized to the row count, so an empty table yields an empty array rather than
	 * null.
	 */
	public ScoreDBEntry[] getAllLocalScores() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor tempCursor = db.query(TABLE_NAME, NAME_SCORE_COLUMNS, null, null,
				null, null, SCORE + " DESC");
		ScoreDBEntry[] scoreTable = new ScoreDBEntry[tempCursor.getCount()];
		int i = 0;
		if (tempCursor.moveToFirst()) {
			do {
				scoreTable[i] = new ScoreDBEntry();
				scoreTable[i].setName(tempCursor.getString(tempCursor
						.getColumnIndex(NAME)));
				scoreTable[i].setScore(tempCursor.getLong(tempCursor
						.getColumnIndex(SCORE)));
				i++;
			} while (tempCursor.moveToNext());
		}
		tempCursor.close();
		db.close();
		return scoreTable;

	}

	/**
	 * Queries distinct player names, ordered by score descending. It returns null, not an empty
	 * array, when the table has no rows.
	 */
	public String[] getAllPlayers() {
		String[] players = null;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor tempCursor = db.query(true, TABLE_NAME, NAME_COLUMNS, null,
				null, null, null, SCORE + " DESC", null);

		if (tempCursor.getCount() != 0) {

			players = new String[tempCursor.getCount()];

			int i = 0;
			if (tempCursor.moveToFirst()) {
				do {
					players[i] = tempCursor.getString(tempCursor
							.getColumnIndex(NAME));
					i++;
				} while (tempCursor.moveToNext());
			}
		}
		tempCursor.close();
		db.close();

		return players;
	}

	/**
	 * Returns the name on the highest-scoring row, or null when the table is empty.
	 */
	public String getBestScorePlayer() {
		String name;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor tempCursor = db.query(TABLE_NAME, NAME_SCORE_COLUMNS, null, null,
				null, null, SCORE + " DESC", "1");
		db.query(true, TABLE_NAME, NAME_COLUMNS, null, null, null, null, null,
				null).close();
		if (tempCursor.getCount() == 0) {
			name = null;
		} else {

			if (tempCursor.moveToFirst()) {
				name = tempCursor.getString(tempCursor.getColumnIndex(NAME));
			} else {
				name = null;
			}
		}
		tempCursor.close();
		db.close();
		return name;
	}

	/**
	 * Deletes every row of the named table; the table itself stays in place.
	 */
	public void dropTable(String tableName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(tableName, null, null);
		db.close();
	}

	/**
	 * Deletes every row matching both name and score, so duplicate entries with the same pair go
	 * together.
	 */
	public void removeScore(ScoreDBEntry entry) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_NAME, NAME + "=? AND " + SCORE + "=?", new String[] {
				entry.getName(), String.valueOf(entry.getScore()) });
		db.close();
	}

	/**
	 * Procesa el score que llega por parametros y en base a eso devuelve el
	 * estado del score en el archivo local
	 * 
	 * @param score
	 *            el score a chequear
	 * @return un valor negativo si hubo error -1 si hubo error en la db)
	 *         (numero entero del resultado)
	 * 
	 */
	public int addAndCheckScore(ScoreDBEntry score) {
		int result;
		// Must run before the insert: afterwards the stored best would equal this score and the
		// strict ">" would report false. The result is 1 for a new personal best, 0 for stored but
		// not best, and -1 when the insert fails (including a score of 0).
		boolean best = isBestScore(score.getScore(), score.getName());
		System.out.println(best);
		boolean successfulAdd = addScore(score);
		if (successfulAdd) {
			Log.i(TAG, "successful add to local DB");
			if (best) {
				result = 1;
			} else {
				result = 0;
			}
		} else {
			result = -1;
		}
		return result;

	}

	public boolean addScore(ScoreDBEntry score) {
		boolean added = false;
		// A score of 0 is never stored, and the method then returns false.
		if (score.getScore() != 0) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(LocalDBActions.NAME, score.getName());
			values.put(LocalDBActions.SCORE, score.getScore());
			// add it
			long rowId = db.insert(TABLE_NAME, PKEY, values);

			db.close();
			if (rowId != -1) {
				added = true;
			}
		}
		return added;

	}

	/**
	 * True when the player has no rows or the score is strictly higher. With a stored best of 500,
	 * a score of 500 gives false and 501 gives true.
	 */
	protected boolean isBestScore(long score, String name) {
		boolean isBest;
		long highscore = getBestScore(name);
		if (highscore == -1) {// no info for Player
			isBest = true;
		} else {
			if (score > highscore) {
				isBest = true;
			} else {
				isBest = false;
			}

		}
		return isBest;
	}

	/**
	 * Returns the highest score for the name, or across all players when name is null, and -1 when
	 * no row matches.
	 */
	public long getBestScore(String name) {
		long returnValue;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db == null || !db.isOpen()) {
			db = dbHelper.getReadableDatabase();
		}
		String whereName = null;
		String[] whereArgs = null;
		if (name != null) {
			whereName = NAME + "=?";
			whereArgs = new String[] { name };
		}

		Cursor tempCursor = db.query(TABLE_NAME, NAME_SCORE_COLUMNS, whereName,
				whereArgs, null, null, SCORE + " DESC", "1");

		if (tempCursor.moveToFirst()) {
			returnValue = tempCursor.getLong(tempCursor
					.getColumnIndex(SCORE));
		} else {
			returnValue = -1;
		}
		tempCursor.close();
		db.close();

		return returnValue;
	}

	/**
	 * Returns the top row as a map keyed by the column names "score" and "player", with the score
	 * as text, or null when the table is empty.
	 */
	public HashMap<String, String> getBestNameScore() {
		HashMap<String, String> result = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db == null || !db.isOpen()) {
			db = dbHelper.getReadableDatabase();
		}
		Cursor tempCursor = db.query(TABLE_NAME, NAME_SCORE_COLUMNS, null, null,
				null, null, SCORE + " DESC", "1");

		if (tempCursor.moveToFirst()) {
			result = new HashMap<String, String>();
			result.put(SCORE, String.valueOf(tempCursor.getLong(tempCursor
					.getColumnIndex(SCORE))));
			result.put(NAME,
					tempCursor.getString(tempCursor.getColumnIndex(NAME)));
		}
		tempCursor.close();
		db.close();

		return result;
	}

	public static String getTableName() {
		return TABLE_NAME;
	}

	static class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			// Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade on the next open.
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (db.isReadOnly()) {
				Log.w(TAG, "reloading read only DB in read/write mode for upgrading");
				db = dbHelper.getWritableDatabase();
			}
			// An INTEGER PRIMARY KEY column is filled by SQLite on insert, which is why addScore
			// never sets it.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + PKEY
					+ " INTEGER PRIMARY KEY," + NAME + " TEXT," + SCORE
					+ " INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (db.isReadOnly()) {
				Log.w(TAG, "reloading read only DB in read/write mode for upgrading");
				db = dbHelper.getWritableDatabase();
			}
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Every stored score is lost here; onCreate then rebuilds an empty table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

}
