/*
 * Builds deferred database log records for simulation events, agents, resources, statecharts and
 * analysis data. Each public method captures its arguments in an ILogEntry. Later, that entry's
 * getSQLStatement gets an insert or update statement from modelDatabase.getStatements() by table
 * and column names, binds the values in column order and returns the statement. Most timestamps
 * come from the engine's model date at the moment the statement is built. Datasets and histograms
 * use a two-phase entry that inserts an element row and then batch rows keyed by a generated ID.
 * Statechart enter and exit entries are compound entries whose keys compare by agent and state.
 */
package com.miremex.engine.database;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.Statechart;
import com.miremex.engine.Transition;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.HistogramData;
import com.miremex.engine.analysis.HistogramSimpleData;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.analysis.StatisticsDiscrete;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/** Used to produce objects for ILogEntry interface. */
@MireMexInternalAPI
public class LogEntryFactory {

	/**
	 * Records an agent row with its ID, type ID and name, and stamps DATE with the model time when
	 * the statement is built rather than when this entry is created.
	 */
	public static ILogEntry agentLogEntry(final Agent agent) {
		return new ILogEntry() {
			@Override
			public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
				PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.AGENTS, "ID", "AGENT_TYPE_ID", "NAME", "DATE");
				stmt.setInt(1, agent.getId());
				stmt.setInt(2, agent.getAgentTypeId());
				stmt.setString(3, agent.getName());
				setEntryDate(agent, stmt, 4);
				return stmt;
			}
		};
	}

	public static ILogEntry agentParametersLogEntry(final Agent agent) {
		// The parameter names are read once, when the entry is created, but each value is read
		// when the statement is built. With no parameters there is nothing to insert, so null is
		// returned instead of an entry.
		final String[] pnames = agent.getParameterNames();
		if (pnames.length == 0)
			return null;

		return new ILogEntry() {
			@Override
			public boolean isBatch() {
				// Each parameter adds one batch row to the same statement, so the statement
				// carries a batch instead of a single set of values.
				return true;
			}

			@Override
			public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
				PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.AGENT_PARAMETERS, "AGENT_ID", "PARAMETER_NAME", "PARAMETER_VALUE");

				for (String pname : pnames) {
					stmt.setInt(1, agent.getId());
					stmt.setString(2, pname);
					// Values can be of any type and are turned into text by
					// UtilitiesDatabase.toStringDB before they are stored in a string column.
					stmt.setString(3, UtilitiesDatabase.toStringDB(agent.getParameter(pname)));
					stmt.addBatch();
				}
				return stmt;
			}
		};
	}

	public static ILogEntry agentTypeLogEntry(final int agentTypeId, final String agentTypeCode) {
		return new ILogEntry() {
			@Override
			public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
				PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.AGENT_TYPES, "ID", "NAME");
				// The agent type ID and its code are the only values stored, so no agent reference
				// is needed here.
				stmt.setInt(1, agentTypeId);
				stmt.setString(2, agentTypeCode);
				return stmt;
			}
		};
	}

	public static ILogEntry agentTypeElementLogEntry(final int elementId, final Agent agent, final String elementName) {
		return new ILogEntry() {
			@Override
			public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
				PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.AGENT_TYPE_ELEMENTS, "ID", "AGENT_TYPE_ID", "NAME");
				stmt.setInt(1, elementId);
				// The element is tied to the agent's type, not to the agent itself; the agent only
				// supplies its type ID.
				stmt.setInt(2, agent.getAgentTypeId());
				stmt.setString(3, elementName);
				return stmt;
			}
		};
	}

	public static ILogEntry flowchartEntry(final Agent agent, final Agent node) {
		return new ILogEntry() {
			@Override
			public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
				PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.FLOWCHART_ENTRIES, "AGENT_ID", "BLOCK_ID", "ENTRY_DATE");
				stmt.setInt(1, agent.getId());
				// A null node is stored as SQL NULL in BLOCK_ID, so an entry can be logged without
				// a block.
				if (node != null)
					stmt.setInt(2, node.getId());
				else
					stmt.setNull(2, Types.INTEGER);
				setEntryDate(agent, stmt, 3);
				return stmt;
			}
		};
	}

	public static ILogEntry flowchartProcessStateChangedLogEntry(final Agent agent, final Agent node, final Object activity, final long prevEventDate) {
		return new ILogEntry() {
			@Override
			public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
				PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.FLOWCHART_PROCESS_STATES, "AGENT_ID", "BLOCK_ID", "ACTIVITY_TYPE", "START_DATE", "STOP_DATE");
				stmt.setInt(1, agent.getId());
				// Unlike flowchartEntry, node and activity must be non-null here, because getId
				// and toString are called on them directly.
				stmt.setInt(2, node.getId());
				stmt.setString(3, activity.toString());
				// START_DATE is the earlier event time passed in, and STOP_DATE is the current
				// model time. The row therefore covers the interval that has just ended.
				stmt.setTimestamp(4, new Timestamp(prevEventDate));
				setEntryDate(agent, stmt, 5);
				return stmt;
			}
		};
	}

	public static ILogEntry resourceUnitStateChangedLogEntry(final Agent agent, final Agent resourcePool, final Object prevState, final Object prevTag,
			final Agent from, final Agent to, final long prevEventDate) {
		return new ILogEntry() {
			@Override
			public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
				PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.RESOURCE_UNIT_STATES, "UNIT_ID", "POOL_ID",
						"USAGE_STATE", "TASK_TYPE", "AGENT_ID", "TASK_ID", "START_DATE", "STOP_DATE");
				// A running index keeps the eight placeholders in column order. Each branch below
				// still advances it, so a null party shifts nothing. In the row, from fills
				// AGENT_ID, to fills TASK_ID, prevState fills USAGE_STATE and prevTag fills
				// TASK_TYPE.
				int i = 1;
				stmt.setInt(i++, agent.getId());
				stmt.setInt(i++, resourcePool.getId());
				stmt.setString(i++, prevState.toString());
				// Both prevState and prevTag must be non-null, since toString is called on them.
				stmt.setString(i++, prevTag.toString());
				if (from != null)
					stmt.setInt(i++, from.getId());
				else
					stmt.setNull(i++, Types.INTEGER);
				if (to != null)
					stmt.setInt(i++, to.getId());
				else
					stmt.setNull(i++, Types.INTEGER);
				stmt.setTimestamp(i++, new Timestamp(prevEventDate));
				setEntryDate(agent, stmt, i++);
				return stmt;
			}
		};
	}

	public static ILogEntry resourcePoolUtilizationLogEntry(final Agent agent, final double utilization, final int size) {
		return new ILogEntry() {
			@Override
			public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
				// Utilization and size are stored as they were passed in, with no date column, so
				// each call adds one summary row per pool.
				PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.RESOURCE_POOL_UTILIZATION, "POOL_ID", "UTILIZATION", "SIZE");
				stmt.setInt(1, agent.getId());
				stmt.setDouble(2, utilization);
				stmt.setInt(3, size);
				return stmt;
			}
		};
	}

	public static ILogEntry resourceUnitUtilizationLogEntry(final Agent agent, final Agent pool, final double utilization) {
		return new ILogEntry() {
			@Override
			public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
				// Links the unit to its pool so that the unit's utilization can be grouped per
				// pool.
				PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.RESOURCE_UNIT_UTILIZATION, "UNIT_ID", "POOL_ID", "UTILIZATION");
				stmt.setInt(1, agent.getId());
				stmt.setInt(2, pool.getId());
				stmt.setDouble(3, utilization);
				return stmt;
			}
		};
	}

    public static ILogEntry eventOccurredLogEntry(final EventOriginator evt) {
	    // Events that are not set to log to the database produce no entry, so callers receive null
	    // instead.
	    if (!evt.isLoggingToDB())
			return null;

        return new ILogEntry() {
            @Override
            public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
                PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.EVENTS, "EVENT_ID", "DATE");
				// The event's database ID is resolved through modelDatabase when the statement is
				// built, and the date comes from the event's owning agent.
				stmt.setInt(1, modelDatabase.getEventId(evt));
				setEntryDate(evt.getAgent(), stmt, 2);
				return stmt;
            }
        };
    }
    
    public static ILogEntry agentDied(final Agent agent) {
        return new ILogEntry() {
            @Override
            public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
                // Stores only the agent ID and the model time at which the statement is built.
                PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.DESTROYED_AGENTS, "AGENT_ID", "DATE");
                stmt.setInt(1, agent.getId());
                setEntryDate(agent, stmt, 2);
                return stmt;
            }
        };   
    }

	public static ILogEntry changeAgentNameLogEntry(final int id, final String name) {
		return new ILogEntry() {
			@Override
			public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
				// An update statement on AGENTS keyed by ID. The NAME value binds to index 1 and
				// the ID key to index 2, so the new values come before the key.
				PreparedStatement stmt = modelDatabase.getStatements().getUpdateStatement(DatabaseLogTableType.AGENTS, "ID", new String[]{"NAME"});
				stmt.setString(1, name);
				stmt.setInt(2, id);
				return stmt;
			}
		};
	}

	public static ILogEntry traceLogEntry(final Utilities reportingObject, final String message) {
		return new ILogEntry() {
			@Override
			public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
				PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.TRACE_LOG, "AGENT_ID", "DATE", "MESSAGE_TEXT");

				// Only Agent reporters have an ID. For any other Utilities object, AGENT_ID is
				// NULL, but its engine still supplies the date.
				if (reportingObject instanceof Agent)
					stmt.setInt(1, ((Agent)reportingObject).getId());
				else
					stmt.setNull(1, Types.INTEGER);
				setEntryDate(reportingObject, stmt, 2);
				stmt.setString(3, message);
				return stmt;
			}
		};
	}

	public static ILogEntry statechartTransitionLogEntry(final Agent agent, final Statechart statechart, final Transition transition, final short sourceStateId) {
		return new ILogEntry() {
			@Override
			public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
				PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.STATECHART_TRANSITIONS, "AGENT_ID", "TRANSITION_ID", "FROM_STATE_ID", "DATE");
				stmt.setInt(1, agent.getId());
				// A null transition stores NULL in TRANSITION_ID; otherwise the transition's ID
				// comes from the same event-ID lookup that events use.
				if (transition != null)
					stmt.setInt(2, modelDatabase.getEventId(transition));
				else
					stmt.setNull(2, Types.INTEGER);
				// The short statechart-local state ID is mapped by modelDatabase to the state's ID
				// for the agent's type.
				stmt.setInt(3, modelDatabase.getAgentTypeStateId(agent, statechart, sourceStateId));
				setEntryDate(agent, stmt, 4);
				return stmt;
			}
		};
	}

	public static ILogEntry statechartElementLogEntry(final Agent agent, final Statechart statechart, final int stateId) {
		return new ILogEntry() {
			@Override
			public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
		        PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.AGENT_TYPE_STATECHARTS, "STATECHART_ID", "ELEMENT_ID");
		        // The statechart's database ID is resolved when the statement is built. The state
		        // ID is stored as given, with no mapping.
		        stmt.setInt(1, modelDatabase.getStatechartId(statechart));
		        stmt.setInt(2, stateId);
			    return stmt;
		    }
		};
	}

	/**
	 * Reads the model time from the reporting object's engine each time it is called. Entries
	 * written later therefore carry the time of writing, not the time of the logged event.
	 */
	private static void setEntryDate(Utilities reportingObject, PreparedStatement stmt, int parameterIndex) throws SQLException {
		stmt.setTimestamp(parameterIndex, new Timestamp(reportingObject.getEngine().dateInMillis()));
	}

	/**
	 * Both dates are passed in explicitly, so movement rows are independent of the current model
	 * time.
	 */
	public static ILogEntry agentMovementLogEntry(final int agentId, final double speed, final long startDate, final long stopDate) {
	    return new ILogEntry() {
	        @Override
	        public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
	            PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.AGENT_MOVEMENT, "AGENT_ID", "SPEED", "START_DATE", "STOP_DATE");
	            stmt.setInt(1, agentId);
	            stmt.setDouble(2, speed);
	            stmt.setTimestamp(3, new Timestamp(startDate));
	            stmt.setTimestamp(4, new Timestamp(stopDate));
	            return stmt;
	        }
	    };
	}

	public static ILogEntry messageReceived(final Agent msgTarget, final Agent sender, final Object msg) {
        return new ILogEntry() {
            @Override
            public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
            	PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.AGENT_MESSAGES, "AGENT_ID", "SENDER_ID", "MESSAGE", "DATE");
            	stmt.setInt(1, msgTarget.getId());
            	// A null sender becomes NULL in SENDER_ID. The message object of any type is
            	// stored as text through UtilitiesDatabase.toStringDB.
            	if (sender != null)
            		stmt.setInt(2, sender.getId());
            	else
            		stmt.setNull(2, Types.INTEGER);
            	stmt.setString(3, UtilitiesDatabase.toStringDB(msg));
            	setEntryDate(msgTarget, stmt, 4);
                return stmt;
            }
        };
    }

    public static ILogEntry statisticsContinuousLogEntry(final Agent agent, final String statName, final StatisticsContinuous stat) {
        return new ILogEntry() {
            @Override
            public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
                PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.STATISTICS, "AGENT_ID", "NAME", "MINIMUM", "MAXIMUM", "MEAN", "DEVIATION", "MEAN_CONFIDENCE", "NUMBER");
                // A null agent marks statistics with no owner: AGENT_ID is NULL, while the name
                // and the summary values are still stored.
                if (agent == null)
                    stmt.setNull(1, Types.INTEGER);
                else
                    stmt.setInt(1, agent.getId());
                stmt.setString(2, statName);
                stmt.setDouble(3, stat.min());
                stmt.setDouble(4, stat.max());
                stmt.setDouble(5, stat.mean());
                stmt.setDouble(6, stat.deviation());
                stmt.setDouble(7, stat.meanConfidence());
                // The count is bound as a double in the NUMBER column.
                stmt.setDouble(8, stat.count());
                return stmt;
            }
        };
    }

    public static ILogEntry statisticsDiscreteLogEntry(final Agent agent, final String statName, final StatisticsDiscrete stat) {
        return new ILogEntry() {
            @Override
            public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
                PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.STATISTICS, "AGENT_ID", "NAME", "MINIMUM", "MAXIMUM", "MEAN", "DEVIATION", "MEAN_CONFIDENCE", "NUMBER");
                // Writes to the same STATISTICS table and columns as the continuous version, using
                // the discrete statistic's accessors.
                if (agent == null)
                    stmt.setNull(1, Types.INTEGER);
                else
                    stmt.setInt(1, agent.getId());
                stmt.setString(2, statName);
                stmt.setDouble(3, stat.min());
                stmt.setDouble(4, stat.max());
                stmt.setDouble(5, stat.mean());
                stmt.setDouble(6, stat.deviation());
                stmt.setDouble(7, stat.meanConfidence());
                stmt.setDouble(8, stat.count());
                return stmt;
            }
        };
    }

    public static ILogEntry dataSetLogEntry(final Agent agent, final String dataSetName, final DataSet dataSet) {
        // Uses the two-phase element entry. The first statement inserts the AGENT_ELEMENTS row and
        // gets elementId; the second inserts one batch row per point, keyed by that ID.
        return new AgentElementBatchLogEntry(agent, dataSetName) {
            @Override
            PreparedStatement createStatement(ModelDatabase modelDatabase) throws SQLException {
                PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.DATASETS, "ELEMENT_ID", "INDEX", "X", "Y");

                // The size is read once, so the rows match the dataset's contents when the
                // statement is built. The INDEX column keeps each point's position; for example, a
                // dataset of three points gives rows 0, 1 and 2.
                int n = dataSet.size();
                for (int i = 0; i < n; i++) {
                    stmt.setInt(1, elementId);
                    stmt.setInt(2, i);
                    stmt.setDouble(3, dataSet.getX(i));
                    stmt.setDouble(4, dataSet.getY(i));
                    stmt.addBatch();
                }
                return stmt;
            }

            @Override
            public boolean nextStatement() {
                // The parent's nextStatement is called first, so the phase flag is cleared even
                // when the dataset is empty. An empty dataset then stops after the element row
                // instead of building an empty batch.
                return super.nextStatement() && dataSet.size() > 0;
            }
        };
    }

    public static ILogEntry histogramDataLogEntry(final Agent agent, final String histogramName, final HistogramData histogram) {
        return new AgentElementBatchLogEntry(agent, histogramName) {
            @Override
            PreparedStatement createStatement(ModelDatabase modelDatabase) throws SQLException {
                // The CDF flag chooses between the four-column and five-column layout, and the
                // rows below fill column 5 only when it exists.
                boolean isCDFEnabled = histogram.isCDFEnabled();
                PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.HISTOGRAMS, 
                        isCDFEnabled ? CDF_COLUMNS : PDF_COLUMNS);

                // Interval bounds come from xMin plus a multiple of the width. For example, with
                // xMin 0, width 2 and 3 intervals, the rows are [0,2], [2,4] and [4,6].
                double x = histogram.getXMin();
                double width = histogram.getIntervalWidth();

                if (histogram instanceof HistogramSimpleData) {
                    double probabilityLow = ((HistogramSimpleData)histogram).getPDFOutsideLow();
                    // The probability mass below xMin becomes an extra row from negative infinity
                    // to xMin. Its CDF equals that same mass, since nothing lies below it.
                    if (probabilityLow > 0) {
                        addRow(stmt, Double.NEGATIVE_INFINITY, x, probabilityLow);
                        if (isCDFEnabled) {
                            stmt.setDouble(5, probabilityLow);
                        }
                        stmt.addBatch();
                    }
                }

                for (int i = 0, n = histogram.getNumberOfIntervals(); i < n; i++) {
                    // Each bound is computed from i rather than by repeated addition, so rounding
                    // error does not build up across intervals.
                    addRow(stmt, x + i * width, x + (i + 1) * width, histogram.getPDF(i));
                    if (isCDFEnabled) {
                        stmt.setDouble(5, histogram.getCDF(i));
                    }
                    stmt.addBatch();
                }

                if (histogram instanceof HistogramSimpleData) {
                    double probabilityHigh = ((HistogramSimpleData)histogram).getPDFOutsideHigh();
                    if (probabilityHigh > 0) {
                        // The mass above xMax becomes a row from xMax to positive infinity, and
                        // its CDF is fixed at 1 because it is the last interval.
                        addRow(stmt, histogram.getXMax(), Double.POSITIVE_INFINITY, probabilityHigh);
                        if (isCDFEnabled) {
                            stmt.setDouble(5, 1);
                        }
                        stmt.addBatch();
                    }
                }
                return stmt;
            }

            private void addRow(PreparedStatement stmt, double xLow, double xHigh, double y) throws SQLException {
                // Sets only the first four columns. The caller adds the CDF value when needed and
                // then calls addBatch.
                stmt.setInt(1, elementId);
                stmt.setDouble(2, xLow);
                stmt.setDouble(3, xHigh);
                stmt.setDouble(4, y);
            }

            @Override
            public boolean nextStatement() {
                // As with datasets, the parent's call runs first to end the element phase, and a
                // histogram with no intervals then writes no batch rows.
                return super.nextStatement() && histogram.getNumberOfIntervals() > 0;
            }
        };
    }

	public static ILogEntry statechartEnterStateLogEntry(Agent agent, Statechart statechart, short stateId) {
		// Each call creates a new entry object; pairing with the matching exit entry relies on the
		// key equality defined in AgentStateKey.
		return new StatechartEnterStateLogEntry(agent, statechart, stateId);
	}

	public static ILogEntry statechartExitStateLogEntry(Agent agent, Statechart statechart, short stateId) {
		// The exit entry holds no statechart; the statechart and the entry time come from the
		// paired enter entry.
		return new StatechartExitStateLogEntry(agent, stateId);
	}

	/**
	 * Equality key for agent and state ID. An enter entry and an exit entry for the same agent and
	 * state are equal, and they hash alike, which lets a lookup keyed by these objects match them.
	 */
	private static class AgentStateKey {
		final Agent agent;
		final short stateId;

		public AgentStateKey(Agent agent, short stateId) {
			this.agent = agent;
			this.stateId = stateId;
		}

		@Override
		public final int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((agent == null) ? 0 : agent.hashCode());
			// The state ID is added after the agent's hash, so the same agent in different states
			// gives different hashes.
			result = prime * result + stateId;
			return result;
		}

		@Override
		public final boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// The cast means any object compared here must be an AgentStateKey subclass.
			AgentStateKey other = (AgentStateKey) obj;
			if (agent == null) {
				if (other.agent != null)
					return false;
			} else if (!agent.equals(other.agent))
				return false;
			if (stateId != other.stateId)
				return false;
			return true;
		}
	}

	private static class StatechartEnterStateLogEntry extends AgentStateKey implements ILogEntry {

		Statechart statechart;
		/**
		 * Captured at construction, so ENTRY_DATE is the time the state was entered, even if the
		 * row is written later.
		 */
		long entryDate;
		private ILogEntry compoundEntry;

		public StatechartEnterStateLogEntry(Agent agent, Statechart statechart, short stateId) {
	        super(agent, stateId);
			this.statechart = statechart;
			this.entryDate = agent.getEngine().dateInMillis();
        }

		@Override
		public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
	        PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.STATECHART_STATES, "AGENT_ID", "STATE_ID", "ENTRY_DATE");
			setStateParameters(modelDatabase, stmt);
			return stmt;
		}

		/**
		 * Shared with the exit entry, so both write the same agent, state mapping and entry date
		 * into the first three columns.
		 */
		private void setStateParameters(ModelDatabase modelDatabase, PreparedStatement stmt) throws SQLException {

			stmt.setInt(1, agent.getId());
			stmt.setInt(2, modelDatabase.getAgentTypeStateId(agent, statechart, stateId));
			stmt.setTimestamp(3, new Timestamp(entryDate));
		}

		@Override
		public boolean isCompound() {
			return true;
		}

		@Override
		public boolean isCompoundLast() {
			return false;
		}

		@Override
		public Object getCompoundKey() {
			// The entry itself serves as the compound key, relying on AgentStateKey equality by
			// agent and state ID.
			return this;
		}

		@Override
		public void initCompound(ILogEntry state) {
			// Stores the entry it is paired with; nothing in this class reads it back.
			compoundEntry = state;
		}
	}

	private static class StatechartExitStateLogEntry extends AgentStateKey implements ILogEntry {

		/**
		 * Set only through initCompound. Until then, no statement can be built.
		 */
		StatechartEnterStateLogEntry enterEntry;

		public StatechartExitStateLogEntry(Agent agent, short stateId) {
	        super(agent, stateId);
        }

		@Override
		public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
			// An exit entry with no matching enter entry returns null, so no row is produced.
			if (enterEntry == null)  // no matching enter entry
				return null;

			// The column list adds EXIT_DATE to the enter layout. The enter entry fills columns 1
			// to 3, and the exit time fills column 4.
			PreparedStatement stmt = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.STATECHART_STATES, "AGENT_ID", "STATE_ID", "ENTRY_DATE", "EXIT_DATE");
			enterEntry.setStateParameters(modelDatabase, stmt);
			// The exit time is the current model time when the statement is built.
			setEntryDate(agent, stmt, 4);
			return stmt;
		}

		@Override
		public boolean isCompound() {
			return true;
		}

		@Override
		public void initCompound(ILogEntry second) {
			// The cast requires the paired entry to be an enter entry; any other ILogEntry type
			// throws ClassCastException.
			this.enterEntry = (StatechartEnterStateLogEntry) second;
		}

		@Override
		public boolean isCompoundLast() {
			// An exit entry closes the pair, so it is marked last.
			return true;
		}

		@Override
		public Object getCompoundKey() {
			return this;
		}
	}

    /**
     * PDF_COLUMNS must be declared before CDF_COLUMNS, because static fields initialize in order
     * and the concatenation reads it. CDF_COLUMNS is the same four columns followed by CDF.
     */
    private static final String[] PDF_COLUMNS = {"ELEMENT_ID", "START", "END", "PDF"};
    private static final String[] CDF_COLUMNS = UtilitiesArray.concatenateArrays(PDF_COLUMNS, new String[]{"CDF"});

    /**
     * Splits logging into two statements on one entry object. The first inserts the named element
     * into AGENT_ELEMENTS and generates elementId. After nextStatement ends that phase, the second
     * delegates to createStatement for the data rows. The subclass rows depend on elementId, which
     * only the first phase sets.
     */
    private static abstract class AgentElementBatchLogEntry implements ILogEntry {
        
        private Agent agent;
        private String name;
        private boolean elementRowPending = true;
        /**
         * Assigned in the element phase and read by subclass rows as their ELEMENT_ID foreign key.
         */
        int elementId;

        AgentElementBatchLogEntry(Agent agent, String name) {
            this.agent = agent;
            this.name = name;
        }

        @Override
        public PreparedStatement getSQLStatement(ModelDatabase modelDatabase) throws SQLException {
            PreparedStatement res;
            if (elementRowPending) { // first, insert the element itself
                res = modelDatabase.getStatements().getInsertStatement(DatabaseLogTableType.AGENT_ELEMENTS, "ID", "AGENT_ID", "NAME");
                // get unique ID for these new elements in the database
                elementId = modelDatabase.generateAgentElementId();
                res.setInt(1, elementId);
                if (agent == null)
                    res.setNull(2, Types.INTEGER);
                else
                    res.setInt(2, agent.getId());
                res.setString(3, name);
            } else {
                res = createStatement(modelDatabase);
            }
            return res;
        }

        abstract PreparedStatement createStatement(ModelDatabase modelDatabase) throws SQLException;

        @Override
        public boolean isBatch() {
            // Only the data phase adds batch rows, so the element insert reports false and the
            // data insert reports true.
            return !elementRowPending;
        }

        @Override
        public boolean nextStatement() {
            // Returns true exactly once, at the end of the element phase, and false on every call
            // after that. The flag is cleared whether or not a subclass then stops further
            // statements.
            boolean result = elementRowPending;
            elementRowPending = false;
            return result;
        }
    }
}
