/*
 * Generates the Java text for an active object class's ports. It writes one field per port, a
 * getNameOf method that maps each port field to its name, and executeOnSendActionOf and
 * executeOnReceiveActionOf methods that run each port's user action with the message cast to its
 * type. Every fixed fragment is a final string built from one line separator chosen at
 * construction. User-written fragments are appended between beginPlace and endPlace calls on a
 * CodePlaceWriter that shares the output buffer, labelled with the port and the field they come
 * from.
 */
package com.miremex.ui;

import com.miremex.codegen.EngineClassNames;
import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;

import java.util.List;

public class PortCodeGenerator extends CodeGeneratorBase
{
	/**
	 * Read only while instance fields are being initialized; create sets it just for the duration
	 * of the constructor.
	 */
	static protected String separatorOverride;
	
	/**
	 * Synchronized because the override lives in a static field, so two concurrent calls would
	 * otherwise see each other's separator. Resetting it to null afterwards makes later plain
	 * constructions use the system separator again.
	 */
	public static synchronized PortCodeGenerator create(String separator) {
		separatorOverride = separator;
		PortCodeGenerator cg = new PortCodeGenerator();
		separatorOverride = null;
		
		return cg;
	}	

	/**
	 * Every fragment below is built from this value, so the fields that use it must stay declared
	 * after it; Java rejects a forward reference by simple name in an initializer.
	 */
	public final String lineSeparator		= separatorOverride == null ? System.getProperties( ).getProperty( "line.separator" ) : separatorOverride;
	
	@Override
	protected String getLineSeparator() {
		return lineSeparator;
	}

	/** empty string */
	protected final String empty			= "";
	/** new line */
	protected final String newline			= lineSeparator;
	/** Start of JAVADOC */
	protected final String javadocStart		= "/**";
	/** Line within the JAVADOC comment */
	protected final String javadocLine		= " * ";
	/** End of JAVADOC */
	protected final String javadocEnd		= " */ ";
	protected final String serialVersionUidDecl = "private static final long serialVersionUID = ";
	protected final String serialSuffix		= "L;";

	/** generic type braces, '<' */
	protected final String openAngle		= "<";
	/** Type parameter separator, ',&nbsp;' */
	protected final String comma			= ", ";
	/** Space character */
	protected final String space			= " ";
	/** '>' */
	protected final String closeAngle		= ">";

	
	protected final String commentLine		= lineSeparator + "  // ";
	protected final String publicPrefix		= lineSeparator + "  public ";
	protected final String newInstanceOp	= " = new ";
	protected final String statementEnd		= lineSeparator + ";";
	protected final String portDeclStart	= lineSeparator + "  public Port< ";
	protected final String portTypeSeparator= lineSeparator + ", ";
	protected final String portTypeEnd		= "> ";
	protected final String portInitializer	= " = new Port<>( this );";

	protected final String indent			= lineSeparator + "  ";
	protected final String getNameOfHeader	= lineSeparator + "  public String getNameOf( Port<?, ?> _p ) {";
	/**
	 * Together with returnNamePrefix and returnNameSuffix this gives, for a port named in, the
	 * line if( _p == this.in ) return "in";
	 */
	protected final String getNameIfPrefix	= lineSeparator + "    if( _p == this.";
	protected final String returnNamePrefix	= " ) return \"";
	protected final String returnNameSuffix	= "\";";
	protected final String getNameFooter	= lineSeparator + "    return super.getNameOf( _p ); " + lineSeparator + "  }" + lineSeparator; 
	
	
	protected final String onSendHeader		= lineSeparator + "  public boolean executeOnSendActionOf( Port<?, ?> _p, Object _msg ) {";
	/**
	 * Also used by the receive branch, so changing it alters both generated methods.
	 */
	protected final String onSendPortBlock	= " ) {" + lineSeparator + "      Port< ";
	protected final String selfAssign		= " > self = this.";
	protected final String semicolon		= ";";
	protected final String indent2			= lineSeparator + "      ";
	protected final String msgAssign		= " msg = (";
	protected final String msgCast			= ") _msg;" + lineSeparator;
	protected final String blockEnd			= lineSeparator + "    }";
	protected final String onSendFooter		= lineSeparator + "    return super.executeOnSendActionOf( _p, _msg );" + lineSeparator + "  }" + lineSeparator;
	
	protected final String onReceiveHeader		= lineSeparator + "  public boolean executeOnReceiveActionOf( Port<?, ?> _p, Object _msg ) {";
	protected final String msgCastReceive		= ") _msg;" + lineSeparator + "      ";
	protected final String onReceiveFooter		= lineSeparator + "    return super.executeOnReceiveActionOf( _p, _msg );" + lineSeparator + "  }" + lineSeparator; 

	
	
