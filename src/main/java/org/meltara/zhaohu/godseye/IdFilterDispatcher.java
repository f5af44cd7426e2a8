/*
 * Maps each id to a TravelQueue of watchings, plus one extra queue for UnionId.DUMMY_ID whose
 * watchings are returned alongside any id's. Map reads and writes run under the instance lock, but
 * callers walk the returned queues outside it. The Controller returned by addWatching removes its
 * watching. While pruning is on, it also drops the id's queue from the map once that queue is
 * empty.
 */
package org.meltara.zhaohu.godseye;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 仅仅在某些特定对象的行为上进行注册
 *
 */
class IdFilterDispatcher extends HashMap<Object, TravelQueue<WatchingInfo>> implements ActionDispatcher{

	private TravelQueue<WatchingInfo> idIgnored;

	private final static int LIMIT_TO_CACHE_QUEUE=100;
	private final static int LIMIT_TO_REMOVE_EMPTY_QUEUE= 300;

	private boolean checkEmpty=false;

	public FastRemoveQueue.Remover addWatching(Object id, WatchingInfo watchingInfo){
		TravelQueue<WatchingInfo> queue=null;
		synchronized (this){
			if(id==UnionId.DUMMY_ID){
				queue= idIgnored;
				if(queue==null){
					queue= new TravelQueue<WatchingInfo>();
					idIgnored= queue;
				}
			}else {
				queue=get(id);
				if(queue==null){
					queue= new TravelQueue<WatchingInfo>();
					put(id, queue);
				}
			}
			// Pruning turns on once the map holds over 300 queues, e.g. at 301. Controller turns
			// it off only when removals bring the map under 100 entries.
			if(!checkEmpty && size()>LIMIT_TO_REMOVE_EMPTY_QUEUE){
				checkEmpty=true;
				System.out.println("Start to check empty watching queue !");
			}
			// Appending under the lock keeps a remover from dropping this queue as empty before
			// the new watching is in it.
			FastRemoveQueue.Remover remover=queue.append(watchingInfo);
			return new Controller(remover);
		}
	}

	public Iterable<WatchingInfo> getWatching(Object id){
		TravelQueue<WatchingInfo> queue=null,idQueue=null;
		synchronized (this){
			queue=get(id);
			idQueue= idIgnored;
		}

		// A null or empty queue on either side is skipped. Callers get null, one queue as is, or a
		// combined iterator that walks the DUMMY_ID queue first.
		if(queue==null || queue.isEmpty()){
			if(idQueue == null || idQueue.isEmpty()){
				return null;
			}else {
				return idQueue;
			}
		}else if(idQueue==null || idQueue.isEmpty()){
			return queue;
		}else {
			return new CombineIterable(idQueue,queue);
		}
	}

	private static class CombineIterable
			implements Iterable<WatchingInfo>, Iterator<WatchingInfo> {

		private Iterator<WatchingInfo> iterator;
		private Iterator<WatchingInfo> next;

		CombineIterable(Iterable<WatchingInfo> iterable1,
							   Iterable<WatchingInfo> iterable2){
			iterator= iterable1.iterator();
			next= iterable2.iterator();
		}

		public boolean hasNext() {
			if(iterator.hasNext())
				return true;

			// next is cleared after the single switch, so once both iterators are exhausted
			// hasNext keeps returning false.
			if(next==null)
				return false;

			iterator= next;
			next=null;

			return iterator.hasNext();
		}

		public WatchingInfo next() {
			return iterator.next();
		}

		public Iterator<WatchingInfo> iterator() {
			return this;
		}
	}

	private class Controller implements FastRemoveQueue.Remover{

		final FastRemoveQueue.Remover mRemover;

		Controller(FastRemoveQueue.Remover remover){
			mRemover=remover;
		}

		@Override
		public void remove(Object id) {

			// The watching leaves its queue before the check below, so isEmpty can see the queue
			// already drained by this removal.
			mRemover.remove(null);
			if(checkEmpty){
				//更新watchingMap
				synchronized (IdFilterDispatcher.this){

					TravelQueue<WatchingInfo> queue=get(id);
					if(queue==null)
						return;

					if(queue.isEmpty()){
						IdFilterDispatcher.this.remove(id);

						if(size()<LIMIT_TO_CACHE_QUEUE){
							checkEmpty=false;
							System.out.println("Stop to check empty watching queue !");
						}
					}
				}
			}

		}
	}

}
