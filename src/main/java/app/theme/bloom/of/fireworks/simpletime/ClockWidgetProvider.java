/*
 * Draws the current time and the English weekday name into one shared bitmap and sets it as the
 * image of the clock widget layout. The bitmap, its canvas, both text painters and the click
 * intent are static and created lazily on first use, so every render reuses and overwrites the
 * same objects. refresh builds the views and pushes them to every instance of this provider.
 * onDisabled recycles the bitmap and drops the canvas, and the next render then recreates both.
 */
package app.theme.bloom.of.fireworks.simpletime;

import common.TimeFormatter;
import common.ScreenUtil;
import common.FontLoader;
import common.PendingIntentFactory;
import common.TextPainter;
import common.WidgetLifecycle;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Locale;

public class ClockWidgetProvider extends AppWidgetProvider {

    /**
     * Makes the click intent get created at most once per process; if the factory returns null the
     * flag is still set, so no click target is ever attached afterwards.
     */
    private static boolean intentReady = false;
    private static TextPainter timePainter;
    private static TextPainter datePainter;
    private static Bitmap bitmap;
    private static Canvas canvas;
    private static PendingIntent clickIntent;

    /**
     * Picks a base size from the screen width: a 1440 px screen gives 720x480, so aspectRatio is
     * about 0.667 and scale is 720/1080 (about 0.667); these are fixed when the class loads.
     */
    private static final float baseWidth = ScreenUtil.getScreenWidth() > 1000 ? 720: 600;
    private static final float baseHeight = ScreenUtil.getScreenWidth() > 1000 ? 480:400;
    private static final float aspectRatio = baseHeight / baseWidth;
    private static final float scale = baseWidth / 1080f;

    /**
     * Caps the width at the base width, e.g. 1440*0.667=960 is capped to 720, giving a height of
     * 480.
     */
    private static final int widgetWidth = Math.min((int) (ScreenUtil.getScreenWidth() * scale), (int) baseWidth);
    private static final int widgetHeight = (int) (widgetWidth * aspectRatio);
    private static final int padding = ScreenUtil.dpToPx(8f);

    private static boolean loaded = false;
    private static String[] dayNames = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * No views are built here; redrawing is left to the update service.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetUpdateService.requestUpdate(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(
            Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions)
    {
        // nothing to do
    }

    @Override
    public void onEnabled(Context context) {
        WidgetLifecycle.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        // The shared bitmap is freed when the last instance goes away; renderClock's null checks
        // rebuild it on the next render.
        releaseBitmap();
        WidgetLifecycle.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * Pushes the same views to every placed clock widget.
     */
    public static void refresh(Context context) {
        pushUpdate(context, buildDefaultViews(context));
    }


    /**
     * The canvas is dropped along with the bitmap because it draws into that bitmap; both are
     * recreated together by renderClock.
     */
    private static void releaseBitmap(){
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
        if(canvas != null){
            canvas = null;
        }
    }

    private static RemoteViews buildViews(Context context, boolean reloadWeather) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);

        Calendar calendar = Calendar.getInstance();
        boolean is24Hour = DateFormat.is24HourFormat(context);
        // Without AM/PM, "h:mm" shows 9:05 for both morning and evening, while "H:mm" shows 21:05;
        // the weekday below is always formatted in English whatever the device locale.
        String clock = is24Hour ? TimeFormatter.format(calendar.getTimeInMillis(), "H:mm") : TimeFormatter.format(calendar.getTimeInMillis(), "h:mm");

        // draw time and date on canvas
        views.setImageViewBitmap(R.id.widget, renderClock(context, clock,
                TimeFormatter.format(calendar.getTimeInMillis(), "EEEE", Locale.ENGLISH)));

        if (!intentReady) {
            clickIntent = PendingIntentFactory.create(context);
            intentReady = true;
        }

        // With no intent the clock area simply has no click action.
        if (clickIntent != null)
            views.setOnClickPendingIntent(R.id.widget_clock, clickIntent);

        return views;
    }

    private static RemoteViews buildDefaultViews(Context context) {
        // Passes false, which buildViews does not read.
        return buildViews(context, false);
    }

    /**
     * Returns the shared bitmap, so each call overwrites the image passed to the previous
     * RemoteViews.
     */
    private static Bitmap renderClock(Context context, CharSequence clock, CharSequence date) {

        // lazy loading
        if (bitmap == null) {
            // The size is fixed at 220x120 dp, independent of the widget size fields above.
            bitmap = Bitmap.createBitmap(ScreenUtil.dpToPx(220), ScreenUtil.dpToPx(120), Bitmap.Config.ARGB_4444);
        }
        if(canvas == null){
            canvas = new Canvas(bitmap);
        }

        // initialize time painter
        if (timePainter == null) {
            // Color, size and font are read from resources only on first use; later calls keep
            // these settings.
            timePainter = new TextPainter(context);
            Resources resources = context.getResources();
            timePainter.setColor(resources.getColor(R.color.theme2_time_color));
            timePainter.setTextSize(resources.getDimension(R.dimen.theme2_time_size));
            timePainter.setTypeface(FontLoader.load(context,resources.getString(R.string.theme2_time_font)));
        }

        // initialize date painter
        if (datePainter == null) {
            datePainter = new TextPainter(context);
            Resources resources = context.getResources();
            datePainter.setColor(resources.getColor(R.color.theme2_date_color));
            datePainter.setTextSize(resources.getDimension(R.dimen.theme2_date_size));
            datePainter.setTypeface(FontLoader.load(context,resources.getString(R.string.theme2_date_font)));
        }

        //清除上一次绘制的内容，防止重影出现在weidget上
        bitmap.eraseColor(Color.TRANSPARENT);

        // ready to layout
        timePainter.setText(clock);
        // Measuring comes first because the positions below read the measured widths and heights.
        timePainter.measure(0, 0);
        datePainter.setText(date);
        datePainter.measure(0, 0);

        int timeX = (ScreenUtil.dpToPx(220) - timePainter.getMeasuredWidth())/2;
        // Centres the time and date as one block whose height is reduced by an 18 dp overlap: with
        // 120 dp = 360 px, 18 dp = 54 px, a time height of 150 and a date height of 60, timeY =
        // (360 - 156) / 2 = 102.
        int timeY = (ScreenUtil.dpToPx(120) - (timePainter.getMeasuredHeight()+datePainter.getMeasuredHeight()-ScreenUtil.dpToPx(18)))/2;
        timePainter.layout(timeX, timeY, 0, 0);
        timePainter.setTextAlign(Paint.Align.LEFT);

        // let painter draw on canvas
        timePainter.draw(canvas);

        int dateX = (ScreenUtil.dpToPx(220) - datePainter.getMeasuredWidth())/2;
        // Depends on the time having been laid out first so getBottom is valid; the date starts 28
        // dp above the time's bottom and overlaps its box.
        int dateY = timePainter.getBottom() - ScreenUtil.dpToPx(28);
        datePainter.layout(dateX, dateY, 0, 0);
        datePainter.setTextAlign(Paint.Align.LEFT);
        datePainter.draw(canvas);

        return bitmap;
    }

    private static void pushUpdate(Context context, RemoteViews views) {

        ComponentName thisWidget = new ComponentName(context, ClockWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Updating by ComponentName replaces the views of every instance of this provider at once.
        manager.updateAppWidget(thisWidget, views);
    }
}
