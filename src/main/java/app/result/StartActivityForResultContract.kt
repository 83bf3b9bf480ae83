/*
 * Passes the caller's Intent through unchanged as the launch intent, and wraps the returned result
 * code and data into an ActivityResult.
 */
package app.result

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult

class StartActivityForResultContract : c.a_2<Intent, ActivityResult>() {
    override fun a(context: Context, input: Intent): Intent = input

    override fun c(resultCode: Int, intent: Intent?): ActivityResult =
        ActivityResult(resultCode, intent)

    companion object
}
