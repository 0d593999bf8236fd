/*
 * Turns a URL with the custom scheme into an explicit activity launch. When the scheme matches
 * SCHEME, every query parameter becomes a string extra. The path, without its leading slash, is
 * then mapped to a fully qualified class by getClassFullName, and the activity is started from the
 * default context if the package manager resolves it; otherwise a toast is shown. Camera paths
 * first go through a permission request and launch only after it is granted.
 */
package com.jaldevo.lib.container.scheme;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.container.R;

import java.util.List;
import java.util.Set;

/**
 * @Describe：对scheme跳转做统一处理。
 */
public class SchemeRouter {
    //主要scheme的统一标识
    public static final String SCHEME = "zqtrouter";

    /**
     * 处理scheme跳转的方法
     * @param activity
     * @param url
     */
    public static void dealScheme(final FragmentActivity activity, String url){
        Uri mUri = Uri.parse(url);
        String scheme = mUri.getScheme();
        final String path = mUri.getPath();
        final Set<String> queryParameterNames = mUri.getQueryParameterNames();
        // URLs with any other scheme are ignored without a message.
        if(TextUtils.equals(SCHEME,scheme)){
            final Intent intent = new Intent();
            if(queryParameterNames!=null&&queryParameterNames.size()>0){
                for(String queryParameterName:queryParameterNames){
                    String queryParameter = mUri.getQueryParameter(queryParameterName);
                    intent.putExtra(queryParameterName,queryParameter);
                }
            }
            // NEW_TASK is needed because the launch goes through the application context, not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (path.contains("TabViewController")) {
                // Tab paths also clear any activities above an existing instance of the target.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            // Matching here is by substring, but the class lookup uses the path minus its first
            // character, so only the exact path "/CaremaController" resolves to the camera
            // activity.
            if (path.contains("CaremaController")) {
                intent.putExtra("isWaterApp", true);
                PermissionMgr.reqPermission(activity, "", "",
                        new PermissionMgr.PermissionGrantListener() {
                            @Override
                            public void permissionHasGranted(String permission) {
                                // The class is set and resolved only inside the grant callback, so
                                // nothing launches before permission is given.
                                intent.setClassName(AppDistSPManager.getDefaultCxt(), getClassFullName(path.substring(1)));
                                List<ResolveInfo> resolveInfos = AppDistSPManager.getDefaultCxt().getPackageManager().queryIntentActivities(intent, 0);
                                if(resolveInfos!=null&&resolveInfos.size()>0){
                                    AppDistSPManager.getDefaultCxt().startActivity(intent);
                                }else{
                                    ToastUtil.showCenterToast(R.string.schemeruoter_nourl);
                                }
                            }
                        }, new PermissionMgr.MultiPermissionDeniedListener() {
                            // On denial nothing is launched and no message is shown here.
                            @Override
                            public void permissionHasDenied(String permissions, String permissionNames, String errorCode) {

                            }
                        }, true, "2");
            }else {
                // An empty path becomes an empty name, for which getClassFullName returns an empty
                // class name.
                intent.setClassName(AppDistSPManager.getDefaultCxt(), getClassFullName(TextUtils.isEmpty(path) ? "" : path.substring(1)));
                // Checking resolution first avoids calling startActivity for a class the app does
                // not declare.
                List<ResolveInfo> resolveInfos = AppDistSPManager.getDefaultCxt().getPackageManager().queryIntentActivities(intent, 0);
                if(resolveInfos!=null&&resolveInfos.size()>0){
                    AppDistSPManager.getDefaultCxt().startActivity(intent);
                }else{
                    ToastUtil.showCenterToast(R.string.schemeruoter_nourl);
                }
            }
        }
    }

    /**
     * 提供path的缩略名称化，不暴露包路径
     * @param simpleName
     * @return
     */
    private static String getClassFullName(String simpleName){
        // Names that match no case leave the result empty.
        String fullName = "";
        switch (simpleName){
            case "organFramework":
                // The middle package segment comes from the distribution type. For example, type
                // "x" gives com.jaldevo.contact.x.orgstructure.OrgMainActivity.
                fullName = "com.jaldevo.contact."+ CommonUtils.getDistType(AppDistSPManager.getDefaultCxt())+".orgstructure.OrgMainActivity";
                break;
            case "organManager":
                fullName = "com.jaldevo.contact."+CommonUtils.getDistType(AppDistSPManager.getDefaultCxt())+".main.OrgManageListActivity";
                break;
            case "assoCompany":
                fullName = "com.jaldevo.contact."+CommonUtils.getDistType(AppDistSPManager.getDefaultCxt())+".main.RelatedBusinessActivity";
                break;
            case "CaremaController":
                fullName = "com.jaldevo.lib.base.framework.water.TakeCameraActivity";
                break;
            case "TabViewController":
                String packageName = AppDistSPManager.getDefaultCxt().getPackageName();
                // The host package picks the main screen. The first listed name is tested with
                // startsWith and the rest with contains; matches share one main class for the gov
                // group and another for the company group.
                if (packageName.startsWith("com.jaldevo.zqt.gov.baseapp") || packageName.contains("com.jaldevo.zqt.gov.huanke") || packageName.contains("com.jaldevo.zqt.gov.parkapp") || packageName.contains("com.jaldevo.zqt.gov.xswghapp") || packageName.contains("com.jaldevo.zqt.gov.jbnew") || packageName.contains("com.jaldevo.zqt.gov.stoneapp")) {
                    fullName = "com.jaldevo.zqt.gov.baseapp.ui.main.UserMainActivity";
                } else if (packageName.startsWith("com.jaldevo.zqtcompany") || packageName.contains("com.jaldevo.zqtparkcompany") || packageName.contains("com.jaldevo.zqt.company.jbnew") || packageName.contains("com.jaldevo.zhihuitaocicompany")) {
                    fullName = "com.jaldevo.zqtcompany.ui.main.UserMainActivity";
                } else {
                    // Other apps use their own package plus ".ui.main.UserMainActivity", so
                    // package "a.b" gives "a.b.ui.main.UserMainActivity".
                    fullName = packageName + ".ui.main.UserMainActivity";
                }
                break;
        }
        return fullName;
    }
}
