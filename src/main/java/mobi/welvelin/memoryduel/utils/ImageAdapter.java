/*
 * Shows a grid of prize tiles from a list of PrizesView.GridObject. getView inflates
 * prizes_grid_item when needed and fills its background image, prize image and title from the
 * object at that position. The prize image is visible only on a tile_blank background, and a
 * selected object gets a stroke border.
 */
package mobi.welvelin.memoryduel.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.welvelin.memoryduel.PrizesView;
import mobi.welvelin.memoryduel.R;

public class ImageAdapter extends BaseAdapter {
	   private Context mContext;
	   private ArrayList<PrizesView.GridObject> gridObjects;
	   
	   public ImageAdapter(Context c) {
	      mContext = c;
	   }
	   
	   public ImageAdapter(Context c, ArrayList<PrizesView.GridObject> go) {
		   gridObjects = go;
		   mContext = c;
		}


	   public int getCount() {
	      return gridObjects.size();
	   }

	   /**
	    * getItem returns null and getItemId returns 0 for every position, so callers cannot read
	    * items through the adapter; getView reads gridObjects directly.
	    */
	   public Object getItem(int position) {
	      return null;
	   }

	   public long getItemId(int position) {
	      return 0;
	   }

	   public View getView(int position, View convertView, ViewGroup parent) {
		   View v = convertView;
		   // A new row is inflated only when no recycled view is passed in, so every image, text
		   // and visibility below is set again for each position.
		   if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.prizes_grid_item, null);
	
		   }
		   ImageView backgroundView = (ImageView) v.findViewById(R.id.prize_backroundImage);
		   ImageView prizeView = (ImageView) v.findViewById(R.id.prize_prizeImage);
		   TextView titleView = (TextView) v.findViewById(R.id.prize_titleText);
	
		   int currentBackground = gridObjects.get(position).getBackImageId();
		   backgroundView.setImageResource(currentBackground);
		   prizeView.setImageResource(gridObjects.get(position).getPrizeImageId());
		   // For example, any background other than tile_blank hides the prize image, even though
		   // its resource was already set on the line above.
		   if(currentBackground == R.drawable.tile_blank)
				  prizeView.setVisibility(View.VISIBLE);
			   else
				   prizeView.setVisibility(View.INVISIBLE);
		   titleView.setText(gridObjects.get(position).getTitle());
		   
		   // The selected state draws the stroke border. Otherwise the border is cleared, so a recycled row
		   // drops it.
		   if(gridObjects.get(position).getState() == PrizesView.GridObject.STATE_SELECTED)
			   backgroundView.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.stroke));
		   else
			   backgroundView.setBackgroundDrawable(null);
	
		   return v;
		}
	   
}
