/*
 * Writes a shape as a protected field typed by CodeGenUtils.shapeName, so a replicated shape's
 * type is wrapped in ReplicatedShape.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;

import static com.miremex.ui.CodeGenUtils.protectedAccessGetter;

public class ShapeTemplate implements StubProvider<OMAbstractShape>
{
    @Override
    public CodeWriter<OMAbstractShape> createGenerator()
    {
        return new FieldTemplate<OMAbstractShape>(CodeGenUtils::shapeName, protectedAccessGetter)
            .useDescription();
    }
}
