package com.miremex.engine;

import com.miremex.engine.internal.StateInputStream;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Internal queue of scheduled events ordered by time.
 * It is based on a red-black binary tree; events with equal time
 * share one tree node and are linked into a ring.
 */
class EventQueue implements Serializable {

    private static final long serialVersionUID = -7704802785729064661L;

    /* ******************************************
     * 		CONSTRUCTORS
     * ****************************************** */

    /**
     * Creates a new EventQueue instance.
     */
    public EventQueue(Engine engine){
        super();
        this.engine = engine;
    }

    /**
     * Root node of the tree.
     *
     * All events with equal time are kept in a ring linked through the
     * prev and next members; only the first of them is a node of the tree.
     */
    private transient ScheduledEvent root;
    /**
     * A cached reference to the node with the event which should come first, for optimizing
     * {@link #poll()}.
     */
    private transient ScheduledEvent cachedFirst;

    /**
     * Number of elements in the tree.
     */
    private transient long count = 0;
    /**
     * The number of times this tree has been <i>structurally modified</i>.
     * Structural modifications are those that change the size of the
     * tree.
     */
    private long modCount = 0;
    /**
     * The number of events taken by {@link #poll()}.
     */
    private long polledCount = 0;
    /**
     * A strategy of selecting events which occur simultaneously.
     */
    Engine.EventSelectionMode selectionMode = Engine.EVENT_SELECTION_LIFO;

    /* ******************************************
     * 		PRIVATE MEMBERS
     * ****************************************** */

    private transient Engine engine;

    /**
     * Inserts this event to the queue.
     *
     * @param event Event to insert.
     */
    void insert(ScheduledEvent event){

        // A new time becomes a new tree node. An equal time joins that node's ring at the tail,
        // just before the node, so the ring runs from oldest to newest. All links are overwritten,
        // so an event must not already be queued.
        ScheduledEvent current;	// a node with the event with the time event.time
        count++;
        modCount++;
        // Only a strictly earlier event replaces the cache. An equal-time event goes behind
        // cachedFirst in its ring, so cachedFirst stays the ring head. A null cache stays null
        // until peek() or poll() rebuilds it.
        if (cachedFirst != null && event.time < cachedFirst.time)
            cachedFirst = event;

        // search a node to hook
        current = root;
        if(current == null){
            root = event;
            event.parent = null;
            event.left = null;
            event.right = null;
            event.prev = event;
            event.next = event;
            event.black = true; 	// black
            return;
        }
        while(true){
            if(event.time < current.time){
                if(current.left != null){
                    current = current.left;
                    continue;
                }
                current.left = event;
                event.parent = current;
                event.left = null;
                event.right = null;
                event.prev = event;
                event.next = event;
                event.black = true;
                // The leaf is recoloured red inside fixAfterInsert before the tree is rebalanced.
                fixAfterInsert(event);
                return;
            }
            else if(event.time > current.time){
                if(current.right != null){
                    current = current.right;
                    continue;
                }
                current.right = event;
                event.parent = current;
                event.left = null;
                event.right = null;
                event.prev = event;
                event.next = event;
                event.black = true;
                fixAfterInsert(event);
                return;
            }
            else
                break;
        }

        // insert "event" into the set of events to occur at time "current.time"
        event.parent = null;
        event.left = null;
        event.right = null;
        event.prev = current.prev;
        current.prev.next = event;
        event.next = current;
        current.prev = event;
        event.black = true;
    }

