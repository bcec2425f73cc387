/*
 * Moves each arriving agent through a flowchart block that clears the attachment between the agent
 * and the resource units it has seized, then passes the agent on. The outer in and out ports are
 * mapped onto an embedded PlainTransfer, whose onEnter runs processAgent: the user onEnter hook,
 * then detachAgent, then the user onExit hook. detachMode decides which units are cleared, using
 * seizeBlocks or the pools returned by resources(agent). The transfer is built in the constructor
 * or in instantiateBaseStructure_xjal, created and port-mapped in doCreate, started in doStart and
 * destroyed in onDestroy. The remaining members draw the block's icon from numbered shape ids and
 * turn clicks on it into inspect windows.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the type of agent passing through; resources, onEnter and onExit receive it, and the
 * embedded transfer is typed with it.
 */
public class ResourceDetach<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {


    /**
     * Entry port; doCreate maps it onto plainTransfer.in, so agents arriving here enter the
     * transfer and trigger processAgent.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);
    /**
     * Exit port; doCreate maps it onto plainTransfer.out, and getInPort swaps it for that port
     * before asking the transfer.
     */
    public FlowchartMappedPort out = new FlowchartMappedPort(this);


    /**
     * Chooses the branch of detachAgent; setParametersToDefaultValues makes it ALL, and a null
     * value makes the switch in detachAgent throw a NullPointerException.
     */
    public DetachMode detachMode;


    /*
     * Detach Mode
     * Mode for the block: which resources to detach
     */
    public static enum DetachMode { 

        /**
         * All My Resources
         * Detach all the seized resources from the agent
         */
        ALL, 

        /**
         * All Resources From Seize blocks
         * Detach all the seized resources from the Seize blocks specified in the 'Seize' blocks property
         */
        ALL_FROM_SEIZES, 

        /**
         * Specified Resources
         * Detach the resources specified in the Resources property
         */
        SPECIFIED_RESOURCES
    }

    /*
     * All My Resources
     * Detach all the seized resources from the agent
     */
    public static final DetachMode ALL = DetachMode.ALL;

    /*
     * Specified Resources
     * Detach the resources specified in the Resources property
     */
    public static final DetachMode SPECIFIED_RESOURCES = DetachMode.SPECIFIED_RESOURCES;

    /*
     * All Resources From Seize blocks
     * Detach all the seized resources from the Seize blocks specified in the 'Seize' blocks property
     */
    public static final DetachMode ALL_FROM_SEIZES = DetachMode.ALL_FROM_SEIZES;

    /**
     * Default used by setParametersToDefaultValues: every seized unit of the agent is cleared.
     */
    @MireMexInternalCodegenAPI
    public DetachMode _detachMode_DefaultValue_xjal() {
      return ALL;
    }


    /**
     * The identity test skips onChange when the same constant is set again; any other value is
     * stored first and then announced through onChange.
     */
    public void set_detachMode(DetachMode detachMode) {
        if (detachMode == this.detachMode) return;
            this.detachMode = detachMode;
            onChange();
    }



    /**
     * Holds no per-run state to clear.
     */
    void reset() {
    }


    @MireMexInternalCodegenAPI
    private static void initHooks() {
    }

    /**
     * Used only by ALL_FROM_SEIZES: a non-static unit is cleared when the Seize returned by
     * ExtensionKeys.seizeOf for it is in this array.
     */
    public Seize[] seizeBlocks;


    /**
     * Empty by default, so ALL_FROM_SEIZES left at defaults reports a missing seizeBlocks
     * parameter as soon as an agent that holds units arrives.
     */
    @MireMexInternalCodegenAPI
    public Seize[] _seizeBlocks_DefaultValue_xjal(){
      return new Seize[0];
    }


    /**
     * Applies the same empty-or-null check that set_seizeBlocks performs.
     */
    @SuppressWarnings("unused")
    private void onSeizeBlocksChanged() {
       validateSeizeBlocks();
    }

    /**
     * The reference test means passing back the same array, even after changing its contents,
     * skips both validation and onChange. Validation runs before onChange and does not look at
     * detachMode, so an empty array is reported in every mode.
     */
    public void set_seizeBlocks(Seize[] seizeBlocks) {
        if (seizeBlocks == this.seizeBlocks) return;
            this.seizeBlocks = seizeBlocks;
        validateSeizeBlocks();
        onChange();
    }

    /*
     * Validates property 'Seize blocks'
     */
    @MireMexInternalCodegenAPI
    private void validateSeizeBlocks() {
        // A null array and a zero-length array are both treated as a missing parameter.
        if (seizeBlocks == null || seizeBlocks.length == 0) {
            error(Messages.get(Messages.MISSING_PARAMETER, "seizeBlocks"));
        }
    }


    /*
     * Resources 
     * Resource pools provided by the agent.
     * This property is used only with 'Specified Resources' as 'Which resources to detach' property value.
     * The engine will detach resources from these pools in the order as they appear in the array.
     */
    public ResourcePool[] resources(T agent) {
        // With no pools, SPECIFIED_RESOURCES returns early in detachAgent and clears nothing
        // unless a subclass overrides this method per agent.
        return new ResourcePool[0];
    }



    /*   
     * On Enter
     * This code is executed when the agent arrives at the block.
     */
    public void onEnter(T agent) {
    }


    /*   
     * On Exit
     * This code is executed just before the agent leaves the block.
     */
    public void onExit(T agent) {
    }

