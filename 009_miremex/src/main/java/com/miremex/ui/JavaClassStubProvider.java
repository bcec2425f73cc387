package com.miremex.ui;

import com.miremex.objectmodel.elements.OMJavaClass;

import java.util.ArrayList;

public class JavaClassStubProvider implements StubProvider<OMJavaClass> {
    @Override
    public CodeWriter<OMJavaClass> createGenerator() {
        return new FilteredStubWriter<>(this::generateStub);
    }

    private final JavaClassGenerator writer = new JavaClassGenerator();

    /**
     * One JavaClassGenerator serves every call; the code places it collects are discarded.
     */
    public String generateStub(final OMJavaClass omjc) {
        return writer.generateClass(omjc, new ArrayList<>(), null);
    }
}
