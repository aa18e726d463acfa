// Stand-in for the remote push SDK's configuration and the types it is handed.
package app.optional.push

import android.app.Application

interface MessageContext

interface PushExtension

class PushConfiguration private constructor(builder: Builder) {

    val application: Application = builder.application
    val appInfo: AppInfo = builder.appInfo
    val debug = builder.debug
    val i18n = builder.i18n
    val processName = builder.processName
    val clickListener = builder.clickListener
    val eventListener = builder.eventListener
    val receiveHandler = builder.receiveHandler
    val appOverseaHost = builder.appOverseaHost
    val messageContext = builder.messageContext
    val extension = builder.extension

    class Builder(internal val application: Application, internal val appInfo: AppInfo) {
        internal var debug = false
        internal var i18n = false
        internal var processName = ""
        internal var clickListener: OnPushClickListener? = null
        internal var eventListener: PushEventSender? = null
        internal var receiveHandler: PushReceiveCallback? = null
        internal var appOverseaHost = ""
        internal var messageContext: MessageContext? = null
        internal var extension: PushExtension? = null

        fun debug(debug: Boolean) = apply { this.debug = debug }

        fun i18n(i18n: Boolean) = apply { this.i18n = i18n }

        fun processName(name: String) = apply { processName = name }

        fun clickListener(listener: OnPushClickListener) = apply { clickListener = listener }

        fun eventListener(listener: PushEventSender) = apply { eventListener = listener }

        fun receiveHandler(handler: PushReceiveCallback) = apply { receiveHandler = handler }

        fun appOverseaHost(host: String) = apply { appOverseaHost = host }

        fun messageContext(context: MessageContext) = apply { messageContext = context }

        fun extension(extension: PushExtension) = apply { this.extension = extension }

        fun build() = PushConfiguration(this)
    }
}
