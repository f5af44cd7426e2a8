package com.meltara.zh.sdk.baselib.cinmessage;

public class CinLinkedNode<K> {
	/**
	 * Node of a doubly-linked CinLinkedList, holding one object.
	 * */
	
    CinLinkedNode<K> next;
    CinLinkedNode<K> previous;
    CinLinkedList<K> list;
    private K _object;
    

    /**
     * The object is fixed at construction; object() is its only accessor.
     */
    public CinLinkedNode(K object){
        _object = object;
    }

    public K object(){
        return _object;
    }
    
}
