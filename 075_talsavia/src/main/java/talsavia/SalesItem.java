/*
 * Models one sales item as a simulation agent. Its parameters hold price, cost, volume and four
 * life-phase start dates as [month, year] lists, and its presentation shows a coloured marker plus
 * a panel of per-year figures with navigation buttons. On startup, setup(fit) picks the oval,
 * rectangle or triangle, colours it from the price/cost ratio and records margin, while
 * selectedYear is read from the year combo box. A changeLife event calls on_changeLife_xjal, which
 * hands the life field to increaseLife; that method works out the months to the next phase start
 * with timeDifference and schedules the next changeLife. The panel texts read yearlyStats at the
 * selected year, and the buttons move the view and set main.controls, which decides whether the
 * panel group is shown.
 */
package talsavia;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.Scale;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeButton;
import com.miremex.engine.presentation.ShapeComboBox;
import com.miremex.engine.presentation.ShapeControl;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SalesItem
   extends Agent
{
   
   /**
    * Dynamic event owned by one SalesItem. Each constructor passes either a delay from now or,
    * when the boolean is true, an absolute model time to the engine's DynamicEvent. When it fires,
    * execute forwards to the owning agent's on_changeLife_xjal.
    */
   public static class changeLife extends DynamicEvent
   {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = -9043041294543143269L;

      /**
       * Relative form: the time value is a delay in the engine's default units, because absolute
       * is fixed to false.
       */
      public changeLife( SalesItem _ao_xjal, double _dt_xjal )
      {
         this( _ao_xjal, _dt_xjal, false );  
      }
   
      /**
       * Same as the relative form, but the delay is read in the given time units.
       */
      public changeLife( SalesItem _ao_xjal, double _dt_xjal, TimeUnits _units )
      {
         this( _ao_xjal, _dt_xjal, _units, false );
      }
   
      /**
       * The boolean chooses how the time value is read: false means a delay from now, true means
       * an absolute model time. create_changeLife_absoluteTime_xjal uses true.
       */
      public changeLife( SalesItem _ao_xjal, double _t_xjal, boolean _absolute_xjal )
      {
         super( _ao_xjal, _t_xjal, _absolute_xjal );
      }
   
      public changeLife( SalesItem _ao_xjal, double _t_xjal, TimeUnits _units, boolean _absolute_xjal )
      {
         super( _ao_xjal, _t_xjal, _units, _absolute_xjal );
      }
   
      @Override
      @MireMexInternalCodegenAPI
      public void execute()
      {
         // The base event runs first, then the agent's handler. The handler may schedule a fresh
         // changeLife through increaseLife, so one event instance covers exactly one firing.
         super.execute();
         ( ( SalesItem )getAgent() ).on_changeLife_xjal();
      }
   }
   /**
    * Item number. The Previous and Next buttons read productConfiguration.salesItems at index id -
    * 2 and id, so the item with id n is expected at index n - 1 of that list.
    */
   public
   int
   id
;
   

   /**
    * Each _X_DefaultValue_xjal method returns the value that setParametersToDefaultValues writes
    * into its field. Numeric parameters default to 0 or 0.0, and name and the four start lists
    * default to null.
    */
   @MireMexInternalCodegenAPI
   public int _id_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		0;
	
   }

   /**
    * Setter pattern shared by every parameter: an equal value returns at once, otherwise the old
    * value is kept, the field is overwritten, the per-field hook gets the old value, and then the
    * agent-wide onChange runs.
    */
   public void
   set_id
(
   
int
   id
)
{

   // Repeated writes of the same value fire no hooks. For example, calling set_id(5) twice runs
   // onChange_id_xjal only the first time.
   if ( id == this.id )
   {
      return ;
   }
   
   int
   _oldValue_xjal
   = this.id;
   this.id
   = id
;
   
  // The per-field hook runs before the general onChange, and by then the field already holds the
  // new value, so the hook can compare oldValue with this.id.
  onChange_id_xjal
(
  _oldValue_xjal
);
   onChange
();
}

/**
 * Re-announces the field without changing it. The current value is passed where the hook expects
 * the old value, so a listener sees old and new as equal.
 */
protected void onChange_id()
{
	onChange_id_xjal(id);
}

/**
 * Override this method to listen for changes in the {@link #id} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_id_xjal(int oldValue)
{}

   public
   int
   type
;
   

   @MireMexInternalCodegenAPI
   public int _type_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		0;
	
   }

   public void
   set_type
(
   
int
   type
)
{

   if ( type == this.type )
   {
      return ;
   }
   
   int
   _oldValue_xjal
   = this.type;
   this.type
   = type
;
   
  onChange_type_xjal
(
  _oldValue_xjal
);
   onChange
();
}

protected void onChange_type()
{
	onChange_type_xjal(type);
}

/**
 * Override this method to listen for changes in the {@link #type} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_type_xjal(int oldValue)
{}

   public
   int
   structureLevel
;
   

   @MireMexInternalCodegenAPI
   public int _structureLevel_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		0;
	
   }

   public void
   set_structureLevel
(
   
int
   structureLevel
)
{

   if ( structureLevel == this.structureLevel )
   {
      return ;
   }
   
   int
   _oldValue_xjal
   = this.structureLevel;
   this.structureLevel
   = structureLevel
;
   
  onChange_structureLevel_xjal
(
  _oldValue_xjal
);
   onChange
();
}

protected void onChange_structureLevel()
{
	onChange_structureLevel_xjal(structureLevel);
}

/**
 * Override this method to listen for changes in the {@link #structureLevel} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_structureLevel_xjal(int oldValue)
{}

   public
   int
   segment
;
   

   @MireMexInternalCodegenAPI
   public int _segment_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		0;
	
   }

   public void
   set_segment
(
   
int
   segment
)
{

   if ( segment == this.segment )
   {
      return ;
   }
   
   int
   _oldValue_xjal
   = this.segment;
   this.segment
   = segment
;
   
  onChange_segment_xjal
(
  _oldValue_xjal
);
   onChange
();
}

protected void onChange_segment()
{
	onChange_segment_xjal(segment);
}

/**
 * Override this method to listen for changes in the {@link #segment} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_segment_xjal(int oldValue)
{}

   /**
    * The only numeric parameter besides x and y held as a double. setParameter therefore reads it
    * with doubleValue rather than intValue.
    */
   public
   double
   customer
;
   

   @MireMexInternalCodegenAPI
   public double _customer_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		0.0;
	
   }

   public void
   set_customer
(
   
double
   customer
)
{

   if ( customer == this.customer )
   {
      return ;
   }
   
   double
   _oldValue_xjal
   = this.customer;
   this.customer
   = customer
;
   
  onChange_customer_xjal
(
  _oldValue_xjal
);
   onChange
();
}

protected void onChange_customer()
{
	onChange_customer_xjal(customer);
}

/**
 * Override this method to listen for changes in the {@link #customer} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_customer_xjal(double oldValue)
{}

   public
   int
   competitiveAdvantage
;
   

   @MireMexInternalCodegenAPI
   public int _competitiveAdvantage_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		0;
	
   }

   public void
   set_competitiveAdvantage
(
   
int
   competitiveAdvantage
)
{

   if ( competitiveAdvantage == this.competitiveAdvantage )
   {
      return ;
   }
   
   int
   _oldValue_xjal
   = this.competitiveAdvantage;
   this.competitiveAdvantage
   = competitiveAdvantage
;
   
  onChange_competitiveAdvantage_xjal
(
  _oldValue_xjal
);
   onChange
();
}

protected void onChange_competitiveAdvantage()
{
	onChange_competitiveAdvantage_xjal(competitiveAdvantage);
}

/**
 * Override this method to listen for changes in the {@link #competitiveAdvantage} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_competitiveAdvantage_xjal(int oldValue)
{}

   public
   int
   newness
;
   

   @MireMexInternalCodegenAPI
   public int _newness_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		0;
	
   }

   public void
   set_newness
(
   
int
   newness
)
{

   if ( newness == this.newness )
   {
      return ;
   }
   
   int
   _oldValue_xjal
   = this.newness;
   this.newness
   = newness
;
   
  onChange_newness_xjal
(
  _oldValue_xjal
);
   onChange
();
}

protected void onChange_newness()
{
	onChange_newness_xjal(newness);
}

/**
 * Override this method to listen for changes in the {@link #newness} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_newness_xjal(int oldValue)
{}

   /**
    * Shape selector passed to setup during onStartup: 1 picks the oval, 2 the rectangle, 3 the
    * triangle, and any other value makes no marker visible.
    */
   public
   int
   fit
;
   

   @MireMexInternalCodegenAPI
   public int _fit_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		0;
	
   }

   public void
   set_fit
(
   
int
   fit
)
{

   if ( fit == this.fit )
   {
      return ;
   }
   
   int
   _oldValue_xjal
   = this.fit;
   this.fit
   = fit
;
   
  onChange_fit_xjal
(
  _oldValue_xjal
);
   onChange
();
}

protected void onChange_fit()
{
	onChange_fit_xjal(fit);
}

/**
 * Override this method to listen for changes in the {@link #fit} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_fit_xjal(int oldValue)
{}

   /**
    * Label shown by text11 at the top of the panel. It is null until set, and in that case the
    * text shape receives null.
    */
   public
   String
   name
;
   

   @MireMexInternalCodegenAPI
   public String _name_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		null;
	
   }

   public void
   set_name
(
   
String
   name
)
{

   // Compared by reference, not with equals. A different String object with the same characters
   // still counts as a change and fires both hooks.
   if ( name == this.name )
   {
      return ;
   }
   
   String
   _oldValue_xjal
   = this.name;
   this.name
   = name
;
   
  onChange_name_xjal
(
  _oldValue_xjal
);
   onChange
();
}

protected void onChange_name()
{
	onChange_name_xjal(name);
}

/**
 * Override this method to listen for changes in the {@link #name} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_name_xjal(String oldValue)
{}

   /**
    * Whole-number price. setup divides it by cost to choose the colour, and setupPlainVariables
    * multiplies it by numberSold to get revenue.
    */
   public
   int
   price
;
   

   @MireMexInternalCodegenAPI
   public int _price_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		0;
	
   }

   public void
   set_price
(
   
int
   price
)
{

   if ( price == this.price )
   {
      return ;
   }
   
   int
   _oldValue_xjal
   = this.price;
   this.price
   = price
;
   
  onChange_price_xjal
(
  _oldValue_xjal
);
   onChange
();
}

protected void onChange_price()
{
	onChange_price_xjal(price);
}

/**
 * Override this method to listen for changes in the {@link #price} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_price_xjal(int oldValue)
{}

   /**
    * Divisor in the setup ratio. With cost 0 and a positive price the ratio is Infinity and the
    * green branch runs, and with both 0 the ratio is NaN, so no branch sets a colour or margin.
    */
   public
   int
   cost
;
   

   @MireMexInternalCodegenAPI
   public int _cost_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		0;
	
   }

   public void
   set_cost
(
   
int
   cost
)
{

   if ( cost == this.cost )
   {
      return ;
   }
   
   int
   _oldValue_xjal
   = this.cost;
   this.cost
   = cost
;
   
  onChange_cost_xjal
(
  _oldValue_xjal
);
   onChange
();
}

protected void onChange_cost()
{
	onChange_cost_xjal(cost);
}

/**
 * Override this method to listen for changes in the {@link #cost} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_cost_xjal(int oldValue)
{}

   public
   int
   volume
;
   

   @MireMexInternalCodegenAPI
   public int _volume_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		0;
	
   }

   public void
   set_volume
(
   
int
   volume
)
{

   if ( volume == this.volume )
   {
      return ;
   }
   
   int
   _oldValue_xjal
   = this.volume;
   this.volume
   = volume
;
   
  onChange_volume_xjal
(
  _oldValue_xjal
);
   onChange
();
}

protected void onChange_volume()
{
	onChange_volume_xjal(volume);
}

/**
 * Override this method to listen for changes in the {@link #volume} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_volume_xjal(int oldValue)
{}

   /**
    * Start date of the first phase as a two-element list, month at index 0 and year at index 1,
    * read by timeDifference. It must be set before increaseLife(1) runs, because the default is
    * null.
    */
   public
   ArrayList
   <
   Integer
   >
   npdStart
