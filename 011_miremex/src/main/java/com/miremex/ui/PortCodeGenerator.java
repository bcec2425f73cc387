/*
 * Generates the port section of an active object class. It writes one field per port, then
 * getNameOf, executeOnSendActionOf and executeOnReceiveActionOf overrides that test which port
 * field was passed and otherwise defer to super. Everything goes into one buffer that a
 * PortCommentWriter shares. That writer brackets user-written pieces (constructor code, message
 * types, send and receive actions) with beginMarker/endMarker, and gets mark, markWritten and
 * reset calls at section boundaries. Fragments are fixed strings derived from the line separator
 * chosen at construction.
 */
package com.miremex.ui;

import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.ports.Port;

import java.util.List;

public class PortCodeGenerator extends CodeGeneratorBase {

	/**
	 * Same pattern as in the database generator: set only during createWithSeparator so instance
	 * field initializers pick it up.
	 */
	protected static String separatorOverride;
	
	// line separator
	public final String lineSeparator = (separatorOverride == null)? System.getProperties().getProperty("line.separator") : separatorOverride;
	
	// empty value
	protected final String emptyValue = "";
	
	// field
	protected final String lineSeparatorA = lineSeparator;
	protected final String lineSeparatorB = lineSeparator;
	// serial version UID
	protected final String javadocStart = "/**";
	protected final String lineSeparatorC = lineSeparator;
	protected final String javadocLinePrefix = " * ";
	protected final String lineSeparatorD = lineSeparator;
	protected final String javadocEnd = " */ ";
	protected final String lineSeparatorE = lineSeparator;
	protected final String lineSeparatorF = lineSeparator;
	protected final String serialVersionDecl = "private static final long serialVersionUID = ";
	protected final String serialVersionSuffix = "L;";
	protected final String lineSeparatorG = lineSeparator;
	// generic type
	protected final String genericOpen = "<";
	protected final String genericSeparator = ", ";
	protected final String lineSeparatorH = lineSeparator;
	
	protected final String spaceValue = " ";
	
	protected final String lineSeparatorI = lineSeparator;
	protected final String genericClose = ">";
	protected final String lineSeparatorJ = lineSeparator;
	// comment
	protected final String commentStart = lineSeparator + "  // ";
	// comment end
	protected final String lineSeparatorK = lineSeparator;
	// field declaration
	protected final String publicFieldStart = lineSeparator + "  public ";
	protected final String spaceA = " ";
	protected final String fieldAssignment = " = new ";
	protected final String lineSeparatorL = lineSeparator;
	protected final String spaceB = " ";
	/**
	 * Puts the semicolon on its own line after custom constructor code, so a trailing // comment
	 * in that code cannot hide it.
	 */
	protected final String fieldEnd = lineSeparator + ";";
	// port declaration
	protected final String portFieldStart = lineSeparator + "  public Port< ";
	protected final String lineSeparatorM = lineSeparator;
	protected final String spaceC = " ";
	protected final String portFieldSeparator = lineSeparator + ", ";
	protected final String lineSeparatorN = lineSeparator;
	protected final String spaceD = " ";
	protected final String portGenericClose = "> ";
	protected final String portAssignment = " = new Port< ";
	protected final String portTypeSeparator = ", ";
	protected final String portCtorEnd = " >( this );";
	// ports list done, end with empty line
	protected final String lineSeparatorO = lineSeparator;
	// getNameOf method
	protected final String methodIndent = lineSeparator + "  ";
	/**
	 * getNameOf compares the argument by identity against each port field and returns that port's
	 * name as a literal.
	 */
	protected final String getNameOfSignature = lineSeparator + "  public String getNameOf( Port<?, ?> _p ) {";
	protected final String getNameOfCheck = lineSeparator + "    if( _p == this.";
	protected final String getNameOfReturn = " ) return \"";
	protected final String getNameOfReturnEnd = "\";";
	/**
	 * Unmatched ports fall through to the superclass implementation.
	 */
	protected final String getNameOfFallback = lineSeparator + "    return super.getNameOf( _p ); " + lineSeparator + "  }" + lineSeparator;
	// executeOnSendActionOf method
	protected final String methodIndentB = lineSeparator + "  ";
	/**
	 * For each port with a send action, the generated branch binds self to the port and casts _msg
	 * to the outgoing type as msg, so the action code can use both.
	 */
	protected final String executeOnSendSignature = lineSeparator + "  public boolean executeOnSendActionOf( Port<?, ?> _p, Object _msg ) {";
	protected final String sendCheck = lineSeparator + "    if( _p == this.";
	protected final String sendCastStart = " ) {" + lineSeparator + "      Port< ";
	protected final String sendSeparator = ", ";
	protected final String sendSelfAssign = " > self = this.";
	protected final String sendSelfEnd = ";";
	protected final String sendIndent = lineSeparator + "      ";
	protected final String sendMsgCast = " msg = (";
	protected final String sendMsgEnd = ") _msg;" + lineSeparator;
	protected final String lineSeparatorP = lineSeparator;
	protected final String spaceE = " ";
	protected final String sendBlockEnd = lineSeparator + "    }";
	/**
	 * Ports without a branch here fall through to the superclass.
	 */
	protected final String sendFallback = lineSeparator + "    return super.executeOnSendActionOf( _p, _msg );" + lineSeparator + "  }" + lineSeparator;
	// executeOnReceiveActionOf method
	protected final String methodIndentC = lineSeparator + "  ";
	/**
	 * Mirrors the send method, except msg is cast to the incoming type.
	 */
	protected final String receiveSignature = lineSeparator + "  public boolean executeOnReceiveActionOf( Port<?, ?> _p, Object _msg ) {";
	protected final String receiveCheck = lineSeparator + "    if( _p == this.";
	protected final String receiveCastStart = " ) {" + lineSeparator + "      Port< ";
	protected final String receiveSeparator = ", ";
	protected final String receiveSelfAssign = " > self = this.";
	protected final String receiveSelfEnd = ";";
	protected final String receiveIndent = lineSeparator + "      ";
	protected final String receiveMsgCast = " msg = (";
	protected final String receiveMsgEnd = ") _msg;" + lineSeparator + "      ";
	protected final String lineSeparatorQ = lineSeparator;
	protected final String spaceF = " ";
	protected final String receiveBlockEnd = lineSeparator + "    }";
	protected final String receiveFallback = lineSeparator + "    return super.executeOnReceiveActionOf( _p, _msg );" + lineSeparator + "  }" + lineSeparator;
	