    /**
     * Resets the inherited parameters first, then writes both fields directly, so neither
     * validation nor onChange runs here.
     */
    @Override
    public void setParametersToDefaultValues() {
      super.setParametersToDefaultValues();
      detachMode = 
       _detachMode_DefaultValue_xjal();
      seizeBlocks = 
       _seizeBlocks_DefaultValue_xjal();
    }

    /**
     * Sets a parameter by name: callSetter true goes through the setter, which validates and calls
     * onChange, while false only writes the field. It returns true for the two names handled here
     * and leaves every other name to the superclass; a value of the wrong type fails at the cast.
     */
    @Override
    public boolean setParameter(String parameterName, Object value, boolean callSetter) {
    	  switch(parameterName) {
      case "detachMode":
        if (callSetter) {
          set_detachMode((DetachMode) value);
        } else {
          this.detachMode = (DetachMode) value;
        }
        return true;
      case "seizeBlocks":
        if (callSetter) {
          set_seizeBlocks((Seize[]) value);
        } else {
          this.seizeBlocks = (Seize[]) value;
        }
        return true;
    	}
    	return super.setParameter(parameterName, value, callSetter);
    }

    /**
     * The method-level T shadows the class parameter, so the result is an unchecked cast to
     * whatever type the caller expects; for example, asking for "detachMode" as a String fails
     * only at the caller's assignment.
     */
    @Override
    public <T> T getParameter(String parameterName) {
    	switch(parameterName) {
      case "detachMode":
        return (T) (this.detachMode);
      case "seizeBlocks":
        return (T) (this.seizeBlocks);
      default:
          return super.getParameter(parameterName);
    	}
    }

    /**
     * Shared by all instances; it stays null until the first getParameterNames call fills it.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;

    /**
     * Built once: the superclass names followed by detachMode and seizeBlocks, in that order, then
     * cached and returned as the same array on every later call.
     */
    @Override
    public String[] getParameterNames() {
      if (parameterNames != null) return parameterNames;
      java.util.List<String> list = new java.util.ArrayList<>(java.util.Arrays.asList(super.getParameterNames()));

      list.add("detachMode");
      list.add("seizeBlocks");

      parameterNames = list.toArray(new String[list.size()]);
      return parameterNames;
    }



	/**
	 * Static cache filled on the first call to getElementDesciptors and reused by all instances
	 * afterwards.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;
	@Override @MireMexInternalCodegenAPI public Map<String, IElementDescriptor> getElementDesciptors() {
		if (elementDescriptors == null) {
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(),
				ResourceDetach.class
			);
		}
		return elementDescriptors;
	}

@MireMexInternalCodegenAPI
private static short serialCounter = 0;

/*
 * PlainTransfer
 */
@MireMexInternalAPI
public PlainTransfer<T> plainTransfer;



	/**
	 * Recognises the embedded transfer by identity and names it "plainTransfer"; any other agent
	 * is named by the superclass.
	 */
	@Override public String getNameOf(Agent agent) {
		if (agent == plainTransfer) return "plainTransfer";
		return super.getNameOf(agent);
	}

	@Override public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override public String getNameOf(AgentList<?> agentList) {
		return super.getNameOf(agentList);
	}

	@Override public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
		return super.getAnimationSettingsOf(agentList);
	}

/**
 * The anonymous subclass hooks into the transfer's onEnter, so the detach work runs at the moment
 * an agent enters the transfer. The null third argument is the transfer's owner population.
 */
private PlainTransfer<T> createPlainTransfer() {
return new PlainTransfer<T>(getEngine(), this, null) {
	@Override public void onEnter(T agent) {
		processAgent(agent);
	}
};
}

private void onTransferCreated(PlainTransfer<T> transfer) {
}


/**
 * Called from doCreate before the ports are mapped, so the transfer exists as a created block
 * before the outer ports point at it.
 */
@MireMexInternalCodegenAPI
private void processTransfer(PlainTransfer<T> transfer) {
createTransfer(transfer);
}

private static void initDefaults() {
}

@MireMexInternalCodegenAPI
private static void createTransfer(PlainTransfer transfer) {
transfer.create();
}

/**
 * The order is fixed: the user's onEnter still sees the resources attached, and onExit runs after
 * detachAgent has cleared them.
 */
