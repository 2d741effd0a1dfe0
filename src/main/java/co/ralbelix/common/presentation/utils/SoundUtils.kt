package co.ralbelix.common.presentation.utils

import android.content.Context
import android.os.Vibrator

/**
 * Repeat index -1 plays the pattern a single time. Without a vibrator service, the call does
 * nothing.
 */
object SoundUtils {
    /**
     * Vibrates once with [pattern]: off and on durations in milliseconds, starting with off.
     */
    @JvmStatic
    fun startVibrator(context: Context, pattern: LongArray) {
        (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(pattern, -1)
    }
}
