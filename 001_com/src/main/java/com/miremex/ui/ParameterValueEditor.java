/*
 * Lets the user pick one parameter of an active object class from a read-only combo and edit its
 * values either as a from/to/step range or as a free expression plus a value count.
 * refreshParameters fills the combo and a parallel parameters list in the same order, so a combo
 * index is also an index into that list, and gives each parameter a ParamValueSet holding both a
 * range and an expression value. Text fields write back into the selected parameter's value set
 * when they lose focus. showParameterValues reads that set back into the fields when the parameter
 * changes, and the radio listeners reload the fields when the mode changes. Callers read the
 * result through getSelectedParameter, getSelectedValue and getCount.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.FreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamValue;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class implements a user interface for selecting parameters and defining
 * parameter values for them.
 */
public class ParameterValueEditor extends Composite
{
  /**
   * Editing state per parameter; refreshParameters rebuilds it empty whenever the object class
   * changes, so edits do not survive a class switch.
   */
  private Map<Parameter, ParamValueSet> paramValues = new HashMap<Parameter, ParamValueSet>( );
  /**
   * Kept in the same order as the combo items: parameters.get(i) is the parameter shown at combo
   * index i.
   */
  private List<Parameter> parameters = new ArrayList<Parameter>( );
  private ActiveObjectClass objectClass;
  OptimizationPage controller;

  // === Layout controls ===
  private Combo parameterCombo;
  private Button rangeButton;
  private Label fromLabel;
  private Text fromText;
  private Label toLabel;
  private Text toText;
  private Label stepLabel;
  private Text stepText;
  private Button expressionButton;
  private Label expressionLabel;
  private Text expressionText ;
  private Label countLabel;
  private Text countText;
  private Text noteText;


  /**
   * Controls are built at once, but the combo stays empty until setObjectClass supplies a class.
   */
  public ParameterValueEditor( Composite parent, int style, OptimizationPage controller )
  {
    super( parent, style );
    this.controller = controller;
    buildLayout( );
  }


  /**
   * Assembles all controls. Should be called in the class constructor.
   */
  private void buildLayout( )
  {
    // One column, so the combo row, range row, expression row, note and count row stack vertically
    // in creation order.
    this.setLayout( new GridLayout( 1, false ) );

    buildParameterCombo( );
    buildRangeControls( );
    buildExpressionControls( );
    buildCountControls( );
  }


  /**
   * Creates control that allows for parameter selection.
   */
  private void buildParameterCombo( )
  {
    GridData gridData = new GridData( GridData.FILL, GridData.BEGINNING, false, false );
    GridLayout gridLayout = new GridLayout( 2, false );
    gridLayout.horizontalSpacing = 10;
    Composite container = new Composite( this, SWT.NONE );
    container.setLayoutData( gridData );
    container.setLayout( gridLayout );

    Label label = new Label( container, SWT.NONE );
    label.setText( UiStrings.icl );

    gridData = new GridData( GridData.BEGINNING, GridData.CENTER, false, false );
    gridData.widthHint = 250;
    parameterCombo = new Combo( container, SWT.READ_ONLY );
    parameterCombo.setLayoutData( gridData );
    // Switching parameter reloads the fields from that parameter's stored values while the current
    // radio choice is kept, so the mode does not change with the parameter.
    parameterCombo.addSelectionListener( new SelectionAdapter( )
    {
      public void widgetSelected( SelectionEvent e )
      {
        if( parameterCombo.getSelectionIndex( ) != -1 )
        {
          showParameterValues( parameters.get( parameterCombo.getSelectionIndex( ) ) );
        }
      }
    } );
  }


