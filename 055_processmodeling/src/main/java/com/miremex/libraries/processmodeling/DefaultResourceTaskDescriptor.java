/*
 * Gives every callback of ResourceTaskDescriptor implemented here a neutral default, so a subclass
 * overrides only what it needs. Defaults are a null name, policy, schedule and start block, zero
 * priority and times, no preemption, no time start after task end, and empty start, finish and
 * terminate handlers.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.Schedule;
import com.miremex.engine.TimeUnits;

/**
 * Базовый класс дескрипторов задач ресурсных агентов с реализацией
 * по умолчанию всех методов обратного вызова.
 *
 * @param <T> тип ресурсного агента
 */
abstract class DefaultResourceTaskDescriptor<T extends Agent>
implements ResourceTaskDescriptor<T> {

  private static final long serialVersionUID = 824235868441045253L;

  @Override
  public String getName() {
    // A null name means the descriptor carries no name unless a subclass supplies one.
    return null;
  }
  
  @Override
  public double priority(T resourceUnit) {
    // Every resource unit gets the same zero priority, so by default no task is ranked above
    // another.
    return 0;
  }
  
  @Override
  public boolean mayPreempt(T resourceUnit) {
    return false;
  }
  
  @Override
  public ResourcePreemptionPolicy preemptionPolicy(T resourceUnit) {
    return null;
  }
  
  @Override
  public boolean timeStartsAfterTaskEnd() {
    return false;
  }
  
  @Override
  public Schedule<Boolean> schedule(T resourceUnit) {
    return null;
  }

  @Override
  public ResourceTaskStart<?> taskStartBlock(T resourceUnit) {
    return null;
  }

  @Override
  public void onStart(T resourceUnit, ResourceUnitTask grab) {}

  @Override
  public void onFinish(T resourceUnit, ResourceUnitTask target) {}

  @Override
  public void onTerminate(T resourceUnit, ResourceUnitTask target) {}
  
  @Override
  public double initialOccurrenceTime(T resourceUnit, TimeUnits units) {
    // The initial occurrence time, the gap between tasks and the task duration are all zero,
    // whatever units are asked for.
    return 0;
  }
  
  @Override
  public double timeBetweenTasks(T resourceUnit, TimeUnits units) {
    return 0;
  }
  
  @Override
  public double taskDuration(T resourceUnit, TimeUnits units) {
    return 0;
  }
}
