/*
 * Robolectric tests of the weather page and of the forecast frames the app sends RingStandIn.
 * setUp starts a WeatherServer, points the app at it through the "weather.base.url" system
 * property, gives the place at LAT, LON a rainy day and five forecast days in Fahrenheit, names
 * that place through GeocoderStandIn and installs the ring as the target. openWeather walks from
 * the home page to the weather page, feeds a GPS fix and polls until the temperature shows. The
 * tests then read the page in both units, count the ring's frames after advancing the main looper,
 * and check receiver registration, acknowledgement pacing and reuse of the last fix. tearDown
 * clears the property and stops the server.
 */
package com.obneno.ring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obneno.ring.activity.MainActivity;
import com.obneno.ring.device.RingStandIn;
import com.obneno.ring.fragment.HomePageFragment;
import com.obneno.ring.fragment.SettingFragment;
import com.obneno.ring.fragment.WeatherFragment;
import com.obneno.ring.host.AppHost;
import com.obneno.ring.host.GeocoderStandIn;
import com.obneno.ring.model.PhoneBookModel;
import com.obneno.ring.utils.SPUtils;
import com.obneno.ring.weather.Weather;
import com.obneno.ring.weather.WeatherConstant;
import com.obneno.ring.weather.WeatherModel;
import com.obneno.ring.weather.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class WeatherTest {
    private static final double LAT = 48.85;
    private static final double LON = 2.35;
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherServer server;
    private RingStandIn ring;

    @Before
    public void setUp() throws Exception {
        server = new WeatherServer();
        // Set before any test starts the activity, so every weather request goes to the local
        // server.
        System.setProperty("weather.base.url", server.url());
        WeatherServer.Place place = server.place(LAT, LON);
        place.condition = "Rain";
        // Server values are Fahrenheit: 59 shows as (59 - 32) * 5 / 9 = 15 in Celsius, 61 as 16
        // and 50 as 10.
        place.temperature = "59";
        place.humidity = "71";
        // Only the leading number, 11, is expected on the page.
        place.uv = "11 of 11";
        // Each day is {condition, high, low}; the first is today, whose high and low fill the page
        // header, so the list shows only the last four.
        place.days = Arrays.asList(new String[]{"Rain", "61", "50"}, new String[]{"Cloudy", "59", "45"},
                new String[]{"Sunny", "68", "50"}, new String[]{"Snow", "32", "21"}, new String[]{"Fog", "41", "28"});
        GeocoderStandIn.name(LAT, LON, "Paris");
        ring = new RingStandIn("C0:FF:EE:00:00:12").install();
        SPUtils.put(app, "target_address", ring.address);
    }

    @After
    public void tearDown() {
        System.clearProperty("weather.base.url");
        server.stop();
    }

    /** Opens the weather page from the settings list; the phone then finds itself at LAT, LON. */
    private WeatherFragment openWeather(MainActivity activity) throws Exception {
        return openWeather(activity, LAT, LON);
    }

    private WeatherFragment openWeather(MainActivity activity, double lat, double lon) throws Exception {
        Screens.view(Screens.top(activity, HomePageFragment.class), R.id.iv_left).performClick();
        AppHost.settle();
        Screens.view(Screens.top(activity, SettingFragment.class), R.id.rl_weather).performClick();
        AppHost.settle();
        WeatherFragment page = Screens.top(activity, WeatherFragment.class);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // The weather and the town's name load in the background.
        for (int i = 0; i < 200 && Screens.text(page, R.id.tv_temp).isEmpty(); i++) {
            AppHost.idle();
            Thread.sleep(25);
        }
        AppHost.settle();
        return page;
    }

    /** The forecast rows as the list binds them: date, then low~high with the unit. */
    private static String rows(WeatherFragment page) {
        RecyclerView.Adapter adapter = ((RecyclerView) Screens.view(page, R.id.rv_weather)).getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder per row, bound through the adapter itself, reads every row whether or
            // not the RecyclerView has laid it out.
            RecyclerView.ViewHolder row = adapter.createViewHolder(Screens.view(page, R.id.rv_weather), 0);
            adapter.bindViewHolder(row, i);
            rows.append(((TextView) row.itemView.findViewById(R.id.tv_weather_date)).getText()).append(' ')
                    .append(((TextView) row.itemView.findViewById(R.id.tv_weather_temp)).getText()).append('\n');
        }
        return rows.toString();
    }

    private static String date(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, day);
        // Locale.US fixes English day and month names whatever the machine's locale, the form the
        // rows are expected in.
        return new SimpleDateFormat("EEE, MMM d", Locale.US).format(calendar.getTime());
    }

    /** {count, index, year, month, day, unit} of the forecast's days, from today. */
    private static int[] head(int count, int index, int unit) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, index);
        // Calendar.MONTH counts from 0, hence the + 1.
        return new int[]{count, index, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), unit};
    }

    @Test
    public void weatherPageShowsTheForecastInBothUnitsAndTheRingGetsEachDay() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.settle();
        WeatherFragment page = openWeather(activity);

        assertEquals("Paris", Screens.text(page, R.id.tv_city));
        ImageView icon = Screens.view(page, R.id.iv_weather);
        assertEquals(R.drawable.weather_rain, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("15°", Screens.text(page, R.id.tv_temp));
        assertEquals("16°", Screens.text(page, R.id.tv_temp_high));
        assertEquals("10°", Screens.text(page, R.id.tv_temp_low));
        assertEquals("11", Screens.text(page, R.id.tv_ray));
        assertEquals("71%", Screens.text(page, R.id.tv_humidity));
        // Rows for days 1 to 4 in Celsius: 45~59°F becomes 7~15 (45 gives 7.2), 21~32 becomes -6~0
        // (21 gives -6.1).
        assertEquals(date(1) + " 7~15°C\n" + date(2) + " 10~20°C\n" + date(3) + " -6~0°C\n" + date(4) + " -2~5°C\n",
                rows(page));

        // The ring gets the five days after 5 s, one frame per day, the next once it took the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(5, ring.received(WeatherModel.CMD, WeatherModel.KEY).size());
        // After the head, today carries humidity 71, 0, current 15, low 10, high 16; later days
        // carry 32767 where today has the current temperature; the last value follows the
        // condition: Rain 2, Cloudy 1, Sunny 0, Snow 3, Fog 5.
        int[][] celsius = {{71, 0, 15, 10, 16, 2}, {0, 0, 32767, 7, 15, 1}, {0, 0, 32767, 10, 20, 0},
                {0, 0, 32767, -6, 0, 3}, {0, 0, 32767, -2, 5, 5}};
        for (int i = 0; i < 5; i++) {
            // The first six values of each frame must equal head(5, i, 0), unit 0 being Celsius.
            assertArrayEquals(head(5, i, 0), Arrays.copyOf(ring.weather.get(i), 6));
            assertArrayEquals(celsius[i], Arrays.copyOfRange(ring.weather.get(i), 6, 12));
        }

        Screens.view(page, R.id.tv_temp_unit_f).performClick();
        AppHost.settle();
        assertEquals("59°", Screens.text(page, R.id.tv_temp));
        assertEquals("61°", Screens.text(page, R.id.tv_temp_high));
        assertEquals("50°", Screens.text(page, R.id.tv_temp_low));
        assertEquals(date(1) + " 45~59°F\n" + date(2) + " 50~68°F\n" + date(3) + " 21~32°F\n" + date(4) + " 28~41°F\n",
                rows(page));
        // The °F tap is kept as weather_unit 1.
        assertEquals(1, SPUtils.get(app, "weather_unit", 0));

        // The ring's forecast is sent again, now in Fahrenheit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The count adds up: five frames before the switch and five more after it.
        assertEquals(10, ring.received(WeatherModel.CMD, WeatherModel.KEY).size());
        int[][] fahrenheit = {{71, 0, 59, 50, 61, 2}, {0, 0, 32767, 45, 59, 1}, {0, 0, 32767, 50, 68, 0},
                {0, 0, 32767, 21, 32, 3}, {0, 0, 32767, 28, 41, 5}};
        for (int i = 0; i < 5; i++) {
            // Same day order, now with unit 1 and the server's Fahrenheit values unchanged.
            assertArrayEquals(head(5, i, 1), Arrays.copyOf(ring.weather.get(i), 6));
            assertArrayEquals(fahrenheit[i], Arrays.copyOfRange(ring.weather.get(i), 6, 12));
        }
    }

    @Test
    public void whereTheGeocoderKnowsNoTownThePageAndTheRingStillGetTheWeather() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.settle();
        // The geocoder has no name for this point; 50°F must still show as 10°.
        server.place(-60.5, -45.6).temperature = "50";
        WeatherFragment page = openWeather(activity, -60.5, -45.6);

        assertEquals("10°", Screens.text(page, R.id.tv_temp));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(5, ring.received(WeatherModel.CMD, WeatherModel.KEY).size());
    }

    @Test
    public void theAppSentAwayAndBackListensOnceForTheWeather() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.settle();
        openWeather(activity);

        // A full round trip through pause, stop, restart, start and resume; the
        // ACTION_WEATHER_FINISH receiver must then be registered once, not once per start.
        AppHost.controller.pause().stop().restart().start().resume();
        AppHost.settle();
        int listeners = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(WeatherConstant.ACTION_WEATHER_FINISH)) listeners++;
        }
        assertEquals(1, listeners);
    }

    @Test
    public void eachDayWaitsForTheRingsAcknowledgementThenContactsFollow() throws Exception {
        // With acknowledgements off, RingStandIn does not answer weather frames, so sending stalls
        // after the first.
        ring.acknowledgeWeather = false;
        MainActivity activity = AppHost.start();
        AppHost.settle();
        // The app's contacts changed since the ring last took them.
        PhoneBookModel contact = new PhoneBookModel();
        contact.setName("Ann");
        contact.setPhoneNumber("5550101");
        contact.save();
        SPUtils.put(app, "contact_checksum", 1);
        openWeather(activity);

        // Without the ring's acknowledgement the first day stays the only one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, ring.received(WeatherModel.CMD, WeatherModel.KEY).size());

        ring.acknowledgeWeather = true;
        // One acknowledgement sent by hand, byte 0 under the weather command and key, restarts the
        // flow; the other four days and then the contacts file follow.
        ring.notifyApp(WeatherModel.CMD, WeatherModel.KEY, (byte) 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(5, ring.received(WeatherModel.CMD, WeatherModel.KEY).size());
        assertEquals(5, ring.weather.size());
        assertNotNull(ring.files.get(RingStandIn.FILE_CONTACTS));
    }

    @Test
    public void reopeningThePageReusesTheLastFixAndTheNextConnectionLoadsAgain() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.settle();
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        Screens.view(openWeather(activity), R.id.ll_back).performClick();
        AppHost.settle();

        // Within five minutes the weather of the last fix is loaded again, without a new fix.
        Screens.view(Screens.top(activity, SettingFragment.class), R.id.rl_weather).performClick();
        AppHost.settle();
        // No location listener is registered on reopening, which is how the test tells that the
        // last fix was reused.
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());

        // A dropped link clears the last load: the next connection asks for a fix at once.
        ring.drop();
        AppHost.settle();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppHost.settle();
        assertTrue(ring.isConnected());
        // Exactly one listener now: the new connection asked for a fresh fix.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
    }
}
