/*
 * On touch down, starts a drag of the second photo thumbnail with empty clip data and the view
 * itself as local state. The drag listener in the activity empties the slot when the drag leaves
 * and ends.
 */
package ixvelor.algeriepolice.dz;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;

public final class SecondaryPhotoTouchListener implements View.OnTouchListener {
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouch(View secondaryPhotoView, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(secondaryPhotoView);
            secondaryPhotoView.startDrag(data, shadowBuilder, secondaryPhotoView, 0);
            return true;
        }
        return false;
    }
}
