/*
 * An image view whose measured height is forced to equal its measured width, so it is square at
 * whatever width the layout gives it.
 */
package telrovia.telrovia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The normal measure runs first so that getMeasuredWidth holds the width the parent
		// allowed.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height follows the measured width to keep the view square
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
