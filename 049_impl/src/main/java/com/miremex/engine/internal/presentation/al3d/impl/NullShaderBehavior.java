/*
 * A ShaderFactory with no shaders: every getter returns null, refreshShaders does nothing and
 * isSupported reports false, so callers can check isSupported before asking for a shader.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import org.j3d.aviatrix3d.Shader;

class NullShaderBehavior extends ShaderFactory {
    NullShaderBehavior(Scene3DPresenter pr) {
        super(pr);
    }

    @Override
    Shader getLightOnlyShader() {
        return null;
    }

    @Override
    Shader getPlainShader() {
        return null;
    }

    @Override
    Shader getTexturedShader() {
        return null;
    }

    @Override
    Shader getTexturedLitShader() {
        return null;
    }

    @Override
    Shader getFullShader() {
        return null;
    }

    @Override
    void refreshShaders() {
    }

    @Override
    public boolean isSupported() {
        return false;
    }
}
