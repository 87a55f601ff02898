/*
 * Draws a widget image that combines time, date, two divider lines and either the current weather
 * (icon and temperature) or a status message, over a background bitmap. chooseViews compares the
 * configured location with the last one seen; a change sets reloadWeather, and buildViews then
 * calls updateFormats, which starts loadWeather. loadWeather either searches for a city through
 * the device location or requests weather for the chosen location id, passing listeners from the
 * common package. The static loadState is shared by these steps and decides which status message
 * is drawn while there is no weather data. Public static methods let other classes set the state,
 * push views, request weather and get views.
 */
package app.theme.bloom.of.fireworks.simpletime;

import common.ScreenUtil;
import common.FontLoader;
import common.PendingIntentFactory;
import common.WeatherManager;
import common.WeatherIconMapper;
import common.WeatherSettings;
import common.DateTextProvider;
import common.WidgetLifecycle;
import common.CitySearchListener;
import common.CurrentWeatherListener;
import common.ForecastListener;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.lang.reflect.Field;

public class WeatherWidgetProvider extends AppWidgetProvider {

    /**
     * Makes the clock-area intent get created at most once; a null result is never retried.
     */
    private static boolean intentReady = false;
    private static Bitmap weatherBitmap;
    private static Canvas weatherCanvas;
    private static PendingIntent clickIntent;

    /**
     * On an 800 px screen this gives 600x400, scale 600/1080 (about 0.556), widgetWidth = min(444,
     * 600) = 444 and widgetHeight = 296.
     */
    private static final float baseWidth = ScreenUtil.getScreenWidth() > 1000 ? 720: 600;
    private static final float baseHeight = ScreenUtil.getScreenWidth() > 1000 ? 480:400;
    private static final float aspectRatio = baseHeight / baseWidth;
    private static final float scale = baseWidth / 1080f;

    private static final int widgetWidth = Math.min((int) (ScreenUtil.getScreenWidth() * scale), (int) baseWidth);
    private static final int widgetHeight  = (int) (widgetWidth * aspectRatio);
    /**
     * Transparent margin added on every side of the widget area inside the bitmap.
     */
    private static final int padding = ScreenUtil.dpToPx(8f);


    /**
     * Starts empty, so an unset location on the first call counts as unchanged and does not force
     * a reload.
     */
    private static String lastLocation = "";
    private static boolean use12Hour = false;
    private static String[] dayNames = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private static String unitCelsius = "C";
    private static String unitFahrenheit = "F";




    public enum LoadState{
        UNKOWN,
        LOADDING,
        SUCESSED,
        FAILED,
        NOPROVIDER
    }
    /**
     * Shared across all calls; UNKOWN together with no current weather is what triggers the first
     * load in updateFormats.
     */
    private static LoadState loadState = LoadState.UNKOWN;

    /**
     * Returns the value it was given so callers can use it inline.
     */
    public static LoadState setLoadState(LoadState loadState) {
        WeatherWidgetProvider.loadState = loadState;
        return loadState;
    }

    public static void pushViews(Context context, RemoteViews views) {
        pushUpdate(context, views);
    }

    public static void requestWeather(Context context, String location) {
        fetchWeatherForLocation(context, location);
    }

