/*
 * Asks the user for runtime permissions through the AndroidX activity-result API and answers a
 * RequestPermissionCallback. perform checks the permissions first. When any is missing, it adds a
 * fragment without a view, which launches the request in onCreate, removes itself on the result
 * and reports granted or denied. The static helpers check granted state and whether package
 * installs may be requested.
 */
package com.galnoza.framework.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galnoza.framework.common.ContextProvider;

import java.util.Map;

/**
 * 运行时权限申请
 */
public class PermissionManager {

    private final String[] permissions;

    private PermissionManager(String... permissions) {
        this.permissions = permissions;
    }

    public static PermissionManager requestSDCardPermission() {
        return new PermissionManager(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Answers at once when all are granted; otherwise a headless fragment asks and answers on the
     * main thread, then removes itself.
     */
    public void perform(FragmentActivity activity, RequestPermissionCallback callback) {
        if (isPermissionsGranted(activity, permissions)) {
            callback.onGranted();
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    /**
     * Stops at the first missing permission; when no permissions are given, it returns true.
     */
    public static boolean isPermissionsGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasInstallPackagePermission() {
        // Before API 26 this is true; from API 26 on, the application's PackageManager decides.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || ContextProvider.get().getPackageManager().canRequestPackageInstalls();
    }

    public static class PermissionFragment extends Fragment {

        private String[] permissions;
        private RequestPermissionCallback callback;

        /**
         * The launcher is registered in a field initializer because registration must happen
         * before the fragment is created; the request is launched later, in onCreate.
         */
        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Recreated by the system without its caller: nobody waits for an answer.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                launcher.launch(permissions);
            }
        }

        private void onResult(Map<String, Boolean> result) {
            // The removal is committed before the callback runs, so the fragment goes away
            // whichever answer follows.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // An empty result, as when the request is cancelled, counts as denied, and so does a
            // single false.
            boolean granted = !result.isEmpty() && !result.containsValue(false);
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }
}