private void processAgent(final T agent)
		{
onEnter(agent);
detachAgent(agent);
onExit(agent);


		}

	/**
	 * Produces the full name followed by one line per port, each with its localized prefix.
	 */
	@Override public String toString() {
		String s = getFullName() + ": ResourceDetach\n";
		s += Messages.get(Messages.IN_PORT_PREFIX) + in + "\n";
		s += Messages.get(Messages.OUT_PORT_PREFIX) + out;
		return s;
	}

	/**
	 * A query for the outer out port is redirected to the transfer's out port, so in-port lookups
	 * for either outer port are answered by the embedded transfer.
	 */
	@Override
	@MireMexInternalAPI
	public InPort getInPort(Port<?, ?> port) {
		if (port == out) {
			port = plainTransfer.out;
		}
		return plainTransfer.getInPort(port);
	}

	/*
	 * Detaches resources attached to the agent
	 * according to the rules specified in the block parameters
	 */
	@SuppressWarnings("unchecked")
	private void detachAgent(T agent) {

	    // Seized units are read from the agent's process-model extension, which detachAgent
	    // expects to be present.
	    EntityExtension ext = agent.ext(ExtensionKeys.ProcessModelKeys); 
	    // Returning here, before the network and parameter checks, means an agent holding nothing
	    // passes without errors even when seizeBlocks or resources are misconfigured.
	    if (ext.seizedUnits == null || ext.seizedUnits.isEmpty()) {
	      return;
	    }

	    
	    // The network is read from the same extension; a null value is reported through error.
	    INetwork network = ext.getNetwork();

	   
	    if (network == null) {
	      error(Messages.get(Messages.NO_NETWORK));
	    }

	    // Each of the three enum cases ends with return, so the code after the switch runs only
	    // for a value none of them matches.
	    switch (detachMode) {
	
	      // Clears every attached seized unit whatever its resource type; unlike ALL_FROM_SEIZES,
	      // this branch does not skip static units.
	      case ALL: {
	        for (Agent res : ext.seizedUnits) {
	          ResourceUnitExtension resExt = res.ext(ExtensionKeys.ResourceUnitKeys);
	          // Units whose attached agent is already null are left alone.
	          if (resExt.getAttachedAgent() != null) 
	            resExt.setAttached(null);
	        }
	        return;
	      }

	      // Example: the agent holds unit A from a static pool, unit B taken by Seize S1 and unit
	      // C taken by S2; with seizeBlocks {S1}, A is skipped as static, C is skipped as not
	      // listed, and only B is cleared if it is attached.
	      case ALL_FROM_SEIZES: {
	        // The check reports a missing parameter but the loop below still runs over the same
	        // array.
	        if (seizeBlocks == null || seizeBlocks.length == 0)        	
	        {
	         error(Messages.get(Messages.MISSING_PARAMETER, "seizeBlocks")); 
	        }
	       
	        for (Agent res : ext.seizedUnits) {
	          ResourceUnitExtension resExt = res.ext(ExtensionKeys.ResourceUnitKeys);
	          ResourceType t = resExt.getResourceType();
	          // Static units are skipped before the seize lookup, so they are never cleared in
	          // this mode.
	          if (t == ResourceType.RESOURCE_STATIC)
	            continue;
	          if (!UtilitiesArray.arrayContains(seizeBlocks, ExtensionKeys.seizeOf(resExt))) 
	           continue;
	          if (resExt.getAttachedAgent() != null) 
	            resExt.setAttached(null);
	        }
	        return;
	      }

	      // Each array slot asks for one attached unit from that pool, in array order.
	      case SPECIFIED_RESOURCES: {

	       
	        // The hook is called once per agent, so the requested pools can depend on the agent.
	        ResourcePool[] resourcePools = resources(agent);
	        if (resourcePools == null || resourcePools.length == 0)
	          return;  

	       
	        // A flag per slot records whether that slot has been served. Null slots count as
	        // served from the start; for pools {P, null, Q} the flags begin {false, true, false}
	        // with numDetached at 1.
	        boolean[] resourceDetached = new boolean[resourcePools.length];
	        int numDetached = 0;
	        for (int i = 0; i < resourcePools.length; i++) {
	          if (resourcePools[i] == null) {
	            resourceDetached[i] = true;
	            numDetached = numDetached + 1;
	          }
	        }


	       
	        // Find needed units and detaches them
	        for (Agent res : ext.seizedUnits) {
	          // Each unit is tried against the unserved slots in order and serves at most one of
	          // them because of the break below. A pool listed twice therefore needs two attached
	          // units: for {P, P} with units u1 and u2 from P, u1 serves slot 0 and u2 serves slot
	          // 1.
	          ResourceUnitExtension resUnitExt = res.ext(ExtensionKeys.ResourceUnitKeys);
	          for (int i = 0; i < resourcePools.length; i++) {

	            if (!resourceDetached[i]) {

	            
	              // The static-pool error is raised for any unserved slot whose pool type is
	              // static, and is checked again for each unit examined.
	              if (resourcePools[i].type == ResourceType.RESOURCE_STATIC) {
	                error(Messages.get(Messages.CANNOT_DETACH_STATIC));
	              }

	              // A unit serves a slot only if it comes from that exact pool object and is
	              // attached; unattached units from the pool are passed over.
	              if ((resUnitExt.resourcePool() == resourcePools[i]) && (resUnitExt.getAttachedAgent() != null)) {
	                // Found pool to detach
	                resourceDetached[i] = true;
	                resUnitExt.setAttached(null);
	                numDetached++;
	                break;
	              }
	            }
	          }

	          // Stop if all found
	          if (numDetached == resourcePools.length) {
	            // Stops scanning the remaining units once every slot, null ones included, is
	            // served.
	            break;
	          }
	        }

	        // Check that all were detached
	       
	        if (numDetached < resourcePools.length) {
	          // Example: for pools {P, null, Q} where only a P unit is attached, numDetached ends
	          // at 2, which is below 3, so NOT_ALL_DETACHED is reported as a model error after P's
	          // unit has already been cleared.
	          errorInModel(Messages.get(Messages.NOT_ALL_DETACHED));
	        }
	        return;
	      }
	    }

	   
	    // error returns a throwable here, which is thrown so that an unmatched mode never falls
	    // through silently.
	    throw error(Messages.get(Messages.UNKNOWN_PARAMETER_VALUE, "detachMode", detachMode));
	}










	/**
	 * Reports that the block defines no public presentation of its own.
	 */
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI

	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

/**
 * inFont and outFont are set in the static initializer to the same 10-point plain SansSerif
 * instance.
 */
