// Stand-in for the maker's card-reader library, which is not served: the reader model used here.
package com.squareup.cardreader

enum class CardreaderType {
  R12
}
