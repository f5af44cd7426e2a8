package org.meltara.zhaohu.godseye;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 可以在松散遍历的末尾安全高效删除节点的非阻塞队列
 */
public class TravelQueue<E> implements FastRemoveQueue<E> {

	/**
	 * head and tail are hints that may lag behind the real ends. Both start on one sentinel node
	 * whose item is null.
	 */
	private transient volatile AtomicReference<TravelNode<E>> head;

	private transient volatile AtomicReference<TravelNode<E>> tail;

	public TravelQueue() {
        TravelNode<E> h = new TravelNode<E>(null);
        head =new AtomicReference<TravelNode<E>>(h);
        tail =new AtomicReference<TravelNode<E>>(h);
	}

	public static class TravelNode<E> {

		/**
		 * A null item marks a node as logically removed, and every traversal skips it.
		 */
		private volatile E item;
		private final AtomicReference<TravelNode<E>> prev;
		private final AtomicReference<TravelNode<E>> next;

		TravelNode(E x) {
			item = x;
			prev=new AtomicReference<TravelNode<E>>(null);
			next=new AtomicReference<TravelNode<E>>(null);
		}


		public E value() {
			return item;
		}
	}

	/**
	 * Walks prev links from head to the node with no predecessor and moves head there. head is
	 * reread every second hop, so a head moved by another thread is followed.
	 */
	TravelNode<E> first(){
		TravelNode<E> h, p, q;
		do {
			h = head.get();
			p = h;
			for (;;) {
				if ((q = p.prev.get()) == null)
					break;
				if ((p = q.prev.get()) == null) {
					p = q;
					break;
				}
				// Check for head updates every other hop.
				TravelNode<E> headELSE=head.get();
				if(h!=headELSE)
					p=headELSE;
				h=headELSE;
			}
		} while (p != h && !head.compareAndSet(h, p));

		return p;
	}

	/**
	 * A node whose next points to itself has been unlinked, so the walk restarts from first().
	 */
	final TravelNode<E> succ(TravelNode<E> p) {
		TravelNode<E> next = p.next.get();
		return (p == next) ? first() : next;
	}

	/**
	 * Scans the whole list, so this is O(n). Nodes holding null items count as removed.
	 */
	public boolean isEmpty() {
		for (TravelNode<E> p = first(); p != null; p = succ(p))
			if (p.item != null)
				return false;

		return true;
	}

	/**
	 * Links the new node after the real last node by CAS on pred.next. prev is set before that CAS
	 * publishes the node. tail is moved only after at least one hop, so it may lag by one node.
	 */
	@Override
	public Remover append(E e) {

		TravelNode<E> newNode=new TravelNode<E>(e);

		restartFromTail:
		for (;;) {
			TravelNode<E> t = tail.get();
			TravelNode<E> pred = t; // the node that is predecessor of current
			TravelNode<E> q;        // node being traversed
			for (;;) {
				// Moves two nodes per step. A failed CAS on tail is left alone because another
				// thread has already moved it.
				if ((q = pred.next.get()) != null) {
					if ((pred = q.next.get()) != null) {
						// Check for tail updates every other hop.
						TravelNode<E> tailELSE = tail.get();
						if (t != tailELSE)
							pred = tailELSE;
						t = tailELSE;
						continue;
					}
					pred = q;
				}

				// pred is off list
				if(pred.prev.get() == pred)
					continue restartFromTail;

				newNode.prev.lazySet(pred);
				if (pred.next.compareAndSet(null, newNode)) {
					if(pred!=t)
						tail.compareAndSet(t, newNode);
					return new NodeRemover(newNode);
				}
			}
		}

	}

	/**
	 * Leaves head alone while it holds a live item. Otherwise it walks to the node with no
	 * predecessor and tries the CAS again until it succeeds.
	 */
	private final void updateHead() {
		// Either head already points to an active node, or we keep
		// trying to cas it to the first node until it does.
		scan:
		for (;;) {
			TravelNode<E> h = head.get();

			if(h.item != null)
				return;

			TravelNode<E> p = h.prev.get();
			if (p == null)
				return;
			TravelNode<E> q;
			for (;;) {
				if ((q = p.prev.get()) == null)
					break;
				if ((p = q.prev.get()) == null) {
					p = q;
					break;
				}
				// Check for head updates every other hop.
				if (h != head.get())
					continue scan;
			}
			if (head.compareAndSet(h, p))
				return;
		}
	}

	private final void updateTail() {
		// Either tail already points to an active node, or we keep
		// trying to cas it to the last node until it does.
		TravelNode<E> t, p;
		scan:
		for (;;) {

			t = tail.get();

			if(t.item != null)
				return;

			p = t.next.get();
			if (p == null)
				return;
			TravelNode<E> q;
			for (;;) {
				if ((q = p.next.get()) == null)
					break;
				if ((p = q.next.get()) == null) {
					p = q;
					break;
				}
				// Check for tail updates every other hop.
				if (t != tail.get())
					continue scan;
			}
			if (tail.compareAndSet(t, p))
				return;
		}
	}