;
   

   @MireMexInternalCodegenAPI
   public ArrayList
   <
   Integer
   >
   _npdStart_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		null;
	
   }

   public void
   set_npdStart
(
   
ArrayList
   <
   Integer
   >
   npdStart
)
{

   // Reference comparison again: changing elements of the list already stored here does not pass
   // this check, so in-place edits never reach the hooks. Only a different list object does.
   if ( npdStart == this.npdStart )
   {
      return ;
   }
   
   ArrayList
   <
   Integer
   >
   _oldValue_xjal
   = this.npdStart;
   this.npdStart
   = npdStart
;
   
  onChange_npdStart_xjal
(
  _oldValue_xjal
);
   onChange
();
}

protected void onChange_npdStart()
{
	onChange_npdStart_xjal(npdStart);
}

/**
 * Override this method to listen for changes in the {@link #npdStart} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_npdStart_xjal(ArrayList
   <
   Integer
   >
  oldValue)
{}

   /**
    * End of the first span and start of the second, in the same [month, year] form. increaseLife
    * reads it for life values 1 and 2.
    */
   public
   ArrayList
   <
   Integer
   >
   maintainStart
;
   

   @MireMexInternalCodegenAPI
   public ArrayList
   <
   Integer
   >
   _maintainStart_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		null;
	
   }

   public void
   set_maintainStart
(
   
ArrayList
   <
   Integer
   >
   maintainStart
)
{

   if ( maintainStart == this.maintainStart )
   {
      return ;
   }
   
   ArrayList
   <
   Integer
   >
   _oldValue_xjal
   = this.maintainStart;
   this.maintainStart
   = maintainStart
;
   
  onChange_maintainStart_xjal
(
  _oldValue_xjal
);
   onChange
();
}

protected void onChange_maintainStart()
{
	onChange_maintainStart_xjal(maintainStart);
}

/**
 * Override this method to listen for changes in the {@link #maintainStart} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_maintainStart_xjal(ArrayList
   <
   Integer
   >
  oldValue)
{}

   /**
    * [month, year] start read by increaseLife for life values 2 and 3.
    */
   public
   ArrayList
   <
   Integer
   >
   warrantyStart
;
   

   @MireMexInternalCodegenAPI
   public ArrayList
   <
   Integer
   >
   _warrantyStart_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		null;
	
   }

   public void
   set_warrantyStart
(
   
ArrayList
   <
   Integer
   >
   warrantyStart
)
{

   if ( warrantyStart == this.warrantyStart )
   {
      return ;
   }
   
   ArrayList
   <
   Integer
   >
   _oldValue_xjal
   = this.warrantyStart;
   this.warrantyStart
   = warrantyStart
;
   
  onChange_warrantyStart_xjal
(
  _oldValue_xjal
);
   onChange
();
}

protected void onChange_warrantyStart()
{
	onChange_warrantyStart_xjal(warrantyStart);
}

/**
 * Override this method to listen for changes in the {@link #warrantyStart} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_warrantyStart_xjal(ArrayList
   <
   Integer
   >
  oldValue)
{}

   /**
    * [month, year] start that closes the third span. It is read only when life is 3.
    */
   public
   ArrayList
   <
   Integer
   >
   archiveStart
;
   

   @MireMexInternalCodegenAPI
   public ArrayList
   <
   Integer
   >
   _archiveStart_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		null;
	
   }

   public void
   set_archiveStart
(
   
ArrayList
   <
   Integer
   >
   archiveStart
)
{

   if ( archiveStart == this.archiveStart )
   {
      return ;
   }
   
   ArrayList
   <
   Integer
   >
   _oldValue_xjal
   = this.archiveStart;
   this.archiveStart
   = archiveStart
;
   
  onChange_archiveStart_xjal
(
  _oldValue_xjal
);
   onChange
();
}

protected void onChange_archiveStart()
{
	onChange_archiveStart_xjal(archiveStart);
}

/**
 * Override this method to listen for changes in the {@link #archiveStart} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_archiveStart_xjal(ArrayList
   <
   Integer
   >
  oldValue)
{}

   public
   double
   x
;
   

   @MireMexInternalCodegenAPI
   public double _x_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		0.0;
	
   }

   public void
   set_x
(
   
double
   x
)
{

   if ( x == this.x )
   {
      return ;
   }
   
   double
   _oldValue_xjal
   = this.x;
   this.x
   = x
;
   
  onChange_x_xjal
(
  _oldValue_xjal
);
   onChange
();
}

protected void onChange_x()
{
	onChange_x_xjal(x);
}

/**
 * Override this method to listen for changes in the {@link #x} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_x_xjal(double oldValue)
{}

   public
   double
   y
;
   

   @MireMexInternalCodegenAPI
   public double _y_DefaultValue_xjal()
   {
      SalesItem self = this;
      return 
		0.0;
	
   }

   public void
   set_y
(
   
double
   y
)
{

   if ( y == this.y )
   {
      return ;
   }
   
   double
   _oldValue_xjal
   = this.y;
   this.y
   = y
;
   
  onChange_y_xjal
(
  _oldValue_xjal
);
   onChange
();
}

protected void onChange_y()
{
	onChange_y_xjal(y);
}

/**
 * Override this method to listen for changes in the {@link #y} property.
 *
 * @param oldValue the value of the property before it was changed
 */
 @MireMexInternalCodegenAPI
protected void onChange_y_xjal(double oldValue)
{}

   /**
    * Resets every parameter to its default by direct assignment, so none of the setters or change
    * hooks run during the reset. The base class's parameters are reset first.
    */
   @Override
   public void setParametersToDefaultValues()
   {
      super.setParametersToDefaultValues();
        id = _id_DefaultValue_xjal();
        type = _type_DefaultValue_xjal();
        structureLevel = _structureLevel_DefaultValue_xjal();
        segment = _segment_DefaultValue_xjal();
        customer = _customer_DefaultValue_xjal();
        competitiveAdvantage = _competitiveAdvantage_DefaultValue_xjal();
        newness = _newness_DefaultValue_xjal();
        fit = _fit_DefaultValue_xjal();
        name = _name_DefaultValue_xjal();
        price = _price_DefaultValue_xjal();
        cost = _cost_DefaultValue_xjal();
        volume = _volume_DefaultValue_xjal();
        npdStart = _npdStart_DefaultValue_xjal();
        maintainStart = _maintainStart_DefaultValue_xjal();
        warrantyStart = _warrantyStart_DefaultValue_xjal();
        archiveStart = _archiveStart_DefaultValue_xjal();
        x = _x_DefaultValue_xjal();
        y = _y_DefaultValue_xjal();
   }
   
  /**
   * Sets a parameter by name. A true flag routes the value through the setter so the hooks fire,
   * and false writes the field silently. The method returns true for every name it knows and
   * defers to the base class for all others.
   */
  @Override
  public boolean setParameter( String _name_xjal, Object _value_xjal,
      boolean _callOnChange_xjal )
  {
    switch ( _name_xjal )
    {
      case "id":
      if ( _callOnChange_xjal )
      {
            // Any Number is accepted and narrowed with intValue. For example, a Double 3.7 stores
            // 3. A value that is not a Number makes the cast throw ClassCastException.
            set_id( ( ( Number )_value_xjal ).intValue()
         );
      }
      else
      {
         id = ( ( Number )_value_xjal ).intValue();
      }
      return true;
      case "type":
      if ( _callOnChange_xjal )
      {
            set_type( ( ( Number )_value_xjal ).intValue()
         );
      }
      else
      {
         type = ( ( Number )_value_xjal ).intValue();
      }
      return true;
      case "structureLevel":
      if ( _callOnChange_xjal )
      {
            set_structureLevel( ( ( Number )_value_xjal ).intValue()
         );
      }
      else
      {
         structureLevel = ( ( Number )_value_xjal ).intValue();
      }
      return true;
      case "segment":
      if ( _callOnChange_xjal )
      {
            set_segment( ( ( Number )_value_xjal ).intValue()
         );
      }
      else
      {
         segment = ( ( Number )_value_xjal ).intValue();
      }
      return true;
      case "customer":
      if ( _callOnChange_xjal )
      {
            // Double-typed parameters keep the fraction: an Integer 2 is stored as 2.0.
            set_customer( ( ( Number )_value_xjal ).doubleValue()
         );
      }
      else
      {
         customer = ( ( Number )_value_xjal ).doubleValue();
      }
      return true;
      case "competitiveAdvantage":
      if ( _callOnChange_xjal )
      {
            set_competitiveAdvantage( ( ( Number )_value_xjal ).intValue()
         );
      }
      else
      {
         competitiveAdvantage = ( ( Number )_value_xjal ).intValue();
      }
      return true;
      case "newness":
      if ( _callOnChange_xjal )
      {
            set_newness( ( ( Number )_value_xjal ).intValue()
         );
      }
      else
      {
         newness = ( ( Number )_value_xjal ).intValue();
      }
      return true;
      case "fit":
      if ( _callOnChange_xjal )
      {
            set_fit( ( ( Number )_value_xjal ).intValue()
         );
      }
      else
      {
         fit = ( ( Number )_value_xjal ).intValue();
      }
      return true;
      case "name":
      if ( _callOnChange_xjal )
      {
            // Strings are cast directly, and a null value is stored as null.
            set_name( ( String )_value_xjal
         );
      }
      else
      {
         name = ( String )_value_xjal;
      }
      return true;
      case "price":
      if ( _callOnChange_xjal )
      {
            set_price( ( ( Number )_value_xjal ).intValue()
         );
      }
      else
      {
         price = ( ( Number )_value_xjal ).intValue();
      }
      return true;
      case "cost":
      if ( _callOnChange_xjal )
      {
            set_cost( ( ( Number )_value_xjal ).intValue()
         );
      }
      else
      {
         cost = ( ( Number )_value_xjal ).intValue();
      }
      return true;
      case "volume":
      if ( _callOnChange_xjal )
      {
            set_volume( ( ( Number )_value_xjal ).intValue()
         );
      }
      else
      {
         volume = ( ( Number )_value_xjal ).intValue();
      }
      return true;
      case "npdStart":
      if ( _callOnChange_xjal )
      {
            // The cast checks only that the value is an ArrayList. Its elements are not checked,
            // so a list holding non-Integer items fails later, when timeDifference subtracts them.
            set_npdStart(
               ( ArrayList
            <
            Integer
            >
             )_value_xjal
         );
      }
      else
      {
         npdStart = ( ArrayList
            <
            Integer
            >
             )_value_xjal;
      }
      return true;
      case "maintainStart":
      if ( _callOnChange_xjal )
      {
            set_maintainStart(
               ( ArrayList
            <
            Integer
            >
             )_value_xjal
         );
      }
      else
      {
         maintainStart = ( ArrayList
            <
            Integer
            >
             )_value_xjal;
      }
      return true;
      case "warrantyStart":
      if ( _callOnChange_xjal )
      {
            set_warrantyStart(
               ( ArrayList
            <
            Integer
            >
             )_value_xjal
         );
      }
      else
      {
         warrantyStart = ( ArrayList
            <
            Integer
            >
             )_value_xjal;
      }
      return true;
      case "archiveStart":
      if ( _callOnChange_xjal )
      {
            set_archiveStart(
               ( ArrayList
            <
            Integer
            >
             )_value_xjal
         );
      }
      else
      {
         archiveStart = ( ArrayList
            <
            Integer
            >
             )_value_xjal;
      }
      return true;
      case "x":
      if ( _callOnChange_xjal )
      {
            set_x( ( ( Number )_value_xjal ).doubleValue()
         );
      }
      else
      {
         x = ( ( Number )_value_xjal ).doubleValue();
      }
      return true;
      case "y":
      if ( _callOnChange_xjal )
      {
            set_y( ( ( Number )_value_xjal ).doubleValue()
         );
      }
      else
      {
         y = ( ( Number )_value_xjal ).doubleValue();
      }
      return true;
      }
    // Names not handled above belong to the base agent, whose answer is returned unchanged.
    return super.setParameter( _name_xjal, _value_xjal, _callOnChange_xjal );
  }
  
  /**
   * Reads a parameter by name. Primitive fields are boxed to Integer or Double and then cast
   * unchecked to T, so asking for the wrong type fails with ClassCastException at the caller's
   * assignment, not here.
   */
  @Override
  			@SuppressWarnings( "unchecked" )
			public<T> T getParameter( String _name_xjal  )
  {
    switch ( _name_xjal )
    {
      case "id":
      
			return ( T )(java.lang.Integer)id;
      case "type":
      
			return ( T )(java.lang.Integer)type;
      case "structureLevel":
      
			return ( T )(java.lang.Integer)structureLevel;
      case "segment":
      
			return ( T )(java.lang.Integer)segment;
      case "customer":
      
			return ( T )(java.lang.Double)customer;
      case "competitiveAdvantage":
      
			return ( T )(java.lang.Integer)competitiveAdvantage;
      case "newness":
      
			return ( T )(java.lang.Integer)newness;
      case "fit":
      
			return ( T )(java.lang.Integer)fit;
      case "name":
      
			return ( T )name;
      case "price":
      
			return ( T )(java.lang.Integer)price;
      case "cost":
      
			return ( T )(java.lang.Integer)cost;
      case "volume":
      
			return ( T )(java.lang.Integer)volume;
      case "npdStart":
      
			return ( T ) (
			java.util.ArrayList
            <
            Integer
            >
            )npdStart;
      case "maintainStart":
      
			return ( T ) (
			java.util.ArrayList
            <
            Integer
            >
            )maintainStart;
      case "warrantyStart":
      
			return ( T ) (
			java.util.ArrayList
            <
            Integer
            >
            )warrantyStart;
      case "archiveStart":
      
			return ( T ) (
			java.util.ArrayList
            <
            Integer
            >
            )archiveStart;
      case "x":
      
			return ( T )(java.lang.Double)x;
      case "y":
      
			return ( T )(java.lang.Double)y;
      }
      // Unknown names are looked up in the base class.
      return super.getParameter( _name_xjal );
  }
  
  /**
   * Cache of the full parameter-name list, shared by all SalesItem instances. It is null until the
   * first getParameterNames call.
   */
  @MireMexInternalCodegenAPI
  private static
