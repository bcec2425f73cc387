/*
 * Each attach call makes a FormData and sets it on the control at once, so every later chained
 * call changes data the control already holds; the parent needs a FormLayout, which applyLayout
 * sets. Sides left unset keep FormData's defaults.
 */
package com.miremex.components.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Form layout in chained calls: {@code FormDatas.attach(label).toLeft(10).atTopTo(text, 5)}.
 * "to" sides attach to the parent's edges (margin inwards), "at...To" sides to another control
 * (the left or top side after it, the right or bottom side before it), "from" sides to a
 * percentage of the parent.
 */
public class FormDatas {

    private final FormData data = new FormData();

    private FormDatas(Control control) {
        // Set at creation, so a chain needs no final apply step.
        control.setLayoutData(data);
    }

    public static void applyLayout(Composite composite) {
        composite.setLayout(new FormLayout());
    }

    public static FormDatas attach(Control control) {
        return new FormDatas(control);
    }

    public FormDatas toLeft() {
        return toLeft(0);
    }

    public FormDatas toLeft(int margin) {
        data.left = new FormAttachment(0, margin);
        return this;
    }

    public FormDatas toTop() {
        return toTop(0);
    }

    public FormDatas toTop(int margin) {
        data.top = new FormAttachment(0, margin);
        return this;
    }

    public FormDatas toRight() {
        return toRight(0);
    }

    public FormDatas toRight(int margin) {
        // The margin is negated so a positive value moves the side inwards: toRight(10) ends 10 px
        // short of the parent's right edge.
        data.right = new FormAttachment(100, -margin);
        return this;
    }

    public FormDatas toBottom() {
        return toBottom(0);
    }

    public FormDatas toBottom(int margin) {
        data.bottom = new FormAttachment(100, -margin);
        return this;
    }

    public FormDatas atLeftTo(Control control) {
        return atLeftTo(control, 0);
    }

    public FormDatas atLeftTo(Control control, int offset) {
        // SWT.DEFAULT lets FormAttachment use the control's adjacent side, so this left side sits
        // at the other control's right side plus the offset.
        return atLeftTo(control, offset, SWT.DEFAULT);
    }

    public FormDatas atLeftTo(Control control, int offset, int alignment) {
        data.left = new FormAttachment(control, offset, alignment);
        return this;
    }

    public FormDatas atTopTo(Control control, int offset) {
        return atTopTo(control, offset, SWT.DEFAULT);
    }

    public FormDatas atTopTo(Control control, int offset, int alignment) {
        data.top = new FormAttachment(control, offset, alignment);
        return this;
    }

    public FormDatas atRightTo(Control control) {
        return atRightTo(control, 0);
    }

    public FormDatas atRightTo(Control control, int offset) {
        return atRightTo(control, offset, SWT.DEFAULT);
    }

    public FormDatas atRightTo(Control control, int offset, int alignment) {
        // Negated like the parent margins: atRightTo(button, 5) ends this control 5 px before the
        // button.
        data.right = new FormAttachment(control, -offset, alignment);
        return this;
    }

    public FormDatas atBottomTo(Control control, int offset, int alignment) {
        data.bottom = new FormAttachment(control, -offset, alignment);
        return this;
    }

    public FormDatas fromLeft(int percent, int offset) {
        data.left = new FormAttachment(percent, offset);
        return this;
    }

    public FormDatas fromTop(int percent, int offset) {
        data.top = new FormAttachment(percent, offset);
        return this;
    }

    public FormDatas fromRight(int percent, int offset) {
        // The percentage counts from the right: fromRight(30, 0) places the right side at 70% of
        // the parent's width.
        data.right = new FormAttachment(100 - percent, -offset);
        return this;
    }

    public FormDatas withWidth(int width) {
        // A width in pixels for the control.
        data.width = width;
        return this;
    }

    public FormDatas withHeight(int height) {
        data.height = height;
        return this;
    }
}