  /**
   * Creates a group of controls that allow for defining the range of values
   * using "from" and "to" scheme.
   */
  private void buildRangeControls( )
  {
    GridData gd_rangeComposite = new GridData( GridData.FILL, GridData.BEGINNING, false, false );
    GridLayout gl_rangeComposite = new GridLayout( 6, false );
    gl_rangeComposite.horizontalSpacing = 10;
    Composite rangeComposite = new Composite( this, SWT.NONE );
    rangeComposite.setLayoutData( gd_rangeComposite );
    rangeComposite.setLayout( gl_rangeComposite );

    GridData gd_rangeButton = new GridData( );
    gd_rangeButton.horizontalSpan = 6;
    // The two radio buttons sit in different composites, so SWT does not group them; setRangeMode
    // sets both selections explicitly to keep them exclusive.
    rangeButton = new Button( rangeComposite, SWT.RADIO );
    rangeButton.setText( UiStrings.ikg );
    rangeButton.setLayoutData( gd_rangeButton );
    rangeButton.addSelectionListener( new SelectionAdapter( )
    {
      public void widgetSelected( SelectionEvent e )
      {
        // In this listener e.widget is the range button, so this switches to range mode.
        setRangeMode( e.widget == rangeButton );

        if( e.widget == rangeButton )
        {
          int sel = parameterCombo.getSelectionIndex( );
          Parameter param = parameters.get( sel );
          ParamValueSet valueSet = paramValues.get( param );

          // Reloads the selected parameter's stored range into the three fields.
          fromText.setText( valueSet.rangeValue.getFrom( ).getCode( ) );
          toText.setText( valueSet.rangeValue.getTo( ).getCode( ) );
          stepText.setText( valueSet.rangeValue.getStep( ).getCode( ) );
        }
      }
    } );
    // Range mode is the initial mode; showParameterValues reads this selection to decide which
    // form to display.
    rangeButton.setSelection( true );

    fromLabel = new Label( rangeComposite, SWT.NONE );
    fromLabel.setText( UiStrings.he );

    GridData gd_from = new GridData( GridData.FILL, GridData.CENTER, true, false );
    fromText = new Text( rangeComposite, SWT.BORDER | SWT.SINGLE );
    fromText.setLayoutData( gd_from );
    // Values are stored only when the field loses focus, and they go to whichever parameter the
    // combo selects at that moment; the text is kept as code without parsing or validation.
    fromText.addFocusListener( new FocusListener( ) {
      public void focusLost( FocusEvent e )
      {
        int sel = parameterCombo.getSelectionIndex( );
        Parameter param = parameters.get( sel );
        paramValues.get( param ).rangeValue.setFrom( new CodeValue( fromText.getText( ) ) );
      }

      public void focusGained( FocusEvent e )
      {
      }
    } );

    GridData gd_toLab = new GridData( );
    gd_toLab.horizontalIndent = 10;
    toLabel = new Label( rangeComposite, SWT.NONE );
    toLabel.setText( UiStrings.em );
    toLabel.setLayoutData( gd_toLab );

    GridData gd_to = new GridData( GridData.FILL, GridData.CENTER, true, false );
    toText = new Text( rangeComposite, SWT.BORDER | SWT.SINGLE );
    toText.setLayoutData( gd_to );
    // Same write-back on focus loss as the from field, into the range's upper bound.
    toText.addFocusListener( new FocusListener( ) {
      public void focusLost( FocusEvent e )
      {
        int sel = parameterCombo.getSelectionIndex( );
        Parameter param = parameters.get( sel );
        paramValues.get( param ).rangeValue.setTo( new CodeValue( toText.getText( ) ) );
      }

      public void focusGained( FocusEvent e )
      {
      }
    } );

    GridData gd_stepLab = new GridData( );
    gd_stepLab.horizontalIndent = 10;
    stepLabel = new Label( rangeComposite, SWT.NONE );
    stepLabel.setText( UiStrings.edc );
    stepLabel.setLayoutData( gd_stepLab );

    GridData gd_step = new GridData( GridData.FILL, GridData.CENTER, true, false );
    stepText = new Text( rangeComposite, SWT.BORDER | SWT.SINGLE );
    stepText.setLayoutData( gd_step );
    // Same write-back on focus loss, into the range's step.
    stepText.addFocusListener( new FocusListener( ) {
      public void focusLost( FocusEvent e )
      {
        int sel = parameterCombo.getSelectionIndex( );
        Parameter param = parameters.get( sel );
        paramValues.get( param ).rangeValue.setStep( new CodeValue( stepText.getText( ) ) );
      }

      public void focusGained( FocusEvent e )
      {
      }
    } );
  }


