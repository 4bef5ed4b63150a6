/*
 * Immutable value for one player's spot in a formation: float X and Y coordinates, shirt number
 * and name, set once and read through getters.
 */
package com.jalterio.concacafapp.match;

public class FormationItem {

    private float X;
    private float Y;
    private int number;
    private String name;

    public FormationItem(float x, float y, int number, String name) {
        X = x;
        Y = y;
        this.number = number;
        this.name = name;
    }

    public float getX() {
        return X;
    }

    public float getY() {
        return Y;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
