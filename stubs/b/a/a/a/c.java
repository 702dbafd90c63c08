// Stand-in for the obfuscated crash-reporting SDK start-up: a(Context, kits...) only notes that reporting is on.
package b.a.a.a;

import android.content.Context;
import android.util.Log;

import com.b.a.a_2;

public class c {

    public static void a(Context context, a_2... kits) {
        Log.i("CrashReporting", "started with " + kits.length + " kit(s) for " + context.getPackageName());
    }
}
