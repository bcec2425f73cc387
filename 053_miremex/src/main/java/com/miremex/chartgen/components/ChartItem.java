/*
 * Groups a display name, its metrics and the charts offered for them.
 */
package com.miremex.chartgen.components;

import java.util.List;

@SuppressWarnings("exports")
public record ChartItem( String name,
                    List<ChartMetric> metrics,
                    List<Chart> types
                    ) {}
