// Stand-in for the maker's utility library, which is not served: stub<T>() as called.
package com.squareup.util

import java.lang.reflect.Proxy

/** An instance of interface T whose every method throws: for a dependency that must not be used. */
inline fun <reified T : Any> stub(): T =
  Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
    throw UnsupportedOperationException("${T::class.java.simpleName}.${method.name} is a stub")
  } as T
