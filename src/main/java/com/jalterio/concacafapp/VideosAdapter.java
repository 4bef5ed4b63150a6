package com.jalterio.concacafapp;

/**
 * Holds no members.
 */
public class VideosAdapter {

}