	public String generatePortCode(OMModel model, OMActiveObjectClass aoc, List<OMPort> portList, List<ICodePlace> codePlaces, IModelGenerationContext context) {
		StringBuffer sb	= new StringBuffer();

		sb.append( empty );

		// buffer checkpoint that rolls back the output when nothing was written
		class Checkpoint{
			int			pos		= 0;
			boolean		wasCode	= false;
			
			void mark() {
				pos = sb.length( );
				wasCode = false;
			}
			
			void markWritten() {
				wasCode = true;
			}
			
			boolean rollback() {
				boolean ret = wasCode;
				
				if( !wasCode ) sb.delete( pos, sb.length( ) );

				mark();
				
				return ret;
			}
		}		
		
		
		Checkpoint mark		= new Checkpoint();

		final CodePlaceWriter		codePlaceContext	= new CodePlaceWriter(this, sb, codePlaces, context, model);
		
		sb.append( newline );
		codePlaceContext.startBlock();

		sb.append( commentLine ).append( CodegenMessages.portsSectionComment );
		sb.append( newline );

		for( OMPort p : portList ) {
			
			// markBlockUsed is called once per port emitted in this block, so an empty port list
			// never marks the block.
			codePlaceContext.markBlockUsed();
						
			if( p.isCustomPort() ) {
				// A custom port becomes a field of its engine class whose initializer is the
				// user's constructor code, written on its own line between new and the closing
				// semicolon.
				sb.append( publicPrefix ).append(EngineClassNames.getEngineClassSimpleName(p)).append(" ").append(p.getName());
				sb.append( newInstanceOp );
				codePlaceContext.beginPlace(p, "Constructor Code" );
				sb.append( newline ).append( p.getConstructorCode() ).append( " " );
				codePlaceContext.endPlace();
				sb.append( statementEnd );
			} else {
				// A standard port becomes a Port field typed with the incoming message type first
				// and the outgoing type second, each type on its own line, initialized with new
				// Port<>( this ).
				String receiveMsgType	= ModelCodegenUtils.getMessageTypeString( p, true );
				String sendMsgType		= ModelCodegenUtils.getMessageTypeString( p, false );
	
				sb.append( portDeclStart );
				codePlaceContext.beginPlace(p, "Incoming Message Type" );
				sb.append( newline ).append( receiveMsgType ).append( " " );
				codePlaceContext.endPlace();
				sb.append( portTypeSeparator );
				codePlaceContext.beginPlace(p, "Outgoing Message Type" );
				sb.append( newline ).append( sendMsgType ).append( " " );
				codePlaceContext.endPlace();
				sb.append( portTypeEnd ).append( p.getName() ).append( portInitializer );
			}
		}
		
		// getName method
		sb.append( newline )
		  .append( indent ).append( "@" + "MireMexInternalCodegenAPI" ).append( getNameOfHeader );
		for( OMPort p : portList ) {
			codePlaceContext.markBlockUsed();
			// Every port, custom ones included, gets a branch that compares _p with its field by
			// reference and returns the field name.
			sb.append( getNameIfPrefix ).append( p.getName() ).append( returnNamePrefix ).append( p.getName() ).append( returnNameSuffix );
		}
		sb.append( getNameFooter );
		
		codePlaceContext.endBlock();
		
		// onSend method
		sb.append( indent ).append( "@" + "MireMexInternalCodegenAPI" ).append( onSendHeader );
		for( OMPort p : portList ) {
			
			// Custom ports get no branch here, and a standard port gets one only if hasCode
			// accepts its action, so outside build mode every standard port gets one.
			if( p.isCustomPort() ) continue;

			
			if( hasCode(p.getOnSendAction()) ) {
				String receiveMsgType	= ModelCodegenUtils.getMessageTypeString( p, true );
				String sendMsgType		= ModelCodegenUtils.getMessageTypeString( p, false );
				
				codePlaceContext.markBlockUsed();
				// The branch declares self as the typed port and msg as the incoming object cast
				// to the send type, then appends the user's On Send Action inside the if block.
				sb.append( getNameIfPrefix ).append( p.getName() ).append( onSendPortBlock ).append( receiveMsgType ).append( comma ).append( sendMsgType ).append( selfAssign ).append( p.getName() ).append( semicolon )
					.append( indent2 ).append( sendMsgType ).append( msgAssign ).append( sendMsgType ).append( msgCast );
				
				
				codePlaceContext.beginPlace(p, "On Send Action" );
				
				sb.append( newline ).append( p.getOnSendAction() ).append( " " );
				
				codePlaceContext.endPlace();
				
				sb.append( blockEnd );
			}
		}
		
		sb.append( onSendFooter );
		
		codePlaceContext.endBlock();

		// onReceive method
		sb.append( indent ).append( "@" + "MireMexInternalCodegenAPI" ).append( onReceiveHeader );
		for( OMPort p : portList ) {
			
			if( p.isCustomPort() ) continue;

			
			if( hasCode(p.getOnReceiveAction()) ) {
				String receiveMsgType	= ModelCodegenUtils.getMessageTypeString( p, true );
				String sendMsgType		= ModelCodegenUtils.getMessageTypeString( p, false );
				
				codePlaceContext.markBlockUsed();
				// Same shape as the send branch, except that msg is cast to the receive type and
				// the action comes from getOnReceiveAction.
				sb.append( getNameIfPrefix ).append( p.getName() ).append( onSendPortBlock ).append( receiveMsgType ).append( comma ).append( sendMsgType ).append( selfAssign ).append( p.getName() ).append( semicolon )
					.append( indent2 ).append( receiveMsgType ).append( msgAssign ).append( receiveMsgType ).append( msgCastReceive );
				
				
				codePlaceContext.beginPlace(p, "On Receive Action" );
				
				sb.append( newline ).append( p.getOnReceiveAction() ).append( " " );
				
				codePlaceContext.endPlace();
				
				sb.append( blockEnd );
			}
		}
		
		// Ports not matched above fall through to super.executeOnReceiveActionOf, whose result the
		// footer returns.
		sb.append( onReceiveFooter );
		codePlaceContext.endBlock();

		return sb.toString();
	}
	
}
