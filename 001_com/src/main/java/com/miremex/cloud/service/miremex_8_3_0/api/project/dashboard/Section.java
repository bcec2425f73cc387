package com.miremex.cloud.service.miremex_8_3_0.api.project.dashboard;

/**
 * A dashboard section header: the widgets after it, up to the next one, belong to it.
 */
public class Section extends Widget {
}
