package mobi.welvelin.memoryduel.utils;

import android.content.Context;

import mobi.welvelin.memoryduel.Consts;

/**
 * All game state is static, so every GameManager shares one level, score and settings. Only the
 * Chronometer belongs to the instance.
 */
public class GameManager {

	private static int gameLevel = 0;
	private static int gameSkin = Consts.SKIN_AQUA_STENSIL;
	private static long gameTimeOpenTiles = Consts.TIME_OPEN_TILES;
	private static long gameTimeLimit = Consts.TIME_LIMIT;
	private static long gameScore = 0;
	private static long previousLevelGameScore = 0;
	private static int[] multiGameScore = new int[2];
	private static int gameDifficulty = Consts.DIFFICULTY_DEFAULT; //INTERMEDIATE
	private static int comboCounter = 0;
	private static String playerName = "";
	private static int timeBetweenMatches = Consts.TIME_BETWEEN_MATCHES_NO_BONUS;
	private static long gameTimeLeft = Consts.TIME_LIMIT;
	private static int numberOfColors = 6;

	public GameManager(Context c)
	{
		chrono = new Chronometer(c);
	}

	  public void setGameLevel(boolean reset)
	  {
	    if(reset)
	      gameLevel = 0;
	    else
	      gameLevel++;
	  }

	public int getGameLevel()
	{
		return gameLevel;
	}
	
	  private void addToScore(long scoreToAdd)
	  {
	    gameScore += scoreToAdd;
	    // The score never falls below the total banked at the last completed level, so penalties
	    // cannot reach into earlier levels.
	    if (gameScore < previousLevelGameScore)
	      gameScore = previousLevelGameScore;
	  }
	  
	  private long getScoreToAdd(int scoreCase)
	  	  /**
	   * the user has some bonus every moment he completes a level or match 2 tiles.
	   * Bonus for completing a level depend on level and remaining time
	   * Bonus for completing a match depend on the level and the sequence of matches
	   * The first case is when the level end, the second is when it is a match.
	   */
	  {
	    long score = 0;
	    switch (scoreCase)
	    {
	      case Consts.CASE_LEVEL_BONUS: //completion bonus
	      {
	        // For example, level 3 with 30000 ms left on difficulty 501 gives (1000 + 300) * 3 * 2
	        // = 7800.
	        score = ( Consts.SCORE_LEVEL_BONUS + (gameTimeLeft/100) ) * gameLevel;
	        score *= (getGameDifficultyMultiplier() + 1);
	        break;
	      }
	      default: //bonus in case of a match
	      {
	    	  score = Consts.SCORE_SINGLE_MATCH*gameLevel; 
	    	  // scoreCase is the combo step: a simple match passes 1 and the first chained match
	    	  // passes 2. On difficulty 500 at level 2 that gives 400, then 800.
	    	  score *= scoreCase; 
	    	  score *= (getGameDifficultyMultiplier()+1);
	         break;
	      }
	    }

	    return score;
	  }

	  public int managePenalty()
	  /**
	   * when a penalty occurrs we have to do some action. This function manage variuos things:
	   * -the score penalty, depending on difficulty and level
	   * -a time penalty, only in the levels after the 21th
	   * Finally return the score penalty
	   */
	  {
	    int penalty = getScorePenalty();
	    if(gameLevel>=22) //remaining level after the 21th use a time penalty 
	    {
	      // Level 22 passes 1 to the chronometer, level 23 passes 2, and so on.
	      chrono.setTimePenalty(gameLevel - 21);
	    }
	    // The returned penalty can be larger than what is actually deducted, because addToScore
	    // clamps at the banked score.
	    addToScore(0 - penalty);

	    return penalty;
	  }