  /**
   * Creates a group of controls that allow for defining an arbitrary
   * expression to specify values.
   */
  private void buildExpressionControls( )
  {
    GridData gd_expressionComposite = new GridData( GridData.FILL, GridData.BEGINNING, false, false );
    GridLayout gl_expressionComposite = new GridLayout( 2, false );
    gl_expressionComposite.horizontalSpacing = 10;
    Composite expressionComposite = new Composite( this, SWT.NONE );
    expressionComposite.setLayoutData( gd_expressionComposite );
    expressionComposite.setLayout( gl_expressionComposite );

    GridData gd_expressionButton = new GridData( );
    gd_expressionButton.horizontalSpan = 2;
    expressionButton = new Button( expressionComposite, SWT.RADIO );
    expressionButton.setText( UiStrings.ba );
    expressionButton.setLayoutData( gd_expressionButton );
    expressionButton.addSelectionListener( new SelectionAdapter( )
    {
      public void widgetSelected( SelectionEvent e )
      {
        // Here e.widget is the expression button, so the comparison is false and the editor
        // switches to expression mode.
        setRangeMode( e.widget == rangeButton );

        if( e.widget == expressionButton )
        {
          int sel = parameterCombo.getSelectionIndex( );
          Parameter param = parameters.get( sel );
          ParamValueSet value = paramValues.get( param );
          expressionText.setText( value.freeformValue.getExpression( ).getCode( ) );
        }
      }
    } );

    expressionLabel = new Label( expressionComposite, SWT.NONE );
    expressionLabel.setText( UiStrings.ld );

    GridData gd_expression = new GridData( GridData.FILL, GridData.CENTER, true, false );
    expressionText = new Text( expressionComposite, SWT.BORDER | SWT.SINGLE );
    expressionText.setLayoutData( gd_expression );
    // Stores the expression into the selected parameter's freeform value when focus leaves the
    // field, as the range fields do.
    expressionText.addFocusListener( new FocusListener( ) {
      public void focusLost( FocusEvent e )
      {
        int sel = parameterCombo.getSelectionIndex( );
        Parameter param = parameters.get( sel );
        paramValues.get( param ).freeformValue.setExpression( new CodeValue( expressionText.getText( ) ) );
      }

      public void focusGained( FocusEvent e )
      {
      }
    } );

    // The note is parented to this editor rather than to expressionComposite, so it forms its own
    // row between the expression and count rows.
    buildNoteText( );
  }


  /**
   * Creates controls that allow specifying the number of values. They are
   * enabled only in expression mode.
   */
  private void buildCountControls( )
  {
    GridData countCompositeGridData = new GridData( GridData.FILL, GridData.BEGINNING, false, false );
    GridLayout countCompositeGridLayout = new GridLayout( 2, false );
    countCompositeGridLayout.horizontalSpacing = 10;
    Composite countComposite = new Composite( this, SWT.NONE );
    countComposite.setLayoutData( countCompositeGridData );
    countComposite.setLayout( countCompositeGridLayout );

    countLabel = new Label( countComposite, SWT.NONE );
    countLabel.setText( UiStrings.cdn );

    GridData gd_count = new GridData( );
    gd_count.widthHint = 100;
    countText = new Text( countComposite, SWT.BORDER | SWT.SINGLE );
    countText.setLayoutData( gd_count );
    // Default count; getCount parses this text directly.
    countText.setText( "10" );
    // Keeps the field integer-only: the text is remembered on focus gain and restored on focus
    // loss if Integer.parseInt rejects it, e.g. 12 edited to 12a reverts to 12.
    countText.addFocusListener( new FocusListener( ) {
      String previousText = "";

      public void focusLost( FocusEvent e )
      {
        try
        {
          Integer.parseInt( countText.getText( ) );
        }
        catch( NumberFormatException ex )
        {
          countText.setText( previousText );
        }
      }

      public void focusGained( FocusEvent e )
      {
        previousText = countText.getText( );
      }
    } );

  }


  /**
   * Determines whether the given control should be enabled or greyed out
   * depending on the specified mode. Enables/disables the input of the "from",
   * "to", "step" values in case of range mode, and expression-related inputs
   * everywhere else.
   * @param rangeMode Range mode is being selected, otherwise, expression mode
   *                  is assumed.
   */
  private void setRangeMode( boolean rangeMode )
  {
    // Both radios are set by hand because they are not in one SWT radio group.
    this.rangeButton.setSelection( rangeMode );
    this.expressionButton.setSelection( !rangeMode );

    fromLabel.setEnabled( rangeMode );
    fromText.setEnabled( rangeMode );
    toLabel.setEnabled( rangeMode );
    toText.setEnabled( rangeMode );
    stepLabel.setEnabled( rangeMode );
    stepText.setEnabled( rangeMode );

    noteText.setEnabled( !rangeMode );
    expressionLabel.setEnabled( !rangeMode );
    expressionText.setEnabled( !rangeMode );
    countLabel.setEnabled( !rangeMode );
    countText.setEnabled( !rangeMode );
  }


