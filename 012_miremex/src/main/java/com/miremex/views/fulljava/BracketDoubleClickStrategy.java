/*
 * Handles double-clicks in a text viewer by selecting either the text between a matching pair of
 * brackets or quotes at the caret, or the Java identifier under the caret. doubleClicked stores
 * the viewer and caret offset in fields. selectMatchedRange then runs matchBrackets, which fills
 * matchStart and matchEnd through findClosingBracket or findOpeningBracket. When that fails,
 * selectWordAtCaret fills the same fields through findWordBounds. Both bounds are exclusive, so
 * the selection starts one past matchStart unless the two are equal.
 */
package com.miremex.views.fulljava;

import com.miremex.application.MireMexUIPlugin;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * A strategy to select pairs of brackets, i.e. (), [], {}.
 * 
 */
class BracketDoubleClickStrategy implements ITextDoubleClickStrategy {

	/**
	 * Viewer and caret offset of the current double-click; doubleClicked sets them before any
	 * helper reads them.
	 */
	protected ITextViewer viewer;
	protected int offset;
	/**
	 * Exclusive bounds of the last match, -1 when none; the matched text lies strictly between
	 * them.
	 */
	protected int matchStart;
	protected int matchEnd;

	/**
	 * Openers sit at even indices and each closer at the following odd index. The double quote is
	 * both, so a quote before the caret counts as an opener and one at the caret as a closer.
	 */
	protected static char[] bracketPairs = {'{', '}', '(', ')', '[', ']', '\"', '\"'};

	public BracketDoubleClickStrategy() {
	}

	public void doubleClicked(ITextViewer viewer) {
		// Only the start of the current selection is used as the caret position; its length is
		// ignored.
		offset = viewer.getSelectedRange().x;

		if(offset < 0)
			return;

		this.viewer = viewer;

		// Word selection is the fallback whenever no bracket pair matches at the caret.
		if(!selectMatchedRange()){
			selectWordAtCaret();
		}
	}

	protected boolean matchBrackets() {
        // Both indices start past the table, so a side with no bracket compares as larger;
        // nextBracketIdx ends up holding the opener's index and prevBracketIdx the closer's.
        int nextBracketIdx = bracketPairs.length;
        int prevBracketIdx = bracketPairs.length;
        matchStart = -1;
        matchEnd = -1;
        
        try {
        	IDocument document = viewer.getDocument();
            // An offset outside the document makes getChar throw BadLocationException, which is
            // logged and yields false.
            char prevChar = document.getChar(offset - 1);
            char nextChar = document.getChar(offset);
            
            for (int idx = 0; idx < bracketPairs.length; idx += 2) {
                if (prevChar == bracketPairs[idx]) {
                    matchStart = offset - 1;
                    nextBracketIdx = idx;
                }
            }

            for (int idx = 1; idx < bracketPairs.length; idx += 2) {
                if (nextChar == bracketPairs[idx]) {
                    matchEnd = offset;
                    prevBracketIdx = idx;
                }
            }
            
            // The forward search is chosen when an opener precedes the caret and either no closer
            // follows or the closer's pair comes later in the table. Example: with the caret
            // inside "()" the opener index is 2 and the closer index 3, so the ')' at the caret is
            // matched. If the forward search fails, the backward one is not tried.
            if (matchStart > -1 && nextBracketIdx < prevBracketIdx) {
                matchEnd = findClosingBracket(matchStart, prevChar,
                        bracketPairs[nextBracketIdx + 1], document);
                if (matchEnd > -1) {
                    return true;
                } else {
                    matchStart = -1;
                    return false;
                }
            }

            // Otherwise a closer at the caret is matched backwards against its opener, found at
            // the preceding table index.
            if (matchEnd > -1) {
                matchStart = findOpeningBracket(matchEnd, bracketPairs[prevBracketIdx - 1],
                        nextChar, document);
                if (matchStart > -1)
                    return true;
                else
                    matchEnd = -1;
            }
        }
        catch (BadLocationException e) {
            com.miremex.util.ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
        return false;
    }
	
	
	/**
	 * Scans left and right from the caret while characters are Java identifier parts. matchStart
	 * becomes the first non-identifier index to the left (-1 at document start) and matchEnd the
	 * first to the right (the length at document end). Example: in "foo bar" with caret 5, the
	 * bounds are 3 and 7, so "bar" is selected.
	 */
	protected boolean findWordBounds() {
        IDocument document = viewer.getDocument();
        try {
            int idx = offset;
            while (idx >= 0) {
                if (!Character.isJavaIdentifierPart(document.getChar(idx)))
                    break;
                --idx;
            }
            matchStart = idx;
            idx = offset;
            int length = document.getLength();
            while (idx < length) {
                if (!Character.isJavaIdentifierPart(document.getChar(idx)))
                    break;
                ++idx;
            }
            matchEnd = idx;
            return true;
        }
        catch (BadLocationException e) {
            com.miremex.util.ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
        return false;
    }
	
    /**
     * Counts nesting depth from 1 and returns the index of the closer that brings it to 0, or -1
     * if the document ends first. An opener equal to the closer never raises the depth, so a quote
     * matches the next quote. Example: "(a(b)c)" searched from 0 returns 6.
     */
    protected int findClosingBracket(int start, char bracket, char counterBracket,
            IDocument document) throws BadLocationException {
        int stack = 1;
        int idx = start + 1;
        int length = document.getLength();
        while (idx < length && stack > 0) {
            char c = document.getChar(idx);
            if (c == bracket && c != counterBracket) {
                ++stack;
            }
            else if (c == counterBracket) {
                --stack;
            }
            ++idx;
        }
        if (stack == 0)
            return idx - 1;
        return -1;
    }

    /**
     * Mirrors findClosingBracket while scanning leftwards: bracket is the opener and
     * counterBracket the closer. It returns the index of the opener that brings the depth to 0, or
     * -1 at document start.
     */
    protected int findOpeningBracket(int end, char bracket, char counterBracket,
            IDocument document) throws BadLocationException {
        int stack = 1;
        int idx = end - 1;
        while (idx >= 0 && stack > 0) {
            char c = document.getChar(idx);
            if (c == counterBracket && c != bracket) {
                ++stack;
            }
            else if (c == bracket) {
                --stack;
            }
            --idx;
        }
        if (stack == 0)
            return idx + 1;
        return -1;
    }
	
    protected boolean selectMatchedRange() {
		if(matchBrackets()) {
			// Because the bounds are exclusive, only the contents between the brackets are
			// selected.
			if (matchStart == matchEnd)
				viewer.setSelectedRange(matchStart, 0);
			else
				viewer.setSelectedRange(matchStart +1, matchEnd - matchStart -1);
			return true;
		} else {
			return false;
		} 
	}
    
	protected void selectWordAtCaret() {
		if(findWordBounds()) {
			// When the caret is on a non-identifier character, both bounds equal the offset and
			// only the caret is placed; otherwise the word between the bounds is selected.
			if (matchStart == matchEnd)
				viewer.setSelectedRange(matchStart, 0);
			else
				viewer.setSelectedRange(matchStart + 1, matchEnd - matchStart -1);
		}
		
	}

}
