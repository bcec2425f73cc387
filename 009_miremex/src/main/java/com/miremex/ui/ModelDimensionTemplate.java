package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;

import java.util.stream.Stream;

import static com.miremex.ui.CodegenHelpers.compose;
import static com.miremex.ui.CodegenHelpers.containerDescriptor;

/**
 * Template to create the container class for the model's dimensions and their items
 *
 */
public class ModelDimensionTemplate implements StubProvider<OMModel>
{
    @Override
    public CodeWriter<OMModel> createGenerator()
    {
        // Generates a single container class for the model. Each dimension and item inside it is
        // written through the shared codeWriter rather than by this template.
        return compose(
            containerDescriptor(OMModel.class)
                .setInnerElementsGetter(ModelDimensionTemplate::streamDimensionsAndItems));
    }

    /**
     * Streams every dimension of the model, each followed by its items when it is an enumeration
     * that doesn't reference a super dimension
     */
    private static Stream<? extends OMAbstractModelElement> streamDimensionsAndItems(OMModel model)
    {
        return model.getDimensions()
            .stream()
            .flatMap(dimension ->
            {
                // A dimension always comes before its own items. Items are added only for an
                // enumeration dimension with no super dimension reference. Any other dimension
                // contributes just itself.
                return Stream.concat(
                    Stream.of(dimension),
                    (dimension.getType() == DimensionTypeEnum.enumeration
                        && dimension.getSuperDimensionReference() == null
                            ? dimension.getItems().stream()
                            : Stream.empty()));
            });
    }
}
