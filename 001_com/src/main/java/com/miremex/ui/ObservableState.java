/*
 * Holds observable values for a names list, an element type, a data source, an enabled flag and a
 * timestamp; names starts as an empty list and enabled as false.
 */
package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;

public class ObservableState implements ConfigurableElement {

	public final ValueHolder<List< String >> names = new ValueHolder< >(new ArrayList<String>());
	public final ValueHolder< ElementType > model = new ValueHolder< >();
	public final ValueHolder< DataSourceInfo > dataSource = new ValueHolder< >();

	public final ValueHolder<Boolean> enabled = new ValueHolder<Boolean>(false);
	public final ValueHolder<Long> timestamp = new ValueHolder<Long>();
}
