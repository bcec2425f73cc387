package com.miremex.objectmodel.support.cloud;

import com.miremex.cloud.service.miremex_8_3_0.api.project.data.ModelDataType;

import org.eclipse.core.runtime.IStatus;

/**
 * A parameter made ready to be a cloud input: whether it can be one, its cloud type, units and
 * value.
 */
public class PreprocessedCloudInput {
    public final IStatus status;
    public final ModelDataType type;
    public final String units;
    public final String cloudValue;

    public PreprocessedCloudInput(IStatus status, ModelDataType type, String units, String cloudValue) {
        this.status = status;
        this.type = type;
        this.units = units;
        this.cloudValue = cloudValue;
    }
}