    /**
     * Removes the event from the queue. The event must be in the queue.
     *
     * @param event Event to remove.
     */
    void remove(ScheduledEvent event)
    {
        ScheduledEvent x;

        count--;
        modCount++;
        // cachedFirst is only ever set to a tree node. If its ring has more events, the next one
        // takes over the node below. Otherwise the cache is cleared and rebuilt on demand.
        if (event == cachedFirst) {
            cachedFirst = event.next != event ? event.next : null;
        }

        if(event.parent == null && event != root){     // the event is not a tree node; just unlink it from the ring
            event.next.prev = event.prev;
            event.prev.next = event.next;
            return;
        }

        // The next, oldest remaining, ring member takes over the node's place, children and
        // colour. The tree shape is unchanged, so no rebalancing is needed.
        if(event.prev != event){     // there are some neighbour events to process
            x = event.next;
            if(event.parent != null){
                if (event.parent.left == event)
                    event.parent.left = x;
                else
                    event.parent.right = x;
                x.parent = event.parent;
            }
            else
                root = x;
            x.prev = event.prev;
            event.prev.next = x;
            if (event.left != null) {
                event.left.parent = x;
                x.left = event.left;
            }
            if(event.right != null){
                event.right.parent = x;
                x.right = event.right;
            }
            x.black = event.black;
            return;
        }

        // Nodes are the events themselves, so keys cannot be copied. Instead the event swaps
        // places, links and colours with its in-order successor. Afterwards it has no left child
        // and is unlinked below.
        if (event.left != null && event.right != null) {
            ScheduledEvent s = successor(event);
            ScheduledEvent t = event.parent;
            event.parent = s.parent;
            s.parent = t;
            if (event.parent.left == s)  event.parent.left = event;
            else                         event.parent.right = event;
            if (s.parent != null) {
                if (s.parent.left == event) s.parent.left = s;
                else                        s.parent.right = s;
            }
            s.left = event.left;
            s.left.parent = s;
            event.left = null;
            t = event.right;
            event.right = s.right;
            s.right = t;
            if(event.right != null)
                event.right.parent = event;
            s.right.parent = s;
            boolean tc = event.black;
            event.black = s.black;
            s.black = tc;
            if(root == event) root = s;
        }

        // From here the event has at most one child.
        ScheduledEvent replacement = (event.left != null ? event.left : event.right);

        if (replacement != null) {
            replacement.parent = event.parent;
            if (event.parent == null) root = replacement;
            else if (event == event.parent.left) event.parent.left = replacement;
            else event.parent.right = replacement;
            if (event.black) fixAfterDelete(replacement);
        }
        else if (event.parent == null) root = null;
        else {
            // No children. Use self as phantom replacement and unlink.
            if (event.black) fixAfterDelete(event);
            if (event.parent != null) {
                if (event == event.parent.left) event.parent.left = null;
                else if (event == event.parent.right) event.parent.right = null;
            }
        }
    }

    /**
     * Returns the earliest-inserted event of the earliest time without removing it, or null when
     * empty.
     */
    ScheduledEvent peek() {
        if(cachedFirst == null && !isEmpty())
            cachedFirst = findMin();
        return cachedFirst;
    }

    /**
     * An empty queue gives negative infinity rather than null or an exception.
     */
    double peekTime() {
        if (cachedFirst == null) {
            if (isEmpty()) {
                return Double.NEGATIVE_INFINITY;
            } else {
                cachedFirst = findMin();
            }
        }
        return cachedFirst.time;
    }

    /**
     * FIFO returns the ring head, the earliest inserted. LIFO returns head.prev, the latest
     * inserted. Any other mode picks a ring position at random. Returns null when empty.
     */
    ScheduledEvent poll() {
        if(cachedFirst == null){
            if(isEmpty())
                return null;
            else
                cachedFirst = findMin();
        }
        // select a neighbour event according to selection strategy
        ScheduledEvent eventToReturn = cachedFirst;
        if(eventToReturn.prev != eventToReturn &&
                selectionMode != Engine.EVENT_SELECTION_FIFO){
            if(selectionMode != Engine.EVENT_SELECTION_LIFO){
                // random selection -- choose the position in the sequence
                // of simultaneous events
                int seqLength = 1;
                // seqLength counts the whole ring including the head; three equal-time events give
                // 3.
                ScheduledEvent e = eventToReturn.prev;
                while(e.prev != eventToReturn){
                    seqLength++;
                    e = e.prev;
                }
                // The walk starts from whichever end of the ring is nearer, so it covers at most
                // about half the ring.
                int pos = randomIndex(seqLength);
                // find the event to be removed
                if(pos <= seqLength/2)
                    // start from the beginning of the queue
                    for( ; pos > 0; pos--)
                        eventToReturn = eventToReturn.next;
                else{ 	// start from the end of the queue
                    e = eventToReturn.prev;
                    do{
                        eventToReturn = e;
                        e = e.prev;
                    }while(++pos <= seqLength);
                }
            }else // select the last event
                eventToReturn = eventToReturn.prev;
        }

        // Going through remove() keeps count, modCount and cachedFirst consistent.
        remove(eventToReturn);
        polledCount++;

        return eventToReturn;
    }

    /**
     * Tests if the queue is empty.
     *
     * @return  <tt>true</tt> in case of there is no event in the queue,
     * <tt>false</tt> otherwise.
     */
    boolean isEmpty(){
        // Every ring hangs off a tree node, so an empty tree means an empty queue.
        if(root == null)
            return true;
        else
            return false;
    }

    /**
     * Removes all events from the queue.
     */
    void clear(){
        // Links inside the dropped events are left as they are; insert() resets them all if an
        // event is queued again.
        root = null;
        cachedFirst = null;
        count = 0;
        modCount++;
    }

    /**
     * Returns the nuber of events in the queue.
     */
    long size(){
        return count;	// O( 1 )
    }

