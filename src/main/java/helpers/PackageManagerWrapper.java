/*
 * Passes each method declared here to the PackageManager given at construction, returning its
 * result or letting its exception propagate unchanged. Until a subclass overrides a method, the
 * wrapper therefore behaves like that manager. Its only state is the wrapped reference. Listeners,
 * callbacks and observers passed in are handed to the wrapped manager itself. Each overload
 * forwards to the same overload of pm, never to a sibling, so overriding one form leaves the
 * others answering as pm does.
 */
package helpers;

import android.content.pm.*;

/**
 * A PackageManager that hands every call to the one it wraps; subclasses override what they
 * change. (Its methods are the abstract ones of android-all 35's PackageManager.)
 */
@SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
public class PackageManagerWrapper extends PackageManager {
    // Set once in the constructor and never replaced. A null here makes every forwarded call throw
    // NullPointerException.
    private final PackageManager pm;

    // Only stores the reference and makes no call on pm, so a bad argument shows up at the first
    // forwarded call rather than here.
    public PackageManagerWrapper(PackageManager pm) {
        this.pm = pm;
    }

    // The source user id, target user id and flags go through in the order given.
    // clearCrossProfileIntentFilters below also acts on the wrapped manager's filters.
    @Override public void addCrossProfileIntentFilter(android.content.IntentFilter a0, int a1, int a2, int a3) { pm.addCrossProfileIntentFilter(a0, a1, a2, a3); }
    // The listener is added to the wrapped manager, so it hears permission changes as that manager
    // reports them. removeOnPermissionsChangeListener also forwards to pm, so adding and removing
    // through the wrapper stay paired.
    @Override public void addOnPermissionsChangeListener(PackageManager.OnPermissionsChangedListener a0) { pm.addOnPermissionsChangeListener(a0); }
    // The preferred-package and preferred-activity calls here and below change pm's records
    // directly. addPreferredActivity and replacePreferredActivity pass the ComponentName array by
    // reference, without copying or checking it.
    @Override public void addPackageToPreferred(String a0) { pm.addPackageToPreferred(a0); }
    // Both the blocking and the async form return pm's boolean as it is. No result is kept here,
    // so every call reaches pm again.
    @Override public boolean addPermission(PermissionInfo a0) { return pm.addPermission(a0); }
    @Override public boolean addPermissionAsync(PermissionInfo a0) { return pm.addPermissionAsync(a0); }
    @Override public void addPreferredActivity(android.content.IntentFilter a0, int a1, android.content.ComponentName[] a2, android.content.ComponentName a3) { pm.addPreferredActivity(a0, a1, a2, a3); }
    @Override public boolean arePermissionsIndividuallyControlled() { return pm.arePermissionsIndividuallyControlled(); }
    @Override public boolean canRequestPackageInstalls() { return pm.canRequestPackageInstalls(); }
    // The two name mappings forward the array itself. They are separate methods, so overriding
    // canonicalToCurrentPackageNames does not change currentToCanonicalPackageNames.
    @Override public String[] canonicalToCurrentPackageNames(String[] a0) { return pm.canonicalToCurrentPackageNames(a0); }
    // Arguments keep their order: the permission name first, then the package name. The two
    // checkSignatures overloads, by package name and by uid, each reach their own overload of pm.
    @Override public int checkPermission(String a0, String a1) { return pm.checkPermission(a0, a1); }
    @Override public int checkSignatures(String a0, String a1) { return pm.checkSignatures(a0, a1); }
    @Override public int checkSignatures(int a0, int a1) { return pm.checkSignatures(a0, a1); }
    // Data, delete and stats observers are handed to pm unchanged, so their callbacks come from
    // the wrapped manager and never pass through this wrapper's overrides.
    @Override public void clearApplicationUserData(String a0, IPackageDataObserver a1) { pm.clearApplicationUserData(a0, a1); }
    @Override public void clearCrossProfileIntentFilters(int a0) { pm.clearCrossProfileIntentFilters(a0); }
    // This call and the instant-app cookie calls below (get, set, update, max bytes and max size)
    // all use the wrapped manager's cookie. Writes through the wrapper are therefore seen by
    // direct calls on pm, and the reverse holds too.
    @Override public void clearInstantAppCookie() { pm.clearInstantAppCookie(); }
    @Override public void clearPackagePreferredActivities(String a0) { pm.clearPackagePreferredActivities(a0); }
    @Override public String[] currentToCanonicalPackageNames(String[] a0) { return pm.currentToCanonicalPackageNames(a0); }
    @Override public void deleteApplicationCacheFiles(String a0, IPackageDataObserver a1) { pm.deleteApplicationCacheFiles(a0, a1); }
    @Override public void deleteApplicationCacheFilesAsUser(String a0, int a1, IPackageDataObserver a2) { pm.deleteApplicationCacheFilesAsUser(a0, a1, a2); }
    @Override public void deletePackage(String a0, IPackageDeleteObserver a1, int a2) { pm.deletePackage(a0, a1, a2); }
    @Override public void deletePackageAsUser(String a0, IPackageDeleteObserver a1, int a2, int a3) { pm.deletePackageAsUser(a0, a1, a2, a3); }
    @Override public void extendVerificationTimeout(int a0, int a1, long a2) { pm.extendVerificationTimeout(a0, a1, a2); }
    @Override public void flushPackageRestrictionsAsUser(int a0) { pm.flushPackageRestrictionsAsUser(a0); }
    @Override public void freeStorage(String a0, long a1, android.content.IntentSender a2) { pm.freeStorage(a0, a1, a2); }
    @Override public void freeStorageAndNotify(String a0, long a1, IPackageDataObserver a2) { pm.freeStorageAndNotify(a0, a1, a2); }
    // Methods that declare NameNotFoundException let pm's exception propagate unchanged. The
    // ComponentName and Intent overloads each reach their own overload of pm, so overriding
    // getActivityIcon(ComponentName) does not change getActivityIcon(Intent).
    @Override public android.graphics.drawable.Drawable getActivityBanner(android.content.ComponentName a0) throws PackageManager.NameNotFoundException { return pm.getActivityBanner(a0); }
    @Override public android.graphics.drawable.Drawable getActivityBanner(android.content.Intent a0) throws PackageManager.NameNotFoundException { return pm.getActivityBanner(a0); }
    @Override public android.graphics.drawable.Drawable getActivityIcon(android.content.ComponentName a0) throws PackageManager.NameNotFoundException { return pm.getActivityIcon(a0); }
    @Override public android.graphics.drawable.Drawable getActivityIcon(android.content.Intent a0) throws PackageManager.NameNotFoundException { return pm.getActivityIcon(a0); }
    @Override public ActivityInfo getActivityInfo(android.content.ComponentName a0, int a1) throws PackageManager.NameNotFoundException { return pm.getActivityInfo(a0, a1); }
    @Override public android.graphics.drawable.Drawable getActivityLogo(android.content.ComponentName a0) throws PackageManager.NameNotFoundException { return pm.getActivityLogo(a0); }
    @Override public android.graphics.drawable.Drawable getActivityLogo(android.content.Intent a0) throws PackageManager.NameNotFoundException { return pm.getActivityLogo(a0); }
    // Lists and arrays are returned by reference as pm hands them out. The wrapper makes no copy,
    // so the caller gets the same object pm returned.
    @Override public java.util.List<android.content.IntentFilter> getAllIntentFilters(String a0) { return pm.getAllIntentFilters(a0); }
    @Override public java.util.List<PermissionGroupInfo> getAllPermissionGroups(int a0) { return pm.getAllPermissionGroups(a0); }
    // Application-level lookups come in pairs, one taking an ApplicationInfo and one taking a
    // package name. Only the name forms declare NameNotFoundException, and they pass it on from
    // pm.
    @Override public android.graphics.drawable.Drawable getApplicationBanner(ApplicationInfo a0) { return pm.getApplicationBanner(a0); }
    @Override public android.graphics.drawable.Drawable getApplicationBanner(String a0) throws PackageManager.NameNotFoundException { return pm.getApplicationBanner(a0); }
    @Override public int getApplicationEnabledSetting(String a0) { return pm.getApplicationEnabledSetting(a0); }
    @Override public boolean getApplicationHiddenSettingAsUser(String a0, android.os.UserHandle a1) { return pm.getApplicationHiddenSettingAsUser(a0, a1); }
    @Override public android.graphics.drawable.Drawable getApplicationIcon(ApplicationInfo a0) { return pm.getApplicationIcon(a0); }
    @Override public android.graphics.drawable.Drawable getApplicationIcon(String a0) throws PackageManager.NameNotFoundException { return pm.getApplicationIcon(a0); }
    // The AsUser forms take the user id as their last argument and forward it unchanged; the
    // wrapper never supplies a user of its own.
    @Override public ApplicationInfo getApplicationInfo(String a0, int a1) throws PackageManager.NameNotFoundException { return pm.getApplicationInfo(a0, a1); }
    @Override public ApplicationInfo getApplicationInfoAsUser(String a0, int a1, int a2) throws PackageManager.NameNotFoundException { return pm.getApplicationInfoAsUser(a0, a1, a2); }
    @Override public CharSequence getApplicationLabel(ApplicationInfo a0) { return pm.getApplicationLabel(a0); }
    @Override public android.graphics.drawable.Drawable getApplicationLogo(ApplicationInfo a0) { return pm.getApplicationLogo(a0); }
    @Override public android.graphics.drawable.Drawable getApplicationLogo(String a0) throws PackageManager.NameNotFoundException { return pm.getApplicationLogo(a0); }
    // The car, default and leanback launch-intent queries each forward separately. A subclass that
    // changes getLaunchIntentForPackage therefore leaves the car and leanback forms on pm's
    // answers.
    @Override public android.content.Intent getCarLaunchIntentForPackage(String a0) { return pm.getCarLaunchIntentForPackage(a0); }
    @Override public ChangedPackages getChangedPackages(int a0) { return pm.getChangedPackages(a0); }
    @Override public int getComponentEnabledSetting(android.content.ComponentName a0) { return pm.getComponentEnabledSetting(a0); }
    @Override public android.graphics.drawable.Drawable getDefaultActivityIcon() { return pm.getDefaultActivityIcon(); }
    @Override public String getDefaultBrowserPackageNameAsUser(int a0) { return pm.getDefaultBrowserPackageNameAsUser(a0); }
    @Override public android.graphics.drawable.Drawable getDrawable(String a0, int a1, ApplicationInfo a2) { return pm.getDrawable(a0, a1, a2); }
    @Override public android.content.ComponentName getHomeActivities(java.util.List<ResolveInfo> a0) { return pm.getHomeActivities(a0); }
    @Override public int getInstallReason(String a0, android.os.UserHandle a1) { return pm.getInstallReason(a0, a1); }
    // The installed applications and packages come from pm, either plain or for one user. In the
    // AsUser forms the flags come first and the user id second.
    @Override public java.util.List<ApplicationInfo> getInstalledApplications(int a0) { return pm.getInstalledApplications(a0); }
    @Override public java.util.List<ApplicationInfo> getInstalledApplicationsAsUser(int a0, int a1) { return pm.getInstalledApplicationsAsUser(a0, a1); }
    @Override public java.util.List<PackageInfo> getInstalledPackages(int a0) { return pm.getInstalledPackages(a0); }
    @Override public java.util.List<PackageInfo> getInstalledPackagesAsUser(int a0, int a1) { return pm.getInstalledPackagesAsUser(a0, a1); }
    @Override public String getInstallerPackageName(String a0) { return pm.getInstallerPackageName(a0); }
    @Override public String getInstantAppAndroidId(String a0, android.os.UserHandle a1) { return pm.getInstantAppAndroidId(a0, a1); }
    @Override public byte[] getInstantAppCookie() { return pm.getInstantAppCookie(); }
    @Override public int getInstantAppCookieMaxBytes() { return pm.getInstantAppCookieMaxBytes(); }
    @Override public int getInstantAppCookieMaxSize() { return pm.getInstantAppCookieMaxSize(); }
    @Override public android.graphics.drawable.Drawable getInstantAppIcon(String a0) { return pm.getInstantAppIcon(a0); }
    @Override public android.content.ComponentName getInstantAppInstallerComponent() { return pm.getInstantAppInstallerComponent(); }
    @Override public android.content.ComponentName getInstantAppResolverSettingsComponent() { return pm.getInstantAppResolverSettingsComponent(); }
    @Override public java.util.List<InstantAppInfo> getInstantApps() { return pm.getInstantApps(); }
    @Override public InstrumentationInfo getInstrumentationInfo(android.content.ComponentName a0, int a1) throws PackageManager.NameNotFoundException { return pm.getInstrumentationInfo(a0, a1); }
    @Override public java.util.List<IntentFilterVerificationInfo> getIntentFilterVerifications(String a0) { return pm.getIntentFilterVerifications(a0); }
    @Override public int getIntentVerificationStatusAsUser(String a0, int a1) { return pm.getIntentVerificationStatusAsUser(a0, a1); }
    @Override public KeySet getKeySetByAlias(String a0, String a1) { return pm.getKeySetByAlias(a0, a1); }
    @Override public android.content.Intent getLaunchIntentForPackage(String a0) { return pm.getLaunchIntentForPackage(a0); }
    @Override public android.content.Intent getLeanbackLaunchIntentForPackage(String a0) { return pm.getLeanbackLaunchIntentForPackage(a0); }
    // The storage-move calls here and below are getMoveStatus, the volume queries, movePackage,
    // movePrimaryStorage and the register and unregister of MoveCallback. All of them act on pm,
    // and a registered callback is attached to pm with the Handler given.
    @Override public int getMoveStatus(int a0) { return pm.getMoveStatus(a0); }
    @Override public String getNameForUid(int a0) { return pm.getNameForUid(a0); }
    @Override public String[] getNamesForUids(int[] a0) { return pm.getNamesForUids(a0); }
    @Override public java.util.List<android.os.storage.VolumeInfo> getPackageCandidateVolumes(ApplicationInfo a0) { return pm.getPackageCandidateVolumes(a0); }
    @Override public android.os.storage.VolumeInfo getPackageCurrentVolume(ApplicationInfo a0) { return pm.getPackageCurrentVolume(a0); }
    // Each getPackageGids overload, with or without flags, goes to the matching form of pm.
    @Override public int[] getPackageGids(String a0, int a1) throws PackageManager.NameNotFoundException { return pm.getPackageGids(a0, a1); }
    @Override public int[] getPackageGids(String a0) throws PackageManager.NameNotFoundException { return pm.getPackageGids(a0); }
    @Override public PackageInfo getPackageInfo(VersionedPackage a0, int a1) throws PackageManager.NameNotFoundException { return pm.getPackageInfo(a0, a1); }
    @Override public PackageInfo getPackageInfo(String a0, int a1) throws PackageManager.NameNotFoundException { return pm.getPackageInfo(a0, a1); }
    @Override public PackageInfo getPackageInfoAsUser(String a0, int a1, int a2) throws PackageManager.NameNotFoundException { return pm.getPackageInfoAsUser(a0, a1, a2); }
    @Override public PackageInstaller getPackageInstaller() { return pm.getPackageInstaller(); }
    @Override public void getPackageSizeInfoAsUser(String a0, int a1, IPackageStatsObserver a2) { pm.getPackageSizeInfoAsUser(a0, a1, a2); }
    // getPackageUidAsUser exists in a two-argument and a three-argument form. Each goes to the
    // same form of pm, with the user id kept in its position.
    @Override public int getPackageUid(String a0, int a1) throws PackageManager.NameNotFoundException { return pm.getPackageUid(a0, a1); }
    @Override public int getPackageUidAsUser(String a0, int a1, int a2) throws PackageManager.NameNotFoundException { return pm.getPackageUidAsUser(a0, a1, a2); }
    @Override public int getPackageUidAsUser(String a0, int a1) throws PackageManager.NameNotFoundException { return pm.getPackageUidAsUser(a0, a1); }
    // The uid-to-name lookups here and above return whatever pm returns, including null for a uid
    // pm does not know.
    @Override public String[] getPackagesForUid(int a0) { return pm.getPackagesForUid(a0); }
    @Override public java.util.List<PackageInfo> getPackagesHoldingPermissions(String[] a0, int a1) { return pm.getPackagesHoldingPermissions(a0, a1); }
    // The permission-flag read and the runtime grant, revoke and flag update below pass the
    // UserHandle through, so they act for the user the caller names.
    @Override public int getPermissionFlags(String a0, String a1, android.os.UserHandle a2) { return pm.getPermissionFlags(a0, a1, a2); }
    @Override public PermissionGroupInfo getPermissionGroupInfo(String a0, int a1) throws PackageManager.NameNotFoundException { return pm.getPermissionGroupInfo(a0, a1); }
    @Override public PermissionInfo getPermissionInfo(String a0, int a1) throws PackageManager.NameNotFoundException { return pm.getPermissionInfo(a0, a1); }
    @Override public int getPreferredActivities(java.util.List<android.content.IntentFilter> a0, java.util.List<android.content.ComponentName> a1, String a2) { return pm.getPreferredActivities(a0, a1, a2); }
    @Override public java.util.List<PackageInfo> getPreferredPackages(int a0) { return pm.getPreferredPackages(a0); }
    @Override public java.util.List<android.os.storage.VolumeInfo> getPrimaryStorageCandidateVolumes() { return pm.getPrimaryStorageCandidateVolumes(); }
    @Override public android.os.storage.VolumeInfo getPrimaryStorageCurrentVolume() { return pm.getPrimaryStorageCurrentVolume(); }
    @Override public ProviderInfo getProviderInfo(android.content.ComponentName a0, int a1) throws PackageManager.NameNotFoundException { return pm.getProviderInfo(a0, a1); }
    @Override public ActivityInfo getReceiverInfo(android.content.ComponentName a0, int a1) throws PackageManager.NameNotFoundException { return pm.getReceiverInfo(a0, a1); }
    // Resources for an activity or an application are pm's objects. The name forms propagate
    // NameNotFoundException from pm.
    @Override public android.content.res.Resources getResourcesForActivity(android.content.ComponentName a0) throws PackageManager.NameNotFoundException { return pm.getResourcesForActivity(a0); }
    @Override public android.content.res.Resources getResourcesForApplication(ApplicationInfo a0) throws PackageManager.NameNotFoundException { return pm.getResourcesForApplication(a0); }
    @Override public android.content.res.Resources getResourcesForApplication(String a0) throws PackageManager.NameNotFoundException { return pm.getResourcesForApplication(a0); }
    @Override public android.content.res.Resources getResourcesForApplicationAsUser(String a0, int a1) throws PackageManager.NameNotFoundException { return pm.getResourcesForApplicationAsUser(a0, a1); }
    @Override public ServiceInfo getServiceInfo(android.content.ComponentName a0, int a1) throws PackageManager.NameNotFoundException { return pm.getServiceInfo(a0, a1); }
    @Override public String getServicesSystemSharedLibraryPackageName() { return pm.getServicesSystemSharedLibraryPackageName(); }
    // The shared-library queries, plain and per user, forward the flags and the user id in the
    // order given.
    @Override public java.util.List<SharedLibraryInfo> getSharedLibraries(int a0) { return pm.getSharedLibraries(a0); }
    @Override public java.util.List<SharedLibraryInfo> getSharedLibrariesAsUser(int a0, int a1) { return pm.getSharedLibrariesAsUser(a0, a1); }
    @Override public String getSharedSystemSharedLibraryPackageName() { return pm.getSharedSystemSharedLibraryPackageName(); }
    @Override public KeySet getSigningKeySet(String a0) { return pm.getSigningKeySet(a0); }
    // hasSystemFeature(String) below calls pm.hasSystemFeature(String) directly, not
    // this.hasSystemFeature(name, 0). A subclass that overrides only the two-argument form
    // therefore still gets pm's answer from the one-argument form.
    @Override public FeatureInfo[] getSystemAvailableFeatures() { return pm.getSystemAvailableFeatures(); }
    @Override public String[] getSystemSharedLibraryNames() { return pm.getSystemSharedLibraryNames(); }
    @Override public CharSequence getText(String a0, int a1, ApplicationInfo a2) { return pm.getText(a0, a1, a2); }
    @Override public int getUidForSharedUser(String a0) throws PackageManager.NameNotFoundException { return pm.getUidForSharedUser(a0); }
    // The badge calls hand the drawable, label, Rect and density to pm and return the badged
    // result that pm builds.
    @Override public android.graphics.drawable.Drawable getUserBadgeForDensity(android.os.UserHandle a0, int a1) { return pm.getUserBadgeForDensity(a0, a1); }
    @Override public android.graphics.drawable.Drawable getUserBadgeForDensityNoBackground(android.os.UserHandle a0, int a1) { return pm.getUserBadgeForDensityNoBackground(a0, a1); }
    @Override public android.graphics.drawable.Drawable getUserBadgedDrawableForDensity(android.graphics.drawable.Drawable a0, android.os.UserHandle a1, android.graphics.Rect a2, int a3) { return pm.getUserBadgedDrawableForDensity(a0, a1, a2, a3); }
    @Override public android.graphics.drawable.Drawable getUserBadgedIcon(android.graphics.drawable.Drawable a0, android.os.UserHandle a1) { return pm.getUserBadgedIcon(a0, a1); }
    @Override public CharSequence getUserBadgedLabel(CharSequence a0, android.os.UserHandle a1) { return pm.getUserBadgedLabel(a0, a1); }
    @Override public VerifierDeviceIdentity getVerifierDeviceIdentity() { return pm.getVerifierDeviceIdentity(); }
    @Override public android.content.res.XmlResourceParser getXml(String a0, int a1, ApplicationInfo a2) { return pm.getXml(a0, a1, a2); }
    @Override public void grantRuntimePermission(String a0, String a1, android.os.UserHandle a2) { pm.grantRuntimePermission(a0, a1, a2); }
    @Override public boolean hasSystemFeature(String a0, int a1) { return pm.hasSystemFeature(a0, a1); }
    @Override public boolean hasSystemFeature(String a0) { return pm.hasSystemFeature(a0); }
    // Each installExistingPackage overload and the AsUser form forward separately and propagate
    // NameNotFoundException from pm.
    @Override public int installExistingPackage(String a0, int a1) throws PackageManager.NameNotFoundException { return pm.installExistingPackage(a0, a1); }
    @Override public int installExistingPackage(String a0) throws PackageManager.NameNotFoundException { return pm.installExistingPackage(a0); }
    @Override public int installExistingPackageAsUser(String a0, int a1) throws PackageManager.NameNotFoundException { return pm.installExistingPackageAsUser(a0, a1); }
    // isInstantApp() asks about the calling app and isInstantApp(String) asks about a named
    // package. Each reaches its own overload of pm.
    @Override public boolean isInstantApp() { return pm.isInstantApp(); }
    @Override public boolean isInstantApp(String a0) { return pm.isInstantApp(a0); }
    @Override public boolean isPackageAvailable(String a0) { return pm.isPackageAvailable(a0); }
    @Override public boolean isPackageSuspendedForUser(String a0, int a1) { return pm.isPackageSuspendedForUser(a0, a1); }
    @Override public boolean isPermissionRevokedByPolicy(String a0, String a1) { return pm.isPermissionRevokedByPolicy(a0, a1); }
    @Override public boolean isSafeMode() { return pm.isSafeMode(); }
    // The key-set checks and getKeySetByAlias and getSigningKeySet above all use pm. The KeySet
    // objects go in and come out as pm handles them.
    @Override public boolean isSignedBy(String a0, KeySet a1) { return pm.isSignedBy(a0, a1); }
    @Override public boolean isSignedByExactly(String a0, KeySet a1) { return pm.isSignedByExactly(a0, a1); }
    @Override public boolean isUpgrade() { return pm.isUpgrade(); }
    @Override public boolean isWirelessConsentModeEnabled() { return pm.isWirelessConsentModeEnabled(); }
    @Override public android.graphics.drawable.Drawable loadItemIcon(PackageItemInfo a0, ApplicationInfo a1) { return pm.loadItemIcon(a0, a1); }
    @Override public android.graphics.drawable.Drawable loadUnbadgedItemIcon(PackageItemInfo a0, ApplicationInfo a1) { return pm.loadUnbadgedItemIcon(a0, a1); }
    @Override public int movePackage(String a0, android.os.storage.VolumeInfo a1) { return pm.movePackage(a0, a1); }
    @Override public int movePrimaryStorage(android.os.storage.VolumeInfo a0) { return pm.movePrimaryStorage(a0); }
    // Each query and its AsUser form forward separately, with the flags before the user id.
    // Overriding queryIntentActivities alone leaves queryIntentActivitiesAsUser and
    // resolveActivity on pm's answers.
    @Override public java.util.List<ResolveInfo> queryBroadcastReceivers(android.content.Intent a0, int a1) { return pm.queryBroadcastReceivers(a0, a1); }
    @Override public java.util.List<ResolveInfo> queryBroadcastReceiversAsUser(android.content.Intent a0, int a1, int a2) { return pm.queryBroadcastReceiversAsUser(a0, a1, a2); }
    @Override public java.util.List<ProviderInfo> queryContentProviders(String a0, int a1, int a2) { return pm.queryContentProviders(a0, a1, a2); }
    @Override public java.util.List<InstrumentationInfo> queryInstrumentation(String a0, int a1) { return pm.queryInstrumentation(a0, a1); }
    @Override public java.util.List<ResolveInfo> queryIntentActivities(android.content.Intent a0, int a1) { return pm.queryIntentActivities(a0, a1); }
    @Override public java.util.List<ResolveInfo> queryIntentActivitiesAsUser(android.content.Intent a0, int a1, int a2) { return pm.queryIntentActivitiesAsUser(a0, a1, a2); }
    @Override public java.util.List<ResolveInfo> queryIntentActivityOptions(android.content.ComponentName a0, android.content.Intent[] a1, android.content.Intent a2, int a3) { return pm.queryIntentActivityOptions(a0, a1, a2, a3); }
    @Override public java.util.List<ResolveInfo> queryIntentContentProviders(android.content.Intent a0, int a1) { return pm.queryIntentContentProviders(a0, a1); }
    @Override public java.util.List<ResolveInfo> queryIntentContentProvidersAsUser(android.content.Intent a0, int a1, int a2) { return pm.queryIntentContentProvidersAsUser(a0, a1, a2); }
    @Override public java.util.List<ResolveInfo> queryIntentServices(android.content.Intent a0, int a1) { return pm.queryIntentServices(a0, a1); }
    @Override public java.util.List<ResolveInfo> queryIntentServicesAsUser(android.content.Intent a0, int a1, int a2) { return pm.queryIntentServicesAsUser(a0, a1, a2); }
    @Override public java.util.List<PermissionInfo> queryPermissionsByGroup(String a0, int a1) throws PackageManager.NameNotFoundException { return pm.queryPermissionsByGroup(a0, a1); }
    // The dex-module callback is passed to pm, so it is invoked by the wrapped manager.
    @Override public void registerDexModule(String a0, PackageManager.DexModuleRegisterCallback a1) { pm.registerDexModule(a0, a1); }
    @Override public void registerMoveCallback(PackageManager.MoveCallback a0, android.os.Handler a1) { pm.registerMoveCallback(a0, a1); }
    @Override public void removeOnPermissionsChangeListener(PackageManager.OnPermissionsChangedListener a0) { pm.removeOnPermissionsChangeListener(a0); }
    @Override public void removePackageFromPreferred(String a0) { pm.removePackageFromPreferred(a0); }
    @Override public void removePermission(String a0) { pm.removePermission(a0); }
    @Override public void replacePreferredActivity(android.content.IntentFilter a0, int a1, android.content.ComponentName[] a2, android.content.ComponentName a3) { pm.replacePreferredActivity(a0, a1, a2, a3); }
    // The resolve calls for activities, content providers and services, and their AsUser forms,
    // each reach their own method of pm. Overriding one form does not change what the others
    // return.
    @Override public ResolveInfo resolveActivity(android.content.Intent a0, int a1) { return pm.resolveActivity(a0, a1); }
    @Override public ResolveInfo resolveActivityAsUser(android.content.Intent a0, int a1, int a2) { return pm.resolveActivityAsUser(a0, a1, a2); }
    @Override public ProviderInfo resolveContentProvider(String a0, int a1) { return pm.resolveContentProvider(a0, a1); }
    @Override public ProviderInfo resolveContentProviderAsUser(String a0, int a1, int a2) { return pm.resolveContentProviderAsUser(a0, a1, a2); }
    @Override public ResolveInfo resolveService(android.content.Intent a0, int a1) { return pm.resolveService(a0, a1); }
    @Override public ResolveInfo resolveServiceAsUser(android.content.Intent a0, int a1, int a2) { return pm.resolveServiceAsUser(a0, a1, a2); }
    @Override public void revokeRuntimePermission(String a0, String a1, android.os.UserHandle a2) { pm.revokeRuntimePermission(a0, a1, a2); }
    // The setters here and below change state in the wrapped manager and return its result.
    // Nothing is remembered in the wrapper, so a later getter reads back what pm holds, for
    // example getApplicationEnabledSetting after setApplicationEnabledSetting.
    @Override public void setApplicationCategoryHint(String a0, int a1) { pm.setApplicationCategoryHint(a0, a1); }
    @Override public void setApplicationEnabledSetting(String a0, int a1, int a2) { pm.setApplicationEnabledSetting(a0, a1, a2); }
    @Override public boolean setApplicationHiddenSettingAsUser(String a0, boolean a1, android.os.UserHandle a2) { return pm.setApplicationHiddenSettingAsUser(a0, a1, a2); }
    @Override public void setComponentEnabledSetting(android.content.ComponentName a0, int a1, int a2) { pm.setComponentEnabledSetting(a0, a1, a2); }
    @Override public boolean setDefaultBrowserPackageNameAsUser(String a0, int a1) { return pm.setDefaultBrowserPackageNameAsUser(a0, a1); }
    @Override public void setInstallerPackageName(String a0, String a1) { pm.setInstallerPackageName(a0, a1); }
    @Override public boolean setInstantAppCookie(byte[] a0) { return pm.setInstantAppCookie(a0); }
    @Override public void setUpdateAvailable(String a0, boolean a1) { pm.setUpdateAvailable(a0, a1); }
    // Asks pm about the permission name as given; the wrapper adds no context of its own.
    @Override public boolean shouldShowRequestPermissionRationale(String a0) { return pm.shouldShowRequestPermissionRationale(a0); }
    @Override public void unregisterMoveCallback(PackageManager.MoveCallback a0) { pm.unregisterMoveCallback(a0); }
    @Override public void updateInstantAppCookie(byte[] a0) { pm.updateInstantAppCookie(a0); }
    // The intent-filter and install verification calls here, below and above pass the ids, status
    // codes and domain lists to pm unchanged and return its results.
    @Override public boolean updateIntentVerificationStatusAsUser(String a0, int a1, int a2) { return pm.updateIntentVerificationStatusAsUser(a0, a1, a2); }
    @Override public void updatePermissionFlags(String a0, String a1, int a2, int a3, android.os.UserHandle a4) { pm.updatePermissionFlags(a0, a1, a2, a3, a4); }
    @Override public void verifyIntentFilter(int a0, int a1, java.util.List<String> a2) { pm.verifyIntentFilter(a0, a1, a2); }
    @Override public void verifyPendingInstall(int a0, int a1) { pm.verifyPendingInstall(a0, a1); }
}