  public void setObjectClass( ActiveObjectClass objectClass )
  {
    // Rebuilds only when the class differs by equals, so setting the same class again keeps the
    // per-parameter edits; the first call always rebuilds since objectClass starts null.
    if( this.objectClass == null || !this.objectClass.equals( objectClass ) )
    {
      this.objectClass = objectClass;
      refreshParameters( );
    }
  }


  private void refreshParameters( )
  {
    // All three collections are cleared together so the combo, the list and the map stay in step.
    paramValues.clear( );
    parameterCombo.removeAll( );
    parameters.clear( );

    for( Parameter param : ParameterGridUtils.getNonExcludedParameters( objectClass ) )
    {
      // A parameter equal to one already seen keeps the existing set, so both combo entries share
      // one value set.
      if( paramValues.get( param ) == null )
      {
        ParamValueSet vRange = new ParamValueSet( param );
        paramValues.put( param, vRange );
      }

      String label = Parameter.getParameterEditorLabel( param );
      // Parameters without an editor label are listed by their name.
      if( label.equals( "" ) )
      {
        label = param.getName( );
      }

      parameterCombo.add( label );
      parameters.add( param );
    }

    // Selects the first parameter and fills the fields from it.
    parameterCombo.select( 0 );
    showParameterValues( parameters.get( 0 ) );
  }


  private void showParameterValues( Parameter param )
  {
    ParamValueSet values = paramValues.get( param );

    // The mode shown follows the current radio state; the value set holds both forms at once.
    if( rangeButton.getSelection( ) )
    {
      setRangeMode( true );
      String from = values.rangeValue.getFrom( ).getCode( );
      String to = values.rangeValue.getTo( ).getCode( );
      String step = values.rangeValue.getStep( ).getCode( );

      fromText.setText( from );
      toText.setText( to );
      stepText.setText( step );
    }
    else
    {
      setRangeMode( false );
      expressionText.setText( values.freeformValue.getExpression( ).getCode( ) );
    }
  }


  /**
   * Parses the text as it stands, relying on the focus listener having reverted non-integer input.
   */
  public Integer getCount( )
  {
    return Integer.parseInt( countText.getText( ) );
  }


  /**
   * Returns null when the combo has no selection.
   */
  public Parameter getSelectedParameter( )
  {
    int sel = parameterCombo.getSelectionIndex( );
    if( sel != -1 )
    {
      return parameters.get( sel );
    }
    return null;
  }


  /**
   * Returns the live value object of the selected mode, not a copy; the range value can be
   * returned as a FreeformParamValue because its type is assignable to it.
   */
  public FreeformParamValue getSelectedValue( )
  {
    int sel = parameterCombo.getSelectionIndex( );

    if( sel != -1 )
    {
      Parameter param = parameters.get( sel );
      ParamValueSet vs = paramValues.get( param );
      if( expressionButton.getSelection( ) )
      {
        return vs.freeformValue;
      }
      else
      {
        return vs.rangeValue;
      }
    }
    else
    {
      return null;
    }
  }


  /**
   * Builds the read-only note text, which is enabled in expression mode.
   * Only used internally, shouldn't be called outside the class.
   */
  private void buildNoteText( )
  {
    noteText = new Text( this, SWT.MULTI | SWT.WRAP );
    noteText.setText( UiStrings.nfl );
    noteText.setEditable( false );
    // Uses the parent background so the read-only text reads like a label.
    noteText.setBackground( this.getBackground( ) );
    GridData textGD = new GridData( );
    noteText.setLayoutData( textGD );
    textGD.horizontalSpan = 2;
    textGD.horizontalAlignment = SWT.FILL;
    textGD.verticalAlignment = SWT.FILL;
    textGD.grabExcessHorizontalSpace = true;
  }


  /*
   * Convenience structure designed to hold the range and expression objects
   * for a particular parameter simultaneously.
   */
  private class ParamValueSet
  {
    /**
     * Holding both forms means that switching mode and back shows the other form's earlier edits
     * again.
     */
    public FreeformParamValue freeformValue;
    public RangeVariationParamValue rangeValue;


    public ParamValueSet( Parameter p )
    {
      freeformValue = new FreeformParamValue( null, p );
      rangeValue = new RangeVariationParamValue( null, p );
      //By default, set the range type to RANGE
      rangeValue.setType( RangeVariationParamTypeEnum.RANGE );
    }
  }
}
