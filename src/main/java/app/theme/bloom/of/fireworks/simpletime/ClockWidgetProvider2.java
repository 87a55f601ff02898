/*
 * Draws a square clock widget into one reused bitmap and sends it as an image to every placed
 * instance. WidgetUpdateService drives it: onUpdate only starts the service, and the service calls
 * updateBatteryLevel on each minute tick and each battery change. That call stores the level, sets
 * the time formats from the system 12/24-hour setting, erases and redraws the shared bitmap
 * (background, hour, bar, minute, divider, date, then battery ring and badge) and pushes the
 * RemoteViews. Drawing uses static state, so renderBitmap must create the bitmap and canvas before
 * drawContent and drawBattery run, and onDisabled frees them.
 */
package app.theme.bloom.of.fireworks.simpletime;

import common.DateTextProvider;
import common.FontLoader;
import common.PendingIntentFactory;
import common.ScreenUtil;
import common.WidgetLifecycle;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

/**
 * 主题插件时钟Widget提供器
 */
public class ClockWidgetProvider2 extends AppWidgetProvider {

	/**
	 * The click intent is built once per process. The flag is set even when the factory returns
	 * null, so a null result is not retried until the class is reloaded.
	 */
	private static boolean clickIntentLoaded = false;
	/**
	 * One bitmap and its canvas are reused for every update. The canvas draws into this bitmap, so
	 * releaseBitmaps clears both and renderBitmap rebuilds them together.
	 */
	private static Bitmap bitmap=null;
	private static Canvas canvas=null;
	
	/**
	 * Null when no intent was built yet or the factory gave none; in that case tapping the widget
	 * does nothing.
	 */
	private static PendingIntent clickIntent;

	/**
	 * The layout holding the widget_2 image and the widget_clock_2 tap target.
	 */
	private final static int RES_ID = R.layout.widget_main_2;

	/**
	 * A whole percent computed by WidgetUpdateService as level*100/scale and read by drawBattery.
	 * Being static, it starts at 0 in a new process and keeps its value between redraws, which
	 * lets a minute tick redraw with the last known level.
	 */
	public static int batteryLevel = 0;

	
	/**
	 * Both sizes pick 960 when the screen is wider than 1000 px and 800 otherwise, so aspectRatio
	 * is always 1 and the widget is square. All of these values are read once, when the class
	 * loads.
	 */
	private final static float baseWidth = (ScreenUtil.getScreenWidth() > 1000) ? 960.0f
			: 800.0f;
	private final static float baseHeight = (ScreenUtil.getScreenWidth() <= 1000) ? 800.0f
			: 960.0f;
	private final static float aspectRatio= baseHeight/baseWidth;

