/*
 * Starts the app's dependency container and builds the shared repositories and executors when the
 * process starts. onCreate runs in a fixed order: date-time library setup, preferences, then Koin
 * with its string properties and modules, the Android version check, the hand-built firmware,
 * profile and report objects, and finally customer-data pruning. Fields declared with inject are
 * resolved from Koin on first read, so they depend on startKoin having finished. AppExecutors
 * pairs two single-thread pools with a main-thread poster. restoreToDefault uses the IO pool to
 * wipe stored state and then reports back through a listener.
 */
package it.valsavik.ambrogiolibrarytest

import android.os.Build
import android.os.Handler
import android.os.Looper
import com.google.firebase.iid.FirebaseInstanceId
import com.idealab.syslogreport.repository.SyslogDocRepository
import com.idealab.syslogreport.syslogHttpmodule
import com.idealab.winterservice.repository.WinterServiceRepository
import com.idealab.winterservice.winterServiceHttpKoinModule
import com.jakewharton.threetenabp.AndroidThreeTen
import com.zcsgroup.idealab.cassiopea.CassiopeaRepository
import it.valsavik.ambrogiolibrary.Config
import it.valsavik.ambrogiolibrary.database.AmbrogioDbHelper
import it.valsavik.ambrogiolibrary.packetsmanager.profile.database.ProfileDbHelper
import it.valsavik.ambrogiolibrary.programmers.FirmwareManager
import it.valsavik.ambrogiolibrarytest.Prefs.PrefsManager
import it.valsavik.ambrogiolibrarytest.activations.ActivationRepository
import it.valsavik.ambrogiolibrarytest.arch.dao.InstallationDao
import it.valsavik.ambrogiolibrarytest.arch.dao.ReportDao
import it.valsavik.ambrogiolibrarytest.arch.repo.EventsRepository
import it.valsavik.ambrogiolibrarytest.arch.repo.GarageRepository
import it.valsavik.ambrogiolibrarytest.arch.repo.InstallationRepository
import it.valsavik.ambrogiolibrarytest.arch.repo.ProfileRepository
import it.valsavik.ambrogiolibrarytest.arch.repo.ReportRepository
import it.valsavik.ambrogiolibrarytest.bindmodels.BRUserAccount
import it.valsavik.ambrogiolibrarytest.documents.companyModule
import it.valsavik.ambrogiolibrarytest.rimessaggio.warrantyModule
import it.valsavik.ambrogiolibrarytest.rinnovo.renewalModule
import it.valsavik.ambrogiolibrarytest.sdcardutil.sdCardModule
import it.valsavik.ambrogiolibrarytest.sync.retrofit.repo.db.CustomerDao
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidFileProperties
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

class AmbrogioServiceApplication : Config() {

    /**
     * Injected delegates resolve on first read, so reading any of them before onCreate has called
     * startKoin fails.
     */
    val eventsRepository by inject<EventsRepository>()

    /**
     * Built on first access; each of its single-thread executors runs submitted tasks one at a
     * time, in submission order.
     */
    val appExecutors by lazy { AppExecutors() }

    private val installationDao by inject<InstallationDao>()

    val garageRepository by inject<GarageRepository>()

    val installationRepository by inject<InstallationRepository>()

    val activationRepository by inject<ActivationRepository>()

    val warrantiesRepository by inject<WinterServiceRepository>()

    val syslogRepo by inject<SyslogDocRepository>()

    val cassiopeaRepository by inject<CassiopeaRepository>()

    /**
     * Assigned in onCreate after Koin starts; reading these earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var firmwareManager: FirmwareManager
    lateinit var profileRepository: ProfileRepository

    /**
     * Nullable, but set once in onCreate just before the repository is built from it.
     */
    private var reportDao: ReportDao? = null
    lateinit var reportRepository: ReportRepository

    var user: BRUserAccount? = null

    /**
     * False until onCreate calls setupSupportedAndroidVersion, which is the only writer.
     */
    var supportedAndroidVersion = false
        private set

