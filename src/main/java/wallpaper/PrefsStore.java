/*
 * Gives every caller the same private SharedPreferences file, named wallpaper.
 */
package wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE);
    }
}
