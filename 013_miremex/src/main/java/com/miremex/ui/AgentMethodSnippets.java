/*
 * Builds Java method declarations as text, to be placed in the body of a class generated for an
 * OMActiveObjectClass, and chooses the block from that class's flow-chart usage. Each block is a
 * fixed string assembled from this instance's line separator. The separator comes from the system
 * property line.separator, or from a static override that createWithSeparator sets only while it
 * builds one instance. Most generated methods call ext(...) on a library extension class and
 * return its result or pass the arguments on; others call the same-named superclass method.
 * getCodeFor picks one block, or two joined blocks for transporters, and returns it.
 */
package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.OMActiveObjectClass;

/**
 * Each instance holds its own copies of the snippet strings, built once during construction with
 * that instance's newline value. Two instances made with different separators therefore produce
 * text that differs only in its line breaks. The snippet fields and newline are final, and
 * getCodeFor only reads them and a local buffer, so one instance can serve any number of classes,
 * one call each. Instances come either from a plain constructor call, which uses the system
 * separator, or from createWithSeparator, which injects a chosen one.
 */
public class AgentMethodSnippets extends CodeSnippetBase {
	
	// flag used to allow for creation of copies with custom line separators; use createWithSeparator() method to get such copy
	protected static String lineSeparatorOverride = null;
	/**
	 * Returns the separator that is embedded in every snippet of this instance, so any caller that
	 * joins its own text to a snippet with lineSeparator() breaks lines the same way the snippet
	 * does. newline is assigned only after the CodeSnippetBase constructor has returned, because
	 * Java initializes subclass fields after the superclass constructor runs; a call made while
	 * that superclass constructor is still running would therefore see null here.
	 */
	@Override protected String lineSeparator() { return newline; }
	
	/**
	 * Produces an instance whose snippets use the given separator instead of the system one, by
	 * parking the value in a static field that the newline initializer reads during construction.
	 * The method is static and synchronized, so it locks on the AgentMethodSnippets class object
	 * and two calls cannot interleave their set, construct and reset steps. Without the lock, a
	 * thread asking for "\n" could construct its instance while another thread's "\r\n" sits in
	 * the field, and would get the wrong separator baked into every snippet.
	 */
	public static synchronized AgentMethodSnippets createWithSeparator(String separator) {
		// Must happen before the constructor runs, because the newline field reads the static
		// value only once, while it is being initialized. Passing null leaves the field null, so
		// the instance falls back to the line.separator system property and ends up exactly like
		// one made with a plain constructor call.
		lineSeparatorOverride = separator;
		
		// During this constructor call Java runs the instance field initializers in text order:
		// newline first, which reads the static override, then each snippet field, which
		// concatenates its lines with newline. So the whole text of every snippet is fixed at this
		// point. Any later change to the static field has no effect on the object created here.
		final AgentMethodSnippets result = new AgentMethodSnippets();
		
		// Restores the default so that a later plain new AgentMethodSnippets(), made without going
		// through this method, reads the system separator again. For example, after
		// createWithSeparator("\n") on Windows, a plain construction still gets "\r\n" from
		// line.separator instead of the "\n" left over from this call.
		lineSeparatorOverride = null;
		
		// The returned object already keeps the chosen separator in its own final newline field
		// and in every snippet string, so resetting the static field just above does not affect
		// it.
		return result;
	}
	
	/**
	 * Evaluated once per instance, during construction, from the static override if that is
	 * non-null, otherwise from the JVM's line.separator system property at that moment. It is
	 * declared above every snippet field, and those initializers name it directly. Java rejects a
	 * simple-name read of a field in an initializer that appears before that field's declaration,
	 * so any new snippet field must be declared below this line. The field is public, so outside
	 * code can read the separator this instance uses.
	 */
	public final String newline = lineSeparatorOverride == null ? System.getProperties().getProperty(
		"line.separator"
	): lineSeparatorOverride;
	
	/**
	 * @return code for a model element class description
	 */
	public String getCodeFor(OMActiveObjectClass aoc, IModelGenerationContext context) {
		// Starts empty. The TRANSPORTER case appends twice and each other listed case appends
		// once. When nothing is appended, toString gives an empty string rather than null.
		StringBuffer classComment = new StringBuffer();
		
		// Read once into a local variable so that the lookup guard and the switch below both act
		// on the same value, even if the object model could hand back a different one on a second
		// call.
		final FlowChartsUsage agentFlowChartsSubtype = aoc.getFlowChartsUsage();
		
		// The switch runs only when FlowChartsUsageUtil.lookup returns a non-null result for this
		// usage; otherwise no text is appended and the method returns an empty string. A Java
		// switch on a null enum reference throws NullPointerException, so a null usage can reach
		// that exception only if lookup returns something non-null for null.
		if (FlowChartsUsageUtil.lookup(agentFlowChartsSubtype) != null) {
			// Case labels name the FlowChartsUsage constants without qualification, as Java
			// requires in a switch on an enum. Each listed case appends its block and then breaks.
			// Any constant that passes the guard but is not listed goes to default, which appends
			// nothing.
			switch (agentFlowChartsSubtype) {
				// Resource units get wrappers that send every call to
				// processmodeling.ResourceUnitExtension through ext(...). These cover pool and
				// type, repair and failure statistics, busy and idle state, utilization,
				// reservation, tasks, the home position and downtime totals.
				case RESOURCE_UNIT:
					// The buffer is still empty here, so the result is exactly
					// resourceUnitMethods. Unlike the other blocks, it begins directly with the
					// first declaration's two-space indent rather than with a line separator.
					classComment.append(resourceUnitMethods);
					// Without this break, execution would fall through to MATERIAL_ITEM and also
					// append the material-item wrappers. The two spaces that end
					// resourceUnitMethods would then run straight into the line separator that
					// begins materialItemMethods.
					break;
				// Material items get wrappers that forward to
				// material_handling.MaterialItemExtension: orientation on a conveyor, leading and
				// trailing edge data, the conveyTo overloads, the carrying transporter and the
				// conveying speed.
				case MATERIAL_ITEM:
					// The result is exactly materialItemMethods: it starts with a line separator
					// and ends with a single tab and no line break.
					classComment.append(materialItemMethods);
					// Without this break, the material item would also receive both transporter
					// halves from the next case and end up with TransporterExtension wrappers,
					// which call ext(...) for an extension class other than the one the rest of
					// this block uses.
					break;
				// Both transporter halves are appended, and in this order. transporterMoveMethods
				// ends with a lone @MireMexInternalAPI line that annotates the first method of
				// transporterMoveToMethods. If the first half were appended alone or after the
				// second, that annotation would dangle at the end of the output and the generated
				// source would not compile. If the second half were appended alone,
				// totalBreaksTime() would lose its annotation.
				case TRANSPORTER:
					// This half opens with a line separator and holds the wrappers that forward to
					// TransporterExtension. These cover home position, reservation, tasks, repair
					// and failure statistics, state and speed settings, trailers and cargo
					// positions, route recalculation, collisions and move. It ends with the
					// annotated totalDowntime, totalRepairTime and totalMaintenanceTime methods
					// without units.
					classComment.append(transporterMoveMethods);
					// This half completes the block. It adds the remaining total*Time methods and
					// the moveTo, moveToInTime and moveToStraight wrappers that call the
					// superclass. Then come the jump methods that forward to the extension, the
					// jumpTo wrappers and startDelivery. The joined result ends at startDelivery's
					// closing brace with no line break.
					classComment.append(transporterMoveToMethods);
					// Without this break, the pedestrian wrappers would follow startDelivery's
					// closing brace. pedestrianMethods begins with a line separator, so the text
					// would still split into lines, but a transporter class would gain
					// PedExtension calls.
					break;
				// Pedestrians get wrappers that forward to pedestrian.PedExtension for settings,
				// level, group, diameter, radius and comfortable speed, plus a getId() that
				// returns super.getId().
				case PED:
					// The result is exactly pedestrianMethods, which begins and ends with a line
					// separator. It is the only block here whose last character is a line break.
					classComment.append(pedestrianMethods);
					// Without this break, the rail-car wrappers would be appended too. Both blocks
					// declare getSettings() with no parameters, one returning PedSettings and one
					// returning RailSettings. Java does not allow two methods with the same name
					// and parameter list in one class, so the generated source would not compile.
					break;
				// Rail cars get wrappers that forward to rail.RailCarExtension: size, coupling,
				// track position, callbacks at track points, and movement control.
				case RAIL_CAR:
					// The result is exactly railCarMethods: it starts with a line separator and
					// ends with two spaces and no line break.
					classComment.append(railCarMethods);
					// Without this break, execution would fall into TRAIN and append the train
					// block as well. Both blocks declare getDirection() and getDistanceDriven()
					// with empty parameter lists, so the generated class would hold duplicate
					// methods and fail to compile.
					break;
				// Train agents get the block whose methods forward to rail.TrainExtension.
				case TRAIN:
					// The buffer was empty, so the returned value is trainMethods unchanged, with
					// nothing added before or after it.
					classComment.append(trainMethods);
					// Without this break, execution would fall into CAR and add roadCarMethods.
					// Both blocks declare getRoute() with no parameters but return
					// com.miremex.libraries.rail.Route and com.miremex.libraries.road.Route
					// respectively, which gives two methods with one signature in the same class.
					break;
				// Car agents get the block whose methods forward to road.CarExtension.
				case CAR:
					// Again appended to an empty buffer, so the result is roadCarMethods character
					// for character.
					classComment.append(roadCarMethods);
					// CAR is the last listed case and default appends nothing, so dropping this
					// break would not change today's output. It does keep a case later inserted
					// between CAR and default from also receiving the car wrappers.
					break;
				// Reached for any FlowChartsUsage value that passes the lookup guard but is not
				// listed above. Such a value appends no text, so the method returns an empty
				// string for it.
				default:
					break;
			}
		}
		// Never null: the caller gets one block, the two transporter halves joined, or an empty
		// string when the lookup guard fails or the default branch is taken. A caller can
		// therefore concatenate the result directly.
		return classComment.toString();
	}
	