    public static RemoteViews getViews(Context context)
    {
        return chooseViews(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Rendering is left to the update service rather than done here.
        WidgetUpdateService.requestUpdate(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(
            Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
    }

    @Override
    public void onEnabled(Context context) {
        // The service is started before the shared lifecycle handling runs.
        WidgetUpdateService.start(context);
        WidgetLifecycle.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        releaseBitmap();
        WidgetLifecycle.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // nothing to do
    }

    /**
     * Unlike refresh, this skips the location comparison, and passing true always starts
     * loadWeather.
     */
    public static void refreshWidget(Context context, boolean reloadWeather) {
        pushUpdate(context, buildViews(context, reloadWeather));
    }

    public static void refresh(Context context)
    {
        // Reloads weather only when the configured location differs from the last one seen.
        pushUpdate(context,chooseViews(context));
    }

    private static void releaseBitmap(){
        if(weatherBitmap != null && !weatherBitmap.isRecycled()){
            weatherBitmap.recycle();
            weatherBitmap = null;
        }
        // Dropped with the bitmap because it draws into it; renderWeather recreates both.
        if(weatherCanvas != null){
            weatherCanvas = null;
        }
    }



    private static RemoteViews buildViews(Context context, boolean reloadWeather) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_3);

        // Must run before rendering because it sets the DateTextProvider formats whose values
        // drawWeather reads.
        updateFormats(context, reloadWeather);

        views.setImageViewBitmap(R.id.widget_3, renderWeather(context));
        if (!intentReady) {
            clickIntent = PendingIntentFactory.create(context);
            intentReady = true;
        }

        if (clickIntent != null )
            views.setOnClickPendingIntent(R.id.widget_clock_3, clickIntent);
        // This intent is built on every call, unlike the clock-area intent; with request code 0
        // and no flags, a matching existing PendingIntent is returned instead of a new one.
        views.setOnClickPendingIntent(R.id.widget_weather_3, weatherClickIntent(context));

        return views;
    }

    private static RemoteViews chooseViews(Context context)
    {
        String newLocation = WeatherLocationPreference.getLocationId(WeatherSettings.getLocationSetting(context.getContentResolver()));
        RemoteViews views;
        // Examples: last "" and new "" take the first branch; last "123" and new "456" take the
        // else branch and reload.
        if ( (TextUtils.isEmpty(newLocation) && TextUtils.isEmpty(lastLocation)) || lastLocation.equals(newLocation)) {
            views =  buildViews(context, false);
        }else{
            // lastLocation is updated before building, so the nested chooseViews call inside
            // loadWeather sees no change and builds without another reload.
            lastLocation = newLocation;
            views =  buildViews(context, true);
        }
        return  views;
    }

    private static void updateFormats(Context context, boolean reloadWeather) {
        if (DateFormat.is24HourFormat(context)) {
            // "HH" pads 24-hour hours (09, 21) while "hh" gives 12-hour hours (09 for 9 pm).
            DateTextProvider.getInstance().setTimeFormat("HH", "mm");
            use12Hour = false;
        } else {
            DateTextProvider.getInstance().setTimeFormat("hh", "mm");
            use12Hour = true;
        }

        DateTextProvider.getInstance().setDateFormat("MMMM", "d", "yyyy");
        DateTextProvider.getInstance().update(context);
        DateTextProvider.getInstance().setWeekFormat("EEEE");

        // fetch weather if none is loaded yet or a reload is requested
        if (((WeatherManager.getInstance(context).getCurrentWeather()==null && loadState == LoadState.UNKOWN) || reloadWeather ))
            loadWeather(context);

    }

    /**
     * Returns the one shared bitmap, sized widget plus padding on each side: 720x480 with 24 px
     * padding gives 768x528.
     */
    private static Bitmap renderWeather(Context context) {

        if (weatherBitmap == null) {
            weatherBitmap = Bitmap.createBitmap(
                    widgetWidth + padding * 2, widgetHeight+padding*2, Bitmap.Config.ARGB_8888);
        }

        if(weatherCanvas == null){
            weatherCanvas = new Canvas(weatherBitmap);
        }

        //清除上一次绘制的内容，防止重影出现在weidget上
        weatherBitmap.eraseColor(Color.TRANSPARENT);

        // Draws into weatherCanvas, which exists by this point because of the null checks above.
        drawWeather(context);

        return weatherBitmap;
    }

    /**
     * Draws in layers: background first, then time, date, divider lines, and finally the weather
     * icon and temperature or a status message on top.
     */
    private static void drawWeather(Context context) {

        Bitmap background;
        Paint paintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The background is decoded again on every render; scaling by 1 only produces a same-size
        // copy.
        background = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_3);
        Matrix matrix = new Matrix();
        matrix.postScale(1f, 1f);
        background = Bitmap.createBitmap(background, 0, 0, background.getWidth(), background.getHeight(), matrix, true);

        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();

        // Centres the background inside the padded area: widgetWidth 720, background 600 and
        // padding 24 give bgX = 24 + 60 = 84.
        int bgX = padding + (widgetWidth - bgWidth)/2;
        int bgY = padding + (widgetHeight - bgHeight)/2;

        weatherCanvas.drawBitmap(background, bgX,bgY, paintBackground);

        String hours = DateTextProvider.getInstance().getHours();
        String mins = DateTextProvider.getInstance().getMinutes();
        String month = DateTextProvider.getInstance().getMonth();
        String day = DateTextProvider.getInstance().getDay();
        String weekday = DateTextProvider.getInstance().getWeekday();
        DateTextProvider.getInstance().getAmPm();

        String weekString = null;
        try {
            // Looks up a string resource named "m" plus the weekday text, e.g. "mMonday"; when no
            // such field exists, weekString stays null and the date line is skipped below.
            Field weekdayField = R.string.class.getField("m" + weekday);
            // getInt reads a static field, so the R.string instance passed in is ignored.
            weekString = context.getResources().getString(weekdayField.getInt(new R.string()));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }


        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect bounds = new Rect();
        Resources resources = context.getResources();
        int mText_calc_x, mText_calc_y;
        // One Paint with one typeface is reused for time, date, temperature and messages, and each
        // part changes only its size, color and alignment.
        paint.setTypeface(FontLoader.load(context,context.getResources().getString(R.string.theme2_2_weather_font_type)));

        if (!TextUtils.isEmpty(hours) && !TextUtils.isEmpty(mins)){
            // draw time
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(resources.getDimension(R.dimen.theme2_2_time_font_size));
            paint.setColor(resources.getColor(R.color.theme2_2_time_font_color));

            String clockString = hours + ":" + mins;
            paint.getTextBounds(clockString, 0, clockString.length(), bounds);

            // With CENTER alignment x is the text's centre, taken as bgWidth minus the character
            // count, halved, plus bgX: for "10:45" and a 600 px background, (600 - 5) / 2 + bgX =
            // 297 + bgX.
            mText_calc_x = (bgWidth - clockString.length())/2 + bgX;
            // The baseline sits at 45% of the background height, moved down by the text's own
            // height.
            mText_calc_y = (int)(bgHeight*45/100.0f) + bgY + bounds.height();
            weatherCanvas.drawText(clockString, mText_calc_x, mText_calc_y, paint);

        }

        // All three parts are needed; a failed weekday lookup hides the whole date line.
        if (!TextUtils.isEmpty(month) && !TextUtils.isEmpty(day) && !TextUtils.isEmpty(weekString)){
            paint.setTextSize(resources.getDimension(R.dimen.theme2_2_date_font_size));
            paint.setTextAlign(Paint.Align.CENTER);
            String dateString = weekString + " " + day + " " +  month;
            paint.getTextBounds(dateString, 0, dateString.length(), bounds);
            // Shifted 5 dp right of the computed centre; its baseline is at 75% of the background
            // height.
            mText_calc_x = (bgWidth - dateString.length())/2 + bgX + ScreenUtil.dpToPx(5);
            mText_calc_y = (int)(bgHeight*75/100.0f) + bgY + bounds.height();
            weatherCanvas.drawText(dateString, mText_calc_x, mText_calc_y, paint);
        }


        Paint paint2 = new Paint();
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(resources.getColor(R.color.white));

        // Two 60 dp wide, 1 dp tall lines at 14% of the background height, centred 48 dp left and
        // right of the middle: with a 600 px background and 3 px per dp, the left line starts at
        // 66 + bgX and the right line starts at 354 + bgX.
        int left = (background.getWidth()-ScreenUtil.dpToPx(60))/2+bgX-ScreenUtil.dpToPx(48);
        int top = (int)(background.getHeight()*14/100.0f)+bgY;
        int right = left + ScreenUtil.dpToPx(60);
        int bottom = top + ScreenUtil.dpToPx(1);
        weatherCanvas.drawRect(left, top, right, bottom, paint2);

        left = (background.getWidth()-ScreenUtil.dpToPx(60))/2+bgX+ScreenUtil.dpToPx(48);
        top = (int)(background.getHeight()*14/100.0f)+bgY;
        right = left + ScreenUtil.dpToPx(60);
        bottom = top + ScreenUtil.dpToPx(1);
        weatherCanvas.drawRect(left, top, right, bottom, paint2);

        // draw weather
        CurrentWeather currentWeather = WeatherManager.getInstance(context).getCurrentWeather();
        paint.setTextSize(resources.getDimension(R.dimen.theme2_2_weather_font_size));
        paint.setColor(resources.getColor(R.color.white));
        if (currentWeather != null) {
            // The icon resource depends on both the condition text and the numeric weather id.
            int icon = WeatherIconMapper.getIconResource(currentWeather.weather.currentCondition.getCondition(), currentWeather.weather.currentCondition.getWeatherId());
            // scale down input weather icon
            Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), icon);
            matrix = new Matrix();
            // Halves the icon in both directions before it is centred horizontally; its top is at
            // 5% of the background height plus two thirds of bgY.
            matrix.postScale(0.5f, 0.5f);
            iconBitmap = Bitmap.createBitmap(iconBitmap, 0, 0, iconBitmap.getWidth(), iconBitmap.getHeight(), matrix, true);
            mText_calc_x = (bgWidth - iconBitmap.getWidth())/2 + bgX;
            mText_calc_y = ((int)(bgHeight*5/100.0f) + bgY*2/3);
            weatherCanvas.drawBitmap(iconBitmap, mText_calc_x, mText_calc_y, paint);
            // draw temperature
            String unitSystem = WeatherSettings.getTemperatureUnit(context.getContentResolver());
            WeatherSettings.getLocationSetting(context.getContentResolver());

