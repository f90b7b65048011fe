/*
 * Declares the app's shared services in a Koin container, each as a singleton built by its own
 * factory object. ServicesModule builds one Module by passing ServiceDefinitions to module(),
 * whose invoke runs defineServices to create, configure and declare a BeanDefinition per type.
 * When a service is requested, Koin calls that factory's invoke with the scope, and the factory
 * pulls the Context and other services from the same container. So asking for one service can
 * create others: the preferences store needs the cipher, the event tracker needs both analytics
 * clients, and the reminder scheduler needs WorkManager. Most factories require a Context to be
 * registered in the container.
 */
package app.di

import android.content.Context
import android.preference.PreferenceManager
import androidx.work.WorkManager
import app.crypto.keystore.KeyStoreCipher
import app.extensions.currentLocale
import app.fitbit.oauth.FitbitAuthLauncher
import com.elsadex.cadence.R
import com.elsadex.cadence.util.AppConfigProvider
import com.elsadex.cadence.util.EventTracker
import com.elsadex.cadence.util.ReminderScheduler
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.util.SharedPreferencesDataStore
import com.elsadex.cadence.util.WorkSchedulerImpl
import com.google.firebase.analytics.FirebaseAnalytics
import com.mixpanel.android.mpmetrics.MixpanelAPI
import io.branch.referral.Branch
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.module
import java.security.KeyPairGenerator
import java.util.Locale

object ServicesModule {
    /**
     * Built once, when ServicesModule is first accessed, by running ServiceDefinitions against the
     * new Module, so every later getModule call returns this same instance.
     */
    private val servicesModule: Module = module(false, false, ServiceDefinitions)

    /**
     * Acts as the module's declaration function: Koin passes the newly created Module to invoke,
     * which forwards it to defineServices.
     */
    private object ServiceDefinitions : Function1<Module, Unit> {
        // Each block follows the same steps: create a BeanDefinition for the type, attach its
        // factory object, set the shared kind, then declare it with Options whose first flag turns
        // on creation at start. Declaration order does not restrict dependencies, because
        // factories look up other services only when they run.
        private fun defineServices(module: Module) {
            // Single makes the container keep one instance per definition and return it to every
            // later request.
            val kind = Kind.Single
            
            val preferencesDefinition = BeanDefinition<SharedPreferencesDataStore>(
                null, 
                null, 
                SharedPreferencesDataStore::class
            )
            preferencesDefinition.definition = AppPreferencesFactory
            preferencesDefinition.kind = kind
            module.declareDefinition(preferencesDefinition, Options(false, false))
            // Adds SharedPrefs as a second lookup type for the same singleton, so requests for
            // either type get the one SharedPreferencesDataStore.
            preferencesDefinition bind SharedPrefs::class
            
            val cipherDefinition = BeanDefinition<KeyStoreCipher>(
                null, 
                null, 
                KeyStoreCipher::class
            )
            cipherDefinition.definition = KeyStoreCipherFactory
            cipherDefinition.kind = kind
            module.declareDefinition(cipherDefinition, Options(false, false))
            
            val mixpanelDefinition = BeanDefinition<MixpanelAPI>(
                null, 
                null, 
                MixpanelAPI::class
            )
            mixpanelDefinition.definition = MixpanelFactory
            mixpanelDefinition.kind = kind
            // Created eagerly when the module starts
            module.declareDefinition(mixpanelDefinition, Options(true, false))
            
            val analyticsDefinition = BeanDefinition<FirebaseAnalytics>(
                null, 
                null, 
                FirebaseAnalytics::class
            )
            analyticsDefinition.definition = FirebaseAnalyticsFactory
            analyticsDefinition.kind = kind
            module.declareDefinition(analyticsDefinition, Options(false, false))
            
            val eventTrackerDefinition = BeanDefinition<EventTracker>(
                null, 
                null, 
                EventTracker::class
            )
            eventTrackerDefinition.definition = AnalyticsTrackerFactory
            eventTrackerDefinition.kind = kind
            module.declareDefinition(eventTrackerDefinition, Options(false, false))
            
            val branchDefinition = BeanDefinition<Branch>(
                null, 
                null, 
                Branch::class
            )
            branchDefinition.definition = BranchFactory
            branchDefinition.kind = kind
            module.declareDefinition(branchDefinition, Options(false, false))
            
            val keyPairGeneratorDefinition = BeanDefinition<KeyPairGenerator>(
                null, 
                null, 
                KeyPairGenerator::class
            )
            keyPairGeneratorDefinition.definition = KeyPairGeneratorFactory
            keyPairGeneratorDefinition.kind = kind
            module.declareDefinition(keyPairGeneratorDefinition, Options(false, false))
            keyPairGeneratorDefinition bind KeyPairGenerator::class
            
            val fitbitAuthDefinition = BeanDefinition<FitbitAuthLauncher>(
                null, 
                null, 
                FitbitAuthLauncher::class
            )
            fitbitAuthDefinition.definition = FitbitAuthLauncherFactory
            fitbitAuthDefinition.kind = kind
            module.declareDefinition(fitbitAuthDefinition, Options(false, false))
            
            // Registered under the raw Function0 class, so this supplier is what a request for a
            // no-argument function type resolves to.
            val localeProviderDefinition = BeanDefinition<() -> Locale>(
                null, 
                null, 
                Function0::class
            )
            localeProviderDefinition.definition = LocaleProviderFactory
            localeProviderDefinition.kind = kind
            module.declareDefinition(localeProviderDefinition, Options(false, false))
            
            val configProviderDefinition = BeanDefinition<AppConfigProvider>(
                null, 
                null, 
                AppConfigProvider::class
            )
            configProviderDefinition.definition = ConfigProviderFactory
            configProviderDefinition.kind = kind
            module.declareDefinition(configProviderDefinition, Options(false, false))
            configProviderDefinition bind AppConfigProvider::class
            
            val workManagerDefinition = BeanDefinition<WorkManager>(
                null, 
                null, 
                WorkManager::class
            )
            workManagerDefinition.definition = WorkManagerFactory
            workManagerDefinition.kind = kind
            module.declareDefinition(workManagerDefinition, Options(false, false))
            
            val reminderSchedulerDefinition = BeanDefinition<ReminderScheduler>(
                null, 
                null, 
                ReminderScheduler::class
            )
            reminderSchedulerDefinition.definition = WorkSchedulerFactory
            reminderSchedulerDefinition.kind = kind
            module.declareDefinition(reminderSchedulerDefinition, Options(false, false))
        }