	protected final String resourceUnitMethods =
	    "  public com.miremex.libraries.processmodeling.ResourcePool resourcePool() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).resourcePool();" + newline +
		"  }" + newline + newline +
		
		"  public com.miremex.libraries.processmodeling.ResourceType getResourceType() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).getResourceType();" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public double mttr() {" + newline +
		"  	return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).mttr();" + newline +
		"  }" + newline +
		"  " + newline +

		"  public double mttr(Downtime downtime) {" + newline +
		"  	return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).mttr(downtime);" + newline +
		"  }" + newline +
		"  " + newline +

		"  public double mttr(TimeUnits units) {" + newline +
		"  	return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).mttr(units);" + newline +
		"  }" + newline +
		"  " + newline +

		"  public double mttr(Downtime downtime, TimeUnits units) {" + newline +
		"  	return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).mttr(downtime, units);" + newline +
		"  }" + newline +
		"  " + newline +

		"  public double mtbf() {" + newline +
		"  	return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).mtbf();" + newline +
		"  }" + newline +
		"  " + newline +
 
		"  public double mtbf(Downtime downtime) {" + newline +
		"  	return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).mtbf(downtime);" + newline +
		"  }" + newline +
		"  " + newline +
 
		"  public double mtbf(TimeUnits units) {" + newline +
		"  	return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).mtbf(units);" + newline +
		"  }" + newline +
		"  " + newline +
 
		"  public double mtbf(Downtime downtime, TimeUnits units) {" + newline +
		"  	return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).mtbf(downtime, units);" + newline +
		"  }" + newline +
		newline +
		
		"  public boolean isBusy() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).isBusy();" + newline +
		"  }" + newline +
		newline +
		
		"  public boolean isIdle() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).isIdle();" + newline +
		"  }" + newline +
		newline +
		
		"  public double getUtilization() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).getUtilization();" + newline +
		"  }" + newline +
		newline +
		
		"  public double timeInState(com.miremex.libraries.processmodeling.ResourceUsageState state) {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).timeInState(state);" + newline +
		"  }" + newline +
		newline +
		
		"  public double timeInState(com.miremex.libraries.processmodeling.ResourceUsageState state, TimeUnits units) {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).timeInState(state, units);" + newline +
		"  }" + newline +
		newline +
		
		"  public void resetStats() {" + newline +
		"    ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).resetStats();" + newline +
		"  }" + newline +
		newline +
		
		"  public boolean isReserved() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).isReserved();" + newline +
		"  }" + newline +
		newline +
		
		"  public Agent getReservedBy() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).getReservedBy();" + newline +
		"  }" + newline +
		newline +
		
		"  public Agent getServicedEntity() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).getServicedEntity();" + newline +
		"  }" + newline +
		newline +
		
		"  public com.miremex.libraries.processmodeling.ResourceTaskType currentTaskType() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).currentTaskType();" + newline +
		"  }" + newline +
		newline +
		
		"  public com.miremex.libraries.processmodeling.ResourceUnitTask currentTask() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).currentTask();" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  @MireMexInternalAPI" + newline +
		"  public boolean canSwitchToTask(com.miremex.libraries.processmodeling.ResourceUnitTask task) {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).canSwitchToTask(task);" + newline +
		"  }" + newline +
		newline +
		
		"  @MireMexInternalAPI" + newline +
		"  public void addTask(com.miremex.libraries.processmodeling.ResourceUnitTask task) {" + newline +
		"    ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).addTask(task);" + newline +
		"  }" + newline +
		newline +
		
		"  @MireMexInternalAPI" + newline +
		"  public void removeTask(com.miremex.libraries.processmodeling.ResourceUnitTask task) {" + newline +
		"    ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).removeTask(task);" + newline +
		"  }" + newline +
		newline +
		
		"  public void setHomeLocation(INode home) {" + newline +
		"    ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).setHomeLocation(home);" + newline +
		"  }" + newline +
		newline +
		
		"  public INode getHomeLocation() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).getHomeLocation();" + newline +
		"  }" + newline +
		newline +
		
		"  public void setHomePosition(double x, double y) {" + newline +
		"    ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).setHomePosition(x, y);" + newline +
		"  }" + newline +
		newline +
		
		"  public void setHomePosition(double x, double y, double z) {" + newline +
		"    ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).setHomePosition(x, y, z);" + newline +
		"  }" + newline +
		newline +
		
		"  public double getHomeX() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).getHomeX();" + newline +
		"  }" + newline +
		newline +
		
		"  public double getHomeY() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).getHomeY();" + newline +
		"  }" + newline +
		newline +
		
		"  public double getHomeZ() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).getHomeZ();" + newline +
		"  }" + newline +
		newline +
		
		"  public double getHomeRotation() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).getHomeRotation();" + newline +
		"  }" + newline +
		newline +
		
		"  public void setAttached(boolean attached) {" + newline +
		"    ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).setAttached(attached);" + newline +
		"  }" + newline +
		newline +
		
		"  public boolean isAttached() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).isAttached();" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public double totalDowntime() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).totalDowntime();" + newline +
		"  }" + newline +
		newline +
		
		"  public double totalRepairTime() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).totalRepairTime();" + newline +
		"  }" + newline +
		"	" + newline +
		
		"  public double totalMaintenanceTime() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).totalMaintenanceTime();" + newline +
		"  }" + newline +
		newline +
		
		"  public double totalBreaksTime() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).totalBreaksTime();" + newline +
		"  }" + newline +
		newline +
		
		"  public double totalCustomTasksTime() {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).totalCustomTasksTime();" + newline +
		"  }" + newline +
		newline +
		
		"  public double totalDowntime(TimeUnits units) {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).totalDowntime(units);" + newline +
		"  }" + newline +
		newline +
		
