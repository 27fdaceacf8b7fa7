package com.gun0912.tedpermission;

import android.content.Context;

import com.gun0912.tedpermission.provider.TedPermissionProvider;

/**
 * Stand-in for the TedPermission 2.x entry point, which the served 3.3.0 library no longer has:
 * its builder over the served PermissionBuilder, which checks the permissions, asks for the
 * missing ones through TedPermissionActivity and reports granted or denied to the listener.
 */
public class TedPermission {
    public static Builder with(Context context) {
        // The builder reads its context from the library's provider, which the given one stands for.
        TedPermissionProvider.context = context.getApplicationContext();
        return new Builder();
    }

    public static class Builder extends PermissionBuilder<Builder> {
        public void check() {
            checkPermissions();
        }
    }
}