String [] _parameterNames_xjal
 = null;
  
  /**
   * Builds the name list on the first call and returns the cached array afterwards. Callers
   * receive that shared array itself, so writing into it changes what every later call sees.
   */
  @Override
  	public String[] getParameterNames()
  {
  	String[] result_xjal = _parameterNames_xjal;
  	if ( result_xjal == null )
  	{
  		// Base-class names come first, and this class's 18 names follow in declaration order.
  		List< String> list = new ArrayList<>( Arrays.asList( super.getParameterNames())  );
  		list.add( "id" );
        list.add( "type" );
        list.add( "structureLevel" );
        list.add( "segment" );
        list.add( "customer" );
        list.add( "competitiveAdvantage" );
        list.add( "newness" );
        list.add( "fit" );
        list.add( "name" );
        list.add( "price" );
        list.add( "cost" );
        list.add( "volume" );
        list.add( "npdStart" );
        list.add( "maintainStart" );
        list.add( "warrantyStart" );
        list.add( "archiveStart" );
        list.add( "x" );
        list.add( "y" );
  		
  		result_xjal = list.toArray( new String[list.size()]  )
  		;
  		_parameterNames_xjal = result_xjal;
  	}
  	return result_xjal;
  }
  /**
   * Plain variables are not parameters: they are not in getParameterNames, so setParameter and
   * getParameter reach them only through the base class. The inspector shows them through
   * drawModelElements_PlainVariables_xjal.
   */
  public double
   npdCost
;
   public double
   maintainCost
;
   public double
   warrantyCost
;
   public double
   archiveCost
;
   /**
    * Current life phase, read by on_changeLife_xjal. Values 1 to 3 schedule by the gap between
    * start dates, 4 uses a fixed 10 and also greys the marker, and anything else stops
    * rescheduling. Nothing shown here changes it.
    */
   public int
   life
;
   /**
    * Year chosen in the combo box, kept as text. The panel texts parse it with Integer.parseInt,
    * so it must hold digits such as "2016".
    */
   public String
   selectedYear
;
   public double
   numberSold
;
   public double
   cumulativeSales
;
   public double
   costOfGoodsSold
;
   public double
   revenue
;
   public double
   profit
;
   /**
    * Margin band written by setup: 1 for ratio below 0.90, 2 between 0.90 and 1.10, 3 above 1.10.
    * It stays at its previous value when the ratio is exactly 0.90, exactly 1.10 or NaN.
    */
   public double
   margin
;
   /**
    * Per-year figures keyed by year number. TreeMap keeps the years in ascending order. Every
    * panel text looks up Integer.parseInt(selectedYear) here, so an entry for that year must exist
    * before the texts refresh.
    */
   public  
	TreeMap
	<
	Integer
	,
	YStats
	>
	yearlyStats
 = new TreeMap<>();

  /**
   * Built on the first getElementDesciptors call from the base descriptors plus this class, then
   * shared by all instances.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors()
  {
    if ( elementDesciptors_xjal == null )
    {
      elementDesciptors_xjal = createElementDescriptors( super.getElementDesciptors(), SalesItem.class );
    }
    return elementDesciptors_xjal;
  }
   
/**
 * Shows one marker shape and colours it by the ratio price / cost, computed in double arithmetic.
 * Example: price 95, cost 100 gives 0.95, so the shape turns orange and margin becomes 2, while
 * price 120, cost 100 gives 1.2, green and 3.
 */
void setup(int f){ 
	switch(f){
	case 1: 
		// The oval starts hidden, because doCreate builds it invisible, so this call is what makes
		// it appear.
		oval.setVisible(true); 
		
		// The cast to double comes before the division. Without it, 95/100 in int arithmetic would
		// give 0 and every item below cost parity would fall into red.
		if ((double)price/cost < .90)
    	{//1=red (low)    		
			oval.setFillColor(UtilitiesColor.red);
			margin = 1;
    	}
		
		// Both bounds are strict. A ratio of exactly 0.90 or 1.10 matches none of the three tests,
		// which leaves the shape's colour and margin unchanged.
		if ((double)price/cost > .90 && (double)price/cost < 1.10)
    	{//2=orange (med)    		
			oval.setFillColor(UtilitiesColor.orange);
			margin = 2;
    	}
		
		// The three tests are independent ifs, not else-if, and their ranges do not overlap, so at
		// most one of them runs.
		if ((double)price/cost > 1.10)
    	{//3=green (high)    		
			oval.setFillColor(UtilitiesColor.green);
			margin = 3;
    	}
		
		break; 
	case 2: 
		// The same three-band colouring as case 1, applied to the square marker.
		rectangle.setVisible(true); 
		
		if ((double)price/cost < .90)
    	{//1=red (low)    		
			rectangle.setFillColor(UtilitiesColor.red);
			margin = 1;
    	}
		
		if ((double)price/cost > .90 && (double)price/cost < 1.10)
    	{//2=orange (med)    		
			rectangle.setFillColor(UtilitiesColor.orange);
			margin = 2;
    	}
		
		if ((double)price/cost > 1.10)
    	{//3=green (high)    		
			rectangle.setFillColor(UtilitiesColor.green);
			margin = 3;
    	}
		break; 
	case 3:
		// The same banding, applied to the triangle outline.
		triangle.setVisible(true); 
		
		if ((double)price/cost < .90)
    	{//1=red (low)    		
			triangle.setFillColor(UtilitiesColor.red);
			margin = 1;
    	}
		
		if ((double)price/cost > .90 && (double)price/cost < 1.10)
    	{//2=orange (med)    		
			triangle.setFillColor(UtilitiesColor.orange);
			margin = 2;
    	}
		
		if ((double)price/cost > 1.10)
    	{//3=green (high)    		
			triangle.setFillColor(UtilitiesColor.green);
			margin = 3;
    	}
		break;
	// Fallback for fit values other than 1 to 3. It only sets the oval's fill to black, and the
	// oval stays hidden, so no marker shows and margin is not touched.
	default: oval.setFillColor(UtilitiesColor.black); 
	} 
}

/**
 * Works out the delay until the next phase from the start dates of the current and following
 * phases, then schedules changeLife with it. Example: life 1 with npdStart [3, 2016] and
 * maintainStart [1, 2017] gives 10, so the event fires 10 time units later.
 */
void increaseLife(int l){
	double t=0;
	if (l==1)
		t = timeDifference(npdStart, maintainStart);
	if (l==2)
		t = timeDifference(maintainStart, warrantyStart);
	if (l==3)
		t = timeDifference(warrantyStart, archiveStart);
	// The last phase has no following date, so a fixed delay of 10 is used. Since life is not
	// changed here, a life of 4 keeps rescheduling every 10 units.
	if (l==4)
		t = 10;
	
	// A life of 0 or above 4 schedules nothing, so the changeLife chain ends.
	if(l>0 && l<5)
		create_changeLife(t);
}

// months between two [month, year] pairs
double timeDifference(ArrayList<Integer> start, ArrayList<Integer> end ){
	int timeDifference = 0;
	// Year difference first, scaled to months, then the month difference is added, which may be
	// negative. Example: start [3, 2016], end [1, 2018] gives 2 * 12 = 24, plus 1 - 3 = -2, for
	// 22.
	timeDifference = (end.get(1)-start.get(1))*12;
	timeDifference += end.get(0)-start.get(0);
	return timeDifference;
}

/**
 * Built from 1.0 / 0.1, that is 10.0. Being static, one Scale object is shared by every SalesItem
 * and returned by getScale.
 */
@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
public static final Scale scale = new Scale (1.0 / 0.1);

public Scale getScale() {
	return scale;
} 
/**
 * Schedules a changeLife after _dt in the engine's default units. Each call creates a separate
 * event, so calling twice queues two firings.
 */
public changeLife create_changeLife( double _dt ){
	return new changeLife( this, _dt );

}
public changeLife create_changeLife( double _dt, TimeUnits _units ){
	return new changeLife( this, _dt, _units );

}
/**
 * Schedules a changeLife at model time _t rather than after a delay.
 */
@MireMexInternalAPI
public changeLife create_changeLife_absoluteTime_xjal( double _t ){
	return new changeLife( this, _t, true );

}

@MireMexInternalCodegenAPI
 protected static final short 
    _STATECHART_ELEMENT_NEXT_ID_xjal
 = 0;
  

/**
 * Handler run by each changeLife firing. In phase 4 it greys all three marker shapes, visible or
 * not, then always asks increaseLife to schedule the next firing for the current life.
 */
@MireMexInternalCodegenAPI
public void on_changeLife_xjal(){
	// Greying happens before rescheduling, so in phase 4 the marker is grey from the first phase-4
	// firing onward.
	if(life == 4){
		oval.setFillColor(UtilitiesColor.gray);
		rectangle.setFillColor(UtilitiesColor.gray);
		triangle.setFillColor(UtilitiesColor.gray);
	}
	increaseLife(life);
}
/**
 * Named view area that the Previous, Next and Sales items buttons of other SalesItem agents
 * navigate to.
 */
public ViewArea viewArea = 				
				new ViewArea
(this,
 null
,
 0.0, 0.0, ViewArea
.
 TOP_LEFT 
, ViewArea
.
 NONE 
, 1.0, 100, 100);


public ViewArea _origin_VA = 				
				new ViewArea
			(this,
 "[Origin]"
,
 0.0, 0.0, ViewArea
.
 TOP_LEFT 
, ViewArea
.
 SPECIFIED_ZOOM 
, 1.0, 100, 100);
/**
 * Puts both view areas into the map when one is given, and always reports this class's two plus
 * whatever the base class adds. Passing null therefore just counts them.
 */
