package com.obveza.colorwidgets.iwidget.W_weather.model;

/**
 * A place whose weather is fetched; the same keys as assets/city.json. Coordinates are kept as
 * the text they are sent as.
 */
public class CityInfo {
    public String name;
    public String country;
    /**
     * The constructor takes lon before lat, the reverse of the order fetchWeather passes them to
     * the URL.
     */
    public String lon;
    public String lat;

    public CityInfo(String name, String country, String lon, String lat) {
        this.name = name;
        this.country = country;
        this.lon = lon;
        this.lat = lat;
    }
}
