/*
 * Turns batch agents into their member agents inside a discrete-event flowchart block. An embedded
 * input block admits one batch at a time and only while the contents buffer is empty; on entry the
 * batch's queued agents move into that buffer and the batch is destroyed. As the buffer empties
 * through exit or removal, the block clears its batch reference and asks the input to pull the
 * next pending batch. The outer in and out ports are mapped onto the input's entry and the
 * buffer's exit in doCreate. The rest of the class supplies the icon shapes, counters and editor
 * drawing that the engine queries by shape id.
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
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An Unbatch block takes entering batch agents, releases the agents contained in each batch
 * through its contents buffer and destroys the batch itself.
 */
public class Unbatch<TBatch extends Agent, T extends Agent> extends DEBlock {

    /** 
     * Push protocol setting, passed on to the contents buffer.
     */
    public boolean pushProtocol;
    
    /**
     * Default for pushProtocol, read by setParametersToDefaultValues so a reset restores false
     * rather than whatever was last set.
     */
    @MireMexInternalCodegenAPI
    public boolean _pushProtocol_DefaultValue_xjal() { return false; }

    /**
     * Changes pushProtocol at run time and keeps the contents buffer in step with it, unlike a
     * plain field write.
     */
    public void set_pushProtocol(boolean pushProtocol) {
      // An unchanged value returns here, so neither the buffer update nor onChange fires for a
      // no-op set.
      if (pushProtocol == this.pushProtocol) {
        return;
      }
      this.pushProtocol = pushProtocol;
      
      // The field is assigned before propagating because propagatePushProtocol reads
      // this.pushProtocol rather than the argument; onChange then runs with both the block and its
      // buffer already updated.
      propagatePushProtocol();
      
      onChange();
    }
    

        /**
         * Re-applies the stored value to the buffer without the equality check or the onChange
         * notification that set_pushProtocol performs.
         */
        private void refreshPushProtocol() {
          propagatePushProtocol();
        }
        
        @MireMexInternalCodegenAPI
      private void propagatePushProtocol() {
            // Copies the field into a local and hands it to the buffer's own setter, so the buffer
            // runs its own change handling.
            boolean pushProtocol = this.pushProtocol;
            contents.set_pushProtocol(pushProtocol);
          }
        
        /**
         * After the base class resets its parameters, pushProtocol goes back to its declared
         * default by a direct field write, so the buffer is not updated here.
         */
        @Override
        public void setParametersToDefaultValues() {
          super.setParametersToDefaultValues();
          pushProtocol = _pushProtocol_DefaultValue_xjal();
        }
        
        /**
         * Sets a parameter by name; useSetter chooses between the propagating setter and a raw
         * field write. Returns true when the name is handled here, otherwise defers to the base
         * class.
         */
        @Override
        public boolean setParameter(String name, Object value, boolean useSetter) {
          switch (name) {
            case "pushProtocol": 
              if (useSetter) {
                // The cast and unboxing require a non-null Boolean: a null value fails on unboxing
                // and any other type fails the cast.
                set_pushProtocol((Boolean) value);
              }
              else {
                // A raw write leaves the contents buffer with its previous setting until
                // configureOutput or a propagate call copies it across.
                pushProtocol = (Boolean) value;
              }
              return true;
          }
          // Names this class does not handle fall through to the base block.
          return super.setParameter(name, value, useSetter);
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public <T> T getParameter(String name) {
          switch (name) {
            // The primitive is boxed to Boolean and cast to the caller's requested type, so asking
            // for anything but Boolean fails at the caller's use site.
            case "pushProtocol": return (T) (Boolean) pushProtocol;
          }
          return super.getParameter(name);
        }
        
        @MireMexInternalCodegenAPI
        private static String[] parameterNames;
        @Override
        public String[] getParameterNames() {
          // Reads the shared cache once into a local so the null check and the return use the same
          // reference.
          String[] names = parameterNames;
          if (names == null) {
            // Builds the list from the base class names and appends pushProtocol last; for
            // example, if the base returns two names the result has three, with pushProtocol
            // third.
            List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            list.add("pushProtocol");
            // Both the cache and the local get the same array, so later calls return this exact
            // array instance.
            parameterNames = names = list.toArray(new String[list.size()]);
          }
          return names;
        }
        
        /**
         * Static cache of element descriptors shared by all instances, built lazily on first
         * request.
         */
        @MireMexInternalCodegenAPI
        private static Map<String, IElementDescriptor> elementDescriptors = null;
        @MireMexInternalCodegenAPI
        private static short reservedFlags = 0;
        @MireMexInternalCodegenAPI
        @Override
        public Map<String, IElementDescriptor> getElementDesciptors() {
          if (elementDescriptors == null) {
            // Descriptors are derived from the base class's map combined with this class, and the
            // result is kept for every later call.
            elementDescriptors = createElementDescriptors(super.getElementDesciptors(), Unbatch.class);
          }
          return elementDescriptors;
        }
        
        @Override
        public String getNameOf(Agent element) {
          // Identity comparison against the two embedded blocks, so only these exact instances get
          // the names input and contents; anything else is named by the base class.
          if (element == input) return "input";
          if (element == contents) return "contents";
          return super.getNameOf(element);
        }
        
        @Override
        public AgentAnimationSettings getAnimationSettingsOf(Agent element) {
          return super.getAnimationSettingsOf(element);
        }
        
        @Override
        public String getNameOf(AgentList<?> element) {
            return super.getNameOf(element);
        }
        
        @Override
        public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> element) {
          return super.getAnimationSettingsOf(element);
        }
        
