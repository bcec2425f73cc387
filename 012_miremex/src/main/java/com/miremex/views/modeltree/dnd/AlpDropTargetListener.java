package com.miremex.views.modeltree.dnd;

import com.miremex.actions.file.OpenModelAction;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drops of model files (.alp) from outside the editor on the model tree: the models are opened.
 */
public class AlpDropTargetListener {

    /** @return whether the dragged data are files */
    public boolean validate(TransferData transferType) {
        return transferType != null && FileTransfer.getInstance().isSupportedType(transferType);
    }

    /** Opens the dropped model files; @return whether there was one */
    public boolean handleFileDrop(TransferData transferType) {
        Object data = validate(transferType) ? FileTransfer.getInstance().nativeToJava(transferType) : null;
        if (!(data instanceof String[])) {
            return false;
        }
        Set<String> models = Arrays.stream((String[]) data).filter(f -> f.toLowerCase().endsWith(".alp")) //$NON-NLS-1$
                .collect(Collectors.toCollection(LinkedHashSet::new));
        if (models.isEmpty()) {
            return false;
        }
        OpenModelAction.openProjects(models, false, true, true);
        return true;
    }
}