            // The stored unit is compared with "C" to choose Celsius; any other value is treated
            // as not Celsius.
            boolean isCelsiusUnit = unitSystem.equals(unitCelsius);
            // The temperature is cast to int before conversion, so it is truncated, and the stored
            // unit letter is appended after the degree sign.
            String temperature = "temperature " + WeatherSettings.convertTemperature((int)currentWeather.weather.temperature.getTemp(), isCelsiusUnit) + "°" + unitSystem;
            if (!TextUtils.isEmpty(temperature)){
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(resources.getDimension(R.dimen.theme2_2_weather_font_size));
                paint.getTextBounds(temperature, 0, temperature.length(), bounds);
                mText_calc_x = (bgWidth - temperature.length())/2 + bgX + ScreenUtil.dpToPx(8);
                mText_calc_y = (int)(bgHeight*25/100.0f) + bgY + bounds.height();
                weatherCanvas.drawText(temperature, mText_calc_x, mText_calc_y, paint);
            }
        } else {
            // Stays empty in the SUCESSED state, so nothing visible is drawn then.
            String message_1="";

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(resources.getDimension(R.dimen.loading_font_size));
            // FAILED and UNKOWN share the no-data text.
            if(loadState == LoadState.FAILED || loadState == LoadState.UNKOWN)
                message_1 = context.getResources().getString(R.string.weather_no_data_1);
            else if (loadState == LoadState.LOADDING)
                message_1 = context.getResources().getString(R.string.text_loading);
            else if(loadState == LoadState.NOPROVIDER)
                message_1 = context.getResources().getString(R.string.weather_no_location);

            paint.getTextBounds(message_1, 0, message_1.length(), bounds);
            mText_calc_x = (bgWidth - message_1.length())/2 + bgX ;
            mText_calc_y = ((int)(bgHeight*15/100.0f)+bgY) + bounds.height();
            weatherCanvas.drawText(message_1, mText_calc_x, mText_calc_y, paint);
        }
    }

    public static void loadWeather(Context context)
    {
        // Prevents starting a second request while one is still running.
        if (loadState == LoadState.LOADDING)
            return;

        loadState = LoadState.LOADDING;
        // Called so lastLocation is brought up to date; the views it builds here are not pushed.
        chooseViews(context);
        PreferenceManager.getDefaultSharedPreferences(context);
        String locationId = WeatherLocationPreference.getLocationId(WeatherSettings.getLocationSetting(context.getContentResolver()));
        // An empty id means no city was chosen, so the device location is used to find one.
        if (TextUtils.isEmpty(locationId)) {
            // no city selected by user
            String locationProvider = WeatherSettings.getLocationProvider(context);
            if (locationProvider == null){
                // With no location provider the widget is redrawn showing the no-location message.
                loadState = LoadState.NOPROVIDER;
                chooseViews(context);
                refresh(context);
            }else {
                WeatherClient weatherClient = WeatherManager.getInstance(context).getClient();
                if (weatherClient != null) {
                    try {
                        // The city search result goes to CitySearchListener; nothing further
                        // happens here on success.
                        weatherClient.searchCityByLocation(WeatherClient.createDefaultCriteria(), new CitySearchListener(context));
                    } catch (LocationProviderNotFoundException e) {
                        // Failures set FAILED and push new views right away, so the widget shows
                        // the no-data message.
                        loadState = LoadState.FAILED;
                        pushUpdate(context, chooseViews(context));
                    } catch (SecurityException e){
                        loadState = LoadState.FAILED;
                        pushUpdate(context, chooseViews(context));
                    }
                }else {
                    loadState = LoadState.FAILED;
                    pushUpdate(context, chooseViews(context));
                }
            }
        } else {
            // fetch the weather data using the location selected by user
            fetchWeatherForLocation(context, locationId);
        }
    }

    /**
     * Configures the shared client, then sends two requests for the same location id.
     */
    private static void fetchWeatherForLocation(Context context, String locationId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        WeatherClient weatherClient = WeatherManager.getInstance(context).getClient();
        // Without a client the state becomes FAILED and the views are pushed before returning, so
        // the no-data message appears.
        if (weatherClient == null) {
            loadState = LoadState.FAILED;
            pushUpdate(context, chooseViews(context));
            return;
        }
        WeatherConfig config = WeatherManager.getInstance(context).getConfig();

        config.ApiKey = "YOUR_API_KEY";

        sharedPreferences.getString(context.getString(R.string.pref_key_temp_unit), unitFahrenheit);
        config.maxResult = 3;
        config.numDays = 3;
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
        weatherClient.updateWeatherConfig(config);

        WeatherRequest weatherRequest = new WeatherRequest(locationId);
        // The current conditions and the forecast are requested separately, each with its own
        // listener.
        weatherClient.getCurrentCondition(weatherRequest, new CurrentWeatherListener(context));
        weatherClient.getForecastWeather(weatherRequest, new ForecastListener(context));
    }

    private static void pushUpdate(Context context, RemoteViews views) {
        ComponentName thisWidget = new ComponentName(context, WeatherWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Updates every instance of this provider at once.
        manager.updateAppWidget(thisWidget, views);
    }

    private static PendingIntent weatherClickIntent(Context context) {
        return PendingIntent.getActivity(context, 0, new Intent(context, WeatherActivity.class), 0);
    }
}
