/*
 * Core keeps the app's persisted settings: login credentials, last phone entry, domain overrides,
 * developer flags and pending navigation URLs, each as a lazily built Storage entry. Lowercase
 * aliases give Java callers other names for the same entries. saveToken writes the credential
 * entries, and checkMigration moves the token source from an older key once, keyed on the stored
 * build number. cleanUserCache builds a list of settings files to keep from applicationHelper,
 * every ICoreModuleLoader module and Core itself. It clears credentials when downAuth is set,
 * drops all in-memory caches, then deletes the other files on a ThreadHelper thread.
 */
package com.session.core

import com.session.core.components.ICoreModuleLoader
import com.session.core.data.DataParamCodeValidate
import com.session.core.interfaces.api
import com.session.core.interfaces.applicationHelper
import com.session.core.utils.RequestAppTranslation
import com.session.core.utils.Tags
import com.garraria.AppInfo
import com.garraria.EventsUtils
import com.garraria.HistoryHelper
import com.garraria.RealSizes
import com.garraria.ThreadHelper
import com.garraria.ThreadTransanction
import com.garraria.modules.Modules
import com.garraria.setting.SettingHelper.CacheType
import com.garraria.setting.SettingHelper.Storage
import com.garraria.setting.StorageIndex
import java.io.File

object Core {

    /**
     * Each entry is created on first access, and the also block sets its cache type before any
     * caller receives it.
     */
    val LastPhoneCodeText by lazy { Storage<String>(EventsUtils.Id("SettingLastPhoneCode")).also { it.cacheType = CacheType.Internal } }
    val LastPhoneText by lazy { Storage<String>(EventsUtils.Id("SettingLastPhone")).also { it.cacheType = CacheType.Internal } }
    val LastCountryId by lazy { Storage<Int>(EventsUtils.Id("SettingLastCountryCode")).also { it.cacheType = CacheType.Internal } }
    private val TokenSourceOld by lazy { Storage<Int>(EventsUtils.Id("StorageTokenSource")) }
    val TokenSource by lazy { Storage<Int>(EventsUtils.Id("StorageTokenSource_v2"), -1).also { it.cacheType = CacheType.Internal } }
    /**
     * Token and RefreshToken are the only entries here that set isEncrypted.
     */
    val Token by lazy { Storage<String>(EventsUtils.Id("SettingTokenNew__")).also { it.isEncrypted = true; it.cacheType = CacheType.Internal } }
    val RefreshToken by lazy { Storage<String>(EventsUtils.Id("SettingRefreshToken_v2")).also { it.isEncrypted = true; it.cacheType = CacheType.Internal } }
    /**
     * The change callback re-runs checkLoggingState, so log visibility follows this flag as soon
     * as it is saved.
     */
    val Developer by lazy { Storage<Boolean>(EventsUtils.Id("ASFbdwefwefasafsd_v2"), false).also { it.cacheType = CacheType.Internal; it.setOnChangeCallback { checkLoggingState() } } }
    val SuperDeveloper by lazy { Storage<Boolean>(EventsUtils.Id("asfaBQWKFHGJFG"), false).also { it.cacheType = CacheType.Internal } }
    val CustomDomain by lazy { Storage<String>(EventsUtils.Id("SettingCustomDomain_v2")).also { it.cacheType = CacheType.Internal } }
    val CustomDomainWebSocket by lazy { Storage<String>(EventsUtils.Id("SettingCustomDomainWebSocket")).also { it.cacheType = CacheType.Internal } }
    val WaitCode by lazy { Storage<DataParamCodeValidate>(EventsUtils.Id("SettingWaitCode")).also { it.cacheType = CacheType.Internal } }
    val lastAuthParams by lazy { Storage<DataParamCodeValidate>(EventsUtils.Id("SettingLastAuthParams_")).also { it.cacheType = CacheType.Internal } }
    val heightKeyboard by lazy { Storage<Int>(EventsUtils.Id("UIShellHeightKeyboard"), RealSizes.d250).also { it.cacheType = CacheType.Internal } }
    val FastAdminRemoveOld by lazy { Storage<Boolean>(EventsUtils.Id("FastAdminRemoveOld"), false).also { it.cacheType = CacheType.Internal } }
    val TestDomain by lazy { Storage<Boolean>(EventsUtils.Id("StorageTestBase"), false).also { it.cacheType = CacheType.Internal } }

    val nextUrl by lazy { Storage<String>(EventsUtils.Id("ActivitySplashNextUrl")).also { it.cacheType = CacheType.Internal } }
    val NextDebugableUrl by lazy { Storage<String>(EventsUtils.Id("NextDebugableUrl")).also { it.cacheType = CacheType.Internal } }
    val nextDebugableUrls by lazy { Storage<ArrayList<String>>(EventsUtils.Id("NextDebugableUrls")).also { it.cacheType = CacheType.Internal } }
    val invite by lazy {Storage<String>(EventsUtils.Id("CoreInvite")).also { it.cacheType = CacheType.Internal } }

