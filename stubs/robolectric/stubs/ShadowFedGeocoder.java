package stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's geocoder (Robolectric's own shadow leaves the synchronous name search
 * to the framework, which waits 15 s and fails): answers from the addresses a run feeds it. A name
 * search returns those whose feature name contains the name; a coordinate search returns the
 * first ones.
 */
@Implements(Geocoder.class)
public class ShadowFedGeocoder {
    private static List<Address> addresses = new ArrayList<Address>();

    public static void setAddresses(List<Address> fed) {
        addresses = new ArrayList<Address>(fed);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<Address>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Address address : addresses) {
            String feature = address.getFeatureName();
            if (found.size() < maxResults && feature != null
                    && feature.toLowerCase(Locale.ROOT).contains(locationName.toLowerCase(Locale.ROOT))) {
                found.add(address);
            }
        }
        return found;
    }
}