	  private int getScorePenalty()
	  /**
	   * the value of the penalty expressed as score depends on difficulty and level
	   */
	  {
	    int penalty = 0;
	    // With the multiplier folded in, 501 costs 20 per level and 502 costs 40 per level. Any
	    // other difficulty costs nothing.
	    switch(gameDifficulty)
	    {
	      case Consts.DIFFICULTY_NORMAL: //no penalty in case of intermediate level
	        penalty = 0;
	        break;
	      case Consts.DIFFICULTY_CHALLENGING: //penalty = 20 * current level * difficulty multiplier
	        penalty = Consts.SCORE_ERROR_PENALTY * gameLevel * getGameDifficultyMultiplier();
	        break;
	      case Consts.DIFFICULTY_IMPOSSIBLE: //penalty = 20 * current level * difficulty multiplier
	        penalty = Consts.SCORE_ERROR_PENALTY * gameLevel * getGameDifficultyMultiplier();
	        break;
	    }

	    return penalty;
	  }
	  
	  public long chooseScoreCase(boolean levelCompleted, boolean notmatch)
	  /**
	   * in certain moment score increases depending on certain events during the game.
	   * The various event are:
	   * -the level is completed
	   * -the 2 tiles match
	   * -they don't match = penalty
	   */
	  {
	    int scoreCase;
	    long score = 0;
	    // This runs on every outcome, including misses and level completion.
	    chrono.setLastMatch();
	    if(levelCompleted) //bonus for completing a level
	    {
	      scoreCase = Consts.CASE_LEVEL_BONUS;
	      comboCounter = 0;
	      addToScore(getScoreToAdd(scoreCase));
	      // This is banked after the bonus is added, and it becomes the floor addToScore keeps for
	      // the next level.
	      previousLevelGameScore = gameScore;
	    }
	    else if(timeBetweenMatches < Consts.TIME_BETWEEN_MATCHES_NO_BONUS && !notmatch) //bonus in case of matches sequence
	    {
	      comboCounter++;
	      scoreCase = comboCounter + 1;
	      score = getScoreToAdd(scoreCase);
	      addToScore(score);
	    }
	    else if(notmatch) //penalty
	    {
	      score = 0 - managePenalty();
	      comboCounter = 0;
	    }
	    else //simple match
	    {
	      score =0;
	      comboCounter = 0;
	      addToScore(getScoreToAdd(Consts.CASE_SINGLE_MATCH));
	    }

	    // Only combo bonuses and penalties are returned. Level and simple-match bonuses return 0
	    // even though they change the score.
	    return score;
	  }
	  
	  public void incMultiScore(boolean player1)
	  {
	    if(player1)
	      multiGameScore[0]++;
	    else
	      multiGameScore[1]++;
	  }

	
	public long getGameScore()
	{
		return gameScore;
	}
		
	public int[] getMultiGameScore()
	{
		// This returns the stored array itself, so writes by the caller change the scores.
		return multiGameScore;
	}
	
	public void setGameDifficulty(int gameDiff)
	{
		gameDifficulty = gameDiff;
	}
	
	public int getGameDifficultyMultiplier()
	/**
	 * to calculate the score based on difficulty this function give the right multiplier
	 * based on user selected difficulty
	 */
	{
	  int multi = 0;
	  switch(this.getGameDifficulty())
	  {
	    case Consts.DIFFICULTY_NORMAL: //Intermediate
	      multi = 0;
	    break;
	    case Consts.DIFFICULTY_CHALLENGING: //Hard
	      multi = 1;
	    break;
	    case Consts.DIFFICULTY_IMPOSSIBLE: //Expert (Story)
	      multi = 2;
	    break;
	  }

	  return multi;
	}
	
	public int getGameDifficulty()
	{
		return gameDifficulty;
	}
	
	public void setGameSkin(int gameS)
	{
		gameSkin = gameS;
	}
	
	public int getGameSkin()
	{
		return gameSkin;
	}
	