	/**
	 * About 0.889 for the 960 base and about 0.741 for the 800 base.
	 */
	private final static float scale = baseWidth / 1080.0f;
	/**
	 * Example: a 1080 px screen gives scale 960/1080 and width min(960, 960) = 960. A 720 px
	 * screen gives scale 800/1080 and width about 533.
	 */
	private final static int widgetWidth = Math.min((int) (ScreenUtil.getScreenWidth() * scale), (int) baseWidth);
	/**
	 * Equal to widgetWidth, since aspectRatio is 1.
	 */
	private final static int widgetHeight = (int) (widgetWidth * aspectRatio);
	/**
	 * Added on each side, so the bitmap is widgetWidth + 2*padding square.
	 */
	private final static int padding = ScreenUtil.dpToPx(8.0f);
	private static boolean is12HourFormat = false;
	private static String[] dayNames={"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};

	/**
	 * Ignores the ids: the service redraws every placed widget kind, this one included.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// This method builds no views itself.
		WidgetUpdateService.start(context);
	}

	/**
	 * Left empty: the bitmap size is fixed when the class loads, so a resize does not change the
	 * drawing.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {

	}

	@Override
	public void onEnabled(Context context) {
	
		WidgetLifecycle.onEnabled(context);
	}

	/**
	 * Runs when the last instance is removed; the bitmap is freed first and is rebuilt on the next
	 * render.
	 */
	@Override
	public void onDisabled(Context context) {
		releaseBitmaps();
		WidgetLifecycle.onDisabled(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

	}

	/**
	 * Rebuilds the whole widget, not only the battery ring, and pushes it to every instance of
	 * this provider.
	 */
	public static void updateBatteryLevel(Context context, int level) {

		// Must be stored before buildViews, because drawBattery reads this static field rather
		// than a parameter.
		batteryLevel = level;
		pushViews(context, buildViews(context));
	}

	private static void releaseBitmaps() {
		// The isRecycled check means a second call does nothing to the bitmap; setting both fields
		// to null makes renderBitmap allocate a fresh pair.
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
			bitmap=null;
		}
		if(canvas!=null){
			canvas=null;
		}
	}

	private static RemoteViews buildViews(Context context) {
		// Built fresh for every push, with the image and the tap action set on it.
		RemoteViews views = new RemoteViews(context.getPackageName(), RES_ID);
		
		// Must run before renderBitmap, which reads the hour, minute and date texts from
		// DateTextProvider. The 12/24-hour choice follows the system setting at each build.
		updateDateFormats(context);

		views.setImageViewBitmap(R.id.widget_2, renderBitmap(context));

		if (!clickIntentLoaded) {
			clickIntent = PendingIntentFactory.create(context);
			clickIntentLoaded = true;
		}
		if (clickIntent != null) {
			views.setOnClickPendingIntent(R.id.widget_clock_2, clickIntent);
		}

		return views;
	}

	private static void updateDateFormats(Context context) {
		// "HH" gives 00 to 23 and "hh" gives 01 to 12; no AM/PM marker is drawn.
		if (DateFormat.is24HourFormat(context)) {
			DateTextProvider.getInstance().setTimeFormat("HH", "mm");
			is12HourFormat = false;
		} else {
			DateTextProvider.getInstance().setTimeFormat("hh", "mm");
			is12HourFormat = true;
		}

		DateTextProvider.getInstance().setDateFormat("MMMM", "d", "yyyy");
		// The order of these calls does not change the texts: DateTextProvider formats in its
		// getters, and update only fixes the moment and the locale.
		DateTextProvider.getInstance().update(context);
		DateTextProvider.getInstance().setWeekFormat("EEEE");
	}

	private static Bitmap renderBitmap(Context context) {
	
		// Created lazily, so the first update after class loading or after releaseBitmaps
		// allocates it; its size never changes afterwards.
		if(bitmap==null){
			bitmap = Bitmap.createBitmap(widgetWidth+padding*2, widgetHeight+padding*2, Bitmap.Config.ARGB_8888);
		}
			
		if(canvas==null){
			canvas = new Canvas(bitmap);	
		}
		
		// Needed because the bitmap is reused; without it the previous digits would stay under the
		// new ones.
		bitmap.eraseColor(Color.TRANSPARENT); 

		drawContent(context);

		return bitmap;
	}

	
	private static void drawContent(Context context) {

		// One paint serves the background and all text; each block sets its own alignment and size
		// before drawing.
		Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// 绘制背景
		Bitmap bgBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_2);
		int background_width=bgBitmap.getWidth();
		int background_height=bgBitmap.getHeight();
		
		Matrix matrix = new Matrix();

		matrix.postScale(1.0f, 1.0f); // 长和宽放大缩小的比例
		
		bgBitmap =  Bitmap.createBitmap(bgBitmap, 0, 0, background_width, background_height, matrix, true);
		
		background_width=bgBitmap.getWidth();
		
		background_height=bgBitmap.getHeight();
		// Centres the background inside the padded area, e.g. widget 960 and background 900 give
		// left = padding + 30. A background wider than the widget starts left of the padding.
		int left = padding + (widgetWidth - background_width) / 2;
		int top = padding + (widgetHeight - background_height) / 2;
		
		canvas.drawBitmap(bgBitmap,left, top, bitmapPaint);

		// These read the moment fixed by updateDateFormats earlier in the same build.
		String hour_time = DateTextProvider.getInstance().getHours();
		String min_time = DateTextProvider.getInstance().getMinutes();
		String month_time = DateTextProvider.getInstance().getMonth();
		String day_time = DateTextProvider.getInstance().getDay();

		bitmapPaint.setTextAlign(Paint.Align.CENTER);
		bitmapPaint.setColor(context.getResources().getColor(
				R.color.date_font_color));

		bitmapPaint.setTypeface(FontLoader
				.load(context, context.getResources().getString(
						R.string.theme2_1_time_font)));

		bitmapPaint
				.setTextSize(context.getResources().getDimension(R.dimen.theme2_1_time_size));

		// The time block is drawn only when both hour and minute texts are non-empty. The date
		// block below is checked separately.
		if ((!TextUtils.isEmpty(hour_time)) && (!TextUtils.isEmpty(min_time))) {

			// Reused: it holds the hour bounds first, then the minute bounds.
			Rect bounds = new Rect();
			// 计算小时文字宽高
			// 小时右对齐 分钟左对齐
			bitmapPaint.setTextAlign(Paint.Align.RIGHT);
			bitmapPaint.getTextBounds(hour_time, 0, hour_time.length(), bounds);

			// Right-aligned, so the hour ends at this x, to the left of the white bar.
			int hour_x = (bgBitmap.getWidth() - hour_time.length()) / 2 + left
					- ScreenUtil.dpToPx(4.0f);

			// Vertical positions are fractions of the background height: the hour baseline sits at
			// 30% plus the text height, the minute at 25%, the divider at 50% and the date at 55%.
			int hour_y = (int) (bgBitmap.getHeight() * 30 / 100.0f) + top
					+ bounds.height();

			canvas.drawText(hour_time, hour_x, hour_y,bitmapPaint);

			Paint paintFill = new Paint();
			paintFill.setStyle(Paint.Style.FILL);
			paintFill.setColor(context.getResources().getColor(R.color.white));

			// Starts 2 dp left of the background's centre, so the 4 dp bar is centred on it.
			int hour_rect_left = (bgBitmap.getWidth() - ScreenUtil.dpToPx(4.0f)) / 2
					+ left;

			// A 4 dp white bar just right of centre runs from 20% of the background height down to
			// the hour baseline, between the right-aligned hour and the left-aligned minute.
			int hour_rect_top = (int) (bgBitmap.getHeight() * 20 / 100.0f)

			+ top;

			int hour_rect_right = hour_rect_left + ScreenUtil.dpToPx(4.0f);

			int hour_rect_bottom = hour_y;

			canvas.drawRect(hour_rect_left, hour_rect_top, hour_rect_right,
					hour_rect_bottom, paintFill);

			// Left-aligned from about 8 dp right of centre, so the minute starts to the right of
			// the bar, which ends 2 dp right of centre.
			bitmapPaint.setTextAlign(Paint.Align.LEFT);
			bitmapPaint.setTextSize(context.getResources().getDimension(
					R.dimen.theme2_1_min_size));
			bitmapPaint.getTextBounds(min_time, 0, min_time.length(), bounds);

			int min_x = (bgBitmap.getWidth() - min_time.length()) / 2 + left
					+ ScreenUtil.dpToPx(8.0f);

			int min_y = (int) (bgBitmap.getHeight() * 25 / 100.0f) + top
					+ bounds.height();

			canvas.drawText(min_time, min_x, min_y,bitmapPaint);

			// 分割线
			Paint paintStroke = new Paint();
			paintStroke.setStyle(Paint.Style.FILL);
			paintStroke.setColor(context.getResources().getColor(
					R.color.white));
			
			// Alpha 25 of 255 keeps the 200 dp by 2 dp divider faint.
			paintStroke.setAlpha(25);
			
			// Centred: its left edge is 100 dp left of the background's centre.
			int line_left = (bgBitmap.getWidth() - ScreenUtil.dpToPx(200.0f)) / 2
					+ left;

			int line_top = (int) (bgBitmap.getHeight() * 50 / 100.0f)
					+ top;

			int line_right = line_left + ScreenUtil.dpToPx(200.0f);

			int line_bottom = line_top + ScreenUtil.dpToPx(2.0f);

			canvas.drawRect(line_left, line_top, line_right, line_bottom, paintStroke);

		}
		
		if (!TextUtils.isEmpty(day_time) && !TextUtils.isEmpty(month_time)) {
		
			// Reset to CENTER because the time block left LEFT alignment on the paint.
			bitmapPaint.setTextAlign(Paint.Align.CENTER);
			bitmapPaint.setTextSize(context.getResources().getDimension(
					R.dimen.theme2_1_date_size));

			Rect bounds = new Rect();

			// Day first, e.g. "5-March" with the "d" and "MMMM" formats.
			String date_time = day_time + "-" + month_time;
			
			bitmapPaint.getTextBounds(date_time, 0, date_time.length(), bounds);

			// Centre-aligned near the background's horizontal centre.
			int date_x = (bgBitmap.getWidth() - date_time.length()) / 2 + left;

			int date_y = (int) (bgBitmap.getHeight() * 55 / 100.0f) + top

			+ bounds.height();	
			canvas.drawText(date_time, date_x, date_y, bitmapPaint);
		}

		// Drawn last so the battery ring and badge sit above the text.
		drawBattery(context);

	}
	


