/*
 * Hides a floating action button while content scrolls down and shows it again when content
 * scrolls up, as a coordinator behavior. onStartNestedScroll accepts only vertical nested scrolls,
 * so onNestedScroll sees only vertical motion. There the sign of dyConsumed, checked against the
 * button's current visibility, picks hide or show.
 */
package solutions.lunalabs.projectcosts.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FABHideOnScroll extends FloatingActionButton.Behavior {

    /**
     * A layout names this behavior by class, and inflating it needs this (Context, AttributeSet)
     * constructor; both arguments are ignored.
     */
    public FABHideOnScroll(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // This is an equality test, not a bit test, so a scroll that reports both axes is refused.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Only a VISIBLE button is hidden and only an INVISIBLE one is shown. It is hidden as
        // INVISIBLE, not GONE, because the coordinator sends no nested scrolls to GONE children.
        if (child.getVisibility() == View.VISIBLE && dyConsumed > 0)
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    // onHidden runs once the hide finishes, and setting INVISIBLE here leaves the
                    // button in the state the show branch tests for.
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        else if (child.getVisibility() == View.INVISIBLE && dyConsumed < 0)
            child.show();
    }
}
