/*
 * Finds the current editions of each competition in Firebase and fills a map that the caller
 * passes in. A persistent listener on ref rereads the whole tree on every change. Each time it
 * clears the map, skips the all-topics node, keeps only editions whose current flag is true and
 * stores an Edition for each under its edition key. The listener hears the outcome only once,
 * through report, and the task's own result is always true.
 */
package com.jalterio.concacafapp;

import android.os.AsyncTask;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.Map;

public class LoadCurrentEditions extends AsyncTask<Firebase, Void, Boolean> {
    private OnLoadCurrentEditionsTaskCompleted listener;
    /**
     * Owned by the caller and changed in place; every change in Firebase empties and refills it.
     */
    private Map<String, Edition> editions;
    /**
     * Set by the first report call, so later data changes, or a cancellation after success, do not
     * call the listener again.
     */
    private boolean reported;

    public LoadCurrentEditions(OnLoadCurrentEditionsTaskCompleted listener, Map<String, Edition> editions) {
        this.listener = listener;
        this.editions = editions;
    }

    @Override
    protected Boolean doInBackground(Firebase... params) {
        Firebase ref = params[0];

        // addValueEventListener stays registered after this task ends, so the map keeps tracking
        // the database.
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first drops editions that are no longer current, or that were deleted,
                // before the refill.
                editions.clear();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String competitionKey;
                    competitionKey = snapshot.getKey();

                    if (competitionKey.equals("all-topics"))
                        continue;

                    DataSnapshot editionsNode = snapshot.child("editions");

                    // Editions of different competitions that share a key overwrite each other,
                    // and the one read later wins.
                    for (DataSnapshot editionKeySnap : editionsNode.getChildren()) {
                        boolean current;
                        // An edition without a current child counts as not current and is skipped.
                        if (editionKeySnap.hasChild("current"))
                            current = (editionKeySnap.child("current")).getValue(Boolean.class);
                        else
                            current = false;

                        if (!current)
                            continue;

                        String editionKey = editionKeySnap.getKey();
                        String competitionName = "";
                        String competitionImageLogo = "";
                        String competitionImageBG = "";
                        String competitionColor = "";
                        String competitionImageFooter = "";
                        String competitionMenuIconImage = "";
                        int competitionPriority = 0;

                        if (editionKeySnap.hasChild("name"))
                            competitionName = editionKeySnap.child("name").getValue(String.class);

                        if (editionKeySnap.hasChild("image"))
                            competitionImageLogo = editionKeySnap.child("image").getValue(String.class);

                        if (editionKeySnap.hasChild("imageBackground"))
                            competitionImageBG = editionKeySnap.child("imageBackground").getValue(String.class);

                        if (editionKeySnap.hasChild("competitionColor"))
                            competitionColor = editionKeySnap.child("competitionColor").getValue(String.class);

                        // Read as int.class; an absent priority child leaves the value at 0.
                        if (editionKeySnap.hasChild("priority"))
                            competitionPriority = editionKeySnap.child("priority").getValue(int.class);

                        if (editionKeySnap.hasChild("small_image"))
                            competitionMenuIconImage = editionKeySnap.child("small_image").getValue(String.class);

                        // The footer image sits one level deeper, under sponsors then
                        // scoresFooter; if either is missing it stays empty.
                        if (editionKeySnap.hasChild("sponsors")) {
                            DataSnapshot sponsorsSnapshot = editionKeySnap.child("sponsors");
                            if (sponsorsSnapshot.hasChild("scoresFooter"))
                                competitionImageFooter = sponsorsSnapshot.child("scoresFooter").getValue(String.class);
                        }

                        editions.put(
                                editionKey,
                                new Edition(
                                        snapshot.getKey(),
                                        editionKey,
                                        competitionName,
                                        competitionImageLogo,
                                        competitionImageBG,
                                        competitionColor,
                                        competitionImageFooter,
                                        competitionPriority,
                                        competitionMenuIconImage));
                    }
                }
                // The caller is told once, when the first editions are in; later changes only
                // refill the map.
                report(true);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                report(false);
            }
        });

        // Returned before any data arrives; the real outcome comes through report.
        return true;
    }

    /**
     * Forwards the result to the listener on the first call only, so a cancel before any data
     * reports false.
     */
    private void report(boolean result) {
        if (!reported) {
            reported = true;
            listener.onLoadCurrentEditionsTaskCompleted(result);
        }
    }
}
