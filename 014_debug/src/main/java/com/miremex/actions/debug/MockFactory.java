/*
 * Builds one default-constructed instance of each model element class that TestAnnotationsAction
 * reports, then links them into a small object graph so debug code can get a ready-made element of
 * a given type. The private constructor first fills a map keyed by class, then sets parents. A
 * model named "MockModel" holds the options list, the dimension, the experiments and one
 * ActiveObjectClass instance. Almost every graphical element is parented to that
 * ActiveObjectClass, and the pedestrian markup sits under a Level. One lazily created instance
 * serves all lookups through get, and refresh discards it so later lookups see a newly wired set.
 */
package com.miremex.actions.debug;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.elements.experiment.TestExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Break;
import com.miremex.objectmodel.elements.graphical.action.Code;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.ForLoop;
import com.miremex.objectmodel.elements.graphical.action.LocalVariable;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.graphical.action.WhileLoop;
import com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.controls.Button;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;
import com.miremex.objectmodel.elements.graphical.controls.ComboBox;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.controls.FileChooser;
import com.miremex.objectmodel.elements.graphical.controls.ListBox;
import com.miremex.objectmodel.elements.graphical.controls.ProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.RadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.event.DynamicEvent;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.statechart.Branch;
import com.miremex.objectmodel.elements.graphical.statechart.FinalState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.CausalLoop;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MockFactory
{
	/**
	 * Maps each element class to its single mock instance. Keys are compared by Class identity, so
	 * a lookup must use the exact class that was registered; asking for a superclass or an
	 * unlisted subclass finds nothing.
	 */
	private Map<Class<? extends AbstractModelElement>, AbstractModelElement> elements;
	/**
	 * Shared factory: it stays null until the first get, and refresh replaces it.
	 */
	private static MockFactory instance;

	/**
	 * Runs the whole build inside one try block. Any exception is printed and stops the build at
	 * that point, leaving the factory with only the elements created and wired so far. Examples
	 * are a class without a usable no-argument constructor, or a lookup below for a class the scan
	 * did not return, which gives null and then fails on its setter.
	 */
	private MockFactory()
	{
		try {
			elements = new HashMap<Class<? extends AbstractModelElement>, AbstractModelElement>();

			TestAnnotationsAction searchAnnoationsAction = new TestAnnotationsAction();
			// The list returned by TestAnnotationsAction decides which classes get mocks; every
			// explicit lookup below assumes its class is in this list.
			List<Class<? extends AbstractModelElement>> mocks = searchAnnoationsAction.getAMEClasses();

			for (Class<? extends AbstractModelElement> clazz : mocks) {
				// Class.newInstance calls the no-argument constructor. The first class that cannot
				// be built ends the loop, so the classes after it get no mock at all.
				elements.put(clazz, clazz.newInstance());
			}

			// These anchors are fetched only after the loop has created every instance, because
			// the wiring below refers to elements in any order and needs all of them to exist.
			Model model = (Model)elements.get(Model.class);
			Frame frame = (Frame)elements.get(Frame.class);
			ActiveObjectClass aoc = (ActiveObjectClass)elements.get(ActiveObjectClass.class);
			EmbeddedObject eo = (EmbeddedObject)elements.get(EmbeddedObject.class);
			EmbeddedObjectPresentation eop = (EmbeddedObjectPresentation) elements.get(EmbeddedObjectPresentation.class);
			QueueLine queueLine = (QueueLine)elements.get(QueueLine.class);
			Level level = (Level)elements.get(Level.class);

			// The model is the root of the graph. It gets a name and the shared Frame, and the
			// ActiveObjectClass, options list, dimension and experiments are then attached beneath
			// it.
			model.setName("MockModel");
			model.setFrame(frame);

			aoc.setParent(model);
			aoc.setFrame(frame);

			elements.get(OptionsList.class).setParent(model);

			elements.get(Dimension.class).setParent(model);

			// All seven experiment kinds are parented to the model, but only the first four below
			// also receive the shared frame.
			elements.get(OptimizationExperiment.class).setParent(model);
			elements.get(ParamVariationExperiment.class).setParent(model);
			elements.get(CompareRunsExperiment.class).setParent(model);
			elements.get(SimulationExperiment.class).setParent(model);
			elements.get(RLExperiment.class).setParent(model);
			elements.get(CustomExperiment.class).setParent(model);
			elements.get(TestExperiment.class).setParent(model);

			OptimizationExperiment oe = (OptimizationExperiment)elements.get(OptimizationExperiment.class);
			// The same Frame object is passed to each of these experiments, so the model, the
			// ActiveObjectClass and these four experiments all share one frame. That frame is also
			// made a child of the ActiveObjectClass further down.
			oe.setFrame(frame);

			ParamVariationExperiment pvp = (ParamVariationExperiment)elements.get(ParamVariationExperiment.class);
			pvp.setFrame(frame);

			CompareRunsExperiment cre = (CompareRunsExperiment)elements.get(CompareRunsExperiment.class);
			cre.setFrame(frame);

			SimulationExperiment se = (SimulationExperiment)elements.get(SimulationExperiment.class);
			se.setFrame(frame);

			// The embedded object sits in the ActiveObjectClass and also refers back to that same
			// class through a ClassReference, so its type and its container are the same mock. Its
			// presentation is parented next to it and owned by it.
			eo.setParent(aoc);
			eo.setAocReference(new ClassReference(aoc));

			eop.setParent(aoc);
			eop.setOwner(eo);

			queueLine.setPointList(queueLine.getPointList());


			// The pedestrian markup is parented to the Level mock, not to the ActiveObjectClass.
			// The Level itself is parented to the ActiveObjectClass further down, which gives the
			// chain ActiveObjectClass, Level, markup.
			elements.get(Wall.class).setParent(level);
			elements.get(TargetLine.class).setParent(level);
			elements.get(DensityMap.class).setParent(level);
			elements.get(Pathway.class).setParent(level);
			elements.get(FlowStatistics.class).setParent(level);
			elements.get(RectangleWall.class).setParent(level);
			elements.get(OvalWall.class).setParent(level);
			elements.get(ServiceWithArea.class).setParent(level);
			elements.get(ServiceWithLine.class).setParent(level);

			// From here on, each remaining shape, chart, control, statechart, action-chart,
			// connectivity and variable element is parented directly to the ActiveObjectClass. A
			// class found by the scan but not listed anywhere in this constructor keeps whatever
			// parent its default constructor gives it.
			elements.get(PolygonNode.class).setParent(aoc);

			elements.get(RectangleNode.class).setParent(aoc);

			elements.get(Oval.class).setParent(aoc);
			elements.get(Arc.class).setParent(aoc);
			elements.get(ServiceLine.class).setParent(aoc);
			elements.get(Line.class).setParent(aoc);
			elements.get(ProgressBar.class).setParent(aoc);
			elements.get(Text.class).setParent(aoc);
			elements.get(FileChooser.class).setParent(aoc);
			elements.get(RoundRectangle.class).setParent(aoc);
			elements.get(TimePlot.class).setParent(aoc);
			elements.get(Schedule.class).setParent(aoc);
			elements.get(Branch.class).setParent(aoc);
			elements.get(LocalVariable.class).setParent(aoc);
			elements.get(ActionChart.class).setParent(aoc);
			elements.get(Histogram.class).setParent(aoc);
			elements.get(InitialStatePointer.class).setParent(aoc);
			// QueueLine already had its point list passed through its setter above; here it is
			// placed under the ActiveObjectClass like the other shapes.
			elements.get(QueueLine.class).setParent(aoc);
			elements.get(TimeStackChart.class).setParent(aoc);
			elements.get(Histogram2DData.class).setParent(aoc);
			elements.get(Scale.class).setParent(aoc);
			elements.get(Image.class).setParent(aoc);
			elements.get(ListBox.class).setParent(aoc);
			elements.get(DynamicEvent.class).setParent(aoc);
			elements.get(Function.class).setParent(aoc);
			elements.get(Database.class).setParent(aoc);
			elements.get(ViewArea.class).setParent(aoc);
			elements.get(Histogram.class).setParent(aoc);
			elements.get(Button.class).setParent(aoc);
			elements.get(FinalState.class).setParent(aoc);
			elements.get(Group.class).setParent(aoc);
			elements.get(PieChart.class).setParent(aoc);
			elements.get(Plot.class).setParent(aoc);
			elements.get(Path.class).setParent(aoc);
			elements.get(WhileLoop.class).setParent(aoc);
			elements.get(Network.class).setParent(aoc);
			elements.get(Rectangle.class).setParent(aoc);
			elements.get(Parameter.class).setParent(aoc);
			elements.get(RailTrack.class).setParent(aoc);
			elements.get(Statistics.class).setParent(aoc);
			elements.get(CollectionVariable.class).setParent(aoc);
			elements.get(Railyard.class).setParent(aoc);
			elements.get(Decision.class).setParent(aoc);
			elements.get(Flow.class).setParent(aoc);
			elements.get(PointNode.class).setParent(aoc);
			elements.get(TextFile.class).setParent(aoc);
			elements.get(HistoryState.class).setParent(aoc);
			elements.get(Return.class).setParent(aoc);
			elements.get(Window3D.class).setParent(aoc);
			elements.get(Curve.class).setParent(aoc);
			elements.get(Camera3D.class).setParent(aoc);
			elements.get(Histogram2D.class).setParent(aoc);
			elements.get(CustomDistribution.class).setParent(aoc);

			elements.get(CheckBox.class).setParent(aoc);
			elements.get(CADDrawing.class).setParent(aoc);
			elements.get(Shadow.class).setParent(aoc);
			// The Frame shared through setFrame with the model, the ActiveObjectClass and the
			// experiments is also made a child of the ActiveObjectClass here.
			elements.get(Frame.class).setParent(aoc);
			elements.get(ForLoop.class).setParent(aoc);
			elements.get(ExcelFile.class).setParent(aoc);
			elements.get(State.class).setParent(aoc);
			elements.get(StackChart.class).setParent(aoc);
			elements.get(HistogramData.class).setParent(aoc);
			elements.get(GISMap.class).setParent(aoc);
			elements.get(Link.class).setParent(aoc);
			elements.get(TimeColorChart.class).setParent(aoc);
			elements.get(TableFunction.class).setParent(aoc);
			elements.get(Slope.class).setParent(aoc);
			elements.get(Object3D.class).setParent(aoc);
			elements.get(Light3D.class).setParent(aoc);
			elements.get(AgentLink.class).setParent(aoc);
			elements.get(Slider.class).setParent(aoc);
			elements.get(Event.class).setParent(aoc);
			elements.get(AuxVariable.class).setParent(aoc);
			elements.get(Break.class).setParent(aoc);
			elements.get(ServicePoint.class).setParent(aoc);
			elements.get(Storage.class).setParent(aoc);
			elements.get(Port.class).setParent(aoc);
			elements.get(EditBox.class).setParent(aoc);
			elements.get(RailroadSwitch.class).setParent(aoc);
			elements.get(PlainVariable.class).setParent(aoc);
			elements.get(Transition.class).setParent(aoc);
			elements.get(StockVariable.class).setParent(aoc);
			elements.get(BarChart.class).setParent(aoc);
			// This is where the Level that holds the pedestrian markup gets its own parent.
			elements.get(Level.class).setParent(aoc);
			elements.get(RailStopline.class).setParent(aoc);
			elements.get(DataSet.class).setParent(aoc);
			elements.get(Attractor.class).setParent(aoc);
			elements.get(Polyline.class).setParent(aoc);
			elements.get(DoWhileLoop.class).setParent(aoc);
			elements.get(ComboBox.class).setParent(aoc);
			elements.get(RadioButtons.class).setParent(aoc);
			elements.get(CausalLoop.class).setParent(aoc);
			elements.get(Code.class).setParent(aoc);
			elements.get(GenericParameter.class).setParent(aoc);

		} catch (Exception ex) {
			// Failures are only printed, so the constructor still completes; get may later return
			// null or partly wired mocks instead of the error showing up here.
			ex.printStackTrace();
		}
	}

	/**
	 * Lazy creation on first use: the whole graph is built once and reused by every later get
	 * until refresh is called.
	 */
	private static MockFactory getInstance()
	{
		if (instance == null) {
			instance = new MockFactory();
		}
		return instance;
	}

	/**
	 * Builds a new graph at once and replaces the shared one. References obtained earlier from get
	 * still point into the old graph and are no longer the objects that get returns.
	 */
	public static void refresh()
	{
		instance = new MockFactory();
	}
	/**
	 * Returns the reference to the given AME mock instance (which is expected to be cast to instance of AME class)
	 * @param ameClass the expected AME class
	 * @return the mock instance, or null if there is no mock for the class
	 */
	public static <T extends AbstractModelElement> T get(Class<T> ameClass)
	{
		// The lookup goes through getInstance, so the first call pays for building every mock.
		AbstractModelElement element = getInstance().elements.get(ameClass);
		// A miss is reported on standard output, followed by an empty line, and the null is still
		// handed back to the caller.
		if (element == null) {
			System.out.println("MockFactory. MISSED MOCK AME ELEMENT.");
			System.out.println();
		}
		// The cast is unchecked. Each key maps to an instance of exactly that class, so a request
		// with a registered class returns an object of the requested type.
		return (T) element;
	}
}
