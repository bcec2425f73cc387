package com.miremex.libraries.processmodeling;

/**
 * Результат завершения задачи ресурсным агентом.
 */
enum TaskEndOutcome {
  /** 
   * Задача не произведена этим ресурсным агентом. 
   */
  NO(false, false, false),
  /**
   * Задача не произведена этим ресурсным агентом,
   * последняя задача пула доделана.
   */
  NO_POOL_DONE(false, false, true),
  /** 
   * Задача произведена на этом ресурсном агенте.
   */
  YES(true, false, false),
  /**
   * Задача произведена на этом ресурсном агенте и
   * это последняя задача для своего пула.
   */
  YES_POOL_DONE(true, false, true),
  /**
   * Задача произведена на этом ресурсном агенте и
   * она потреблена в результате
   */
  YES_CONSUMED(true, true, false),
  /**
   * Задача произведена на этом ресурсном агенте,
   * она потреблена в результате и это последняя 
   * задача для своего пула.
   */
  YES_CONSUMED_POOL_DONE(true, true, true)
  ; 
  
  /** Произведена ли задача данным конкретным ресурсным агентом.
   */
  private boolean accepted;
  
  /**
   * Потреблена ли задача в результате её выполнения.
   */
  private boolean consumed;
  
  /**
   * Доделана ли последняя задача, если она была
   */
  private boolean poolDone;
  
  /**
   * Flags are fixed per constant. consumed is only ever true together with accepted, and poolDone
   * is independent of both.
   */
  private TaskEndOutcome(boolean accepted, boolean consumed, boolean poolDone) {
    this.accepted = accepted;
    this.consumed = consumed;
    this.poolDone = poolDone;
  }

  /**
   * True for every YES constant, false for NO and NO_POOL_DONE.
   */
  final boolean isAccepted() {
    return accepted;
  }

  final boolean isConsumed() {
    return consumed;
  }

  final boolean isPoolDone() {
    return poolDone;
  }
}
