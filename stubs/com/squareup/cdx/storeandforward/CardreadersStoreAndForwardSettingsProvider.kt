// Stand-in for the maker's store-and-forward library, which is not served: the type named.
package com.squareup.cdx.storeandforward

interface CardreadersStoreAndForwardSettingsProvider
