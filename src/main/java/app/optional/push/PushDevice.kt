/*
 * Declares PushDevice, constructed from a Context, with the imported g_2.a as its supertype.
 */
package app.optional.push

import android.content.Context
import com.ss.android.deviceregister.g_2

class PushDevice(context: Context) : g_2.a
