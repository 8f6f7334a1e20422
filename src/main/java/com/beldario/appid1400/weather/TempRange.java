/*
 * Holds one day's high and low in whole degrees Celsius, parsed from strings, and derives
 * Fahrenheit when asked.
 */
package com.beldario.appid1400.weather;

public class TempRange {
    int minCelsius;
    int maxCelsius;

    /**
     * Takes the maximum first. A null, empty or non-integer string such as "12.5" leaves that
     * field at 0.
     */
    public TempRange (String maxC, String minC) {
        if (maxC != null && !maxC.equals(""))
            try {
                maxCelsius = Integer.valueOf(maxC);
            } catch (Exception e) {
                maxCelsius = 0;
            }
        if (minC != null && !minC.equals(""))
            try {
                minCelsius = Integer.valueOf(minC);
            } catch (Exception e) {
                minCelsius = 0;
            }
    }

    public int getMaxCelsius () {
        return maxCelsius;
    }

    public int getMaxFahrenheit () {
        // The cast truncates toward zero: 21 gives 69.8, shown as 69; -21 gives -5.8, shown as -5.
        return (int) (maxCelsius * 1.8 + 32);
    }

    public int getMinCelsius () {
        return minCelsius;
    }

    public int getMinFahrenheit () {
        return (int) (minCelsius * 1.8 + 32);
    }

    @Override
    public String toString () {
        // Maximum first, then minimum, e.g. "21,12".
        return maxCelsius + "," + minCelsius;
    }
}