@Override
@MireMexInternalCodegenAPI
public
int getViewAreas( Map<String, ViewArea> _output )
{ 
   if ( _output != null )
   {
      _output.put( "viewArea", viewArea );
      _output.put( "_origin_VA", _origin_VA );
   }
   return 2 + super.getViewAreas( _output );
}

  

/**
 * All ten control fonts share this one Dialog 11-point Font, and text to text10 share one Arial
 * 14-point Font. text11 alone uses SansSerif 14.
 */
@MireMexInternalCodegenAPI
protected static final Font _button_Font = new Font("Dialog", Font.PLAIN, 11);

@MireMexInternalCodegenAPI
protected static final Font _button1_Font = _button_Font;

@MireMexInternalCodegenAPI
protected static final Font _button2_Font = _button_Font;

@MireMexInternalCodegenAPI
protected static final Font _button4_Font = _button_Font;

@MireMexInternalCodegenAPI
protected static final Font _button5_Font = _button_Font;

@MireMexInternalCodegenAPI
protected static final Font _button3_Font = _button_Font;

@MireMexInternalCodegenAPI
protected static final Font _button10_Font = _button_Font;

@MireMexInternalCodegenAPI
protected static final Font _button11_Font = _button_Font;

@MireMexInternalCodegenAPI
protected static final Font _button12_Font = _button_Font;

@MireMexInternalCodegenAPI
protected static final Font _combobox_Font = _button_Font;

@MireMexInternalCodegenAPI
protected static final Font _text_Font = new Font("Arial", Font.PLAIN, 14);

@MireMexInternalCodegenAPI
protected static final Font _text1_Font = _text_Font;

@MireMexInternalCodegenAPI
protected static final Font _text2_Font = _text_Font;

@MireMexInternalCodegenAPI
protected static final Font _text3_Font = _text_Font;

@MireMexInternalCodegenAPI
protected static final Font _text4_Font = _text_Font;

@MireMexInternalCodegenAPI
protected static final Font _text5_Font = _text_Font;

@MireMexInternalCodegenAPI
protected static final Font _text6_Font = _text_Font;

@MireMexInternalCodegenAPI
protected static final Font _text7_Font = _text_Font;

@MireMexInternalCodegenAPI
protected static final Font _text8_Font = _text_Font;

@MireMexInternalCodegenAPI
protected static final Font _text9_Font = _text_Font;

@MireMexInternalCodegenAPI
protected static final Font _text10_Font = _text_Font;

@MireMexInternalCodegenAPI
protected static final Font _text11_Font = new Font("SansSerif", Font.PLAIN, 14);

  

/**
 * Shape ids. Each button's action() passes the same literal number to executeShapeControlAction,
 * and getPersistentShape maps the id back to the field, so the numbers here and those literals
 * must stay in step.
 */
@MireMexInternalCodegenAPI
protected static final int 
    _button
 = 1;

@MireMexInternalCodegenAPI
protected static final int 
    _button1
 = 2;

@MireMexInternalCodegenAPI
protected static final int 
    _button2
 = 3;

@MireMexInternalCodegenAPI
protected static final int 
    _button4
 = 4;

@MireMexInternalCodegenAPI
protected static final int 
    _button5
 = 5;

@MireMexInternalCodegenAPI
protected static final int 
    _button3
 = 6;

@MireMexInternalCodegenAPI
protected static final int 
    _button10
 = 7;

@MireMexInternalCodegenAPI
protected static final int 
    _button11
 = 8;

@MireMexInternalCodegenAPI
protected static final int 
    _button12
 = 9;

@MireMexInternalCodegenAPI
protected static final int 
    _combobox
 = 10;

@MireMexInternalCodegenAPI
protected static final int 
    _oval
 = 11;

@MireMexInternalCodegenAPI
protected static final int 
    _rectangle
 = 12;

@MireMexInternalCodegenAPI
protected static final int 
    _triangle
 = 13;

@MireMexInternalCodegenAPI
protected static final int 
    _rectangle1
 = 14;

@MireMexInternalCodegenAPI
protected static final int 
    _text
 = 15;

@MireMexInternalCodegenAPI
protected static final int 
    _text1
 = 16;

@MireMexInternalCodegenAPI
protected static final int 
    _text2
 = 17;

@MireMexInternalCodegenAPI
protected static final int 
    _text3
 = 18;

@MireMexInternalCodegenAPI
protected static final int 
    _text4
 = 19;

@MireMexInternalCodegenAPI
protected static final int 
    _text5
 = 20;

@MireMexInternalCodegenAPI
protected static final int 
    _text6
 = 21;

@MireMexInternalCodegenAPI
protected static final int 
    _text7
 = 22;

@MireMexInternalCodegenAPI
protected static final int 
    _text8
 = 23;

@MireMexInternalCodegenAPI
protected static final int 
    _text9
 = 24;

@MireMexInternalCodegenAPI
protected static final int 
    _text10
 = 25;

@MireMexInternalCodegenAPI
protected static final int 
    _text11
 = 26;

@MireMexInternalCodegenAPI
protected static final int 
    _group
 = 27;

/**
 * One past the largest shape id, 27 for group.
 */
@MireMexInternalCodegenAPI
protected static final int 
    _SHAPE_NEXT_ID_xjal
 = 28;

  

/**
 * presentation and icon use 0 and -1, outside the 1 to 27 range of the other shapes.
 */
@MireMexInternalCodegenAPI
protected static final int 
    _presentation
 = 0;

