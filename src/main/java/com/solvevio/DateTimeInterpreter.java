/*
 * Turns a calendar date, or an hour number, into a display string.
 */
package com.solvevio;

import java.util.Calendar;

public interface DateTimeInterpreter {
    String interpretDate(Calendar date);

    String interpretTime(int hour);
}
