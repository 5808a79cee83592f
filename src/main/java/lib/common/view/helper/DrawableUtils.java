package lib.common.view.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /** The drawable resource of that name in the app, or null when there is none. */
    public static Drawable getByName(Context context, String name) {
        // getIdentifier gives 0 when this package has no drawable of that name; the lookup is by
        // name at run time.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