    /**
     * Returns the number of events taken from the queue.
     */
    long getEventCount(){
        return polledCount;
    }

    /**
     * Return the number of times this tree has been <i>structurally modified</i>.
     * Structural modifications are those that change the size of the
     * tree.
     *
     * @return The number of times this tree has been <i>structurally modified</i>
     */
    long getModCount(){
        return modCount;
    }
    /**
     * Returns the number of events in the queue.
     */
    long countEvents(){
        // Walks the tree and every ring without reading count, so it takes time linear in the
        // number of events, unlike size().
        long result = 0;
        ScheduledEvent node = findMin();

        while(node != null){
            result++;
            ScheduledEvent e = node.prev;
            while(e != node){
                result++;
                e = e.prev;
            }
            node = successor(node);
        }
        return result;
    }

    /**
     * Compares by identity over every event, in linear time.
     */
    boolean contains(ScheduledEvent eventInst){
        ScheduledEvent node = findMin();

        while(node != null){
            if(node == eventInst)
                return true;
            ScheduledEvent e = node.prev;
            while(e != node){
                if(e == eventInst)
                    return true;
                e = e.prev;
            }
            node = successor(node);
        }
        return false;
    }

    /**
     * Returns the number of black nodes on the leftmost path of the subtree.
     */
    int countBlack(ScheduledEvent root){
        if(root == null){
            return 0;
        }
        else{
            int lc = countBlack(root.left);
            countBlack(root.right);
            return root.black? lc + 1 : lc;
        }
    }

    void setSelectionMode(Engine.EventSelectionMode mode){
        selectionMode = mode;
    }

    /* ******************************************
     * 		PRIVATE METHODS
     * ****************************************** */

    /**
     * Returns the node with the earliest time in the queue.
     * If there are some events with this time, then first created
     * event is returned.
     *
     * @return Node with the earliest time.
     */
    private ScheduledEvent findMin(){
        ScheduledEvent result = root;
        if(result == null)
            return null;
        while(result.left != null){
            result = result.left;
        }
        return result;
    }

    /**
     * Missing children count as black nil leaves, as the red-black rules require.
     */
    private static boolean isBlack(ScheduledEvent node){
        return (node == null ? true : node.black);
    }

    private static ScheduledEvent parentOf(ScheduledEvent node){
        return (node == null ? null: node.parent);
    }

    private static void setBlack(ScheduledEvent node, boolean c) {
        if (node != null)
            node.black = c;
    }

    private static ScheduledEvent leftOf(ScheduledEvent node){
        return (node == null) ? null: node.left;
    }

    private static ScheduledEvent rightOf(ScheduledEvent node){
        return (node == null) ? null: node.right;
    }

    /**
     * Returns the successor of the specified <tt>Node</tt>, or null if no
     * such.
     *
     * @param    t Node for which successor is to found.
     * @return Successor of the node given as parameter.
     */
    static ScheduledEvent successor(ScheduledEvent t) {
        // Visits tree nodes only; ring members are reached through next and prev.
        if (t == null)
            return null;
        else if (t.right != null) {
            ScheduledEvent p = t.right;
            while (p.left != null)
                p = p.left;
            return p;
        } else {
            ScheduledEvent p = t.parent;
            ScheduledEvent ch = t;
            while (p != null && ch == p.right) {
                ch = p;
                p = p.parent;
            }
            return p;
        }
    }

    /**
     * Only tree nodes are recoloured or rotated. A ring moves with its node because only the node
     * carries tree links.
     */
    private void fixAfterInsert(ScheduledEvent x) {
        x.black = false;	// red

        while (x != null && x != root && x.parent.black == false) {
            if (parentOf(x) == leftOf(parentOf(parentOf(x)))) {
                ScheduledEvent y = rightOf(parentOf(parentOf(x)));
                if (!isBlack(y)) {
                    setBlack(parentOf(x), true);
                    setBlack(y, true);
                    setBlack(parentOf(parentOf(x)), false);
                    x = parentOf(parentOf(x));
                } else {
                    if (x == rightOf(parentOf(x))) {
                        x = parentOf(x);
                        rotateLeft(x);
                    }
                    setBlack(parentOf(x), true);
                    setBlack(parentOf(parentOf(x)), false);
                    if (parentOf(parentOf(x)) != null) {
                        rotateRight(parentOf(parentOf(x)));
                    }
                }
            } else {
                ScheduledEvent y = leftOf(parentOf(parentOf(x)));
                if (!isBlack(y)) {
                    setBlack(parentOf(x), true);
                    setBlack(y, true);
                    setBlack(parentOf(parentOf(x)), false);
                    x = parentOf(parentOf(x));
                } else {
                    if (x == leftOf(parentOf(x))) {
                        x = parentOf(x);
                        rotateRight(x);
                    }
                    setBlack(parentOf(x), true);
                    setBlack(parentOf(parentOf(x)), false);
                    if (parentOf(parentOf(x)) != null) {
                        rotateLeft(parentOf(parentOf(x)));
                    }
                }
            }
        }
        root.black = true;
    }

