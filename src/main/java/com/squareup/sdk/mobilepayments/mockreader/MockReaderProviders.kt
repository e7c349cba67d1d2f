/*
 * Tells MockReaderGraph which concrete class to supply for each interface it is asked for. Metro
 * reads only each method's parameter and return types.
 */
package com.squareup.sdk.mobilepayments.mockreader

import com.squareup.cardreaders.Cardreaders
import com.squareup.sdk.mobilepayments.mockreader.managers.ContactlessAndChipReaderManager
import com.squareup.sdk.mobilepayments.mockreader.managers.MagstripeReaderManager
import com.squareup.sdk.mobilepayments.mockreader.managers.RealContactlessAndChipReaderManager
import com.squareup.sdk.mobilepayments.mockreader.managers.RealMagstripeReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.MockCardreaders
import dev.zacsweers.metro.BindingContainer
import dev.zacsweers.metro.Binds

@BindingContainer
internal interface MockReaderProviders {
  /**
   * Requests for ContactlessAndChipReaderManager get RealContactlessAndChipReaderManager.
   */
  @Binds
  fun bindContactlessAndChipReaderManager(
      bind: RealContactlessAndChipReaderManager
  ): ContactlessAndChipReaderManager

  @Binds
  fun bindMagstripeReaderManager(
      bind: RealMagstripeReaderManager
  ): MagstripeReaderManager

  /**
   * Any graph code that depends on Cardreaders receives MockCardreaders.
   */
  @Binds
  fun bindCardreaders(bind: MockCardreaders): Cardreaders
}