@MireMexInternalCodegenAPI
protected static final int 
    _icon
 = -1;

  

 protected ShapeButton button;

 protected ShapeButton button1;

 protected ShapeButton button2;

 protected ShapeButton button4;

 protected ShapeButton button5;

 protected ShapeButton button3;

 protected ShapeButton button10;

 protected ShapeButton button11;

 protected ShapeButton button12;

 protected ShapeComboBox combobox;

 /**
  * The three marker shapes. Each is hidden when created, and setup shows exactly one of them when
  * fit is 1, 2 or 3.
  */
 protected ShapeOval oval;

 protected ShapeRectangle rectangle;

 protected ShapePolyLine triangle;

 protected ShapeRectangle rectangle1;

 protected ShapeText text;

 protected ShapeText text1;

 protected ShapeText text2;

 protected ShapeText text3;

 protected ShapeText text4;

 protected ShapeText text5;

 protected ShapeText text6;

 protected ShapeText text7;

 protected ShapeText text8;

 protected ShapeText text9;

 protected ShapeText text10;

 protected ShapeText text11;

 protected ShapeGroup group;

 protected ShapeTopLevelPresentationGroup presentation;

 protected ShapeGroup icon;

 /**
  * Links up the ownership chain. They are transient with REFERENCE serialization, and
  * setupReferences_xjal refills them from the current owner.
  */
 @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
 public transient ProductFamily productFamily;

 @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
 public transient ProductConfiguration productConfiguration;

 @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
 public transient Main main;

 @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
 public transient Solution solution;


  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined()
  {
    return true;
  } 

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible( Agent _a )
  {
    return
    super.isEmbeddedAgentPresentationVisible(_a) 
;
  }

  /**
   * Point offsets of the triangle relative to the shape's own position: (0, 0), (-10, 20) and
   * (-20, 0), with every z offset at 0. The polyline is built closed, so the last point joins back
   * to the first.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _triangle_pointsDX_xjal()
  {
      return new double[] { 
		0.0, 
		-10.0, 
		-20.0
	 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _triangle_pointsDY_xjal()
  {
      return new double[] { 
		0.0, 
		20.0, 
		0.0
	 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _triangle_pointsDZ_xjal()
  {
      return new double[] { 
		0.0, 
		0.0, 
		0.0
	 };
  }

  /**
   * Runs the click action for a button, keyed by shape id. Ids without a case here go to the base
   * class.
   */
  @Override
  @SuppressWarnings
  ( "unchecked" )
  @MireMexInternalCodegenAPI
  public  void executeShapeControlAction(int _shape, int index)
  {
      switch (_shape) {
          case _button: {
              ShapeButton $self = 
	 
	button;
              
	 // Previous: index id - 2 holds the item one before this one when the item with id n sits at
	 // index n - 1. The button is only enabled for id > 1, which keeps the index at 0 or more.
	 productConfiguration.salesItems.get( id - 2 )
	.
	 viewArea
	.
	navigateTo();
	;
              break;
          }
          
          case _button1: {
              ShapeButton $self = 
	 
	button1;
              
	 // Next: index id is the item after this one, and the button is enabled only while
	 // salesItems.size() > id.
	 productConfiguration.salesItems.get( id )
	.
	 viewArea
	.
	navigateTo();
	;
              break;
          }
          
          case _button2: {
              ShapeButton $self = 
	 
	button2;
              
	 main
	.
	 viewArea
	.
	navigateTo();
	;
              
	 // Views reached through main hide this item's control panel, because the panel group's
	 // visibility follows main.controls.
	 main
	.
	 controls
	 = 
false
	;
              break;
          }
          
          case _button4: {
              ShapeButton $self = 
	 
	button4;
              
	 main
	.
	 viewArea1
	.
	navigateTo();
	;
              
	 main
	.
	 controls
	 = 
false
	;
              break;
          }
          
          case _button5: {
              ShapeButton $self = 
	 
	button5;
              
	 main
	.
	 viewArea2
	.
	navigateTo();
	;
              
	 main
	.
	 controls
	 = 
false
	;
              break;
          }
          
          case _button3: {
              ShapeButton $self = 
	 
	button3;
              
	 // Navigates to the first solution's view, so main.solutions must not be empty. The three
	 // buttons after this one likewise need index 0 of each nested list.
	 main
	.
	 solutions
	.
	get( 
0
 )
	.
	viewArea
	.
	navigateTo();
	;
              
	 // Views inside the solution tree show the control panel again.
	 main
	.
	 controls
	 = 
true
	;
              break;
          }
          
          case _button10: {
              ShapeButton $self = 
	 
	button10;
              
	 main
	.
	 solutions
	.
	get( 
0
 )
	.
	 productFamilies
	.
	get( 
0
 )
	.
	viewArea
	.
	navigateTo();
	;
              
	 main
	.
	 controls
	 = 
true
	;
              break;
          }
          
          case _button11: {
              ShapeButton $self = 
	 
	button11;
              
	 main
	.
	 solutions
	.
	get( 
0
 )
	.
	 productFamilies
	.
	get( 
0
 )
	.
	 productConfigurations
	.
	get( 
0
 )
	.
	viewArea
	.
	navigateTo();
	;
              
	 main
	.
	 controls
	 = 
true
	;
              break;
          }
          
          case _button12: {
              ShapeButton $self = 
	 
	button12;
              
	 main
	.
	 solutions
	.
	get( 
0
 )
	.
	 productFamilies
	.
	get( 
0
 )
	.
	 productConfigurations
	.
	get( 
0
 )
	.
	 salesItems
	.
	get( 
0
 )
	.
	viewArea
	.
	navigateTo();
	;
              
	 main
	.
	 controls
	 = 
true
	;
              break;
          }
          
          default: {
              super.executeShapeControlAction( _shape, index );
              break;
          }
      }
  }

  /**
   * Action for controls that carry a value, of which only the year combo box is handled here.
   */
  @Override
  @SuppressWarnings
  ( "unchecked" )
  @MireMexInternalCodegenAPI
  public  void executeShapeControlAction(int _shape, int index, String value)
  {
      switch (_shape) {
          case _combobox: {
              ShapeComboBox $self = 
	 
	combobox;
              
	 // The chosen text is stored as is, and the panel texts parse it on their next refresh.
	 selectedYear
	 = 
	$self.getValue()
	;
              break;
          }
          
          default: {
              super.executeShapeControlAction( _shape, index,  value );
              break;
          }
      }
  }
  /**
   * Recomputed on each refresh through updateDynamicProperties, so Previous turns on or off as id
   * changes. For example, id 1 disables it.
   */
  @MireMexInternalCodegenAPI
  private void _button_SetDynamicParams_xjal(
      ShapeButton shape)
  {
    {
         boolean _enabled = 
	id > 
1
	;
        shape.setEnabled( _enabled );
    }
  }
  
  /**
   * Next is enabled only while another item exists past this one. For example, with 3 items and id
   * 3 the size is not greater than id, so it is disabled.
   */
  @MireMexInternalCodegenAPI
  private void _button1_SetDynamicParams_xjal(
      ShapeButton shape)
  {
    {
         boolean _enabled = 
	productConfiguration
	.
	 salesItems
	.
	size() > 
	id
	;
        shape.setEnabled( _enabled );
    }
  }
  
  @MireMexInternalCodegenAPI
  private void _text_SetDynamicParams_xjal(
      ShapeText shape)
  {
    {
         // Looks up the selected year's entry and shows its NPD cost. A selectedYear that is not a
         // number makes parseInt throw NumberFormatException, and a year missing from yearlyStats
         // makes get return null before the field is read.
         String _text = 
	"NPD costs: " 
	+ 
	yearlyStats
	.
	get( 
	Integer
	.
	parseInt( 
	selectedYear
	 ) 
 )
	.
	 npdCost
	;
        shape.setText( _text );
    }
  }
  
  @MireMexInternalCodegenAPI
  private void _text1_SetDynamicParams_xjal(
      ShapeText shape)
  {
    {
         String _text = 
	"Maintain costs: " 
	+ 
	yearlyStats
	.
	get( 
	Integer
	.
	parseInt( 
	selectedYear
	 ) 
 )
	.
	 maintainCost
	;
        shape.setText( _text );
    }
  }
  
  @MireMexInternalCodegenAPI
  private void _text2_SetDynamicParams_xjal(
      ShapeText shape)
  {
    {
         String _text = 
	"Warranty costs: " 
	+ 
	yearlyStats
	.
	get( 
	Integer
	.
	parseInt( 
	selectedYear
	 ) 
 )
	.
	 warrantyCost
	;
        shape.setText( _text );
    }
  }
  
  @MireMexInternalCodegenAPI
  private void _text3_SetDynamicParams_xjal(
      ShapeText shape)
  {
    {
         String _text = 
	"Archive costs: " 
	+ 
	yearlyStats
	.
	get( 
	Integer
	.
	parseInt( 
	selectedYear
	 ) 
 )
	.
	 archiveCost
	;
        shape.setText( _text );
    }
  }
  
  @MireMexInternalCodegenAPI
  private void _text4_SetDynamicParams_xjal(
      ShapeText shape)
  {
    {
         String _text = 
	"Actual number sales: " 
	+ 
	yearlyStats
	.
	get( 
	Integer
	.
	parseInt( 
	selectedYear
	 ) 
 )
	.
	 numberSold
	;
        shape.setText( _text );
    }
  }
  
  @MireMexInternalCodegenAPI
  private void _text5_SetDynamicParams_xjal(
      ShapeText shape)
  {
    {
         String _text = 
	"Cost of goods sold: " 
	+ 
	yearlyStats
	.
	get( 
	Integer
	.
	parseInt( 
	selectedYear
	 ) 
 )
	.
	 costOfGoodsSold
	;
        shape.setText( _text );
    }
  }
  
  @MireMexInternalCodegenAPI
  private void _text6_SetDynamicParams_xjal(
      ShapeText shape)
  {
    {
         String _text = 
	"Profit: " 
	+ 
	yearlyStats
	.
	get( 
	Integer
	.
	parseInt( 
	selectedYear
	 ) 
 )
	.
	 profit
	;
        shape.setText( _text );
    }
  }
  
  @MireMexInternalCodegenAPI
  private void _text7_SetDynamicParams_xjal(
      ShapeText shape)
  {
    {
         String _text = 
	"Price: " 
	+ 
	yearlyStats
	.
	get( 
	Integer
	.
	parseInt( 
	selectedYear
	 ) 
 )
	.
	 price
	;
        shape.setText( _text );
    }
  }
  
  @MireMexInternalCodegenAPI
  private void _text8_SetDynamicParams_xjal(
      ShapeText shape)
  {
    {
         String _text = 
	"Cost: " 
	+ 
	yearlyStats
	.
	get( 
	Integer
	.
	parseInt( 
	selectedYear
	 ) 
 )
	.
	 cost
	;
        shape.setText( _text );
    }
  }
  
  @MireMexInternalCodegenAPI
  private void _text9_SetDynamicParams_xjal(
      ShapeText shape)
  {
    {
         String _text = 
	"Projected volume: " 
	+ 
	yearlyStats
	.
	get( 
	Integer
	.
	parseInt( 
	selectedYear
	 ) 
 )
	.
	 volume
	;
        shape.setText( _text );
    }
  }
  
  @MireMexInternalCodegenAPI
  private void _text10_SetDynamicParams_xjal(
      ShapeText shape)
  {
    {
         // Revenue shown here is computed on each refresh as numberSold times price of the
         // selected year's entry. It does not come from the revenue field. Example: 40 sold at
         // price 25 shows 1000.
         String _text = 
	"Revenue: " 
	+ 
	yearlyStats
	.
	get( 
	Integer
	.
	parseInt( 
	selectedYear
	 ) 
 )
	.
	 numberSold
	*
	yearlyStats
	.
	get( 
	Integer
	.
	parseInt( 
	selectedYear
	 ) 
 )
	.
	 price
	;
        shape.setText( _text );
    }
  }
  
  @MireMexInternalCodegenAPI
  private void _text11_SetDynamicParams_xjal(
      ShapeText shape)
  {
    {
         // Shows the name parameter, refreshed on each update, so a later set_name appears without
         // rebuilding the shape.
         String _text = 
	
	name
	;
        shape.setText( _text );
    }
  }
  
  /**
   * Panel visibility is bound to main.controls on each refresh. Since the group holds the buttons
   * too, hiding it also hides every button.
   */
  @MireMexInternalCodegenAPI
  private void _group_SetDynamicParams_xjal(
      ShapeGroup shape)
  {
    {
         boolean _visible = 
	main
	.
	 controls
	;
        shape.setVisible( _visible );
    }
  }

  /**
   * Creates every shape the group and presentation later contain. It runs in the constructors,
   * before doCreate, so _createPersistentElementsAP0_xjal can collect these fields.
   */
  @MireMexInternalCodegenAPI
  private void _createPersistentElementsBP0_xjal()
  {
    //ID of the dynamic shape: 1
    button = new ShapeButton(
 this 
, 
true 
, 
-180.0 
, 
-230.0 
, 
100.0 
, 
30.0 
, 
UtilitiesColor
.
controlDefault 
, 
UtilitiesColor
.
controlDefault 
, 
true 
, 
_button_Font
, 
"Previous"
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294626750498L;
      @Override
      public void updateDynamicProperties( boolean publicOnly )
      {
          // The enabled state is updated before the base refresh, so the refresh uses the value
          // just computed.
          _button_SetDynamicParams_xjal( this );
          super.updateDynamicProperties( publicOnly );
      }
  @MireMexInternalCodegenAPI
  public void action(){
  // Id 1 matches the _button constant, which selects the Previous case.
  executeShapeControlAction(1, 0);
}

}
;
    //ID of the dynamic shape: 2
    button1 = new ShapeButton(
 this 
, 
true 
, 
-70.0 
, 
-230.0 
, 
100.0 
, 
30.0 
, 
UtilitiesColor
.
controlDefault 
, 
UtilitiesColor
.
controlDefault 
, 
true 
, 
_button1_Font
, 
"Next"
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294626750769L;
      @Override
      public void updateDynamicProperties( boolean publicOnly )
      {
          _button1_SetDynamicParams_xjal( this );
          super.updateDynamicProperties( publicOnly );
      }
  @MireMexInternalCodegenAPI
  public void action(){
  executeShapeControlAction(2, 0);
}

}
;
    //ID of the dynamic shape: 3
    button2 = new ShapeButton(
 this 
, 
true 
, 
-180.0 
, 
-290.0 
, 
100.0 
, 
30.0 
, 
UtilitiesColor
.
controlDefault 
, 
UtilitiesColor
.
controlDefault 
, 
true 
, 
_button2_Font
, 
"Main"
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294627803253L;
  @MireMexInternalCodegenAPI
  public void action(){
  executeShapeControlAction(3, 0);
}

}
;
    //ID of the dynamic shape: 4
    button4 = new ShapeButton(
 this 
, 
true 
, 
-70.0 
, 
-290.0 
, 
100.0 
, 
30.0 
, 
UtilitiesColor
.
controlDefault 
, 
UtilitiesColor
.
controlDefault 
, 
true 
, 
_button4_Font
, 
"Active items"
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294627803253L;
  @MireMexInternalCodegenAPI
  public void action(){
  executeShapeControlAction(4, 0);
}

}
;
    //ID of the dynamic shape: 5
    button5 = new ShapeButton(
 this 
, 
true 
, 
40.0 
, 
-290.0 
, 
100.0 
, 
30.0 
, 
UtilitiesColor
.
controlDefault 
, 
UtilitiesColor
.
controlDefault 
, 
true 
, 
_button5_Font
, 
"Sales figures"
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294627803249L;
  @MireMexInternalCodegenAPI
  public void action(){
  executeShapeControlAction(5, 0);
}

}
;
    //ID of the dynamic shape: 6
    button3 = new ShapeButton(
 this 
, 
true 
, 
150.0 
, 
-290.0 
, 
100.0 
, 
30.0 
, 
UtilitiesColor
.
controlDefault 
, 
UtilitiesColor
.
controlDefault 
, 
true 
, 
_button3_Font
, 
"Solutions"
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294627803249L;
  @MireMexInternalCodegenAPI
  public void action(){
  executeShapeControlAction(6, 0);
}

}
;
    //ID of the dynamic shape: 7
    button10 = new ShapeButton(
 this 
, 
true 
, 
260.0 
, 
-290.0 
, 
100.0 
, 
30.0 
, 
UtilitiesColor
.
controlDefault 
, 
UtilitiesColor
.
controlDefault 
, 
true 
, 
_button10_Font
, 
"Product families"
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294627803253L;
  @MireMexInternalCodegenAPI
  public void action(){
  executeShapeControlAction(7, 0);
}

}
;
    //ID of the dynamic shape: 8
    button11 = new ShapeButton(
 this 
, 
true 
, 
370.0 
, 
-290.0 
, 
100.0 
, 
30.0 
, 
UtilitiesColor
.
controlDefault 
, 
UtilitiesColor
.
controlDefault 
, 
true 
, 
_button11_Font
, 
"Product configurations"
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294627803253L;
  @MireMexInternalCodegenAPI
  public void action(){
  executeShapeControlAction(8, 0);
}

}
;
    //ID of the dynamic shape: 9
    button12 = new ShapeButton(
 this 
, 
true 
, 
480.0 
, 
-290.0 
, 
100.0 
, 
30.0 
, 
UtilitiesColor
.
controlDefault 
, 
UtilitiesColor
.
controlDefault 
, 
true 
, 
_button12_Font
, 
"Sales items"
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294627803249L;
  @MireMexInternalCodegenAPI
  public void action(){
  executeShapeControlAction(9, 0);
}

}
;
    //ID of the dynamic shape: 10
    combobox = new ShapeComboBox(
 this 
, 
true 
, 
20.0 
, 
-160.0 
, 
100.0 
, 
20.0 
, 
UtilitiesColor
.
controlDefault 
, 
UtilitiesColor
.
controlDefault 
, 
true 
, 
_combobox_Font
, 
new String[]{
	"2016" 
}
, 
false 
, 
ShapeControl
.
TYPE_STRING 
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294271300901L;
  @MireMexInternalCodegenAPI
  public void action(){
  // The combo box passes its current value along, and the three-argument executeShapeControlAction
  // stores it in selectedYear.
  executeShapeControlAction(10, 0, value);
}

}
;
    //ID of the dynamic shape: 11
    oval = new ShapeOval(SHAPE_DRAW_2D3D, true, 
0
, 
0
, 
0
, 
0
, 
UtilitiesColor
.
black
, 
null
, 
10
, 
10
, 
10
, 1, 
LINE_STYLE_SOLID
);
    // Hidden at creation. setup shows it only when fit is 1.
    oval.setVisible( false );
    //ID of the dynamic shape: 12
    rectangle = new ShapeRectangle(
SHAPE_DRAW_2D3D
, 
true 
, 
-10.0 
, 
-10.0 
, 
0
, 
0
, 
UtilitiesColor
.
black
, 
null
, 
20
, 
20
, 
10
, 1, 
LINE_STYLE_SOLID
);
    // Hidden until setup is called with fit 2.
    rectangle.setVisible( false );
    //ID of the dynamic shape: 13
    triangle = new ShapePolyLine(
SHAPE_DRAW_2D3D
, 
true 
, 
10.0 
, 
-10.0 
, 
0
, 
UtilitiesColor
.
black
, 
UtilitiesColor
.
white
, 
3
, 
_triangle_pointsDX_xjal()
, 
_triangle_pointsDY_xjal()
, 
_triangle_pointsDZ_xjal()
, 
true 
, 
10
, 1, 
LINE_STYLE_SOLID
);
    // Hidden until setup is called with fit 3.
    triangle.setVisible( false );
    //ID of the dynamic shape: 14
    rectangle1 = new ShapeRectangle(
SHAPE_DRAW_2D3D
, 
true 
, 
-130.0 
, 
-140.0 
, 
0
, 
0
, 
UtilitiesColor
.
black
, 
UtilitiesColor
.
white
, 
250
, 
300
, 
10
, 1, 
LINE_STYLE_SOLID
);
    //ID of the dynamic shape: 15
    text = new ShapeText(
SHAPE_DRAW_2D
, 
true 
, 
-120.0 
, 
-50.0 
, 
0
, 
0
, 
UtilitiesColor
.
black
, 
"text"
, 
_text_Font
, 
ALIGNMENT_LEFT
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294561017973L;
      @Override
      public void updateDynamicProperties( boolean publicOnly )
      {
          _text_SetDynamicParams_xjal( this );
          super.updateDynamicProperties( publicOnly );
      }
}
;
    //ID of the dynamic shape: 16
    text1 = new ShapeText(
SHAPE_DRAW_2D
, 
true 
, 
-120.0 
, 
-30.0 
, 
0
, 
0
, 
UtilitiesColor
.
black
, 
"text"
, 
_text1_Font
, 
ALIGNMENT_LEFT
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294559642741L;
      @Override
      public void updateDynamicProperties( boolean publicOnly )
      {
          _text1_SetDynamicParams_xjal( this );
          super.updateDynamicProperties( publicOnly );
      }
}
;
    //ID of the dynamic shape: 17
    text2 = new ShapeText(
SHAPE_DRAW_2D
, 
true 
, 
-120.0 
, 
-10.0 
, 
0
, 
0
, 
UtilitiesColor
.
black
, 
"text"
, 
_text2_Font
, 
ALIGNMENT_LEFT
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294559989809L;
      @Override
      public void updateDynamicProperties( boolean publicOnly )
      {
          _text2_SetDynamicParams_xjal( this );
          super.updateDynamicProperties( publicOnly );
      }
}
;
    //ID of the dynamic shape: 18
    text3 = new ShapeText(
SHAPE_DRAW_2D
, 
true 
, 
-120.0 
, 
10.0 
, 
0
, 
0
, 
UtilitiesColor
.
black
, 
"text"
, 
_text3_Font
, 
ALIGNMENT_LEFT
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294559985718L;
      @Override
      public void updateDynamicProperties( boolean publicOnly )
      {
          _text3_SetDynamicParams_xjal( this );
          super.updateDynamicProperties( publicOnly );
      }
}
;
    //ID of the dynamic shape: 19
    text4 = new ShapeText(
SHAPE_DRAW_2D
, 
true 
, 
-120.0 
, 
40.0 
, 
0
, 
0
, 
UtilitiesColor
.
black
, 
"text"
, 
_text4_Font
, 
ALIGNMENT_LEFT
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294559986801L;
      @Override
      public void updateDynamicProperties( boolean publicOnly )
      {
          _text4_SetDynamicParams_xjal( this );
          super.updateDynamicProperties( publicOnly );
      }
}
;
    //ID of the dynamic shape: 20
    text5 = new ShapeText(
SHAPE_DRAW_2D
, 
true 
, 
-120.0 
, 
80.0 
, 
0
, 
0
, 
UtilitiesColor
.
black
, 
"text"
, 
_text5_Font
, 
ALIGNMENT_LEFT
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294559970597L;
      @Override
      public void updateDynamicProperties( boolean publicOnly )
      {
          _text5_SetDynamicParams_xjal( this );
          super.updateDynamicProperties( publicOnly );
      }
}
;
    //ID of the dynamic shape: 21
    text6 = new ShapeText(
SHAPE_DRAW_2D
, 
true 
, 
-120.0 
, 
100.0 
, 
0
, 
0
, 
UtilitiesColor
.
black
, 
"text"
, 
_text6_Font
, 
ALIGNMENT_LEFT
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294559970405L;
      @Override
      public void updateDynamicProperties( boolean publicOnly )
      {
          _text6_SetDynamicParams_xjal( this );
          super.updateDynamicProperties( publicOnly );
      }
}
;
    //ID of the dynamic shape: 22
    text7 = new ShapeText(
SHAPE_DRAW_2D
, 
true 
, 
-120.0 
, 
-120.0 
, 
0
, 
0
, 
UtilitiesColor
.
black
, 
"text"
, 
_text7_Font
, 
ALIGNMENT_LEFT
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294559904822L;
      @Override
      public void updateDynamicProperties( boolean publicOnly )
      {
          _text7_SetDynamicParams_xjal( this );
          super.updateDynamicProperties( publicOnly );
      }
}
;
    //ID of the dynamic shape: 23
    text8 = new ShapeText(
SHAPE_DRAW_2D
, 
true 
, 
-120.0 
, 
-100.0 
, 
0
, 
0
, 
UtilitiesColor
.
black
, 
"text"
, 
_text8_Font
, 
ALIGNMENT_LEFT
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294559925618L;
      @Override
      public void updateDynamicProperties( boolean publicOnly )
      {
          _text8_SetDynamicParams_xjal( this );
          super.updateDynamicProperties( publicOnly );
      }
}
;
    //ID of the dynamic shape: 24
    text9 = new ShapeText(
SHAPE_DRAW_2D
, 
true 
, 
-120.0 
, 
-80.0 
, 
0
, 
0
, 
UtilitiesColor
.
black
, 
"text"
, 
_text9_Font
, 
ALIGNMENT_LEFT
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294559924578L;
      @Override
      public void updateDynamicProperties( boolean publicOnly )
      {
          _text9_SetDynamicParams_xjal( this );
          super.updateDynamicProperties( publicOnly );
      }
}
;
    //ID of the dynamic shape: 25
    text10 = new ShapeText(
SHAPE_DRAW_2D
, 
true 
, 
-120.0 
, 
60.0 
, 
0
, 
0
, 
UtilitiesColor
.
black
, 
"text"
, 
_text10_Font
, 
ALIGNMENT_LEFT
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294559712370L;
      @Override
      public void updateDynamicProperties( boolean publicOnly )
      {
          _text10_SetDynamicParams_xjal( this );
          super.updateDynamicProperties( publicOnly );
      }
}
;
    //ID of the dynamic shape: 26
    text11 = new ShapeText(
SHAPE_DRAW_2D
, 
true 
, 
-130.0 
, 
-160.0 
, 
0
, 
0
, 
UtilitiesColor
.
black
, 
"text"
, 
_text11_Font
, 
ALIGNMENT_LEFT
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294628081953L;
      @Override
      public void updateDynamicProperties( boolean publicOnly )
      {
          _text11_SetDynamicParams_xjal( this );
          super.updateDynamicProperties( publicOnly );
      }
}
;
  }

  /**
   * Builds the panel group from shapes made by _createPersistentElementsBP0_xjal. doCreate calls
   * it after that method has run in the constructor, so none of the members are null.
   */
  @MireMexInternalCodegenAPI
  private void _createPersistentElementsAP0_xjal()
  {
    //ID of the dynamic shape: 27
    group = new ShapeGroup(
 this 
, 
SHAPE_DRAW_2D3D
, 
true 
, 
230.0 
, 
330.0 
, 
0
, 
0
, 
new Object[] {
rectangle1
, 
text
, 
text1
, 
text2
, 
text3
, 
text4
, 
text5
, 
text6
, 
text7
, 
text8
, 
text9
, 
text10
, 
text11
, 
button
, 
button1
, 
button2
, 
button4
, 
button5
, 
button3
, 
button10
, 
button11
, 
button12
, 
combobox
}
)
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041294626772002L;
      @Override
      public void updateDynamicProperties( boolean publicOnly )
      {
          _group_SetDynamicParams_xjal( this );
          super.updateDynamicProperties( publicOnly );
      }
}
;
  }

  /**
   * Inverse of the shape-id constants. Ids unknown here are resolved by the base class.
   */
  @Override
  @MireMexInternalCodegenAPI
  public  Object getPersistentShape( int _shape )
  {
    switch( _shape )
    {
      case _button: return button ;
      case _button1: return button1 ;
      case _button2: return button2 ;
      case _button4: return button4 ;
      case _button5: return button5 ;
      case _button3: return button3 ;
      case _button10: return button10 ;
      case _button11: return button11 ;
      case _button12: return button12 ;
      case _combobox: return combobox ;
      case _oval: return oval ;
      case _rectangle: return rectangle ;
      case _triangle: return triangle ;
      case _rectangle1: return rectangle1 ;
      case _text: return text ;
      case _text1: return text1 ;
      case _text2: return text2 ;
      case _text3: return text3 ;
      case _text4: return text4 ;
      case _text5: return text5 ;
      case _text6: return text6 ;
      case _text7: return text7 ;
      case _text8: return text8 ;
      case _text9: return text9 ;
      case _text10: return text10 ;
      case _text11: return text11 ;
      case _group: return group ;
      case _presentation: return presentation ;
      case _icon: return icon ;
      default: return super.getPersistentShape( _shape );
    }
  }
  
  /**
   * Finds the field name of a shape by testing each field in turn and returning the first match. A
   * null shape gives null, any exception during the checks also gives null, and if nothing matches
   * the base class is asked.
   */
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape_xjal( Object _shape )
  {
    try
    {
      if ( _shape == null )
      {
        return null;
      }
      String _name_xjal;
      _name_xjal = checkNameOfShape_xjal( _shape, presentation, "presentation" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, icon, "icon" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, button, "button" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, button1, "button1" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, button2, "button2" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, button4, "button4" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, button5, "button5" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, button3, "button3" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, button10, "button10" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, button11, "button11" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, button12, "button12" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, combobox, "combobox" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, oval, "oval" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, rectangle, "rectangle" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, triangle, "triangle" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, rectangle1, "rectangle1" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, text, "text" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, text1, "text1" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, text2, "text2" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, text3, "text3" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, text4, "text4" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, text5, "text5" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, text6, "text6" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, text7, "text7" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, text8, "text8" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, text9, "text9" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, text10, "text10" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, text11, "text11" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
      _name_xjal = checkNameOfShape_xjal( _shape, group, "group" );
      if ( _name_xjal != null )
      {
        return _name_xjal;
      }
    }
    catch ( Exception e )
    {
      // Errors during the lookup are swallowed, and the caller gets null as if the shape had no
      // name.
      return null;
    }
    return super.getNameOfShape_xjal( _shape );
  }

  /**
   * The changeLife icon and every element below are drawn only when _publicOnly is false.
   */
  @MireMexInternalCodegenAPI
  private void drawModelElements_DynamicEvents_xjal( Panel _panel, Graphics2D _g,
      boolean _publicOnly, boolean _isSuperClass )
  {
      if ( !_publicOnly )
      {
          drawDynamicEvent( _panel, _g, -300, 620, 10, 0, "changeLife", changeLife.class );
      }
  }

  /**
   * Each parameter sits at a fixed position in the inspector layout.
   * onClickModelAt_Parameters_xjal tests the same coordinates, so moving one here needs the
   * matching change there.
   */
  @MireMexInternalCodegenAPI
  private void drawModelElements_Parameters_xjal( Panel _panel, Graphics2D _g,
      boolean _publicOnly, boolean _isSuperClass )
  {
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -300, 70, 10, 0, "id", id, 0 );
      }
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -300, 90, 10, 0, "type", type, 0 );
      }
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -300, 110, 10, 0, "structureLevel", structureLevel, 0 );
      }
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -300, 130, 10, 0, "segment", segment, 0 );
      }
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -300, 150, 10, 0, "customer", customer, 0 );
      }
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -300, 170, 10, 0, "competitiveAdvantage", competitiveAdvantage, 0 );
      }
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -300, 190, 10, 0, "newness", newness, 0 );
      }
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -300, 210, 10, 0, "fit", fit, 0 );
      }
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -300, 50, 10, 0, "name", name, 0 );
      }
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -300, 230, 10, 0, "price", price, 0 );
      }
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -300, 250, 10, 0, "cost", cost, 0 );
      }
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -300, 270, 10, 0, "volume", volume, 0 );
      }
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -150, 50, 10, 0, "npdStart", npdStart, 0 );
      }
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -150, 70, 10, 0, "maintainStart", maintainStart, 0 );
      }
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -150, 90, 10, 0, "warrantyStart", warrantyStart, 0 );
      }
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -150, 110, 10, 0, "archiveStart", archiveStart, 0 );
      }
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -150, 200, 10, 0, "x", x, 0 );
      }
      if ( !_publicOnly )
      {
          drawParameter( _panel, _g, -150, 220, 10, 0, "y", y, 0 );
      }
  }

  @MireMexInternalCodegenAPI
  private void drawModelElements_PlainVariables_xjal( Panel _panel, Graphics2D _g,
      boolean _publicOnly, boolean _isSuperClass )
  {
      if ( !_publicOnly )
      {
          drawPlainVariable( _panel, _g, -300, 320, 10, 0, "npdCost", npdCost, false );
      }
      if ( !_publicOnly )
      {
          drawPlainVariable( _panel, _g, -300, 340, 10, 0, "maintainCost", maintainCost, false );
      }
      if ( !_publicOnly )
      {
          drawPlainVariable( _panel, _g, -300, 360, 10, 0, "warrantyCost", warrantyCost, false );
      }
      if ( !_publicOnly )
      {
          drawPlainVariable( _panel, _g, -300, 380, 10, 0, "archiveCost", archiveCost, false );
      }
      if ( !_publicOnly )
      {
          drawPlainVariable( _panel, _g, -300, 420, 10, 0, "numberSold", numberSold, false );
      }
      if ( !_publicOnly )
      {
          drawPlainVariable( _panel, _g, -300, 440, 10, 0, "cumulativeSales", cumulativeSales, false );
      }
      if ( !_publicOnly )
      {
          drawPlainVariable( _panel, _g, -300, 460, 10, 0, "costOfGoodsSold", costOfGoodsSold, false );
      }
      if ( !_publicOnly )
      {
          drawPlainVariable( _panel, _g, -300, 480, 10, 0, "profit", profit, false );
      }
      if ( !_publicOnly )
      {
          drawPlainVariable( _panel, _g, -300, 500, 10, 0, "margin", margin, false );
      }
      if ( !_publicOnly )
      {
          drawPlainVariable( _panel, _g, -300, 290, 10, 0, "life", life, false );
      }
      if ( !_publicOnly )
      {
          drawPlainVariable( _panel, _g, -300, 530, 10, 0, "selectedYear", selectedYear, false );
      }
      if ( !_publicOnly )
      {
          drawPlainVariable( _panel, _g, -300, 400, 10, 0, "revenue", revenue, false );
      }
  }

  @MireMexInternalCodegenAPI
  private void drawModelElements_CollectionVariables_xjal( Panel _panel, Graphics2D _g,
      boolean _publicOnly, boolean _isSuperClass )
  {
      if ( !_publicOnly )
      {
          drawCollection( _panel, _g, -300, 690, 10, 0, "yearlyStats", yearlyStats );
      }
  }

  @MireMexInternalCodegenAPI
  private void drawModelElements_Functions_xjal( Panel _panel, Graphics2D _g,
      boolean _publicOnly, boolean _isSuperClass )
  {
      if ( !_publicOnly )
      {
          drawFunction( _panel, _g, -300, 570, 10, 0, "setup" );
      }
      if ( !_publicOnly )
      {
          drawFunction( _panel, _g, -300, 590, 10, 0, "increaseLife" );
      }
      if ( !_publicOnly )
      {
          drawFunction( _panel, _g, -300, 650, 10, 0, "timeDifference" );
      }
  }

  /**
   * Links to the owning chain and to connections. Nothing is drawn when only public elements are
   * requested.
   */
  @MireMexInternalCodegenAPI
  private void drawModelElements_AgentLinks_xjal( Panel _panel, Graphics2D _g,
      boolean _publicOnly, boolean _isSuperClass )
  {
    if ( _publicOnly )
    {
      return;
    }
      drawLinkToContainer( _panel, _g, 250, -100, 10, 0, "productFamily", productFamily  );
      drawLinkToContainer( _panel, _g, 150, -100, 10, 0, "productConfiguration", productConfiguration  );
      drawLinkToContainer( _panel, _g, 50, -100, 10, 0, "main", main  );
      drawLinkToContainer( _panel, _g, 350, -100, 10, 0, "solution", solution  );
      drawLinkToAgent( _panel, _g, 50, -50, 15, 0, "connections", true, connections  );
  }

  @Override
  @MireMexInternalCodegenAPI
  public  void drawModelElements( Panel _panel, Graphics2D _g, boolean _publicOnly,
      boolean _isSuperClass )
  {
      // The base class's elements are drawn first, with true passed as _isSuperClass. This class's
      // groups follow in a fixed order.
      super.drawModelElements( _panel, _g, _publicOnly, true );
      drawModelElements_DynamicEvents_xjal( _panel, _g, _publicOnly, _isSuperClass );
      drawModelElements_Parameters_xjal( _panel, _g, _publicOnly, _isSuperClass );
      drawModelElements_PlainVariables_xjal( _panel, _g, _publicOnly, _isSuperClass );
      drawModelElements_CollectionVariables_xjal( _panel, _g, _publicOnly, _isSuperClass );
      drawModelElements_Functions_xjal( _panel, _g, _publicOnly, _isSuperClass );
      drawModelElements_AgentLinks_xjal( _panel, _g, _publicOnly, _isSuperClass );
  }

  /**
   * A hit on one of the owner links opens an inspect box on a single click and browses to that
   * agent on a double click. A hit on connections always opens an inspect box.
   */
  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_AgentLinks_xjal( Panel _panel, double _x, double _y,
      int _clickCount, boolean _publicOnly, boolean _isSuperClass )
  {
      // These coordinates match drawModelElements_AgentLinks_xjal, so clicks land on the icons
      // drawn there.
      if ( modelElementContains( _x, _y, 250, -100 ) )
      {
          if ( _clickCount == 2 )
          {
              _panel.browseAgent_xjal( 250, -100, this, "productFamily" );
          }
          else
          {
              _panel.addInspect( 250, -100, this, "productFamily" );
          }
          return true;
      }
      if ( modelElementContains( _x, _y, 150, -100 ) )
      {
          if ( _clickCount == 2 )
          {
              _panel.browseAgent_xjal( 150, -100, this, "productConfiguration" );
          }
          else
          {
              _panel.addInspect( 150, -100, this, "productConfiguration" );
          }
          return true;
      }
      if ( modelElementContains( _x, _y, 50, -100 ) )
      {
          if ( _clickCount == 2 )
          {
              _panel.browseAgent_xjal( 50, -100, this, "main" );
          }
          else
          {
              _panel.addInspect( 50, -100, this, "main" );
          }
          return true;
      }
      if ( modelElementContains( _x, _y, 350, -100 ) )
      {
          if ( _clickCount == 2 )
          {
              _panel.browseAgent_xjal( 350, -100, this, "solution" );
          }
          else
          {
              _panel.addInspect( 350, -100, this, "solution" );
          }
          return true;
      }
      // Unlike the owner links, connections ignores the click count.
      if ( modelElementContains( _x, _y, 50, -50 ) )
      {
          _panel.addInspect_xjal( 50, -50, this, "connections", 2 );
          return true;
      }
      return false;
  }

  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_Parameters_xjal( Panel _panel, double _x, double _y,
      int _clickCount, boolean _publicOnly, boolean _isSuperClass )
  {
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 70 ) )
      {
          _panel.addInspect( -300, 70, this, "id" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 90 ) )
      {
          _panel.addInspect( -300, 90, this, "type" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 110 ) )
      {
          _panel.addInspect( -300, 110, this, "structureLevel" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 130 ) )
      {
          _panel.addInspect( -300, 130, this, "segment" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 150 ) )
      {
          _panel.addInspect( -300, 150, this, "customer" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 170 ) )
      {
          _panel.addInspect( -300, 170, this, "competitiveAdvantage" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 190 ) )
      {
          _panel.addInspect( -300, 190, this, "newness" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 210 ) )
      {
          _panel.addInspect( -300, 210, this, "fit" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 50 ) )
      {
          _panel.addInspect( -300, 50, this, "name" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 230 ) )
      {
          _panel.addInspect( -300, 230, this, "price" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 250 ) )
      {
          _panel.addInspect( -300, 250, this, "cost" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 270 ) )
      {
          _panel.addInspect( -300, 270, this, "volume" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -150, 50 ) )
      {
          _panel.addInspect( -150, 50, this, "npdStart" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -150, 70 ) )
      {
          _panel.addInspect( -150, 70, this, "maintainStart" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -150, 90 ) )
      {
          _panel.addInspect( -150, 90, this, "warrantyStart" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -150, 110 ) )
      {
          _panel.addInspect( -150, 110, this, "archiveStart" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -150, 200 ) )
      {
          _panel.addInspect( -150, 200, this, "x" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -150, 220 ) )
      {
          _panel.addInspect( -150, 220, this, "y" );
          return true;
      }
      return false;
  }

  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_PlainVariables_xjal( Panel _panel, double _x, double _y,
      int _clickCount, boolean _publicOnly, boolean _isSuperClass )
  {
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 320 ) )
      {
          _panel.addInspect( -300, 320, this, "npdCost" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 340 ) )
      {
          _panel.addInspect( -300, 340, this, "maintainCost" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 360 ) )
      {
          _panel.addInspect( -300, 360, this, "warrantyCost" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 380 ) )
      {
          _panel.addInspect( -300, 380, this, "archiveCost" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 420 ) )
      {
          _panel.addInspect( -300, 420, this, "numberSold" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 440 ) )
      {
          _panel.addInspect( -300, 440, this, "cumulativeSales" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 460 ) )
      {
          _panel.addInspect( -300, 460, this, "costOfGoodsSold" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 480 ) )
      {
          _panel.addInspect( -300, 480, this, "profit" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 500 ) )
      {
          _panel.addInspect( -300, 500, this, "margin" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 290 ) )
      {
          _panel.addInspect( -300, 290, this, "life" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 530 ) )
      {
          _panel.addInspect( -300, 530, this, "selectedYear" );
          return true;
      }
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 400 ) )
      {
          _panel.addInspect( -300, 400, this, "revenue" );
          return true;
      }
      return false;
  }

  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_CollectionVariables_xjal( Panel _panel, double _x, double _y,
      int _clickCount, boolean _publicOnly, boolean _isSuperClass )
  {
      if ( !_publicOnly && modelElementContains( _x, _y, -300, 690 ) )
      {
          _panel.addInspect( -300, 690, this, "yearlyStats" );
          return true;
      }
      return false;
  }

  /**
   * Hit-tests links, then parameters, then plain variables, then collections, and stops at the
   * first group that reports a hit. Only when none does is the click passed to the base class.
   */
  @Override
  @MireMexInternalCodegenAPI
  public  boolean onClickModelAt( Panel _panel, double _x, double _y, int _clickCount,
      boolean _publicOnly, boolean _isSuperClass )
  {
      if ( onClickModelAt_AgentLinks_xjal( _panel, _x, _y, _clickCount, _publicOnly, _isSuperClass ) )
      {
          return true;
      }
      if ( onClickModelAt_Parameters_xjal( _panel, _x, _y, _clickCount, _publicOnly, _isSuperClass ) )
      {
          return true;
      }
      if ( onClickModelAt_PlainVariables_xjal( _panel, _x, _y, _clickCount, _publicOnly, _isSuperClass ) )
      {
          return true;
      }
      if ( onClickModelAt_CollectionVariables_xjal( _panel, _x, _y, _clickCount, _publicOnly, _isSuperClass ) )
      {
          return true;
      }
      return super.onClickModelAt( _panel, _x, _y, _clickCount, _publicOnly, true );
  }

  /**
   * Engine-driven constructor. It builds the first batch of shapes, creates the connections
   * collection, and then fills the owner references, so the button rules that read
   * productConfiguration can run once the owner is set.
   */
  public SalesItem
