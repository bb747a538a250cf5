package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.common.util.weather.WwoApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The README's start: puts the sample expansion file in place, starts the weather stand-in and
 * points the app at it, launches the manifest's launcher activity as Android's launcher would,
 * lets the intro run, does what -Dstart.actions asks (taps on views by id, "id=text" types), then
 * prints the screen that shows and saves a PNG of it under target/screens/. -Dstart.location=lat,lon
 * saves coordinates first, as a user who picked a city; -Dstart.screen=PlaylistActivity then opens a
 * screen directly, as for the ones the lite build keeps behind its store popup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SampleObb.install(app);
        WeatherServer weather = new WeatherServer();
        Spreference.setString(app, WwoApi.PREF_API_URL, weather.start());
        String location = System.getProperty("start.location", "");
        if (location.contains(",")) {
            Spreference.setString(app, Spreference.PREF_LOCATION_LATITUDE, location.split(",")[0].trim());
            Spreference.setString(app, Spreference.PREF_LOCATION_LONGITUDE, location.split(",")[1].trim());
        }

        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Device device = new Device();
        Activity screen = device.launch(Duration.ofSeconds(Long.getLong("start.seconds", 4)));
        String direct = System.getProperty("start.screen", "");
        if (!direct.isEmpty()) {
            device.start(new Intent().setClassName(app, "com.calvolia.soundforest.ui." + direct));
            screen = device.run(Duration.ofSeconds(1));
        }
        for (String action : System.getProperty("start.actions", "").split(",")) {
            if (!action.trim().isEmpty()) {
                device.act(action.trim());
                screen = device.run(Duration.ofSeconds(1));
            }
        }

        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Device.texts(screen)) {
            System.out.println("  | " + text);
        }
        File png = Device.screenshot(screen, new File("target/screens/" + screen.getClass().getSimpleName() + ".png"));
        System.out.println("Picture: " + png.getPath());
        if (Spreference.hasKeyValue(app, Spreference.PREF_WWO_WEATHER_CODE)) {
            System.out.println("Weather from the stand-in: code " + Spreference.getInt(app, Spreference.PREF_WWO_WEATHER_CODE)
                    + ", " + Spreference.getInt(app, Spreference.PREF_WEATHER_TEMPERATURE) + " C");
        }
        weather.stop();
    }
}
