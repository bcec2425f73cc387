/*
 * Enumerates export targets, each binding an ExportType, a platform class name and a display label
 * that getText returns through IHumanReadable.
 */
package com.miremex.actions.rl;

import com.miremex.objectmodel.support.ExportType;
import com.miremex.ui.EncodedString;
import com.miremex.util.ui.IHumanReadable;

public enum RLExportTarget implements IHumanReadable {

    BONSAI(
            ExportType.RL_BONSAI,
            new EncodedString(new long[]{-3764604127480345133L, -3241925922414085432L, 3603252441526570692L, 4600849825086991744L, -7841049668482964105L, 7163630929660409834L, 2570454136454661311L, -6512755745800569343L, 3417593373290600686L}).toString(),
            "Microsoft Bonsai"
    ),

    PATHMIND(
            ExportType.RL_PATHMIND,
            new EncodedString(new long[]{3184253669849689355L, 1403869236480139244L, -5518436811148732476L, -5278469186389672144L, 1828843982978293171L, -8705164547221387912L, -1495821109897071213L, -7948646314363252757L, -4008511427601543574L}).toString(),
            "Pathmind"
    );

    private final ExportType exportType;
    /**
     * Fixed after enum initialization, so every caller of getPlatformClass sees the same string
     * for a given constant.
     */
    private final String platformClass;
    private final String text;

    RLExportTarget(ExportType exportType, String platformClass, String text) {
        this.exportType = exportType;
        this.platformClass = platformClass;
        this.text = text;
    }

    public ExportType getExportType() {
        return exportType;
    }

    public String getPlatformClass() {
        return platformClass;
    }

    /**
     * The plain label passed to the constructor, which serves as this constant's IHumanReadable
     * text.
     */
    @Override
    public String getText() {
        return text;
    }

}