	/**
	 * 绘制电池电量
	 */
	public static void drawBattery(Context context) {
	
		// Draws into the shared static canvas, so this is only valid after renderBitmap has
		// created it. left and top are recomputed the same way as in drawContent and have to stay
		// in step with it.
		Bitmap bgBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_2);

		Matrix matrix = new Matrix();
		matrix.postScale(1.0f, 1.0f); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), matrix, true);
		
		int width = resizeBmp.getWidth();
		
		int height = resizeBmp.getHeight();
		
		int left = padding + (widgetWidth - width) / 2;
		int top = padding + (widgetHeight - height) / 2;
		
		Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		// A 5 dp stroke for both the faint ring and the level arc.
		bitmapPaint.setStrokeWidth(ScreenUtil.dpToPx(5.0f));
		
		bitmapPaint.setColor(context.getResources().getColor(
				R.color.theme2_1_time_color));
		
		bitmapPaint.setStyle(Paint.Style.STROKE);

		// Must follow setColor, which would otherwise replace this alpha with the colour's own
		// alpha.
		bitmapPaint.setAlpha(20);

		
		// The ring is inset 5% of the background plus 5 dp on each side.
		int arc_left = ScreenUtil.dpToPx(5.0f) + (int) (width * 5 / 100.0f)
				+ left;
		int arc_top =  ScreenUtil.dpToPx(5.0f) + (int) (height * 5 / 100.0f)
				+ top;
		int arc_right = (int) (width * 95 / 100.0f) + left
				- ScreenUtil.dpToPx(5.0f);
		int arc_bottom = top + (int) (height * 95 / 100.0f)
				- ScreenUtil.dpToPx(5.0f);

		RectF rectf = new RectF(arc_left,arc_top,arc_right,arc_bottom);
		
		if(rectf!=null&&bitmapPaint!=null){
			// A faint full ring (alpha 20) is drawn first, then the level arc at alpha 100
			// starting from 90°, the bottom of the oval. The sweep is batteryLevel*360/100, so 75
			// gives 270° and 0 draws no arc. The level is not clamped here.
			canvas.drawArc(rectf, 90, 360, false, bitmapPaint);
			
			bitmapPaint.setAlpha(100);
			
			 canvas.drawArc(rectf, 90, (int)(batteryLevel*360/100.0f), false,
			 bitmapPaint);
			
		}
		

		// A fresh paint, so the badge is filled rather than stroked and is not drawn at the arc's
		// alpha.
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setColor(context.getResources().getColor(
				R.color.theme2_1_time_color));

		// The badge circle has a radius of 15 dp and sits 30 dp right of centre and 10 dp above
		// 95% of the height. The percentage text is centred on it, with its baseline 5 dp below
		// the centre.
		int dot_centerx = width / 2 + left  + ScreenUtil.dpToPx(30.0f);
		int dot_centery = top + (int) (height * 95 / 100.0f) - ScreenUtil.dpToPx(10.0f);
		int radius = ScreenUtil.dpToPx(15.0f);

		canvas.drawCircle(dot_centerx, dot_centery, radius, bitmapPaint);

		Rect bounds = new Rect();

		// The text colour differs from the circle's so that the percentage shows on the badge.
		bitmapPaint.setColor(context.getResources().getColor(
				R.color.theme2_1_battery_color));
		bitmapPaint.setTextSize(context.getResources().getDimension(
				R.dimen.theme2_1_battery_size));

		bitmapPaint.setTextAlign(Paint.Align.CENTER);

		// For example, level 75 gives "75%".
		String b_msg = batteryLevel + "%";
		bitmapPaint.getTextBounds(b_msg, 0, b_msg.length(), bounds);

		int b_x = dot_centerx;
		int b_y = dot_centery + ScreenUtil.dpToPx(5.0f);

		canvas.drawText(b_msg, b_x, b_y, bitmapPaint);
		
	}


	private static void pushViews(Context context, RemoteViews view) {
		// One call updates every instance of this provider with the same views.
		ComponentName thisWidget = new ComponentName(context,
				ClockWidgetProvider2.class);
		AppWidgetManager.getInstance(context).updateAppWidget(thisWidget, view);
	}

}
