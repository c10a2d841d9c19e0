/*
 * Builds the single-player start screen: a difficulty choice, a theme spinner, a start button and
 * a player-name dialog. Difficulty and theme are restored from the activity's private preferences
 * in init. They are saved again when the start button is clicked, which also maps the checked
 * radio button and spinner position onto the GameManager and then opens a ViewSingleGame. The
 * player name is cleaned and saved under a preference key. The dialog's cancel listener cancels
 * the start when no name is saved. The hardest difficulty is only selectable once UnlockManager
 * reports it enabled.
 */
package mobi.welvelin.memoryduel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import mobi.welvelin.memoryduel.utils.GameManager;
import mobi.welvelin.memoryduel.utils.PatchedSpinner;
import mobi.welvelin.memoryduel.utils.UnlockManager;

public class ViewSingleGameStarter extends ViewGameStarter {

    protected GameManager gameManager;
    protected TextView difficultyLabel;
    protected RadioButton radioEasy;
    protected RadioButton radioHard;
    protected RadioButton radioMedium;
    protected RadioGroup radioDifficulty;
    protected TextView startButton;
    protected TextView themesLabel;
    protected PatchedSpinner themesSpinner;
    protected UnlockManager unlockManager;
    private DialogInterface.OnCancelListener nameDialogCancelLsnr;
    private View.OnClickListener startButtonLsnr;

    public ViewSingleGameStarter(MemoryDuel parentActivity) {
        super(parentActivity);

        mainLayout = (RelativeLayout) inflater.inflate(
                R.layout.view_start_single, null, false);
        addView(mainLayout);
        // The starter keeps its own GameManager to collect difficulty, skin and name before the
        // game view is built.
        gameManager = new GameManager(parentActivity);

        init();
    }

    protected void init() {
        unlockManager = UnlockManager.getInstance(getParentActivity());
        SharedPreferences prefs = getParentActivity().getPreferences(
                Context.MODE_PRIVATE);

        startButton = (TextView) mainLayout
                .findViewById(R.id.startScreen_startButton);
        startButton.setTypeface(getParentActivity().getGameTextFont());
        startButton.setOnClickListener(getStartButtonLsnr());

        radioDifficulty = (RadioGroup) mainLayout
                .findViewById(R.id.startScreen_difficultyGroup);
        // The preference holds a radio button view id, not a difficulty constant. Easy is checked
        // when nothing is stored.
        radioDifficulty.check(prefs.getInt("gameDifficulty",
                R.id.startScreen_radioEasy));

        difficultyLabel = (TextView) mainLayout
                .findViewById(R.id.startScreen_difficultyLabel);
        difficultyLabel.setTypeface(getParentActivity().getGameTextFont());

        radioEasy = (RadioButton) mainLayout
                .findViewById(R.id.startScreen_radioEasy);
        radioEasy.setTypeface(getParentActivity().getGameTextFont());

        radioMedium = (RadioButton) mainLayout
                .findViewById(R.id.startScreen_radioMedium);
        radioMedium.setTypeface(getParentActivity().getGameTextFont());

        radioHard = (RadioButton) mainLayout
                .findViewById(R.id.startScreen_radioHard);
        radioHard.setTypeface(getParentActivity().getGameTextFont());
        radioHard.setClickable(true);

        themesSpinner = (PatchedSpinner) mainLayout
                .findViewById(R.id.startScreen_themesSpinner);
        themesSpinner.setAdapter(unlockManager
                .getThemesSpinnerAdapter());
        // The theme is stored as a spinner position, and 0 is used when nothing is stored.
        themesSpinner.setSelection(prefs.getInt("theme", 0));

        themesLabel = (TextView) mainLayout
                .findViewById(R.id.startScreen_themesLabel);
        themesLabel.setTypeface(getParentActivity().getGameTextFont());

        // super.init runs after all widgets are found, and the start button is added to the
        // animated buttons only after it.
        super.init();
        buttonsForAnims.add(startButton);
    }

