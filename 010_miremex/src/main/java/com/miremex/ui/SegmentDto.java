package com.miremex.ui;

/**
 * A segment of a markup element as the 3D preview's data objects list it
 * ({@link com.miremex.preview3d.dto.base.ISegmentableDto}).
 */
public class SegmentDto {
}
