/*
 * Builds and caches five GLSL shader variants from one shared vertex and fragment source pair.
 * Each variant is chosen by textual replacement of flag keys with on or off values and of a
 * light-count key with the current light limit. Sources come from a gzip bundle or from single
 * class-path resources and sit in a static cache shared by all instances. The light limit only
 * grows; when it does, refreshShaders recompiles every variant already built, swapping at once for
 * shaders that are not live and otherwise queuing the program for the updateNodeDataChanges
 * callback.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.LongArrayString;

import org.j3d.aviatrix3d.GLSLangShader;
import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.Shader;
import org.j3d.aviatrix3d.ShaderArguments;
import org.j3d.aviatrix3d.ShaderObject;
import org.j3d.aviatrix3d.ShaderProgram;

class ShaderFactory implements NodeUpdateListener {
    /**
     * Replacement keys and sampler names are built from long arrays by LongArrayString once, when
     * the class loads.
     */
    private final static String SHADER_BASE_NAME = new LongArrayString(new long[]{
            -1639392281771690738L, -5819081175390534217L, 7179051560071370794L}).toString();
    private final static String SHADER_VARIANT_KEY = new LongArrayString(new long[]{
            -4809709466330893027L, -8384525700213222689L, -2847000595658437563L}).toString();
    private final static String ON_VALUE = "1";
    private final static String LIGHT_COUNT_KEY = new LongArrayString(new long[]{
            -883907325977939909L, 2848969334199441653L, -2293139495305868851L}).toString();
    private final static String FLAG_FIRST = new LongArrayString(new long[]{
            -7145202140508309897L, -7724561165240430971L, 2130746058532028201L}).toString();
    private final static String FLAG_SECOND = new LongArrayString(new long[]{
            4731548323639549546L, -5369393547625836245L, -4103559355766593122L}).toString();
    private final static String FLAG_THIRD = new LongArrayString(new long[]{
            2629883702745570635L, 7371206108546325672L, -3227126672873161057L}).toString();
    private final static String FLAG_FOURTH = new LongArrayString(new long[]{
            -5260595870585095891L, -2665862838230644293L, 4141069392675125395L}).toString();
    private final static String OFF_VALUE = "0";
    /**
     * Same value as ON_VALUE, so variants using either one produce identical source.
     */
    private final static String ON_VALUE_ALT = ON_VALUE;
    private final static String TEXTURE_SAMPLER = new LongArrayString(new long[]{
            -8822859764394295803L, 9104709378555773700L}).toString();
    private final static String SECONDARY_SAMPLER = new LongArrayString(new long[]{
            3171139783218381844L, -2682637357980459982L, -7591607074780324447L}).toString();
    private final static String TERTIARY_SAMPLER = new LongArrayString(new long[]{
            3795325169125107238L, 3651366163946781888L, -3334041060265057230L}).toString();

    private final Scene3DPresenter presenter;

    private GLSLangShader plainShader;
    private GLSLangShader texturedShader;
    private GLSLangShader texturedLitShader;
    private GLSLangShader fullShader;
    private GLSLangShader lightOnlyShader;

    /**
     * Static, so the first factory to load sources fills it for all; it stays null until the first
     * loadShaderSource call.
     */
    private static Map<String, String> sourceCache = null;

    static final int MAX_LIGHTS = 7;
    /**
     * Stays -1 until the first shader is built; after that it holds the highest limit seen, at
     * most MAX_LIGHTS.
     */
    private int lightCount = -1;

    ShaderFactory(Scene3DPresenter presenter) {
        this.presenter = presenter;
    }

    Shader getPlainShader() {
        // Built on first request and reused afterwards. All five getters share this pattern and
        // differ only in flag values and in the sampler units they bind: none here, unit 0 for the
        // textured and light-only variants, units 0 and 1 for textured-lit, and 0 to 2 for full.
        if (plainShader == null) {
            ShaderArguments args = new ShaderArguments();
            plainShader = buildShader(SHADER_BASE_NAME, args,
                FLAG_FIRST, OFF_VALUE,
                FLAG_SECOND, OFF_VALUE,
                FLAG_THIRD, OFF_VALUE,
                FLAG_FOURTH, OFF_VALUE,
                SHADER_VARIANT_KEY, ON_VALUE);
        }
        return plainShader;
    }

    Shader getTexturedShader() {
        if (texturedShader == null) {
            ShaderArguments args = new ShaderArguments();
            args.setUniformSampler(TEXTURE_SAMPLER, 0);
            texturedShader = buildShader(SHADER_BASE_NAME, args,
                FLAG_FIRST, OFF_VALUE,
                FLAG_SECOND, ON_VALUE,
                FLAG_THIRD, OFF_VALUE,
                FLAG_FOURTH, OFF_VALUE,
                SHADER_VARIANT_KEY, ON_VALUE);
        }
        return texturedShader;
    }

    Shader getTexturedLitShader() {
        if (texturedLitShader == null) {
            ShaderArguments args = new ShaderArguments();
            args.setUniformSampler(TEXTURE_SAMPLER, 0);
            args.setUniformSampler(SECONDARY_SAMPLER, 1);
            texturedLitShader = buildShader(SHADER_BASE_NAME, args,
                FLAG_FIRST, OFF_VALUE,
                FLAG_SECOND, ON_VALUE,
                FLAG_THIRD, ON_VALUE_ALT,
                FLAG_FOURTH, OFF_VALUE,
                SHADER_VARIANT_KEY, ON_VALUE);
        }
        return texturedLitShader;
    }

    Shader getFullShader() {
        if (fullShader == null) {
            ShaderArguments args = new ShaderArguments();
            args.setUniformSampler(TEXTURE_SAMPLER, 0);
            args.setUniformSampler(SECONDARY_SAMPLER, 1);
            args.setUniformSampler(TERTIARY_SAMPLER, 2);
            fullShader = buildShader(SHADER_BASE_NAME, args,
                FLAG_FIRST, OFF_VALUE,
                FLAG_SECOND, ON_VALUE,
                FLAG_THIRD, ON_VALUE_ALT,
                FLAG_FOURTH, ON_VALUE_ALT,
                SHADER_VARIANT_KEY, ON_VALUE);
        }
        return fullShader;
    }

    Shader getLightOnlyShader() {
        if (lightOnlyShader == null) {
            ShaderArguments args = new ShaderArguments();
            args.setUniformSampler(TEXTURE_SAMPLER, 0);
            lightOnlyShader = buildShader(SHADER_BASE_NAME, args,
                FLAG_FIRST, ON_VALUE,
                FLAG_SECOND, ON_VALUE_ALT,
                FLAG_THIRD, OFF_VALUE,
                FLAG_FOURTH, OFF_VALUE,
                SHADER_VARIANT_KEY, ON_VALUE);
        }
        return lightOnlyShader;
    }

    /**
     * defaultValues holds key/value pairs in alternating slots. Building a shader also raises the
     * factory's light limit if the presenter now reports more depth, so the new program is
     * compiled at the current limit.
     */
    private GLSLangShader buildShader(String baseName, ShaderArguments args, String... defaultValues) {
        ShaderUserData userData = new ShaderUserData(
                loadShaderSource(baseName, true),
                loadShaderSource(baseName, false),
                defaultValues);

        int lightCount = updateLightLimit();
        userData.compiledLightCount = lightCount;

        GLSLangShader shader = new GLSLangShader();

        ShaderProgram sp = buildProgram(userData, lightCount);
        shader.setShaderProgram(sp);
        shader.setShaderArguments(args);
        shader.setUserData(userData);
        return shader;
    }

    static String loadShaderSource(String baseName, boolean vertexShader) {
        final String PATH = new LongArrayString(new long[]{
                -2881233039123911198L, 5469769991903084535L, 2341866433823780793L,
                8862730680071073810L, 409499986884098621L}).toString();

        // cache shader sources
        if (sourceCache == null) {
            Map<String, String> cache = new HashMap<>();
            try {
                InputStream is = ShaderFactory.class.getClassLoader().getResourceAsStream(PATH + new LongArrayString(new long[]{
                        8501593881936008536L, 7248420587003704368L
                }).toString());
                if (is != null) {
                    GZIPInputStream zis = new GZIPInputStream(is);
                    try {
                        Pattern segPattern = Pattern.compile("\\Q~file~\\E(.*?)\\Q~text~\\E(.*?)\\Q~end~\\E",
                                Pattern.DOTALL);
                        Pattern crlfPattern = Pattern.compile("\\r\\n?|\\n");
                        String str = readStream(zis);
                        Matcher segMatches = segPattern.matcher(str);
                        while (segMatches.find()) {
                            cache.put(segMatches.group(1), crlfPattern.matcher(segMatches.group(2)).replaceAll(EngineUtils.LINE_SEPARATOR));
                        }
                    } finally {
                        zis.close();
                    }

                }
            } catch (Exception ig) {
                // no op
            }

            // A missing or unreadable bundle still installs the cache, keeping any entries parsed
            // before the failure, so later lookups fall back to single resources.
            sourceCache = cache;
        }

        String shaderPath = PATH + baseName + (vertexShader?new LongArrayString(new long[]{
                -735063999089014821L,
                126911250020080232L
        }).toString():new LongArrayString(new long[]{
                -283367934253335527L,
                -817170258834755686L
        }).toString());
        String source = sourceCache.get(shaderPath);
        // A miss loads the single resource at the same path and caches it. A missing resource
        // makes readStream throw a RuntimeException, because InputStreamReader rejects a null
        // stream.
        if (source == null) {
            source = readStream(ShaderFactory.class.getClassLoader().getResourceAsStream(shaderPath));
            sourceCache.put(shaderPath, source);
        }
        return source;
    }

    private ShaderProgram buildProgram(ShaderUserData usrData, int lightCount) {
        return linkProgram(usrData.vertexSource, usrData.fragmentSource, usrData.defaultValues,
                LIGHT_COUNT_KEY, String.valueOf(lightCount));
    }

    private int updateLightLimit() {
        // The limit is never lowered: starting from -1, shape depth 3 gives 3, depth 10 then gives
        // 7, and a later depth of 2 keeps 7.
        lightCount = Math.max(this.lightCount, Math.min(presenter.getShapeDepth(), MAX_LIGHTS));
        return this.lightCount;
    }

    void refreshShaders() {
        int oldLightCount = this.lightCount;
        updateLightLimit();
        // Because the limit only grows, an unchanged value means no variant needs recompiling.
        if (oldLightCount == this.lightCount)
            return;

        // Variants not built yet are skipped inside applyLightLimit and pick up the new limit when
        // first requested.
        applyLightLimit(plainShader, lightCount);
        applyLightLimit(texturedShader, lightCount);
        applyLightLimit(texturedLitShader, lightCount);
        applyLightLimit(fullShader, lightCount);
        applyLightLimit(lightOnlyShader, lightCount);
    }

    private void applyLightLimit(GLSLangShader shader, int lightCount) {
        if (shader == null)
            return;
        ShaderUserData usrData = (ShaderUserData)shader.getUserData();

        // Skips work that is already done or already queued for this count.
        if (usrData.compiledLightCount == lightCount || usrData.pendingLightCount == lightCount) {
            return;
        }

        // The replacement program is compiled and linked here, before deciding how to install it.
        ShaderProgram sp = buildProgram(usrData, lightCount);

        // For a live shader the swap is deferred: dataChanged(this) asks the scene graph to call
        // updateNodeDataChanges, which installs the pending program.
        if (shader.isLive()) {
            usrData.pendingLightCount = lightCount;
            usrData.pendingProgram = sp;
            shader.dataChanged(this);
        } else {
            // swap immediately and release old
            ShaderProgram old = shader.getShaderProgram();
            shader.setShaderProgram(sp);
            releaseProgram(old);

            usrData.compiledLightCount = lightCount;
            usrData.pendingLightCount = -1;
            usrData.pendingProgram = null;
        }
    }

    private void releaseProgram(ShaderProgram sp) {
        if (sp == null)
            return;
        // Each shader object of the old program is marked for deletion rather than deleted here.
        ShaderObject[] glsl = new ShaderObject[sp.getNumShaderObjects()];
        sp.getShaderObjects(glsl);
        for (ShaderObject obj : glsl) {
            obj.markForDeletion();
        }
    }

    /**
     * The defaultValues pairs are applied before args, so their keys are replaced first. Both
     * sources must be non-null, or a RuntimeException is thrown.
     */
    static ShaderProgram linkProgram(String vertexSource, String fragmentSource, String[] defaultValues, String... args) {
        if (vertexSource == null || fragmentSource == null) {
            throw new RuntimeException(new LongArrayString(new long[]{
                    -3448369236067237129L, -2696740497156348920L, -2090675644972923101L, -1105277939504408610L,
                    970453090159615132L, 5584852569625554876L
            }).toString());
        }

        String vs, fs;
        vs = applyReplacements(vertexSource, defaultValues);
        fs = applyReplacements(fragmentSource, defaultValues);
        vs = applyReplacements(vs, args);
        fs = applyReplacements(fs, args);

        // true marks the vertex object and false the fragment object; both are compiled, then
        // linked into one program.
        ShaderObject vso = new ShaderObject(true);
        vso.setSourceStrings(new String[]{vs}, 1);
        vso.compile();

        ShaderObject fso = new ShaderObject(false);
        fso.setSourceStrings(new String[]{fs}, 1);
        fso.compile();

        ShaderProgram program = new ShaderProgram();
        program.addShaderObject(vso);
        program.addShaderObject(fso);
        program.link();
        return program;
    }

    private static String applyReplacements(String source, String... replacements) {
        if (replacements == null || source == null)
            return source;
        String str = source;
        // Keys are matched literally through Pattern.quote, but values pass through replaceAll as
        // replacement strings, where $ and \ are special; the values used here are digits. A
        // trailing key without a value is ignored.
        for (int i = 0, size = replacements.length / 2; i < size; ++i) {
            str = str.replaceAll(Pattern.quote(replacements[i * 2]), replacements[i * 2 + 1]);
        }
        return str;
    }

    /**
     * Decodes with the platform default charset and appends LINE_SEPARATOR after every line, the
     * last one included.
     */
    private static String readStream(InputStream stream) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            try {
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append(EngineUtils.LINE_SEPARATOR);
                }
            } finally {
                br.close();
            }
        } catch (Exception ig) {
            // Any failure, a null stream included, is wrapped in a RuntimeException that keeps the
            // cause.
            throw new RuntimeException(new LongArrayString(new long[]{
                    6316900970857711845L, -1759877343842610804L,
                    -5834744661995197909L, 6902396083515442272L,
                    -5565427941935928218L, -4319351074396092536L,
                    1526230288369100526L
            }).toString(), ig);
        }
        return sb.toString();
    }

    /**
     * Shaders change no bounds, so this callback has nothing to do.
     */
    @Override
    public void updateNodeBoundsChanges(Object o) {
    }

    @Override
    public void updateNodeDataChanges(Object o) {
        // Runs as the dataChanged callback queued by applyLightLimit, which stored the pending
        // program and count installed here. The old program's objects are then marked for
        // deletion, and the pending fields reset to -1 and null.
        GLSLangShader shader = (GLSLangShader)o;
        ShaderUserData usrData = (ShaderUserData)shader.getUserData();
        ShaderProgram currentSP = shader.getShaderProgram();
        shader.setShaderProgram(usrData.pendingProgram);
        releaseProgram(currentSP);
        usrData.compiledLightCount = usrData.pendingLightCount;
        usrData.pendingLightCount = -1;
        usrData.pendingProgram = null;
    }

    public boolean isSupported() {
        return presenter.useShaders();
    }

    /**
     * Per-shader state kept as the shader's user data: the unreplaced sources and flag pairs used
     * for recompiling, the light count of the installed program, and a queued program with its
     * count, which are -1 and null when nothing is queued.
     */
    private static class ShaderUserData {
        final String vertexSource;
        final String fragmentSource;
        final String[] defaultValues;
        int compiledLightCount = -1;
        int pendingLightCount = -1;
        ShaderProgram pendingProgram;

        public ShaderUserData(String vertexSource, String fragmentSource, String[] defaultValues) {
            this.vertexSource = vertexSource;
            this.fragmentSource = fragmentSource;
            this.defaultValues = defaultValues;
        }
    }
}
