// Stand-in for the retrofit request body of raw bytes.
package com.bytedance.retrofit2.mime

class TypedByteArray(val mimeType: String, val bytes: ByteArray?)
