/*
 * Static helpers for dates, order state, delays and a progress dialog. Every date conversion goes
 * through formatter, so parsing and formatting share one locale and time-zone rule; isPreOrder
 * compares against today's formatted date.
 */
package com.garrotra.epos_2021.comman;

import android.app.Activity;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.garrotra.epos_2021.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CommonFunctions {

    public static String convertMsToDesiredFormat(long milliseconds, String format) {
        return formatter(format).format(new Date(milliseconds));
    }

    public static String getCurrentTimeFormatted(String format) {
        return convertMsToDesiredFormat(System.currentTimeMillis(), format);
    }

    // Null when the text is not in that format
    public static Date convertStringDateToDate(String date, String format) {
        if (date == null) return null;
        try {
            // Parsing reads from the start of the text and, being lenient by default, rolls
            // out-of-range fields over, so a 13th month becomes the first month of the next year.
            return formatter(format).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    // The text unchanged when it is not in the given format
    public static String formatUnknownDateTime(String date, String fromFormat, String toFormat) {
        Date parsed = convertStringDateToDate(date, fromFormat);
        return parsed == null ? date : formatter(toFormat).format(parsed);
    }

    // An online order is a pre-order while it waits for a day after today
    public static boolean isPreOrder(String deliveryDate, String status) {
        // Delivered or failed orders, matched case-insensitively, are never pre-orders; text
        // shorter than ten characters is rejected before substring could throw.
        if (Validators.isNullOrEmpty(deliveryDate) || deliveryDate.length() < 10 || status == null
                || status.equalsIgnoreCase("delivered") || status.equalsIgnoreCase("failed")) {
            return false;
        }
        String today = getCurrentTimeFormatted(Constants.YYYY_MM_DD);
        // String order of the first ten characters against today's text; when both use the same
        // zero-padded year-month-day form, greater means a later day, so a delivery due today
        // gives 0 and false.
        return deliveryDate.substring(0, 10).compareTo(today) > 0;
    }

    // -1 nothing paid, 0 part paid, 1 paid
    public static int orderPaymentStatus(float total, float totalPaid) {
        if (totalPaid <= 0) return -1;
        // Compares whole cents so float noise does not matter: total 25.5 and paid 25.499999 both
        // round to 2550, giving 1; paid 5 of 22 gives 0, and overpaying also gives 1.
        return Math.round(totalPaid * 100) >= Math.round(total * 100) ? 1 : 0;
    }

    public static void functionThatDelay(long milliseconds) {
        try {
            // Blocks the calling thread; an interrupt ends the wait early and sets the flag again
            // for the caller.
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static AlertDialog customProgressDialog(Activity activity) {
        // Not cancelable, so it stays until the caller dismisses it; it is created but not shown.
        return new AlertDialog.Builder(activity)
                .setView(new ProgressBar(activity))
                .setCancelable(false)
                .create();
    }

    private static SimpleDateFormat formatter(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        // A pattern ending in a quoted Z is read and written in UTC; any other pattern uses the
        // device's default zone.
        if (format.endsWith("'Z'")) {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return simpleDateFormat;
    }
}
