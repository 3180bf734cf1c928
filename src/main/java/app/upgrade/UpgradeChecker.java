/*
 * Asks a server for upgrade information per app store and tells a listener when a store offers a
 * version newer than the installed one and that store's app is on the device. checkUpgrade records
 * the chosen store's package in targetPackage, and openTarget later uses it to open that store's
 * page for this app, so openTarget does nothing until an upgrade has been found. The listener is
 * held through a WeakReference, and each callback is skipped once it has been collected.
 * getMainButtons builds and caches the main tab entries, and busy is a plain flag with accessors.
 */
package app.upgrade;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import app.api.AccountApi;
import app.common.AppInstallChecker;
import app.common.MarketUtils;
import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.model.main.JXMainBtnModel;
import com.pelrono.dratanix.network.model.JXAppUpgradeModel;
import com.pelrono.dratanix.network.model.JXAppUpgradesModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UpgradeChecker
{
    public static final String TAG = "a";


//********************************************************************************************************************//
//                                                  Subclass                                                          //
//********************************************************************************************************************//

    public interface UpgradeListener
    {
        void onUpgradeFound(String message, int type);
        void onNoUpgrade();
    }

//********************************************************************************************************************//
//                                                  Attribute                                                         //
//********************************************************************************************************************//

    public ArrayList<JXMainBtnModel> mainButtons;
    public boolean busy;
    /**
     * Package of the store chosen by the last qualifying check. It stays null until one is found
     * and keeps its value if a later check finds nothing.
     */
    public String targetPackage;
    /**
     * Strong reference used for strings, colours, the installed version lookup and starting
     * activities.
     */
    public Context context;
    /**
     * Weak, so the checker does not keep the listener alive; get returns null once it has been
     * collected.
     */
    public WeakReference<UpgradeListener> listener;


//********************************************************************************************************************//
//                                             Constructor                                                            //
//********************************************************************************************************************//

    public UpgradeChecker(Context context, UpgradeListener listener) {
        this.context = context;
        this.listener = new WeakReference<>(listener);
        init();
    }

//********************************************************************************************************************//
//                                              Public method                                                         //
//********************************************************************************************************************//


    public void checkUpgrade()
    {
        // Within onResponse at most one onUpgradeFound is sent, because each match returns at
        // once; a non-zero code or no qualifying store ends with no callback.
        AccountApi.INSTANCE.fetchAppUpgrade(null, new AccountApi.ApiCallback()
        {
            @Override public void onResponse(int respCode, @NonNull LinkedTreeMap<String, Object> apiResultMap)
            {
                // Any non-zero code is dropped before parsing, without telling the listener.
                if (respCode != 0)
                    return;

                // Checked before parsing, so nothing is analysed once the listener is gone.
                if (listener == null || listener.get() == null)
                    return;

                // Stores are tried in a fixed order; the first one offering a newer version is used.
                JXAppUpgradesModel appUpgradesModel = JXAppUpgradesModel.analysisInfo(apiResultMap);
                // Each block below follows one pattern. An upgradeType of 0 picks app_upgrade_hint
                // and any other value picks app_upgrade_hint_force. The store qualifies only if
                // its version is non-empty, isPackageInstalled accepts it, and that store's app is
                // on the device. For example, if this entry is null and the next one qualifies,
                // targetPackage becomes the next store's package, the listener gets that title and
                // type, and later entries are never examined.
                if (appUpgradesModel.YYB != null)
                {
                    String title = appUpgradesModel.YYB.upgradeType == 0 ?
                                   context.getString(R.string.app_upgrade_hint) : context.getString(R.string.app_upgrade_hint_force);
                    // A version that is not accepted, or a store app that is missing, falls
                    // through to the next store instead of ending the check.
                    if (!TextUtils.isEmpty(appUpgradesModel.YYB.version) && isPackageInstalled(appUpgradesModel.YYB.version))
                        if (MarketUtils.isTencentMarketInstalled(context))
                        {
                            targetPackage = "com.tencent.android.qqdownloader";
                            // upgradeType is passed on unchanged, together with the title chosen
                            // from it.
                            listener.get().onUpgradeFound(title, appUpgradesModel.YYB.upgradeType);
                            return;
                        }
                }
                // Reached only when the earlier store was absent or did not qualify, since a
                // qualifying one has already returned.
                if (appUpgradesModel.Xiaomi != null)
                {
                    String title = appUpgradesModel.Xiaomi.upgradeType == 0 ?
                                   context.getString(R.string.app_upgrade_hint) : context.getString(R.string.app_upgrade_hint_force);
                    if (!TextUtils.isEmpty(appUpgradesModel.Xiaomi.version) && isPackageInstalled(appUpgradesModel.Xiaomi.version))
                        if (MarketUtils.isXiaomiMarketInstalled(context))
                        {
                            targetPackage = "com.xiaomi.market";
                            listener.get().onUpgradeFound(title, appUpgradesModel.Xiaomi.upgradeType);
                            return;
                        }
                }
                if (appUpgradesModel.Huawei != null)
                {
                    String title = appUpgradesModel.Huawei.upgradeType == 0 ?
                                   context.getString(R.string.app_upgrade_hint) : context.getString(R.string.app_upgrade_hint_force);
                    if (!TextUtils.isEmpty(appUpgradesModel.Huawei.version) && isPackageInstalled(appUpgradesModel.Huawei.version))
                        if (MarketUtils.isHuaweiMarketInstalled(context))
                        {
                            targetPackage = "com.huawei.appmarket";
                            listener.get().onUpgradeFound(title, appUpgradesModel.Huawei.upgradeType);
                            return;
                        }
                }
                if (appUpgradesModel.Honor != null)
                {
                    String title = appUpgradesModel.Honor.upgradeType == 0 ?
                                   context.getString(R.string.app_upgrade_hint) : context.getString(R.string.app_upgrade_hint_force);
                    if (!TextUtils.isEmpty(appUpgradesModel.Honor.version) && isPackageInstalled(appUpgradesModel.Honor.version))
                        if (MarketUtils.isHonorMarketInstalled(context))
                        {
                            targetPackage = "com.hihonor.appmarket";
                            listener.get().onUpgradeFound(title, appUpgradesModel.Honor.upgradeType);
                            return;
                        }
                }
                if (appUpgradesModel.Vivo != null)
                {
                    String title = appUpgradesModel.Vivo.upgradeType == 0 ?
                                   context.getString(R.string.app_upgrade_hint) : context.getString(R.string.app_upgrade_hint_force);
                    if (!TextUtils.isEmpty(appUpgradesModel.Vivo.version) && isPackageInstalled(appUpgradesModel.Vivo.version))
                        if (MarketUtils.isBbkMarketInstalled(context))
                        {
                            targetPackage = "com.bbk.appstore";
                            listener.get().onUpgradeFound(title, appUpgradesModel.Vivo.upgradeType);
                            return;
                        }
                }
                if (appUpgradesModel.Oppo != null)
                {
                    String title = appUpgradesModel.Oppo.upgradeType == 0 ?
                                   context.getString(R.string.app_upgrade_hint) : context.getString(R.string.app_upgrade_hint_force);
                    if (!TextUtils.isEmpty(appUpgradesModel.Oppo.version) && isPackageInstalled(appUpgradesModel.Oppo.version))
                        if (MarketUtils.isOppoMarketInstalled(context))
                        {
                            targetPackage = "com.heytap.market";
                            listener.get().onUpgradeFound(title, appUpgradesModel.Oppo.upgradeType);
                            return;
                        }
                }
                // Last entry; if it also fails, onResponse ends with no callback and targetPackage
                // unchanged.
                if (appUpgradesModel.GooglePlayer != null)
                {
                    String title = appUpgradesModel.GooglePlayer.upgradeType == 0 ?
                                   context.getString(R.string.app_upgrade_hint) : context.getString(R.string.app_upgrade_hint_force);
                    if (!TextUtils.isEmpty(appUpgradesModel.GooglePlayer.version) && isPackageInstalled(appUpgradesModel.GooglePlayer.version))
                        if (MarketUtils.isGooglePlayAvailable(context))
                        {
                            targetPackage = "com.android.vending";
                            listener.get().onUpgradeFound(title, appUpgradesModel.GooglePlayer.upgradeType);
                            return;
                        }
                }
            }
            // Runs the same weak-listener check as onResponse before reporting onNoUpgrade.
            @Override public void onFailure()
            {
                if (listener == null || listener.get() == null)
                    return;
                listener.get().onNoUpgrade();
            }
        });
    }

    /**
     * Returns the cached list unless refresh is true or nothing is cached yet. On a rebuild the
     * same list object is cleared and refilled, so references callers already hold see the new
     * entries.
     */
    public ArrayList<JXMainBtnModel> getMainButtons(boolean refresh)
    {
        if (refresh || mainButtons == null)
        {
            if (mainButtons == null)
                mainButtons = new ArrayList<>();
            else
                mainButtons.clear();

            // With no context the list comes back empty, and since it is no longer null, later
            // calls without refresh keep returning it empty.
            if (context == null)
                return mainButtons;

            // Five entries are added in this order, only the first marked selected, each grey
            // normally and appThemeYellow when selected.
            JXMainBtnModel top = new JXMainBtnModel();
            top.normalImageResId = R.drawable.main_home;
            top.selectedImageResId = R.drawable.main_home;
            top.textRes = context.getString(R.string.main_page);
            top.normalTextColor = Color.GRAY;
            top.selectedTextColor = context.getColor(R.color.appThemeYellow);
            top.isSelected = true;

            mainButtons.add(top);

            JXMainBtnModel search = new JXMainBtnModel();
            search.normalImageResId = R.drawable.main_album;
            search.selectedImageResId = R.drawable.main_album;
            search.textRes = context.getString(R.string.main_album);
            search.normalTextColor = Color.GRAY;
            search.selectedTextColor = context.getColor(R.color.appThemeYellow);
            search.isSelected = false;

            mainButtons.add(search);

            JXMainBtnModel crown = new JXMainBtnModel();
            crown.normalImageResId = R.drawable.main_enter_app;
            crown.selectedImageResId = R.drawable.main_enter_app;
            // This entry shows its image with no label.
            crown.textRes = null;
            crown.normalTextColor = Color.GRAY;
            crown.selectedTextColor = context.getColor(R.color.appThemeYellow);
            crown.isSelected = false;

            mainButtons.add(crown);

            JXMainBtnModel advert = new JXMainBtnModel();
            advert.normalImageResId = R.drawable.main_technical_support;
            advert.selectedImageResId = R.drawable.main_technical_support;
            advert.textRes = context.getString(R.string.main_support);
            advert.normalTextColor = Color.GRAY;
            advert.selectedTextColor = context.getColor(R.color.appThemeYellow);
            advert.isSelected = false;
            mainButtons.add(advert);

            JXMainBtnModel me = new JXMainBtnModel();
            me.normalImageResId = R.drawable.main_me;
            me.selectedImageResId = R.drawable.main_me;
            me.textRes = context.getString(R.string.main_me);
            me.normalTextColor = Color.GRAY;
            me.selectedTextColor = context.getColor(R.color.appThemeYellow);
            me.isSelected = false;
            mainButtons.add(me);
        }
        return mainButtons;
    }

    /**
     * busy is only stored and returned; checkUpgrade does not change it.
     */
    public boolean getBusy()
    {
        return busy;
    }

    /**
     * Returns false for a null or empty version. Otherwise it returns what
     * MarketUtils.isVersionGreater gives for the server version against the installed app's
     * version name from AppInstallChecker.
     */
    public final boolean isPackageInstalled(String version)
    {
        if (version == null || version.isEmpty())
            return false;
        return MarketUtils.isVersionGreater(version, AppInstallChecker.getVersionName(context));
    }

    public void setBusy(boolean busy)
    {
        this.busy = busy;
    }

    /**
     * Does nothing until checkUpgrade has set targetPackage. If targetPackage equals
     * MarketUtils.APP_STORE_URL, it is opened as a URI with ACTION_VIEW. Otherwise
     * MarketUtils.openMarketDetail receives this app's package and the store package.
     */
    public void openTarget()
    {
        if (targetPackage == null || targetPackage.isEmpty())
            return;
        if (MarketUtils.APP_STORE_URL.equals(targetPackage))
        {
            Uri mUri = Uri.parse(targetPackage);
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            context.startActivity(mIntent);
            return;
        }
        MarketUtils.openMarketDetail(context, MarketUtils.APP_PACKAGE, targetPackage);
    }

    public final void init()
    {

    }
}
