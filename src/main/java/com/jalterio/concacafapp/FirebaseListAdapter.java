package com.jalterio.concacafapp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over the children of a Firebase query, kept live: each child is mapped to a
 * T (getValue(modelClass)) and kept in the query's order. Subclasses bind a row in populateView.
 * Call cleanup() when done, to remove the listener.
 */
public abstract class FirebaseListAdapter<T> extends BaseAdapter {

    private Query mRef;
    private Class<T> mModelClass;
    private int mLayout;
    private LayoutInflater mInflater;
    /**
     * mModels and mKeys are parallel lists: index i of each belongs to the same child, and every
     * callback updates both.
     */
    private List<T> mModels;
    private List<String> mKeys;
    private ChildEventListener mListener;

    public FirebaseListAdapter(Query ref, Class<T> modelClass, int layout, Activity activity) {
        mRef = ref;
        mModelClass = modelClass;
        mLayout = layout;
        mInflater = activity.getLayoutInflater();
        mModels = new ArrayList<T>();
        mKeys = new ArrayList<String>();

        // Callbacks arrive on the main thread; previousChildName is the key of the child before
        // this one in the query's order, null for the first.
        mListener = mRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                // Inserts right after the previous sibling: keys [a, b, c] with previousChildName
                // b give index 2, between b and c.
                int index = previousChildName == null ? 0 : mKeys.indexOf(previousChildName) + 1;
                mModels.add(index, dataSnapshot.getValue(mModelClass));
                mKeys.add(index, dataSnapshot.getKey());
                notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                // Replaced at the same index; changes of position arrive through onChildMoved
                // instead.
                mModels.set(mKeys.indexOf(dataSnapshot.getKey()), dataSnapshot.getValue(mModelClass));
                notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                int index = mKeys.indexOf(dataSnapshot.getKey());
                // Both lists lose the same index, keeping them aligned.
                mKeys.remove(index);
                mModels.remove(index);
                notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                // Removal comes first, so the re-add's indexOf sees the list without the moved
                // key.
                onChildRemoved(dataSnapshot);
                onChildAdded(dataSnapshot, previousChildName);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /**
     * Stops listening; the rows shown so far stay.
     */
    public void cleanup() {
        mRef.removeEventListener(mListener);
    }

    @Override
    public int getCount() {
        return mModels.size();
    }

    @Override
    public Object getItem(int i) {
        return mModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, not stable ids; BaseAdapter's hasStableIds stays false.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused when given, so populateView must set every field, or old values
        // remain.
        if (view == null) {
            view = mInflater.inflate(mLayout, viewGroup, false);
        }

        T model = mModels.get(i);
        populateView(view, model);
        return view;
    }

    /**
     * Binds one child's model to a row view inflated from the adapter's layout (possibly a
     * recycled one).
     */
    protected abstract void populateView(View v, T model);
}
