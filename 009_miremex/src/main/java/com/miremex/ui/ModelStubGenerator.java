/*
 * Turns a model into completion stub files, one file per top-level element. Java classes are
 * written directly by JavaClassGenerator, which also reports their code places. Every other
 * element's text comes from the shared StubCache and is scanned for each CodeSection's marked
 * region, which is recorded as a code place. The cache capacity is raised after a run that
 * generated many stubs, and the two invalidate methods only clear entries in that cache.
 */
package com.miremex.ui;

import com.miremex.codegen.markup.CodePlaceFactory;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.completionstub.CompletionStubFile;
import com.miremex.completionstub.CompletionStubGenerator;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.OMBasicWorkPreferences;
import com.miremex.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ModelStubGenerator implements CompletionStubGenerator {
    public static final boolean TRACE_ENABLED = false;

    private static final int GROWTH_FACTOR = 3;

    private final StubCache stubCache = new StubCache();

    /**
     * Collects active object classes, experiments, Java classes, options lists, the database when
     * present, and the model itself, all cast to the common element type.
     */
    private static final Stream<OMAbstractModelElement> elementsOf(OMModel m) {
        return Stream.of(
                m.getActiveObjectClasses(),
                m.getAllExperiments(),
                m.getJavaClasses(),
                m.getOptionsLists(),
                (m.getDatabase() != null) ? Collections.singletonList(m.getDatabase()) : Collections.<OMAbstractModelElement>emptyList(),
                Collections.singleton(m)
        )
        .flatMap(Collection::stream)
        .map(OMAbstractModelElement.class::cast);
    }

    private final JavaClassGenerator classWriter = new JavaClassGenerator();

    @Override
    public List<CompletionStubFile> generateFiles(OMModel model) {
        // The set drops duplicate elements, and its iteration order, and therefore the file order,
        // is not fixed.
        final Set<OMAbstractModelElement> elementSet = elementsOf(model).collect(Collectors.toSet());
        final List<CompletionStubFile> files = new ArrayList<>(elementSet.size());

        // Generate the stubs
        long t = 0;
        final int generatedBefore = this.stubCache.getGeneratedCount();
        for (final OMAbstractModelElement e : elementSet) {
            final String text;
            // Java class stubs bypass stubCache and the newline check, so they are rebuilt on
            // every call.
            if (e instanceof OMJavaClass) {
                final List<ICodePlace> cps = new ArrayList<>();
                final String content = classWriter.generateClass((OMJavaClass) e, cps, null);
                files.add(new GeneratedCodeFile(e, stubFilePath(e), content, cps));
                continue;
            } else {
                text = stubCache.generate(e);
            }
            final String text8;
            // Under MireMex 8 newlines are normalized; a change in length means the stub used
            // other line separators, and the error log reports the character difference.
            if (OMBasicWorkPreferences.isMireMex8()) {
                text8 = CodegenHelpers.normalizeNewlines(text);
                if (text8.length() != text.length()) {
                    Logger.error("Completion Stub generation produced wrong line separators for %s. Fixed target document has %s more characters.", e, text8.length() - text.length());
                }
            } else {
                text8 = text;
            }
            // Code places are computed on the text actually stored, so their offsets match the
            // file content.
            final List<ICodePlace> codePlaces = codePlacesOf(e, text8).collect(Collectors.toList());

            if (!codePlaces.isEmpty()) {
                files.add(new GeneratedCodeFile(e, stubFilePath(e), text8, codePlaces));
            } else {
                files.add(new GeneratedCodeFile(e, stubFilePath(e), text8));
            }
        }
        // The limit is three times the rise in stubCache's generated count during this call.
        final int newCacheLimit = GROWTH_FACTOR * (stubCache.getGeneratedCount() - generatedBefore);
        if (stubCache.getCacheCapacity() < newCacheLimit) {
            // grow limit by half, round up to the next thousand:
            final int gl = (int) Math.min(Math.ceil(1.5 * newCacheLimit / 1000) * 1000, Integer.MAX_VALUE);
            Logger.info("Code completion stub generator: Growing cache limit: %s -> %s", stubCache.getCacheCapacity(), gl);
            this.stubCache.setCacheCapacity(gl);
        }
        return files;
    }

    public static Stream<ICodePlace> codePlacesOf(OMAbstractModelElement ae, String text) {
        return Stream.of(CodeSection.values())
            .map(cs -> codePlaceOf(text, cs, ae))
            .filter(Objects::nonNull);
    }

    /**
     * The opening and closing markers are the same keyword, so the first occurrence opens the
     * region and the next one closes it. A third occurrence is logged, but the first pair is still
     * used. A missing marker gives null, which codePlacesOf filters out.
     */
    private static ICodePlace codePlaceOf(String text, CodeSection r, OMAbstractModelElement ae) {
        final String openingMarker = r.getKeyword();
        final String closingMarker = openingMarker;
        final int openingMarkerPosition = text.indexOf(openingMarker);
        if (openingMarkerPosition < 0) {
            return null;
        }
        final int closingMarkerPosition = text.indexOf(closingMarker, openingMarkerPosition + 1);
        if (closingMarkerPosition < 0) {
            Logger.error("Couldn't find replacing-injection end marker of %s when generating %s", r, ae);
            return null;
        } else {
            if (text.indexOf(closingMarker, closingMarkerPosition + 1) >= 0) {
                Logger.error("Found extra replacing-injection marker of %s when generating %s", r, ae);
            }
        }

        // Start is the last character of the opening keyword, and end stops LINE_BREAK before the
        // closing one. For example, a keyword of length 8 at 10 and a closing one at 40, with a
        // one-character LINE_BREAK, give start 17 and length 22.
        final int start = openingMarkerPosition + openingMarker.length() - 1;
        final int end = closingMarkerPosition - CodegenHelpers.LINE_BREAK.length();
        return CodePlaceFactory.newCodePlace(ae, r.getLabel(), start, end - start);
    }

    /**
     * Maps package a.b and class C to a/b/C.java.
     */
    private static String stubFilePath(final OMAbstractModelElement e) {
        final String packageName = CodeGenUtils.packageNameOf(e);
        final String className = CodeGenUtils.classNameOf(e);
        return String.format("%s/%s.java", packageName.replace('.', '/'), className);
    }

    @Override
    public void invalidateElementCache(OMAbstractModelElement element) {
        stubCache.invalidateElement(element);
    }

    @Override
    public void invalidateWholeCache() {
        stubCache.clearCache();
    }

}
