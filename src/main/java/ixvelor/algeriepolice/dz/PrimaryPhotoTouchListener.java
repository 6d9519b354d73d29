/*
 * On touch down, starts a drag of the first photo thumbnail with empty clip data and the view as
 * local state. The activity's drag listener then decides whether that slot is emptied; other touch
 * actions are not consumed.
 */
package ixvelor.algeriepolice.dz;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;

public final class PrimaryPhotoTouchListener implements View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View primaryPhotoView, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ClipData dragData = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(primaryPhotoView);
            primaryPhotoView.startDrag(dragData, shadowBuilder, primaryPhotoView, 0);
            return true;
        }
        return false;
    }
}
