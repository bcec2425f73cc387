package com.miremex.codegen.markup;

import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.ISourceManager;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.views.fulljava.JavaEditorInput;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * The Java file of a model element in one generation mode (the model's own file is its hyper
 * arrays class, see AbstractModelWorkSupport), with the code places in it and the Java editor's
 * input that shows it.
 */
public class JavaResource extends AbstractJavaResource {

    private final SourceMarkers markers = new SourceMarkers();

    private JavaEditorInput editorInput;

    public JavaResource(OMAbstractModelElement primaryElement, String customSourceFileName, GenerationMode generationMode) {
        super(primaryElement, customSourceFileName, generationMode);
    }

    /** The provider of the documents of Java files, which the Java editors share. */
    public static IDocumentProvider getDocumentProvider() {
        return JavaUI.getDocumentProvider();
    }

    /**
     * @return the file in the source folder of the mode's project, null while the model has no
     *         project of that mode
     */
    public IFile getFile() {
        Model model = (Model) primaryElement.getModel();
        ISourceManager sourceManager = generationMode == GenerationMode.MODE_BUILD ? model.getSourceManagerForBuild() : model.getSourceManager();
        if (sourceManager == null) {
            return null;
        }
        String className = customSourceFileName != null ? customSourceFileName.substring(0, customSourceFileName.length() - ".java".length()) : primaryElement.getName();
        return sourceManager.getSourceFile(className);
    }

    /** The compilation unit of the file, null while the file isn't known. */
    public ICompilationUnit getCompilationUnit() {
        IFile file = getFile();
        return file == null ? null : JavaCore.createCompilationUnitFrom(file);
    }

    /**
     * @return where the code of the element's property is in the file, null if it isn't there
     */
    public Position getPosition(OMAbstractModelElement element, String propertyName) {
        ICodePlace place = markers.find(element, propertyName);
        return place == null ? null : new Position(place.getOffset(), place.getLength());
    }

    public SourceMarkers getMarkers() {
        return markers;
    }

    public JavaEditorInput getEditorInput() {
        return editorInput;
    }

    public void setEditorInput(JavaEditorInput editorInput) {
        this.editorInput = editorInput;
    }

    /** The document of the file as the Java editor shows it, null while no editor input is set. */
    public IDocument getMasterDocument() {
        return editorInput == null ? null : getDocumentProvider().getDocument(editorInput);
    }

    /** Writes the document the Java editor changed into the file. */
    public void save() throws CoreException {
        IDocument document = getMasterDocument();
        if (document != null) {
            getDocumentProvider().saveDocument(null, editorInput, document, true);
        }
    }

    @Override
    public void dispose() {
        editorInput = null;
    }
}
