// Stand-in for the maker's Rx utility library, which is not served: the operator called.
package com.squareup.util.rx2

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
  add(disposable)
}
