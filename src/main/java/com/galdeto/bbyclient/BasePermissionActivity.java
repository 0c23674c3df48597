/*
 * Runs the runtime-permission flow for camera plus storage and for storage alone, reporting back
 * to subclasses through IUserPermission or CheckPermissionCallBack. A check method first asks
 * PermissionUtils whether the permissions are held. If they are not, it either requests them or,
 * when the system says a rationale is due, shows an AlertDialog whose buttons drive a
 * ShowPermissionRequest. The request code links each request to its branch in
 * onRequestPermissionsResult, which picks a message from the permissions still missing and shows
 * the dialog again. ShowPermissionRequest then requests again, opens the settings page, or toasts
 * what the user still has to enable.
 */
package com.galdeto.bbyclient;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.galdeto.bbyclient.view.AlertDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class BasePermissionActivity extends FragmentActivity {
    protected final int OP_SYSTEM_ALERT_WINDOW = 24;

    /**
     * 请求CAMERA权限码
     */
    private static final int REQUEST_SHOWCAMERA = 0;
    /**
     * 请求写设置
     */
    private static final int REQUEST_SETTINGS = 2;
    /**
     * 请求存储权限
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 4;
    /**
     * 带回调的存储权限请求
     */
    private static final int REQUEST_EXTERNAL_STORAGE_FOR_UPDATE = 5;
    /**
     * Set in onCreate and used by the toasts in ShowPermissionRequest.cancel, so cancel must not
     * run before onCreate.
     */
    private Context mContext;

    /**
     * 写设置权限
     */
    private static final String PERMISSION_SETTINGS[] = {"android.permission.WRITE_SETTINGS"};


    /**
     * 相机及存储权限
     */
    private static final String PERMISSION_SHOWCAMERA[] = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Single-permission arrays used to work out which half of PERMISSION_SHOWCAMERA is still
     * missing.
     */
    private static final String PERMISSION_ONE_CAMERA[] = {"android.permission.CAMERA"};
    private static final String PERMISSION_ONE_STORAGE[] = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Holds both the write and read storage permissions; every storage check and request in this
     * class uses this pair.
     */
    private static final String PERMISSION_READ_EXTERNAL_STORAGE_[] = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Holds the most recently built rationale dialog; each showRationaleDialog call replaces it.
     */
    protected AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /**
     * Set by subclasses; when it is null a grant is not reported to anyone.
     */
    private IUserPermission mIUserPermission;
    private IPhonePermission mIPhonePermission;

    protected void setIUserPermission(IUserPermission iUserPermission) {
        mIUserPermission = iUserPermission;
    }

    protected void setIPhonePermission(IPhonePermission mIPhonePermission) {
        this.mIPhonePermission = mIPhonePermission;
    }


    /**
     * 检查并申请权限
     */
    protected void showCameraWithCheck() {
        // All-or-nothing: userAgreed fires only when both camera and write-storage are held.
        // Otherwise the rationale dialog (proceed button plus a cancel button) or the system
        // prompt follows, and the answer arrives in onRequestPermissionsResult under
        // REQUEST_SHOWCAMERA.
        if (PermissionUtils.hasSelfPermissions(this, PERMISSION_SHOWCAMERA)) {
            if (mIUserPermission != null) {
                mIUserPermission.userAgreed();
            }
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(this, PERMISSION_SHOWCAMERA)) {
                showRationaleDialog(R.string.camera_permission, new ShowPermissionRequest(this, REQUEST_SHOWCAMERA));
            } else {
                ActivityCompat.requestPermissions(this, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
            }
        }
    }


    /**
     * 监测存储权限
     */
    protected void showExternalStorageWithCheck() {

        if (PermissionUtils.hasSelfPermissions(this, PERMISSION_READ_EXTERNAL_STORAGE_)) {
            if (mIUserPermission != null) {
                mIUserPermission.userAgreed();
            }
        } else {
            // This dialog uses toOpen true, so its button opens the app settings page instead of
            // requesting again, and it has no cancel button.
            if (PermissionUtils.shouldShowRequestPermissionRationale(this, PERMISSION_READ_EXTERNAL_STORAGE_)) {
                showRationaleDialog(R.string.storage_permission, true, new ShowPermissionRequest(this, REQUEST_EXTERNAL_STORAGE));
            } else {
                ActivityCompat.requestPermissions(this, PERMISSION_READ_EXTERNAL_STORAGE_, REQUEST_EXTERNAL_STORAGE);
            }
        }
    }

    private CheckPermissionCallBack checkPermissionCallBack;

    /**
     * Reports through the given callback instead of IUserPermission and never shows a dialog. The
     * callback is stored and invoked without a null check, here and in the
     * REQUEST_EXTERNAL_STORAGE_FOR_UPDATE branch, so it must not be null. A later call replaces
     * the earlier callback.
     */
    public void showExternalStorageWithCheck(CheckPermissionCallBack callBack) {
        checkPermissionCallBack = callBack;
        if (PermissionUtils.hasSelfPermissions(this, PERMISSION_READ_EXTERNAL_STORAGE_)) {
            checkPermissionCallBack.onGetPermission();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_READ_EXTERNAL_STORAGE_, REQUEST_EXTERNAL_STORAGE_FOR_UPDATE);
        }
    }


    /**
     * 监测权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int StringId;
        switch (requestCode) {
            case REQUEST_SHOWCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (mIUserPermission != null)
                        mIUserPermission.userAgreed();
                } else {
                    // While a rationale is still due, the dialog's button requests again. When it
                    // is not, after the user chose not to be asked again, the else branch points
                    // to settings instead.
                    if (PermissionUtils.shouldShowRequestPermissionRationale(this, PERMISSION_SHOWCAMERA)) {
                        // Starts with the generic camera text. If camera is held but storage is
                        // not, it switches to the storage-only text; if storage is held but camera
                        // is not, it switches to the camera-only text. With both missing, the
                        // generic text stays.
                        StringId = R.string.camera_permission;
                        if (PermissionUtils.hasSelfPermissions(this, PERMISSION_ONE_CAMERA)) {
                            if (!PermissionUtils.hasSelfPermissions(this, PERMISSION_ONE_STORAGE)) {
                                StringId = R.string.storage_one_permission;
                            }
                        } else {
                            if (PermissionUtils.hasSelfPermissions(this, PERMISSION_ONE_STORAGE)) {
                                StringId = R.string.camera_one_permission;
                            }
                        }
                        showRationaleDialog(StringId, new ShowPermissionRequest(this, REQUEST_SHOWCAMERA));
                    } else {
                        // Same choice among the open-in-settings texts; the dialog has toOpen
                        // true, so its button leads to the app details settings page.
                        StringId = R.string.open_camera_permission;
                        if (PermissionUtils.hasSelfPermissions(this, PERMISSION_ONE_CAMERA)) {
                            if (!PermissionUtils.hasSelfPermissions(this, PERMISSION_ONE_STORAGE)) {
                                StringId = R.string.open_storage_one_permission;
                            }
                        } else {
                            if (PermissionUtils.hasSelfPermissions(this, PERMISSION_ONE_STORAGE)) {
                                StringId = R.string.open_camera_one_permission;
                            }
                        }
                        showRationaleDialog(StringId, true, new ShowPermissionRequest(this, REQUEST_SHOWCAMERA));
                    }
                }
                break;
            case REQUEST_SETTINGS:
                // Only logs; nothing is shown to the user for this code.
                if (!PermissionUtils.verifyPermissions(grantResults)
                        && !PermissionUtils.shouldShowRequestPermissionRationale(this, PERMISSION_SETTINGS)) {
                    Log.i("权限申请", "设置:onPhoneNeverAskAgain");
                }
                break;
            case REQUEST_EXTERNAL_STORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (mIUserPermission != null)
                        mIUserPermission.userAgreed();
                } else {
                    // After a storage denial the dialog always has toOpen true; only its message
                    // depends on whether the system still offers a rationale.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(this, PERMISSION_READ_EXTERNAL_STORAGE_)) {
                        showRationaleDialog(R.string.open_storage_permission, true, new ShowPermissionRequest(this, REQUEST_EXTERNAL_STORAGE));
                    } else {
                        showRationaleDialog(R.string.storage_permission, true, new ShowPermissionRequest(this, REQUEST_EXTERNAL_STORAGE));
                    }
                }
                break;
            case REQUEST_EXTERNAL_STORAGE_FOR_UPDATE:
                // The callback stored by the last showExternalStorageWithCheck(callBack) call
                // receives the result.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    checkPermissionCallBack.onGetPermission();
                } else {
                    checkPermissionCallBack.onRefusePermission();
                }
                break;
        }
    }

    /**
     * Two-argument form: the positive button calls proceed and a cancel button is shown.
     */
    protected void showRationaleDialog(@StringRes int messageResId, IPermissionRequest request) {
        showRationaleDialog(messageResId, false, true, request);
    }

    protected void phonePprivileges(@StringRes int messageResId, IPermissionRequest request) {
    }

    /**
     * Three-argument form: no cancel button, and the dialog is made non-cancelable.
     */
    protected void showRationaleDialog(@StringRes int messageResId, boolean toOpen, IPermissionRequest request) {
        showRationaleDialog(messageResId, toOpen, false, request);
    }

    /**
     * toOpen selects both the button label and the IPermissionRequest method the button calls:
     * toOpen() when true, proceed() otherwise.
     */
    protected void showRationaleDialog(@StringRes int messageResId, boolean toOpen, boolean isShowCancel, IPermissionRequest request) {
        String string = "去允许";
        if (toOpen)
            string = "去打开";
        final String sureStr = string;
        final boolean mToOpen = toOpen;
        final IPermissionRequest fRequest = request;
        alertDialog = new AlertDialog(this);
        alertDialog.builder();
        // Concatenating with "" turns the CharSequence from getText into a String.
        alertDialog.setMsg("" + getText(messageResId));
        alertDialog.setPositiveButton(sureStr, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mToOpen) {
                    fRequest.toOpen();
                } else {
                    fRequest.proceed();
                }
            }
        });
        // With a cancel button the dialog keeps its default cancelability; without one,
        // setCancelable(false) is applied instead.
        if (isShowCancel) {
            alertDialog.setNegativeButton("拒绝", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fRequest.cancel();
                }
            });
        } else {
            alertDialog.setCancelable(false);
        }
        alertDialog.show();

    }

    /**
     * Carries the request code from a rationale dialog to the matching action. proceed and cancel
     * reach the activity through a weak reference and do nothing once it has been collected.
     */
    private final class ShowPermissionRequest implements IPermissionRequest {
        private final WeakReference<BasePermissionActivity> weakTarget;
        private int REQUEST_CODE;

        private ShowPermissionRequest(BasePermissionActivity target, int requestCode) {
            this.weakTarget = new WeakReference<>(target);
            this.REQUEST_CODE = requestCode;
        }

        @Override
        public int getRequestCode() {
            return this.REQUEST_CODE;
        }

        /**
         * 设置回调
         */
        @Override
        public void toOpen() {
            Intent intent;
            // Camera and storage codes share the app details settings page. REQUEST_SETTINGS opens
            // the write-settings screen for this package and expects a result under the same code.
            switch (this.REQUEST_CODE) {
                //相机
                case REQUEST_SHOWCAMERA:
                case REQUEST_EXTERNAL_STORAGE:
                    //存储
                    intent = getAppDetailSettingIntent(BasePermissionActivity.this);
                    startActivity(intent);
                    break;
                case REQUEST_SETTINGS:
                    intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, REQUEST_SETTINGS);
                    break;
                default:
                    break;
            }
        }

        /**
         * 正常状态的回调
         */
        @Override
        public void proceed() {
            BasePermissionActivity target = this.weakTarget.get();
            if (target != null) {
                // Issues the same permission request again, so the answer reaches
                // onRequestPermissionsResult under the original code.
                switch (REQUEST_CODE) {
                    case REQUEST_SHOWCAMERA:
                        //相机
                        ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
                        break;
                    case REQUEST_EXTERNAL_STORAGE:
                        //存储
                        ActivityCompat.requestPermissions(target, PERMISSION_READ_EXTERNAL_STORAGE_, REQUEST_EXTERNAL_STORAGE);
                    default:
                        break;
                }
            }
        }

        @Override
        public void cancel() {
            BasePermissionActivity target = this.weakTarget.get();
            if (target != null) {
                // Cancel calls no listener; it only shows a toast, and only when mIUserPermission
                // is set. For the camera code, a toast appears only when exactly one of camera and
                // storage is held, naming the missing one; with both missing, nothing is shown.
                switch (REQUEST_CODE) {
                    case REQUEST_SHOWCAMERA:
                        //相机
                        if (target.mIUserPermission != null) {
                            if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONE_CAMERA)) {
                                if (!PermissionUtils.hasSelfPermissions(target, PERMISSION_ONE_STORAGE)) {
                                    IMNotificationUtils.getInstance().showToast(mContext, "需在手机设置中打开宝宝云的存储空间权限");
                                }
                            } else {
                                if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONE_STORAGE)) {
                                    IMNotificationUtils.getInstance().showToast(mContext, "需在手机设置中打开宝宝云的相机权限");
                                }
                            }
                        }
                        break;
                    case REQUEST_EXTERNAL_STORAGE:
                        //存储
                        if (target.mIUserPermission != null) {
                            IMNotificationUtils.getInstance().showToast(mContext, "需在手机设置中打开宝宝云的存储空间权限");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds an intent for this app's page in system settings, with FLAG_ACTIVITY_NEW_TASK set in
     * both branches.
     */
    private Intent getAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the APPLICATION_DETAILS_SETTINGS action with a package: URI is used; older
        // versions open the settings app's InstalledAppDetails class with the package name as an
        // extra.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        return localIntent;
    }

    /**
     * Result interface for showExternalStorageWithCheck(callBack); one of its two methods is
     * called per completed check.
     */
    public interface CheckPermissionCallBack {
        void onGetPermission();

        void onRefusePermission();
    }

    /**
     * @param context 上下文
     */
    protected boolean checkOp(Context context, int op) {
        // Below API 19 it returns true without asking. From 19 it calls AppOpsManager.checkOp(int,
        // int, String) by reflection with the calling UID and this package, and returns true only
        // for MODE_ALLOWED.
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int property = (Integer) method.invoke(manager, op,
                        Binder.getCallingUid(), context.getPackageName());
                if (AppOpsManager.MODE_ALLOWED == property) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                // If the reflective call throws, the trace is printed and control reaches the
                // final return true.
                e.printStackTrace();
            }
        } else {
            return true;
        }
        return true;
    }
}
