/*
 * Tracks play statistics, stores them in the activity's private SharedPreferences, and turns
 * threshold crossings into unlocked prizes. A single instance is created through getInstance. Its
 * constructor loads every counter and the 't'/'f' unlock string, then builds one PrizeObject per
 * character. After each game the caller passes the result to setStats, which updates the matching
 * counters, commits them, and then runs the threshold checks; these may unlock prizes and commit
 * the unlock string again. isThemeEnabled and isImpossibleEnabled read the unlock state, and the
 * cached theme spinner adapter uses isThemeEnabled to grey out locked themes and explain how to
 * unlock them.
 */
package mobi.welvelin.memoryduel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import mobi.welvelin.memoryduel.Consts;
import mobi.welvelin.memoryduel.MemoryDuel;
import mobi.welvelin.memoryduel.PrizeObject;
import mobi.welvelin.memoryduel.R;

/**
 * All Unlock related actions such as load and save stats and retriving Adapters
 * And informations about theme unlocks
 */

public class UnlockManager {

    /**
     * Activity that supplies SharedPreferences, resources and fonts; it is held for the
     * singleton's whole life.
     */
    private MemoryDuel parentActivity;

    /**
     * Index i holds the prize whose id is i+1. The array is filled only by initializePrizeObjects.
     */
    private PrizeObject[] prizeObject= new PrizeObject[Consts.PRIZES_NUMBER];
    private static UnlockManager instance = null;
    /**
     * Character i mirrors prizeObject[i], and this string, not the objects, is what gets
     * persisted. The stored string must have at least PRIZES_NUMBER characters, or
     * initializePrizeObjects reads past its end.
     */
    private String prizesUnlocked = "ffffffffffffffffffffffffffffffffff"; //'t' unlocked, 'f' locked

    private int singleGamesPlayed = 0;
    private int multiGamesPlayed = 0;
    private int multiWins = 0;
    private int aquaticLifeGamesPlayed = 0;
    private int musicalInstrumentsGamesPlayed = 0;
    private int hieroglyphsGamesPlayed = 0;
    private int circlesGamesPlayed = 0;
    private int foodGamesPlayed = 0;
    private int flowersGamesPlayed = 0;
    private int smileyFacesGamesPlayed = 0;
    /**
     * Best recorded score. setStats only ever stores scores of 100000 or more here.
     */
    private long highScore = 0;
    /**
     * Highest level number finished on each difficulty, counted only in single player.
     */
    private int levelCompletedNormal = 0;
    private int levelCompletedChallenging = 0;
    private int levelCompletedImpossible = 0;
    /**
     * Built on the first request and reused on every later one.
     */
    protected ArrayAdapter<String> spinnerAdapter;

    /**
     * Creates the instance on the first call that passes a non-null activity; before that, a null
     * argument yields null. Once the instance exists the argument is ignored, so later calls with
     * another activity still get the manager bound to the first one.
     */
    public static UnlockManager getInstance(MemoryDuel memoryDuel) {
        if(instance == null) {
            if (memoryDuel != null) {
                instance = new UnlockManager(memoryDuel);
            } else {
                return null;
            }
        }
        return instance;
    }

    private UnlockManager(MemoryDuel parent){
        parentActivity = parent;
        // Stats must be loaded before the prize objects are built, because initializePrizeObjects
        // reads the unlock string that getStats restores.
        getStats();//load Stats from SharedPreferences
        initializePrizeObjects();
    }

    private MemoryDuel getParentActivity(){
        return parentActivity;
    }
    private void initializePrizeObjects(){
        // Any character other than 't' is treated as locked.
        char[] unlockedArray = prizesUnlocked.toCharArray();
        for(int i=0 ;i<prizeObject.length; i++){
            if(unlockedArray[i] =='t'){
                // Prize ids are 1-based, so array index 0 becomes id 1.
                prizeObject[i] = new PrizeObject(i+1, true);
            }else{ // == 'f'
                prizeObject[i] = new PrizeObject(i+1, false);
            }
        }

    }
    /**
     * Flips the character at id-1 (id 4 changes index 3), commits the whole string, then marks the
     * object unlocked, so the persisted string and the in-memory objects stay in step.
     */
    private void unlockPrizeObject(PrizeObject prize){
        int prizeId = prize.getId();
        //String 'prizesUnlocked' on position 'prizeId' changes to 't'
        char[] charArray = prizesUnlocked.toCharArray();
        charArray[prizeId-1] = 't';
        prizesUnlocked = String.valueOf(charArray);
        //Save 'prizesUnlocked' to SharedPreferences
        SharedPreferences.Editor editor = getParentActivity().getPreferences(0).edit();
        editor.putString("prizesUnlocked", prizesUnlocked);
        editor.commit();

        //Unlock PrizeObject
        prize.unlock();

    }

