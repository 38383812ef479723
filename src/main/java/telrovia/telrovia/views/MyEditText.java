/*
 * Adds a clear button to a text field. Each constructor calls setupClearButton, which places a
 * close icon in the right compound-drawable slot and installs a touch listener that empties the
 * text when a touch is released over that icon.
 */
package telrovia.telrovia.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import telrovia.telrovia.R;

public class MyEditText extends EditText {

    private Drawable clearDrawable = getResources().getDrawable(R.drawable.ic_close_small);

    public MyEditText(Context context) {
        super(context);
        setupClearButton();
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClearButton();
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClearButton();
    }

    void setupClearButton() {
        // The bounds must be set by hand because setCompoundDrawables uses each drawable's
        // existing bounds; without them the icon would be drawn with empty bounds.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // Slots 0, 1 and 3 are read back and passed through, so any left, top or bottom drawables
        // survive and only the right slot is replaced.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], clearDrawable, getCompoundDrawables()[3]);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText et = MyEditText.this;
                // If the right drawable has since been removed, the touch is ignored.
                if (et.getCompoundDrawables()[2] == null) return false;
                if (event.getAction() != MotionEvent.ACTION_UP) return false;

                // Touch released over the clear icon on the right: empty the field
                if (event.getX() > et.getWidth() - et.getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
                    et.setText("");
                }
                // Returning false leaves the event unconsumed, so the field still handles the
                // touch normally (focus, cursor placement).
                return false;
            }
        });
    }
}
