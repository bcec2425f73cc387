package com.miremex.ui;

/**
 * Holds the fixed text fragments this generator splices into generated Java source. Most fragments
 * are open-ended, so a caller appends a name or an expression and then the matching closing
 * fragment. Every fragment is a final field computed once at construction, so the separator in use
 * at that moment is the one they all keep. Reassigning lineSeparatorOverride later changes none of
 * them.
 */
public class EnumSwitchMaps extends CodeGeneratorBase {
		// Platform line separator unless an override is set
		protected final String lineSeparator = (
					lineSeparatorOverride == null ?
						System.getProperties().getProperty("line.separator") : lineSeparatorOverride
				);

		/**
		 * This declaration must stay below lineSeparator. Instance field initializers run in
		 * textual order, so a fragment that reads lineSeparator before it is declared is rejected
		 * as an illegal forward reference.
		 */
		protected final String 	stringValueOfExpr         			    = "String.valueOf(value)",
								exceptionsAnnuallyCall    			    = "_ExceptionsAnnually_xjal()",
								doubleArrayDecl    				        = lineSeparator + "  protected static double[] _",
								envelopesInit 						    = "_envelopes = new double[] {",
			                    histogram2DDecl        				    = lineSeparator + "  public Histogram2DData ",
								histogram2DCtorCall        			= " = new Histogram2DData( ",
			                    commaSeparator        				    = lineSeparator + ", ",
								envelopesName 						    = "_envelopes",
			                    histogramSmartDecl        			    = lineSeparator + "  public HistogramSmartData ",
								histogramSmartCtorCall        		= " = new HistogramSmartData( ",
			                    histogramSimpleDecl						= lineSeparator + "  public HistogramSimpleData ",
			                    histogramSimpleCtorCall        			= " = new HistogramSimpleData( ",
								updaterHeaderFull            		= ", new DataUpdater_xjal() {" + lineSeparator +
															   	  "    double _lastUpdateX = Double.NaN;" + lineSeparator +
																  "    @Override" + lineSeparator +
                                                				  "    public void update( HistogramData _d ) {" + lineSeparator +
																  "      if ( ",
								updaterConditionEnd			= "_Value() );" + lineSeparator + "      _lastUpdateX = ",
		                        updaterHeaderStart    				    = ", new DataUpdater_xjal() {" + lineSeparator +
													  			  "    double _lastUpdateX = Double.NaN;" + lineSeparator +
																  "    @Override" + lineSeparator +
								                                  "    public void update( ",
								updaterEqualsCheck         			= " == _lastUpdateX ) { return; }" + lineSeparator +
																  "      _d.add( ",
								xValueSuffix         				    = "_XValue()",
                                zeroLiteral							                    = "0",
								yValueSuffix				         	= "_YValue()",
								dataXValueGetter             		=
																   lineSeparator +
																  "    @Override" + lineSeparator +
								                                  "    public double getDataXValue() {" + lineSeparator +
                                                				  "      return ",
                                javadocStart					    = lineSeparator + lineSeparator +
                                                				  "  /**" + lineSeparator +
                                                				  "   * <i>",
								xValueMethodBody				    = "_XValue() {" + lineSeparator +
								                                  "    return ",
								yValueMethodBody				    = "_YValue() {" + lineSeparator +
																  "    return ",
								viewAreaDecl        				    = lineSeparator + "  public ViewArea ",
								viewAreaCtorCall   				    = " = new ViewArea( this, ",
			                    originViewAreaDecl        			    = lineSeparator + "  public ViewArea _origin_VA = new ViewArea( this, \"[",
								originViewAreaArgs			= "]\", 0, 0, ",
								viewAreaFieldPrefix        			= lineSeparator + "  public ViewArea _",
								viewAreaCtorPrefix			    	= "_VA = new ViewArea( this, \"[",
								viewAreaArgsSuffix		 			= "]\", ",
								getViewAreasHeader					= lineSeparator + "  public int getViewAreas(Map<String, ViewArea> _output) {" + lineSeparator +
																  "    if ( _output != null ) {",
								outputPutStart  					= lineSeparator + "      _output.put( \"",
								outputPutSeparator			 		= "\", this.",
								getViewAreasReturn		 			= lineSeparator + "    }" + lineSeparator +
																  "    return ",
								getViewAreasSuperCall				= " + super.getViewAreas( _output );" + lineSeparator +
																  "  }",
								fontDeclPrefix        				= lineSeparator + "  protected static final Font _",
								fontFieldSuffix						= "_Font = ",
								fontCtorStart				    	= "new Font(\"",
								colorDeclPrefix        				= lineSeparator + "  protected static final Color ",
						        customColorsDecl     				= lineSeparator + "  @MireMexInternalCodegenAPI" + lineSeparator +
				                                				  "  protected static final Pair<String, Color>[] _",
								customColorsInit					= "_customColors_xjal = new Pair[] {",
								pairEntryStart						= lineSeparator + "    new Pair<String, Color>( \"",
								pairEntryEnd						= " ),",
								arrayEnd							= lineSeparator + "  };",
								javadocStart2					    = lineSeparator + "  " + lineSeparator +
                                						   		  "  /**" + lineSeparator +
                                                				  "   * <i>",
								dynamicParamsMethodStart		= lineSeparator + "  private void _",
								dynamicParamsCall					= "_SetDynamicParams_xjal( ",
								shapeParam							= " shape",
		                        indexParam							= ", int index",
								methodEnd							= lineSeparator + "  }" + lineSeparator +
																  "  ",
								colorRhsSignature					= "_ColorRightHandSide( int _index",
								switchStart							= " ) {" + lineSeparator +
																  "    switch (_index) {",
								caseStart							= lineSeparator + "    case ",
								caseReturn						= ": return" + lineSeparator +
																  "      ",
								indexOutOfBoundsThrow				= lineSeparator + "    }" + lineSeparator +
																  "    throw new IndexOutOfBoundsException(\"Index: \" + _index + \", size: \" + ",
								throwEnd							= ");" + lineSeparator +
																  "  }" + lineSeparator +
																  "  ",
								protectedModifier					= lineSeparator + "  protected ",
								visibleMethodStart					= lineSeparator + "  private boolean _",
								visibleBodyStart					= "_Visible() {" + lineSeparator +
																  "    return ",
								visibleBodyEnd						= lineSeparator + ";" + lineSeparator +
																  "  }" + lineSeparator +
																  "  ",
							    fieldPrefix							= " _",
							    createShapeStaticCall				= "_createShapeWithStaticProperties_xjal( ",
							    agentParam							= "final Agent _a, ",
							    indexParamDecl						= "final int _index ) {",
							    setValueToDefaultCall				= ".setValueToDefault();",
							    returnShapeEnd						= lineSeparator +
																  "    return shape;" +  lineSeparator +
																  "  }",
							    replicationMethodStart				= lineSeparator + "  private int _",
							    replicationBodyStart				= "_Replication() {" + lineSeparator +
																  "    return ",
								protectedTypePrefix				    = lineSeparator + lineSeparator + "  protected ",
                                replicatedShapeGeneric			    = "ReplicatedShape<",
								privateTypePrefix	        		= lineSeparator + lineSeparator + "  private ",
                                overrideMethodPrefix				= "_xjal;" + lineSeparator + lineSeparator +
                                                	                  "  @Override" + lineSeparator +
								                                  "  public ",
	                            arrayTypeSuffix						= "[] ",
								arrayGetterBody						= "() {" + lineSeparator +
																  "    return _",
								arrayGetterEnd						= "_xjal;" + lineSeparator +
																  "  }" + lineSeparator,
		                        gisRegionDecl        				= lineSeparator + "  protected GISMultiRegion ",
	                            gisRegionFieldDecl        		    = ";" + lineSeparator +
											                      "  " + lineSeparator +
											                      "  private GISMultiRegion _",
								gisRegionCtorBody					= "_xjal() {" + lineSeparator +
																  "    return new GISMultiRegion( \"",
								gisRegionCtorEnd					= " );" + lineSeparator +
																  "  }",
								createPersistentElementsStart 		= lineSeparator + "  private void _createPersistentElements",
								xjalMethodSuffix					= "_xjal() {",
								maxSpeedBlockStart					= lineSeparator + "\t{" + lineSeparator +
																  "\t\tdouble _value = ",
								maxSpeedBlockMid					= lineSeparator + "\t\t;" + lineSeparator +
																  "\t\t",
								maxSpeedSetterCall					= ".setMaxSpeed(_value, MPS);" +  lineSeparator +
																  "\t}",
		                        intBlockStart        				= lineSeparator + "\t{" + lineSeparator +
											                      "\t\tint _value = ",
								maxTransportersSetterCall			= ".setMaxNumberOfTransporters(_value);" +  lineSeparator +
																  "\t}",
		                        boolBlockStart       				= lineSeparator + "\t{" + lineSeparator +
										                          "\t\tboolean _value = ",
								bidirectionalSetterCall				= ".setBidirectional(_value);" +  lineSeparator +
																  "\t}" ,
							    setEmbeddedObjectCall				= ".setEmbeddedObject_xjal( ",
								setInvisibleCall					= ".setVisible( false );",
								thisArgCall							= "(this, ",
								anonymousBodyStart					= ") {",
								updateDynamicStart					= lineSeparator +
																  "      @Override" + lineSeparator +
                                								  "      public void updateDynamicProperties() {" + lineSeparator +
                                								  "        setVisible( _",
                                updateDynamicEnd					= "_Visible() );" + lineSeparator +
                                								  "        super.updateDynamicProperties();" + lineSeparator +
                                								  "      }",
								replicatedShapeAssign				= " = new ReplicatedShape<",
								getShapeClassStart					= ">() {" + lineSeparator +
																  "      @Override" + lineSeparator +
																  "      public Class<",
								getShapeClassReturn					= "> getShapeClass() {" +  lineSeparator +
								                                  "        return ",
								getReplicationStart					= ".class;" + lineSeparator +
																  "      }" + lineSeparator +
																  "    " + lineSeparator +
																  "      @Override" + lineSeparator +
								                                  "      public int getReplication() {" + lineSeparator +
                                                				  "        return _",
								getReplicationEnd					= "_Replication();" + lineSeparator +
								                                  "      }",
		                        createShapeOverrideStart			= lineSeparator +
			                                                      "    " + lineSeparator +
			                                                      "      @Override" + lineSeparator +
                                								  "      public ",
                                createShapeSignature				= " createShapeWithStaticProperties_xjal( ",
								intIndexParam						= "int index ) {",
								eVarAssign							= " _e = _",
								agentArgSuffix						= "_a, ",
								indexArg							= "index );",
								setInvisibleEVar					= lineSeparator +
																  "        _e.setVisible( false );",
								returnEEnd							= lineSeparator +
																  "        return _e;" + lineSeparator +
																  "      }",
		                        setShapeDynamicStart				= lineSeparator +
											                      "      " + lineSeparator +
                                                                  "      @Override" + lineSeparator +
                                								  "      public void setShapeDynamicProperties_xjal( ",
                                setShapeDynamicBody         			= " shape, int index ) {" + lineSeparator +
												                  "        _",
												setShapeDynamicEnd          			= "_SetDynamicParams_xjal( shape, index );" + lineSeparator +
								                                  "      }",
							    anonymousClassEnd					= lineSeparator + "    };",
							    stringFieldPrefix					= lineSeparator + "  private String _",
						        inspectionWindowStringMethod			= "_inspectionWindowString_xjal(",
		                        inspectionWindowBody 		                    = " self) {" + lineSeparator +
			      												      "    return String.valueOf(",
                                inspectionWindowEnd  		    = ")" + lineSeparator +
			      												  ";" + lineSeparator +
												                  "  }",
								instantiatePersistentStart 			= lineSeparator +
                                								  "  private void instantiatePersistentElements_xjal() {",
								setSearchBoundsCall					= ".setSearchBounds( ",
								tabIndent							= lineSeparator + "\t",
								thisStringArgStart					= "(this, \"",
								tabbedCallEnd						= ");  \t\t\t",
								tabFieldAssign						= lineSeparator + "\t_",
		                        xjalAssign							= "_xjal = ",
								createPersistentCall				= lineSeparator + "    _createPersistentElements",
								xjalCallEnd							= "_xjal();",
								initializeCallPrefix				= lineSeparator + "\t_initialize_",
								initializeCall						= ".initialize();",
								fieldAssignPrefix					= " = _",
								presentationCtorStart				= lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ",
								presentationCtorArgs				= ".this, true, 0, 0, 0, 0 ",
								presentationInitStart				= lineSeparator + "    presentation.initialize_xjal( false, false ",
								defaultLightComment					= lineSeparator +
                                                				  "      // default light",
								nullFalseTrueArgs					= "( null, false, true )",
		                        backgroundColorCall  		        = lineSeparator +
                                				                  "    presentation.getConfiguration3D().setBackgroundColor( ",
		                        gridColorCall        		                = lineSeparator +
                                				                  "    presentation.getConfiguration3D().setGridColor( ",
								setCameraCall						= ".setCamera( ",
		                        camera3DCtor  			            = "new Camera3D( ",
		                        camera3DArgs       			                = ", 300, ",
                                camera3DTail       			                = " ), false",
								overrideAnnotation			        = lineSeparator +
																  lineSeparator + "  @Override",
								getCameras3DHeader            		= lineSeparator + "  public int getCameras3D(Map<String, Camera3D> _output) {" + lineSeparator +
							                              		  "    if ( _output != null ) {",
							    getCameras3DSuper       			= " + super.getCameras3D( _output );" + lineSeparator +
								                                  "  }",
                                presentationIconFields				= lineSeparator + "  protected ShapeTopLevelPresentationGroup presentation;" + lineSeparator +
                                								  "  protected ShapeModelElementsGroup icon; ",
                                presentationGetter					= lineSeparator + "  public ShapeTopLevelPresentationGroup getPresentationShape() {" + lineSeparator +
											                      "    return presentation;" + lineSeparator +
												                  "  }" + lineSeparator + lineSeparator +
                                								  "  @Override",
								modelElementsGetter        			= lineSeparator + "  public ShapeModelElementsGroup getModelElementsShape() {" + lineSeparator +
											                      "    return icon;" + lineSeparator +
												                  "  }",
								initializerBlockStart				= lineSeparator + lineSeparator + "  {",
								nullCheckIf							= lineSeparator + "\tif (",
		                        nullCheckBlockStart      	        = " == null) {" + lineSeparator +
                                				              "\t\t",
								tableBuilderAssign					= " = new TableElementDatabaseBuilder(this).setSqlQuery(",
								buildTableFunctionCall				= ").buildTableFunction( " + lineSeparator +
																  "    \t\t",
								tableFunctionArgs					= "," + lineSeparator +
																  "    \t\t",
								tableFunctionEnd					= " );" + lineSeparator +
																  "    }",
		                        isInitializedIf						= ".isInitialized()) {" + lineSeparator +
								                                  "\t\tnew TableElementDatabaseBuilder(this).setSqlQuery(",
								fillScheduleCall					= ").fillSchedule(" + lineSeparator +
																  "\t\t  ",
								fillScheduleArg						= "," + lineSeparator +
																  "\t\t  ",
								classArg							= ".class," + lineSeparator +
																  "\t\t  ",
								lArg								= "L," + lineSeparator +
																  "\t\t  ",
								fillScheduleEnd						= "L" + lineSeparator +
																  "\t\t  );" + lineSeparator +
																  "    }",
								nullCheckSuffix						= " == null) {",
								closeParen							= ")",
								buildCustomDistributionOptions		= ".buildCustomDistributionOfOptions(",
								classEnd							= ".class);",
								buildCustomDistributionCall			= ".buildCustomDistribution(" + lineSeparator +
																  "\t\t  \"",
								customDistributionEnd				= "\"" + lineSeparator +
																  "\t\t);",
								getWindowWidthStart					= lineSeparator + lineSeparator + "  @Override" + lineSeparator +
															  	  "  public int getWindowWidth() {" + lineSeparator +
																  "    return ",
								getWindowHeightStart				= ";" + lineSeparator +
																  "  }" + lineSeparator +
																  lineSeparator + "  @Override" + lineSeparator +
																  "  public int getWindowHeight() {" + lineSeparator +
																  "    return ",
								overrideTail						= ";" + lineSeparator +
																  "  }" + lineSeparator +
																  "  " + lineSeparator +
																  "  @Override",
			   					onDestroyStart						= lineSeparator + "  public void onDestroy_xjal() {",
								commentStart						= lineSeparator + "    // ",
								destroyCall							= ".destroy();",
							    closeCall							= ".close();",
								writeFileCall						= ".writeFile();",
			                    dataSetLoopStart        			= lineSeparator + "    for ( DataSet _d : _ds_",
			                    dataSetLoopEnd        		        = " ) {" + lineSeparator +
                                				                  "  \t  _d.destroyUpdater_xjal();" + lineSeparator +
                                              					  "    }",
			   					dsFieldStart        				= lineSeparator + "    _ds_",
			           			destroyUpdaterCall					= ".destroyUpdater_xjal();",
			                    chart2DLoopStart       			= lineSeparator + "  for (Chart2D ",
			                    loopColon        					= " : ",
		                        pIdxLoopStart        		        = lineSeparator +
                                				                  "  \tfor (int _pIdx = 0; _pIdx < ",
		                        pIdxLoopMid          		        = ".getCount(); _pIdx++) {" + lineSeparator +
								                                  "  \t\tDataSet _ds = ",
	                            pIdxLoopBody         		        = ".get(_pIdx);" + lineSeparator +
											                      "  \t\t_ds.destroyUpdater_xjal();" + lineSeparator +
											                      "  \t\tString _t = ",
		                        titleBlock           		        = ".getTitle(_pIdx);" + lineSeparator +
										                          "  \t\tif (_t.isEmpty()) {" + lineSeparator +
										                          "  \t\t\t_t = \"Value_\" + _pIdx;" + lineSeparator + "  \t\t}" + lineSeparator +
											                      "  \t\tlogToDB( _ds, \"",
								logTitleEnd        	 				= " : \" + _t );" + lineSeparator +
											                      "  \t}",
								logToDbStart        			    = lineSeparator + "    logToDB( ",
								closeQuoteEnd        		= "\" );";
	}