(
Engine 
 engine, 
Agent 
 owner, 
AgentList
<
? extends SalesItem
> 
 ownerPopulation
)
{
  super( engine, owner, ownerPopulation );
  
  _createPersistentElementsBP0_xjal( );
  
          
		// Created before the base-structure step so that connections already exists when
		// drawLinksToAgents or getLinkToAgentStandard_xjal is first called.
		connections = 
			(LinkToAgentCollection<Agent, Agent>)
                new LinkToAgentStandardImpl<Agent, Agent>(this, _connections_commonAnimationSettings_xjal)
             
			 ;
        
  this.instantiateBaseStructureThis_xjal();
  
  
}
  /**
   * A new owner means a new chain of ProductConfiguration, ProductFamily, Solution and Main, so
   * the four reference fields are refreshed here.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal()
  {
    super.onOwnerChanged_xjal();
    this.setupReferences_xjal();
  }

  @Override
  @MireMexInternalCodegenAPI
  public  void instantiateBaseStructure_xjal()
  {
    super.instantiateBaseStructure_xjal();
    this.instantiateBaseStructureThis_xjal();
  }

  @MireMexInternalCodegenAPI
  private void instantiateBaseStructureThis_xjal()
  {
    this.setupReferences_xjal();
  }

  /**
   * Fills the four owner references through the get_ accessors. When the owner is not a
   * ProductConfiguration, all four end up null.
   */
  @MireMexInternalCodegenAPI
  private void setupReferences_xjal()
  {
    
    	productFamily
       = get_ProductFamily();
        
    	productConfiguration
       = get_ProductConfiguration();
        
    	main
       = get_Main();
        
    	solution
       = get_Solution();
        
  }

