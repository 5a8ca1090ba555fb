/*
 * A single static helper that gives AlarmManager a PendingIntent for this package's launch intent.
 */
package wallpaper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ActivityUtils {
    /** A one-off alarm that opens the launch screen again in that many minutes. */
    public static void schedule(Activity activity, int minutes) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // Request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent, so each call replaces
        // the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The long constant keeps the product from overflowing int; 2520 minutes gives 151,200,000
        // ms.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60000L, pendingIntent);
    }
}
