// Stand-in for the device's SystemClock.sleep, for every Robolectric run (robolectric.properties'
// shadows=): Robolectric's paused clock moves the one shared clock of the main looper when any
// thread sleeps, so a library's retry wait on a background thread made the main thread's delayed
// work run early. As on a device, a thread other than the main one now waits in real time and
// moves no one's clock (an interrupt is kept for later); the main thread keeps Robolectric's sleep.
package stubs.host;

import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.LooperShadowPicker;
import org.robolectric.shadows.ShadowLegacySystemClock;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

@Implements(value = SystemClock.class, shadowPicker = SystemClockShadow.Picker.class)
public class SystemClockShadow extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.getMainLooper().isCurrentThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
        boolean interrupted = false;
        for (long left; (left = end - System.nanoTime()) > 0; ) {
            try {
                TimeUnit.NANOSECONDS.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public static final class Picker extends LooperShadowPicker<ShadowSystemClock> {
        public Picker() {
            super(ShadowLegacySystemClock.class, SystemClockShadow.class);
        }
    }
}
