package calbetra.imageindicatorview.view;

import android.view.View;

/**
 * Receives taps on a page of ImageIndicatorView.
 */
public interface IIVOnItemClickListener {

	/**
	 * onItemClick
	 *
	 * @param view the imageView clicked
	 * @param position the position in the page list, starting at 0
	 */
	void OnItemClick(View view, int position);
}
