/*
 * Signs out of the cloud through ALCloudManager. An Exception thrown by the sign-out is logged
 * against the UI plugin and is not shown to the user.
 */
package com.miremex.actions.cloud;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSimpleAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionStrings;
import com.miremex.util.ErrorHandlingUtils;

public class SignOutALCloudAction extends AbstractSimpleAction {

    public SignOutALCloudAction() {
        setId(getClass().getName());
        setText(ActionStrings.signOutCloudText);
        setToolTipText(ActionStrings.signOutCloudTooltip);
        setImageDescriptor(im.findImage("RunConfiguration", ImageManager.ImageType.OBJECT, false));
    }

    @Override
    public void run() {
        try {
            ALCloudManager.INSTANCE.signOut();
        } catch (Exception e) {
            // Logging here keeps an Exception from reaching the action framework.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }
}
