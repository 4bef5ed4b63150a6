package com.jalterio.concacafapp;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.firebase.client.Firebase;
import com.gigya.standin.GigyaSignIn;
import com.jalterio.concacafapp.news.News2;
import com.jalterio.concacafapp.players.EditionPlayers;
import com.jalterio.concacafapp.teams.EditionTeams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Application-wide state: the Firebase urls, the current editions and the teams and players loaded
 * for them, the drawer menu, the navigation state and the (Gigya) user with its preferences.
 */
public class ConcacafApplication extends Application {

    private static final String TAG = "ConcacafApplication";

    /**
     * Menu key of the "All competitions" row and the starting activeCompetition.
     */
    private static final String ALL_TOPICS = "all-topics";

    private static final String PREFERENCES_FILE = "gigya_user_preferences";
    /**
     * These two names serve both as SharedPreferences keys and as the child names written under
     * users/<uid>.
     */
    private static final String FAVORITE_TEAMS_KEY = "favoriteTeams";
    private static final String NOTIFICATIONS_KEY = "notifications";

    private String baseUrl;

    private final Map<String, Edition> currentEditions = new HashMap<>();
    private final Map<String, EditionTeams> currentEditionsTeams = new HashMap<>();
    private final Map<String, EditionPlayers> currentEditionsPlayers = new HashMap<>();

    /**
     * Drawer section number; 1 is the first row of getMenuItems (Scores).
     */
    private int activeView = 1;
    private String activeCompetition = ALL_TOPICS;
    private boolean firstFragment = true;

    /**
     * Final: preferences are reset and refilled in this one object rather than by replacing it, so
     * holders of its maps stay current.
     */
    private final GigyaUser gigyaUser = new GigyaUser();

    /**
     * One row of the drawer menu. Sections have a null itemKey; competitions carry their key.
     * A null iconExternal makes the drawer show iconNumber.
     */
    public static class MenuItemData {
        public String itemTitle;
        public String iconExternal;
        public int iconNumber;
        public String itemKey;

        public MenuItemData(String itemTitle, String iconExternal, int iconNumber, String itemKey) {
            this.itemTitle = itemTitle;
            this.iconExternal = iconExternal;
            this.iconNumber = iconNumber;
            this.itemKey = itemKey;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Needed before any Firebase reference is created; Application.onCreate runs before any
        // activity or fragment.
        Firebase.setAndroidContext(this);

        baseUrl = getString(R.string.firebase_base_url);

        // Stored preferences are loaded at start, so favourites are there before any sign-in.
        loadGigyaUserPreferences();
    }

    /* Urls */

    public String getCompetitionsUrl() {
        return baseUrl + "/competitions";
    }

    public String getEditionsUrl() {
        return baseUrl + "/editions";
    }

    public String getNewsUrl() {
        return baseUrl + "/news";
    }

    public String getFavoriteTeamsUrl() {
        return baseUrl + "/favoriteTeams";
    }

    private String getUserUrl(String uid) {
        return baseUrl + "/users/" + uid;
    }

    /* Current editions */

    /**
     * The map LoadCurrentEditions fills in place, keyed by edition key.
     */
    public Map<String, Edition> getCurrentEditions() {
        return currentEditions;
    }

    /**
     * The current edition of the given competition, or null (always null for "all-topics").
     */
    public Edition getCurrentEdition(String competition) {
        // With more than one edition of the same competition, whichever the HashMap yields first
        // is returned.
        for (Edition edition : currentEditions.values()) {
            if (edition.getCompetition().equals(competition)) {
                return edition;
            }
        }
        return null;
    }

    public Map<String, EditionTeams> getCurrentEditionsTeams() {
        return currentEditionsTeams;
    }

    public Map<String, EditionPlayers> getCurrentEditionsPlayers() {
        return currentEditionsPlayers;
    }

    /* Drawer menu */

    /**
     * Built on each call from the current editions. The layout is fixed because the drawers pick
     * the row type by position: index 0-6 the sections (drawer positions 1-7, the section numbers),
     * index 7 the divider (position 8), index 8 the sub-header (position 9), then "All
     * competitions" and one row per current edition, by ascending priority.
     */
    public ArrayList<MenuItemData> getMenuItems() {
        ArrayList<MenuItemData> menuItems = new ArrayList<>();

        menuItems.add(new MenuItemData("Scores", null, R.mipmap.ic_menu_scores, null));
        menuItems.add(new MenuItemData("Standings", null, R.mipmap.ic_menu_standings, null));
        menuItems.add(new MenuItemData("News", null, R.mipmap.ic_menu_news, null));
        menuItems.add(new MenuItemData("Teams", null, R.mipmap.ic_menu_teams, null));
        menuItems.add(new MenuItemData("Videos", null, R.mipmap.ic_menu_videos, null));
        menuItems.add(new MenuItemData("Compare", null, R.mipmap.ic_menu_compare, null));
        menuItems.add(new MenuItemData("Settings", null, R.mipmap.ic_menu_settings, null));

        // Index 7: the divider row; its title is empty and iconNumber holds the divider drawable.
        menuItems.add(new MenuItemData("", null, R.drawable.divider, null));
        // Index 8: the sub-header, with no icon (0).
        menuItems.add(new MenuItemData("Competitions", null, 0, null));

        menuItems.add(new MenuItemData("All competitions", null, R.mipmap.ic_launcher, ALL_TOPICS));

        List<Edition> editions = new ArrayList<>(currentEditions.values());
        // The list starts in HashMap order, so editions with equal priority keep no fixed order.
        Collections.sort(editions, new Comparator<Edition>() {
            @Override
            public int compare(Edition e1, Edition e2) {
                // Lower priority comes first: priority 1 is listed above priority 2.
                return e1.getCompetitionPriority() - e2.getCompetitionPriority();
            }
        });

        for (Edition edition : editions) {
            // itemKey is the competition id, the same value getCurrentEdition matches.
            menuItems.add(new MenuItemData(edition.getCompetitionName(), edition.getCompetitionMenuIconImage(),
                    R.mipmap.ic_launcher, edition.getCompetition()));
        }

        return menuItems;
    }

