/*
 * Walks a route's points through a native iterator bound to the route handle. It reads one point
 * ahead so hasNext can answer without a native call.
 */
package com.welbelio.greendriver.routing.croute;

import java.util.Iterator;

class CoordIterator implements Iterator<Coord> {
    
    private final long routePtr;
    private final long iterPtr;
    /**
     * No Java code here assigns hasNext or nextCoord after construction; each iterAdvance call is
     * what refreshes them.
     */
    private boolean hasNext = true;
    private Coord nextCoord = null;

    protected CoordIterator(long routePtr) {
        this.routePtr = routePtr;
        this.iterPtr = createIterator();
        // Prefetches the first point; next then returns it and advances again.
        iterAdvance();
    }
    
    protected CoordIterator(long routePtr, double startPos, double stopPos) {
        this.routePtr = routePtr;
        this.iterPtr = createIterator();
        // Applies the position range before the first point is prefetched.
        iterReset(startPos, stopPos);
        iterAdvance();
    }
    
    public boolean hasNext() {
        return hasNext;
    }
    
    public Coord next() {
        Coord result = nextCoord;
        iterAdvance();
        return result;
    }
    
    public void remove() {
        throw new UnsupportedOperationException("PointIterator does not support remove at this time.");
    }

    private native long createIterator();

    private native void iterReset(double startPos, double stopPos);

    private native void iterAdvance();
}
