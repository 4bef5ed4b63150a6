/*
 * Holds the signed-in user's profile strings plus two id sets, favourite teams and enabled
 * notifications, each kept as map keys whose value is always true. setUser fills the profile and
 * builds the status text, and logout puts every string back to its starting value; neither touches
 * the two maps, so favourites and notifications outlive a logout until the reset methods clear
 * them. Login state is read from uid alone.
 */
package com.jalterio.concacafapp;

import java.util.HashMap;
import java.util.Map;

public class GigyaUser {

  private String uid = "";
  private String nickname = "";
  private String firstName = "";
  private String lastName = "";
  private String email = "";
  private String providers = "";
  private String userStatus = "User is logged out";

  /**
   * Only key presence matters: isFavoriteTeam uses containsKey, and adding a present id again just
   * rewrites true.
   */
  private Map<String,Boolean> favoriteTeams = new HashMap<>();
  private Map<String,Boolean> notifications = new HashMap<>();

  public GigyaUser() {
  }

  public String getUid() {
    return uid;
  }

  public String getNickname() {
    return nickname;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getEmail() {
    return email;
  }

  public String getProviders() {
    return providers;
  }

  public String getUserStatus() {
    return userStatus;
  }

  /**
   * Returns the live map field, so a caller's edits change this user's favourites directly.
   */
  public Map<String, Boolean> getFavoriteTeams() {
    return favoriteTeams;
  }

  public Map<String, Boolean> getNotifications() {
    return notifications;
  }

  /**
   * uid must not be null, since isUserLoggedIn calls equals on it; an empty uid leaves the user
   * counted as logged out even though userStatus reads logged in.
   */
  public void setUser(String uid, String nickname, String firstName, String lastName, String email, String providers) {
    this.uid = uid;
    this.nickname = nickname;
    this.firstName = firstName;
    this.lastName = lastName;
    this.email = email;
    this.providers = providers;
    this.userStatus = "User is logged in as " + nickname;
  }

  public void addFavoriteTeam(String teamId) {
    favoriteTeams.put(teamId,true);
  }

  public void addNotification(String notificationId) {
    notifications.put(notificationId,true);
  }

  public void removeFavoriteTeam(String teamId) {
    favoriteTeams.remove(teamId);
  }

  public void removeNotification(String notificationId) {
    notifications.remove(notificationId);
  }

  public void resetFavoriteTeams() {
    favoriteTeams.clear();
  }

  public void resetNotifications() {
    notifications.clear();
  }

  public void logout() {
    this.uid = "";
    this.nickname = "";
    this.firstName = "";
    this.lastName = "";
    this.email = "";
    this.providers = "";
    this.userStatus = "User is logged out";
  }

  /**
   * True for any uid other than the empty string, whatever the other fields hold.
   */
  public boolean isUserLoggedIn() {
    return !this.uid.equals("");
  }

  public boolean isFavoriteTeam(String teamId) {
    return favoriteTeams.containsKey(teamId);
  }

  public boolean isNotificationEnabled(String notificationId) {
    return notifications.containsKey(notificationId);
  }
}
