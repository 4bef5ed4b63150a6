package com.jalterio.concacafapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Test helper: taps a view as a finger does, and reads the texts a screen shows. */
public final class Ui {

    private Ui() {
    }

    /**
     * A down and an up at the view's centre, dispatched from the window's root view; then the main
     * looper runs the click it posts.
     */
    public static void tap(View view) {
        // Window coordinates match what the root view dispatches in. For example, a view at (40,
        // 200) that is 100 by 48 is tapped at (90, 224).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        // Both events share one down time, so the view reads them as one gesture. The up comes 50
        // ms later, far below the long-press timeout.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        // The events come from the MotionEvent pool and go back once dispatched.
        down.recycle();
        up.recycle();
        // The view posts its click to the main looper rather than running it during the up, so
        // nothing is clicked until the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down to refresh it, past the spinner's distance: its refresh listener runs. */
    public static void pull(View swipe) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** Each row the list still holds stands for an item of its adapter, so a bind or a tap finds it. */
    public static boolean rowsInAdapter(RecyclerView list) {
        // An empty list counts as whole. A row is stale when its adapter position is past the item
        // count: for example, 5 rows still laid out after the adapter drops to 0 items.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAdapterPosition(list.getChildAt(i)) >= list.getAdapter().getItemCount())
                return false;
        return true;
    }

    /**
     * Pulls to refresh, then runs the main looper's tasks one at a time up to the one that empties
     * the list, before a reload can answer; then whether the rows it still holds stand for items.
     */
    public static boolean rowsInAdapterAfterRefresh(View swipe, RecyclerView list) {
        // The count before the pull is kept so the loop stops at the first task that changes it.
        int shown = list.getAdapter().getItemCount();
        pull(swipe);
        // At most 1000 tasks, so a refresh that never changes the count ends the loop instead of
        // spinning.
        for (int i = 0; i < 1000 && list.getAdapter().getItemCount() == shown; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        return rowsInAdapter(list);
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view drops its whole subtree. Empty TextViews add nothing, so blanks
        // never appear.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
