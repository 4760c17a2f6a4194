// Stand-in for the skl permission library (com.skl.permissionlib), which no registry serves: the
// answers PermissionUtil reports for a permission request.
package com.skl.permissionlib;

public interface PermissionsInterface {
    /** Every asked permission is granted. */
    void allAgree();

    /** This permission was granted while others were not. */
    void agree(String permission);

    /** This permission was denied and the system will not ask again. */
    void refusAndNotPrompt(String permission);

    /** Called once after the per-permission answers when anything was denied. */
    void refuse();

    /** This permission was denied (it may be asked again). */
    void refuse(String permission);
}
