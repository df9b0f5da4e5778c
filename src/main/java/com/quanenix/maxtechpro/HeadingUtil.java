package com.quanenix.maxtechpro;

import android.hardware.GeomagneticField;
import android.location.Location;

public class HeadingUtil {

    /**
     * Earth's magnetic field at the location's position and time, for its declination.
     */
    public static GeomagneticField getGeomagneticField(Location location) {
        return new GeomagneticField(
                (float) location.getLatitude(),
                (float) location.getLongitude(),
                (float) location.getAltitude(),
                location.getTime());
    }

    /**
     * The smaller angle between two headings in degrees, 0 to 180. Example: 350 and 10 give 20.
     */
    public static float getHeadingDifference(float heading1, float heading2) {
        float difference = Math.abs(heading1 - heading2) % 360;
        return difference > 180 ? 360 - difference : difference;
    }
}
