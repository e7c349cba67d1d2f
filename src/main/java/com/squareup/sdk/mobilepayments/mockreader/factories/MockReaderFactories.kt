package com.squareup.sdk.mobilepayments.mockreader.factories

import com.squareup.sdk.mobilepayments.mockreader.MockReaderGraph
import com.squareup.sdk.mobilepayments.mockreader.managers.ContactlessAndChipReaderManager
import com.squareup.sdk.mobilepayments.mockreader.managers.MagstripeReaderManager

/**
 * The graph's accessors for the two reader managers.
 */
interface MockReaderManagerFactory {
  fun contactlessAndChipReaderManager(): ContactlessAndChipReaderManager
  fun magstripeReaderManager(): MagstripeReaderManager
}

/**
 * Keeps the graph that RealMockReaderProvider builds, for the mock reader UI to reach.
 */
object MockReaderSdkFactory {
  lateinit var graph: MockReaderGraph
    private set

  fun initialize(graph: MockReaderGraph) {
    this.graph = graph
  }
}
