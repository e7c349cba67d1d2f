/*
 * Declares the Metro dependency graph that builds the mock card-reader objects from a single
 * Application. The graph gathers its bindings by extending each listed type's
 * MetroContributionToAppScope interface and by including MockReaderProviders. Callers obtain
 * Factory through createGraphFactory, call create with the Application, then read cardreaders()
 * and swipeBus() from the resulting graph.
 */
package com.squareup.sdk.mobilepayments.mockreader

import android.app.Application
import com.squareup.appengine.namespacing.RealAppGlobalNamespaceAccess
import com.squareup.badbus.BadBus
import com.squareup.cardreaders.featureflags.DefaultSquidKeyAgreeSessionPolicy
import com.squareup.cardreaders.featureflags.NoOpHceReaderSupport
import com.squareup.http.AccountStatusSettingsApiUrl
import com.squareup.sdk.mobilepayments.analytics.RealAnalyticsFeatureFlagProvider
import com.squareup.sdk.mobilepayments.analytics.userjourney.RealMpsdkAuthorizationUserJourney
import com.squareup.sdk.mobilepayments.analytics.userjourney.RealMpsdkPaymentUserJourney
import com.squareup.sdk.mobilepayments.mockreader.factories.MockReaderManagerFactory
import com.squareup.sdk.mobilepayments.mockreader.readers.MockCardreaders
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReaderSwipeBus
import com.squareup.securetouch.NoSecureTouchFeature
import com.squareup.securetouch.NoopSecureTouchRequestManager
import com.squareup.securetouch.NoopSecureTouchResultRelay
import com.squareup.thread.enforcer.AndroidMainThreadEnforcer
import com.squareup.workflow.pos.RealWorkflowInterceptorsProvider
import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.DependencyGraph
import dev.zacsweers.metro.Provides
import dev.zacsweers.metro.SingleIn

@DependencyGraph(
    scope = AppScope::class,
    bindingContainers = [MockReaderProviders::class],
)
/**
 * AppScope-scoped bindings are created once per graph instance; building a second graph produces a
 * separate set of them.
 */
@SingleIn(AppScope::class)
interface MockReaderGraph :
    MockReaderManagerFactory,
    BadBus.MetroContributionToAppScope,
    RealAppGlobalNamespaceAccess.MetroContributionToAppScope,
    DefaultSquidKeyAgreeSessionPolicy.MetroContributionToAppScope,
    NoOpHceReaderSupport.MetroContributionToAppScope,
    AccountStatusSettingsApiUrl.NoAccountStatusSettingsApiUrl.MetroContributionToAppScope,
    RealAnalyticsFeatureFlagProvider.MetroContributionToAppScope,
    RealMpsdkAuthorizationUserJourney.MetroContributionToAppScope,
    RealMpsdkPaymentUserJourney.MetroContributionToAppScope,
    RealWorkflowInterceptorsProvider.MetroContributionToAppScope,
    NoSecureTouchFeature.MetroContributionToAppScope,
    NoopSecureTouchRequestManager.MetroContributionToAppScope,
    NoopSecureTouchResultRelay.MetroContributionToAppScope,
    AndroidMainThreadEnforcer.MetroContributionToAppScope {

  /**
   * Entry point that hands the graph-built MockCardreaders to code outside the graph, which cannot
   * receive it by injection.
   */
  fun cardreaders(): MockCardreaders
  /**
   * Entry point for the swipe bus that callers use to drive simulated card swipes.
   */
  fun swipeBus(): MockReaderSwipeBus

  @DependencyGraph.Factory
  fun interface Factory {
    fun create(
        @Provides application: Application
    ): MockReaderGraph
  }
}
