/*
 * Gives this file's top-level declarations the JVM class name ResultKt, as Java callers see it.
 */
@file:JvmName("ResultKt")

package com.squareup.sdk.mobilepayments.core

/**
 * Same unreachable SinceKotlin version that hides Result's Java helper methods from Kotlin
 * callers.
 */
private const val HIDE_API = "99999.9"