/**
 * Builds shapes and connections but does not fill the owner references. These stay null until
 * onOwnerChanged_xjal or instantiateBaseStructure_xjal runs.
 */
public SalesItem
()
{
  
  _createPersistentElementsBP0_xjal( );
  
          
		connections = 
			(LinkToAgentCollection<Agent, Agent>)
                new LinkToAgentStandardImpl<Agent, Agent>(this, _connections_commonAnimationSettings_xjal)
             
			 ;
        
}
/**
 * Constructor taking every parameter. It builds the shapes and connections, then writes each field
 * directly, so no setter or change hook runs for these initial values.
 */
public SalesItem
(
int
 id
, 
int
 type
, 
int
 structureLevel
, 
int
 segment
, 
double
 customer
, 
int
 competitiveAdvantage
, 
int
 newness
, 
int
 fit
, 
String
 name
, 
int
 price
, 
int
 cost
, 
int
 volume
, 
ArrayList
<
Integer
> 
 npdStart
, 
ArrayList
<
Integer
>
 maintainStart
, 
ArrayList
<
Integer
>
 warrantyStart
, 
ArrayList
<
Integer
>
 archiveStart
, 
double
 x
, 
double
 y
)
{
  
  _createPersistentElementsBP0_xjal( );
  
          
		connections = 
			(LinkToAgentCollection<Agent, Agent>)
                new LinkToAgentStandardImpl<Agent, Agent>(this, _connections_commonAnimationSettings_xjal)
             
			 ;
        

  // Marks the parameters as given before they are assigned, so that setParametersToDefaultValues
  // does not override the values passed in.
  markParametersAreSet();
  
  
// Lists are stored by reference: the caller and this agent share the same ArrayList objects.
this.
id
 = 
id
;
this.
type
 = 
type
;
this.
structureLevel
 = 
structureLevel
;
this.
segment
 = 
segment
;
this.
customer
 = 
customer
;
this.
competitiveAdvantage
 = 
competitiveAdvantage
;
this.
newness
 = 
newness
;
this.
fit
 = 
fit
;
this.
name
 = 
name
;
this.
price
 = 
price
;
this.
cost
 = 
cost
;
this.
volume
 = 
volume
;
this.
npdStart
 = 
npdStart
;
this.
maintainStart
 = 
maintainStart
;
this.
warrantyStart
 = 
warrantyStart
;
this.
archiveStart
 = 
archiveStart
;
this.
x
 = 
x
;
this.
y
 = 
y
;
  
  
}
/**
 * Creation step. It initialises plain variables, builds the panel group, wraps the markers and
 * panel in the top-level presentation, adds an empty icon, and applies initial conditions last.
 */
