// Stand-in for the host framework's applog service type.
package com.bytedance.ttgame.framework.module.applog

interface a