	/**
	 * Sets the override only for this construction, under the class lock, then clears it.
	 */
	public static synchronized PortCodeGenerator createWithSeparator(String separator) {
		separatorOverride = separator;
		PortCodeGenerator generator = new PortCodeGenerator();
		separatorOverride = null;
		return generator;
	}
	
	@Override
	protected String getLineSeparator() {
		return lineSeparator;
	}
	
    /**
     * Builds the ports source in one buffer, in this order: the ports section title and fields,
     * then getNameOf, then the send and receive dispatch methods. Each method is followed by a
     * reset call on the comment writer.
     */
    public String generatePortsSource(Model model, ActiveObjectClass activeClass, List<Port> ports, List<ISourceMarker> markers, long timestamp) {

        StringBuffer b = new StringBuffer();
        b.append(emptyValue);

        // remembers a buffer position so that output written after it can be dropped
		class Checkpoint 
		{
			/**
			 * Buffer offset recorded by the last mark; reset deletes back to it.
			 */
			int pos = 0;
			boolean isModified = false;
			
			/**
			 * Records the current end of the buffer and clears the written flag.
			 */
			void mark() {
				pos = b.length();
				isModified = false;
			}
			
			void markWritten() {
				isModified = true;
			}
			
			/**
			 * If nothing was marked written since the last mark, removes everything appended after
			 * it. Example: mark at length 100, 40 characters appended, no markWritten, then reset
			 * deletes back to 100 and returns false. It then marks again at the new end.
			 */
			boolean reset() {
				boolean result = isModified;
				if ( !isModified ) {
					b.delete( pos, b.length() );
				}
				mark();
				return result;
			}
		};
		        
		new Checkpoint();
        // Writes into the same buffer b, so marker text lands between the fragments appended here.
        PortCommentWriter commentWriter = new PortCommentWriter(this, b, markers, timestamp, model);
        b.append(lineSeparatorJ);
        // Marked before the section title; each port below calls markWritten.
        commentWriter.mark();
        b.append(commentStart).append( CodegenComments.portsSectionTitle ).append(lineSeparatorI);

        for (Port p : ports) 
        {
        	// Called for every port, custom or not.
        	commentWriter.markWritten();

            String portClassName = CodegenUtil.getPortClass(p);
            //check if port is a user-extendable port. If it is a custom port, we don't generate type parameters for it
            if ( p.isCustomPort() ) 
            {
            	// Custom ports get the class from CodegenUtil.getPortClass and are initialized
            	// with the user's constructor code after "= new ".
            	b.append(publicFieldStart).append(portClassName).append(spaceA).append(p.getName()).append(fieldAssignment);
                commentWriter.beginMarker(p, "Constructor Code");
                b.append(lineSeparatorL).append(p.getConstructorCode()).append(spaceB);
                commentWriter.endMarker();
                b.append(fieldEnd);
            } 
            else 
            {
                // Computed once per port and used both in the declared generic type and in the
                // constructor call.
                String inType = ModelCodegenUtils.getMessageTypeString(p, true);
                String outType = ModelCodegenUtils.getMessageTypeString(p, false);

                b.append(portFieldStart);
                commentWriter.beginMarker(p, "Incoming Message Type");
                b.append(lineSeparatorM).append(inType).append(spaceC);
                commentWriter.endMarker();

                b.append(portFieldSeparator);
                commentWriter.beginMarker(p, "Outgoing Message Type");
                b.append(lineSeparatorN).append(outType).append(spaceD);
                commentWriter.endMarker();

                b.append(portGenericClose).append(p.getName()).append(portAssignment)
                    .append(inType).append(portTypeSeparator).append(outType).append(portCtorEnd);
            }
        }

        b.append(lineSeparatorO);

        // getNameOf
        b.append(methodIndent).append("@MireMexInternalCodegenAPI").append(getNameOfSignature);
        // Every port, custom or not, gets a check in getNameOf.
        for (Port p : ports) {
        	commentWriter.markWritten();
            b.append(getNameOfCheck).append(p.getName()).append(getNameOfReturn).append(p.getName()).append(getNameOfReturnEnd);
        }
        b.append(getNameOfFallback);
        commentWriter.reset();
        // executeOnSendActionOf
        b.append(methodIndentB).append("@MireMexInternalCodegenAPI").append(executeOnSendSignature);
        for (Port p : ports) 
        {
            // Only non-custom ports with a send action get a branch. Example: port "in" with types
            // String and Integer gives "if( _p == this.in ) {", "Port< String, Integer > self =
            // this.in;", "Integer msg = (Integer) _msg;", then the action code.
            if (!p.isCustomPort() && p.getOnSendAction() != null) {
                String inType = ModelCodegenUtils.getMessageTypeString(p, true);
                String outType = ModelCodegenUtils.getMessageTypeString(p, false);

                // Called only when a branch is actually written for this port.
                commentWriter.markWritten();
                b.append(sendCheck).append(p.getName()).append(sendCastStart)
                    .append(inType).append(sendSeparator).append(outType).append(sendSelfAssign).append(p.getName()).append(sendSelfEnd)
                    .append(sendIndent).append(outType).append(sendMsgCast).append(outType).append(sendMsgEnd);
                commentWriter.beginMarker(p, "On Send Action");
                b.append(lineSeparatorP).append(p.getOnSendAction()).append(spaceE);
                commentWriter.endMarker();
                b.append(sendBlockEnd);
            }
        }
        b.append(sendFallback);
        commentWriter.reset();
        // executeOnReceiveActionOf
        b.append(methodIndentC).append("@MireMexInternalCodegenAPI").append(receiveSignature);
        for (Port p : ports) {
            // Same filter as for send, using the receive action and casting msg to the incoming
            // type.
            if (!p.isCustomPort() && p.getOnReceiveAction() != null) {
                String inType = ModelCodegenUtils.getMessageTypeString(p, true);
                String outType = ModelCodegenUtils.getMessageTypeString(p, false);

                commentWriter.markWritten();
                b.append(receiveCheck).append(p.getName()).append(receiveCastStart)
                    .append(inType).append(receiveSeparator).append(outType).append(receiveSelfAssign).append(p.getName()).append(receiveSelfEnd)
                    .append(receiveIndent).append(inType).append(receiveMsgCast).append(inType).append(receiveMsgEnd);
                commentWriter.beginMarker(p, "On Receive Action");
                b.append(lineSeparatorQ).append(p.getOnReceiveAction()).append(spaceF);
                commentWriter.endMarker();
                b.append(receiveBlockEnd);
            }
        }
        // Closes executeOnReceiveActionOf, the last section of the generated output.
        b.append(receiveFallback);
        commentWriter.reset();
        
        return b.toString();
    }
}
