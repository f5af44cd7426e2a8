/*
 * Id made of an element array, equal to another UnionId whose array is element-wise equal, with a
 * lazily cached hash.
 */
package org.meltara.zhaohu.godseye;

import java.util.Arrays;

/**
 * 包含多个 Id 的 Id 对象
 */
public final class UnionId {

	public static final Object DUMMY_ID=new Object(){
		@Override
		public int hashCode() {
			return -1;
		}

		@Override
		public String toString() {
			return "DUMMY_ID";
		}
	};

	private final Object[] elements;
	private int hash=0;

	public UnionId(Object[] elements){
		this.elements=elements;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj==null)
			return false;

		if(this==obj)
			return true;

		if(obj instanceof UnionId){

			UnionId id=(UnionId)obj;

			return Arrays.equals(elements,id.elements);
		}

		return false;
	}

	@Override
	public int hashCode() {
		int h=hash;
		if(h==0){
			if(elements !=null){

				for(Object e:elements){
					//31x = (x << 5) - x

					h=h*31+(e==null?0:e.hashCode());
				}

				// 0 marks an uncomputed cache, so a hash that sums to 0, or a null array, is
				// stored as -1 to avoid recomputing it on each call.
				if(h==0)
					h=-1;
			}else {
				h=-1;
			}
		}

		return hash=h;
	}
}
