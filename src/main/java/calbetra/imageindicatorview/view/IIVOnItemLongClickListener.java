package calbetra.imageindicatorview.view;

import android.view.View;

/**
 * Receives long presses on a page of ImageIndicatorView.
 */
public interface IIVOnItemLongClickListener {
	/**
	 * onItemLongClick
	 *
	 * @param view the imageView clicked
	 * @param position the position in the page list, starting at 0
	 */
	void OnItemLongClick(View view, int position);
}
