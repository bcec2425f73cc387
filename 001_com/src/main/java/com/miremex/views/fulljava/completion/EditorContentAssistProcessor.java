/*
 * Builds completion proposals for the Java editor. It runs JDT code completion on the model
 * element's compilation unit at the caret offset and collects the results in an
 * EditorCompletionRequestor, which filters and ranks them. The model element is cast to JavaClass,
 * so it must be one.
 */
package com.miremex.views.fulljava.completion;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.fulljava.AbstractContentAssistProcessor;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class EditorContentAssistProcessor extends AbstractContentAssistProcessor {

    private final AbstractModelElement model;

    /**
     * Constructor for java editor content assist processor.
     */
    public EditorContentAssistProcessor(AbstractModelElement model) {
        super();
        this.model = model;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset) {
        JavaResource resource = model.getJavaResource();
        ICompilationUnit unit = resource.getCompilationUnit();
        // A new requestor is made on each call, because proposals pile up in the requestor's own
        // rank map.
        EditorCompletionRequestor requestor = new EditorCompletionRequestor(resource.getCompilationUnit(),
                (JavaClass) model);

        try {
            // JDT calls accept on the requestor for each proposal. getProposals is read only after
            // this returns.
            unit.codeComplete(documentOffset, requestor);

            List<ICompletionProposal> proposals = requestor.getProposals();
            return proposals.toArray(new ICompletionProposal[proposals.size()]);
        } catch (JavaModelException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
                    "Code completion in Java editor: error in completion procedure", e);
        }

        // When a JavaModelException occurs, the error is logged and null is returned instead of an
        // array.
        return null;
    }

}