@Override
@MireMexInternalCodegenAPI
public  void doCreate( )
{
    super.doCreate();
    
    // Plain variables are set before the shapes that display them are grouped, so selectedYear
    // already holds "2016" when the panel first refreshes.
    setupPlainVariables_SalesItem_xjal(); 
    _createPersistentElementsAP0_xjal();
    
// The marker shapes and the panel group are the only members of the top-level presentation.
// rectangle1, the texts and the buttons belong to it through group.
presentation = new ShapeTopLevelPresentationGroup
(
 this 
, 
true 
, 
0
, 
0
, 
0
, 
0
, 
new Object[] {
oval
, 
rectangle
, 
triangle
, 
group
}
)
;
icon = new ShapeGroup
(
 this 
, 
true 
, 
0
, 
0
, 
0
, 
new Object[] {}
)
;
  
  // Runs after presentation and icon exist, so initial conditions can refer to them.
  setupInitialConditions_xjal( SalesItem.class );
  
}

/**
 * Sets a speed of 10.0 in MPS units, but only for an extension that is both an
 * ExtAgentWithSpatialMetrics and an ExtWithSpaceType. Other extensions are left untouched.
 */
@MireMexInternalCodegenAPI
public void setupExt_xjal( AgentExtension _ext )
{
  if ( _ext instanceof ExtAgentWithSpatialMetrics )
  {
    if ( _ext instanceof ExtWithSpaceType )
    {
      double _value = 10.0;
      ( ( ExtAgentWithSpatialMetrics )_ext ).setSpeed( _value, MPS );
    }
  }
}
  @Override
  @MireMexInternalCodegenAPI
  public  void doStart()
  {
    super.doStart();
      
  }
  /**
   * Startup shows and colours the marker chosen by fit, then copies the combo box's current value
   * into selectedYear, replacing the "2016" written during creation with whatever the box now
   * holds.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onStartup()
  {
    super.onStartup();
      setup(
 fit 
)
	;
      					
				selectedYear
				 = 
combobox
.
getValue()
			;
  }
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal()
  {
    setupPlainVariables_SalesItem_xjal();
  }

  /**
   * Runs during doCreate, before onStartup. revenue is computed once here from the numberSold and
   * price values at that moment and is not updated later by this class.
   */
  @MireMexInternalCodegenAPI
  private void setupPlainVariables_SalesItem_xjal()
  {
    
    selectedYear
     = 
"2016"
    ;

    
    // price is promoted to double for the product. For example, numberSold 0.0 gives revenue 0.0
    // whatever the price.
    revenue
     = 
numberSold
    *
price
    ;

  }

/**
 * Returns the owner only if it is a ProductConfiguration, otherwise null. The other three
 * accessors build on this method.
 */
public ProductConfiguration get_ProductConfiguration(){
  Agent owner = getOwner();
  return (owner instanceof ProductConfiguration) ? (ProductConfiguration)owner : null;
}




/**
 * Reaches the family through the configuration that owns this item, and returns null when there is
 * no such configuration.
 */
public ProductFamily get_ProductFamily(){
  ProductConfiguration ownerAccessor = get_ProductConfiguration();
  if(ownerAccessor != null){
    ProductFamily owner = ownerAccessor.get_ProductFamily();    
    // The conditional returns owner in both cases, so the result is exactly what the configuration
    // reported, including null.
    return  (owner != null) ? owner : null;
  }
  return null;
}




/**
 * Same pattern as get_ProductFamily: it walks one level up to the configuration, then asks that
 * configuration for its Solution.
 */
public Solution get_Solution(){
  ProductConfiguration ownerAccessor = get_ProductConfiguration();
  if(ownerAccessor != null){
    Solution owner = ownerAccessor.get_Solution();    
    return  (owner != null) ? owner : null;
  }
  return null;
}




/**
 * Same pattern, ending at Main. The navigation buttons dereference the result, so they need a
 * non-null Main.
 */
public Main get_Main(){
  ProductConfiguration ownerAccessor = get_ProductConfiguration();
  if(ownerAccessor != null){
    Main owner = ownerAccessor.get_Main();    
    return  (owner != null) ? owner : null;
  }
  return null;
}











/**
 * Drawing settings shared by every SalesItem's connections: black solid line of width 1.0 with no
 * arrow.
 */
@MireMexInternalCodegenAPI
 static 
LinkToAgentAnimationSettings
 _connections_commonAnimationSettings_xjal
 =
			 new LinkToAgentAnimationSettingsImpl( 
false
,
 
UtilitiesColor
.
black
,
 
1.0
,
 
LINE_STYLE_SOLID
,
 
ARROW_NONE
,
 
0.0
)
			 ;
 /**
  * Links from this agent to others, created in each constructor with the shared animation settings
  * above.
  */
 public 
LinkToAgentCollection
<
Agent
,
 
Agent
>
 connections;

public LinkToAgentCollection<? extends Agent,? extends Agent> getLinkToAgentStandard_xjal(){
  return connections;
}

/**
 * Links are drawn in the pass under the agents. The pass over the agents adds nothing beyond the
 * base class.
 */
@Override
@MireMexInternalCodegenAPI
public void drawLinksToAgents( boolean _underAgents_xjal, LinkToAgentAnimator _animator_xjal )
{
  super.drawLinksToAgents( _underAgents_xjal, _animator_xjal );
  if ( _underAgents_xjal )
  {
    _animator_xjal.drawLink
    (this,
     connections,
     true
     ,true
     );
  }
}
@MireMexInternalCodegenAPI
private static final long serialVersionUID =  -9043041291339546914L;
    /**
     * Narrows the base population to a list of SalesItem agents. The cast is not checked at run
     * time.
     */
    @Override
    public 
    AgentList
    <
   ? extends SalesItem
    >
    getPopulation()
    {
        return (
    AgentList
    <
   ? extends SalesItem
    >
) super.getPopulation();
    }

  /**
   * The base class's neighbour list, cast to a SalesItem list for callers. The elements are not
   * checked.
   */
  @Override
  public List< ? extends SalesItem> agentsInRange(double distance)
  {
    return (List< ? extends SalesItem>)super.agentsInRange(distance);
  }


}
