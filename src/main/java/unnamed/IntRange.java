package unnamed;

public final class IntRange extends SteppedIntRange{
	static {
		new IntRange(1,0);
	}
	public IntRange(int start,int last){
		super( start,last, 1);
	}
	/**
	 * All empty ranges are equal, for example 1..0 and 5..2.
	 */
	public boolean equals (Object other){
		if (!(other instanceof IntRange))
			return false;
		return ((this.isEmpty()&&((IntRange)other).isEmpty())||(this.first==((IntRange)other).first&&this.last==((IntRange)other).last));
	}
	public int hashCode (){
		// All empty ranges hash to -1, consistent with equals.
		if (this.isEmpty())
			return -1;
		return 31*this.first+this.last;
	}
	public boolean isEmpty(){
		return this.first>this.last;
	}
	public String toString(){
		return first + ".." + last;
	}
}
