package com.jalterio.concacafapp.scores;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class does some transformations and logic around the matches timestamp with the goal
 * of handling with all the logic regarding matches datetime outside the adapter itself.
 */
public class DateTimeHelper {
    /**
     * Millisecond bounds of the current day; both bounds are inclusive in isTimeStampOfToday.
     */
    private long todaysFirstTimeStamp;
    private long todaysLastTimeStamp;

    /**
     * Until calculateTimeStampOfTodayExtremes runs, the range 0 to Long.MAX_VALUE counts every
     * non-negative timestamp as "today".
     */
    public DateTimeHelper() {
        todaysFirstTimeStamp = 0;
        todaysLastTimeStamp = Long.MAX_VALUE;
    }


    /**
     * Method to format the date in which a match was played. The date is returned upper-cased
     * in this format "EEE \nLLL dd" (ex: WED \nDEC 12)
     *
     * @param dateKey date in seconds (converted to milliseconds as seconds * 1000) - Timezone is GMT-04.00 (EDT)
     * @return the formatted date
     */
    public String formatDate(long dateKey) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE \nLLL dd", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
        // The key is in seconds, so it is multiplied by 1000 before building the Date; for example
        // 1544659200 becomes 1544659200000 ms.
        return sdf.format(new Date(dateKey * 1000)).toUpperCase();
    }


    /**
     * Method to format the time in which a match was played. The datetime is returned in this
     * format h:mm a (ex: 8:00 pm)
     *
     * @param dateKey date in seconds (converted to milliseconds as seconds * 1000) - Timezone is GMT-04.00 (EDT)
     * @return the formatted time
     */
    public String formatTime(long dateKey) {
        // "h" is the 1-12 hour of the half day, so noon and midnight print as 12:00.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
        return sdf.format(new Date(dateKey * 1000)).toLowerCase();
    }


    /**
     * Method to calculate the position of nearest date regarding current date and TimeZone
     *
     * @param scoreKeys match timestamps in seconds
     */
    public int getNearestDatePosition(List<Long> scoreKeys) {
        // The day bounds are recomputed on every call, so a list kept across midnight is still
        // judged against the current day.
        calculateTimeStampOfTodayExtremes();
        // An empty list throws here, because element 0 is read before any size check.
        return isTimeStampOfToday(scoreKeys.get(0)) ? 0 : doCalculateNearestDate(scoreKeys);
    }


    private int doCalculateNearestDate(List<Long> scoreKeys) {
        // Matches are compared in seconds, the same unit as the list.
        long currentTime = System.currentTimeMillis() / 1000;
        int nearestPosition = 0;
        long currentDiff = Math.abs(currentTime - scoreKeys.get(0));
        // The first match that falls today wins at once; otherwise the match with the smallest
        // absolute distance from now wins, and on a tie the earlier index is kept.
        for (int i = 1; i < scoreKeys.size(); i++) {
            if (isTimeStampOfToday(scoreKeys.get(i))) {
                nearestPosition = i;
                break;
            }
            long diff = Math.abs(currentTime - scoreKeys.get(i));
            if (diff < currentDiff) {
                currentDiff = diff;
                nearestPosition = i;
            }
        }
        return nearestPosition;
    }


    private boolean isTimeStampOfToday(long timeStamp) {
        // The seconds are scaled to milliseconds to match the stored bounds.
        return ((timeStamp * 1000 >= todaysFirstTimeStamp)
                && (timeStamp * 1000 <= todaysLastTimeStamp));
    }


    /**
     * Method to calculate the current day first and last second millisecond time stamp
     * with respect GMT-04.00 timezone. This first and last timestamps are needed to
     * check if a match time stamp is from current day.
     */
    private void calculateTimeStampOfTodayExtremes() {
        long currentTime = System.currentTimeMillis();
        TimeZone tz = TimeZone.getTimeZone("GMT-04:00");
        // The date parts are taken in GMT-04:00, so "today" follows that zone and not the device
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        sdf.setTimeZone(tz);
        String currentDate = sdf.format(new Date(currentTime));
        String[] dateArray = currentDate.split("-");
        String currentYear = dateArray[0];
        String currentMonth = dateArray[1];
        String currentDay = dateArray[2];

        // The bounds are parsed in the same GMT-04:00 zone as the date parts.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        formatter.setTimeZone(tz);
        try {
            todaysFirstTimeStamp = formatter.parse(currentYear + "-" + currentMonth + "-"
                    + currentDay + " 00:00:00").getTime();
            todaysLastTimeStamp = formatter.parse(currentYear + "-" + currentMonth + "-"
                    + currentDay + " 23:59:59").getTime();
        } catch (ParseException e) {
            // If parsing fails, the previous bounds are kept.
            e.printStackTrace();
        }
    }
}
