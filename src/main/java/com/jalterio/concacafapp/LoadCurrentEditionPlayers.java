/*
 * Loads the players of one edition from Firebase and hands them to a listener. The background step
 * only registers a one-time read of the edition's players node. The read's callback turns each
 * child into a Player keyed by its Firebase key, collects them in the task's map and then calls
 * the listener with an EditionPlayers. Fields missing from a child keep empty strings or zero.
 */
package com.jalterio.concacafapp;

import android.os.AsyncTask;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.jalterio.concacafapp.players.EditionPlayers;
import com.jalterio.concacafapp.players.Player;

import java.util.HashMap;
import java.util.Map;

public class LoadCurrentEditionPlayers extends AsyncTask<Firebase, Void, EditionPlayers> {
    /**
     * Set once in the constructor and called from the read callback, not from onPostExecute.
     */
    private OnLoadPlayersTaskCompleted listener;
    private Edition edition;
    /**
     * Player id to Player; filled only inside onDataChange, so it stays empty until the read
     * completes.
     */
    private Map<String, Player> players;

    public LoadCurrentEditionPlayers(OnLoadPlayersTaskCompleted listener, Edition edition) {
        this.listener = listener;
        this.edition =edition;
        players = new HashMap<>();
    }

    @Override
    protected EditionPlayers doInBackground(Firebase... params) {
        // Only the first Firebase passed to execute is used, so execute must be given at least
        // one.
        Firebase ref = params[0];

        // With an edition key of "abc", this reads the path abc/players under ref.
        Firebase playersRef = ref.child(edition.getEditionKey() + "/players");
        // A single-value listener fires once and is then removed, so later changes to the players
        // are not picked up.
        playersRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String playerId = snapshot.getKey();
                    // These defaults stand for any absent child, so a player node with only a
                    // lastName still yields a Player.
                    String firstName = "";
                    String lastName = "";
                    int number = 0;
                    String position = "";
                    String gender = "";
                    int height = 0;
                    int weight = 0;
                    String foot = "";
                    String url = "";
                    String bDay = "";

                    if (snapshot.hasChild("firstName"))
                        firstName = snapshot.child("firstName").getValue(String.class);

                    if (snapshot.hasChild("lastName"))
                        lastName = snapshot.child("lastName").getValue(String.class);

                    // getValue(Integer.class) is unboxed into an int, so the hasChild guard keeps
                    // an absent number at 0 instead of unboxing null.
                    if (snapshot.hasChild("number"))
                        number = snapshot.child("number").getValue(Integer.class);

                    if (snapshot.hasChild("position"))
                        position = snapshot.child("position").getValue(String.class);

                    if (snapshot.hasChild("gender"))
                        gender = snapshot.child("gender").getValue(String.class);

                    if (snapshot.hasChild("height"))
                        height = snapshot.child("height").getValue(Integer.class);

                    if (snapshot.hasChild("weight"))
                        weight = snapshot.child("weight").getValue(Integer.class);

                    if (snapshot.hasChild("foot"))
                        foot = snapshot.child("foot").getValue(String.class);

                    if (snapshot.hasChild("playerPicture"))
                        url = snapshot.child("playerPicture").getValue(String.class);

                    if (snapshot.hasChild("birthday"))
                        bDay = snapshot.child("birthday").getValue(String.class);

                    players.put(
                            playerId,
                            new Player(
                                   playerId, firstName,
                                    lastName,
                                    number,
                                    position,
                                    gender,
                                     height,
                                    weight,
                                    foot, url, bDay));
                }
                // The listener gets the result on the UI thread, typed as Object, once the players
                // are in; a failed read hands on nothing, so a later screen asks again.
                listener.onLoadPlayersTaskCompleted(new EditionPlayers(edition, players));
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        // Returns without waiting for the read; the players reach the caller through the listener,
        // not through this value.
        return new EditionPlayers(edition, players);
    }
}
