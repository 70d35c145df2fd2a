/*
 * Turns single taps on RecyclerView rows into onItemClick calls with the row's view and adapter
 * position. onInterceptTouchEvent feeds each event over a row to a GestureDetector, whose
 * TapGestureListener reports single taps. It never claims the event, so scrolling and child views
 * behave as before.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private RecyclerItemClickListener listener;
    GestureDetector gestureDetector;
    public interface RecyclerItemClickListener {
        void onItemClick(View view, int position);
    }
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // Short-circuiting means the detector only sees events that land on a row while a listener
        // is set.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // The position may be NO_POSITION for a row being changed, which receivers must check.
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }
        return false;
    }
    public RecyclerTouchListener(Context context, RecyclerItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new TapGestureListener(this));
    }
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        RecyclerTouchListener listener;

        TapGestureListener(RecyclerTouchListener l) {
            listener = l;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }
}