    /**
     * Input block of the Unbatch
     */
    @MireMexInternalAPI
    public InputBlock<TBatch> input;

    /**
     * Builds the input block as an anonymous subclass wired back into this Unbatch: its openness
     * and entry handling both call methods of the enclosing block.
     */
    private InputBlock<TBatch> createInput() {
        return new InputBlock<TBatch>(getEngine(), this, null) {
            @Override
            public boolean isOpen() {
                // The input stays closed while any released agent remains in the buffer, which
                // limits the block to one batch's contents at a time.
                return isContentsEmpty();
            }

            @Override
            public boolean receiveImmediately(TBatch agent, boolean pending) {
                // Every offered batch is received at once; admission is controlled only by isOpen.
                return true;
            }

            @Override
            public void onEnter(TBatch agent, boolean pending) {
                // Entry of a batch hands straight over to acceptBatch, which empties and destroys
                // it.
                acceptBatch(agent);
            }
        };
    }

    private void initInput(InputBlock<TBatch> input) {
    }
        
            /**
             * Called from doCreate before the buffer is configured, so the input exists before the
             * ports are mapped.
             */
            @MireMexInternalCodegenAPI
            private void setupInput(InputBlock<TBatch> input) {
              createInputBlock(input);
            }

            private static void emptyInitA() {}
          
            @MireMexInternalCodegenAPI
            private static void createInputBlock(InputBlock<?> input) {
              // Creates the embedded block; it must run after createInput has assigned the
              // instance.
              input.create();
            }
          
        /**
     * Buffer of the agents released from the batch
     */
    @MireMexInternalAPI
    public OutputBuffer<T> contents;

    /**
     * Builds the contents buffer as an anonymous subclass whose exit and removal callbacks both
     * lead to completeIfEmpty, which is how the next batch gets admitted.
     */
    private OutputBuffer<T> createOutput() {
        return new OutputBuffer<T>(getEngine(), this, null) {
            @Override
            public void onExit(T agent) {
                // Each agent leaving through the out port first reaches the onExit hook with its
                // batch, then may reopen the input.
                handleExit(agent);
            }

            @Override
            public void onRemove(T agent) {
                // Removal of an agent by other means also checks for an empty buffer, so the input
                // is not left closed once the last agent is removed.
                finishBatch();
            }
        };
    }

    private void initOutput(OutputBuffer<T> contents) {
      {
            // Configuration happens here and creation in setupOutput; doCreate calls this first so
            // the buffer is created with its settings already in place.
            configureOutput(contents);
          }
    }
          @MireMexInternalCodegenAPI
          private void setupOutput(OutputBuffer<T> contents) {
            createBuffer(contents);
          }
        
          /**
           * Copies this block's pushProtocol into the buffer and gives its other two settings
           * their own defaults.
           */
          private void configureOutput(OutputBuffer<T> contents) {
            // A direct field write, so the buffer's setter logic is not run here; this is the
            // initial value before the buffer is created.
            contents.pushProtocol = pushProtocol;
          	contents.allowDisconnectedOutPort = contents._allowDisconnectedOutPort_DefaultValue_xjal();
          	contents.onBeforeRemoveListener = contents._onBeforeRemoveListener_DefaultValue_xjal();
          }
          
          @MireMexInternalCodegenAPI
          private static void createBuffer(OutputBuffer<?> contents) {
            // Creates the embedded buffer after configureOutput has set its fields.
            contents.create();
          }
        /**
     * Returns true if output has no contents.
     *
     * @return true if output has no contents.
     */
    final boolean isContentsEmpty() {
        // Used as the input's isOpen test, so a true result is what lets a new batch enter.
        return contents.isEmpty();
    }

    private static boolean alwaysTrue() {
        return true;
    }

    /**
     * The batch currently being unpacked; it stays set after the batch is destroyed so onExit can
     * still name it, and is cleared once the buffer empties.
     */
    private TBatch batch;

    /**
     * Takes a batch, moves the agents it contains to the contents buffer and destroys the batch.
     */
    @SuppressWarnings("unchecked")
    private void acceptBatch(TBatch batch) {
        // Stored before the hook and the moves, because agents taken into the buffer may exit
        // during take and handleExit reads this field.
        this.batch = batch;
        // The user hook sees the batch while it still holds its contents.
        onEnter(batch);

        // put to buffer all queued contents of the batch
        List<?> contentList = batch.ext(ExtensionKeys.ENTITY).contentList;
        // A batch with no content list skips the loop and is destroyed straight away.
        if (contentList != null) {
            Iterator<?> iterator = contentList.iterator();
            // Walks the batch's list in order, so agents enter the buffer in the order they were
            // queued in the batch.
            while (iterator.hasNext()) {
                Agent agent = (Agent) iterator.next();
                // Each agent is removed from the batch's list before the buffer takes it, so by
                // the time the batch is destroyed its list is empty and no agent belongs to both.
                iterator.remove();
                // Placement is restored on the agent before it is handed on, so the buffer
                // receives it in that restored state.
                agent.ext(ExtensionKeys.ENTITY).restorePlacement();
                // Unchecked cast: the batch's list must hold only agents of type T, otherwise a
                // later use of the agent as T fails.
                contents.take((T) agent);
            }
        }
        // Destroyed last, after every member has left its list; the batch reference in the field
        // survives for the onExit hook.
        Sink.destroyEntity(batch, this);
    }

    private void handleExit(T agent) {
        // The hook receives the batch the agent came from; since the input only opens on an empty
        // buffer, every agent in the buffer belongs to this one batch.
        onExit(batch, agent);
        completeIfEmpty();
    }

