/*
 * Declares AppPushExtension, a PushExtension implementation constructed from an Android Context.
 */
package app.optional.push

import android.content.Context

class AppPushExtension(context: Context) : PushExtension
