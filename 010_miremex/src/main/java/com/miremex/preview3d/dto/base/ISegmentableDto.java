package com.miremex.preview3d.dto.base;

import com.miremex.ui.SegmentDto;

import java.util.List;

/**
 * Implemented by DTOs that expose their segments as a list of SegmentDto values.
 */
public interface ISegmentableDto {
	public List<SegmentDto> getSegments();
}
