package mobi.welvelin.memoryduel.highscores;

/**
 * One row of the local high-score table: a player's name and score.
 */
public class ScoreDBEntry {

	private String name;
	private long score;

	public ScoreDBEntry() {
	}

	/**
	 * The id is the row's key in the database; callers pass null, as the database assigns it.
	 */
	public ScoreDBEntry(Integer id, String name, long score) {
		this.name = name;
		this.score = score;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getScore() {
		return score;
	}

	public void setScore(long score) {
		this.score = score;
	}
}
