package com.miremex.engine;

import com.miremex.engine.database.TableInput;
import com.miremex.engine.internal.x.Messages;
import com.miremex.engine.internal.x.OwnerRestorable;
import com.miremex.engine.internal.x.PopulationIterator;
import com.miremex.engine.internal.x.RuntimeErrors;
import lombok.SneakyThrows;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * List of agents, has a container owner as a parent agent.
 *
 * @param <E> Type of agents
 */
public abstract class AgentList<E extends Agent> implements OwnerRestorable, Serializable, Iterable<E> {
    /**
     * Fixed value for Java serialization; changing it makes previously serialized lists
     * unreadable.
     */
    private static final long serialVersionUID = 7760065713819349936L;
    /**
     * Non-null only while fillFromTable runs, so getValueFromTable can read the current row.
     * Transient, so it is never serialized.
     */
    private transient TableInput tableInput = null;
    /**
     * Default row count: each table row produces exactly one agent.
     */
    private static final Function<TableInput, Integer> defaultCountFunction = (tableInput) -> 1;
    /**
     * Excluded from default serialization and handled by custom serialization. Final, so the owner
     * is fixed for the list's whole life.
     */
    @MireMexCustomSerialization private final transient Agent owner;
    @MireMexCustomSerialization private transient Agent environment;

    public AgentList(Agent owner) {
        if(owner == null) {
            // A null owner is reported through RuntimeErrors; every other method assumes owner is
            // non-null.
            RuntimeErrors.error(Messages.NULL_ARGUMENT, new Object[]{"owner"});
        }
        this.owner = owner;
    }

    public Agent getOwner() {
        return owner;
    }

    @MireMexInternalCodegenAPI
    public abstract void _add(E element);

    @MireMexInternalCodegenAPI
    public abstract boolean _remove(Agent agent);

    /**
     * For internal use only.
     */
    @MireMexInternalCodegenAPI
    public void setEnvironment(Agent environment) {
        // An environment can be attached only once. A second call while one is set reports
        // ENVIRONMENT_ALREADY_SET through the owner.
        if(this.environment != null) {
            getOwner().error(Messages.ENVIRONMENT_ALREADY_SET);
        }
        this.environment = environment;
        // Null is accepted and skips registration. A non-null environment registers this list with
        // its interactive extension.
        if(environment != null) {
            environment.ext(AgentConstants.EXT_ENVIRONMENT_INTERACTIVE).register_xjal(this);
        }
    }

    public Agent getEnvironment() {
        return environment;
    }

    /**
     * Returns the number of elements in this list.  If this list contains
     * more than {@code Integer.MAX_VALUE} elements, returns
     * {@code Integer.MAX_VALUE}.
     * @return the number of elements in this list
     */
    public abstract int size();

    public abstract boolean isEmpty();

    public abstract boolean contains(Object element);

    abstract PopulationIterator<E> agentIterator();

    /**
     * Returns a random agent from this population.
     * The probability of choosing any of the agents is equal.
     * This method uses {@code uniform_discr(0, size() - 1)} of the first agent of the list.
     *
     * @return a random agent from this population or {@code null} if the population is empty.
     */
    public E random() {
        int size = size();
        // Checking the size first keeps the iterator and first agent from being touched on an
        // empty list.
        if(size == 0) {
            return null;
        }
        Iterator<E> iterator = iterator();
        Agent a = iterator.next();
        // Walks the iterator, so the cost is linear in the drawn index. Example: size 5 and a draw
        // of 3 call next() four times and return the fourth agent.
        for(int i = a.uniform_discr(0, size-1); i > 0; i--) {
            a = iterator.next();
        }
        return (E)a;
    }

    /**
     * Returns a random agent from this population,
     * which is not equal to the given one.
     * If size of the list == 1 and the parameter
     * is part of the list, then method returns {@code null}.
     *
     * @return a random agent or {@code null}.
     */
    public E randomExcept(Agent except) {
        Agent agent = random();
        // Rejection sampling. If except is not in the list, the first draw is returned.
        if(agent == except) {
            // Without this check a list whose only agent is except would loop forever. On an empty
            // list random() gives null, and this returns null as well.
            if(size() <= 1) {
                return null;
            }
            do {
                agent = random();
            } while (agent == except);
        }
        return (E)agent;
    }

    /**
     * Returns a random agent from this list,
     * which is not part of the passed set.
     * If all agents of the list are
     * part of the set, then method returns {@code null}.
     *
     * @return a random agent or {@code null}.
     */
    public E randomExcept(Set<? extends Agent> except) {
        // Up to 10 cheap random draws are tried first, which usually succeed when the set excludes
        // few agents.
        for (int i = 0; i < 10; i++) {
            Agent agent = random();
            if(!except.contains(agent)) {
                return (E)agent;
            }
        }
        // Exact fallback: count the eligible agents, draw one index among them, then walk to it.
        // The result stays uniform however large the set is.
        int counter = 0;
        for (Agent agent : this) {
            if (!except.contains(agent)) {
                counter++;
            }
        }
        // Also covers an empty list, so first() below is never called when the list is empty.
        if(counter == 0) {
            return null;
        }
        // Example: 3 eligible agents give an index in 0..2, and the second pass returns the agent
        // at that position among the eligible ones.
        int index = first().uniform_discr(0, counter - 1);
        counter = 0;
        for (Agent agent : this) {
            if (except.contains(agent)) {
                continue;
            }
            if (counter == index) {
                return (E)agent;
            }
            counter++;
        }
        return null;
    }