    /**
     * x may be the deleted event itself, still linked as a phantom leaf and treated as the black
     * nil in its place.
     */
    private void fixAfterDelete(ScheduledEvent x) {
        while (x != root && isBlack(x)) {
            if (x == leftOf(parentOf(x))) {
                ScheduledEvent sib = rightOf(parentOf(x));

                if (!isBlack(sib)) {
                    setBlack(sib, true);
                    setBlack(parentOf(x), false);
                    rotateLeft(parentOf(x));
                    sib = rightOf(parentOf(x));
                }

                if (isBlack(leftOf(sib)) && isBlack(rightOf(sib))) {
                    setBlack(sib, false);
                    x = parentOf(x);
                } else {
                    if (isBlack(rightOf(sib))) {
                        setBlack(leftOf(sib), true);
                        setBlack(sib, false);
                        rotateRight(sib);
                        sib = rightOf(parentOf(x));
                    }
                    setBlack(sib, isBlack(parentOf(x)));
                    setBlack(parentOf(x), true);
                    setBlack(rightOf(sib), true);
                    rotateLeft(parentOf(x));
                    x = root;
                }
            } else { // symmetric
                ScheduledEvent sib = leftOf(parentOf(x));

                if (!isBlack(sib)) {
                    setBlack(sib, true);
                    setBlack(parentOf(x), false);
                    rotateRight(parentOf(x));
                    sib = leftOf(parentOf(x));
                }

                if (isBlack(rightOf(sib)) && isBlack(leftOf(sib))) {
                    setBlack(sib, false);
                    x = parentOf(x);
                } else {
                    if (isBlack(leftOf(sib))) {
                        setBlack(rightOf(sib), true);
                        setBlack(sib, false);
                        rotateLeft(sib);
                        sib = leftOf(parentOf(x));
                    }
                    setBlack(sib, isBlack(parentOf(x)));
                    setBlack(parentOf(x), true);
                    setBlack(leftOf(sib), true);
                    rotateRight(parentOf(x));
                    x = root;
                }
            }
        }

        setBlack(x, true);
    }

    /**
     * Requires a non-null p.right, and updates root when p was the root.
     */
    private void rotateLeft(ScheduledEvent p) {
        ScheduledEvent r = p.right;
        p.right = r.left;
        if (r.left != null)
            r.left.parent = p;
        r.parent = p.parent;
        if (p.parent == null)
            root = r;
        else if (p.parent.left == p)
            p.parent.left = r;
        else
            p.parent.right = r;
        r.left = p;
        p.parent = r;
    }

    private void rotateRight(ScheduledEvent p) {
        ScheduledEvent l = p.left;
        p.left = l.right;
        if (l.right != null) l.right.parent = p;
        l.parent = p.parent;
        if (p.parent == null)
            root = l;
        else if (p.parent.right == p)
            p.parent.right = l;
        else p.parent.left = l;
        l.right = p;
        p.parent = l;
    }

    /**
     * Draws from the engine's default random generator, so random picks share that generator's
     * stream with the model.
     */
    private int randomIndex(int upper) {
        return UtilitiesRandom.uniform_discr( 0, upper, engine.getDefaultRandomGenerator() );
    }

    /* ******************************************
     * 		IO PRIVATE METHODS
     * ****************************************** */

    /**
     * Saves all ScheduledEvent objects to stream output sequentially starting from the first
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // root, cachedFirst and count are transient, so the tree shape is not written. Events go
        // out in time order, each ring from its head, and the list ends with null.
        out.defaultWriteObject();

        for (ScheduledEvent s = peek(); s != null; s = successor(s)) {
            ScheduledEvent e = s;
            do {
                out.writeObject(e);
                e = e.next;
            } while (e != s);
        }
        out.writeObject(null);
    }

    /**
     * Creates a tree again from the ScheduledEvent objects stored in the stream.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The engine is not serialized; it is taken from the stream's context because
        // randomIndex() needs it.
        engine = StateInputStream.engineOf(in);
        ScheduledEvent eventn;
        // Reinserting in written order rebuilds each ring in its original order, so FIFO and LIFO
        // picks survive a save and restore. modCount was restored above and grows by one per event
        // here.
        while((eventn = (ScheduledEvent)in.readObject()) != null)
            insert(eventn);
    }
}
