/*
 * Orders priority nodes by ascending priority and breaks ties by ascending sequence.
 */
package unnamed;

import java.util.Comparator;

public final class SortByPriority implements Comparator
{
    public SortByPriority(final PriorityNodeOwner owner) {
    }
    
    @Override
    public final int compare(final Object o, final Object o2) {
        final PriorityNode priorityNode = (PriorityNode)o;
        final PriorityNode priorityNode2 = (PriorityNode)o2;
        final int n = priorityNode.priority - priorityNode2.priority;
        if (n != 0) {
            return n;
        }
        // Worked example: equal priorities with sequences 7 and 3 give 4, so the node with
        // sequence 7 sorts after.
        return (int)(priorityNode.sequence - priorityNode2.sequence);
    }
}
