/*
 * Closed integer range with step 1. Any two empty ranges, where first is greater than last, are
 * equal, and every empty range hashes to -1.
 */
package unnamed;

import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression{
	static {
		new IntRange(1,0);
	}
	public IntRange(int start,int last){
		super( start,last, 1);
	}
	public boolean equals (Object other){
		if (!(other instanceof IntRange))
			return false;
		return ((this.isEmpty()&&((IntRange)other).isEmpty())||(this.getFirst()==((IntRange)other).getFirst()&&this.getLast()==((IntRange)other).getLast()));
	}
	public int hashCode (){
		if (this.isEmpty())
			return -1;
		return 31*this.getFirst()+this.getLast();
	}
	public boolean isEmpty(){
		return this.getFirst()>this.getLast();
	}
	public String toString(){
		return getFirst() + ".." + getLast();
	}
}
