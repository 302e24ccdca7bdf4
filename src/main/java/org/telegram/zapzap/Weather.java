/*
 * Plain holder for one category row; WeatherAdapter reads its public fields directly, and icon is
 * a drawable resource id.
 */
package org.telegram.zapzap;

/**
 * One row of the public group categories: icon, title and description.
 */
public class Weather {
    public int icon;
    public String title;
    public String desc;

    public Weather(int icon, String title, String desc) {
        this.icon = icon;
        this.title = title;
        this.desc = desc;
    }
}
