/*
 * On touch down, starts a drag of the third photo thumbnail with empty clip data and the view as
 * local state. The activity's drag listener empties the slot once the drag leaves and ends.
 */
package ixvelor.algeriepolice.dz;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;

public final class TertiaryPhotoTouchListener implements View.OnTouchListener {
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ClipData clipData = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            view.startDrag(clipData, shadowBuilder, view, 0);
            return true;
        }
        return false;
    }
}
