/*
 * Checks the single-player start screen reached from the menu's Single Player button. It covers
 * the name dialog shown when no name is saved, how a typed name is cleaned, and the Hard and theme
 * locks read from the prizesUnlocked preference. It also checks what Start saves before the game
 * opens. Preferences are written before launch so the screen reads them as it opens.
 */
package mobi.welvelin.memoryduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.welvelin.memoryduel.utils.GameManager;
import mobi.welvelin.memoryduel.utils.PatchedSpinner;

/** The single-player start screen, opened from the menu's Single Player button. */
public class SingleStarterTest extends AppTest {

	/**
	 * With no playerName saved, the start screen opens with the name dialog on top; it is returned
	 * so the test can fill it in or cancel it.
	 */
	private Dialog openWithoutName() {
		launch();
		click(R.id.menu_singlePlayerButton);
		return ShadowDialog.getLatestDialog();
	}

	private static void typeName(Dialog dialog, String name) {
		((EditText) dialog.findViewById(R.id.nameDialog_playerName)).setText(name);
		dialog.findViewById(R.id.nameDialog_buttonOk).performClick();
		idle();
	}

	@Test
	public void firstUseAsksForANameAndCleansIt() {
		Dialog dialog = openWithoutName();
		assertEquals(Consts.VIEW_SINGLE_STARTER, controller.get().getCurrentlyShowing());
		assertTrue(dialog.isShowing());

		// Spaces, the quote, '~' and the ranking field separator are all removed, leaving nothing,
		// so the name is refused and the dialog stays open.
		typeName(dialog, " '~\ue001 ");
		assertEquals("Please type a name.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		typeName(dialog, "jo e'~\ue002y");
		assertFalse(dialog.isShowing());
		assertEquals("JOEY", text(controller.get(), R.id.startScreen_nameText));
		assertEquals("JOEY", prefs().getString("playerName", null));
		assertEquals(Consts.VIEW_SINGLE_STARTER, controller.get().getCurrentlyShowing());
	}

	@Test
	public void cancellingTheNameDialogWithNoSavedNameReturnsToTheMenu() {
		// Cancelling with no saved name leaves the start screen and goes back to the menu.
		openWithoutName().cancel();
		idle();
		assertEquals(Consts.VIEW_MAIN_MENU, controller.get().getCurrentlyShowing());
	}

	@Test
	public void hardStaysLockedUntilTheImpossiblePrize() {
		prefs().edit().putString("playerName", "ANN").commit();
		MemoryDuel activity = launch();
		click(R.id.menu_singlePlayerButton);
		assertEquals("ANN", text(activity, R.id.startScreen_nameText));
		// Without the prize, tapping Hard shows the unlock rule and Medium stays checked.
		click(R.id.startScreen_radioHard);
		assertEquals("Complete 15 Medium levels to unlock the Hard difficulty.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.id.startScreen_radioMedium,
				((RadioGroup) activity.findViewById(R.id.startScreen_difficultyGroup)).getCheckedRadioButtonId());
	}

	@Test
	public void theImpossiblePrizeUnlocksHard() {
		// prizesUnlocked holds one 't' or 'f' flag per prize; only the flag that unlocks Hard is
		// set here.
		prefs().edit().putString("playerName", "ANN")
				.putString("prizesUnlocked", "fffffffffffffffffffftfffffffffffff").commit();
		MemoryDuel activity = launch();
		click(R.id.menu_singlePlayerButton);
		click(R.id.startScreen_radioHard);
		assertEquals(R.id.startScreen_radioHard,
				((RadioGroup) activity.findViewById(R.id.startScreen_difficultyGroup)).getCheckedRadioButtonId());
	}

	@Test
	public void lockedThemesAreGreyAndTellHowToUnlockThem() {
		// Only the fourth prize flag is set, which leaves Hieroglyphs at position 2 black and
		// available while Circles at position 3 is grey.
		prefs().edit().putString("playerName", "ANN")
				.putString("prizesUnlocked", "ffftffffffffffffffffffffffffffffff").commit();
		MemoryDuel activity = launch();
		click(R.id.menu_singlePlayerButton);
		PatchedSpinner spinner = (PatchedSpinner) activity.findViewById(R.id.startScreen_themesSpinner);
		SpinnerAdapter adapter = spinner.getAdapter();
		assertEquals(7, adapter.getCount());

		View hieroglyphs = adapter.getDropDownView(2, null, spinner);
		assertEquals(Color.BLACK, ((TextView) hieroglyphs.findViewById(R.id.spinner_text)).getCurrentTextColor());
		View circles = adapter.getDropDownView(3, null, spinner);
		assertEquals("Circles", ((TextView) circles.findViewById(R.id.spinner_text)).getText().toString());
		assertEquals(Color.LTGRAY, ((TextView) circles.findViewById(R.id.spinner_text)).getCurrentTextColor());
		// Clicking a locked row shows a toast with its unlock rule instead of selecting it.
		circles.performClick();
		assertEquals("Finish 8 single player games to unlock the Circles theme.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startSavesTheChoicesAndOpensTheGame() {
		prefs().edit().putString("playerName", "ANN").commit();
		MemoryDuel activity = launch();
		click(R.id.menu_singlePlayerButton);
		click(R.id.startScreen_radioMedium);
		((PatchedSpinner) activity.findViewById(R.id.startScreen_themesSpinner)).setSelection(1);
		click(R.id.startScreen_startButton);

		assertEquals(Consts.VIEW_SINGLE_GAME, activity.getCurrentlyShowing());
		// The difficulty is saved as the checked radio button's id, and the theme as the spinner
		// position.
		assertEquals(R.id.startScreen_radioMedium, prefs().getInt("gameDifficulty", 0));
		assertEquals(1, prefs().getInt("theme", 0));
		assertEquals("ANN", text(activity, R.id.game_name));
		assertEquals("Medium", text(activity, R.id.game_difficulty));
		assertEquals(201, new GameManager(activity).getGameSkin());
		assertTrue(activity.findViewById(R.id.object15).isShown());
	}
}
