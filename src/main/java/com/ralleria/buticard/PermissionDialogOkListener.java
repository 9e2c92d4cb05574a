/*
 * Click handler for the rationale dialog's OK button; it calls the bridge's requestPermissions
 * with the permissions the dialog holds, so the system request follows the explanation.
 */
package com.ralleria.buticard;

import android.content.DialogInterface;

class PermissionDialogOkListener implements DialogInterface.OnClickListener {
    final PermissionRationaleDialog rationaleDialog;

    PermissionDialogOkListener(PermissionRationaleDialog rationaleDialog) {
        this.rationaleDialog = rationaleDialog;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        rationaleDialog.bridge.requestPermissions(rationaleDialog.permissions);
    }
}
