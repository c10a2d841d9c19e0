package mobi.welvelin.memoryduel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The themes spinner of the start screens. Its adapter greys out locked themes and gives their
 * rows a click listener of their own, so a locked theme can't be chosen.
 */
public class PatchedSpinner extends Spinner {

	public PatchedSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