		"  public double totalRepairTime(TimeUnits units) {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).totalRepairTime(units);" + newline +
		"  }" + newline +

		newline +
		
		"  public double totalMaintenanceTime(TimeUnits units) {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).totalMaintenanceTime(units);" + newline +
		"  }" + newline +
		newline +
		
		"  public double totalBreaksTime(TimeUnits units) {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).totalBreaksTime(units);" + newline +
		"  }" + newline +
		newline +
		
		"  public double totalCustomTasksTime(TimeUnits units) {" + newline +
		"    return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).totalCustomTasksTime(units);" + newline +
		"  }" + newline +
		"  ";

	/**
	 * Every method calls ext(com.miremex.libraries.material_handling.MaterialItemExtension.class)
	 * and passes its arguments through unchanged. That includes the conveyorsToAvoid arrays of the
	 * four conveyTo overloads that take a target, while the parameterless conveyTo forwards with
	 * no arguments. AgentOrientation, ConveyorPath, List, LengthUnits, Position,
	 * PositionOnConveyor, ConveyorSimpleStation, ConveyorCustomStation, Agent and SpeedUnits are
	 * unqualified and must resolve in the generated class. getConveyingSpeed has forms with and
	 * without SpeedUnits. Indentation is mostly tabs, with a few lines mixing in spaces. The
	 * string opens with a line separator and ends with a single tab.
	 */
	protected final String materialItemMethods = newline +
		"	public AgentOrientation getOrientationOnConveyor() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).getOrientationOnConveyor();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void setOrientationOnConveyor(AgentOrientation orientation) {" + newline +
		"		ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).setOrientationOnConveyor(orientation);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public boolean canChangeOrientationOnConveyor(AgentOrientation orientation) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).canChangeOrientationOnConveyor(orientation);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public ConveyorPath getLeadingEdgeConveyor() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).getLeadingEdgeConveyor();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public ConveyorPath getTrailingEdgeConveyor() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).getTrailingEdgeConveyor();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public List<ConveyorPath> getConveyors() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).getConveyors();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double getLeadingEdgeOffset(LengthUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).getLeadingEdgeOffset(units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double getTrailingEdgeOffset(LengthUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).getTrailingEdgeOffset(units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public Position getLeadingEdgePosition() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).getLeadingEdgePosition();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public Position getTrailingEdgePosition() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).getTrailingEdgePosition();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void conveyTo() {" + newline +
		"		ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).conveyTo();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void conveyTo(ConveyorPath conveyor, double offset, LengthUnits units, ConveyorPath[] conveyorsToAvoid) {" + newline +
		"		ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).conveyTo(conveyor, offset, units, conveyorsToAvoid);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void conveyTo(PositionOnConveyor positionOnConveyor, ConveyorPath[] conveyorsToAvoid) {" + newline +
		"		ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).conveyTo(positionOnConveyor, conveyorsToAvoid);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void conveyTo(ConveyorSimpleStation simpleStation, ConveyorPath[] conveyorsToAvoid) {" + newline +
		"		ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).conveyTo(simpleStation, conveyorsToAvoid);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void conveyTo(ConveyorCustomStation customStation, ConveyorPath[] conveyorsToAvoid) {" + newline +
		"		ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).conveyTo(customStation, conveyorsToAvoid);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public Agent getTransporter() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).getTransporter();" + newline +
		"	}" + newline +
		newline +
		"    public double getConveyingSpeed(SpeedUnits units) {" + newline +
		"  		return ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).getConveyingSpeed(units);" + newline +
		"  	}" + newline +
		newline +
		"  	public double getConveyingSpeed() {" + newline +
		"  		return ext(com.miremex.libraries.material_handling.MaterialItemExtension.class).getConveyingSpeed();" + newline +
		"  	}" + newline +
		"	";

