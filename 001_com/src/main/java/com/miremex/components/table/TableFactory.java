/*
 * Builds the editor for a custom distribution's histogram table, showing the model's list of
 * TableFunctionValue points as rows of neighbouring point pairs, each row one bin with from, to
 * and value columns. The converters clone the points, so edits act on copies until the table is
 * turned back into a model list. Neighbouring rows share one boundary object, so editing one row's
 * "to" also moves the next row's "from". In discrete mode, "to" is shown as one less than its
 * stored argument.
 */
package com.miremex.components.table;

import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.ui.CoreMessages;
import com.miremex.ui.ButtonTexts;
import com.miremex.util.MutablePair;

import java.util.ArrayList;
import java.util.List;

public class TableFactory {

    private TableFactory() {

    }


    public static TableToolbarDecorator<MutablePair<TableFunctionValue,TableFunctionValue>,TableFunctionValue> createHistogramTableToolbarDecorator(CustomDistribution distribution){



        // The "from" column reads and writes the first point's argument. In discrete mode it is
        // shown truncated to an integer and parsed with Integer.valueOf, so text with a fraction
        // fails to parse; the validator accepts every value.
        final TableColumnDescriptor<MutablePair<TableFunctionValue,TableFunctionValue>,Double> xColumnDescriptorLeft = TableColumnDescriptor.create();
        xColumnDescriptorLeft.setName(ButtonTexts.fromColumnName)
                .setShowDefaultValue(true)
                .setValueGetter(tableInput -> tableInput.getFirst().getArgument())
                .setValueToStringConverter(value->{
                    if (distribution.getType()== CustomDistributionTypeEnum.DISCRETE){
                        return String.valueOf(value.intValue());
                    }
                    return String.valueOf(value);
                })
                .setEditable(true)
                .setCellEditorType(CellEditorTypeEnum.TEXT)
                .setStringToValueConverter(valueString->{
                    if (distribution.getType()== CustomDistributionTypeEnum.DISCRETE){
                        return Integer.valueOf(valueString).doubleValue();
                    }
                    return Double.valueOf(valueString);
                })
                .setEditAction((tableInput, value) -> tableInput.getFirst().setArgument(value))
                .setValidator((tableInput, value) -> null);


        final TableColumnDescriptor<MutablePair<TableFunctionValue,TableFunctionValue>,Double> xColumnDescriptorRight = TableColumnDescriptor.create();
        xColumnDescriptorRight.setName(ButtonTexts.toColumnName)
                .setValueGetter(tableInput -> tableInput.getSecond().getArgument())
                .setValueToStringConverter(value->{
                    if (distribution.getType()== CustomDistributionTypeEnum.DISCRETE){
                        // Discrete bins store an exclusive upper bound, e.g. a stored pair 3 to 5
                        // shows "from 3" and "to 4".
                        return String.valueOf(value.intValue() -1);
                    }
                    return String.valueOf(value);
                })
                .setEditable(true)
                .setCellEditorType(CellEditorTypeEnum.TEXT)
                .setStringToValueConverter(valueString->{
                    if (distribution.getType()== CustomDistributionTypeEnum.DISCRETE){
                        return Integer.valueOf(valueString).doubleValue();
                    }
                    return Double.valueOf(valueString);
                })
                .setEditAction((tableInput, value) -> {
                    if (distribution.getType()== CustomDistributionTypeEnum.DISCRETE) {
                        // This is the reverse of the display shift: typing 4 in discrete mode
                        // stores 5, and continuous values are stored unchanged.
                        tableInput.getSecond().setArgument(value + 1);
                    } else {
                        tableInput.getSecond().setArgument(value);
                    }
                    
                })
                .setValidator((tableInput, value) -> null);

        final TableColumnDescriptor<MutablePair<TableFunctionValue,TableFunctionValue>,Double> yColumnDescriptor = TableColumnDescriptor.create();
        yColumnDescriptor.setName(ButtonTexts.valueColumnName)
                .setValueGetter(tableInput -> tableInput.getFirst().getValue())
                .setValueToStringConverter(String::valueOf)
                .setEditable(true)
                .setCellEditorType(CellEditorTypeEnum.TEXT)
                .setStringToValueConverter(Double::valueOf)
                .setEditAction((tableInput, value) -> tableInput.getFirst().setValue(value))
                .setValidator((tableInput, value) -> (value<0)?CoreMessages.negativeValueMessage:null
                );


        final TableToolbarDecorator<MutablePair<TableFunctionValue,TableFunctionValue>,TableFunctionValue> tableDecorator = TableToolbarDecorator.create();

        // Creates the row to insert at the given index, keeping neighbouring rows joined by shared
        // boundary objects.
        tableDecorator.setElementCreator(index->{
            List<MutablePair<TableFunctionValue, TableFunctionValue>> table =  tableDecorator.getTableInput(true);
            boolean discrete = distribution.getType()== CustomDistributionTypeEnum.DISCRETE;
            if (index==0){
                // An empty table starts with one bin from 0 to 1 (discrete) or from 0 to 0
                // (continuous).
                if (table.size()==0){
                    return new MutablePair<>(
                            new TableFunctionValue(0,0),
                            new TableFunctionValue(discrete?1:0,0)
                    );
                }else{
                    // Inserting at the top creates a bin that ends at the current first point and
                    // starts one lower in discrete mode, e.g. 3 becomes 2 to 3; in continuous mode
                    // it starts at the same argument.
                    TableFunctionValue firstEl =table.get(0).getFirst();
                    return new MutablePair<>(
                            new TableFunctionValue(discrete?firstEl.getArgument()-1:firstEl.getArgument(),0),
                            firstEl
                    );
                }
            }
            if (index==table.size()){

                // Appending reuses the last row's end point as the new start and ends one unit
                // higher, e.g. 5 to 6.
                TableFunctionValue v =table.get(index-1).getSecond();
                return new MutablePair<>(
                        v,
                        new TableFunctionValue(v.getArgument()+1,0)
                );
            }


            // Inserting between rows makes a new zero-width boundary at the argument of the row
            // that follows, puts it in as the previous row's end, and leaves the new row running
            // from it to the following row's start.
            TableFunctionValue firstEl =table.get(index).getFirst();
            TableFunctionValue newSecond = new TableFunctionValue(firstEl.getArgument(),0);
            table.get(index-1).setSecond(newSecond);
            return new MutablePair<>(
                    newSecond,
                    firstEl
            );
        });

        tableDecorator.setModelToTableInputConverter(modelInput->{
            // The model points are cloned first, so table edits do not change the model directly.
            List<TableFunctionValue> modelCloneInput = new ArrayList<>();
            for (TableFunctionValue elem : modelInput){
                modelCloneInput.add(elem.clone());
            }

            List<MutablePair<TableFunctionValue, TableFunctionValue>> tableInput = new ArrayList<>();
            // N points become N-1 rows, with pair i sharing its second clone with pair i+1, e.g.
            // points a,b,c give (a,b),(b,c); an empty or one-point model gives no rows.
            for (int i=0; i<modelInput.size()-1;i++ ){
                tableInput.add(new MutablePair<>(modelCloneInput.get(i),modelCloneInput.get(i+1)));
            }
            return tableInput;
        });

        tableDecorator.setTableToModelInputConverter(tableInput->{
            List<TableFunctionValue> modelInput = new ArrayList<>();
            for(MutablePair<TableFunctionValue,TableFunctionValue> elem : tableInput){
                // Converting back takes the start of each row and, further down, adds the last
                // row's end, so two rows again give three points.
                modelInput.add(elem.getFirst().clone());
            }
            // Without this check an empty table would fail on index -1; here it simply returns an
            // empty list.
            if (tableInput.size()>0) {
                modelInput.add(tableInput.get(tableInput.size() - 1).getSecond().clone());
            }
            return modelInput;
        });
        tableDecorator.addColumnDescriptor(xColumnDescriptorLeft);
        tableDecorator.addColumnDescriptor(xColumnDescriptorRight);
        tableDecorator.addColumnDescriptor(yColumnDescriptor);

        return tableDecorator;

    }

}
