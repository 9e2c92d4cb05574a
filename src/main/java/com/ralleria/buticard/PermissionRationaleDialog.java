/*
 * Runnable that PlatformBridge.setSessionListener posts to the UI thread. It shows an explanation
 * dialog built from the bridge's context and the GameConfig.texts entries info_permis and
 * text_permis, and its OK button asks for the stored permissions.
 */
package com.ralleria.buticard;

import android.app.AlertDialog;

import app.dialog.GameConfig;

class PermissionRationaleDialog implements Runnable {
    final PlatformBridge bridge;
    final String[] permissions;

    PermissionRationaleDialog(PlatformBridge bridge, String[] permissions) {
        this.bridge = bridge;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(bridge.context);
        builder.setTitle(GameConfig.texts.get("info_permis")).
                setMessage(GameConfig.texts.get("text_permis")).
                setPositiveButton("OK", new PermissionDialogOkListener(this)).show();
    }
}
