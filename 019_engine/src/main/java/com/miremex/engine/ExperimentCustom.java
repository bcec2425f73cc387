/*
 * Creates an Engine for an experiment and, from an ExecCommand flags object obtained reflectively
 * from that engine, decides whether creation may go on, whether adjusted flags are passed back to
 * the engine, and whether a launcher must be started before the engine is returned. The
 * constructor fixes mode once, and createEngine uses it to pick which of these steps run. The
 * engine is bound and both setup hooks run before any check, so a check that fails throws after
 * the hooks have already run. Command-line arguments and the error hooks are kept for subclasses.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ExceptionUtil;
import com.miremex.engine.internal.ExecCommand;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.PackedString;

import java.io.Serializable;

public abstract class ExperimentCustom implements Serializable {

  /**
   * для другого эксперимента достаточно запомнить его режим
   * без предыдущего эксперимента режим определяется по классу
   */
  public ExperimentCustom(Object prev){
    // A previous experiment passes its mode on, so a chain of experiments shares one mode; null
    // marks a first experiment whose mode comes from its class, and any other type is rejected.
    if(prev instanceof ExperimentCustom){
      mode = ((ExperimentCustom)prev).mode;
    }else if(prev instanceof Experiment){
      mode = ((Experiment)prev).mode;
    }else if(prev == null){
      mode = Experiment.detectMode(getClass());
    }else{
      throw new IllegalArgumentException(Messages.illegalPreviousExperiment);
    }
  }

  public final Engine createEngine(){
    Engine engine = new Engine();
    // Binding comes first, so onCreateEngine and the generated setup both see an engine already
    // tied to this experiment.
    engine.bindExperiment(this);

    onCreateEngine(engine);
    setupEngine_xjal(engine);

    ExecCommand execCommand;
    // A no-argument method, named by a PackedString, of a class also named by one, is invoked on
    // the engine; any failure, including a failed cast, falls back to default flags.
    try{
      execCommand = (ExecCommand)Class.forName(new PackedString(new long[]{
          -7083199249621857465L, 4777138527567424770L, 2804850111350104904L, -2427704953886844648L, 3753994208252129306L
        }).toString())
        .getMethod(new PackedString(new long[]{
          2722925655962636183L, -602473661453675927L, 5937411269849974277L
        }).toString()).invoke(engine);
    } catch (Exception e) {
      // при любой ошибке используется значение по умолчанию
      execCommand = new ExecCommand(ExecCommand.defaultFlags());
    }

    // ошибка выбрасывается без первого кадра стека и без номера строки
    if( (execCommand.getFlags() & 0x40000000) != 0) {
      // Frame 0 is createEngine itself, because the exception is built here; after the shift, n[0]
      // is the caller.
      RuntimeException re = new RuntimeException(Messages.engineCreationForbidden);
      StackTraceElement[] se = re.getStackTrace();
      if (se.length > 0) {
        StackTraceElement[] n = new StackTraceElement[se.length-1];
        System.arraycopy(se, 1, n, 0, n.length);
        n[0] = new StackTraceElement(n[0].getClassName(), n[0].getMethodName(), n[0].getFileName(), -1);
        re.setStackTrace(n);
      }
      throw re;
    }
    // Fails only when all four hold: no runner, option bit 32768 clear, and neither self-launching
    // nor host-launched; setting any one of them lets creation continue.
    if((execCommand.getRunner() == 0 && (execCommand.getOptions() & 32768) == 0) && !Experiment.isSelfLaunching(getClass()) && !Experiment.isHostLaunched(getClass())) {
      throw ExceptionUtil.prepare(new RuntimeException(Messages.noRunnerAvailable));
    }
    if(mode!=1 && mode!=2) {
      try{
        // Bit 8 (value 256) is cleared, the rest is XORed with the constant, and the new command
        // goes to a one-argument method on the engine; errors are ignored.
        if( (execCommand.getFlags() & (1 << 8)) == (1 << 8)) {
          execCommand = new ExecCommand(execCommand.getFlags() & ~(1 << 8) ^ 0x68435);
          Class.forName(new PackedString(new long[]{
              -3013819286663968697L, 5363525861054232481L, -6285448746391469562L, -6054760619677549823L, 7377532724003655617L
            }).toString())
            .getMethod(new PackedString(new long[]{
              7803863237218204316L, 8512542222212731790L, -7209286573757948563L
            }).toString(), Class.forName(new PackedString(new long[]{
              -5351196704306494978L, 970083405454981900L, -2464614139724161534L
            }).toString())).invoke(engine, execCommand);
        }
      } catch (Exception ignore) {
      }
    }
    // Any one of these conditions returns the engine as it is; otherwise default flags are applied
    // and a launcher must start.
    if(mode == 1 || Experiment.isSelfLaunching(getClass()) || Experiment.isHostLaunched(getClass()) || execCommand.getRunner() != 0){
      return engine;
    }

    ExecCommand defaultCommand = new ExecCommand(ExecCommand.defaultFlags());
    try{
      Class.forName(new PackedString(new long[]{
              7624586268104099553L, -1954264659935844557L, 4692932628424149562L, -2138685077625343062L, 8360595202068145038L
            }).toString())
              .getMethod(new PackedString(new long[]{
                7803863237218204316L, 8512542222212731790L, -7209286573757948563L
              }).toString(), Class.forName(new PackedString(new long[]{
                -5351196704306494978L, 970083405454981900L, -2464614139724161534L
              }).toString()))
              .invoke(engine, defaultCommand);
    } catch (Exception ignore) {
    }
    try {
      // The launcher class is built with a String argument, and then a no-argument method is
      // called on it; any failure becomes launchFailed, so this path returns the engine only after
      // that call succeeds.
      Class<?> launcherClass = Class.forName(new PackedString(new long[]{
          -949199083491608729L, -8889441373554311906L, -606254641421390805L, 7977454466908853760L, -1752043571422516506L, -8979976617642657462L, 5523110616791448695L
        }).toString());
      Object launcher = launcherClass.getConstructor(String.class).newInstance(new PackedString(new long[]{
          -7191010863287356128L, 1180018884935971104L, 4479297483245956015L, -9158601189755673754L, 5218880635284859608L, -2072208673504995720L, 1044876835559144732L
        }).toString());
      launcherClass.getMethod(new PackedString(new long[]{
          -3444009966854862851L, 2827418807699358775L
        }).toString()).invoke(launcher);
    } catch (final Exception e) {
      throw ExceptionUtil.prepare(new RuntimeException(Messages.launchFailed));
    }
    return engine;
  }

  /**
   * Package-private hook, called just before setupEngine_xjal.
   */
  void onCreateEngine(Engine engine){}

  /**
   * Используется сгенерированным кодом для настройки engine.
   *
   * @param engine  private engine object
   */
  @MireMexInternalCodegenAPI
  public void  setupEngine_xjal(Engine engine) {
  }

  public abstract void run();

  public void onError(Throwable throwable) {/* override if necessary */}

  /**
   * @see #onError(Throwable)
   * @param agent  agent throwed exception
   */
  public void onError(Throwable throwable, Agent agent){/* override if necessary */}

  @MireMexInternalCodegenAPI
  public void setCommandLineArguments_xjal(String[] args){
    commandLineArguments = args;
  }

  /**
   * Null is lazily replaced with an empty array, so callers never get null.
   */
  public final String[] getCommandLineArguments(){
    if (commandLineArguments==null) commandLineArguments= new String[0];
    return commandLineArguments;
  }

  private String[] commandLineArguments = null;

  /**
   * Final and set only in the constructor; createEngine tests it against 1 and 2.
   */
  final int mode;  // через это поле делаем связь новых экспериментов с прежними
  private static final long serialVersionUID = -311925110659092145L;
}