    /**
     * The uppercase property LastPhoneCodeText already compiles to getLastPhoneCodeText, so
     * without JvmName this alias would clash with it; the same holds for each alias below.
     */
    val lastPhoneCodeText @JvmName("lastPhoneCodeText") get() = LastPhoneCodeText
    val lastPhoneText @JvmName("lastPhoneText") get() = LastPhoneText
    val lastCountryId @JvmName("lastCountryId") get() = LastCountryId
    val tokenSource @JvmName("tokenSource") get() = TokenSource
    val token @JvmName("token") get() = Token
    /**
     * Renamed to getTokenStorage because getToken is already the JVM getter of the Token property.
     */
    @JvmName("getTokenStorage") fun getToken() = Token
    val refreshToken @JvmName("refreshToken") get() = RefreshToken
    val developer @JvmName("developer") get() = Developer
    val superDeveloper @JvmName("superDeveloper") get() = SuperDeveloper
    val customDomain @JvmName("customDomain") get() = CustomDomain
    val waitCode @JvmName("waitCode") get() = WaitCode
    val testDomain @JvmName("testDomain") get() = TestDomain
    val fastAdminRemoveOld @JvmName("fastAdminRemoveOld") get() = FastAdminRemoveOld

    /**
     * The second argument is 0, so on a fresh install lastBuild reads as 0 and the migration check
     * below passes.
     */
    private val LastBuild by lazy { Storage<Int>(EventsUtils.Id("Core.LastBuild"), 0).also { it.cacheType = CacheType.Internal } }

    @JvmStatic
    public fun saveToken(token: String, refreshToken: String?, source: TokenSource?) {
        Core.RefreshToken.save(refreshToken)
        Core.TokenSource.save(source?.id)
        Core.Token.save(token)
    }

    fun checkLoggingState() {
        // Logs show when the build is debugable or the Developer flag is true.
        ThreadTransanction.AppLog.IsShowLogs = BaseApp.current.debugable || Developer.get()
    }

    fun checkMigration() {
        val lastBuild = LastBuild.get()
        // Builds before 300 kept the token source under the old key
        if(lastBuild < 300) {
            // This runs only if the old key holds a value. For example, an old value of 2 is
            // copied into TokenSource with no change event, and the old key is then cleared.
            TokenSourceOld.get()?.let {
                ThreadTransanction.AppLog.log("TokenSource", "set $it")
                TokenSource.saveWithoutEvent(it)
                TokenSourceOld.clear()
            }
        }
        // Storing the current version code means a later launch of a build at 300 or above skips
        // the migration block.
        StorageIndex.saveIfNotEqual(LastBuild, AppInfo.getAppVersionCode())
    }

    /**
     * This overload only swaps argument order: tag becomes the reason.
     */
    fun cleanUserCache(tag: String, downAuth: Boolean = true) = cleanUserCache(downAuth, tag)

    @JvmOverloads
    fun cleanUserCache(downAuth: Boolean = true, reason: String? = null) {
        HistoryHelper.add("CleanUserCache", downAuth, reason)
        // The same mutable list is passed to each ICoreModuleLoader module below, so modules can
        // add their own file names to it.
        val keepFileNames: ArrayList<String> = applicationHelper.clearUserCache(downAuth)

        for (item in Modules.all) {
            (item as? ICoreModuleLoader)?.let { it.clearUserCache(keepFileNames, downAuth) }
        }

        // The translation settings file is kept whatever downAuth is.
        keepFileNames.add(RequestAppTranslation.cacheStorage.fileSettingName)
        if(downAuth) {
            // With downAuth true, the access token, refresh token, last auth params and cached
            // request tags are cleared.
            Token.clear()
            lastAuthParams.clear()
            RefreshToken.clear()
            api.userApi.requestTags.clearCacheData()
        }
        else {
            // With downAuth false, credentials are left as they are, and the tag storage files
            // join the keep list so they survive the deletion below.
            keepFileNames.add(Tags.storage.fileSettingName)
            keepFileNames.add(api.userApi.requestTags.cacheStorage.fileSettingName)
        }
        try {
            Storage.StorageHashMap.forEach { it.value.clearMemoryCache() }
            // Delete every settings file that is not in the keep list
            ThreadHelper.execute {
                // Files whose names are in keepFileNames survive. Every other file in the settings folder is
                // deleted on the ThreadHelper thread, after the in-memory caches were dropped
                // above.
                File(Storage.FileNameFromStore("settings")).listFiles { it -> !keepFileNames.contains(it.name) }?.forEach {
                    // listFiles returns null if the settings folder does not exist, and the ?.
                    // then skips the loop.
                    it.delete()
                }
            }
        }
        catch (ex: Throwable) { ex.printStackTrace() }
    }
}