@MireMexInternalCodegenAPI
private static final Font inFont;

@MireMexInternalCodegenAPI
private static final Font outFont;

private static Color unusedColor;

/**
 * Shape ids run from 1 to 13, shapeIdCount is one past the highest, and 0 and -1 are reserved for
 * the null group and the root group. Every shape switch below keys on these constants.
 */
private static final int iconClickSensorId = 1;

private static final int iconInfoOutId = 2;

private static final int iconInfoInId = 3;

private static final int iconInfoId = 4;

private static final int iconBackgroundId = 5;

private static final int iconInfoButtonId = 6;

private static final int iconInfoButtonLineId = 7;

private static final int curveId = 8;

private static final int lineId = 9;

private static final int polyline3Id = 10;

private static final int iconMnemonicId = 11;

private static final int indicatorCouldNotExitId = 12;

private static final int iconIndicatorsId = 13;

/**
 * Equals the highest shape id plus one.
 */
@MireMexInternalCodegenAPI
private static final int shapeIdCount = 14;

private static final int nullShapeId = 0;

private static final int rootShapeId = -1;

static {
// Both fields refer to the same Font instance.
inFont = outFont = new Font("SansSerif", Font.PLAIN, 10);
// constructed without being stored
new Color(0xFF7AA1D9, true);
}

@MireMexInternalCodegenAPI
private static final int[] emptyGroupContent = new int[0]; 

/**
 * Returned by getShapeGroupContent: the root lists the top-level icon shapes, iconInfo holds the
 * two count texts, iconMnemonic holds the three white strokes and iconIndicators holds the oval.
 */
@MireMexInternalCodegenAPI
private static final int[] topGroupContent = new int[] {iconClickSensorId, iconInfoId, iconBackgroundId, iconInfoButtonId, iconInfoButtonLineId, iconMnemonicId, iconIndicatorsId}; 

@MireMexInternalCodegenAPI
private static final int[] infoGroupContent = new int[] {iconInfoOutId, iconInfoInId}; 

@MireMexInternalCodegenAPI
private static final int[] mnemonicGroupContent = new int[] {curveId, lineId, polyline3Id}; 

@MireMexInternalCodegenAPI
private static final int[] indicatorGroupContent = new int[] {indicatorCouldNotExitId}; 

/**
 * The point arrays are built once when the class loads and handed out by reference from
 * getShapePointsDx and getShapePointsDy, so every instance shares the same arrays.
 */
@MireMexInternalCodegenAPI
private static final double[] clickSensorDxPoints = clickSensorDxValues();

@MireMexInternalCodegenAPI
private static final double[] clickSensorDyPoints = clickSensorDyValues();

@MireMexInternalCodegenAPI
private static final double[] infoButtonDxPoints = infoButtonDxValues();

@MireMexInternalCodegenAPI
private static final double[] infoButtonDyPoints = infoButtonDyValues();

@MireMexInternalCodegenAPI
private static final double[] curveDxPoints = curveDxValues();

@MireMexInternalCodegenAPI
private static final double[] curveDyPoints = curveDyValues();

@MireMexInternalCodegenAPI
private static final double[] polyline3DxPoints = polyline3DxValues();

@MireMexInternalCodegenAPI
private static final double[] polyline3DyPoints = polyline3DyValues();

/**
 * Gives five x offsets, matching getShapeNPoints 5 for the click sensor; paired with the y values
 * they form the closed outline (0,0),(0,28),(38,28),(38,8),(30,0) relative to its origin at
 * (51,36).
 */
@MireMexInternalCodegenAPI
private static double[] clickSensorDxValues() {
return new double[] { 0, 0, 38, 38, 30 };
}

@MireMexInternalCodegenAPI
private static double[] clickSensorDyValues() {
return new double[] { 0, 28, 28, 8, 0 };
}

/**
 * Three points (0,0),(10,10),(10,0) form the closed triangle of the info button placed at (80,35).
 */
@MireMexInternalCodegenAPI
private static double[] infoButtonDxValues() {
return new double[] { 0, 10, 10 };
}

@MireMexInternalCodegenAPI
private static double[] infoButtonDyValues() {
return new double[] { 0, 10, 0 };
}

/**
 * Gives twenty-four x offsets, matching getShapeNPoints 24; isShapeWithManualControlPoints marks
 * this curve as using them as explicit control points.
 */
@MireMexInternalCodegenAPI
private static double[] curveDxValues() {
return new double[] { 0, 0, 2.286551823452143, 3.286551823452143, 4.286551823452143, 6.884628034805459, 5.884628034805459, 4.884628034805459, 2.3846280348054596, 0.3846280348054594, -
1.61537196519454, -
6.811524387901173, -
4.811524387901173, -
2.811524387901173, 0.01602173512871352, 2.6884756120988267, 5.3609294890689405, 9.230883767648685, 12.115441883824342, 15, 17.5, 17.5, 15.178632794954083, -
0.011966128287415279 };
}

@MireMexInternalCodegenAPI
private static double[] curveDyValues() {
return new double[] { 0, 0, -
3.5512456105768493, -
5.283296418145726, -
7.015347225714605, -
5.515347225714605, -
3.783296418145727, -
2.0512456105768497, 2.278881408345344, 5.742983023483099, 9.207084638620852, 6.207084638620855, 2.7429830234830996, -
0.7211185916546556, -
5.367594285120432, -
10.247398033283483, -
15.127201781446537, -
11.987814250398197, -
7.493907125199097, -
3, 0.375, 0.375, 1.7290592754970255, 2.6873926088303577 };
}