    private void completeIfEmpty() {
        // Only when the last agent has gone is the batch forgotten and the input asked to take the
        // next pending batch; with three agents released, the third exit or removal triggers this.
        if (contents.isEmpty()) {
            this.batch = null;
            // Pulling pending batches here, after clearing the field, means a batch admitted now
            // starts with a fresh reference.
            input.receivePendingEntities(false);
        }
    }

    /**
     * Entry point used by the buffer's removal callback; the same empty check as an exit.
     */
    final void finishBatch() {
        completeIfEmpty();
    }

    @Override
    public String toString() {
        // Builds a three-line description: full name and block kind, then the in and out ports
        // with their localized labels.
        String s = getFullName() + ": Unbatch\n";
        s += Messages.get(Messages.IN_PORT_LABEL) + in + "\n";
        s += Messages.get(Messages.OUT_PORT_LABEL) + out;
        return s;
    }

    /**
     * Outer entry port; doCreate maps it onto the input block's in port, and its count drives the
     * background colour and the in counter text.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);

    /**
     * Outer exit port, mapped onto the buffer's out port; its count and error state feed the out
     * counter and the could-not-exit indicator.
     */
    public FlowchartMappedPort out = new FlowchartMappedPort(this);

    /**
     * Returns the number of agents in the contents buffer.
     */
    public int size() {
        // Counts only agents waiting in the buffer; the batch itself is never counted because it
        // is destroyed on entry.
        return contents.size();
    }
    
        /**
         * Hook called once per batch before its contents are moved; empty here so subclasses can
         * override it.
         */
        public void onEnter(TBatch entity) {
        }

        /**
         * Hook called for each released agent as it leaves, with the batch it came from.
         */
        public void onExit(TBatch batch, T entity) {
        }


    @MireMexInternalAPI
    @Override
    public FlowchartActivityType defaultAgentActivityType() {
        // Agents in this block are reported as waiting.
        return FlowchartActivityType.WAIT;
    }
    
            
        @MireMexInternalCodegenAPI
        public boolean isPublicPresentationDefined() {
          // Reports that no public presentation is defined for this block.
          return false;
        }
        
        @Override
        @MireMexInternalCodegenAPI
        public boolean isEmbeddedAgentPresentationVisible(Agent embedded) {
           return super.isEmbeddedAgentPresentationVisible(embedded);
        }
                  
        
    @MireMexInternalCodegenAPI
    private static Font outCountFont;
    
    /**
     * Both counter fonts refer to the same Font instance, assigned in one chained expression;
     * outCountFont is declared first so the assignment is valid.
     */
    @MireMexInternalCodegenAPI
    private static Font inCountFont = outCountFont = new Font("SansSerif", Font.PLAIN, 10);

    private static Color unusedColor = new Color(-8740391, true);
    /**
     * Shape ids 1 to 17 name the icon parts; every getShape method below switches on these values,
     * with -1 and 0 reserved for the top group and an empty group.
     */
    private static final int clickSensorShapeId = 1;
    private static final int infoOutShapeId = 2;
    private static final int infoInShapeId = 3;
    private static final int infoShapeId = 4;
    private static final int backgroundShapeId = 5;
    private static final int infoButtonShapeId = 6;
    private static final int infoButtonLineShapeId = 7;
    private static final int polyline4ShapeId = 8;
    private static final int polyline5ShapeId = 9;
    private static final int polyline6ShapeId = 10;
    private static final int ovalShapeId = 11;
    private static final int oval1ShapeId = 12;
    private static final int mnemonicShapeId = 13;
    private static final int decoratorInShapeId = 14;
    private static final int decoratorOutShapeId = 15;
    private static final int couldNotExitShapeId = 16;
    private static final int indicatorsShapeId = 17;
    
    @MireMexInternalCodegenAPI
    private static int spareShapeId = 18;
    
    
    @MireMexInternalCodegenAPI
    private static int[] emptyShapeGroup = new int[0];
    
    

    private static int unusedIndex = 0;

    
    @MireMexInternalCodegenAPI
    private static int[] topShapeGroup = new int[] { clickSensorShapeId, infoShapeId, backgroundShapeId, infoButtonShapeId, infoButtonLineShapeId, mnemonicShapeId, indicatorsShapeId };
    
    private static int noneIndex = -1;

    
    @MireMexInternalCodegenAPI
    private static int[] infoShapeGroup = new int[] { infoOutShapeId, infoInShapeId };
    
    @MireMexInternalCodegenAPI
    private static int[] mnemonicShapeGroup = new int[] { polyline4ShapeId, polyline5ShapeId, polyline6ShapeId, ovalShapeId, oval1ShapeId };
    