    protected void onAttachedToWindow() {

        // Checked on every attach, so an unlock takes effect the next time the screen is shown.
        if (unlockManager.isImpossibleEnabled()) {
            radioHard.setTextColor(Color.WHITE);
            radioHard.setOnClickListener(null);
        } else {
            radioHard.setTextColor(getResources().getColor(R.color.dark_white));
            // While locked, the hard button stays clickable only to show the prize hint and move
            // the selection to medium.
            radioHard.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    Toast.makeText(getContext(),
                            R.string.prize_impossibleDescription,
                            Toast.LENGTH_SHORT).show();
                    radioDifficulty.check(R.id.startScreen_radioMedium);
                }
            });
        }

        super.onAttachedToWindow();
    }

    void storePlayerName() {
        String playerName = getNameEditText();
        // Uppercases the name and strips spaces, apostrophes and the three delimiter strings from
        // Consts.
        playerName = playerName.toUpperCase()
        .replace(" ","")
        .replace("'","")
        .replace(Consts.DELIMITER, "")
        .replace(Consts.ENTRY_DELIMITER, "")
        .replace(Consts.NAME_DELIMITER, "");

        // The cleaned text is written back, so the user sees exactly what will be saved.
        setNameEditText(playerName);
        // An empty result keeps the dialog open and shows a hint.
        if (playerName.equals("")) {
            Toast.makeText(
                    getContext(),
                    getResources().getString(R.string.name_dialog_toast),
                    Toast.LENGTH_LONG).show();
        } else {
            setNameText(playerName);
            SharedPreferences.Editor editor = getParentActivity()
                    .getPreferences(Context.MODE_PRIVATE).edit();
            editor.putString(Consts.PREFERENCE_PLAYERNAME, playerName);
            // Committed before cancel, so the cancel listener finds the saved name and does not
            // cancel the game start.
            editor.commit();
            getNameDialog().cancel();
        }
    }

    int getMaxNameLength() {
        return Consts.SINGLE_GAME_NAME_LENGTH;
    }

    DialogInterface.OnCancelListener getNameDialogCancelLsnr() {
        // Created once and reused. It cancels the game start only when no name has been saved, so
        // closing the dialog after a valid entry keeps the start going.
        if (nameDialogCancelLsnr == null) {
            nameDialogCancelLsnr = new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    if (getParentActivity()
                            .getPreferences(Context.MODE_PRIVATE).getString(
                                    Consts.PREFERENCE_PLAYERNAME, "").equals(""))
                        cancelGameStart();
                }
            };
        }
        return nameDialogCancelLsnr;
    }

    void startGame(int gameDifficulty) {
        // The name comes from the shown name text, which storePlayerName sets.
        gameManager.setPlayerName(getNameText());
        getParentActivity().startSingleGame(
                new ViewSingleGame(getParentActivity(), gameDifficulty,
                        getNameText()));
    }

    /**
     * Returns the saved name, or an empty string if none is saved. When it is empty, the name
     * dialog is opened as a side effect, and the caller still gets the empty string.
     */
    String getSavedName() {
        String name = getParentActivity().getPreferences(Context.MODE_PRIVATE)
                .getString(Consts.PREFERENCE_PLAYERNAME, "");

        if (name.equals("")) {
            getNameDialog().show();
        }

        return name;
    }

    protected OnClickListener getStartButtonLsnr() {
        if (startButtonLsnr == null) {
            startButtonLsnr = new OnClickListener() {

                public void onClick(View v) {
                    int checkedDifficulty = radioDifficulty
                            .getCheckedRadioButtonId();

                    // The current selections are saved before starting, so init restores them next
                    // time.
                    SharedPreferences.Editor editor = getParentActivity()
                            .getPreferences(Context.MODE_PRIVATE).edit();
                    editor.putInt("gameDifficulty", checkedDifficulty);
                    editor.putInt("theme", themesSpinner
                            .getSelectedItemPosition());
                    editor.commit();

                    // The default is set first as a fallback, so it is used when no radio button
                    // is checked.
                    gameManager.setGameDifficulty(Consts.DIFFICULTY_DEFAULT);
                    // Easy maps to DIFFICULTY_NORMAL, medium to DIFFICULTY_CHALLENGING and hard to
                    // DIFFICULTY_IMPOSSIBLE.
                    if (checkedDifficulty == R.id.startScreen_radioEasy) {
                        gameManager
                                .setGameDifficulty(Consts.DIFFICULTY_NORMAL);
                    } else if (checkedDifficulty == R.id.startScreen_radioMedium) {
                        gameManager
                                .setGameDifficulty(Consts.DIFFICULTY_CHALLENGING);
                    } else if (checkedDifficulty == R.id.startScreen_radioHard) {
                        gameManager
                                .setGameDifficulty(Consts.DIFFICULTY_IMPOSSIBLE);
                    }
                    // Skin ids start at 200
                    gameManager.setGameSkin(themesSpinner
                            .getSelectedItemPosition()
                            + Consts.SKIN_AQUA_STENSIL);

                    // The difficulty is read back from gameManager, so the game receives the
                    // mapped constant, not the radio button id.
                    startGame(gameManager.getGameDifficulty());
                }
            };
        }
        return startButtonLsnr;
    }
}