/**
 * Three points for polyline3, anchored at (8,8) with a two-pixel white line.
 */
@MireMexInternalCodegenAPI
private static double[] polyline3DxValues() {
return new double[] { 0, -
3.9999999999999987, -
8 };
}

@MireMexInternalCodegenAPI
private static double[] polyline3DyValues() {
return new double[] { 0, 4.000000000000001, 1.7763568394002505E-15 };
}

@MireMexInternalCodegenAPI
private static final long serialVersionUID = -9175904156781646596L;

	/**
	 * The info button toggles counter visibility and the info group hides it. Both return false
	 * after the switch, while the click sensor returns true to consume the click with no other
	 * action; any other id goes to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int indexInShape, double shapeX, double shapeY) {

		switch (shapeId) {
			case iconInfoButtonId :
				if (!isCountersVisible()) {
					setCountersVisible(true);
				} else {
					setCountersVisible(false);
				}
			break;

			case iconInfoId :
				setCountersVisible(false);
			break;

			case iconClickSensorId :
				return true;

			default:
				return super.onShapeClick(shapeId, indexInShape, shapeX, shapeY);
		}
		return false;
	}

	/**
	 * Ids without their own group content, such as single shapes, are passed to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeId) {
		switch (shapeId) {
			case rootShapeId: return topGroupContent;
			case nullShapeId: return emptyGroupContent;

			case iconInfoId: return infoGroupContent;
			case iconMnemonicId: return mnemonicGroupContent;
			case iconIndicatorsId: return indicatorGroupContent;

			default:
				return super.getShapeGroupContent(shapeId);
		}
	}

	/**
	 * Maps each shape id to its name, leaving unknown ids to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shapeId) {
		switch(shapeId) {
			case iconClickSensorId: return "iconClickSensor";
			case iconInfoOutId: return "iconInfoOut";
			case iconInfoInId: return "iconInfoIn";
			case iconInfoId: return "iconInfo";
			case iconBackgroundId: return "iconBackground";
			case iconInfoButtonId: return "iconInfoButton";
			case iconInfoButtonLineId: return "iconInfoButtonLine";
			case curveId: return "curve";
			case lineId: return "line";
			case polyline3Id: return "polyline3";
			case iconMnemonicId: return "iconMnemonic";
			case indicatorCouldNotExitId: return "indicatorCouldNotExit";
			case iconIndicatorsId: return "iconIndicators";
			default:
				return super.getNameOfShape(shapeId);
		}
	}

	/**
	 * The root, the null id and the three container ids are groups; the rest give the concrete
	 * kind the renderer draws.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int shapeId) {
		switch(shapeId) {
			case rootShapeId: return SHAPE_GROUP;
			case nullShapeId: return SHAPE_GROUP;

			case iconClickSensorId: return SHAPE_POLYLINE;
			case iconInfoOutId: return SHAPE_TEXT;
			case iconInfoInId: return SHAPE_TEXT;
			case iconInfoId: return SHAPE_GROUP;
			case iconBackgroundId: return SHAPE_RECTANGLE;
			case iconInfoButtonId: return SHAPE_POLYLINE;
			case iconInfoButtonLineId: return SHAPE_LINE;
			case curveId: return SHAPE_CURVE;
			case lineId: return SHAPE_LINE;
			case polyline3Id: return SHAPE_POLYLINE;
			case iconMnemonicId: return SHAPE_GROUP;
			case indicatorCouldNotExitId: return SHAPE_OVAL;
			case iconIndicatorsId: return SHAPE_GROUP;
			default:
				return super.getShapeType(shapeId);
		}
	}

	/**
	 * The info group follows the counters flag. The indicator oval mirrors the visibility of the
	 * transfer's own shape numbered iconInfoId, in the transfer's numbering rather than this
	 * class's.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int shapeId) {
		switch(shapeId) {
			case iconInfoId: return isCountersVisible();
			case indicatorCouldNotExitId: return plainTransfer.isShapeVisible(iconInfoId);
			default:
				return super.isShapeVisible(shapeId);
		}
	}

	/**
	 * Positions are fixed for these ids and pointIndex is ignored; group members such as the texts
	 * are placed relative to their group at (50,50).
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int shapeId, int pointIndex) {
		switch(shapeId) {
			case iconClickSensorId: return 51;
			case iconInfoOutId: return 41;
			case iconInfoInId: return -
			1;
			case iconInfoId: return 50;
			case iconBackgroundId: return 50;
			case iconInfoButtonId: return 80;
			case iconInfoButtonLineId: return 80;
			case curveId: return -
			6.875;
			case lineId: return 4;
			case polyline3Id: return 8;
			case iconMnemonicId: return 71;
			case indicatorCouldNotExitId: return 40;
			case iconIndicatorsId: return 50;
			default:
				return super.getShapeX(shapeId, pointIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int shapeId, int pointIndex) {
		switch(shapeId) {
			case iconClickSensorId: return 36;
			case iconInfoOutId: return 0;
			case iconInfoInId: return 0;
			case iconInfoId: return 50;
			case iconBackgroundId: return 35;
			case iconInfoButtonId: return 35;
			case iconInfoButtonLineId: return 35;
			case curveId: return 1.625;
			case lineId: return 2;
			case polyline3Id: return 8;
			case iconMnemonicId: return 50;
			case indicatorCouldNotExitId: return 0;
			case iconIndicatorsId: return 50;
			default:
				return super.getShapeY(shapeId, pointIndex);
		}
	}

	/**
	 * A null line colour leaves the shape without an outline; the mnemonic strokes and the button
	 * line are white.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shapeId, int pointIndex) {
		switch(shapeId) {
			case iconClickSensorId: return null;
			case iconBackgroundId: return null;
			case iconInfoButtonId: return null;
			case iconInfoButtonLineId: return UtilitiesColor.white;
			case curveId: return UtilitiesColor.white;
			case lineId: return UtilitiesColor.white;
			case polyline3Id: return UtilitiesColor.white;
			case indicatorCouldNotExitId: return null;
			default:
				return super.getShapeLineColor(shapeId, pointIndex);
		}
	}

	/**
	 * The background fill is recomputed on each call from whether in.count() is positive, so the
	 * icon changes colour once any agent has passed the entry port.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shapeId, int pointIndex) {
		switch(shapeId) {
			case iconInfoOutId: return UtilitiesColor.blue;
			case iconInfoInId: return UtilitiesColor.blue;
			case iconBackgroundId: return IconColors.indicatorColor(in.count() > 0);
			case iconInfoButtonId: return IconColors.infoButtonFill;
			case indicatorCouldNotExitId: return IconColors.couldNotExitFill;
			default:
				return super.getShapeFillColor(shapeId, pointIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeId, int pointIndex) {
		switch(shapeId) {
			case iconClickSensorId: return LINE_STYLE_SOLID;
			case iconBackgroundId: return LINE_STYLE_SOLID;
			case iconInfoButtonId: return LINE_STYLE_SOLID;
			case iconInfoButtonLineId: return LINE_STYLE_SOLID;
			case curveId: return LINE_STYLE_SOLID;
			case lineId: return LINE_STYLE_SOLID;
			case polyline3Id: return LINE_STYLE_SOLID;
			case indicatorCouldNotExitId: return LINE_STYLE_SOLID;
			default:
				return super.getShapeLineStyle(shapeId, pointIndex);
		}
	}

	/**
	 * The mnemonic strokes are drawn 2 wide and the indicator outline 3 wide.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int shapeId, int pointIndex) {
		switch(shapeId) {
			case curveId: return 2;
			case lineId: return 2;
			case polyline3Id: return 2;
			case indicatorCouldNotExitId: return 3;
			default:
				return super.getShapeLineWidth(shapeId, pointIndex);
		}
	}

	/**
	 * Worked example: iconInfoButtonLine starts at (80,35) and with offsets 10 and 10 ends at
	 * (90,45); lineId starts at (4,2) and with offsets 0 and 6 becomes a vertical stroke to (4,8).
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int shapeId, int pointIndex) {
		switch(shapeId) {
			case iconInfoButtonLineId: return 10;
			case lineId: return 0;
			default:
				return super.getShapeLineDx(shapeId, pointIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int shapeId, int pointIndex) {
		switch(shapeId) {
			case iconInfoButtonLineId: return 10;
			case lineId: return 6;
			default:
				return super.getShapeLineDy(shapeId, pointIndex);
		}
	}

	/**
	 * The background is a 40 by 30 rectangle at (50,35); the oval reports 12 by 20 here while its
	 * radii come from the radius methods below.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int shapeId, int pointIndex) {
		switch(shapeId) {
			case iconBackgroundId: return 40;
			case indicatorCouldNotExitId: return 12;
			default:
				return super.getShapeWidth(shapeId, pointIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int shapeId, int pointIndex) {
		switch(shapeId) {
			case iconBackgroundId: return 30;
			case indicatorCouldNotExitId: return 20;
			default:
				return super.getShapeHeight(shapeId, pointIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int shapeId, int pointIndex) {
		switch(shapeId) {
			case indicatorCouldNotExitId: return 6;
			default:
				return super.getShapeRadiusX(shapeId, pointIndex);
		}
	}

	/**
	 * Returning the X radius makes the indicator a circle of radius 6.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int shapeId, int pointIndex) {
		switch(shapeId) {
			case indicatorCouldNotExitId: return getShapeRadiusX(shapeId, pointIndex);
			default:
				return super.getShapeRadiusY(shapeId, pointIndex);
		}
	}

	/**
	 * These counts match the lengths of the point arrays: 5, 3, 24 and 3.
	 */
	@Override @MireMexInternalCodegenAPI
	public int getShapeNPoints(int shapeId, int pointIndex) {
		switch(shapeId) {
			case iconClickSensorId: return 5;
			case iconInfoButtonId: return 3;
			case curveId: return 24;
			case polyline3Id: return 3;
			default:
				return super.getShapeNPoints(shapeId, pointIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int shapeId, int pointIndex) {
		switch(shapeId) {
			case iconClickSensorId: return true;
			case iconInfoButtonId: return true;
			default:
				return super.isShapeClosed(shapeId, pointIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeWithManualControlPoints(int shapeId, int pointIndex) {
		switch(shapeId) {
			case curveId: return true;
			default:
				return super.isShapeWithManualControlPoints(shapeId, pointIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shapeId, int pointIndex) {
		switch(shapeId) {
			case iconClickSensorId: return clickSensorDxPoints;
			case iconInfoButtonId: return infoButtonDxPoints;
			case curveId: return curveDxPoints;
			case polyline3Id: return polyline3DxPoints;
			default:
				return super.getShapePointsDx(shapeId, pointIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shapeId, int pointIndex) {
		switch(shapeId) {
			case iconClickSensorId: return clickSensorDyPoints;
			case iconInfoButtonId: return infoButtonDyPoints;
			case curveId: return curveDyPoints;
			case polyline3Id: return polyline3DyPoints;
			default:
				return super.getShapePointsDy(shapeId, pointIndex);
		}
	}

	/**
	 * The out text is the live count of the exit port, and the in text is whatever the transfer
	 * returns for its shape 1.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int shapeId, int pointIndex) {
		switch(shapeId) {
			case iconInfoOutId: return out.count();
			case iconInfoInId: return plainTransfer.getShapeText(1);
			default:
				return super.getShapeText(shapeId, pointIndex);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int shapeId, int pointIndex) {
		switch(shapeId) {
			case iconInfoOutId: return outFont;
			case iconInfoInId: return inFont;
			default:
				return super.getShapeFont(shapeId, pointIndex);
		}
	}

	/**
	 * The out count at x 41 is left-aligned and the in count at x -1 is right-aligned, so the two
	 * numbers sit on opposite sides of the info group.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shapeId, int pointIndex) {
		switch(shapeId) {
			case iconInfoOutId: return ALIGNMENT_LEFT;
			case iconInfoInId: return ALIGNMENT_RIGHT;
			default:
				return super.getShapeTextAlignment(shapeId, pointIndex);
		}
	}

	/**
	 * The null id never has a persistent shape object.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shapeId) {
		switch (shapeId){
			case nullShapeId: return null;
			default:
				return super.getPersistentShape(shapeId);
		}
	}

/**
 * Nothing is drawn when exporting a hidden view; the port positions (50,50) and (90,50) are the
 * same points inspectPorts hit-tests.
 */
@MireMexInternalCodegenAPI
private void drawPorts(Panel panel, Graphics2D g, boolean bHidden, boolean bForExport) {
if (bForExport && bHidden) return;
drawPort(panel, g, 50, 50, -
10, -
20, null, in);
drawPort(panel, g, 90, 50, -
10, -
20, null, out);
}

/**
 * Only detachMode and seizeBlocks have stored values to show; the three hook entries pass null.
 */
@MireMexInternalCodegenAPI
private void drawParameters(Panel panel, Graphics2D g, boolean bHidden) {
if (!bHidden) drawParameter(panel, g, 350, 50, 10, 0, "detachMode", detachMode, 0);
if (!bHidden) drawParameter(panel, g, 400, 110, 10, 0, "seizeBlocks", seizeBlocks, 0);
if (!bHidden) drawParameter(panel, g, 400, 150, 10, 0, "resources", null, 4096);
if (!bHidden) drawParameter(panel, g, 350, 200, 10, 0, "onEnter", null, 4096);
if (!bHidden) drawParameter(panel, g, 350, 250, 10, 0, "onExit", null, 4096);
}

/**
 * Draws the three mode constants at the same positions that inspectPlainVariables hit-tests.
 */
@MireMexInternalCodegenAPI
private void drawPlainVariables(Panel panel, Graphics2D g, boolean bHidden) {
if (!bHidden) drawPlainVariable(panel, g, 370, 70, 10, 0, "ALL", ALL, true);
if (!bHidden) drawPlainVariable(panel, g, 370, 130, 10, 0, "SPECIFIED_RESOURCES", SPECIFIED_RESOURCES, true);
if (!bHidden) drawPlainVariable(panel, g, 370, 90, 10, 0, "ALL_FROM_SEIZES", ALL_FROM_SEIZES, true);
}

	/**
	 * The superclass always receives true as its export flag, while this class's ports are drawn
	 * with the caller's flag.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean bHidden, boolean bForExport) {
		super.drawModelElements(panel, g, bHidden, true);

		drawPorts(panel, g, bHidden, bForExport);


		drawParameters(panel, g, bHidden);

		drawPlainVariables(panel, g, bHidden);
	}

/**
 * Only the two stored parameters can be inspected, at the coordinates used by drawParameters;
 * nothing is inspected while a path is being defined.
 */
@MireMexInternalCodegenAPI
private boolean inspectParameters(Panel panel, double xReal, double yReal, boolean bDefinePath) {
if (!bDefinePath && modelElementContains(xReal, yReal, 350, 50)) {
panel.addInspect(350, 50, this, "detachMode");
return true;
}
if (!bDefinePath && modelElementContains(xReal, yReal, 400, 110)) {
panel.addInspect(400, 110, this, "seizeBlocks");
return true;
}
return false;
}

/**
 * Hit-tests the three mode constants and opens an inspect window for the first match.
 */
@MireMexInternalCodegenAPI
private boolean inspectPlainVariables(Panel panel, double xReal, double yReal, boolean bDefinePath) {
if (!bDefinePath && modelElementContains(xReal, yReal, 370, 70)) {
panel.addInspect(370, 70, this, "ALL");
return true;
}
if (!bDefinePath && modelElementContains(xReal, yReal, 370, 130)) {
panel.addInspect(370, 130, this, "SPECIFIED_RESOURCES");
return true;
}
if (!bDefinePath && modelElementContains(xReal, yReal, 370, 90)) {
panel.addInspect(370, 90, this, "ALL_FROM_SEIZES");
return true;
}
return false;
}

/**
 * Unlike the other two checks, port inspection still works while a path is being defined, except
 * during export.
 */
@MireMexInternalCodegenAPI
private boolean inspectPorts(Panel panel, double xReal, double yReal, boolean bDefinePath, boolean bForExport) {
if (bForExport && bDefinePath) return false;
if (modelElementContains(xReal, yReal, 50, 50)) {
panel.addInspect(50, 50, this, "in");
return true;
}
if (modelElementContains(xReal, yReal, 90, 50)) {
panel.addInspect(90, 50, this, "out");
return true;
}
return false;
}

	/**
	 * The first handler to claim the click wins: parameters, then constants, then ports, and only
	 * otherwise the superclass, which is passed true as its export flag.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double xReal, double yReal, int clickCount, boolean bDefinePath, boolean bForExport) {
		if (inspectParameters(panel, xReal, yReal, bDefinePath)) return true;
		if (inspectPlainVariables(panel, xReal, yReal, bDefinePath)) return true;
		if (inspectPorts(panel, xReal, yReal, bDefinePath, bForExport)) return true;

		return super.onClickModelAt(panel, xReal, yReal, clickCount, bDefinePath, true);
	}

	/**
	 * Ports are recognised by identity, so only these two exact objects get the names "in" and
	 * "out".
	 */
	@Override public String getNameOf(Port<?,?> port) {
		if (port==in) return "in";
		if (port==out) return "out";
		return super.getNameOf(port);
	}

	@MireMexInternalCodegenAPI
	@Override @SuppressWarnings("unchecked") public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	/**
	 * Replaces any transfer made by the constructor with a fresh one; it must run before doCreate,
	 * getInPort or onDestroy on an instance built with the no-argument constructor.
	 */
	@MireMexInternalCodegenAPI
	@Override public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		plainTransfer = createPlainTransfer();
	}

	public ResourceDetach(Engine engine, Agent owner, AgentList<? extends ResourceDetach> ownerPopulation)
	{
		// The superclass is set up first so that getEngine() is available when the transfer is
		// created.
		super(engine, owner, ownerPopulation);
		plainTransfer = createPlainTransfer();
	}

@MireMexInternalCodegenAPI
private static void onLoadHook() {
}

	/**
	 * Leaves plainTransfer null and the parameters unset until instantiateBaseStructure_xjal and
	 * the parameter setup run.
	 */
	public ResourceDetach()
	{
	}

	/**
	 * Writes both fields directly after marking parameters as set, so no validation or onChange
	 * runs, and no transfer is created here.
	 */
	public ResourceDetach(DetachMode detachMode, Seize[] seizeBlocks){
	markParametersAreSet();
	this.detachMode = detachMode;
	this.seizeBlocks = seizeBlocks;
	}
@MireMexInternalCodegenAPI
private static void onCreateHook() {
}

	/**
	 * The transfer is created before the ports are mapped, and initial conditions are applied only
	 * after mapping, once the outer ports point at the transfer.
	 */
	@MireMexInternalCodegenAPI
	@Override public void doCreate() {
		super.doCreate();

		processTransfer(plainTransfer);
		in.map(plainTransfer.in);
		out.map(plainTransfer.out);
setupInitialConditions_xjal(ResourceDetach.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// Applies a speed of 1/60 metres per second only when the extension supports both spatial
		// metrics and a space type; other extensions are left unchanged.
		if((ext instanceof ExtAgentWithSpatialMetrics) && (ext instanceof ExtWithSpaceType)) {
			ExtAgentWithSpatialMetrics movingExt = (ExtAgentWithSpatialMetrics) ext;
			movingExt.setSpeed(1 / 60d, MPS);
		}
	}

	@MireMexInternalCodegenAPI
	@Override public void doStart() {
		// The superclass starts first, then the embedded transfer, which begins accepting agents
		// from then on.
		super.doStart();
		plainTransfer.start();
	
	}

@MireMexInternalCodegenAPI
public void setupPlainVariables_xjal() {
}

@MireMexInternalCodegenAPI
private static void onStartHook() {
}

	/*
	 * Returns an owner as RackStore, if it has been nested into this type.
	 */
	public RackStore get_RackStore() {
		// Returns null when the block is not nested in a RackStore, including when it has no
		// owner.
		Agent owner = getOwner();
		if (owner instanceof RackStore) return (RackStore) owner;
		return null;
	}

	@Override
	public java.util.List<Object> getEmbeddedObjects() {
		// A null list from the superclass is replaced by a new list so that the transfer can
		// always be appended.
		java.util.List<Object> list = super.getEmbeddedObjects();
		if(list == null) {
			list = new LinkedList<Object>();
		}
		list.add(plainTransfer);
		return list;
	}

	@SuppressWarnings("unchecked") @Override
	public AgentList<? extends ResourceDetach> getPopulation(){
		// Narrows the inherited population to ResourceDetach for callers.
		return (AgentList<ResourceDetach>)super.getPopulation();
	}
	@SuppressWarnings("unchecked")
	@Override
	public List<? extends ResourceDetach> agentsInRange(double maxDistance) {
		return (List<? extends ResourceDetach>)super.agentsInRange(maxDistance);
	}

	@MireMexInternalCodegenAPI
	@Override public void onDestroy() {
		// Both port mappings are torn down before the transfer they point to, and the superclass
		// is destroyed last.
		in.onDestroy();
		out.onDestroy();

		plainTransfer.onDestroy();
		super.onDestroy();
	}

}