    @MireMexInternalCodegenAPI
    private static int[] indicatorShapeGroup = new int[] { decoratorInShapeId, decoratorOutShapeId, couldNotExitShapeId };

    
    @MireMexInternalCodegenAPI
    @Override
    public boolean onShapeClick(int shapeId, int index, double clickX, double clickY) {
        // Handles clicks on the icon; shapes not listed here are passed to the base class.
        switch (shapeId) {
        case clickSensorShapeId:
            // A click on the sensor returns true at once, while the cases that change counter
            // visibility break out and return false.
            return true;
        case infoShapeId:
            // Clicking the visible counter group hides the counters.
            setCountersVisible(false);
            break;
        case infoButtonShapeId:
            // The info button toggles counter visibility: hidden becomes shown and shown becomes
            // hidden.
            if (!isCountersVisible()) {
                setCountersVisible(true);
            }
            else {
                setCountersVisible(false);
            }
            break;
        default:
            return super.onShapeClick(shapeId, index, clickX, clickY);
        }
        return false;
    }
    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int shapeId) {
        // Id -1 yields the top group and 0 an empty group; other group ids return their member
        // arrays, which are shared static arrays.
        switch (shapeId) {
        case -1:
            return topShapeGroup;
        case 0:
            return emptyShapeGroup;
        case infoShapeId:
            return infoShapeGroup;
        case mnemonicShapeId:
            return mnemonicShapeGroup;
        case indicatorsShapeId:
            return indicatorShapeGroup;
        default:
            return super.getShapeGroupContent(shapeId);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int shapeId) {
        // Maps each shape id to the name used for that shape; ids outside 1 to 17 go to the base
        // class.
        switch (shapeId) {
        case clickSensorShapeId:
            return "iconClickSensor";
        case infoOutShapeId:
            return "iconInfoOut";
        case infoInShapeId:
            return "iconInfoIn";
        case infoShapeId:
            return "iconInfo";
        case backgroundShapeId:
            return "iconBackground";
        case infoButtonShapeId:
            return "iconInfoButton";
        case infoButtonLineShapeId:
            return "iconInfoButtonLine";
        case polyline4ShapeId:
            return "polyline4";
        case polyline5ShapeId:
            return "polyline5";
        case polyline6ShapeId:
            return "polyline6";
        case oval1ShapeId:
            return "oval1";
        case ovalShapeId:
            return "oval";
        case mnemonicShapeId:
            return "iconMnemonic";
        case decoratorInShapeId:
            return "decoratorIn";
        case decoratorOutShapeId:
            return "decoratorOut";
        case couldNotExitShapeId:
            return "indicatorCouldNotExit";
        case indicatorsShapeId:
            return "iconIndicators";

        default:
            return super.getNameOfShape(shapeId);
        }
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public ShapeType getShapeType(int shapeId) {
        // Ids -1 and 0 are groups like the info, mnemonic and indicators ids; the rest are
        // polylines, texts, a rectangle, a line or ovals.
        switch (shapeId) {
        case -1:
            return SHAPE_GROUP;
        case 0:
            return SHAPE_GROUP;
        case clickSensorShapeId:
            return SHAPE_POLYLINE;
        case infoOutShapeId:
            return SHAPE_TEXT;
        case infoInShapeId:
            return SHAPE_TEXT;
        case infoShapeId:
            return SHAPE_GROUP;
        case backgroundShapeId:
            return SHAPE_RECTANGLE;

        case infoButtonShapeId:
            return SHAPE_POLYLINE;
        case infoButtonLineShapeId:
            return SHAPE_LINE;

        case polyline4ShapeId:
            return SHAPE_POLYLINE;
        case polyline5ShapeId:
            return SHAPE_POLYLINE;
        case polyline6ShapeId:
            return SHAPE_POLYLINE;

        case ovalShapeId:
            return SHAPE_OVAL;

        case oval1ShapeId:
            return SHAPE_OVAL;

        case mnemonicShapeId:
            return SHAPE_GROUP;
        case decoratorInShapeId:
            return SHAPE_OVAL;

        case decoratorOutShapeId:
            return SHAPE_OVAL;

        case couldNotExitShapeId:
            return SHAPE_OVAL;

        case indicatorsShapeId:
            return SHAPE_GROUP;

        default:
            return super.getShapeType(shapeId);
        }
    }
    
        
    @MireMexInternalCodegenAPI
    @Override
    public boolean isShapeVisible(int shapeId) {
        switch (shapeId) {
        case infoShapeId:
            // The counter group follows the block's counter visibility flag, which onShapeClick
            // toggles.
            return isCountersVisible();

        case decoratorInShapeId:
            // The in decorator shows whenever the input block's own shape with that id is visible,
            // so it mirrors the input's state.
            return input.isShapeVisible(5);

        case decoratorOutShapeId:
            // Likewise the out decorator mirrors the buffer's shape with that id.
            return contents.isShapeVisible(12);

        case couldNotExitShapeId:
            // The could-not-exit marker appears only while the out port reports an error.
            return out.isError();

        default:
            return super.isShapeVisible(shapeId);
        }
    }
    
    
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeX(int shapeId, int index) {
        // X offsets for each shape; the in counter at -1 and the out counter at 41 flank the
        // background, whose origin is at 50.
        switch (shapeId) {
        case clickSensorShapeId:
            return 51.0;
        case infoOutShapeId:
            return 41.0;
        case infoInShapeId:
            return -1.0;
        case infoShapeId:
            return 50.0;
        case backgroundShapeId:
            return 50.0;
        case infoButtonShapeId:
            return 80.0;
        case infoButtonLineShapeId:
            return 80.0;
        case polyline4ShapeId:
            return -3.0;
        case polyline5ShapeId:
            return -3.0;
        case polyline6ShapeId:
            return -13.0;
        case ovalShapeId:
            return 5.0;
        case oval1ShapeId:
            return 12.0;
        case mnemonicShapeId:
            return 71.0;
        case decoratorInShapeId:
            return 0.0;
        case decoratorOutShapeId:
            return 40.0;
        case couldNotExitShapeId:
            return 40.0;
        case indicatorsShapeId:
            return 50.0;
        default:
            return super.getShapeX(shapeId, index);
        }
    }
    
    
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeY(int shapeId, int index) {
        // Y offsets; the background, info button and its line share y 35, and the mnemonic symbol
        // is placed at 53.
        switch (shapeId) {
        case clickSensorShapeId:
            return 36.0;
        case infoOutShapeId:
            return 0.0;
        case infoInShapeId:
            return 0.0;
        case infoShapeId:
            return 50.0;
        case backgroundShapeId:
            return 35.0;
        case infoButtonShapeId:
            return 35.0;
        case infoButtonLineShapeId:
            return 35.0;
        case polyline4ShapeId:
            return -7.0;
        case polyline5ShapeId:
            return -11.0;
        case polyline6ShapeId:
            return 0.0;
        case ovalShapeId:
            return -10.0;
        case oval1ShapeId:
            return -10.0;
        case mnemonicShapeId:
            return 53.0;
        case decoratorInShapeId:
            return 0.0;
        case decoratorOutShapeId:
            return 0.0;
        case couldNotExitShapeId:
            return 0.0;
        case indicatorsShapeId:
            return 50.0;
        default:
            return super.getShapeY(shapeId, index);
        }
    }
    
        
    @MireMexInternalCodegenAPI
    @Override
    public Color getShapeLineColor(int shapeId, int index) {
        // A null line colour is returned for the sensor, background, button and ovals, while the
        // line and polylines of the symbol are drawn in white.
        switch (shapeId) {
        case clickSensorShapeId:
            return null;
        case backgroundShapeId:
            return null;
        case infoButtonShapeId:
            return null;
        case infoButtonLineShapeId:
            return UtilitiesColor.white;
        case polyline4ShapeId:
            return UtilitiesColor.white;
        case polyline5ShapeId:
            return UtilitiesColor.white;
        case polyline6ShapeId:
            return UtilitiesColor.white;
        case ovalShapeId:
            return null;
        case oval1ShapeId:
            return null;
        case decoratorInShapeId:
            return null;
        case decoratorOutShapeId:
            return null;
        case couldNotExitShapeId:
            return null;
        default:
            return super.getShapeLineColor(shapeId, index);
        }
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public Color getShapeFillColor(int shapeId, int index) {
        switch (shapeId) {
            case infoOutShapeId:
                return UtilitiesColor.blue;
            case infoInShapeId:
                return UtilitiesColor.blue;
            case backgroundShapeId:
                // The background colour depends on whether any agent has ever passed the in port:
                // a count of 0 gives one colour and any positive count the other.
                return IndicatorColors.iconFillColor(in.count() > 0L);
            case infoButtonShapeId:
                return IndicatorColors.INFO_BUTTON_COLOR;
            case ovalShapeId:
                return UtilitiesColor.white;
            case oval1ShapeId:
                return UtilitiesColor.white;
            case decoratorInShapeId:
                return IndicatorColors.DECORATOR_IN_COLOR;
            case decoratorOutShapeId:
                return IndicatorColors.DECORATOR_OUT_COLOR;
            case couldNotExitShapeId:
                return IndicatorColors.COULD_NOT_EXIT_COLOR;
            default:
                return super.getShapeFillColor(shapeId, index);
        }
    }
    
        
    @MireMexInternalCodegenAPI
    @Override
    public LineStyle getShapeLineStyle(int shapeId, int index) {
        // Every shape listed here is drawn with a solid line; others fall back to the base class.
        switch (shapeId) {
        case clickSensorShapeId:
            return LINE_STYLE_SOLID;
        case backgroundShapeId:
            return LINE_STYLE_SOLID;
        case infoButtonShapeId:
            return LINE_STYLE_SOLID;
        case infoButtonLineShapeId:
            return LINE_STYLE_SOLID;
        case polyline4ShapeId:
            return LINE_STYLE_SOLID;
        case polyline5ShapeId:
            return LINE_STYLE_SOLID;
        case polyline6ShapeId:
            return LINE_STYLE_SOLID;
        case ovalShapeId:
            return LINE_STYLE_SOLID;
        case oval1ShapeId:
            return LINE_STYLE_SOLID;
        case decoratorInShapeId:
            return LINE_STYLE_SOLID;
        case decoratorOutShapeId:
            return LINE_STYLE_SOLID;
        case couldNotExitShapeId:
            return LINE_STYLE_SOLID;
        default:
            return super.getShapeLineStyle(shapeId, index);
        }
    }
    
        
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeLineWidth(int shapeId, int index) {
        // Symbol polylines use width 2, while the three indicator ovals have width 0.
        switch (shapeId) {
        case polyline4ShapeId:
            return 2.0;
        case polyline5ShapeId:
            return 2.0;
        case polyline6ShapeId:
            return 2.0;
        case decoratorInShapeId:
            return 0.0;
        case decoratorOutShapeId:
            return 0.0;
        case couldNotExitShapeId:
            return 0.0;
        default:
            return super.getShapeLineWidth(shapeId, index);
        }
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeLineDx(int shapeId, int index) {
        switch (shapeId) {
            // The info button line runs 10 across and, with the Dy below, 10 down, so from (80,
            // 35) it ends at (90, 45).
            case infoButtonLineShapeId:
                return 10.0;
            default:
                return super.getShapeLineDx(shapeId, index);
        }
    }
    
    
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeLineDy(int shapeId, int index) {
        switch (shapeId) {
            case infoButtonLineShapeId:
                return 10.0;
            default:
                return super.getShapeLineDy(shapeId, index);
        }
    }
    
    
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeWidth(int shapeId, int index) {
        // The background is 40 by 30 by this and getShapeHeight, and the could-not-exit marker is
        // 12 wide against 8 for the decorators and 5 for the ovals.
        switch (shapeId) {
            case backgroundShapeId:
                return 40.0;
            case ovalShapeId:
                return 5.0;
            case oval1ShapeId:
                return 5.0;
            case decoratorInShapeId:
                return 8.0;
            case decoratorOutShapeId:
                return 8.0;
            case couldNotExitShapeId:
                return 12.0;
            default:
                return super.getShapeWidth(shapeId, index);
        }
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeHeight(int shapeId, int index) {
        // Heights paired with the widths above for each shape.
        switch (shapeId) {
            case backgroundShapeId:
                return 30.0;
            case ovalShapeId:
                return 80.0;
            case oval1ShapeId:
                return 80.0;
            case decoratorInShapeId:
                return 80.0;
            case decoratorOutShapeId:
                return 80.0;
            case couldNotExitShapeId:
                return 20.0;
            default:
                return super.getShapeHeight(shapeId, index);
        }
    }
        
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeRadiusX(int shapeId, int index) {
        // Radii on the x axis: 2.5 for the symbol ovals, 4 for the decorators, 6 for the
        // could-not-exit marker.
        switch (shapeId) {
            case ovalShapeId:
                return 2.5;
            case oval1ShapeId:
                return 2.5;
            case decoratorInShapeId:
                return 4.0;
            case decoratorOutShapeId:
                return 4.0;
            case couldNotExitShapeId:
                return 6.0;
            default:
                return super.getShapeRadiusX(shapeId, index);
        }
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeRadiusY(int shapeId, int index) {
        switch (shapeId) {
            case ovalShapeId:
                // Every oval returns its x radius for y, so each is drawn with equal radii on both
                // axes, for example 4 by 4 for a decorator.
                return getShapeRadiusX(shapeId, index);
            case oval1ShapeId:
                return getShapeRadiusX(shapeId, index);
            case decoratorInShapeId:
                return getShapeRadiusX(shapeId, index);
            case decoratorOutShapeId:
                return getShapeRadiusX(shapeId, index);
            case couldNotExitShapeId:
                return getShapeRadiusX(shapeId, index);
            default:
                return super.getShapeRadiusY(shapeId, index);
        }
    }
    

    
    @MireMexInternalCodegenAPI
    @Override
    public int getShapeNPoints(int shapeId, int index) {
        // Point counts must match the length of the Dx and Dy arrays for each shape: 5 for the
        // sensor, 3 for the button and two polylines, 4 for the last polyline.
        switch (shapeId) {
        case clickSensorShapeId:
            return 5;
        case infoButtonShapeId:
            return 3;
        case polyline4ShapeId:
            return 3;
        case polyline5ShapeId:
            return 3;
        case polyline6ShapeId:
            return 4;
        default:
            return super.getShapeNPoints(shapeId, index);
        }
    }
    

    @MireMexInternalCodegenAPI
    @Override
    public boolean isShapeClosed(int shapeId, int index) {
        switch (shapeId) {
        // Only the sensor and the info button are closed polygons here; other shapes use the base
        // class setting.
        case clickSensorShapeId:
            return true;
        case infoButtonShapeId:
            return true;
        default:
            return super.isShapeClosed(shapeId, index);
        }
    }

    @MireMexInternalCodegenAPI
    private static double[] clickSensorDx = createClickSensorDx();
    @MireMexInternalCodegenAPI
    private static double[] createClickSensorDx() {
      // With clickSensorDy the sensor points are (0,0), (0,28), (38,28), (38,8), (30,0), a closed
      // five-sided outline with one corner cut.
      return new double[] { 0.0, 0.0, 38.0, 38.0, 30.0 };
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int shapeId, int index) {
        // Returns the shared static x-offset array for each polyline; callers must not modify it,
        // since every instance sees the same array.
        switch (shapeId) {
        case clickSensorShapeId:
            return clickSensorDx;
        case infoButtonShapeId:
            return infoButtonDx;
        case polyline4ShapeId:
            return polyline4Dx;
        case polyline5ShapeId:
            return polyline5Dx;
        case polyline6ShapeId:
            return polyline6Dx;
        default:
            return super.getShapePointsDx(shapeId, index);
        }
    }
     
    @MireMexInternalCodegenAPI
    private static double[] clickSensorDy = createClickSensorDy();
    @MireMexInternalCodegenAPI
    private static double[] createClickSensorDy() {
      // Y offsets paired with clickSensorDx; five values to match the five points.
      return new double[] { 0.0, 28.0, 28.0, 8.0, 0.0 };
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int shapeId, int index) {
        // Y counterpart of getShapePointsDx, returning the shared static arrays.
        switch (shapeId) {
        case clickSensorShapeId:
            return clickSensorDy;
        case infoButtonShapeId:
            return infoButtonDy;
        case polyline4ShapeId:
            return polyline4Dy;
        case polyline5ShapeId:
            return polyline5Dy;
        case polyline6ShapeId:
            return polyline6Dy;
        default:
            return super.getShapePointsDy(shapeId, index);
        }
    }
        
    @MireMexInternalCodegenAPI
    private static double[] infoButtonDx = createInfoButtonDx();
    @MireMexInternalCodegenAPI
    private static double[] createInfoButtonDx() {
      // With infoButtonDy the points are (0,0), (10,10), (10,0), a closed triangle placed at (80,
      // 35).
      return new double[] { 0.0, 10.0, 10.0 };
    }
    
    
    @MireMexInternalCodegenAPI
    private static double[] infoButtonDy = createInfoButtonDy();
    @MireMexInternalCodegenAPI
    private static double[] createInfoButtonDy() {
      return new double[] { 0.0, 10.0, 0.0 };
    }
    
    
    @MireMexInternalCodegenAPI
    private static double[] polyline4Dx = createPolyline4Dx();
    @MireMexInternalCodegenAPI
    private static double[] createPolyline4Dx() {
      return new double[] { 0.0, -5.0, -5.0 };
    }
    
    
    @MireMexInternalCodegenAPI
    private static double[] polyline4Dy = createPolyline4Dy();
    @MireMexInternalCodegenAPI
    private static double[] createPolyline4Dy() {
      // The middle value is a rounding residue indistinguishable from zero, so the points are
      // (0,0), (-5,0), (-5,7).
      return new double[] { 0.0, 1.5308084989341913E-15, 7.0 };
    }
        
    @MireMexInternalCodegenAPI
    private static double[] polyline5Dx = createPolyline5Dx();
    @MireMexInternalCodegenAPI
    private static double[] createPolyline5Dx() {
      // Together with polyline5Dy the points are about (0,0), (4,4), (0,8); the tiny x value is a
      // rounding residue equal to zero in practice.
      return new double[] { 0.0, 4.000000000000002, 3.91886975727153E-15 };
    }
    
    
    @MireMexInternalCodegenAPI
    private static double[] polyline5Dy = createPolyline5Dy();
    @MireMexInternalCodegenAPI
    private static double[] createPolyline5Dy() {
      return new double[] { 0.0, 3.9999999999999973, 8.0 };
    }
    
        
    @MireMexInternalCodegenAPI
    private static double[] polyline6Dx = createPolyline6Dx();
    @MireMexInternalCodegenAPI
    private static double[] createPolyline6Dx() {
      // With polyline6Dy the four points are (0,0), (0,8), (12,8), (12,0).
      return new double[] { 0.0, 0.0, 12.0, 12.0 };
    }
    
    
    @MireMexInternalCodegenAPI
    private static double[] polyline6Dy = createPolyline6Dy();
    @MireMexInternalCodegenAPI
    private static double[] createPolyline6Dy() {
      return new double[] { 0.0, 8.0, 8.0, 0.0 };
    }


    @MireMexInternalCodegenAPI
    @Override
    public Object getShapeText(int shapeId, int index) {
        switch (shapeId) {
            case infoOutShapeId:
                // Counter texts show the live counts of the out and in ports as returned objects,
                // not preformatted strings.
                return out.count();
            case infoInShapeId:
                return in.count();
            default:
                return super.getShapeText(shapeId, index);
        }
    }
    
    
    @MireMexInternalCodegenAPI
    @Override
    public Font getShapeFont(int shapeId, int index) {
        // Both counters use the same shared 10-point SansSerif font.
        switch (shapeId) {
        case infoOutShapeId:
            return outCountFont;
        case infoInShapeId:
            return inCountFont;
        default:
            return super.getShapeFont(shapeId, index);
        }
    }   
    
    @MireMexInternalCodegenAPI
    @Override
    public TextAlignment getShapeTextAlignment(int shapeId, int index) {
        switch (shapeId) {
        // The in counter is right-aligned and the out counter left-aligned, so the numbers grow
        // away from the icon on each side.
        case infoInShapeId:
            return ALIGNMENT_RIGHT;
        case infoOutShapeId:
            return ALIGNMENT_LEFT;
        default:
            return super.getShapeTextAlignment(shapeId, index);
        }
    }
  
    
    @MireMexInternalCodegenAPI
    @Override
    public Object getPersistentShape(int shapeId) {
        switch (shapeId) {
        case 0:
            // Shape id 0 has no persistent shape object; others defer to the base class.
            return null;
        default:
            return super.getPersistentShape(shapeId);
        }
    }

        @MireMexInternalCodegenAPI
        private void drawPorts(Panel panel, Graphics2D g, boolean invisible, boolean limitedVisibility) {
          // Ports are skipped only when the element is invisible and visibility is limited; an
          // invisible element without the limit still draws them.
          if (limitedVisibility && invisible) {
            return;
          }
          // Port positions (50,50) and (90,50) must match those checked in inspectPorts so clicks
          // land on drawn ports.
          drawPort(panel, g, 50, 50, -10, -20, null, (Port) in);
          drawPort(panel, g, 90, 50, -10, -20, null, (Port) out);
        }

        @MireMexInternalCodegenAPI
        private void drawParameters(Panel panel, Graphics2D g, boolean invisible) {
          if (!invisible) {
            // Parameters are drawn in a column at x 300, 50 units apart; pushProtocol's position
            // must match inspectPushProtocol.
            drawParameter(panel, g, 300, 50, 10, 0, "pushProtocol", pushProtocol, 0);
          }
          if (!invisible) {
            drawParameter(panel, g, 300, 100, 10, 0, "onEnter", null, 4096);
          }
          if (!invisible) {
            drawParameter(panel, g, 300, 150, 10, 0, "onExit", null, 4096);
          }
        }

        @MireMexInternalCodegenAPI
        private void drawFunctions(Panel panel, Graphics2D g, boolean invisible) {
          if (!invisible) {
            // The size function is drawn at (450,100), beside the parameter column.
            drawFunction(panel, g, 450, 100, 10, 0, "size");
          }
        }

        @MireMexInternalCodegenAPI
        @Override
        public void drawModelElements(Panel panel, Graphics2D g, boolean invisible, boolean limitedVisibility) {
          // The base class always draws with limited visibility, while this block's own ports use
          // the flag the caller passed.
          super.drawModelElements(panel, g, invisible, true);
          drawPorts(panel, g, invisible, limitedVisibility);
          drawParameters(panel, g, invisible);
          drawFunctions(panel, g, invisible);
        }

    @MireMexInternalCodegenAPI
    @Override
    public boolean onClickModelAt(Panel panel, double touchX, double touchY, int touchModifiers, boolean invisible,
            boolean limitedVisibility) {
        
        // The pushProtocol field is checked first, then the ports, so overlapping areas go to the
        // parameter; the base class is asked last.
        if (inspectPushProtocol(panel, touchX, touchY, invisible))
          return true;
        if (inspectPorts(panel, touchX, touchY, invisible, limitedVisibility))
          return true;

        return super.onClickModelAt(panel, touchX, touchY, touchModifiers, invisible, true);
    }
        
        

        
        @MireMexInternalCodegenAPI
        private boolean inspectPushProtocol(Panel panel, double x, double y, boolean invisible) {
          // Hit test at the same (300,50) spot where drawParameters places pushProtocol; a hit
          // opens an inspect on that field.
          if (!invisible && modelElementContains(x, y, 300, 50)) {
            panel.addInspect(300, 50, this, "pushProtocol");
            return true;
          }
          
          return false;
        }

        
        @MireMexInternalCodegenAPI
        private boolean inspectPorts(Panel panel, double x, double y, boolean invisible, boolean limitedVisibility) {
          // Uses the same skip rule as drawPorts, so ports that were not drawn cannot be clicked.
          if (limitedVisibility && invisible) {
            return false;
          }
          
          // Tests the in port position first, then the out port, returning on the first hit.
          if (modelElementContains(x, y, 50, 50)) {
            panel.addInspect(50, 50, this, "in");
            return true;
          }
          
          if (modelElementContains(x, y, 90, 50)) {
            panel.addInspect(90, 50, this, "out");
            return true;
          }
          
          return false;
        }

        @MireMexInternalCodegenAPI
        @Override
        public String getNameOf(Port<?, ?> port) {
          // Identity checks map the two outer ports to their field names; other ports go to the
          // base class.
          if (port == in) return "in";
          if (port == out) return "out";
          return super.getNameOf(port);
        }

        @MireMexInternalCodegenAPI
        private static final long serialVersionUID = -6761544555014228491L;

        /**
         * Creates the embedded input and buffer right away; the other constructors leave them
         * unset until instantiateBaseStructure_xjal runs.
         */
        public Unbatch(final Engine engine, final Agent owner, final AgentList<? extends Unbatch> population) {
          super(engine, owner, population);
          initBlocks();
          
          
        }
        
        @MireMexInternalCodegenAPI
        @Override
        public void onOwnerChanged_xjal() {
          super.onOwnerChanged_xjal();
          
          
        }
        
        @MireMexInternalCodegenAPI
  @Override
        public void instantiateBaseStructure_xjal() {
          super.instantiateBaseStructure_xjal();
          
          // Builds fresh embedded blocks after the base structure exists; this is where blocks
          // come from when a no-engine constructor was used.
          initBlocks();
          
        }
        
        @MireMexInternalCodegenAPI
        private void initBlocks() {
          // Only instantiates the blocks; their creation, configuration and port mapping happen
          // later in doCreate.
          input = createInput();
          contents = createOutput();
        }
        @MireMexInternalCodegenAPI
        private static void emptyInitB() {}

        
        /**
         * Leaves pushProtocol at false and creates no embedded blocks.
         */
        public Unbatch() {
        }
        
        public Unbatch(final boolean pushProtocol) {
          // Marks parameters as set before storing the value, so a later default reset does not
          // count as the first assignment.
          markParametersAreSet();
          this.pushProtocol = pushProtocol;
        }
        @MireMexInternalCodegenAPI
        private static void emptyInitC() {}

        
        
        
        @MireMexInternalCodegenAPI
  @Override
        public void doCreate() {
          super.doCreate();
          
          // The input is created first; the buffer is then configured before its own creation so
          // it starts with this block's pushProtocol.
          setupInput(input);
          
          initOutput(contents);
          setupOutput(contents);
          
          // Mapping follows creation of both blocks, since it refers to their ports.
          in.map(input.in);
          out.map(contents.out);
          
          // Initial conditions are applied last, once the blocks and port mappings are in place.
          setupInitialConditions_xjal(Unbatch.class);
        }
        
        @MireMexInternalCodegenAPI
        public void setupExt_xjal(final AgentExtension e) {
          // Only an extension that is both spatial-metric and space-typed gets a speed, set to
          // 1/60 metre per second, one metre per minute.
          if ((e instanceof ExtAgentWithSpatialMetrics) && (e instanceof ExtWithSpaceType)) {
            ((ExtAgentWithSpatialMetrics) e).setSpeed(1./60, MPS);
          }
        }
        
        @MireMexInternalCodegenAPI
  @Override
        public void doStart() {
          super.doStart();
          
          // The input starts before the buffer, after the base class start.
          input.start();
          
          contents.start();
          
        }
        
        @MireMexInternalCodegenAPI
        public void setupPlainVariables_xjal() {}
        

        @MireMexInternalCodegenAPI
        private static void emptyInitD() {}
        
        
        @Override
        public List<Object> getEmbeddedObjects() {
          List<Object> embedded = super.getEmbeddedObjects();
          // A null list from the base class is replaced by a new list, so the two embedded blocks
          // are always included.
          if (embedded == null)
            embedded = new LinkedList<Object>();
          embedded.add(input);
          embedded.add(contents);
          return embedded;
        }
        
        
        @Override
        public AgentList<? extends Unbatch> getPopulation() {
          return super.getPopulation();
        }
        
        @Override
        public List<? extends Unbatch> agentsInRange(double range) {
          return super.agentsInRange(range);
        }
        
        @MireMexInternalCodegenAPI
        @Override
        public void onDestroy() {
          // Ports are torn down first, then the input and buffer, and the base class last.
          in.onDestroy();
          out.onDestroy();
          
          input.onDestroy();
          
          contents.onDestroy();
          
          super.onDestroy();
        }
    
}
