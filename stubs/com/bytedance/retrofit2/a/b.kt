// Stand-in for the retrofit header type.
package com.bytedance.retrofit2.a

class b(val name: String, val value: String)
