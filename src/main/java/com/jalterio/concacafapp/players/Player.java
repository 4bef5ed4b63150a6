/*
 * Holds one player's details. Each field is set once by the constructor and the class has no
 * setters, only getters for some of the fields.
 */
package com.jalterio.concacafapp.players;

/**
 * One player of an edition, as read from {editionKey}/players/{playerId}.
 */
public class Player {

    private String id;
    private String firstName;
    private String lastName;
    private int number;
    private String position;
    private String gender;
    private int height;
    private int weight;
    private String foot;
    private String photoUrl;
    private String birthDay;

    /**
     * Arguments are stored as given, with no check. A null first or last name shows as "null" in
     * getFullName, because Java string concatenation turns null into that text.
     */
    public Player(String id, String firstName, String lastName, int number, String position,
                  String gender, int height, int weight, String foot, String photoUrl,
                  String birthDay) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.number = number;
        this.position = position;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        this.foot = foot;
        this.photoUrl = photoUrl;
        this.birthDay = birthDay;
    }

    public String getId() {
        return id;
    }

    /**
     * First and last name joined by a space; either may be empty.
     */
    public String getFullName() {
        // trim removes the joining space when a name part is empty: "Ana" and "" give "Ana ",
        // which trims to "Ana". Two empty parts give "".
        return (firstName + " " + lastName).trim();
    }

    /**
     * The playerPicture url, "" when the player has none.
     */
    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getNumber() {
        return number;
    }

    public String getPosition() {
        return position;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }
}