    /**
     * Runs only at the end of setStats, after its commit, so every threshold is compared against
     * the already updated counters.
     */
    private void checkIfUnlock(){
        checkGamesPlayed();
        checkScoreAchieved();
        checkLevelsCompleted();

    }

    /**
     * Each difficulty is an else-if chain, so one call unlocks at most one prize per difficulty.
     * Example: if levelCompletedNormal reaches 25 while nothing is unlocked, this call unlocks
     * index 25 only, and index 26 waits for the check after the next game.
     */
    private void checkLevelsCompleted() {
        // levelCompletedNormal
        if(levelCompletedNormal>=10&&!prizeObject[25].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[25]);
        }else if(levelCompletedNormal>=20&&!prizeObject[26].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[26]);
        }else if(levelCompletedNormal>=30&&!prizeObject[27].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[27]);
        }
        // levelCompletedChallenging
        if(levelCompletedChallenging>=10&&!prizeObject[28].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[28]);
        }else if(levelCompletedChallenging>=15&&!prizeObject[20].getPrizeUnlocked()){
            // Index 20 is the prize that isImpossibleEnabled reads. Finishing level 15 on
            // challenging therefore opens the impossible difficulty, but only once the level-10
            // prize at index 28 is already held, because the chain stops at the first match.
            unlockPrizeObject(prizeObject[20]);
        }else if(levelCompletedChallenging>=20&&!prizeObject[29].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[29]);
        }else if(levelCompletedChallenging>=30&&!prizeObject[30].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[30]);
        }
        // levelCompletedImpossible
        if(levelCompletedImpossible>=10&&!prizeObject[31].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[31]);
        }else if(levelCompletedImpossible>=20&&!prizeObject[32].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[32]);
        }else if(levelCompletedImpossible>=30&&!prizeObject[33].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[33]);
        }

    }

    /**
     * These are independent ifs, unlike the level and game chains, so one large score can unlock
     * several prizes in a single call. For example, a highScore of 1200000 unlocks indexes 21, 22
     * and 23 together.
     */
    private void checkScoreAchieved() {
        if(highScore>=100000&&!prizeObject[21].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[21]);
        }
        if(highScore>=500000&&!prizeObject[22].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[22]);
        }
        if(highScore>=1000000&&!prizeObject[23].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[23]);
        }
        if(highScore>=10000000&&!prizeObject[24].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[24]);
        }
    }

    /**
     * Each group below follows the same one-match-per-chain rule as the level checks. The groups
     * are evaluated independently, so a single call can unlock one prize from each group.
     */
    private void checkGamesPlayed() {
        //PrizeObjects for single games number
        if(singleGamesPlayed>=10&&!prizeObject[0].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[0]);
        }else if(singleGamesPlayed>=100&&!prizeObject[1].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[1]);
        }else if(singleGamesPlayed>=1000&&!prizeObject[2].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[2]);
        }
        //PrizeObjects for multi games number
        if(multiGamesPlayed>=10&&!prizeObject[15].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[15]);
        }else if(multiGamesPlayed>=100&&!prizeObject[16].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[16]);
        }else if(multiGamesPlayed>=1000&&!prizeObject[17].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[17]);
        }
        //PrizeObjects for multigames wins number
        if(multiWins>=100&&!prizeObject[18].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[18]);
        }else if(multiWins>=500&&!prizeObject[19].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[19]);
        }

        //PrizeObjects for avaiable themes
        if(singleGamesPlayed>=2&&!prizeObject[3].getPrizeUnlocked()){
            // Indexes 3 to 7 are the prizes that isThemeEnabled checks for the five lockable
            // themes. The first four depend on counted single-player games, the last on
            // multiplayer games. Example: singleGamesPlayed at 8 with index 3 still locked unlocks
            // index 3 now and index 4 on the next check.
            unlockPrizeObject(prizeObject[3]);
        }else if(singleGamesPlayed>=8&&!prizeObject[4].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[4]);
        }else if(singleGamesPlayed>=15&&!prizeObject[5].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[5]);
        }else if(singleGamesPlayed>=20&&!prizeObject[6].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[6]);
        }else if(multiGamesPlayed>=8&&!prizeObject[7].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[7]);
        }

        //PrizeObjects for gaming with avaiable themes
        if(aquaticLifeGamesPlayed>=25&&!prizeObject[8].getPrizeUnlocked()){
            // Each theme's play-count prize needs 25 counted games with that skin. Only the first
            // matching skin in the chain is unlocked per call.
            unlockPrizeObject(prizeObject[8]);
        }else if(musicalInstrumentsGamesPlayed>=25&&!prizeObject[9].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[9]);
        }else if(hieroglyphsGamesPlayed>=25&&!prizeObject[10].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[10]);
        }else if(circlesGamesPlayed>=25&&!prizeObject[11].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[11]);
        }else if(foodGamesPlayed>=25&&!prizeObject[12].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[12]);
        }else if(flowersGamesPlayed>=25&&!prizeObject[13].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[13]);
        }else if(smileyFacesGamesPlayed>=25&&!prizeObject[14].getPrizeUnlocked()){
            unlockPrizeObject(prizeObject[14]);
        }
    }

    /**
     * Missing keys fall back to the defaults, so a first run starts with every prize locked and
     * every counter at zero.
     */
    private void getStats(){
        SharedPreferences preferences = getParentActivity().getPreferences(Context.MODE_PRIVATE);
        //prizes unlocked
        prizesUnlocked = preferences.getString(
                "prizesUnlocked", "ffffffffffffffffffffffffffffffffff");
        //games played
        singleGamesPlayed = preferences.getInt(
                "singleGamesPlayed", 0);
        multiGamesPlayed  = preferences.getInt(
                "multiGamesPlayed", 0);
        multiWins = preferences.getInt(
                "multiWins", 0);
        aquaticLifeGamesPlayed = preferences.getInt(
                "aquaticLifeGamesPlayed", 0);
        musicalInstrumentsGamesPlayed = preferences.getInt(
                "musicalInstrumentsGamesPlayed", 0);
        hieroglyphsGamesPlayed = preferences.getInt(
                "hieroglyphsGamesPlayed", 0);
        circlesGamesPlayed = preferences.getInt(
                "circlesGamesPlayed", 0);
        foodGamesPlayed = preferences.getInt(
                "foodGamesPlayed", 0);
        flowersGamesPlayed = preferences.getInt(
                "flowersGamesPlayed", 0);
        smileyFacesGamesPlayed = preferences.getInt(
                "smileyFacesGamesPlayed", 0);
        //highest score
        highScore = preferences.getLong(
                "highScore", 0);
        // level completed
        levelCompletedNormal = preferences.getInt(
                "levelCompletedNormal", 0);
        levelCompletedChallenging = preferences.getInt(
                "levelCompletedChallenging", 0);
        levelCompletedImpossible = preferences.getInt(
                "levelCompletedImpossible", 0);

    }
    /**
     * Records one finished game. gameSkin is matched directly against the SKIN_ constants, and
     * gameLevel is kept as a maximum per difficulty. Every change goes into one editor and is
     * committed together before the unlock checks.
     */
    public void setStats(boolean singlePlayer, boolean win,
                         int gameDifficulty, int gameSkin, int gameLevel, long gameScore){
        SharedPreferences.Editor editor = getParentActivity().getPreferences(0).edit();
        //if there was a loose in single player, then count them
        if(singlePlayer&&!win){
            singleGamesPlayed++;
            editor.putInt("singleGamesPlayed", singleGamesPlayed);
            //count every multiPlayer game
        }else if(!singlePlayer){
            // Every multiplayer game is counted whether won or lost, and wins are also tallied
            // separately.
            multiGamesPlayed++;
            editor.putInt("multiGamesPlayed", multiGamesPlayed);
            //if there was a win in multiPlayer, then count them
            if(win){
                multiWins++;
                editor.putInt("multiWins", multiWins);
            }
        }
        //if loose, then add played game with specific skin
        if(!win){

            // Skin counters also count only lost games, in either mode. A skin value that matches
            // no case counts nothing.
            switch(gameSkin){
                case Consts.SKIN_AQUA_STENSIL:
                    aquaticLifeGamesPlayed++;
                    editor.putInt("aquaticLifeGamesPlayed", aquaticLifeGamesPlayed);
                    break;

                case Consts.SKIN_MUSICAL_INSTRUMENTS:
                    musicalInstrumentsGamesPlayed++;
                    editor.putInt("musicalInstrumentsGamesPlayed", musicalInstrumentsGamesPlayed);
                    break;

                case Consts.SKIN_HIEROGLYPHS:
                    hieroglyphsGamesPlayed++;
                    editor.putInt("hieroglyphsGamesPlayed", hieroglyphsGamesPlayed);
                    break;

                case Consts.SKIN_CIRCLES:
                    circlesGamesPlayed++;
                    editor.putInt("circlesGamesPlayed", circlesGamesPlayed);
                    break;

                case Consts.SKIN_FOOD:
                    foodGamesPlayed++;
                    editor.putInt("foodGamesPlayed", foodGamesPlayed);
                    break;

                case Consts.SKIN_FLOWERS:
                    flowersGamesPlayed++;
                    editor.putInt("flowersGamesPlayed", flowersGamesPlayed);
                    break;

                case Consts.SKIN_SMILEY_FACES:
                    smileyFacesGamesPlayed++;
                    editor.putInt("smileyFacesGamesPlayed", smileyFacesGamesPlayed);
                    break;

            }
        }
        //if score reaches a prize threshold and beats the highscore then save it as highscore
        if(gameScore>=100000 && gameScore>highScore){
            // Net effect of the four checks: the score is stored when it is at least 100000 and
            // beats the current best. Example: with a best of 200000 and a game of 600000, the
            // first check stores 600000, and the later checks then fail because the score no
            // longer exceeds highScore. A score of 90000 is never stored.
            highScore = gameScore;
            editor.putLong("highScore", highScore);
        }
        if(gameScore>=500000 && gameScore>highScore){
            highScore = gameScore;
            editor.putLong("highScore", highScore);
        }
        if(gameScore>=1000000 && gameScore>highScore){
            highScore = gameScore;
            editor.putLong("highScore", highScore);
        }
        if(gameScore>=5000000 && gameScore>highScore){
            highScore = gameScore;
            editor.putLong("highScore", highScore);
        }
        // if normal level completed
        if(singlePlayer&&gameDifficulty==Consts.DIFFICULTY_NORMAL &&
                levelCompletedNormal<gameLevel){
            // Keeps the maximum, so replaying a lower level never lowers the record. Multiplayer
            // games never reach these branches.
            levelCompletedNormal=gameLevel;
            editor.putInt("levelCompletedNormal", levelCompletedNormal);
        }else if(singlePlayer&&gameDifficulty==Consts.DIFFICULTY_CHALLENGING &&
                levelCompletedChallenging<gameLevel){
            levelCompletedChallenging=gameLevel;
            editor.putInt("levelCompletedChallenging", levelCompletedChallenging);
        }else if(singlePlayer&&gameDifficulty==Consts.DIFFICULTY_IMPOSSIBLE &&
                levelCompletedImpossible<gameLevel){
            levelCompletedImpossible=gameLevel;
            editor.putInt("levelCompletedImpossible", levelCompletedImpossible);
        }
        //commit changes
        editor.commit();
        // The checks run after the commit. Any unlock inside them writes the prize string through
        // its own separate editor and commit.
        checkIfUnlock();
    }
    /**
     * Raw 't'/'f' string, where character i is the state of the prize with id i+1.
     */
    public String getPrizesUnlocked(){
        return prizesUnlocked;
    }

    //Method returns boolean true if gameSkin is available.
    public boolean isThemeEnabled(int skinType){
        // skinType is a 0-based spinner position. Adding SKIN_AQUA_STENSIL maps position 0 onto
        // that skin constant, the same mapping getDropDownView uses for typefaces. The first two
        // skins are always available, the rest depend on prizes 3 to 7, and a value that matches
        // no case returns false.
        boolean enabled = false;
        switch(skinType+Consts.SKIN_AQUA_STENSIL){
            case Consts.SKIN_AQUA_STENSIL:
                enabled=true;//REGULAR_FONT
                break;
            case Consts.SKIN_MUSICAL_INSTRUMENTS:
                enabled=true;//MUSICAL_FONT
                break;

            case Consts.SKIN_HIEROGLYPHS:
                enabled = prizeObject[3].getPrizeUnlocked();//HEIROGLYPHS_FONT
                break;

            case Consts.SKIN_CIRCLES:
                enabled = prizeObject[4].getPrizeUnlocked();//GEOMETRY_FONT
                break;

            case Consts.SKIN_FOOD:
                enabled = prizeObject[5].getPrizeUnlocked();//FOOD_FONT
                break;

            case Consts.SKIN_FLOWERS:
                enabled = prizeObject[6].getPrizeUnlocked();//FLOWERS_FONT
                break;

            case Consts.SKIN_SMILEY_FACES:
                enabled = prizeObject[7].getPrizeUnlocked();//SMILEY_FONT
                break;
        }
        return enabled;
    }
    //Method returns boolean true if impossible difficulty is unlocked.
    public boolean isImpossibleEnabled(){
            // Tied to the challenging-difficulty prize at index 20, unlocked in
            // checkLevelsCompleted.
            return prizeObject[20].getPrizeUnlocked();
    }
    public ArrayAdapter<String> getThemesSpinnerAdapter(){
        // Created lazily, and the adapter keeps the activity reference it captures here.
        if (spinnerAdapter == null){
            final ArrayList <String> themesList =
                    new ArrayList<String>(Arrays.asList(
                            getParentActivity().getResources().getStringArray(R.array.themesArray)));
            spinnerAdapter = new ArrayAdapter<String>(
                    getParentActivity(), android.R.layout.simple_spinner_item, themesList) {
                // Sample texts shown in each theme's own typeface. getDropDownView indexes this
                // array with the same position as themesList, so it must be at least as long as
                // themesList.
                String[] themesSamplesList= getParentActivity().getResources().getStringArray(R.array.themesSamplesArray);

                //Method returns boolean true if gameSkin is available.
               @Override
               public boolean isEnabled(int skinType) {
                   // Android list views consult isEnabled per item when areAllItemsEnabled returns
                   // false, which the next override guarantees, so locked themes cannot be
                   // selected.
                   return isThemeEnabled(skinType);
               }

               @Override
               public boolean areAllItemsEnabled() {
                   return false;
               }

               @Override
               public TextView getView(int position, View convertView, ViewGroup parent) {
                   // The closed spinner shows the selected theme in the game font. getDimension
                   // already returns pixels, so COMPLEX_UNIT_PX applies that size without scaling
                   // it again.
                   TextView v = (TextView) super.getView(position, convertView, parent);
                   v.setTypeface(getParentActivity().getGameTextFont());
                   v.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources().getDimension(R.dimen.startScreen_themeSpinner_textSize));

                   return v;
               }


                private View.OnClickListener disabledItemLsnr;
                // A single listener, created on first need and shared by every locked row.
                private View.OnClickListener getDisabledItemLsnr(){
                    if(disabledItemLsnr==null){
                        disabledItemLsnr = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // getDropDownView sets each row's id to its position, so cases 2
                                // to 6 are the five lockable themes in spinner order. Each toast
                                // shows that theme's unlock description, and any other id does
                                // nothing.
                                switch (v.getId()){
                                    case 2:
                                        Toast.makeText(getContext(), R.string.prize_fontHieroglypsDescription, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 3:
                                        Toast.makeText(getContext(), R.string.prize_fontCirclesDescription, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 4:
                                        Toast.makeText(getContext(), R.string.prize_fontFoodDescription, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 5:
                                        Toast.makeText(getContext(), R.string.prize_fontFlowersDescription, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 6:
                                        Toast.makeText(getContext(), R.string.prize_fontSmiliesDescription, Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        };
                    }
                    return disabledItemLsnr;
                }

               @Override
               public View getDropDownView(int position, View convertView,
                                           ViewGroup parent) {
                   // A fresh row is inflated on every call and convertView is not reused, so a
                   // click listener attached to a locked row is never carried over to an enabled
                   // one.
                   LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                   View v = vi.inflate(R.layout.spinner_item, null);
                   TextView tvFont = (TextView) v.findViewById(R.id.spinner_font_text);
                   tvFont.setTypeface(getParentActivity().getGameTextFont());
                   tvFont.setText(themesSamplesList[position]);
                   // This typeface replaces the game font set two lines earlier, so the sample
                   // text renders in the theme's own skin typeface.
                   tvFont.setTypeface(getParentActivity().getSkinTypeface(position+Consts.SKIN_AQUA_STENSIL));

                   TextView tv = (TextView) v.findViewById(R.id.spinner_text);
                   tv.setTypeface(getParentActivity().getGameTextFont());
                   tv.setText(themesList.get(position));
                   // Stores the position as the view id, which the disabled-item listener switches
                   // on.
                   v.setId(position);

                   // Uses the same isThemeEnabled rule as selection, so greyed rows are exactly
                   // the ones that cannot be picked.
                   if(isEnabled(position)) {
                       tv.setTextColor(Color.BLACK);
                       tvFont.setTextColor(Color.BLACK);
                   } else {
                       tv.setTextColor(Color.LTGRAY);
                       tvFont.setTextColor(Color.LTGRAY);
                       // Locked rows get the listener, so tapping one shows its unlock condition
                       // instead of selecting it.
                       v.setOnClickListener(getDisabledItemLsnr());
                   }
                   return v;
               }
           };
        }
        return spinnerAdapter;
    }
}
