// Stand-in for the remote push SDK's entry point: it keeps the configuration it was given, so that
// whoever plays the push server (the example, a test) can reach the listeners the module installed.
package app.optional.push

class PushSdk private constructor() {

    var configuration: PushConfiguration? = null
        private set

    fun init(configuration: PushConfiguration) {
        this.configuration = configuration
    }

    companion object {
        private val instance = PushSdk()

        @JvmStatic
        fun getInstance() = instance
    }
}
