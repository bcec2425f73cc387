package com.miremex.ui;

import static com.miremex.ui.CodegenHelpers.NEWLINE;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.LRUCache;
import com.miremex.util.Logger;

/**
 * Stub generation cache service
 */
public class StubCache {

	/**
	 * Serves stubs from the cache by element id and generates them on a miss. It passes itself as
	 * the nested writer, so child elements are cached too and end up inside their parent's stub
	 * text.
	 */
	private class ElementStubWriter implements CodeWriter<OMAbstractModelElement> {

		@Override
		public void write(OMAbstractModelElement element, StringBuilder sb, CodeWriter<OMAbstractModelElement> elementCodeWriter) {
			String stub = cache.get(element.getId());
			if (stub == null) {
				CodeWriter gen = StubGenerators.generatorFor(element.getClass());
				if (gen != null) {
					try {
						StringBuilder ssb = new StringBuilder();
						gen.write(element, ssb, this);
						stub = ssb.toString();
					} catch (Exception e) {
						// A failed generation is replaced by a one-line comment stub, cached like
						// any other. Only if that fails as well is an empty stub stored.
						Logger.log(e, "Couldn't generate-for-completion %s", element);
						try {
							stub = generateErrorStub(element, e);
						} catch (Exception e2) {
							Logger.log(e2, "Couldn't generate-for-completion-if-failed %s", element);
							stub = "";
						}
					}
					// Counts generation attempts, failed ones included. Cache hits and elements
					// without a generator are not counted.
					++generatedCount;
				} else {
					// Elements with no generator are cached as empty, so the lookup is not
					// repeated until invalidation.
					stub = ""; //$NON-NLS-1$
				}
				cache.put(element.getId(), stub);
			}
			sb.append(stub);
		}
	}

	/**
	 * Keyed by element id. Capacity starts at 10000 and can be changed through setCacheCapacity.
	 */
	private final LRUCache<Long, String> cache = new LRUCache<Long, String>(10000);
	private int generatedCount = 0;
	private final ElementStubWriter elementWriter = new ElementStubWriter();

	String generateErrorStub(OMAbstractModelElement el, Exception e) {
		// Newlines in the exception text become spaces, so the whole message stays inside one //
		// comment.
		return String.format("// Couldn't generate %s: %s%s", el, StringUtilities.NL_PATTERN.matcher(String.valueOf(e)).replaceAll(" "), NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public int getGeneratedCount() {
		return generatedCount;
	}

	public int getCacheSize() {
		return cache.size();
	}

	public int getCacheCapacity() {
		return cache.getMaxEntries();
	}

	public void setCacheCapacity(int maxCapacity) {
		cache.setMaxEntries(maxCapacity);
	}

	/**
	 * Removes element and its parent hierarchy from the cache.
	 *
	 * @param el an element to remove from the cache
	 */
	public void invalidateElement(OMAbstractModelElement el) {
		OMAbstractModelElement e = el;
		// Walks up through the parents, because each parent's cached stub contains its children's
		// text.
		do {
			if (e instanceof OMModel) {	// there shouldn't be a parent
				cache.remove(e.getId());
				return;
			}
			cache.remove(e.getId());
			e = e.getParent();
		} while (e != null);
		// Reached only when the chain ends without an OMModel; the removals already made stay in
		// effect.
		Logger.error("Null parent found at chain: %s", el); //$NON-NLS-1$
	}

	/**
	 * Clears entire cache
	 */
	public void clearCache() {
		cache.clear();
	}

	/**
	 * Generates a completion stub for the specified element.
	 *
	 * @param element model element to generate stub for
	 * @return generated text
	 */
	public String generate(OMAbstractModelElement element) {
		StringBuilder sb = new StringBuilder();
		elementWriter.write(element, sb, elementWriter);
		return sb.toString();
	}

}