	/**
	 * h is the first node. This skips from n over removed nodes to the first live or last node d,
	 * then CASes h.next past them.
	 */
	private void unlinkFirst(TravelNode<E> h, TravelNode<E> n) {

		TravelNode<E> deleteNode=null;
		TravelNode<E> d,nextNode;

		for(d=n; ; ){
			if(d.item != null){
				break;
			}
			nextNode=d.next.get();

			if(nextNode==null){
				break;
			}else if(d==nextNode){
				// A self-linked node is being unlinked by another thread, so this thread gives up.
				return;
			}else {
				deleteNode=d;
				d=nextNode;
			}

		}

		if (deleteNode==null || d.prev.get() == d ||                              // d is offList
				!h.next.compareAndSet(n, d))       // unlink d
			return;

		//修正 first 右边的节点
		skipDeletedPredecessors(d);

		if (h.prev.get() == null &&
				(d.next.get() == null || d.item != null) &&        // d is last
				d.prev.get() == h){                               // d is first

			updateHead();  // ensure all indices update
			updateTail();  // ensure all indices update
			/*
			 * Ensure dead node is self-linked. We need to write
			 * volatile fields in an order preventing garbage
			 * retention errors, but the volatile writes of CAS
			 * ensure membar preventing reordering of following
			 * (stale) updates to d.next, which is harmless.
			 */
			deleteNode.next.lazySet(deleteNode);
			// Self-linking next and pointing prev at PREV_TERMINATOR marks the node as off-list
			// for every traversal.
			deleteNode.prev.lazySet((TravelNode<E>) PREV_TERMINATOR);

			return;
		}
	}

	private void skipDeletedPredecessors(TravelNode<E> x) {
		retry:
		do {
			TravelNode<E> n= x.prev.get();
			TravelNode<E> p = n;
			TravelNode<E> pn;
			{
				// find last non-deleted predecessor
				for (; ; ) {
					if (p.item != null)
						break;
					pn= p.prev.get();
					if(pn==null){
						if(p.next.get()==p)
							continue retry;
						else
							break;
					}else if (p == pn){
						continue retry;
					}

					p=pn;
				}
			}

			if (n== p || x.prev.compareAndSet(n, p))
				return;

		} while (x.item != null || x.next.get() == null);
	}

	private void skipDeletedSuccessors(TravelNode<E> x) {
		retry:
		do {
			TravelNode<E> n= x.next.get();
			TravelNode<E> p = n;
			TravelNode<E> pp;
			{
				// find first non-deleted successor
				for (; ; ) {
					if (p.item != null)
						break;
					pp= p.next.get();
					if(pp==null){
						if(p.prev.get()==p)
							continue retry;
						else
							break;
					}else if (p == pp){
						continue retry;
					}
					p= pp;
				}
			}
			if (n== p || x.next.compareAndSet(n, p))
				return;
		} while (x.item != null || x.prev.get() == null);
	}

	private void unlinkLast(TravelNode<E> h, TravelNode<E> n) {

		TravelNode<E> deleteNode=null;
		TravelNode<E> d,nextNode;

		for(d=n; ; ){
			if(d.item != null)
				break;
			nextNode=d.prev.get();

			if(nextNode==null){
				break;
			}else if(d==nextNode){
				return;
			}else {
				deleteNode=d;
				d=nextNode;
			}
		}

		if (deleteNode==null || d.next.get() == d ||                              // d is offList
				!h.prev.compareAndSet(n, d))       // unlink d
			return;

		//修正 d 右边的节点
		skipDeletedSuccessors(d);

		if (h.next.get() == null &&
				(d.prev.get() == null || d.item != null) &&        // d is first
				d.next.get() == h){                               // d is last

			updateHead();  // ensure all indices update
			updateTail();  // ensure all indices update
			/*
			 * Ensure dead node is self-linked. We need to write
			 * volatile fields in an order preventing garbage
			 * retention errors, but the volatile writes of CAS
			 * ensure membar preventing reordering of following
			 * (stale) updates to d.prev, which is harmless.
			 */
			deleteNode.prev.lazySet(deleteNode);
			deleteNode.next.lazySet((TravelNode<E>) NEXT_TERMINATOR);

			return;
		}
	}

	/**
	 * Shared end markers. PREV_TERMINATOR's next points to itself, and NEXT_TERMINATOR's prev
	 * points to itself.
	 */
	private static final TravelNode<Object> PREV_TERMINATOR, NEXT_TERMINATOR;

