/*
 * The home screen's side of the widgets, as Robolectric's AppWidgetManager leaves it out: updates
 * sent to a provider's ComponentName reach its placed widgets, and a placed widget can be removed,
 * which tells its provider as the system does (onDeleted, then onDisabled for its last widget).
 */
package stubs;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.widget.RemoteViews;

import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}

	public void removeWidget(int id) {
		AppWidgetProvider provider = getAppWidgetProviderFor(id);
		Map<Integer, ?> widgets = ReflectionHelpers.getField(this, "widgetInfos");
		widgets.remove(id);
		// The callbacks are called directly here, so an onReceive override never sees them, while
		// the system delivers them as broadcasts through onReceive.
		provider.onDeleted(RuntimeEnvironment.getApplication(), new int[] { id });
		if (getAppWidgetIds(new ComponentName(RuntimeEnvironment.getApplication(), provider.getClass())).length == 0) {
			provider.onDisabled(RuntimeEnvironment.getApplication());
		}
	}
}