	/**
	 * Opens with a line separator, and its wrappers call ext(...) on
	 * com.miremex.libraries.material_handling.TransporterExtension. ResourceType,
	 * ResourceUnitTask, ResourceTaskType, ResourcePool, ResourceUsageState, TransporterState,
	 * Level, Node, Attractor, Path, RouteData and the unit types are unqualified.
	 * TransporterFleet, the getState() return type and ILocation are written in full. timeInState
	 * has four overloads, chosen by the parameter type (ResourceUsageState or TransporterState)
	 * and by whether TimeUnits is given. move takes a Node, x and y coordinates, or an Agent, each
	 * optionally followed by a TransporterState.
	 */
	protected final String transporterMoveMethods =
		newline +
		"	public double getHomeX() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getHomeX();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double getHomeY() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getHomeY();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double getHomeZ() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getHomeZ();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public INode getHomeLocation() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getHomeLocation();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double getHomeRotation() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getHomeRotation();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void setHomeLocation(INode home) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).setHomeLocation(home);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void setHomePosition(double x, double y) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).setHomePosition(x, y);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void setHomePosition(double x, double y, double z) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).setHomePosition(x, y, z);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public boolean isAttached() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).isAttached();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void setAttached(boolean attached) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).setAttached(attached);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public boolean isReserved() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).isReserved();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public Agent getReservedBy() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getReservedBy();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public Agent getServicedEntity() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getServicedEntity();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public ResourceType getResourceType() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getResourceType();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public ResourceUnitTask currentTask() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).currentTask();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public ResourceTaskType currentTaskType() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).currentTaskType();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public boolean canSwitchToTask(ResourceUnitTask task) {" + newline +
		"		return ext(com.miremex.libraries.processmodeling.ResourceUnitExtension.class).canSwitchToTask(task);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void addTask(ResourceUnitTask task) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).addTask(task);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double mttr() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).mttr();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double mttr(Downtime downtime) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).mttr(downtime);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double mttr(TimeUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).mttr(units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double mttr(Downtime downtime, TimeUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).mttr(downtime, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double mtbf() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).mtbf();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double mtbf(Downtime downtime) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).mtbf(downtime);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double mtbf(TimeUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).mtbf(units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double mtbf(Downtime downtime, TimeUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).mtbf(downtime, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void removeTask(ResourceUnitTask task) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).removeTask(task);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double getUtilization() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getUtilization();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void resetStats() {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).resetStats();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double timeInState(ResourceUsageState state) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).timeInState(state);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double timeInState(ResourceUsageState state, TimeUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).timeInState(state, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double timeInState(TransporterState state, TimeUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).timeInState(state, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double timeInState(TransporterState state) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).timeInState(state);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double getEstimatedTimeOfArrival() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getEstimatedTimeOfArrival();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double getEstimatedTimeOfArrival(TimeUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getEstimatedTimeOfArrival(units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public boolean isBusy() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).isBusy();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public boolean isIdle() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).isIdle();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public ResourcePool resourcePool() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).resourcePool();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public com.miremex.libraries.material_handling.TransporterFleet getFleet() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getFleet();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public com.miremex.libraries.material_handling.TransporterState getState() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getState();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public com.miremex.libraries.material_handling.ILocation getCurrentLocation() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getCurrentLocation();" + newline +
		"	}" + newline +
		"		" + newline +
		"	public double getMaximumSpeed(SpeedUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getMaximumSpeed(units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void setMaximumSpeed(double speed, SpeedUnits units) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).setMaximumSpeed(speed, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double getMaximumSpeedOnCurvedSegment(SpeedUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getMaximumSpeedOnCurvedSegment(units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void setMaximumSpeedOnCurvedSegment(double speed, SpeedUnits units) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).setMaximumSpeedOnCurvedSegment(speed, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void setRotationSpeed(double speed, RotationSpeedUnits units) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).setRotationSpeed(speed, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double getRotationSpeed(RotationSpeedUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getRotationSpeed(units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void enableTurnOnPath(boolean enabled) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).enableTurnOnPath(enabled);" + newline +
		"	}" +
		newline +
		"	" + newline +
		"	public boolean isTurnOnPathEnabled() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).isTurnOnPathEnabled();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double getAcceleration(AccelerationUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getAcceleration(units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void setAcceleration(double acceleration, AccelerationUnits units) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).setAcceleration(acceleration, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double getDeceleration(AccelerationUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getDeceleration(units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void setDeceleration(double deceleration, AccelerationUnits units) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).setDeceleration(deceleration, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public int getMaxNumberOfLoads(){" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getMaxNumberOfLoads();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void setMaxNumberOfLoads(int numberOfLoads){" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).setMaxNumberOfLoads(numberOfLoads);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void setNumberOfTrailers(int nTrailers){" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).setNumberOfTrailers(nTrailers);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public int getNumberOfTrailers(){" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getNumberOfTrailers();" + newline +
		"	} " + newline +
		"	" + newline +
		"	public List<Agent> getTrailers(){" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getTrailers();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public Agent getTrailer(int index){" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getTrailer(index);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public Agent getTrailer(Agent loadedAgent){" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getTrailer(loadedAgent);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public List<Agent> getTransportedAgents(){" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getTransportedAgents();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public int nTransportedAgents() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).nTransportedAgents();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public int nFreeTrailers() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).nFreeTrailers();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public Agent getControllingAgent() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getControllingAgent();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double getTuggerTrainLength(LengthUnits lengthUnits){" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getTuggerTrainLength(lengthUnits);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double getTrailerOffset(int index, LengthUnits lengthUnits){" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getTrailerOffset(index, lengthUnits);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public Position getTrailerPosition(int index){" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getTrailerPosition(index);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public Position getCargoPosition() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getCargoPosition();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public Position getTrailerCargoPosition(){" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getTrailerCargoPosition();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void setCargoPosition(double dx, double dy, double dz, LengthUnits units) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).setCargoPosition(dx, dy, dz, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void setCargoPosition(double dx, double dy, double dz, LengthUnits units, double rotation, double verticalRotation) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).setCargoPosition(dx, dy, dz, units, rotation, verticalRotation);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void resetCargoPosition() {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).resetCargoPosition();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void setTrailerCargoPosition(double dx, double dy, double dz, LengthUnits units){" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).setTrailerCargoPosition(dx, dy, dz, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void setTrailerCargoPosition(double dx, double dy, double dz, LengthUnits units, double rotation, double verticalRotation){" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).setTrailerCargoPosition(dx, dy, dz, units, rotation, verticalRotation);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void resetTrailerCargoPosition(){" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).resetTrailerCargoPosition();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public List<Agent> reservations() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).reservations();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void recalculateRoute() {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).recalculateRoute();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void recalculateRoute(double x, double y, double z) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).recalculateRoute(x, y, z);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void recalculateRoute(Level level, double x, double y, double z) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).recalculateRoute(level, x, y, z);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void recalculateRoute(Node node) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).recalculateRoute(node);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void recalculateRoute(Attractor attractor) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).recalculateRoute(attractor);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void recalculateRoute(Path path, double offset, LengthUnits units) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).recalculateRoute(path, offset, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void recalculateRoute(ConveyorPath conveyor, double offset, LengthUnits units) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).recalculateRoute(conveyor, offset, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void recalculateRoute(PositionOnConveyor positionOnConveyor) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).recalculateRoute(positionOnConveyor);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void recalculateRoute(ConveyorStation station) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).recalculateRoute(station);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public RouteData getRouteData() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getRouteData();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public double getDistanceTravelled(LengthUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).getDistanceTravelled(units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void resetDistanceTravelled() {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).resetDistanceTravelled();" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void ignoreCollisions(boolean ignore) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).ignoreCollisions(ignore);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void ignoreCollisionsFor(double time, TimeUnits units) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).ignoreCollisionsFor(time, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void move(Node node, TransporterState state) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).move(node, state);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void move(double x, double y, TransporterState state) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).move(x, y, state);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void move(Agent agent,  TransporterState state) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).move(agent, state);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void move(Node node) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).move(node);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void move(double x, double y) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).move(x, y);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void move(Agent agent) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).move(agent);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public double totalDowntime() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).totalDowntime();" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public double totalRepairTime() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).totalRepairTime();" + newline +
		"	}" + newline +
		newline +
		"	@MireMexInternalAPI" + newline +
		"	public double totalMaintenanceTime(){" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).totalMaintenanceTime();" + newline +
		"	}" + newline +
		newline +
		"	@MireMexInternalAPI" + newline;

	protected final String transporterMoveToMethods =
		"	public double totalBreaksTime() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).totalBreaksTime();" + newline +
		"	}" + newline +
		newline +
		"	@MireMexInternalAPI" + newline +
		"	public double totalCustomTasksTime() {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).totalCustomTasksTime();" + newline +
		"	}" + newline +
		newline +
		"	@MireMexInternalAPI" + newline +
		"	public double totalDowntime(TimeUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).totalDowntime(units);" + newline +
		"	}" + newline +
		newline +
		"	@MireMexInternalAPI" + newline +
		"	public double totalRepairTime(TimeUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).totalRepairTime(units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public double totalMaintenanceTime(TimeUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).totalMaintenanceTime(units);" + newline +
		"	}" + newline +
		newline +
		"	@MireMexInternalAPI" + newline +
		"	public double totalBreaksTime(TimeUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).totalBreaksTime(units);" + newline +
		"	}" + newline +
		newline +
		"	@MireMexInternalAPI" + newline +
		"	public double totalCustomTasksTime(TimeUnits units) {" + newline +
		"		return ext(com.miremex.libraries.material_handling.TransporterExtension.class).totalCustomTasksTime(units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToNearestAgent( Iterable<? extends Agent> agents ) {" + newline +
		"		super.moveToNearestAgent(agents);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToNearestAgent( Iterable<? extends Agent> agents, double tripTime ) {" + newline +
		"		super.moveToNearestAgent( agents, tripTime );" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToStraight(double x, double y) {" + newline +
		"	    super.moveToStraight(x, y);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToStraight(Point location) {" + newline +
		"	    super.moveToStraight(location);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToStraight(Agent agent) {" + newline +
		"	    super.moveToStraight(agent);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToStraightInTime(Point location, double tripTime) {" + newline +
		"	    super.moveToStraightInTime(location, tripTime);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToStraightInTime(Point location, double tripTime, TimeUnits units) {" + newline +
		"	    super.moveToStraightInTime(location, tripTime, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveTo(double x, double y) {" + newline +
		"	    super.moveTo(x, y);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime(double x, double y, double tripTime) {" + newline +
		"	    super.moveToInTime(x, y, tripTime);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime(double x, double y, double tripTime, TimeUnits units) {" + newline +
		"	    super.moveToInTime(x, y, tripTime, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveTo( Point location ) {" + newline +
		"	    super.moveTo( location );" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveTo( Agent agent ) {" + newline +
		"	    super.moveTo( agent );" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime(Agent agent, double tripTime){" + newline +
		"	    super.moveToInTime( agent, tripTime );" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime(Agent agent, double tripTime, TimeUnits units){" + newline +
		"	    super.moveToInTime( agent, tripTime, units );" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveTo(String geographicPlace) {" + newline +
		"	    super.moveTo(geographicPlace);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime(Point location, double tripTime){" + newline +
		"	    super.moveToInTime(location, tripTime);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime(Point location, double tripTime, TimeUnits units){" + newline +
		"	    super.moveToInTime(location, tripTime, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveTo( INode node ) {" + newline +
		"	    super.moveTo(node);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveTo( INode node, Point location ) {" + newline +
		"	    super.moveTo(node, location);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime( INode node, double tripTime ) {" + newline +
		"	    super.moveToInTime(node, tripTime);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime( INode node, double tripTime, TimeUnits units ) {" + newline +
		"	    super.moveToInTime(node, null, tripTime, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime( INode node, Point location, double tripTime ) {" + newline +
		"	    super.moveToInTime(node, location, tripTime);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime( INode node, Point location, double tripTime, TimeUnits units ) {" + newline +
		"	    super.moveToInTime(node, location, tripTime, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveTo( Attractor attractor ) {" + newline +
		"	    super.moveTo(attractor);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime( Attractor attractor, double tripTime ) {" + newline +
		"	    super.moveToInTime(attractor, tripTime);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime( Attractor attractor, double tripTime, TimeUnits units ) {" + newline +
		"	    super.moveToInTime(attractor, tripTime, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToStraight(double x, double y, double z) {" + newline +
		"	    super.moveToStraight(x, y, z);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToStraightInTime(double x, double y, double z, double tripTime) {" + newline +
		"	    super.moveToStraightInTime(x, y, z, tripTime);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToStraightInTime(double x, double y, double z, double tripTime, TimeUnits units) {" + newline +
		"	    super.moveToStraightInTime(x, y, z, tripTime, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveTo( double x, double y, double z ) {" + newline +
		"	    super.moveTo( x, y, z );" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime( double x, double y, double z, double tripTime ) {" + newline +
		"	    super.moveToInTime( x, y, z, tripTime );" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime( double x, double y, double z, double tripTime, TimeUnits units ) {" + newline +
		"	    super.moveToInTime( x, y, z, tripTime, units );" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveTo(double x, double y, Path2D path) {" + newline +
		"	    super.moveTo( x, y, path );" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime(double x, double y, Path2D path, double tripTime) {" + newline +
		"	    super.moveToInTime(x, y, path, tripTime);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime(double x, double y, Path2D path, double tripTime, TimeUnits units) {" + newline +
		"	    super.moveToInTime(x, y, path, tripTime, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveTo(Point location, Path3D path) {" + newline +
		"	    super.moveTo(location, path);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime(Point location, Path3D path, double tripTime) {" + newline +
		"	    super.moveToInTime(location, path, tripTime);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime(Point location, Path3D path, double tripTime, TimeUnits units) {" + newline +
		"	    super.moveToInTime(location, path, tripTime, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveTo(double x, double y, double z, Path3D path) {" + newline +
		"	    super.moveTo(x, y, z, path);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime(double x, double y, double z, Path3D path, double tripTime) {" + newline +
		"	    super.moveToInTime(x, y, z, path, tripTime);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToInTime(double x, double y, double z, Path3D path, double tripTime, TimeUnits units) {" + newline +
		"	    super.moveToInTime(x, y, z, path, tripTime, units);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void moveToNextCell( CellDirection dir ) {" + newline +
		"		super.moveToNextCell(dir);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@Override" + newline +
		"	public void jump(double x, double y) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).jump(x, y);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void jump(double x, double y, Level level) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).jump(x, y, level);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void jump(Node node) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).jump(node);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void jump(Node node, double x, double y) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).jump(node, x, y);" + newline +
		"	}" + newline +
		"	" + newline +
		"	public void jump(Agent agent) {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).jump(agent);" + newline +
		"	}" + newline +
		"	" + newline +
		"	// hide agent jumpTo methods" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	@Override" + newline +
		"	public void jumpTo(double x, double y) {" + newline +
		"		super.jumpTo(x, y);" + newline +
		"	}" + newline +
		"	@MireMexInternalAPI" + newline +
		"	@Override" + newline +
		"	public void jumpTo(double x, double y, double z) {" + newline +
		"		super.jumpTo(x, y, z);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	@Override" + newline +
		"	public void jumpTo(INode node) {" + newline +
		"		super.jumpTo(node);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	public void jumpTo(INode node, Point location) {" + newline +
		"		super.jumpTo(node, location);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	@Override" + newline +
		"	public void jumpTo(Point location) {" + newline +
		"		super.jumpTo(location);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	@Override" + newline +
		"	public void jumpTo(String geographicPlace) {" + newline +
		"		super.jumpTo(geographicPlace);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	@Override" + newline +
		"	public void jumpToCell(int r, int c) {" + newline +
		"		super.jumpToCell(r, c);" + newline +
		"	}" + newline +
		"	" + newline +
		"	@MireMexInternalAPI" + newline +
		"	@Override" + newline +
		"	public boolean jumpToRandomEmptyCell() {" + newline +
		"		return super.jumpToRandomEmptyCell();" + newline +
		"	}" + newline +
		"	" + newline +
		"	@Override" + newline +
		"	public void startDelivery() {" + newline +
		"		ext(com.miremex.libraries.material_handling.TransporterExtension.class).startDelivery();" + newline +
		"	}";

	protected final String pedestrianMethods =
		newline +
		"  public int getId() {" + newline +
		"    return super.getId();" + newline +
		"  }" + newline +
		newline +
		
		"  public com.miremex.libraries.pedestrian.PedSettings getSettings() {" + newline +
		"  	return ext(com.miremex.libraries.pedestrian.PedExtension.class).getSettings();" + newline +
		"  }" + newline +
		newline +
		
		"  public Level getLevel() {" + newline +
		"    return ext(com.miremex.libraries.pedestrian.PedExtension.class).getLevel();" + newline +
		"  }" + newline +
		newline +
		
		"  public com.miremex.libraries.pedestrian.PedGroup getGroup() {" + newline +
		"    return ext(com.miremex.libraries.pedestrian.PedExtension.class).getGroup();" + newline +
		"  }" + newline +
		newline +
		
		"  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)" + newline +
		"  public double getDiameter() {" + newline +
		"    return ext(com.miremex.libraries.pedestrian.PedExtension.class).getDiameter();" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public double getDiameter(LengthUnits units) {" + newline +
		"    return ext(com.miremex.libraries.pedestrian.PedExtension.class).getDiameter(units);" + newline +
		"  }" + newline +
		newline +
		
		"  public void setDiameter(double diameter) {" + newline +
		"    ext(com.miremex.libraries.pedestrian.PedExtension.class).setDiameter(diameter);" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public void setDiameter(double diameter, LengthUnits units) {" + newline +
		"    ext(com.miremex.libraries.pedestrian.PedExtension.class).setDiameter(diameter, units);" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)" + newline +
		"  public double getRadius() {" + newline +
		"    return ext(com.miremex.libraries.pedestrian.PedExtension.class).getRadius();" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public double getRadius(LengthUnits units) {" + newline +
		"    return ext(com.miremex.libraries.pedestrian.PedExtension.class).getRadius(units);" + newline +
		"  }" + newline +
		newline +
		
		"  public void setRadius(double radius) {" + newline +
		"    ext(com.miremex.libraries.pedestrian.PedExtension.class).setRadius(radius);" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public void setRadius(double radius, LengthUnits units) {" + newline +
		"    ext(com.miremex.libraries.pedestrian.PedExtension.class).setRadius(radius, units);" + newline +
		"  }" + newline +
		newline +
		
		"  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)" + newline +
		"  public double getComfortableSpeed() {" + newline +
		"    return ext(com.miremex.libraries.pedestrian.PedExtension.class).getComfortableSpeed();" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public double getComfortableSpeed(SpeedUnits units) {" + newline +
		"    return ext(com.miremex.libraries.pedestrian.PedExtension.class).getComfortableSpeed(units);" + newline +
		"  }" + newline +
		newline +
		
		"  public void setComfortableSpeed(double comfortableSpeed) {" + newline +
		"    ext(com.miremex.libraries.pedestrian.PedExtension.class).setComfortableSpeed(comfortableSpeed);" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public void setComfortableSpeed(double comfortableSpeed, SpeedUnits units) {" + newline +
		"    ext(com.miremex.libraries.pedestrian.PedExtension.class).setComfortableSpeed(comfortableSpeed, units);" + newline +
		"  }" + newline;

	/**
	 * Every method calls ext(com.miremex.libraries.rail.RailCarExtension.class), and the boolean
	 * infront arguments are passed through unchanged. The METER label appears only on getWidth()
	 * and getOffset(boolean), the forms without LengthUnits. callbackAt has four overloads: a
	 * track plus either a numeric offset or a PositionOnTrack, each with or without an Object
	 * info. RailSettings is written in full, while RailwayTrack, RailwayNetwork, PositionOnTrack,
	 * Agent and LengthUnits are not. The string opens with a line separator and ends with two
	 * spaces and no line break.
	 */
	protected final String railCarMethods =
		newline +
		"  public com.miremex.libraries.rail.RailSettings getSettings() {" + newline +
		"    return ext(com.miremex.libraries.rail.RailCarExtension.class).getSettings();" + newline +
		"  }" + newline +
		newline +
		
		"  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)" + newline +
		"  public double getWidth() {" + newline +
		"    return ext(com.miremex.libraries.rail.RailCarExtension.class).getWidth();" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public double getWidth(LengthUnits units) {" + newline +
		"  	return ext(com.miremex.libraries.rail.RailCarExtension.class).getWidth(units);" + newline +
		"  }" + newline +
		newline +
		
		"  public void setWidth(double width) {" + newline +
		"    ext(com.miremex.libraries.rail.RailCarExtension.class).setWidth(width);" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public void setWidth(double width, LengthUnits units) {" + newline +
		"    ext(com.miremex.libraries.rail.RailCarExtension.class).setWidth(width, units);" + newline +
		"  }" + newline +
		newline +
		
		"  public boolean isHighlighted() {" + newline +
		"    return ext(com.miremex.libraries.rail.RailCarExtension.class).isHighlighted();" + newline +
		"  }" + newline +
		newline +
		
		"  public void highlight(boolean yes) {" + newline +
		"    ext(com.miremex.libraries.rail.RailCarExtension.class).highlight(yes);" + newline +
		"  }" + newline +
		newline +
		
		"  public Agent getCoupledCar(boolean infront) {" + newline +
		"    return ext(com.miremex.libraries.rail.RailCarExtension.class).getCoupledCar(infront);" + newline +
		"  }" + newline +
		newline +
		
		"  public boolean getDirection() {" + newline +
		"    return ext(com.miremex.libraries.rail.RailCarExtension.class).getDirection();" + newline +
		"  }" + newline +
		newline +
		
		"  public Agent getTrain() {" + newline +
		"    return ext(com.miremex.libraries.rail.RailCarExtension.class).getTrain();" + newline +
		"  }" + newline +
		newline +
		
		"  public boolean isFirst() {" + newline +
		"    return ext(com.miremex.libraries.rail.RailCarExtension.class).isFirst();" + newline +
		"  }" + newline +
		newline +
		
		"  public boolean isLast() {" + newline +
		"    return ext(com.miremex.libraries.rail.RailCarExtension.class).isLast();" + newline +
		"  }" + newline +
		newline +
		
		"  public RailwayTrack getTrack(boolean infront) {" + newline +
		"    return ext(com.miremex.libraries.rail.RailCarExtension.class).getTrack(infront);" + newline +
		"  }" + newline +
		newline +
		
		"  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)" + newline +
		"  public double getOffset(boolean infront) {" + newline +
		"    return ext(com.miremex.libraries.rail.RailCarExtension.class).getOffset(infront);" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public double getOffset(boolean infront, LengthUnits units) {" + newline +
		"    return ext(com.miremex.libraries.rail.RailCarExtension.class).getOffset(infront, units);" + newline +
		"  }" + newline +
		newline +
		
		"  public boolean getOrientation(boolean infront) {" + newline +
		"    return ext(com.miremex.libraries.rail.RailCarExtension.class).getOrientation(infront);" + newline +
		"  }" + newline +
		newline +
		
		"  public boolean isForwardOnTrack(boolean infront) {" + newline +
		"    return ext(com.miremex.libraries.rail.RailCarExtension.class).isForwardOnTrack(infront);" + newline +
		"  }" + newline +
		newline +
		
		"  public double getDistanceDriven() {" + newline +
		"    return ext(com.miremex.libraries.rail.RailCarExtension.class).getDistanceDriven();" + newline +
		"  }" + newline +
		newline +
		
		"  public void resetDistanceDriven() {" + newline +
		"    ext(com.miremex.libraries.rail.RailCarExtension.class).resetDistanceDriven();" + newline +
		"  }" + newline +
		newline +
		
		"  public double getX(boolean infront) {" + newline +
		"    return ext(com.miremex.libraries.rail.RailCarExtension.class).getX(infront);" + newline +
		"  }" + newline +
		newline +
		
		"  public double getY(boolean infront) {" + newline +
		"    return ext(com.miremex.libraries.rail.RailCarExtension.class).getY(infront);" + newline +
		"  }" + newline +
		newline +
		
		"  public RailwayNetwork getRailYard() {" + newline +
		"    return ext(com.miremex.libraries.rail.RailCarExtension.class).getRailYard();" + newline +
		"  }" + newline +
		newline +
		
		"  public void callbackAt(RailwayTrack track, double offset, Object info) {" + newline +
		"    ext(com.miremex.libraries.rail.RailCarExtension.class).callbackAt(track, offset, info);" + newline +
		"  }" + newline +
		newline +
		
		"  public void callbackAt(RailwayTrack track, double offset) {" + newline +
		"    ext(com.miremex.libraries.rail.RailCarExtension.class).callbackAt(track, offset);" + newline +
		"  }" + newline +
		newline +
		
		"  public void callbackAt(RailwayTrack track, PositionOnTrack pointOnTrack, Object info) {" + newline +
		"    ext(com.miremex.libraries.rail.RailCarExtension.class).callbackAt(track, pointOnTrack, info);" + newline +
		"  }" + newline +
		newline +
		
		"  public void callbackAt(RailwayTrack track, PositionOnTrack pointOnTrack) {" + newline +
		"    ext(com.miremex.libraries.rail.RailCarExtension.class).callbackAt(track, pointOnTrack);" + newline +
		"  }" + newline +
		newline +
		
		"  public void dispose() {" + newline +
		"    ext(com.miremex.libraries.rail.RailCarExtension.class).dispose();" + newline +
		"  }" + newline +
		newline +
		
		"  public void stopCar() {" + newline +
		"    ext(com.miremex.libraries.rail.RailCarExtension.class).stopCar();" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public void go(boolean forward) {" + newline +
		"    ext(com.miremex.libraries.rail.RailCarExtension.class).go(forward);" + newline +
		"  }" + newline +
		newline +
		
		"  public void couple(boolean infront) {" + newline +
		"    ext(com.miremex.libraries.rail.RailCarExtension.class).couple(infront);" + newline +
		"  }" + newline +
		newline +
		
		"  public void decouple(boolean infront) {" + newline +
		"    ext(com.miremex.libraries.rail.RailCarExtension.class).decouple(infront);" + newline +
		"  }" + newline +
		"  ";

	/**
	 * Appended for TRAIN agents, and every method forwards to TrainExtension. Several signatures
	 * match ones in railCarMethods, such as getSettings(), getDirection() and getTrack(boolean). A
	 * single getCodeFor call never returns both strings, so they do not meet in one result.
	 * getRoute() names com.miremex.libraries.rail.Route in full, which keeps it from binding to
	 * any other Route the generated class imports, such as the road one returned in
	 * roadCarMethods. The MPS, MPS_SQ and METER labels appear only on overloads without a units
	 * argument. pauseTrain and resumeTrain have no blank line between them, which affects layout
	 * only. The string opens with a line separator and ends with two spaces and no line break.
	 */
	protected final String trainMethods =
		newline +
		"  public com.miremex.libraries.rail.RailSettings getSettings() {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getSettings();" + newline +
		"  }" + newline +
		newline +
		
		"  public int size() {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).size();" + newline +
		"  }" + newline +
		newline +
		
		"  public boolean isEmpty() {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).isEmpty();" + newline +
		"  }" + newline +
		newline +
		
		"  public Agent getFirst() {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getFirst();" + newline +
		"  }" + newline +
		newline +
		
		"  public Agent getLast() {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getLast();" + newline +
		"  }" + newline +
		newline +
		
		"  public Agent getCar(int i) {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getCar(i);" + newline +
		"  }" + newline +
		newline +
		
		"  public void setCruiseSpeed(double speed) {" + newline +
		"    ext(com.miremex.libraries.rail.TrainExtension.class).setCruiseSpeed(speed);" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public void setCruiseSpeed(double speed, SpeedUnits units) {" + newline +
		"    ext(com.miremex.libraries.rail.TrainExtension.class).setCruiseSpeed(speed, units);" + newline +
		"  }" + newline +
		newline +
		
		"  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)" + newline +
		"  public double getCruiseSpeed() {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getCruiseSpeed();" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public double getCruiseSpeed(SpeedUnits units) {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getCruiseSpeed(units);" + newline +
		"  }" + newline +
		newline +
		
		"  public void setAcceleration(double acceleration) {" + newline +
		"    ext(com.miremex.libraries.rail.TrainExtension.class).setAcceleration(acceleration);" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public void setAcceleration(double acceleration, AccelerationUnits units) {" + newline +
		"    ext(com.miremex.libraries.rail.TrainExtension.class).setAcceleration(acceleration, units);" + newline +
		"  }" + newline +
		newline +
		
		"  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)" + newline +
		"  public double getAcceleration() {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getAcceleration();" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public double getAcceleration(AccelerationUnits units) {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getAcceleration(units);" + newline +
		"  }" + newline +
		newline +
		
		"  public void setDeceleration(double deceleration) {" + newline +
		"    ext(com.miremex.libraries.rail.TrainExtension.class).setDeceleration(deceleration);" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public void setDeceleration(double deceleration, AccelerationUnits units) {" + newline +
		"    ext(com.miremex.libraries.rail.TrainExtension.class).setDeceleration(deceleration, units);" + newline +
		"  }" + newline +
		newline +
		
		"  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)" + newline +
		"  public double getDeceleration() {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getDeceleration();" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public double getDeceleration(AccelerationUnits units) {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getDeceleration(units);" + newline +
		"  }" + newline +
		newline +
		
		"  public Agent getHeadCar() {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getHeadCar();" + newline +
		"  }" + newline +
		newline +
		
		"  public Agent getTailCar() {" + newline +
		"  	return ext(com.miremex.libraries.rail.TrainExtension.class).getTailCar();" + newline +
		"  }" + newline +
		newline +
		
		"  public void accelerateTo(double speed) {" + newline +
		"    ext(com.miremex.libraries.rail.TrainExtension.class).accelerateTo(speed);" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public void accelerateTo(double speed, SpeedUnits units) {" + newline +
		"    ext(com.miremex.libraries.rail.TrainExtension.class).accelerateTo(speed, units);" + newline +
		"  }" + newline +
		newline +
		
		"  public boolean getDirection() {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getDirection();" + newline +
		"  }" + newline +
		newline +
		
		"  public double getDistanceDriven() {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getDistanceDriven();" + newline +
		"  }" + newline +
		newline +
		
		"  public void resetDistanceDriven() {" + newline +
		"    ext(com.miremex.libraries.rail.TrainExtension.class).resetDistanceDriven();" + newline +
		"  }" + newline +
		newline +
		
		"  public RailwayTrack getTrack(boolean front) {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getTrack(front);" + newline +
		"  }" + newline +
		newline +
		
		"  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)" + newline +
		"  public double getOffset(boolean front) {" + newline +
		"  	return ext(com.miremex.libraries.rail.TrainExtension.class).getOffset(front);" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public double getOffset(boolean front, LengthUnits units) {" + newline +
		"  	return ext(com.miremex.libraries.rail.TrainExtension.class).getOffset(front, units);" + newline +
		"  }" + newline +
		newline +
		
		"  public boolean getOrientation(boolean front) {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getOrientation(front);" + newline +
		"  }" + newline +
		newline +
		
		"  public boolean isForwardOnTrack(boolean front) {" + newline +
		"  	return ext(com.miremex.libraries.rail.TrainExtension.class).isForwardOnTrack(front);" + newline +
		"  }" + newline +
		newline +
		
		"  public RailwayTrack getTargetTrack() {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getTargetTrack();" + newline +
		"  }" + newline +
		newline +
		
		"  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)" + newline +
		"  public double getTargetOffset() {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getTargetOffset();" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public double getTargetOffset(LengthUnits units) {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getTargetOffset(units);" + newline +
		"  }" + newline +
		newline +
		
		"  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)" + newline +
		"  public double getDistanceToTarget() {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getDistanceToTarget();" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public double getDistanceToTarget(LengthUnits units) {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getDistanceToTarget(units);" + newline +
		"  }" + newline +
		newline +
		
		"  public com.miremex.libraries.rail.Route getRoute() {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getRoute();" + newline +
		"  }" + newline +
		newline +
		
		"  public RailwayNetwork getRailYard() {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).getRailYard();" + newline +
		"  }" + newline +
		newline +
		
		"  public void highlight(boolean yes) {" + newline +
		"  	ext(com.miremex.libraries.rail.TrainExtension.class).highlight(yes);" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public List<RailwayTrack> getAllOccupiedTracks() {" + newline +
		"  	return ext(com.miremex.libraries.rail.TrainExtension.class).getAllOccupiedTracks();" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public boolean recalculateRoute() {" + newline +
		"  	return ext(com.miremex.libraries.rail.TrainExtension.class).recalculateRoute();" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public void pauseTrain() {" + newline +
		"    ext(com.miremex.libraries.rail.TrainExtension.class).pauseTrain();" + newline +
		"  }" + newline +
		"  public void resumeTrain() {" + newline +
		"    ext(com.miremex.libraries.rail.TrainExtension.class).resumeTrain();" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)" + newline +
		"  public double distanceToTrain (Agent train, boolean targetSide) {" + newline +
		"    return ext(com.miremex.libraries.rail.TrainExtension.class).distanceToTrain(train, targetSide);" + newline +
		"  }" + newline +
		"  " + newline +
		
		"  public double distanceToTrain (Agent train, boolean targetSide, LengthUnits units){" + newline +
		"  	return ext(com.miremex.libraries.rail.TrainExtension.class).distanceToTrain(train, targetSide, units);" + newline +
		"  }" + newline +
		"  ";

	/**
	 * Appended for CAR agents, and every method forwards to CarExtension. The string starts with
	 * two spaces and a line separator and ends right after the last closing brace, with no line
	 * break. RoadNetwork, Road, Intersection, ParkingLot, BusStop, AbstractRoadMarkup, Agent and
	 * the unit types are unqualified. RoadNetworkDescriptor and Route are written in full under
	 * com.miremex.libraries.road. getSpeed() carries MPS and the acceleration and deceleration
	 * getters carry MPS_SQ, each only on the overload without units. setPreferredLane has three
	 * overloads that add roadOffset and then units, and each forwards its arguments unchanged.
	 */
	protected final String roadCarMethods =
		"  " + newline +
		"  public RoadNetwork getRoadNetwork() {" + newline +
		"    return ext(com.miremex.libraries.road.CarExtension.class).getRoadNetwork();" + newline +
		"  }" + newline +
		"  " + newline +
		"  public com.miremex.libraries.road.RoadNetworkDescriptor getRoadNetworkDescriptor() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getRoadNetworkDescriptor();" + newline +
		"  }" + newline +
		"	" + newline +
		"  public double getLength() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getLength();" + newline +
		"  }" + newline +
		"	" + newline +
		"  public double getLength( LengthUnits units ) {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getLength(units);" + newline +
		"  }" + newline +
		"  " + newline +
		"  public double getWidth() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getWidth();" + newline +
		"  }" + newline +
		"	" + newline +
		"  public double getWidth( LengthUnits units ) {" + newline +
		"	return ext(com.miremex.libraries.road.CarExtension.class).getWidth(units);" + newline +
		"  }" + newline +
		newline +
		"  public void setLength( double length ) {" + newline +
		"  	ext(com.miremex.libraries.road.CarExtension.class).setLength(length);" + newline +
		"  }" + newline +
		"	" + newline +
		"  public void setLength( double length, LengthUnits units ) {" + newline +
		"  	ext(com.miremex.libraries.road.CarExtension.class).setLength(length, units);" + newline +
		"  }" + newline +
		"	" + newline +
		"  public void highlight( boolean yes ) {" + newline +
		"  	ext(com.miremex.libraries.road.CarExtension.class).highlight(yes);" + newline +
		"  }" + newline +
		"	" + newline +
		"  public boolean isHighlighted() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).isHighlighted();" + newline +
		"  }" + newline +
		"	" + newline +
		"  @MireMexCustomProposalType( MireMexCustomProposalType.Label.MPS )" + newline +
		"  public double getSpeed() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getSpeed();" + newline +
		"  }" + newline +
		"	" + newline +
		"  public double getSpeed( SpeedUnits units ) {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getSpeed(units);" + newline +
		"  }" + newline +
		"  " + newline +
		"  public double getAverageSpeed() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getAverageSpeed();" + newline +
		"  }" + newline +
		"	" + newline +
		"  public double getAverageSpeed( SpeedUnits units ) {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getAverageSpeed(units);" + newline +
		"  }" + newline +
		"	" + newline +
		"  public double getPreferredSpeed() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getPreferredSpeed();" + newline +
		"  }" + newline +
		"	" + newline +
		"  public double getPreferredSpeed( SpeedUnits units ) {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getPreferredSpeed(units);" + newline +
		"  }" + newline +
		"	" + newline +
		"  public void setPreferredSpeed( double speed ) {" + newline +
		"  	ext(com.miremex.libraries.road.CarExtension.class).setPreferredSpeed(speed);" + newline +
		"  }" + newline +
		"	" + newline +
		"  public void setPreferredSpeed( double speed, SpeedUnits units ) {" + newline +
		"  	ext(com.miremex.libraries.road.CarExtension.class).setPreferredSpeed(speed, units);" + newline +
		"  }	" + newline +
		"	" + newline +
		"  @MireMexCustomProposalType( MireMexCustomProposalType.Label.MPS_SQ )" + newline +
		"  public double getAcceleration() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getAcceleration();" + newline +
		"  }" + newline +
		"    " + newline +
		"  public double getAcceleration( AccelerationUnits units ) {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getAcceleration(units);" + newline +
		"  }" + newline +
		"    " + newline +
		"  @MireMexCustomProposalType( MireMexCustomProposalType.Label.MPS_SQ )" + newline +
		"  public double getMaxAcceleration() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getMaxAcceleration();" + newline +
		"  }" + newline +
		"    " + newline +
		"  public double getMaxAcceleration( AccelerationUnits units ) {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getMaxAcceleration(units);" + newline +
		"  }" + newline +
		"    " + newline +
		"  @MireMexCustomProposalType( MireMexCustomProposalType.Label.MPS_SQ )" + newline +
		"  public double getMaxDeceleration() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getMaxDeceleration();" + newline +
		"  }" + newline +
		"    " + newline +
		"  public double getMaxDeceleration( AccelerationUnits units ) {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getMaxDeceleration(units);" + newline +
		"  }" + newline +
		"    " + newline +
		"  public void setMaxDeceleration( double maxDeceleration ) {" + newline +
		"  	ext(com.miremex.libraries.road.CarExtension.class).setMaxDeceleration(maxDeceleration);" + newline +
		"  }" + newline +
		"    " + newline +
		"  public void setMaxDeceleration( double maxDeceleration, AccelerationUnits units ) {" + newline +
		"  	ext(com.miremex.libraries.road.CarExtension.class).setMaxDeceleration(maxDeceleration, units);" + newline +
		"  }" + newline +
		"    " + newline +
		"  public void setMaxAcceleration( double maxAcceleration ) {" + newline +
		"  	ext(com.miremex.libraries.road.CarExtension.class).setMaxAcceleration(maxAcceleration);" + newline +
		"  }" + newline +
		"    " + newline +
		"  public void setMaxAcceleration( double maxAcceleration, AccelerationUnits units ) {" + newline +
		"  	ext(com.miremex.libraries.road.CarExtension.class).setMaxAcceleration(maxAcceleration, units);" + newline +
		"  }" + newline +
		"    " + newline +
		"  public boolean isAccelerating() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).isAccelerating();" + newline +
		"  }" + newline +
		"    " + newline +
		"  public boolean isDecelerating() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).isDecelerating();" + newline +
		"  }" + newline +
		"  " + newline +
		"  public boolean isOnForwardSide() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).isOnForwardSide();" + newline +
		"  }" + newline +
		"  " + newline +
		"  public com.miremex.libraries.road.Route getRoute() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getRoute();" + newline +
		"  }" + newline +
		"    " + newline +
		"  public Road getRoad() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getRoad();" + newline +
		"  }" + newline +
		newline +
		"  public Intersection getIntersection() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getIntersection();" + newline +
		"  }" + newline +
		newline +
		"  public ParkingLot getParkingLot() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getParkingLot();" + newline +
		"  }" + newline +
		newline +
		"  public BusStop getBusStop() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getBusStop();" + newline +
		"  }" + newline +
		"    " + newline +
		"  public boolean isCarOn( AbstractRoadMarkup roadNetworkPart ) {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).isCarOn(roadNetworkPart);" + newline +
		"  }" + newline +
		"    " + newline +
		"  public double getRoadOffset() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getRoadOffset();" + newline +
		"  }" + newline +
		"  " + newline +
		"  public double getRoadOffset(LengthUnits units) {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getRoadOffset(units);" + newline +
		"  }" + newline +
		"    " + newline +
		"  public boolean isChangingLane() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).isChangingLane();" + newline +
		"  }" + newline +
		"    " + newline +
		"  public int getLaneIndex() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getLaneIndex();" + newline +
		"  }" + newline +
		"    " + newline +
		"  public Agent getCarInFront() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getCarInFront();" + newline +
		"  }" + newline +
		"    " + newline +
		"  public double getDistanceDriven() {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getDistanceDriven();" + newline +
		"  }" + newline +
		"    " + newline +
		"  public double getDistanceDriven( LengthUnits units ) {" + newline +
		"  	return ext(com.miremex.libraries.road.CarExtension.class).getDistanceDriven(units);" + newline +
		"  }    " + newline +
		"    " + newline +
		"  public void resetDistanceDriven() {" + newline +
		"  	ext(com.miremex.libraries.road.CarExtension.class).resetDistanceDriven();" + newline +
		"  }" + newline +
		"    " + newline +
		"  public int getPreferredLane() {" + newline +
		"    return ext(com.miremex.libraries.road.CarExtension.class).getPreferredLane();" + newline +
		"  }" + newline +
		"    " + newline +
		"  public void setPreferredLane(int index) {" + newline +
		"    ext(com.miremex.libraries.road.CarExtension.class).setPreferredLane(index);" + newline +
		"  }" + newline +
		"    " + newline +
		"  public void setPreferredLane(int index, double roadOffset) {" + newline +
		"    ext(com.miremex.libraries.road.CarExtension.class).setPreferredLane(index, roadOffset);" + newline +
		"  }" + newline +
		newline +
		"  public void setPreferredLane(int index, double roadOffset, LengthUnits units) {" + newline +
		"    ext(com.miremex.libraries.road.CarExtension.class).setPreferredLane(index, roadOffset, units);" + newline +
		"  }" + newline +
		newline +
		"  public void discardPreferredLane() {" + newline +
		"    ext(com.miremex.libraries.road.CarExtension.class).discardPreferredLane();" + newline +
		"  }";
}
