/*
 * Writes a control as a protected field typed by CodeGenUtils.controlName, so a replicated control
 * gets a ReplicatedShape type.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.controls.OMControl;

import static com.miremex.ui.CodeGenUtils.protectedAccessGetter;

public class ControlTemplate implements StubProvider<OMControl>
{
    @Override
    public CodeWriter<OMControl> createGenerator()
    {
        return new FieldTemplate<OMControl>(CodeGenUtils::controlName, protectedAccessGetter)
            .useDescription();
    }
}