        // Builds the store from the Context, the default SharedPreferences for that Context and
        // the KeyStoreCipher singleton, so the first request for preferences also creates the
        // cipher if it does not exist yet.
        object AppPreferencesFactory : Function2<Scope, DefinitionParameters, SharedPreferencesDataStore> {
            override fun invoke(scope: Scope, params: DefinitionParameters): SharedPreferencesDataStore {
                val context = scope.get<Context>()
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(scope.get<Context>())
                val cipher = scope.get<KeyStoreCipher>()
                return SharedPreferencesDataStore(context, sharedPreferences, cipher)
            }
        }

        object KeyStoreCipherFactory : Function2<Scope, DefinitionParameters, KeyStoreCipher> {
            override fun invoke(scope: Scope, params: DefinitionParameters): KeyStoreCipher {
                return KeyStoreCipher(scope.get<Context>())
            }
        }

        object MixpanelFactory : Function2<Scope, DefinitionParameters, MixpanelAPI> {
            override fun invoke(scope: Scope, params: DefinitionParameters): MixpanelAPI {
                // The token is read from a string resource through androidContext(), while
                // getInstance receives the Context looked up from the scope.
                return MixpanelAPI.getInstance(scope.get<Context>(), scope.androidContext().getString(R.string.mixpanel_api_token))
            }
        }

        object FirebaseAnalyticsFactory : Function2<Scope, DefinitionParameters, FirebaseAnalytics> {
            override fun invoke(scope: Scope, params: DefinitionParameters): FirebaseAnalytics {
                return FirebaseAnalytics.getInstance(scope.get<Context>())
            }
        }

        object AnalyticsTrackerFactory : Function2<Scope, DefinitionParameters, EventTracker> {
            override fun invoke(scope: Scope, params: DefinitionParameters): EventTracker {
                // Needs both analytics singletons; Mixpanel is declared to be created at start,
                // while FirebaseAnalytics is created on the first request that reaches it, which
                // may be this one.
                return EventTracker(scope.get<FirebaseAnalytics>(), scope.get<MixpanelAPI>())
            }
        }

        object BranchFactory : Function2<Scope, DefinitionParameters, Branch> {
            override fun invoke(scope: Scope, params: DefinitionParameters): Branch {
                // Reads nothing from the scope and hands back the instance that the Branch SDK
                // holds itself.
                return Branch.getInstance()
            }
        }

        // Algorithm and provider come in as the two definition parameters
        object KeyPairGeneratorFactory : Function2<Scope, DefinitionParameters, KeyPairGenerator> {
            override fun invoke(scope: Scope, params: DefinitionParameters): KeyPairGenerator {
                // component1 and component2 read the first and second values passed at lookup, so
                // ("RSA", "AndroidKeyStore") becomes getInstance("RSA", "AndroidKeyStore"). An
                // unknown algorithm or provider makes getInstance throw.
                return KeyPairGenerator.getInstance(params.component1<String>(), params.component2<String>())
            }
        }

        object FitbitAuthLauncherFactory : Function2<Scope, DefinitionParameters, FitbitAuthLauncher> {
            override fun invoke(scope: Scope, params: DefinitionParameters): FitbitAuthLauncher {
                return FitbitAuthLauncher(scope.get<Context>())
            }
        }

        object LocaleProviderFactory : Function2<Scope, DefinitionParameters, () -> Locale> {
            override fun invoke(scope: Scope, params: DefinitionParameters): () -> Locale {
                val context = scope.get<Context>()
                // The Context is captured once, but currentLocale runs on every call of the
                // returned function, so callers see the locale in effect at call time even though
                // the function itself is a singleton.
                return { context.currentLocale() }
            }
        }

        object ConfigProviderFactory : Function2<Scope, DefinitionParameters, AppConfigProvider> {
            override fun invoke(scope: Scope, params: DefinitionParameters): AppConfigProvider {
                // Requires the registered Context to implement AppConfigProvider as well;
                // otherwise this cast throws ClassCastException the first time the provider is
                // requested.
                return scope.get<Context>() as AppConfigProvider
            }
        }

        object WorkManagerFactory : Function2<Scope, DefinitionParameters, WorkManager> {
            override fun invoke(scope: Scope, params: DefinitionParameters): WorkManager {
                return WorkManager.getInstance(scope.get<Context>())
            }
        }

        object WorkSchedulerFactory : Function2<Scope, DefinitionParameters, ReminderScheduler> {
            override fun invoke(scope: Scope, params: DefinitionParameters): ReminderScheduler {
                // Callers asking for ReminderScheduler receive this WorkSchedulerImpl, backed by
                // the WorkManager singleton declared in the same module.
                return WorkSchedulerImpl(scope.get<WorkManager>())
            }
        }

        override fun invoke(module: Module): Unit {
            defineServices(module)
        }
    }

    @JvmStatic
    fun getModule(): Module {
        return servicesModule
    }
}
