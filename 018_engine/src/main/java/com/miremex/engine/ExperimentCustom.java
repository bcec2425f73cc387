/*
 * Base for experiments that drive an engine themselves rather than through Experiment's state
 * model. The launch mode is copied from a mirror experiment when one is given, or detected from
 * this class when the argument is null. createEngine binds a new engine, runs setupEngine_xjal,
 * then reads the engine's feature flags by reflection and applies checks that can throw before the
 * engine is returned. For launches that are not main and not cloud, it may also reapply default
 * flags and run a further check through a class loaded by reflection. Generated code stores the
 * command-line arguments, and they are read back as an array that is never null.
 */
package com.miremex.engine;

import com.miremex.engine.internal.x.EncodedString;
import com.miremex.engine.internal.x.FeatureFlags;
import com.miremex.engine.internal.x.MessageTemplates;
import com.miremex.engine.internal.x.RuntimeErrors;

import java.io.Serializable;

public abstract class ExperimentCustom implements Serializable {
  
  private static final long serialVersionUID = -311925110659092145L;
  
  /**
   * Null until set; getCommandLineArguments swaps null for an empty array.
   */
  private String[] commandLineArguments = null; 
  
  final int launchMode;
  
  public ExperimentCustom(Object experimentMirror) {
    // Mirrors of type ExperimentCustom or Experiment pass on their launchMode, and any other
    // non-null object is rejected.
    if (experimentMirror instanceof ExperimentCustom) {
      launchMode = ((ExperimentCustom) experimentMirror).launchMode;
    } else if (experimentMirror instanceof Experiment) {
      launchMode = ((Experiment<?>) experimentMirror).launchMode;
    } else if (experimentMirror == null) {
      launchMode = Experiment.detectLaunchMode(getClass());
    } else {
      throw new IllegalArgumentException(MessageTemplates.INVALID_EXPERIMENT_ARGUMENT);
    }
  }
  