	static {

		PREV_TERMINATOR= new TravelNode<Object>(null);
		PREV_TERMINATOR.next.set(PREV_TERMINATOR);
		NEXT_TERMINATOR= new TravelNode<Object>(null);
		NEXT_TERMINATOR.prev.set(NEXT_TERMINATOR);

	}

	/**
	 * Callers null x.item first. The branch taken depends on whether x is the first node, the last
	 * node or an interior node.
	 */
	private void unlink(TravelNode<E> x) {
		TravelNode<E> p = x.prev.get();
		TravelNode<E> n = x.next.get();

		if(p==null){
			unlinkFirst(x,n);
		}else if(n==null){
			unlinkLast(x,p);
		}else {
			//确保邻居结点中至少有一个是 live 节点, 另外 n,p 节点中都不包含逻辑删除标记
			boolean mayRemoveNext,mayRemovePrev;
			// hops counts x plus every removed neighbour walked over on both sides.
			int hops=1;

			for(mayRemovePrev=true,mayRemoveNext =true;;){
				if(p.item !=null){
					mayRemovePrev=false;
					break;
				}
				TravelNode<E> pp=p.prev.get();
				if(pp==null){
					if(p.next.get() == p)
						return;
					break;
				}else if(p==pp){
					return;
				}else{hops++;p=pp;}
			}

			for(;;) {
				if(n.item !=null){
					mayRemoveNext=false;
					break;
				}
				TravelNode<E> nn=n.next.get();
				if(nn==null){
					if(n.prev.get() == n)
						return;
					break;
				}else if(n==nn){
					return;
				}else{hops++;n=nn;}
			}

			// 相邻的已删除节点很少时，暂不修复
			if(hops<2 && (mayRemovePrev|mayRemoveNext))
				return;

			//修正 n,p 右左，确保 p，n 中至少有一个不是逻辑删除节点
			skipDeletedSuccessors(p);
			skipDeletedPredecessors(n);

			//精确检查是否需要清除，因为当前线程执行的时候不能保证修复过程没有被其它线程抢先
			if(mayRemovePrev|mayRemoveNext &&
					p.next.get()==n && n.prev.get()==p &&
					(mayRemovePrev?p.prev.get()==null:p.item!=null) &&
					(mayRemoveNext?n.next.get()==null:n.item!=null)){

				updateHead();
				updateTail();

				// Ensure x is not reachable from head or tail, we need to write
				// volatile fields in an order preventing garbage retention errors,
				// but the volatile writes of CAS ensure membar preventing
				// reordering following (stale) updates to d.next, which is harmless.
				x.prev.lazySet(mayRemovePrev?(TravelNode<E>) PREV_TERMINATOR:x);
				x.next.lazySet(mayRemoveNext?(TravelNode<E>) NEXT_TERMINATOR:x);

			}
		}
	}

	private class NodeRemover implements Remover {
		private final TravelNode<E> node;

		NodeRemover(TravelNode<E> node) {
			this.node = node;
		}

		/**
		 * The argument is ignored. Clearing item first hides the node from iterators even before
		 * it is unlinked.
		 */
		public void remove(Object obj) {
			node.item=null;
			TravelQueue.this.unlink(node);
		}
	}


	/**
	 * Weakly consistent: next() returns the item cached by advance(), so it can return an element
	 * removed after that.
	 */
	public Iterator<E> iterator() {
		return new IteratorImpl();
	}

	private class IteratorImpl implements Iterator<E>{

		private E nextItem;

		private TravelNode<E> nextNode, lastRet;

		IteratorImpl() {
			advance();
		}

		/**
		 * Moves to next valid node and caches its item for
		 * next(), or null if no such.
		 */
		private void advance() {

			lastRet = nextNode;

			for (TravelNode<E> p = (lastRet==null)? first() : succ(lastRet); p != null; p = succ(p)) {
				Object item = p.item;
				if (item != null) {
					nextNode = p;
					nextItem = (E) item; // only non-null items returned by TravelQueue
					return;
				}
			}
			nextNode = null;
			nextItem = null;
		}

		public boolean hasNext() {
			return nextItem != null;
		}

		public E next() {

			E x = nextItem;
			if (x == null) throw new NoSuchElementException();
			advance();
			return x;
		}

		/**
		 * Only the element last returned can be removed, and only once per next().
		 */
		public void remove() {
			TravelNode<E> l = lastRet;
			if (l == null) throw new IllegalStateException();
			l.item = null;
			unlink(l);
			lastRet = null;
		}

	}




	private void print(PrintStream os){
		int count=0;
		for(E e:this){

			String msg=e==null?"null":e.toString();
			System.out.println(msg);

			count++;
		}
		os.println("total count:"+count);

	}
}