    override fun onCreate() {
        super.onCreate()

        AndroidThreeTen.init(this)

        PrefsManager.initialize(this)

        // Must run before checkIfCustomersAreSupported, which reads the injected installationDao.
        startKoin {
            androidLogger()
            androidContext(this@AmbrogioServiceApplication)
            androidFileProperties()
            // Modules look these values up by key; several of them come from string resources.
            properties(
                mapOf(
                    "appname" to getString(R.string.app_name),
                    "collection_name" to "mowers_warranties",
                    "syslog_collection_name" to "diagnostics",
                    "renewal_user" to "service_user",
                    "renewal_pwd" to "YOUR_RENEWAL_PASSWORD",
                    "renewal_base_url" to "https://renewal.example/",
                    "cassiopea_url" to getString(R.string.doc_api),
                    "warranty_url" to "https://warranty.example/",
                    "activation_url" to getString(R.string.activation_url),
                    "renewal_appId" to getString(R.string.renewal_appId)
                )
            )
            // The application modules and the six feature modules are joined with + into one list,
            // which is loaded in a single call.
            modules(
                MainModule.applicationModules + listOf(
                    renewalModule,
                    companyModule,
                    winterServiceHttpKoinModule,
                    warrantyModule,
                    sdCardModule,
                    syslogHttpmodule
                )
            )
        }

        setupSupportedAndroidVersion()

        firmwareManager = FirmwareManager(this)

        profileRepository = ProfileRepository(ProfileDbHelper.getInstance())

        reportDao = ReportDao(AmbrogioDbHelper.getInstance(), appExecutors.ioExecutor)
        // reportDao was assigned on the line above, so this non-null assertion holds.
        reportRepository = ReportRepository(reportDao!!)

        // Runs last because it needs both the database helper singleton and the Koin-backed
        // installationDao.
        checkIfCustomersAreSupported()
    }

    /**
     * Runs synchronously on the caller's thread, which is the main thread during onCreate. When
     * the resource flag is false, it deletes all customer and installation rows on every launch;
     * when the flag is true, it does nothing.
     */
    fun checkIfCustomersAreSupported() {
        if (!resources.getBoolean(R.bool.has_customer_support)) {
            val customerDao = CustomerDao(AmbrogioDbHelper.getInstance())
            customerDao.clearCustomersData()

            installationDao.deleteAll()
        }
    }

    fun restoreToDefault(listener: OnRestoreToDefaultListener) {
        // The whole reset runs on the single IO thread, so it is serialized with other IO tasks.
        // The listener is also called on that thread, not the main thread. Tables are dropped and
        // recreated on the same writable database before preferences and activations are cleared.
        appExecutors.ioExecutor.execute {
            val sqLiteDatabase = AmbrogioDbHelper.getInstance().writableDatabase
            AmbrogioDbHelper.getInstance().deleteAllTables(sqLiteDatabase)
            AmbrogioDbHelper.getInstance().createAllTables(sqLiteDatabase)
            PrefsManager.getInstance().restoreToDefault()
            // An IOException here is only printed, so the reset goes on and the listener still
            // fires. Any other exception ends the task before the listener is called.
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            activationRepository.deleteAll()

            listener.onRestoreCompleted()
        }
    }

    // When the check is enabled, Android versions up to KitKat are not supported
    internal fun setupSupportedAndroidVersion() {
        val supportedVersionCheck =
            resources.getBoolean(R.bool.android_version_check)
        // Defaults to supported. With the check on, SDK 19 (KitKat) gives false and SDK 21 gives
        // true.
        supportedAndroidVersion = true

        if (supportedVersionCheck) {
            supportedAndroidVersion =
                !(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
        }
    }

    /**
     * The private constructor means instances come only from the no-argument constructor below.
     */
    inner class AppExecutors private constructor(
        val btExecutor: ExecutorService,
        val ioExecutor: Executor,
        val mainExecutor: Executor
    ) {
        constructor() : this(
            Executors.newSingleThreadExecutor(),
            Executors.newSingleThreadExecutor(),
            MainExecutor()
        )
    }

    private inner class MainExecutor : Executor {
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * Queues the command on the main looper, so it runs later on the UI thread even when
         * called from that thread.
         */
        override fun execute(command: Runnable) {
            mainHandler.post(command)
        }
    }

    /**
     * Implemented by callers of restoreToDefault; it is invoked on the IO thread after every reset
     * step has run.
     */
    interface OnRestoreToDefaultListener {
        fun onRestoreCompleted()
    }
}