    /**
     * Returns a list of all elements in this collection that match
     * the given predicate
     *
     * @return list of all matching elements
     */
    public List<E> findAll(Predicate<E> predicate) {
        return UtilitiesCollection.findAll(this, predicate);
    }

    /**
     * Returns the first element matching the predicate or null if no elements match.
     */
    public E findFirst(Predicate<E> predicate) {
        return UtilitiesCollection.findFirst(this, predicate);
    }

    /**
     * Causes the {@link Agent#onChange() onChange()} method to be called for all elements in this population
     */
    public void onChange() {
        // The population iterator must be released. The finally block releases it even when an
        // agent's onChange throws.
        PopulationIterator<E> i = agentIterator();
        try {
            while(i.hasNext()) {
                i.next().onChange();
            }
        } finally {
            i.release();
        }
    }

    /**
     * Returns the sum of the values of expressions evaluated in the context of each element of this list.
     * First the condition is evaluated, and if it is 'true', the expression is evaluated, otherwise
     * the expression is not evaluated and the value 0 is returned as the result.
     * @param expression expression to be evaluated
     * @param condition condition which defines which elements of the list are to be included to the sum. Evaluated number should be either 0 or 1.
     * @return the sum of the values of specified property for all elements of this list.
     */
    @MireMexLegacyAPI
    public double sum(String expression, String condition) {
        return Utilities.sumWhere(this, expression, condition);
    }

    /**
     * Returns the sum of the values of expression evaluated in the context of each element of this list.
     * @param expression expression to be evaluated
     * @return the sum of the values of specified property for all elements of this list.
     */
    public double sum(String expression) {
        return Utilities.sumOf(this, expression);
    }

    /**
     * Return the average value of an expression evaluated in the context of each element of this list.
     * First the condition is evaluated, and if it is 'true', the expression is evaluated, otherwise
     * the expression is not evaluated.
     * @param expression expression to be evaluated
     * @param condition condition which defines which elements of the list are to be included to the sum. Evaluated number should be either 0 or 1.
     * @return the average value of specified property for all elements of this list.
     */
    @MireMexLegacyAPI
    public double average(String expression, String condition) {
        return Utilities.averageWhere(this, expression, condition);
    }

    /**
     * Return the average value of an expression evaluated in the context of each element of this list.
     * @param expression expression to be evaluated
     * @return the average value of specified property for all elements of this list.
     */
    public double average(String expression) {
        return Utilities.averageOf(this, expression);
    }

    /**
     * Return the minimal value of a property of the elements of this list with a specified condition.
     *
     * @param condition condition to be evaluated
     * @return the minimal value of specified property.
     */
    @Deprecated
    public double min(Collection<? extends Agent> v, String expression, String condition) {
        return min(expression, condition);
    }

    /**
     * Return the minimal value of a expression, evaluated in the context of the elements of this collection.
     *
     * @param condition condition to be evaluated
     * @return the minimal value of specified property.
     */
    @MireMexLegacyAPI
    public double min(String expression, String condition) {
        return Utilities.minWhere(this, expression, condition);
    }

    /**
     * Return the minimal value of an expression, evaluated in the context of the elements of this collection.
     *
     * @return the minimal value of specified property.
     */
    public double min(String expression) {
        return Utilities.minOf(this, expression);
    }

    /**
     * Return the maximum value of an expression, evaluated in the context of the elements of this collection
     * with a specified condition.
     *
     * @param condition condition to be evaluated
     * @return maximum value of specified property.
     */
    @MireMexLegacyAPI
    public double max(String expression, String condition) {
        return Utilities.maxWhere(this, expression, condition);
    }

    /**
     * Return the maximum value of an expression, evaluated in the context of the elements of this collection.
     *
     * @return maximum value of specified property.
     */
    public double max(String expression) {
        return Utilities.maxOf(this, expression);
    }

    /**
     * Count elements that satisfy the expression.
     *
     * @param expression expression to be evaluated for each element.
     * @return the count of matching elements.
     */
    public int count(String expression) {
        return Utilities.countWhere(this, expression);
    }

    @Override
    @Deprecated
    @MireMexInternalCodegenAPI
    public final void restoreOwner(Object owner) {
        // Hands the owner to every element. It does not touch this list's own owner field.
        for (Agent element : this) {
            element.restoreOwner(owner);
        }
    }