  public final Engine createEngine() {
    Engine engine = new Engine();
    engine.setCustomExperiment(this);
    // The hook runs before the flag checks, so its changes to the engine happen even if a check
    // then throws.
    setupEngine_xjal(engine);
    
    FeatureFlags flags;
    try {
      flags = (FeatureFlags) Class.forName(
          new EncodedString(new long[]
              { -7083199249621857465L, 4777138527567424770L, 2804850111350104904L,
                  -2427704953886844648L, 3753994208252129306L }).toString())
          .getMethod(new EncodedString(new long[]
              { 2722925655962636183L, -602473661453675927L, 5937411269849974277L }).toString()).invoke(engine);
    } catch (Exception exc) {
      // Any reflective failure falls back to default flags.
      flags = new FeatureFlags(FeatureFlags.defaultValue());
    }
    // When bit 0x40000000 of the flag value is set, the thrown error's trace drops its top frame,
    // and the new top frame gets line number -1.
    if ((flags.value() & 0x40000000) != 0) {
      RuntimeException exc = new RuntimeException(MessageTemplates.CUSTOM_EXPERIMENT_RESTRICTED);
      StackTraceElement[] stackTrace = exc.getStackTrace();
      if (stackTrace.length > 0) {
        StackTraceElement[] stackTrace2 = new StackTraceElement[stackTrace.length - 1];
        System.arraycopy(stackTrace, 1, stackTrace2, 0, stackTrace2.length);
        stackTrace2[0] = new StackTraceElement(
            stackTrace2[0].getClassName(), 
            stackTrace2[0].getMethodName(), 
            stackTrace2[0].getFileName(), -1);
        exc.setStackTrace(stackTrace2);
      }
      throw exc;
    }
    // Level 0 with bit 15 clear is rejected unless this class is a cloud class.
    if (flags.level() == 0) {
      if ((flags.primaryBits() & (1 << 15)) == 0 && !Experiment.isCloudClass(getClass()))
        throw RuntimeErrors.sanitize(new RuntimeException(MessageTemplates.EXPERIMENT_NOT_SUPPORTED));
    }
    
    // Runs only when launchMode is neither MODE_MAIN nor MODE_EMBEDDED, and any exception inside
    // is ignored.
    if (launchMode != Experiment.MODE_MAIN && launchMode != Experiment.MODE_EMBEDDED)
      try {
        if ((flags.value() & 0x100) == 0x100) {
          // & binds tighter than ^, so bit 0x100 is cleared first and the result is then XORed
          // with 0x68435; for example, value 0x101 gives 0x001 ^ 0x68435 = 0x68434. The new flags
          // are passed to a method found by reflection.
          flags = new FeatureFlags(flags.value() & ~0x100 ^ 0x68435);
          Class.forName(
              new EncodedString(new long[]
                  { -3013819286663968697L, 5363525861054232481L, -6285448746391469562L,
                      -6054760619677549823L, 7377532724003655617L }).toString())
              .getMethod(
                  new EncodedString(new long[]
                      { 7803863237218204316L, 8512542222212731790L, -7209286573757948563L }).toString(),
                  Class.forName(new EncodedString(new long[]
                      { -5351196704306494978L, 970083405454981900L, -2464614139724161534L }).toString()))
              .invoke(engine, new Object[] { flags });
        }
      } catch (Exception exc) {}
    
    // Applies to launches other than main, skips cloud classes, and triggers when the level is 0
    // or bit 0 of the secondary bits is set.
    if (launchMode != Experiment.MODE_MAIN && !Experiment.isCloudClass(getClass()))
      if (flags.level() == 0 || (flags.secondaryBits() & 1) == 1) {
        // Default flags are applied to the engine first, and a failure to apply them is ignored.
        FeatureFlags flags2 = new FeatureFlags(FeatureFlags.defaultValue());
        try {
          Class.forName(new EncodedString(new long[]
              { 7624586268104099553L, -1954264659935844557L, 4692932628424149562L,
                  -2138685077625343062L, 8360595202068145038L }).toString())
          .getMethod(
              new EncodedString(new long[]
                  { 7803863237218204316L, 8512542222212731790L, -7209286573757948563L }).toString(),
              Class.forName(new EncodedString(new long[]
                  { -5351196704306494978L, 970083405454981900L, -2464614139724161534L }).toString()))
          .invoke(engine, new Object[] { flags2 });
        } catch (Exception exc) {}
        // Builds an object from a fixed string and calls a no-argument method on it; any failure
        // becomes a sanitized ENGINE_CHECK_FAILED error.
        try {
          Class<?> certClass = Class.forName(
              new EncodedString(new long[]
                  { -949199083491608729L, -8889441373554311906L, -606254641421390805L,
                      7977454466908853760L, -1752043571422516506L, -8979976617642657462L,
                      5523110616791448695L }).toString());
          Object certObject = certClass.getConstructor(new Class[] { String.class })
              .newInstance(new Object[] { new EncodedString(new long[]
                  { -7191010863287356128L, 1180018884935971104L, 4479297483245956015L,
                      -9158601189755673754L, 5218880635284859608L, -2072208673504995720L,
                      1044876835559144732L }).toString() }); 
          certClass.getMethod(
              new EncodedString(new long[]
                  { -3444009966854862851L, 2827418807699358775L }).toString()).invoke(certObject);
        }
        catch (Exception exc) {
          throw RuntimeErrors.sanitize(new RuntimeException(MessageTemplates.ENGINE_CHECK_FAILED));
        }
      }
    return engine;
  }

  /**
   * createEngine calls this before any flag check; it is empty by default.
   */
  @MireMexInternalCodegenAPI
  public void setupEngine_xjal(Engine engine) {  
  }
      
  public abstract void run();
  
  public void onError(Throwable exc) {
  }
  
  public void onError(Throwable exc, Agent source) {
    
  }
  
  @MireMexInternalCodegenAPI
  public void setCommandLineArguments_xjal(String[] args) {
    commandLineArguments = args;
  }
  
  /**
   * Never returns null, and it returns the stored array itself.
   */
  public final String[] getCommandLineArguments() {
    if (commandLineArguments == null)
      commandLineArguments = new String[0];
    return commandLineArguments;
  }
    
}
