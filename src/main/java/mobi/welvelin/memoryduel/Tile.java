/*
 * A TextView game tile with three states. showTile draws the text in the stored default colour on
 * a blank background; closeTile and hideTile make the text transparent and use a closed or a
 * transparent background. getStatus returns the state set last, and it is 0, matching no constant,
 * until one of these three methods runs.
 */
package mobi.welvelin.memoryduel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class Tile extends TextView {

	public static final int STATUS_CLOSED = 1000;
	public static final int STATUS_HIDDEN = 1001;
	public static final int STATUS_OPEN = 1002;
	private int status;
	
	/**
	 * Holds 0 until setDefaultColor is called; as a colour, 0 is fully transparent, so call the
	 * setter before showTile.
	 */
	private int defaultColor;
	

	public Tile(Context context) {
		super(context);
	}

	public Tile(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Tile(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getDefaultColor() {
		return defaultColor;
	}

	public void setDefaultColor(int defaultColor) {
		this.defaultColor = defaultColor;
	}
	
	public void showTile(){
		
		status = STATUS_OPEN;
		setTextColor(defaultColor);
		setBackgroundResource(R.drawable.tile_blank);
	}
	
	public void closeTile(){
		status = STATUS_CLOSED;
		setTextColor(getResources().getColor(R.color.transparent));
		setBackgroundResource(R.drawable.tile_closed);
	}
	
	public void hideTile(){
		status = STATUS_HIDDEN;
		setTextColor(getResources().getColor(R.color.transparent));
		setBackgroundResource(R.drawable.tile_transparent);
	}

	public int getStatus() {
		return status;
	}

}
