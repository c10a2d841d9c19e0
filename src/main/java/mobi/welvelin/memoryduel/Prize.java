/*
 * Builds the view for one cell of the prizes grid. The constructor stores the context and calls
 * setGridObject, which inflates a fresh cell layout and fills its tile, image and title from the
 * grid object. A null grid object gives an empty cell with only a transparent tile.
 */
package mobi.welvelin.memoryduel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Prize {

	private Context context;
	private RelativeLayout view;
	private ImageView backGround;
	private ImageView foreGround;
	private TextView title;
	
	public Prize(Context context, PrizesView.GridObject gridObject) {
		this.context = context;
		setGridObject(gridObject);
	}
	
	public void setGridObject(PrizesView.GridObject gridObject) {
		// Each call inflates a new layout, so getView returns only the cell from the latest call.
		view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.prizes_grid_item, null, false);
		
		backGround = (ImageView) view.findViewById(R.id.prize_backroundImage);
		foreGround = (ImageView) view.findViewById(R.id.prize_prizeImage);
		title = (TextView) view.findViewById(R.id.prize_titleText);
		
		if(gridObject != null) {
			backGround.setImageResource(R.drawable.tile_blank);
			foreGround.setImageResource(gridObject.getPrizeImageId());
			title.setText(gridObject.getTitle());
		} else {
			backGround.setImageResource(R.drawable.tile_transparent);
		}
	}

	public RelativeLayout getView() {
		return view;
	}	
	
}