    /**
     * Will throw exception if invoked (AgentList doesn't implement Cloneable).
     */
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        // Final, so no subclass can make agent lists cloneable.
        throw new CloneNotSupportedException();
    }

    /**
     * <p>Use cautiously! Won't be thread safe iterator when using multiple threads in your model.</p>
     * @see #agentIterator()
     * @return iterator over the elements of this list in proper sequence.
     */
    @Override
    public abstract Iterator<E> iterator();


    public Stream<E> stream() {
        // The size is read once when the stream is built. Elements come from get(index) for
        // 0..size-1.
        return IntStream.range(0, size()).mapToObj(this::get);
    }

    public abstract E get(int index);

    /**
     * Unsupported by default. Subclasses that can locate an agent override this.
     */
    int indexOf(Object agent) {
        throw new RuntimeException(Messages.INDEX_OF_UNSUPPORTED);
    }

    E first() {
        // Throws on an empty list, so callers must check isEmpty first.
        if(isEmpty()) {
            throw new RuntimeException(Messages.EMPTY_LIST);
        }
        return get(0);
    }

    /**
     * Instantiate an agent and assign an index to it.
     *
     * @param index index to assign to the agent.
     * @return instantiated agent.
     */
    @MireMexInternalCodegenAPI
    public E instantiateAgent(int index) {
        // fillFromTable relies on subclasses overriding this. The default makes table filling fail
        // on the first row.
        throw new UnsupportedOperationException("This population doesn't support dynamic agent creation." +
                " More likely that it was generated in MireMex version < 7.2," +
                " in this case try rebuilding your model in the latest version of MireMex.");
    }

    @MireMexInternalCodegenAPI
    public void callSetupParameters(E agent, int index) {
        callSetupParameters(agent, index, null);
    }

    @MireMexInternalCodegenAPI
    public void callCreate(E agent, int index) {
        callCreate(agent, index, null);
    }

    @MireMexInternalCodegenAPI
    public void callSetupParameters(E agent, int index, TableInput tableInput) {
        // The default ignores the index and the table row. Subclasses that read parameters from
        // the table override this.
        agent.setParametersToDefaultValues();
    }

    @MireMexInternalCodegenAPI
    public void callCreate(E agent, int index, TableInput tableInput) {
        agent.create();
    }

    @MireMexInternalAPI
    public void fillFromTable(TableInput tableInput) {
        // One agent per row, with agents both created and started.
        fillFromTable(tableInput, null, defaultCountFunction, true, true);
    }

    @MireMexInternalAPI
    public void fillFromTable(TableInput tableInput, BiConsumer<TableInput, E> postInitializeAction, boolean call_create, boolean start_agent) {
        fillFromTable(tableInput, postInitializeAction, defaultCountFunction, call_create, start_agent);
    }

    @SneakyThrows
    @MireMexInternalAPI
    public void fillFromTable(TableInput tableInput, BiConsumer<TableInput, E> postInitializeAction,
                              Function<TableInput, Integer> countFunction, boolean call_create, boolean start_agent) {
        // Starting an agent requires it to be created, so start_agent forces create.
        boolean callCreate = call_create | start_agent;
        // Published so setup code can call getValueFromTable during the fill. The finally block
        // clears it even on failure.
        this.tableInput = tableInput;
        // The table is always closed. SneakyThrows lets checked exceptions from reading or closing
        // propagate undeclared.
        try (TableInput t = tableInput){
            while(t.next()) {
                // A count of zero or less skips the row. A null result fails on unboxing.
                int count = countFunction.apply(t);
                for (int i = 0; i < count; i++) {
                    // The index is taken from the current size. If instantiateAgent adds the agent
                    // to this list, successive agents get 0, 1, 2, and so on.
                    int index = size();
                    Agent element = instantiateAgent(index);
                    // Order matters: parameters first, then the post-initialize action, which can
                    // still read row t, then create, then start.
                    callSetupParameters((E)element, index, tableInput);
                    if(postInitializeAction != null) postInitializeAction.accept(t, (E)element);
                    if(callCreate) callCreate((E)element, index, tableInput);
                    if (start_agent) element.start();
                }
            }
        } finally {
            this.tableInput = null;
        }
    }

    @MireMexInternalCodegenAPI
    public <T> T getValueFromTable(String name, Class<T> type) {
        // Valid only inside fillFromTable; at any other time no row is available.
        if(tableInput == null) {
            throw RuntimeErrors.error("%s: this function may be called only when population is being initialized (see fillFromTable function)", new Object[]{owner.getNameOf(this)});
        }
        return tableInput.getValue(name, type);
    }

    /**
     * Copy all existing agents of this list to array
     * @return array containing all agents of this pool. Doesn't contain {@code null}. Length - {@link #size()}.
     */
    abstract Agent[] toArray();

    @MireMexInternalCodegenAPI
    public double getPresentationScaleOnOwnerSpace() {
        // Uses the first agent's scale, or 1.0 for an empty list. The isEmpty check keeps first()
        // from throwing.
        return isEmpty() ? 1.0 : first().getPresentationScaleOnOwnerSpace();
    }

    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() {
        return true;
    }
}
