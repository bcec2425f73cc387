/*
 * Default port creation: reports a null end type, or a path end that is already connected, through
 * ErrorLogger, then delegates to createPortInternal. createPairedPort builds on createPort and
 * links the new port to a given partner.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.ErrorLogger;
import com.miremex.engine.internal.Messages;

interface NetworkPortFactory {

    @MireMexInternalAPI
    default NetworkPort createPort(IPath<?> path, PathEndType endType) {
        if (endType == null) {
            ErrorLogger.errorFormatted(Messages.NULL_ARGUMENT, "endType");
        }
        // The requested end of the path must still be free; a connected node is named in the
        // error.
        INode node = path.getPathEnd(endType);
        if (node != null) {
            ErrorLogger.errorFormatted(Messages.PATH_END_ALREADY_CONNECTED, endType, node.getName());

        }
        return createPortInternal(endType);
    }

    @MireMexInternalAPI
    default NetworkPort createPairedPort(IPath<?> path, PathEndType endType, NetworkPort pairedPort) {
        if (pairedPort == null) {
            ErrorLogger.errorFormatted(Messages.NULL_ARGUMENT, "pairedPort");
        }
        NetworkPort port = createPort(path, endType);
        // Pairing happens only after the port itself is created through the same checks.
        port.setPairedPort(pairedPort);
        return port;
    }

    @MireMexInternalAPI
    NetworkPort createPortInternal(PathEndType endType);
}