    /* Navigation state */

    public int getActiveView() {
        return activeView;
    }

    public void setActiveView(int activeView) {
        this.activeView = activeView;
    }

    public String getActiveCompetition() {
        return activeCompetition;
    }

    public void setActiveCompetition(String activeCompetition) {
        this.activeCompetition = activeCompetition;
    }

    public boolean getFirstFragment() {
        return firstFragment;
    }

    public void setFirstFragment(boolean firstFragment) {
        this.firstFragment = firstFragment;
    }

    /**
     * The competition the app opens on after the config wizard.
     */
    public String getStartCompetition() {
        return getString(R.string.start_competition);
    }

    /* User */

    public GigyaUser getGigyaUser() {
        return gigyaUser;
    }

    /**
     * Signs in through the sign-in stand-in; on success the user is set, the user's preferences
     * are loaded and the listener is told. The stand-in answers on the main thread.
     */
    public void loginGigya(final OnGigyaUserAuthenticated listener) {
        GigyaSignIn.login(new GigyaSignIn.Callback() {
            @Override
            public void onSignedIn(String uid, String nickname, String firstName, String lastName,
                                   String email, String providers) {
                // The user is set and the preferences loaded before the listener runs, so its
                // refresh sees the signed-in state.
                gigyaUser.setUser(uid, nickname, firstName, lastName, email, providers);
                loadGigyaUserPreferences();
                listener.OnGigyaUserAuthenticated();
            }

            @Override
            public void onError(String message) {
                // On failure the listener is never called and the user stays as it was.
                Log.w(TAG, "Sign in failed: " + message);
                Toast.makeText(ConcacafApplication.this, "Sign in failed: " + message,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Offers the news title and link to any app that takes plain text.
     */
    public void shareNews(News2 news) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
        // Title and link on separate lines in the body, for apps that ignore the subject.
        sendIntent.putExtra(Intent.EXTRA_TEXT, news.getTitle() + "\n" + news.getExternalLink());

        Intent chooser = Intent.createChooser(sendIntent, "Share news");
        // Started from the application context, so it needs a task of its own.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }

    /**
     * Stores the favourite team ids and enabled notification ids, so they are used again after a
     * restart.
     */
    public void saveGigyaUserPreferences() {
        getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE).edit()
                .putStringSet(FAVORITE_TEAMS_KEY, new HashSet<>(gigyaUser.getFavoriteTeams().keySet()))
                .putStringSet(NOTIFICATIONS_KEY, new HashSet<>(gigyaUser.getNotifications().keySet()))
                .apply();
    }

    /**
     * Replaces the user's favourite teams and notifications with the stored ones (in place: the
     * scores tabs hold the user's maps).
     */
    public void loadGigyaUserPreferences() {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);

        // Reset first, so ids removed since the last save don't survive the load.
        gigyaUser.resetFavoriteTeams();
        // An absent key yields the empty default set, leaving the map empty.
        for (String teamId : preferences.getStringSet(FAVORITE_TEAMS_KEY, new HashSet<String>())) {
            gigyaUser.addFavoriteTeam(teamId);
        }

        // Reset here too, so notifications switched off since the last save don't survive the
        // load.
        gigyaUser.resetNotifications();
        for (String notificationId : preferences.getStringSet(NOTIFICATIONS_KEY, new HashSet<String>())) {
            gigyaUser.addNotification(notificationId);
        }
    }

    /**
     * For a signed-in user, writes the preferences to users/<uid> as {favoriteTeams:{id:true},
     * notifications:{id:true}} and keeps that node synced. Does nothing when signed out.
     */
    public void setKeepGigyaUserPreferencesSynced() {
        if (!gigyaUser.isUserLoggedIn()) {
            return;
        }
        Firebase userRef = new Firebase(getUserUrl(gigyaUser.getUid()));

        Map<String, Object> values = new HashMap<>();
        // An empty map clears the child, which is how "none chosen" is stored.
        values.put(FAVORITE_TEAMS_KEY, new HashMap<String, Boolean>(gigyaUser.getFavoriteTeams()));
        values.put(NOTIFICATIONS_KEY, new HashMap<String, Boolean>(gigyaUser.getNotifications()));
        // updateChildren replaces only these two children; other data under users/<uid> stays.
        userRef.updateChildren(values);
        // Keeps a local copy of the node current even while nothing listens to it.
        userRef.keepSynced(true);
    }
}
