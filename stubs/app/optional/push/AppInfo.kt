// Stand-in for the remote push SDK's app description.
package app.optional.push

class AppInfo {

    private val values = LinkedHashMap<String, Any>()

    fun setAppId(appId: Int) { values["app_id"] = appId }

    fun setChannel(channel: String) { values["channel"] = channel }

    fun setCpuAbi(cpuAbi: String) { values["cpu_abi"] = cpuAbi }

    fun setUuId(uuId: String) { values["uuid"] = uuId }

    fun setVersionCode(versionCode: Int) { values["version_code"] = versionCode }

    fun setVersionName(versionName: String) { values["version_name"] = versionName }
}
