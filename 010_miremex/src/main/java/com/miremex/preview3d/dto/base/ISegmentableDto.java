package com.miremex.preview3d.dto.base;

import com.miremex.ui.iid;

import java.util.List;

/**
 * Implemented by DTOs that expose their segments as a list of iid values.
 */
public interface ISegmentableDto {
	public List<iid> getSegments();
}