	  public void setGameTimeLimit()
	  /**
	   * set the time available to complete the level based on the level and difficulty
	   */
	  {
	    //the time to complete level starts from 1 min and then decrease for each level
	    if (gameLevel<=21) //1 min (60*1,000) - (level-1) * step depending on difficulty
	    {
	      switch(getGameDifficulty())
	      {
	        case Consts.DIFFICULTY_NORMAL:
	          // Level 1 gives 60000 ms. Level 21 gives 20000 ms on 500, 25000 on 501 and 30000 on
	          // 502, and past level 21 the last value is kept.
	          gameTimeLimit = Consts.TIME_LIMIT - (gameLevel-1) * Consts.TIME_LIMIT_DIMINISHING_NORMAL;
	          break;
	        case Consts.DIFFICULTY_CHALLENGING:
	          gameTimeLimit = Consts.TIME_LIMIT - (gameLevel-1) * Consts.TIME_LIMIT_DIMINISHING_CHALLENGING;
	          break;
	        case Consts.DIFFICULTY_IMPOSSIBLE:
	          gameTimeLimit = Consts.TIME_LIMIT - (gameLevel-1) * Consts.TIME_LIMIT_DIMINISHING_IMPOSSIBLE;
	          break;
	      }
	    }
	  }
	
	public long getGameTimeLimit()
	{
		return gameTimeLimit;
	}
	
	  public void setGameTimeOpenTiles()
	  /**
	   * set the time the tiles are open at the beginning of the level depending on the level number
	   */
	  {
	    //the time the tiles stay open starts from 4 s and then decrease for each level
	    if (gameLevel<=21) //4 s (4,000) - (level-1)*125ms
	    {
	      // Level 1 gives 4000 ms and level 21 gives 1500 ms, which is then kept for later levels.
	      gameTimeOpenTiles = Consts.TIME_OPEN_TILES - (gameLevel-1) * Consts.TIME_OPEN_TILES_DIMINISHING;
	    }
	  }
	
	public long getGameTimeOpenTiles()
	{
		return gameTimeOpenTiles;
	}
	
	public long getGameTimeLeft() {
		return gameTimeLeft;
	}
	
	public static void setGameTimeLeft(long timeLeft) {
		gameTimeLeft = timeLeft;
	}
	
	  public static int getTimeBetweenMatches()
	  {
	    return timeBetweenMatches;
	  }

	  public static void setTimeBetweenMatches(int time)
	  {
	    timeBetweenMatches = time;
	  }

	  public static void setGameColorsNumber()
	  /*
	   * The idea is to decrease the number of different type of cards until level 23
	   * */
	  {
	    if(gameLevel<24)
	    {
	      // This is integer division: levels 0-3 give 6 colours, 4-7 give 5 and 20-23 give 1. From
	      // level 24 on it stays at 1.
	      numberOfColors = 6 - (gameLevel / 4); //I decrease every 4 levels starting from 6
	    }
	  }
	  
	public void prepareSettingsForNextLevel()
	{
		// The level is bumped first because the setters that follow read gameLevel.
		setGameLevel(false);
		setGameTimeOpenTiles();
		setGameTimeLimit();
		setGameTimeLeft(0);
		setTimeBetweenMatches(Consts.TIME_BETWEEN_MATCHES_NO_BONUS);
		setGameColorsNumber();
		comboCounter = 0;
	}
	
	/**
	 * Difficulty, skin and player name are kept through a reset.
	 */
	public void reset()
	{
		setGameLevel(true);
		gameTimeOpenTiles = Consts.TIME_OPEN_TILES;
		gameTimeLimit = Consts.TIME_LIMIT;
		setGameTimeLeft(0);
		setTimeBetweenMatches(Consts.TIME_BETWEEN_MATCHES_NO_BONUS);
		gameScore = 0;
		previousLevelGameScore = 0;
		multiGameScore[0] = 0;
		multiGameScore[1] = 0;
		comboCounter = 0;
		numberOfColors = 6;
	}
	
	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		GameManager.playerName = playerName;
	}

	public int getNumberOfColors() {
		return numberOfColors;
	}

	public void setNumberOfColors(int numberOfColors) {
		GameManager.numberOfColors = numberOfColors;
	}
	
	private Chronometer chrono;

}
