/*
 * Loads the teams of one edition from Firebase and passes them to a listener once they are read.
 * The background step only registers a single-value read of the edition's teams node. Its callback
 * builds a Team for each child, tagged with the edition's competition, stores it under its teamId
 * and then reports an EditionTeams.
 */
package com.jalterio.concacafapp;

import android.os.AsyncTask;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.jalterio.concacafapp.teams.EditionTeams;
import com.jalterio.concacafapp.teams.Team;

import java.util.HashMap;
import java.util.Map;

public class LoadCurrentEditionTeams2 extends AsyncTask<Firebase, Void, EditionTeams> {
    private OnLoadTeamsTaskCompleted listener;
    private Edition edition;
    /**
     * Keyed by the teamId text, not by the Firebase child key.
     */
    private Map<String, Team> teams;

    public LoadCurrentEditionTeams2(OnLoadTeamsTaskCompleted listener, Edition edition) {
        this.listener = listener;
        this.edition = edition;
        teams = new HashMap<>();
    }

    @Override
    protected EditionTeams doInBackground(Firebase... params) {
        Firebase ref = params[0];

        // With an edition key of "abc", the read covers abc/teams under the Firebase passed to
        // execute.
        Firebase teamsRef = ref.child(edition.getEditionKey() + "/teams");
        teamsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String bio = "";
                    String image = "";
                    String backImage = "";
                    String teamName = "";
                    // Teams with no teamId child all land under this one default key, so only the
                    // last of them read stays in the map.
                    String teamId = "";

                    if (snapshot.hasChild("bio"))
                        bio = snapshot.child("bio").getValue(String.class);

                    if (snapshot.hasChild("image"))
                        image = snapshot.child("image").getValue(String.class);

                    if (snapshot.hasChild("backgroundImage"))
                        backImage = snapshot.child("backgroundImage").getValue(String.class);

                    if (snapshot.hasChild("name"))
                        teamName = snapshot.child("name").getValue(String.class);

                    // teamId is stored as a number and turned into text, so 7 becomes the key "7".
                    if (snapshot.hasChild("teamId"))
                        teamId = Integer.toString(snapshot.child("teamId").getValue(Integer.class));

                    teams.put(
                            teamId,
                            new Team(
                                   edition.getCompetition(),
                                    teamId,
                                    teamName,
                                    image,
                                    bio,
                                    backImage));
                }
                // The listener is told once the teams are in; a failed read hands on nothing, so
                // a later screen asks again.
                listener.onLoadTeamsTaskCompleted(new EditionTeams(edition, teams));
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        // Built before the read finishes; the teams reach the caller through the listener.
        return new EditionTeams(edition, teams);
    }
}
