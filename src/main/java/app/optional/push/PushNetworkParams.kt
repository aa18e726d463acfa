/*
 * Declares PushNetworkParams, a no-argument implementation of the core NetworkParams type.
 */
package app.optional.push

import com.bytedance.ttgame.sdk.module.core.internal.network.NetworkParams

class PushNetworkParams : NetworkParams
